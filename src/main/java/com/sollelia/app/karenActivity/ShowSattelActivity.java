/*
 * Lists settlement transactions for one shop and lets the user fetch them again, limited to a date
 * range. onCreate takes a first list and a shop id from the intent. It shows the list through
 * SattleAdapter, or shows the empty-state view when there is none. A floating button opens a
 * bottom-sheet filter, and its two Persian-calendar pickers store Gregorian date strings and set
 * flags. The filter button collapses the sheet and calls GetSattleReport, which sends a request
 * through MasoudService and replaces the adapter with the "settle" data from the reply. The
 * sheet's state callback keeps the floating button and the rlContainer overlay in step with the
 * sheet.
 */
package com.sollelia.app.karenActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.adapters.SattleAdapter;
import com.sollelia.app.adapters.SnackBarCallBack;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.SattleModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionsSattleModels;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.CustomSnackbar;
import com.sollelia.app.thirdparty.JalaliCalendar2;
import com.sollelia.app.thirdparty.SolarCalendar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSattelActivity extends CSActivity {
    /**
     * Starts as the intent's list and is replaced by the list from each successful response.
     */
    private ArrayList<TransactionsSattleModels> transactionsSattleModels;
    private ImageView backIcon;
    private TextView actShopListShopnoComment;
    private RecyclerView recycler_view;
    private SattleAdapter sattleAdapter;
    private View filterBottomSheet;
    private RelativeLayout rlContainer;
    private TextView tvFromDate, tvToDate;
    private Button btnFilter;
    private FloatingActionButton fabReportFilter;
    private Toolbar toolbar;
    private ProgressbarContainer loadingContainer;
    private BottomSheetBehavior filterBottomSheetBehavior;
    private boolean isBottomSheetShowing = false;
    /**
     * Stays 0 when the intent has no "shopId" extra, and 0 is then sent as the shop id.
     */
    private int shopId;
    private boolean isShowFabs = false;
    private ImageView imgDeleteDate;
    private LinearLayout linerFromDate, linerToDate;
    private boolean requestSent = false;
    /**
     * Gregorian dates built as year/month/day without zero padding by the pickers; null until a
     * date is picked.
     */
    private String strFromDate, strToDate;
    /**
     * Each flag is set once its date is picked and is never cleared, so every later filter keeps
     * that range.
     */
    private boolean isSendDateFrom;
    private boolean isSendDateTo;

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }


    /**
     * Builds the request body with shopid and reqType 2, adds the range when both dates are set,
     * and shows the loading container before launching the service. The result callbacks rebuild
     * the list.
     */
    @SuppressLint("StaticFieldLeak")
    private void GetSattleReport(Integer shopId) {

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("shopid", shopId);
            extraData.put("reqType", 2);

            // Both flags are required: after picking only a from date, no range is sent at all.
            // With both set, "from" is strFromDate plus " 00:00:00" and "to" is strToDate plus "
            // 23:59:00", which covers each whole day to the minute.
            if (isSendDateFrom && isSendDateTo) {

                String fromDate = "";
                if (!TextUtils.isEmpty(strFromDate))
                    fromDate = strFromDate + " 00:00:00";
                extraData.putOpt("from", fromDate);


                String toDate = "";
                if (!TextUtils.isEmpty(strToDate))
                    toDate = strToDate + " 23:59:00";
                extraData.putOpt("to", toDate);
            }


        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the request still goes out with
            // whatever fields were added before the failure.
            e.printStackTrace();
        }


        LaunchServiceTask launchServiceTask = new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {
                try {
                    // The "settle" value is read as a JSON string from the reply's extra data and
                    // parsed by Gson into a SattleModel.
                    String settel = result.getExtraData().getString("settle");
                    SattleModel sattleModel = new Gson().fromJson(settel, new TypeToken<SattleModel>() {
                    }.getType());
                    transactionsSattleModels = sattleModel.getTransactionsSattleModels();


                    // A new adapter is built on every success instead of updating the old one; its
                    // callbacks match those set in onCreate.
                    sattleAdapter = new SattleAdapter(ShowSattelActivity.this, transactionsSattleModels, new DataCallback() {
                        @Override
                        public void onDataInserted(String message) {
                        }
                    }, new SnackBarCallBack() {
                        @Override
                        public void onSnack() {
                            CustomSnackbar snackbar = CustomSnackbar.make((ViewGroup) findViewById(R.id.coordinator_snack), 0);
                            snackbar.setText("شماره پیگیری کپی شد");
                            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.transparent));
                            snackbar.show();
                        }
                    });
                    recycler_view.setAdapter(sattleAdapter);
                    // The empty-state view is updated here too, because onCreate sets it only for
                    // the list it started with.
                    actShopListShopnoComment.setVisibility(transactionsSattleModels == null || transactionsSattleModels.isEmpty() ? View.VISIBLE : View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject result) {
                // Shows the server's description in an AnnounceDialog through
                // Tools.displaySafeDialog.
                Tools.displaySafeDialog(ShowSattelActivity.this, new AnnounceDialog(ShowSattelActivity.this, result.getDescription(), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String error) {
                // The loading container is hidden here and in jobsWhenResultReceived; these are
                // the only shown places that hide it after launch.
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject result) {
                loadingContainer.setVisibility(View.GONE);
            }
        };
        // The request uses the RESERVE_TRANSACTION_MTI constant and the code 100002, and
        // launchServiceTask receives the outcome.
        MasoudService service = new MasoudService(ShowSattelActivity.this, Statics.RESERVE_TRANSACTION_MTI, 100002, extraData, launchServiceTask);

        loadingContainer.setVisibility(View.VISIBLE);
        service.launch();
    }

    /**
     * The ArrayList is put through the Serializable overload, so its elements must be serializable
     * for the extra to be written; onCreate casts it back.
     */
    public static Intent getIntent(Context context, ArrayList<TransactionsSattleModels> transactionsSattleModels, int shopId) {
        Intent intent = new Intent(context, ShowSattelActivity.class);
        intent.putExtra("transactionsSattleModels", transactionsSattleModels);
        intent.putExtra("shopId", shopId);
        return intent;
    }

    /**
     * Records the requested state, then starts a thread whose only work is to post the show or
     * hide back onto the UI thread, so the change happens after the current UI work.
     */
    private void showHideFabs(boolean show) {
        isShowFabs = show;
        final Thread timer = new Thread() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (show)
                            fabReportFilter.show();
                        else {
                            fabReportFilter.hide();
                        }
                    }
                });
            }
        };
        timer.start();
    }

    /**
     * The sheet moves only from collapsed to expanded when opening, or from expanded to collapsed
     * when closing. In any other state, such as dragging or settling, the sheet and the button are
     * left alone, though isBottomSheetShowing is still updated.
     */
    private void showHideFilterMenu(boolean open, boolean menuIsShowing) {
        isBottomSheetShowing = open || menuIsShowing;
        if (filterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && open) {
            filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            showHideFabs(false);
        } else if (filterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !open) {
            filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            showHideFabs(true);
        }

    }

    /**
     * Posts showHideFilterMenu to the UI thread through a new thread. When both arguments are
     * false, the button is shown even if the sheet did not change state.
     */
    private void showHideFilterMenuWithThread(boolean open, boolean menuIsShowing) {

        final Thread timer = new Thread() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHideFilterMenu(open, menuIsShowing);
                        if (!open && !menuIsShowing)
                            showHideFabs(true);
                    }
                });
            }
        };
        timer.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sattel);

        ToolbarMenu();

        loadingContainer = findViewById(R.id.act_report_loading_container);
        btnFilter = findViewById(R.id.report_filter_btn_filter);
        actShopListShopnoComment = findViewById(R.id.act_shop_list_shop_no_comment);
        filterBottomSheet = findViewById(R.id.act_shop_report_nested_bottom_filter);
        imgDeleteDate = findViewById(R.id.img_delete_date);
        // A peek height of 0 hides the collapsed sheet entirely, so it only appears through the
        // floating button.
        filterBottomSheetBehavior = BottomSheetBehavior.from(filterBottomSheet);
        filterBottomSheetBehavior.setPeekHeight(0);
        rlContainer = findViewById(R.id.rl_container);
        // rlContainer acts as an overlay behind the sheet; tapping it hides the overlay and
        // collapses the sheet.
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlContainer.setVisibility(View.GONE);
                filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            }
        });

        tvFromDate = findViewById(R.id.report_filter_et_from_date);
        tvToDate = findViewById(R.id.report_filter_et_to_date);
        linerFromDate = findViewById(R.id.report_filter_liner_from_date);
        linerToDate = findViewById(R.id.report_filter_liner_to_date);
        fabReportFilter = findViewById(R.id.ac_shop_report_fab_filter);
        recycler_view = findViewById(R.id.recycler_view);

        if (getIntent().hasExtra("transactionsSattleModels"))
            transactionsSattleModels = (ArrayList<TransactionsSattleModels>) getIntent().getSerializableExtra("transactionsSattleModels");

        if (getIntent().hasExtra("shopId"))
            shopId = getIntent().getIntExtra("shopId", 0);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));

        // This only collapses the sheet; the picked dates and their flags stay as they are.
        imgDeleteDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // For an empty or missing list no adapter is set, and only the empty-state view shows
        // until a filter request succeeds.
        if (transactionsSattleModels == null || transactionsSattleModels.isEmpty()) {
            actShopListShopnoComment.setVisibility(View.VISIBLE);
        } else {

            sattleAdapter = new SattleAdapter(this, transactionsSattleModels, new DataCallback() {
                @Override
                public void onDataInserted(String message) {
                }
            }, new SnackBarCallBack() {
                @Override
                public void onSnack() {
                    CustomSnackbar snackbar = CustomSnackbar.make((ViewGroup) findViewById(R.id.coordinator_snack), 0);
                    snackbar.setText("شماره پیگیری کپی شد");
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.transparent));
                    snackbar.show();
                }
            });
            recycler_view.setAdapter(sattleAdapter);
        }


        linerFromDate.setOnClickListener(view -> {
            SolarCalendar today = new SolarCalendar();
            // The picker is opened with today's solar month minus 1, and the callback adds 1 back
            // before building JalaliCalendar2, so both ends use the same month numbering.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((dialog, year, monthOfYear, dayOfMonth) -> {
                JalaliCalendar2 jc = new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth);
                isSendDateFrom = true;
                GregorianCalendar gC = jc.toGregorian();
                // GregorianCalendar.MONTH starts at zero, hence the +1. Formatting with "%02d" and
                // then parsing back to int drops the padding: month 3 becomes "03", then 3, so the
                // string reads year/3/day.
                strFromDate = gC.get(GregorianCalendar.YEAR) + "/" +
                        Integer.parseInt(String.format("%02d", gC.get(GregorianCalendar.MONTH) + 1)) + "/" +
                        Integer.parseInt(String.format("%02d", gC.get(GregorianCalendar.DAY_OF_MONTH)));
                // The label shows the Jalali date, while strFromDate holds the Gregorian date that
                // is sent.
                tvFromDate.setText(jc.toString());
            },
                    today.year,
                    today.month - 1,
                    today.date);

            datePickerDialog.show(getFragmentManager(), "begin date picker");
        });
        // Collapses the sheet, shows the button again and fetches with the current dates; the int
        // shopId is boxed to Integer for the call.
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                showHideFabs(true);
                GetSattleReport(shopId);

            }
        });

        linerToDate.setOnClickListener(view -> {
            SolarCalendar today = new SolarCalendar();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((dialog, year, monthOfYear, dayOfMonth) -> {
                isSendDateTo = true;
                JalaliCalendar2 jc = new JalaliCalendar2(year, monthOfYear + 1, dayOfMonth);
                GregorianCalendar gC = jc.toGregorian();
                strToDate = gC.get(GregorianCalendar.YEAR) + "/" +
                        Integer.parseInt(String.format("%02d", gC.get(GregorianCalendar.MONTH) + 1)) + "/" +
                        Integer.parseInt(String.format("%02d", gC.get(GregorianCalendar.DAY_OF_MONTH)));
                tvToDate.setText(jc.toString());
            },
                    today.year,
                    today.month - 1,
                    today.date);
            datePickerDialog.show(getFragmentManager(), "begin date picker");
        });

        // The overlay is always shown, but the sheet opens only while requestSent is false.
        fabReportFilter.setOnClickListener(view -> {
            rlContainer.setVisibility(View.VISIBLE);
            if (!requestSent)
                showHideFilterMenuWithThread(true, false);
        });

        // Any state other than collapsed, including dragging and settling, hides the button.
        // Collapsing, even by a swipe, shows it and removes the overlay.
        filterBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    showHideFabs(true);
                    rlContainer.setVisibility(View.GONE);
                } else {
                    showHideFabs(false);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });


    }


}
