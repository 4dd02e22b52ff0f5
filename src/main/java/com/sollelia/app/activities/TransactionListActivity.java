/*
 * Shows a paged list of transactions fetched from a remote service, plus a multi-select delete of
 * locally stored ones. getListFromCloud sends a JSON request whose "id" field is a cursor (0 for
 * the first page, then the id of the last row received). Its success callback parses the "detail"
 * array into transactionNewItemModels and hands it to the two-argument updateList, which builds
 * the adapter once and afterwards only notifies it. The scroll listener requests the next page
 * near the list's end, guarded by isLoading and endOfList. Static fields expose the list view,
 * button bar, selection string and two listeners beyond the instance.
 */
package com.sollelia.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sollelia.app.R;
import com.sollelia.app.adapters.TransactionAdapter;
import com.sollelia.app.adapters.TransactionNewListAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.Notification;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.data.TransactionNewItemModelNew;
import com.sollelia.app.data.TransactionRecordItem;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.CustomSnackbar;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListActivity extends CSActivity {
    private static final int REQ_CODE = 100;

    public static boolean inquiryDone = false;
    private static ArrayList<TransactionRecordItem> transactions;
    private static TransactionAdapter tranAdapter;
    private static ListView transactionList;
    private ArrayList<TransactionNewItemModel> transactionNewItemModels;
    private ArrayList<TransactionNewItemModelNew> transactionNewItemModels1;
    public static int selectedIndex = -1;
    public static String selectedItemIds = "-";
    public static LinearLayout buttonsContainer;
    private Button deleteSelectedTransactions, ignoreDeletingButton;
    private ImageView backIcon;
    private Toolbar toolbar;
    private DbManager dbManager;
    private ProgressbarContainer progressbarContainer;
    private boolean isLoading;
    private int lastItemId = 0, filterCounter = 0;
    private boolean endOfList;
    private String txnType = "", cellNo = "", fromDate = "", toDate = "", opCode = "0";
    private int lastPosition = -1;
    private boolean isFirst = true;
    private TextView tvTxnCount, tvFilterCounter;
    private LinearLayout tvNoMore;
    private TransactionNewListAdapter listAdapter;

    public static View.OnClickListener updateAfterInquiryClickListener;
    public static View.OnClickListener toggleProgressbarClickListener;

    /**
     * Splits selectedItemIds on "-" and deletes each numeric id from the local database. For
     * "-12-7-" the tokens are "12" and "7", because StringTokenizer skips empty tokens. A
     * non-numeric token throws NumberFormatException before the reset below runs.
     */
    private void deleteSelectedTransaction() {

        StringTokenizer itemIds = new StringTokenizer(selectedItemIds, "-");

        while (itemIds.hasMoreElements()) {
            int idInDb = Integer.parseInt((String) itemIds.nextElement());
            DatabaseManager.dbh.deleteFromTransactions(idInDb);
        }

        selectedItemIds = "-";

    }

    /**
     * Hides and re-shows the list view. It needs transactionList to be non-null, which holds
     * between onCreate and this instance's onDestroy.
     */
    public static void updateList(Context context) {
        transactionList.setVisibility(View.GONE);
        transactionList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attempt() {

    }

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_TRANSACTION1_TITLE), getString(R.string.KH_TRANSACTION1_BODY), 0));
    }

    /**
     * Skips super, so Back never simply pops this screen. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing main menu to the front and finishes the activities above it in the task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_transaction_inquiry);
        ToolbarMenu();
        toolbar = findViewById(R.id.toolbar);
        backIcon = toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened from a notification, there may be nothing sensible behind this screen, so
                // the back icon routes to the main menu instead of finishing.
                if (getIntent().hasExtra("fromNotif")) {
                    Intent intent = new Intent(TransactionListActivity.this, MainMenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
        progressbarContainer = findViewById(R.id.loading_container);
        // Stored in a static field so it can be invoked from outside this instance; it reloads
        // local transactions and scrolls to selectedIndex.
        updateAfterInquiryClickListener = view -> {
            transactions = DatabaseManager.dbh.getEntireTransactions();
            transactionList.setSelection(selectedIndex);
            Toast.makeText(this, getString(R.string.transaction_inquiry_toast_text), Toast.LENGTH_LONG).show();
        };
        toggleProgressbarClickListener = view ->
        {

        };
        // Created here so the background thread below has a list to append to.
        transactions = new ArrayList<>();

        transactionNewItemModels = new ArrayList<>();

        transactionList = findViewById(R.id.act_shop_report_recyclerview);
        buttonsContainer = findViewById(R.id.buttons_container);
        // Each visit starts with no selection, sized to this visit's list.
        getRidOfMultiSelectedMode();
        selectedItemIds = "-";
        deleteSelectedTransactions = findViewById(R.id.delete_transactions_button);
        ignoreDeletingButton = findViewById(R.id.ignore_delete_button);

        deleteSelectedTransactions.setOnClickListener(view -> {
            deleteSelectedTransaction();
            getRidOfMultiSelectedMode();
        });

        ignoreDeletingButton.setOnClickListener(view -> {
            getRidOfMultiSelectedMode();
            selectedItemIds = "";
        });


        progressbarContainer.setVisibility(View.VISIBLE);

        // Loads every locally stored transaction off the UI thread; the posted UI block is empty,
        // so nothing is redrawn when this finishes.
        new Thread(() -> {
            transactions.addAll(DatabaseManager.dbh.getEntireTransactions());
            runOnUiThread(() -> {
            });
        }).start();
        // First page, cursor 0, so the success handler clears any previous models.
        getListFromCloud(0);
        transactionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Load the next page when the end of the list comes into view
                if (transactionList.getLastVisiblePosition() >= totalItemCount - 2) {
                    // lastItemId is still 0 until a page with rows arrives, so paging can't start
                    // from an empty or failed first load. isLoading blocks a second request while
                    // one is in flight or in its one-second cooldown.
                    if (lastItemId != 0 && !isLoading) {
                        // onScroll fires many times at the same position; requiring
                        // firstVisibleItem to have grown since the last call limits requests to
                        // downward scrolling. For example, a repeat call at 18 after 18 sends
                        // nothing.
                        if (!endOfList && lastPosition < firstVisibleItem) {
                            getListFromCloud(lastItemId);
                        }
                    }
                }
                // Remembered for the direction test on the next callback.
                lastPosition = firstVisibleItem;
            }
        });


    }

    /**
     * lastItemid is the page cursor; 0 means a fresh first page. The date filters are widened to
     * whole days: "X" becomes "X 00:00:00" for the start and "X 23:59:59" for the end, while an
     * empty date stays empty.
     */
    private void getListFromCloud(int lastItemid) {
        JSONObject jsonObject = new JSONObject();

        // A failed put is only printed, and the request is still sent with the fields that were
        // set.
        try {
            jsonObject.put("id", lastItemid);
            jsonObject.put("txn_type", txnType);
            jsonObject.put("cellno", cellNo);
            jsonObject.put("op_code", opCode);
            jsonObject.put("fromdate", !TextUtils.isEmpty(fromDate) ? fromDate + " 00:00:00" : "");
            jsonObject.put("todate", !TextUtils.isEmpty(toDate) ? toDate + " 23:59:59" : "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.RESERVE_TRANSACTION_MTI, 100012, jsonObject, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsNull(String errorMessage) {
                progressbarContainer.setVisibility(View.GONE);
                // isLoading is cleared one second later, not at once, so a scroll event arriving
                // right after an error doesn't immediately fire another request.
                new Handler().postDelayed(() -> isLoading = false, 1000);
                Tools.displaySafeDialog(TransactionListActivity.this, new AnnounceDialog(TransactionListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject result) {
                JSONArray jsonArray;
                int listsize = 0;

                // optString yields "" when "detail" is missing, which the checks below treat like
                // an empty page.
                String list = result.getExtraData().optString("detail", "");
                if (lastItemid == 0) {
                    transactionNewItemModels.clear();
                }
                // Tests the field lastItemId, not the parameter, so an empty reply ends paging
                // only after some page had rows. On an empty first reply it is still 0, so the
                // else branch runs: new JSONArray("") throws, the error is printed, listsize stays
                // 0, and the empty snackbar is shown.
                if (TextUtils.isEmpty(list) && lastItemId != 0) {
                    endOfList = true;
                } else {
                    // Final, transient and static fields of the model are skipped when mapping
                    // each JSON object.
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                            .serializeNulls().create();
                    try {
                        jsonArray = new JSONArray(list);
                        listsize = jsonArray.length();
                        for (int i = 0; i < listsize; i++) {

                            TransactionNewItemModel transactionNewItemModel = gson.fromJson(jsonArray.getJSONObject(i).toString(), TransactionNewItemModel.class);
                            transactionNewItemModels.add(transactionNewItemModel);
                            // Overwritten on every row, so the cursor for the next page is the id
                            // of the last row in this reply. If the last row's id is 4521, the
                            // next request sends "id": 4521.
                            lastItemId = transactionNewItemModel.getId();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The snackbar appears only when nothing has ever been shown; later empty
                    // pages are handled by endOfList instead.
                    if (transactionNewItemModels.size() == 0 && isFirst) {
                        showEmptySnack("\u0647\u06cc\u0686 \u062a\u0631\u0627\u06a9\u0646\u0634\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f");
                    } else {
                        // Calls the two-argument instance method, not the static one. isFirst
                        // turns false after the first non-empty page, so later pages only notify
                        // the existing adapter.
                        updateList(TransactionListActivity.this, listsize);
                        isFirst = false;
                    }

                }

            }

            @Override
            public void jobsWhenResultReceived(ResponseObject result) {
                // Hides the spinner and starts the same one-second cooldown as the null-result
                // path.
                progressbarContainer.setVisibility(View.GONE);
                new Handler().postDelayed(() -> isLoading = false, 1000);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject result) {
                // Response codes below 1000 show the service's own description; larger codes are
                // turned into a local message by Tools.getErrorMessage.
                Tools.displaySafeDialog(TransactionListActivity.this, new AnnounceDialog(TransactionListActivity.this, result.getRespCode() < 1000 ? result.getDescription() : Tools.getErrorMessage(TransactionListActivity.this, result.getRespCode()), null, 3, null));
            }
        }).launch();
        // Set right after the request is launched, and reset by the callbacks above. Until then,
        // scroll events can't queue another page.
        isLoading = true;
        progressbarContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Resets the adapter's static selection state and hides the delete and ignore buttons. It
     * leaves selectedItemIds alone, so each caller sets that itself.
     */
    private void getRidOfMultiSelectedMode() {
        TransactionAdapter.multiSelectEnabled = false;
        TransactionAdapter.isSelected = null;
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * Each time the screen becomes visible, every stored notification of type "1" is removed from
     * the system tray by id and then deleted from the local table.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.dbManager = new DbManager(this);
        List<Notification> notifications = dbManager.selectNotificationType("1");
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        for (Notification notification : notifications) {
            notificationManagerCompat.cancel(notification.getId());
        }
        dbManager.deleteNotification("1");
    }

    @Override
    protected void onDestroy() {
        // Drop the static references only if they still belong to this instance.
        if (transactionList != null && transactionList == findViewById(R.id.act_shop_report_recyclerview)) {
            updateAfterInquiryClickListener = null;
            toggleProgressbarClickListener = null;
            transactionList = null;
            buttonsContainer = null;
        }
        super.onDestroy();
    }

    private void showEmptySnack(String text) {
        int snackbarDuration = 0;
        // The view must be a ViewGroup, because the cast is done here on the coordinator found by
        // id.
        CustomSnackbar snackbar = CustomSnackbar.make((ViewGroup) findViewById(R.id.coordinator_snack_transaction_list), snackbarDuration);
        snackbar.setText(text);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.whitetrans));
        snackbar.show();
    }


    /**
     * The adapter is built once over transactionNewItemModels itself, so later pages appended to
     * that list show up through notifyDataSetChanged alone.
     */
    public void updateList(Context context, int listsize) {

        if (transactionNewItemModels != null && transactionNewItemModels.size() > 0) {
            // The adapter passes the tapped position as a string; it is parsed back to an index
            // into the same list and the matching model is sent to the receipt screen.
            DataCallback callback = data -> {
                int position = Integer.parseInt(data);
                TransactionNewItemModel transactionNewItemModel = transactionNewItemModels.get(position);
                Intent receiptIntent = new Intent(TransactionListActivity.this, ReceiptActivity.class);
                receiptIntent.putExtra("transactionModel", transactionNewItemModel);
                receiptIntent.putExtra("from", "main");
                startActivity(receiptIntent);
            };
            if (isFirst) {
                listAdapter = new TransactionNewListAdapter(context, transactionNewItemModels, callback);
                transactionList.setAdapter(listAdapter);
                transactionList.setVisibility(View.VISIBLE);

            } else {
                listAdapter.notifyDataSetChanged();
            }


        } else {
            // Without any models, the list is hidden and the no-more view and report title are
            // shown instead.
            transactionList.setVisibility(View.GONE);
            tvNoMore.setVisibility(View.VISIBLE);
            tvTxnCount.setText("\u06af\u0632\u0627\u0631\u0634 \u062e\u0631\u06cc\u062f");
        }


    }


}
