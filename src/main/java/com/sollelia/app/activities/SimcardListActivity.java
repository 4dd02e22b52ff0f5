/*
 * Lists sim card purchase records stored locally through LitePal, newest Id first, and fetches
 * them from the server only when the local table is empty. The list, adapter and ListView are
 * static so that the static updateList can rebuild them from a Context. selectedIndex,
 * selectedItemIds and buttonsContainer are public statics for the multi-select mode. Deleting
 * parses the dash-separated ids, removes each row and reloads. Leaving multi-select clears
 * SimcardAdapter's static flags and hides the buttons. toggleProgressbarClickListener shows the
 * progress overlay and opens TransactionResultActivity for the sim at selectedIndex.
 */
package com.sollelia.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sollelia.app.R;
import com.sollelia.app.adapters.SimcardAdapter;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class SimcardListActivity extends CSActivity {

    /**
     * Built in onCreate; it reads sims.get(selectedIndex), so selectedIndex must be a valid
     * position in sims when it is clicked.
     */
    public static View.OnClickListener toggleProgressbarClickListener;
    public static int selectedIndex = -1;
    /**
     * Ids joined by dashes, for example "-12-15". StringTokenizer skips the empty tokens, so
     * leading or doubled dashes are harmless and that example deletes rows 12 and 15.
     */
    public static String selectedItemIds = "-";
    public static LinearLayout buttonsContainer;
    /**
     * Static so updateList can be static; these hold whatever the most recent onCreate set.
     */
    private static SimcardAdapter simAdapter;
    private static ArrayList<SimcardProduct> sims;
    private static ListView simList;
    private Button deleteSelectedSimcards;
    private Button ignoreDeletingButton;
    /**
     * True from the start of the server fetch until a null or received result; while it is true,
     * onResume leaves the progress overlay visible.
     */
    private boolean fetchingSimcards;

    /**
     * Each token goes through Long.parseLong, so a non-numeric token throws NumberFormatException
     * before later ids are deleted. After the deletions the list is rebuilt from the database and
     * the id string goes back to "-".
     */
    private void deleteSelectedSimcard() {
        StringTokenizer ids = new StringTokenizer(selectedItemIds, "-");
        while (ids.hasMoreElements()) {
            String id = String.valueOf(ids.nextElement());
            LitePal.delete(SimcardProduct.class, Long.parseLong("" + id));
        }
        List<SimcardProduct> _sims = LitePal.findAll(SimcardProduct.class);
        // Reloads with the same Id-descending order as the one used at startup.
        SimcardListActivity.updateList(this);
        selectedItemIds = "-";
    }

    /**
     * Sends id 0 and txn_type 2 through MasoudService. The null-result and result-received
     * callbacks both clear fetchingSimcards and hide the progress overlay.
     */
    private void fetchSimcardsFromServer() {
        JSONObject pParamsObject = new JSONObject();
        try {
            pParamsObject.put("id", 0);
            pParamsObject.put("txn_type", 2);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        MasoudService queueService = new MasoudService(
                SimcardListActivity.this, Statics.RESERVE_TRANSACTION_MTI, Statics.FETCH_TRANSACTIONS_PR_CODE, pParamsObject,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject resObj) {
                    }

                    @Override
                    public void jobsWhenResultIsNull(String message) {
                        fetchingSimcards = false;
                        progressbarContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject resObj) {
                        try {
                            // "detail" holds a JSON array encoded as a string; an empty string
                            // skips the import.
                            String faultyData = resObj.getExtraData().getString("detail");
                            if (faultyData.length() > 0) {
                                JSONArray old_simcards = new JSONArray(faultyData);
                                int size = old_simcards.length();
                                for (int i = 0; i < size; i++) {
                                    // Reads the array from the end: with 3 entries, i = 0 reads
                                    // index 2, then 1, then 0. Rows are saved in reverse server
                                    // order, and the Id-descending query below shows the last one
                                    // saved first.
                                    JSONObject transaction = old_simcards.getJSONObject(old_simcards.length() - 1 - i);
                                    SimcardProduct pin = new SimcardProduct();
                                    // The rsp value is split on "=" into cell number and register
                                    // code. A value with no "=" throws
                                    // ArrayIndexOutOfBoundsException, which the catch below
                                    // handles by reloading the rows saved so far.
                                    String[] simcard_info = transaction.getString("rsp").split("=");
                                    pin.setCellNumber(simcard_info[0]);
                                    pin.setRegisterCode(simcard_info[1]);
                                    pin.setPurchaseTime(Tools.calcDateTime(new Date(transaction.getString("date")), true));
                                    pin.setAmount(transaction.getString("amount"));
                                    pin.setSimType(Integer.parseInt(transaction.getString("sim_type")));
                                    pin.save();
                                }
                                // sims was empty when the fetch started, because onCreate fetches
                                // only for an empty table, so appending every stored row leaves
                                // one copy of each.
                                List<SimcardProduct> simcards = LitePal.order("Id DESC").find(SimcardProduct.class);
                                sims.addAll(simcards);
                                simAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateList(SimcardListActivity.this);
                        }
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject resObj) {
                        fetchingSimcards = false;
                        progressbarContainer.setVisibility(View.GONE);
                    }

                });
        queueService.launch();
    }

    /**
     * Clears the adapter's static selection state and hides the delete and ignore buttons.
     */
    private void getRidOfMultiSelectedMode() {
        SimcardAdapter.multiSelectEnabled = false;
        SimcardAdapter.isSelected = null;
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the list while it reloads, rebuilds sims from the database in Id-descending order and
     * sets a new adapter in place of the old one.
     */
    public static void updateList(Context context) {
        simList.setVisibility(View.GONE);
        List<SimcardProduct> readTransactions = LitePal.order("Id DESC").find(SimcardProduct.class);
        sims.clear();
        sims.addAll(readTransactions);
        simAdapter = new SimcardAdapter(context, sims);
        simList.setAdapter(simAdapter);
        simList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attempt() {
    }

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_SIMCARDS1_TITLE),
                getString(R.string.KH_SIMCARDS1_BODY),
                0));
    }

    @Override
    public void onBackPressed() {
        // Back during multi-select leaves that mode and reloads the list instead of closing the
        // screen.
        if (SimcardAdapter.multiSelectEnabled) {
            getRidOfMultiSelectedMode();
            updateList(this);
            selectedItemIds = "";
        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_transaction_inquiry);
        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        toggleProgressbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressbarContainer.bringToFront();
                progressbarContainer.invalidate();
                progressbarContainer.setVisibility(View.VISIBLE);

                Intent transactionResultIntent = new Intent(SimcardListActivity.this, TransactionResultActivity.class);
                transactionResultIntent.putExtra("pr_code", 340000);
                transactionResultIntent.putExtra("resp", 0);
                transactionResultIntent.putExtra("simcard", (Serializable) sims.get(selectedIndex));
                startActivity(transactionResultIntent);
            }
        };
        // The list starts empty and attached to its adapter, then is filled from the database and
        // refreshed.
        sims = new ArrayList<>();
        simAdapter = new SimcardAdapter(SimcardListActivity.this, sims);
        simList = (ListView) findViewById(R.id.act_shop_report_recyclerview);
        simList.setAdapter(simAdapter);
        List<SimcardProduct> simcards = LitePal.order("Id DESC").find(SimcardProduct.class);
        sims.addAll(simcards);
        simAdapter.notifyDataSetChanged();
        buttonsContainer = (LinearLayout) findViewById(R.id.buttons_container);
        // Each visit starts with no selection, sized to this visit's list.
        getRidOfMultiSelectedMode();
        selectedItemIds = "-";
        deleteSelectedSimcards = (Button) findViewById(R.id.delete_transactions_button);
        ignoreDeletingButton = (Button) findViewById(R.id.ignore_delete_button);
        deleteSelectedSimcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedSimcard();
                getRidOfMultiSelectedMode();
            }
        });
        ignoreDeletingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRidOfMultiSelectedMode();
                updateList(SimcardListActivity.this);
                selectedItemIds = "";
            }
        });

        // An empty local table shows the progress overlay and marks the fetch as running before
        // the request starts.
        if (sims.size() == 0) {
            progressbarContainer.setVisibility(View.VISIBLE);
            fetchingSimcards = true;
            fetchSimcardsFromServer();
        }
    }

    /**
     * Hides the overlay on return, for example after toggleProgressbarClickListener showed it
     * before opening TransactionResultActivity, unless a fetch is still running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!fetchingSimcards) {
            progressbarContainer.setVisibility(View.GONE);
        }
    }


}
