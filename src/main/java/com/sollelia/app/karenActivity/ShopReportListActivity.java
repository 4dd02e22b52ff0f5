/*
 * Shows a shop's transaction reports fetched from the server, caches them in the local LitePal
 * table, and lets the user filter by date range and cashier, look up one report by trace number,
 * refresh the list and open a receipt. onCreate wipes the cached reports and resolves the shop
 * from intent extras or Statics. It then either first acknowledges a notification id with
 * sendNotifIdToCloud or goes straight to getReportsFromCloud, which appends each server page to
 * shopReports1, saves rows not yet stored and rebinds the list through updateListWithoutSaveDB.
 * The "all" button, multi-select exit and delete-all reload from the local table instead.
 * requestSent is raised before service calls and lowered in their received or null callbacks, and
 * while it is set the filter, search and delete-all buttons do nothing.
 */
package com.sollelia.app.karenActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.adapters.EndlessRecyclerViewScrollListener;
import com.sollelia.app.adapters.ShopReportsAdapter;
import com.sollelia.app.adapters.SpinnerAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Notification;
import com.sollelia.app.data.Profile;
import com.sollelia.app.data.ShopCashier;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopReport;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.CustomSnackbar;
import com.sollelia.app.thirdparty.JalaliCalendar2;
import com.sollelia.app.thirdparty.SolarCalendar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import timber.log.Timber;

public class ShopReportListActivity extends CSActivity {
    /**
     * Static, so shared by every instance. onStart sets it and onStop clears it, and both intent
     * factories return null while it is true, so callers get null instead of an intent while an
     * instance is started.
     */
    private static boolean activityRunning;
    /**
     * Accumulates the reports received from the server during this screen's life.
     * getReportsFromCloud appends each page, a filter response replaces the contents, and both
     * refresh paths clear it. After a new-data fetch the adapter is bound to this very list
     * object.
     */
    private ArrayList<ShopReport> shopReports1 = new ArrayList<>();
    private int lastRequestReportCount = 10;
    BottomSheetBehavior searchBottomSheetBehavior;
    /**
     * Server date range in yyyy/MM/dd form. init sets both to today with zero padding, while the
     * date pickers write unpadded month and day. They go into a request only while isSendDate is
     * true.
     */
    private String strToDate = "", strFromDate = "";
    //flags
    private boolean requestSent = false;
    private boolean isShowFabs = false;
    private boolean isBottomSheetShowing = false;
    /**
     * True when the screen was started through getIntentFromNotify. Back and the toolbar back icon
     * then open MainMenuActivity with NEW_TASK and CLEAR_TOP instead of the default back handling.
     */
    private boolean checkFcm = false;
    /**
     * Set by the filter button for a single request. getReportsFromCloud then sends id 0 instead
     * of a cached report id and replaces shopReports1 with the response. The success callback
     * resets it.
     */
    private boolean isFilter = false;
    /**
     * Set only when a start date is picked and cleared by both refresh paths. While true,
     * getReportsFromCloud adds "from" and "to" fields to the request.
     */
    private boolean isSendDate = false;
    /**
     * Shop id from the intent extra, empty when absent. It is used for the shop lookup, for
     * notification cleanup and, when non-empty, as the shop id sent with report requests.
     */
    private String shopid = "";
    /**
     * Notification message id, taken from the intent or from Statics.msgids. A non-empty value is
     * sent to the server before reports are fetched.
     */
    private String msgid = "";
    private AnnounceDialog announceDialog;
    //views
    private RelativeLayout rlContainer;
    private FloatingActionButton fabReportFilter, fabSearchReport, fabRefreshReports, fabDeleteAllReport;
    private ProgressbarContainer progressbarContainer;
    private View filterBottomSheet;
    private View searchBottomSheet;
    private LinearLayout buttonsContainer;
    private Button deleteSelectedTransactions;
    private Button ignoreDeletingButton;
    /**
     * Passed to every adapter this screen creates. Its callback reads the given id as a position
     * in displayedReports, so displayedReports has to be kept pointing at the list the current
     * adapter shows.
     */
    private DataCallback printTask;
    EditText etReferenceNumber;

    private Toolbar toolbar;
    private BottomSheetBehavior filterBottomSheetBehavior;
    private RecyclerView recyclerView;
    private Button btnSearch, btnAll, btnFilter;
    private TextView tvNoComment, tvToDate, tvCashier, tvReportCount;
    private TextView tvAllReport, tvTopFromDate, tvTopToDate;
    private TextView tvFromDate;
    private LinearLayout crdLoadMore;
    private Spinner spnCashier, spnTxnType;
    private LinearLayout linerToDate, linearFilter, linearTopFromDate, linearTopToDate;
    private LinearLayout linerFilterCashier;
    private LinearLayout linerFromDate;
    private LinearLayout linerRefresh;
    private ImageView imgDeleteDate;
    private ShopModel shopModel;
    /**
     * Holds either the latest local query result or the latest parsed server page, depending on
     * which path ran last. updateList and the multi-select exit paths bind their adapters to it.
     */
    private List<ShopReport> shopReports;
    /**
     * Reassigned in updateList, updateListWithoutSaveDB and the multi-select exit paths to the
     * list the new adapter shows, so receipt positions from printTask index the visible rows.
     */
    private List<ShopReport> displayedReports = new ArrayList<>();
    private ShopReportsAdapter shopReportsAdapter;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Filled by getCashiersFromCloud with a leading id-0 entry followed by the server's cashiers.
     * Each adapter receives it, or a fresh empty list when it has no entries.
     */
    private ArrayList<ShopCashier> shopCashiers;
    private ImageView backIcon;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Asks the server for the shop's cashiers, loads their titles into the cashier spinner and, in
     * the received callback, goes on to fetch the newest reports. shopModel must be non-null,
     * because its id is read while the request is built.
     */
    private void getCashiersFromCloud() {
        requestSent = true;
        JSONObject request = new JSONObject();
        try {
            request.put("shopid", shopModel.getShopid());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callbacks split the work. The success branch parses the data and fills the spinner,
        // and the failed branch only shows the server's description. Resetting requestSent and
        // hiding the progress bar happen in the received and null branches.
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120004, request,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject result) {
                        String shopCashierArr = "";
                        try {
                            // If the extra data lacks "shopcashier", the exception is only printed
                            // and the string stays empty. The spinner is then not refilled, and
                            // when no earlier call filled shopCashiers the no-cashier dialog
                            // appears.
                            shopCashierArr = result.getExtraData().getString("shopcashier");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(shopCashierArr)) {
                            Gson gsonCashier = new Gson();
                            Type TypeCashier = new TypeToken<ArrayList<ShopCashier>>() {
                            }.getType();
                            shopCashiers = new ArrayList<>();
                            // An entry with id 0 is placed at position 0, ahead of the parsed
                            // cashiers. It carries the same fixed title the header shows for
                            // merchants. Two cashiers from the server therefore give a three-item
                            // spinner whose position 0 maps to this entry.
                            ShopCashier allShopCashier = new ShopCashier();
                            allShopCashier.setId(0);
                            allShopCashier.setTitle("همه فروشندگان");
                            shopCashiers.add(allShopCashier);
                            // The TypeToken keeps the generic element type, so Gson builds
                            // ShopCashier objects; a plain class literal would lose the element
                            // type.
                            shopCashiers.addAll((Collection<? extends ShopCashier>) gsonCashier.fromJson(shopCashierArr, TypeCashier));
                        }
                        if (shopCashiers != null && shopCashiers.size() > 0) {
                            // Labels are taken in shopCashiers order, so a spinner position
                            // indexes the matching cashier.
                            String[] list = new String[shopCashiers.size()];
                            for (int i = 0; i < shopCashiers.size(); i++) {
                                list[i] = shopCashiers.get(i).getTitle();
                            }
                            SpinnerAdapter monthSpinnerAdapter = new SpinnerAdapter(ShopReportListActivity.this, list);
                            spnCashier.setAdapter(monthSpinnerAdapter);
                            spnCashier.setSelection(0);

                        } else {
                            Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, "برای این فروشگاه صندوقدار فعال موجود نیست.", null, 0, null));

                        }
                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, result.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String message) {
                        requestSent = false;
                        progressbarContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, message, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {
                        requestSent = false;
                        progressbarContainer.setVisibility(View.GONE);
                        // The report fetch is chained here, so reports load only after the cashier
                        // request has returned.
                        getReportsFromCloud(true);
                    }
                }).launch();

        // Made visible once launch() returns; only the received and null callbacks hide it again.
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds an intent that carries only the shop id, or returns null while an instance is between
     * onStart and onStop. Callers must check for null before starting it.
     */
    public static Intent getIntent(Context context, String shopid) {
        Intent intent = new Intent(context, ShopReportListActivity.class);
        intent.putExtra("shopid", shopid);
        return activityRunning ? null : intent;
    }

    /**
     * Returns null under the same started-instance rule as getIntent. msgId travels in the "msgid"
     * extra, which onCreate sends to the server before fetching reports.
     */
    public static Intent getIntentFromNotify(Context context, String shopid, String msgId) {
        Intent intent = new Intent(context, ShopReportListActivity.class);
        // This factory marks the launch as coming from a notification through the "check_fcm"
        // extra, next to the shop id the notification names.
        intent.putExtra("shopid", shopid);
        intent.putExtra("check_fcm", true);
        intent.putExtra("msgid", msgId);
        return activityRunning ? null : intent;
    }

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_SHOP_REPORT_TITLE), getString(R.string.KH_SHOP_REPORT_BODY), R.drawable.ic_report));
        helps.add(new HelpItem(getString(R.string.KH_SHOP_REPORT_TITLE_DELETE), getString(R.string.KH_SHOP_REPORT_BODY_DELETE), R.drawable.ic_delete_purple));
        helps.add(new HelpItem(getString(R.string.KH_SHOP_REPORT_TITLE_FILTER), getString(R.string.KH_SHOP_REPORT_BODY_FILTER), R.drawable.ic_filter22));
        helps.add(new HelpItem(getString(R.string.KH_SHOP_REPORT_TITLE_REFRESH), getString(R.string.KH_SHOP_REPORT_BODY_REFRESH), R.drawable.ic_refresh_purple));
        helps.add(new HelpItem(getString(R.string.KH_SHOP_REPORT_TITLE_SEARCH), getString(R.string.KH_SHOP_REPORT_BODY_SEARCH), R.drawable.ic_search2));
    }

    @Override
    public void onBackPressed() {
        // If either sheet is expanded, both are collapsed, because
        // showHideFilterMenuWithThread(false, false) closes whichever one is open.
        if (filterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || searchBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            showHideFilterMenuWithThread(false, false);
        else if (ShopReportsAdapter.multiSelectEnabled) {
            getRidOfMultiSelectedMode();
            // Reloads this shop's cached reports with the newest id first, unlike updateList,
            // which orders by ascending id. displayedReports is repointed so that receipt
            // positions match the rebuilt adapter.
            shopReports = LitePal.where(" shopid = ? ", String.valueOf(shopModel.getShopid())).order("id DESC").find(ShopReport.class);
            displayedReports = shopReports;
            shopReportsAdapter = new ShopReportsAdapter(this, shopReports, shopCashiers != null && shopCashiers.size() > 0 ? shopCashiers : new ArrayList<>(), printTask);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(shopReportsAdapter);
        } else {
            if (checkFcm) {
                // A notification launch returns to MainMenuActivity. CLEAR_TOP removes the
                // activities stacked above an existing main menu instance in the task.
                Intent intent = new Intent(ShopReportListActivity.this, MainMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else
                super.onBackPressed();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init and the findViewById calls, which return null
        // until it is.
        setContentView(R.layout.activity_shop_report_list);
        init();
        rlContainer = findViewById(R.id.rl_container);
        rlContainer.setOnClickListener(v -> {
            rlContainer.setVisibility(View.GONE);
            showHideFilterMenuWithThread(false, false);
        });
        //delete materials saved to database
        LitePal.deleteAll(ShopReport.class);
        // The "shop" parcel is only a fallback. A non-empty shopid extra, or else Statics.shopids,
        // replaces it with the row found in the local ShopModel table, and that lookup yields null
        // when no row matches.
        if (getIntent().hasExtra("shop"))
            shopModel = getIntent().getParcelableExtra("shop");

        if (getIntent().hasExtra("shopid"))
            shopid = getIntent().getStringExtra("shopid");
        if (getIntent().hasExtra("check_fcm"))
            checkFcm = getIntent().getBooleanExtra("check_fcm", false);
        if (!TextUtils.isEmpty(shopid)) {
            shopModel = LitePal.where(" shopid = ? ", shopid).findFirst(ShopModel.class);
        } else if (!TextUtils.isEmpty(Statics.shopids)) {
            shopModel = LitePal.where(" shopid = ? ", String.valueOf(Statics.shopids)).findFirst(ShopModel.class);
        }
        if (getIntent().hasExtra("msgid")) {
            msgid = getIntent().getStringExtra("msgid");
        } else if (!TextUtils.isEmpty(Statics.msgids))
            msgid = Statics.msgids;

        // On a fresh instance requestSent is still false, so a message id, when present, is sent
        // first, and sendNotifIdToCloud's received callback fetches the reports. Without a message
        // id the reports are fetched directly.
        if (!TextUtils.isEmpty(msgid) && !requestSent)
            sendNotifIdToCloud(msgid);
        else
            getReportsFromCloud(true);
        // Removes this shop's stored notifications and cancels each matching posted notification
        // by its id. The query uses the shopid extra, which is empty when the shop came from the
        // parcel or from Statics.
        DbManager dbManager = new DbManager(this);
        List<Notification> shopNotifications = dbManager.selectNotificationByShop(shopid);
        dbManager.deleteNotificationByShop(shopid);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ShopReportListActivity.this);
        for (Notification notif : shopNotifications) {
            notificationManagerCompat.cancel(notif.getId());
        }
        ToolbarMenu();
        toolbar = findViewById(R.id.toolbar);
        backIcon = toolbar.findViewById(R.id.back_icon);
        // Only notification launches give the toolbar back icon a handler here. It opens
        // MainMenuActivity the same way onBackPressed does for them.
        if (checkFcm) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopReportListActivity.this, MainMenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
        linerFromDate.setOnClickListener(v -> {

            // The picker opens on today's solar date. Its month argument is zero-based, hence
            // sc.month - 1 here and month + 1 in the callback.
            SolarCalendar sc = new SolarCalendar();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, month, dayOfMonth) -> {
                JalaliCalendar2 calendar = new JalaliCalendar2(year, month + 1, dayOfMonth);
                // Picking a start date is what enables sending the range; picking only an end date
                // leaves isSendDate false.
                isSendDate = true;
                GregorianCalendar calendarB = calendar.toGregorian();
                // The Gregorian start date is kept for the server, while the label shows the solar
                // date. Formatting with %02d and then parsing back to int drops the padding, so
                // month 3 and day 5 produce year/3/5 rather than year/03/05.
                strFromDate = (calendarB.get(Calendar.YEAR) + "/" + Integer.parseInt(String.format("%02d", calendarB.get(Calendar.MONTH) + 1)) + "/" + Integer.parseInt(String.format("%02d", calendarB.get(Calendar.DAY_OF_MONTH))));
                tvFromDate.setText(calendar.toString());
            }, sc.year, sc.month - 1, sc.date);
            datePickerDialog.show(getFragmentManager(), "begin date picker");
        });
        linerToDate.setOnClickListener(v -> {
            SolarCalendar sc = new SolarCalendar();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, month, dayOfMonth) -> {
                JalaliCalendar2 calendar = new JalaliCalendar2(year, month + 1, dayOfMonth);
                GregorianCalendar calendarB = calendar.toGregorian();
                // Same conversion as for the start date, but isSendDate is left as it is.
                strToDate = (calendarB.get(Calendar.YEAR) + "/" + Integer.parseInt(String.format("%02d", calendarB.get(Calendar.MONTH) + 1)) + "/" + Integer.parseInt(String.format("%02d", calendarB.get(Calendar.DAY_OF_MONTH))));
                tvToDate.setText(calendar.toString());
            }, sc.year, sc.month - 1, sc.date);
            datePickerDialog.show(getFragmentManager(), "begin date picker");
        });
        fabReportFilter.setOnClickListener(v -> {

            // Ignored while a request is pending. The overlay rlContainer is shown so that a tap
            // outside the sheet closes it.
            if (!requestSent) {
                rlContainer.setVisibility(View.VISIBLE);
                showHideFilterMenuWithThread(true, false);

            }
        });

        fabSearchReport.setOnClickListener(v -> {
            if (!requestSent) {
                rlContainer.setVisibility(View.VISIBLE);
                showHideFilterMenuWithThread(false, true);
            }
        });
        // Manual refresh clears the cache and both lists, so the next request is built from an
        // empty table. It then waits 400 ms before requesting the newest reports.
        fabRefreshReports.setOnClickListener(view -> {
            LitePal.deleteAll(ShopReport.class);
            isSendDate = false;
            if (shopReports1 != null)
                shopReports1.clear();
            if (shopReports != null)
                shopReports.clear();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getReportsFromCloud(true);

                }
            }, 400);

        });
        // The confirmation dialog is built once and reused. Confirming deletes the cached reports
        // of every shop, reloads the now empty list through updateList and dismisses the dialog.
        announceDialog = new AnnounceDialog(this, "آیا از حذف کردن تمامی گزارشات از دستگاه خود اطمینان دارید؟", view -> {
            LitePal.deleteAll(ShopReport.class);
            updateList();
            announceDialog.dismiss();
        }, 1, null);
        fabDeleteAllReport.setOnClickListener(view -> {
            if (!requestSent)
                Tools.displaySafeDialog(ShopReportListActivity.this, announceDialog);
        });
        deleteSelectedTransactions.setOnClickListener(view -> {
            deleteSelectedTransaction();
            getRidOfMultiSelectedMode();
        });
        // Shows this shop's whole local cache and resets the header. Both date labels are hidden
        // and the all-reports label is shown. The cashier label gets the same fixed title as the
        // spinner's id-0 entry for merchants, or the profile's full name for cashiers.
        btnAll.setOnClickListener(v -> {
            showHideFilterMenuWithThread(false, false);
            updateList();
            tvAllReport.setText("همه گزارشات");
            linearTopFromDate.setVisibility(View.GONE);
            linearTopToDate.setVisibility(View.GONE);
            tvAllReport.setVisibility(View.VISIBLE);
            if (Statics.getUserType() == Statics.USER_TYPE_MERCHANT)
                tvCashier.setText("همه فروشندگان");
            else if (Statics.getUserType() == Statics.USER_TYPE_CASHIER) {
                Profile profile = LitePal.findFirst(Profile.class);
                if (profile != null)
                    tvCashier.setText(profile.getFirstName() + " " + profile.getLastName());
            }
        });
        linearFilter.setOnClickListener(v -> showHideFilterMenuWithThread(true, false));
        btnFilter.setOnClickListener(v -> {
            // Marks the next request as a filter, so it is sent with id 0 and its response
            // replaces shopReports1 instead of being added to it.
            isFilter = true;
            getReportsFromCloud(true);
        });
        ignoreDeletingButton.setOnClickListener(view -> {
            getRidOfMultiSelectedMode();
            // The same reload as the multi-select branch of onBackPressed: this shop's cached
            // reports, newest id first, bound to a fresh adapter.
            shopReports = LitePal.where(" shopid = ? ", String.valueOf(shopModel.getShopid())).order("id DESC").find(ShopReport.class);
            displayedReports = shopReports;
            shopReportsAdapter = new ShopReportsAdapter(this, shopReports, shopCashiers != null && shopCashiers.size() > 0 ? shopCashiers : new ArrayList<>(), printTask);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(shopReportsAdapter);
        });
        btnSearch.setOnClickListener(v -> {
            showHideFilterMenuWithThread(false, false);
            try {
                // Looks the trace number up only in the local cache and across all shops, so a
                // report not fetched during this visit is not found.
                ShopReport report = LitePal.where(" trace = ? ", etReferenceNumber.getText().toString()).findFirst(ShopReport.class);
                if (report != null) {
                    try {
                        // Unboxing the response code and status throws when either one is null.
                        // The exception is only logged, and the receipt still opens.
                        report.getRespcode().intValue();
                        report.getStatus().intValue();
                    } catch (Exception ex) {
                        Timber.e(ex.toString());
                    }
                    startActivity(ReceiptShopActivity.getIntent(ShopReportListActivity.this, report));
                    etReferenceNumber.setText("");
                    searchBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    rlContainer.setVisibility(View.GONE);
                } else {
                    Tools.hideSoftKeyboard(this);
                    // The field reset, sheet collapse and error dialog run 400 ms after the
                    // keyboard is hidden, while the overlay is removed at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etReferenceNumber.setText("");
                            searchBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, "شماره پیگیری را بصورت صحیح وارد نمایید", null, 3, null));
                        }
                    }, 400);
                    rlContainer.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                searchBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Toast.makeText(this, "جستجو با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void init() {
        // The adapters call this with a row reference as text; it opens ReceiptShopActivity for
        // that entry of displayedReports.
        printTask = new DataCallback() {
            @Override
            public void onDataInserted(String receiptId) {
                int receiptInt = Integer.parseInt(receiptId);
                // receiptId is used as a position in the displayed list, not as a database id. A
                // non-numeric value throws NumberFormatException, and an index past the list end
                // throws IndexOutOfBoundsException.
                Intent intent = ReceiptShopActivity.getIntent(ShopReportListActivity.this, displayedReports.get(receiptInt));
                startActivity(intent);
            }
        };
        progressbarContainer = findViewById(R.id.act_report_loading_container);
        // Starts empty; until getCashiersFromCloud adds entries, each adapter receives a fresh
        // empty list instead.
        shopCashiers = new ArrayList<>();
        fabReportFilter = findViewById(R.id.ac_shop_report_fab_filter);
        fabSearchReport = findViewById(R.id.ac_shop_report_fab_search);
        fabRefreshReports = findViewById(R.id.ac_shop_report_fab_refresh);
        fabDeleteAllReport = findViewById(R.id.ac_shop_report_fab_delete);
        tvFromDate = findViewById(R.id.report_filter_et_from_date);
        tvToDate = findViewById(R.id.report_filter_et_to_date);
        tvTopFromDate = findViewById(R.id.act_report_tv_from_date);
        tvTopToDate = findViewById(R.id.act_report_tv_to_top_date);
        tvCashier = findViewById(R.id.act_report_tv_cashier);
        tvReportCount = findViewById(R.id.act_report_tv_report_count);
        tvAllReport = findViewById(R.id.act_report_tv_all_rep);
        tvNoComment = findViewById(R.id.act_shop_report_no_comment);
        crdLoadMore = findViewById(R.id.act_shop_report_crd_load_more);
        etReferenceNumber = findViewById(R.id.report_filter_et_reference);
        recyclerView = findViewById(R.id.act_shop_report_recyclerview);
        buttonsContainer = findViewById(R.id.buttons_container);
        deleteSelectedTransactions = findViewById(R.id.delete_transactions_button);
        ignoreDeletingButton = findViewById(R.id.ignore_delete_button);
        btnSearch = findViewById(R.id.report_filter_btn_search);
        btnAll = findViewById(R.id.report_filter_btn_all);
        btnFilter = findViewById(R.id.report_filter_btn_filter);
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        linearFilter = findViewById(R.id.act_shop_report_linear_search);
        linearTopFromDate = findViewById(R.id.act_report_linear_top_from_date);
        linearTopToDate = findViewById(R.id.act_report_linear_to_top_date);
        linerFromDate = findViewById(R.id.report_filter_liner_from_date);
        linerToDate = findViewById(R.id.report_filter_liner_to_date);
        linerFilterCashier = findViewById(R.id.report_filter_liner_cashier);
        linerRefresh = findViewById(R.id.act_shop_list_shop_refresh);
        imgDeleteDate = findViewById(R.id.img_delete_date);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Swipe refresh mirrors the refresh button, except that it leaves shopReports as it is.
        // The swipe spinner is stopped at once, and progressbarContainer shows the pending request
        // instead.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            LitePal.deleteAll(ShopReport.class);
            shopReports1.clear();
            isSendDate = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getReportsFromCloud(true);
                }
            }, 400);

            mSwipeRefreshLayout.setRefreshing(false);
        });
        // Only merchants see the cashier filter row.
        if (Statics.getUserType() != Statics.USER_TYPE_MERCHANT)
            linerFilterCashier.setVisibility(View.GONE);
        // The default range is today's Gregorian date in zero-padded yyyy/MM/dd. Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat sdfPersian1 = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        strToDate = sdfPersian1.format(new Date());
        strFromDate = sdfPersian1.format(new Date());
        spnCashier = findViewById(R.id.report_filter_spn_cashier);
        spnTxnType = findViewById(R.id.report_filter_spn_success);
        filterBottomSheet = findViewById(R.id.act_shop_report_nested_bottom_filter);
        searchBottomSheet = findViewById(R.id.act_shop_report_nested_bottom_search);
        filterBottomSheetBehavior = BottomSheetBehavior.from(filterBottomSheet);
        searchBottomSheetBehavior = BottomSheetBehavior.from(searchBottomSheet);
        // A peek height of 0 leaves a collapsed sheet with no visible part, so collapsed looks the
        // same as hidden. Only the search sheet is also made hideable.
        filterBottomSheetBehavior.setPeekHeight(0);
        searchBottomSheetBehavior.setPeekHeight(0);
        searchBottomSheetBehavior.setHideable(true);

        imgDeleteDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both date labels are empty, a tap closes the filter sheet. Otherwise it
                // clears both range strings and labels and wipes all cached reports, leaving the
                // sheet open. isSendDate is not reset here, so a later fetch that follows a picked
                // start date sends empty "from" and "to" values.
                if (TextUtils.isEmpty(tvToDate.getText().toString()) && TextUtils.isEmpty(tvFromDate.getText().toString())) {
                    filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    rlContainer.setVisibility(View.GONE);
                } else {
                    strFromDate = "";
                    strToDate = "";
                    tvToDate.setText("");
                    tvFromDate.setText("");
                    LitePal.deleteAll(ShopReport.class);

                }

            }
        });

        // The list starts bound to an empty adapter, before any server data arrives.
        shopReports = new ArrayList<>();
        shopReportsAdapter = new ShopReportsAdapter(ShopReportListActivity.this, shopReports, shopCashiers != null && shopCashiers.size() > 0 ? shopCashiers : new ArrayList<>(), printTask);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(shopReportsAdapter);
        tvAllReport.setText("همه گزارشات");
        tvAllReport.setVisibility(View.VISIBLE);
        linearTopFromDate.setVisibility(View.GONE);
        linearTopToDate.setVisibility(View.GONE);
        if (Statics.getUserType() == Statics.USER_TYPE_MERCHANT) {

            tvCashier.setText("همه فروشندگان");
        } else if (Statics.getUserType() == Statics.USER_TYPE_CASHIER) {
            Profile profile = LitePal.findFirst(Profile.class);
            if (profile != null)
                tvCashier.setText(profile.getFirstName() + " " + profile.getLastName());
        }
        // Both sheets follow the same rule: reaching the collapsed state shows the floating
        // buttons, and any other state change hides them.
        filterBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                showHideFabs(newState == BottomSheetBehavior.STATE_COLLAPSED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        searchBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                showHideFabs(newState == BottomSheetBehavior.STATE_COLLAPSED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Requests one page of reports. With requestNewData true it sends isnew 1 and the largest
     * cached reportid; with false it sends isnew 0 and the smallest, which is the form used by the
     * scroll paging in loadNextDataFromVideo. A filter request sends id 0 either way.
     */
    final void getReportsFromCloud(boolean requestNewData) {
        requestSent = true;
        int maxid = 0, minid = 0;
        if (requestNewData)
            maxid = LitePal.max(ShopReport.class, "reportid", int.class);
        else
            minid = LitePal.min(ShopReport.class, "reportid", int.class);
        JSONObject request = new JSONObject();
        try {
            request.put("isnew", requestNewData ? 1 : 0);
            if (!isFilter)
                request.put("id", requestNewData ? maxid : minid);
            else
                request.put("id", 0);
            // The id comes from shopModel only when the shopid extra is empty and a model was
            // found. Otherwise the extra is sent, possibly as an empty string.
            request.put("shopid", TextUtils.isEmpty(shopid) && shopModel != null ? shopModel.getShopid() : shopid);

            if (isSendDate) {
                // The fixed times stretch the range over whole days: a start of D is sent as "D
                // 00:00:00" and an end of E as "E 23:59:00". An empty date is sent as an empty
                // string.
                request.putOpt("from", !TextUtils.isEmpty(strFromDate) ? strFromDate + " 00:00:00" : "");
                request.putOpt("to", !TextUtils.isEmpty(strToDate) ? strToDate + " 23:59:00" : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(ShopReportListActivity.this, Statics.RESERVE_TRANSACTION_MTI, 100008, request, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {
                String reportArray = "";
                try {
                    // A missing "detail" key leaves reportArray empty, and it then takes the same
                    // paths as an empty server list.
                    reportArray = result.getExtraData().getString("detail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty filter result clears the accumulated list and refreshes the current
                // adapter.
                if (isFilter && reportArray.equalsIgnoreCase("")) {
                    isFilter = false;
                    shopReports1.clear();
                    shopReportsAdapter.notifyDataSetChanged();
                } else {
                    try {
                        // A filter response replaces shopReports1, while any other response is
                        // appended to it. Pages therefore add up until a refresh clears the list.
                        if (isFilter)
                            shopReports1.clear();
                        isFilter = false;
                        Gson gson1 = new Gson();
                        Type type1 = new TypeToken<ArrayList<ShopReport>>() {
                        }.getType();
                        // shopReports now holds only this page, and shopReports1 every page. Gson
                        // returns null for empty input, and the check below skips that case.
                        shopReports = (List<ShopReport>) gson1.fromJson(reportArray, type1);
                        if (shopReports != null)
                            shopReports1.addAll(shopReports);

                        // Saves each accumulated report whose reportid is not yet in the local
                        // table, so repeated pages create no duplicate rows. This runs one query
                        // per accumulated report, and nothing is saved while shopModel is null.
                        if (shopReports1.size() > 0 && shopModel != null) {
                            for (int i = 0; i < shopReports1.size(); i++) {
                                ShopReport report = shopReports1.get(i);
                                ShopReport reportCheck = LitePal.where(" reportid = ? ", String.valueOf(shopReports1.get(i).getReportId())).findFirst(ShopReport.class);
                                if (reportCheck == null)
                                    report.save();
                            }
                        }

                        // When nothing has accumulated, an empty response shows a no-new-reports
                        // dialog. A non-empty response that parsed to nothing shows a fetch-error
                        // dialog.
                        if (shopReports1.size() == 0 && reportArray.equals(""))
                            Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, "گزارش جدیدی دریافت نشد.", null, 0, null));
                        else if (shopReports1.size() == 0)
                            Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, "گرفتن گزارشات با مشکل مواجه شد.", null, 0, null));





                        // New-data fetches rebind the list to shopReports1 and attach a scroll
                        // listener. Paging fetches only notify the current adapter, which holds
                        // shopReports1 when an earlier new-data fetch bound it, and then show the
                        // floating buttons.
                        if (requestNewData && shopReports1 != null)
                            updateListWithoutSaveDB(shopReports1);
                        else {
                            if (shopReports1.size() > 0) {
                                lastRequestReportCount = shopReports1.size();
                                shopReportsAdapter.notifyDataSetChanged();
                            } else
                                lastRequestReportCount = 0;
                            shopReportsAdapter.notifyDataSetChanged();
                            tvReportCount.setText(String.valueOf(shopReports1.size()));
                            showHideFabs(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Timber.e(e);
                    }
                }
                // Shown after either branch whenever the accumulated list is empty.
                if (shopReports1.size() == 0)
                    showEmptySnack("موردی برای نمایش وجود ندارد");
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject result) {
                Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, result.getDescription(), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                requestSent = false;
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, message, null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject result) {
                progressbarContainer.setVisibility(View.GONE);
                requestSent = false;
                // A non-zero response code reloads the list from the local table, so whatever is
                // cached is shown.
                if (result.getRespCode() != 0)
                    updateList();
            }
        }).launch();
        // These run right after launch(). The filter sheet and overlay close, and the progress bar
        // stays visible until a received or null callback hides it.
        filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        rlContainer.setVisibility(View.GONE);
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * multiSelectEnabled and isSelected are static fields on ShopReportsAdapter, so clearing them
     * affects every adapter instance. The row of delete buttons is hidden as well.
     */
    private void getRidOfMultiSelectedMode() {
        ShopReportsAdapter.multiSelectEnabled = false;
        ShopReportsAdapter.isSelected = null;
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * Builds a multi-line text of one report: amount, reference, trace, phone, card number, issuer
     * and terminal, plus a state line for some statuses. Each field is read in its own try block,
     * so a failing getter leaves only that field at its default.
     */
    private String getStateString(ShopReport report) {
        String msg = "";
        String state = "";
        String refNo = "0";
        String cellNo = "0";
        String reference = "";
        String pan = "0";
        String issuerBank = "";
        String termNo = "0";
        String headTitle = "";
        String status = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
            String date = report.getTrdatetime();
            date = date.substring(0, date.indexOf('T')) + " " + date.substring(date.indexOf('T') + 1);
            sdf.parse(date);
        } catch (Exception ex) {
            Timber.tag("Log Report Exp3").e(ex.toString());
        }
        try {
            int respCode = report.getRespcode();
            int stat = report.getStatus();
            // A state line appears only when the response code is 0 and the status is 200 or 420,
            // each mapped to its own fixed label. Every other combination leaves state empty, and
            // the line is then omitted.
            if (respCode == 0) {
                if (stat == 200) {
                    state = "در انتظار تایید";
                } else if (stat == 420) {
                    state = "برگشت خورده";
                }
            }

        } catch (Exception ex) {
            Timber.tag("resp:").e(ex.toString());
        }
        try {
            // The amount is rounded to a whole number, formatted by Tools.formatPriceToFarsi and
            // followed by the currency unit string. If anything throws, the heading becomes empty.
            headTitle = !TextUtils.isEmpty(String.valueOf(report.getAmount()))
                    ? Tools.formatPriceToFarsi(String.valueOf((int) Math.round(report.getAmount()))) : "0";
            headTitle += getResources().getString(R.string.amount_unit_irr_fa);

        } catch (Exception ex) {
            ex.printStackTrace();
            Timber.tag("amount:").e(ex.toString());
            headTitle = "";
        }
        try {
            // String.valueOf turns a null rrn into the text "null", which is checked for
            // explicitly so that this case prints 0.
            reference = (!TextUtils.isEmpty(String.valueOf(report.getRrn()))) && !String.valueOf(report.getRrn()).equals("null") ?
                    String.valueOf(report.getRrn()) : "0";
        } catch (Exception ex) {
            ex.printStackTrace();
            Timber.tag("rrn:").e(ex.toString());
        }
        try {
            refNo = !TextUtils.isEmpty(String.valueOf(report.getTrace())) ?
                    String.valueOf(report.getTrace()) : "0";
        } catch (Exception ex) {
            ex.printStackTrace();
            Timber.tag("refNo:").e(ex.toString());
            refNo = "";
        }
        try {
            cellNo = !TextUtils.isEmpty(report.getCellNumber()) ?
                    report.getCellNumber() : "0";
        } catch (Exception ex) {
            ex.printStackTrace();
            Timber.tag("cellNo:").e(ex.toString());
            cellNo = "";
        }
        try {
            pan = !TextUtils.isEmpty(report.getPan()) ?
                    report.getPan() : "0";
        } catch (Exception ex) {
            ex.printStackTrace();
            Timber.tag("pan:").e(ex.toString());
            pan = "";
        }
        try {
            // An empty issuer, or one equal to the fixed string compared here, prints as a dash.
            issuerBank = (!TextUtils.isEmpty(report.getIssbin())) && !report.getIssbin().equals("کارت بانکی") ?
                    report.getIssbin() : "-";
        } catch (Exception ex) {
            ex.printStackTrace();
            Timber.tag("amount:").e(ex.toString());
        }
        try {
            termNo = !TextUtils.isEmpty(String.valueOf(report.getTermid())) ?
                    String.valueOf(report.getTermid()) : "";
        } catch (Exception ex) {
            ex.printStackTrace();
            Timber.tag("termId:").e(ex.toString());
            termNo = "";
        }
        try {
            status = !TextUtils.isEmpty(report.getRespmsg()) ?
                    report.getRespmsg() : "";
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("msg:", ex.toString());
        }
        try {
            // Each line starts with a newline, so the text begins with a line break. The state
            // line is appended only when state was set.
            msg = "\n" + "مبلغ: " + headTitle +
                    "\n" + "شماره مرجع: " + reference +
                    "\n" + "شماره پیگیری: " + refNo +
                    "\n" + "شماره تلفن همراه: " + cellNo +
                    "\n" + "شماره کارت: " + pan +
                    "\n" + "صادرکننده کارت: " + issuerBank +
                    "\n" + "کد ترمینال: " + termNo +
                    (!TextUtils.isEmpty(state)
                            ? "\n" + "وضعیت تراکنش: " + state : "");

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("all:", ex.toString());
        }
        return msg;
    }

    /**
     * Returns 1 when date1 is after date2, -1 when it is before, and 0 when they are equal or
     * either one is null. A later date1 gives 1 + 0 = 1; an earlier one gives 0 - 1 = -1.
     */
    public int compare(Date date1, Date date2) {
        int cmp = 0;
        if (date1 != null && date2 != null) {
            cmp = 1 * (date1.after(date2) ? 1 : 0);
            cmp = cmp + (-1) * (date1.before(date2) ? 1 : 0);
            if (date1.equals(date2)) {
                cmp = 0;
            }
        }
        return cmp;
    }

    /**
     * The scroll listener passes the adapter's item count as i. get(i - 1) throws unless i lies
     * between 1 and the size of shopReports1. A fetch for more rows runs only when i is a multiple
     * of 50: 50 or 100 triggers it, 37 does not.
     */
    private void loadNextDataFromVideo(int i) {
        shopReports1.get(i - 1).getReportId();
        if (i % 50 == 0)
            getReportsFromCloud(false);
    }

    private void deleteSelectedTransaction() {

    }


    /**
     * Sends the transaction id and the shop's id to the server and reports success in a dialog.
     * shopModel must be non-null, because its id is read while the request is built.
     */
    private void printReceiptOnPos(String id) {
        requestSent = true;
        JSONObject request = new JSONObject();
        try {
            request.put("txnid", id);
            request.put("shopid", shopModel.getShopid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 130001, request,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject result) {
                        Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, "درخواست با موفقیت ارسال شد.", null, 0, null));
                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, result.getDescription(), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String message) {
                        requestSent = false;
                        progressbarContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(ShopReportListActivity.this, new AnnounceDialog(ShopReportListActivity.this, message, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {
                        progressbarContainer.setVisibility(View.GONE);
                        requestSent = false;
                    }
                }).launch();

        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Filters every cached report, from all shops, to those whose transaction day lies within
     * from..to inclusive. It then binds a new adapter to the result and updates the count and
     * empty-state views.
     */
    private void searchReports(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            // Both bounds use yyyy/MM/dd. A bound that does not parse jumps to the outer catch
            // before the list is cleared.
            Date aDate0 = format.parse(from);
            Date aDate1 = format.parse(to);
            List<ShopReport> temp = LitePal.order("id ASC").find(ShopReport.class);
            // clear() empties the list object that shopReports points at, which may be the list
            // bound to the current adapter.
            shopReports.clear();
            if (temp != null) {
                for (int i = 0; i < temp.size(); i++) {
                    try {
                        // The timestamp is parsed with yyyy-MM-dd. parse reads only the leading
                        // date and ignores the rest, so the comparison works on whole days. A
                        // report whose timestamp does not parse is skipped.
                        Date subDate = formatAll.parse(temp.get(i).getTrdatetime());
                        // A report is kept when from is not after it and it is not after to, so
                        // the boundary days count. With from and to on the same day, only that
                        // day's reports remain.
                        if (compare(aDate0, subDate) != 1 && compare(formatAll.parse(temp.get(i).getTrdatetime()), aDate1) != 1) {
                            shopReports.add(temp.get(i));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (shopReports != null) {
                if (shopReports.size() == 0) {
                    tvNoComment.setVisibility(View.VISIBLE);
                    linerRefresh.setVisibility(View.VISIBLE);
                    crdLoadMore.setVisibility(View.GONE);
                } else {
                    tvNoComment.setVisibility(View.GONE);
                    linerRefresh.setVisibility(View.GONE);
                }
            }
            shopReportsAdapter = new ShopReportsAdapter(ShopReportListActivity.this, shopReports, shopCashiers != null && shopCashiers.size() > 0 ? shopCashiers : new ArrayList<>(), printTask);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(shopReportsAdapter);
            progressbarContainer.setVisibility(View.GONE);
            tvReportCount.setText(String.valueOf(shopReports.size()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception : ", "به مشکل خورد");
        }
    }


    /**
     * Sends the notification message id to the server. In the received callback, when a shop was
     * resolved and the user type is not normal, it goes on to fetch the newest reports.
     */
    private void sendNotifIdToCloud(String id) {
        requestSent = true;
        JSONObject request = new JSONObject();
        try {
            request.put("msgid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(ShopReportListActivity.this, Statics.RESERVE_TRANSACTION_MTI, Statics.SEND_DEV_ID_PR_CODE, request, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject result) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                requestSent = false;
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject result) {
                requestSent = false;
                progressbarContainer.setVisibility(View.GONE);
                if (shopModel != null) {
                    if (Statics.getUserType() != Statics.USER_TYPE_NORMAL)
                        getReportsFromCloud(true);
                }
            }
        }).launch();

        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when txt0 is not after txt1, where "now" stands for the current moment. If a
     * date fails to parse it stays null, compare then returns 0, and the method returns true.
     */
    private boolean validateDates(String txt0, String txt1) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Date fromDate = null;
        Date toDate = null;
        try {
            fromDate = format.parse(txt0);
            if (!txt1.equals("now"))
                toDate = format.parse(txt1);
            else
                toDate = new Date();
        } catch (Exception ex) {
            Timber.e("there is a problem  " + ex);
        }
        return compare(fromDate, toDate) != 1;
    }

    /**
     * The snackbar attaches to the report screen's coordinator layout and gets a translucent white
     * background.
     */
    private void showEmptySnack(String message) {
        CustomSnackbar mSnackBar = CustomSnackbar.make((ViewGroup) findViewById(R.id.coordinator_snack_shop_report), 0);
        mSnackBar.setText(message);
        mSnackBar.getView().setBackgroundColor(getResources().getColor(R.color.whitetrans));
        mSnackBar.show();
    }

    /**
     * Records the requested state and has the filter, search and refresh buttons shown or hidden
     * on the UI thread. The delete-all button is left as it is.
     */
    private void showHideFabs(boolean expand) {
        isShowFabs = expand;
        // The worker thread only hands the work to runOnUiThread, so the buttons change on the UI
        // thread in a later message, not during the caller's code.
        new Thread(() -> runOnUiThread(() -> {
            if (expand) {
                fabReportFilter.show();
                fabSearchReport.show();
                fabRefreshReports.show();
            } else {
                fabReportFilter.hide();
                fabSearchReport.hide();
                fabRefreshReports.hide();
            }
        })).start();
    }

    /**
     * Moves each sheet only when it rests in the opposite settled state, so a sheet that is
     * dragging or settling is left alone. For example, filter true and search false with the
     * search sheet open expands the filter sheet, collapses the search sheet and requests both a
     * hide and a show of the buttons.
     */
    private void showHideFilterMenu(boolean filter, boolean search) {
        isBottomSheetShowing = filter || search;
        if (filterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && filter) {
            filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            showHideFabs(false);
        } else if (filterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !filter) {
            filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            showHideFabs(true);
        }
        if (searchBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && search) {
            searchBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            showHideFabs(false);
        } else if (searchBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !search) {
            searchBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            showHideFabs(true);
        }
    }

    /**
     * Runs showHideFilterMenu on the UI thread through a short-lived thread.
     */
    private void showHideFilterMenuWithThread(boolean filter, boolean search) {
        new Thread(() -> runOnUiThread(() -> {
            showHideFilterMenu(filter, search);
            // Closing both sheets also requests that the buttons be shown, even when no sheet
            // changed state.
            if (!filter && !search)
                showHideFabs(true);
        })).start();
    }

    /**
     * Rebinds the list to this shop's cached reports in ascending id order and updates the count
     * and empty-state views. When shopModel is null, the previous shopReports is kept and only the
     * count and empty-state views are updated.
     */
    private void updateList(boolean... cachedData) {
        progressbarContainer.setVisibility(View.VISIBLE);
        if (shopModel != null) {
            shopReports = LitePal.where(" shopid = ? ", String.valueOf(shopModel.getShopid())).order("id ASC").find(ShopReport.class);
            displayedReports = shopReports;
            shopReportsAdapter = new ShopReportsAdapter(ShopReportListActivity.this, shopReports, shopCashiers != null && shopCashiers.size() > 0 ? shopCashiers : new ArrayList<>(), printTask);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(shopReportsAdapter);
        }
        progressbarContainer.setVisibility(View.GONE);
        tvReportCount.setText(String.valueOf(shopReports == null ? 0 : shopReports.size()));
        // An empty result shows the no-data text and the refresh row and hides the load-more card.
        // The RecyclerView stays visible here, unlike in updateListWithoutSaveDB.
        if (shopReports == null || shopReports.size() == 0) {
            tvNoComment.setVisibility(View.VISIBLE);
            linerRefresh.setVisibility(View.VISIBLE);
            crdLoadMore.setVisibility(View.GONE);
        } else {
            tvNoComment.setVisibility(View.GONE);
            linerRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a fresh adapter and layout manager to the given list without touching the database. It
     * repoints displayedReports at that list for receipt lookups, updates the count and empty
     * state, and attaches a scroll listener that calls loadNextDataFromVideo. The parameter hides
     * the shopReports field, so the field keeps its value.
     */
    private void updateListWithoutSaveDB(ArrayList<ShopReport> shopReports) {
        progressbarContainer.setVisibility(View.VISIBLE);
        shopReportsAdapter.notifyDataSetChanged();
        shopReportsAdapter = new ShopReportsAdapter(ShopReportListActivity.this, shopReports, shopCashiers != null && shopCashiers.size() > 0 ? shopCashiers : new ArrayList<>(), printTask);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ShopReportListActivity.this);
        displayedReports = shopReports;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(shopReportsAdapter);
        progressbarContainer.setVisibility(View.GONE);
        tvReportCount.setText(String.valueOf(shopReports.size()));
        // An empty list also hides the RecyclerView itself, and a non-empty one shows it again.
        if (shopReports.size() == 0) {
            tvNoComment.setVisibility(View.VISIBLE);
            linerRefresh.setVisibility(View.VISIBLE);
            crdLoadMore.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvNoComment.setVisibility(View.GONE);
            linerRefresh.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The listener passes the total item count, which loadNextDataFromVideo treats as a
        // 1-based index into shopReports1.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromVideo(totalItemsCount);
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Marks the screen as started, so both intent factories return null until onStop clears
        // the flag.
        activityRunning = true;

    }

    @Override
    public void onStop() {
        super.onStop();

        activityRunning = false;

    }
}
