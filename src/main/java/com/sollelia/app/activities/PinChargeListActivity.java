/*
 * Shows the charge PINs stored locally through LitePal, with a multi-select mode where the user
 * can delete selected entries or mark them as consumed. The adapter's static flags drive the
 * selection, and the selected row ids are collected in the static selectedItemIds string. Delete
 * and consume split that string into ids, change the database, reload the list through updateList
 * and reset the string to "-". When no PINs are stored, onCreate shows the loading overlay and
 * asks the server for past transactions, saving each entry returned as a PinCharge. The adapter,
 * the list and the click listener are static, so they can be reached without an instance.
 */
package com.sollelia.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollelia.app.R;
import com.sollelia.app.adapters.PinChargeAdapter2;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.PinCharge;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class PinChargeListActivity extends CSActivity {

    private static PinChargeAdapter2 pinAdapter;
    private static ArrayList<PinCharge> pinsCharges;
    private static ListView pinList;
    private Button deleteSelectedTransactions;
    private Button ignoreDeletingButton;
    public static LinearLayout buttonsContainer;
    /**
     * Ids joined by dashes, for example "-12-7-". StringTokenizer skips empty tokens, so this
     * yields 12 and 7, while "-" or "" yields nothing.
     */
    public static String selectedItemIds = "-";
    private Button consumePunButton;
    /**
     * The click listener uses this as an index into pinsCharges, so it must point at a valid row
     * before that listener fires; -1 means no row.
     */
    public static int selectedIndex = -1;
    public static View.OnClickListener toggleProgressbarClickListener;

    @Override
    protected void attempt() {

    }

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_PINCHARGES1_TITLE), getString(R.string.KH_PINCHARGES1_BODY), 0));
    }

    /**
     * In multi-select mode, Back leaves the mode and reloads the list instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (PinChargeAdapter2.multiSelectEnabled) {
            getRidOfMultiSelectedMode();
            updateList(this);
            selectedItemIds = "";
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_pin_list);
        loadingProgressbar = findViewById(R.id.loading_progressbar);
        progressbarContainer = findViewById(R.id.loading_container);
        // Brings the loading container in front of the list so it draws on top, then opens
        // TransactionResultActivity with the row at selectedIndex passed as "pin".
        toggleProgressbarClickListener = view -> {
            progressbarContainer.bringToFront();
            progressbarContainer.invalidate();
            progressbarContainer.setVisibility(View.VISIBLE);
            Intent intent = new Intent(PinChargeListActivity.this, TransactionResultActivity.class);
            intent.putExtra("pr_code", 300000);
            intent.putExtra("resp", 0);
            intent.putExtra("pin", pinsCharges.get(selectedIndex));
            startActivity(intent);
        };
        pinsCharges = new ArrayList<>();
        pinAdapter = new PinChargeAdapter2(this, pinsCharges);
        pinList = findViewById(R.id.act_shop_report_recyclerview);
        pinList.setAdapter(pinAdapter);
        // The first load is ordered by id, but updateList orders by purchaseTime, so rows can
        // change order after the first refresh.
        List<PinCharge> pins = LitePal.order("id desc").find(PinCharge.class);
        pinsCharges.addAll(pins);
        pinAdapter.notifyDataSetChanged();
        buttonsContainer = findViewById(R.id.buttons_container);
        // Each visit starts with no selection, sized to this visit's list.
        getRidOfMultiSelectedMode();
        selectedItemIds = "-";
        deleteSelectedTransactions = findViewById(R.id.delete_transactions_button);
        ignoreDeletingButton = findViewById(R.id.ignore_delete_button);
        consumePunButton = findViewById(R.id.consume_pin_button);
        deleteSelectedTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelectedPinCharge();
                getRidOfMultiSelectedMode();
            }
        });
        ignoreDeletingButton.setOnClickListener(view -> {
            getRidOfMultiSelectedMode();
            updateList(this);
            selectedItemIds = "";
        });
        consumePunButton.setOnClickListener(view -> {
            consumeSelectedPinCharges();
            getRidOfMultiSelectedMode();
        });
        // Only an empty local store triggers the server fetch, so the fetch result can be appended
        // to the list without clearing it first.
        if (pins.size() == 0) {
            progressbarContainer.setVisibility(View.VISIBLE);
            fetchPinChargesFromServer();
        }
    }

    /**
     * Clears the adapter's static selection state and hides the action buttons. It does not reset
     * selectedItemIds, so callers do that.
     */
    private void getRidOfMultiSelectedMode() {
        PinChargeAdapter2.multiSelectEnabled = false;
        PinChargeAdapter2.isSelected = null;
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * Reloads every stored row, newest purchase first, and installs a new adapter instead of
     * notifying the old one. The list is hidden during the swap. It needs onCreate to have run,
     * since pinList and pinsCharges are set there.
     */
    public static void updateList(Context context) {
        pinList.setVisibility(View.GONE);
        List<PinCharge> pins = LitePal.order("purchaseTime DESC").find(PinCharge.class);
        pinsCharges.clear();
        pinsCharges.addAll(pins);
        pinAdapter = new PinChargeAdapter2(context, pinsCharges);
        pinList.setAdapter(pinAdapter);
        pinList.setVisibility(View.VISIBLE);
    }

    private void deleteSelectedPinCharge () {
        StringTokenizer stringTokenizer = new StringTokenizer(selectedItemIds, "-");
        while (stringTokenizer.hasMoreElements()) {
            String o = String.valueOf(stringTokenizer.nextElement());
            // A token that is not a number throws NumberFormatException here.
            LitePal.delete(PinCharge.class, Long.parseLong("" + o));
        }
        updateList(this);
        selectedItemIds = "-";
    }

    private void consumeSelectedPinCharges() {
        StringTokenizer stringTokenizer = new StringTokenizer(selectedItemIds, "-");
        while (stringTokenizer.hasMoreElements()) {
            long o = Long.parseLong("" + stringTokenizer.nextElement());
            // An id is only applied if its row is currently in pinsCharges; ids with no matching
            // row are skipped.
            for (PinCharge pinCharge : pinsCharges) {
                if (pinCharge.getId() == o) {
                    pinCharge.setConsumed(true);
                    pinCharge.save();
                }
            }
        }
        updateList(this);
        selectedItemIds = "-";
    }

    private void fetchPinChargesFromServer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", 0);
            jsonObject.put("txn_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callbacks run once the server replies; the success callback parses the "detail"
        // field of the extra data as a JSON array of transactions.
        LaunchServiceTask launchServiceTask = new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                JSONArray rspJsonArray;
                try {
                    String detailString = responseObject.getExtraData().getString("detail");
                    if (detailString.length() > 0) {
                        rspJsonArray = new JSONArray(detailString);
                        PinCharge charge;
                        for (int i = 0; i < rspJsonArray.length(); i++) {
                            // Reads the array from its end: for a length of 3, i=0 reads index 2
                            // and i=2 reads index 0, so the last entry is saved first.
                            JSONObject rspObject = rspJsonArray.getJSONObject(rspJsonArray.length() - 1 - i);
                            charge = new PinCharge();
                            // "rsp" holds the PIN and the serial joined by "="; without "=", index
                            // 1 throws, and the catch below stops the loop while keeping the rows
                            // already saved.
                            String[] pinSplitedList = rspObject.getString("rsp").split("=");
                            charge.setChargePin(pinSplitedList[0]);
                            charge.setChargeSerial(pinSplitedList[1]);
                            charge.setOperatorType(Integer.parseInt(rspObject.getString("op_code")));
                            charge.setPurchaseTime(Tools.calcDateTime(new Date(rspObject.getString("date")), true));
                            charge.setAmount(Long.parseLong(rspObject.getString("amount")));
                            charge.save();
                        }
                        // The list was empty when the fetch began, so appending the stored rows
                        // yields the full set.
                        List<PinCharge> pins = LitePal.order("purchaseTime DESC").find(PinCharge.class);
                        pinsCharges.addAll(pins);
                        pinAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                // Hides the loading overlay whenever a reply arrives, whether it succeeded or
                // failed.
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {

            }

            @Override
            public void jobsWhenResultIsNull(String msg) {
                loadingProgressbar.setVisibility(View.GONE);
            }
        };
        // Both request codes come from Statics; the request body holds id 0 and txn_type 1.
        int mti = Statics.RESERVE_TRANSACTION_MTI, glbBankToken = Statics.FETCH_TRANSACTIONS_PR_CODE;
        MasoudService service = new MasoudService(PinChargeListActivity.this, mti, glbBankToken, jsonObject, launchServiceTask);
        service.launch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the overlay shown by the click listener when the user comes back from the result
        // screen.
        progressbarContainer.setVisibility(View.GONE);
    }
}
