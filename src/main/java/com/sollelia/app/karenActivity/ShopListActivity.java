/*
 * Lists the user's shops fetched from the server, saves each shop not yet stored to the local
 * LitePal database, and opens a screen for the tapped shop based on the user type. The requestSent
 * flag allows only one list request at a time. Each completed list load also requests start-up
 * info, which updates Statics' user type and can open the map once. Loads start from onCreate,
 * onResume, the refresh button and swipe-to-refresh.
 */
package com.sollelia.app.karenActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class ShopListActivity extends CSActivity {
    private TextView tvNoShop;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressbarContainer loadingContainer;
    private TextView tvTitle;
    private FloatingActionButton fabRefresh;
    /**
     * Null until a successful decode, replaced on each load, and indexed by the tap callback.
     */
    private ArrayList<ShopModel> shopModels;
    private DataCallback shopPositionCallBack;
    /**
     * True from launch until the result is received or is null; while true, getShopListFromCloud
     * does nothing.
     */
    private boolean requestSent = false;
    /**
     * Makes the automatic map opening happen at most once for each activity instance.
     */
    private boolean mapOpened = false;
    private LinearLayout linerRefresh;
    private FloatingActionButton fabMaps;

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_MERCHANT_SHOP_LIST_TITLE),
                getString(R.string.KH_MERCHANT_SHOP_LIST_BODY), 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        back.setVisibility(View.GONE);


        // The onResume call right after this finds requestSent already true, so only one request
        // goes out on startup.
        initUi();
        getShopListFromCloud();
    }

    private void initUi() {
        tvNoShop = findViewById(R.id.act_shop_list_shop_no_comment);

        // Receives the row index as text; a merchant opens the shop panel and a cashier opens the
        // report list, so "3" opens the screen for the shopid of shopModels.get(3). Any other user
        // type returns before the transition animation.
        shopPositionCallBack = position -> {
            int pPosition = Integer.parseInt(position);
            Intent intent = null;
            if (Statics.getUserType() == Statics.USER_TYPE_MERCHANT) {
                intent = ShopPanelActivity.getIntent(ShopListActivity.this, String.valueOf(shopModels.get(pPosition).getShopid()));
                startActivity(intent);
            } else if (Statics.getUserType() == Statics.USER_TYPE_CASHIER) {
                intent = ShopReportListActivity.getIntent(ShopListActivity.this, String.valueOf(shopModels.get(pPosition).getShopid()));
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                return;
            }
            ShopListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        };

        recyclerView = findViewById(R.id.act_shop_list_shop_recycler);
        loadingContainer = findViewById(R.id.loading_container);
        fabRefresh = findViewById(R.id.act_shop_seller_fab_refresh);
        fabMaps = findViewById(R.id.act_shop_panel_fab_map);
        linerRefresh = findViewById(R.id.act_shop_list_shop_refresh);

        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getShopListFromCloud();
            mSwipeRefreshLayout.setRefreshing(false);
        });

        fabRefresh.setOnClickListener(view -> getShopListFromCloud());
        // Shows the loading view, starts the map activity from a worker thread, and then posts the
        // hiding of the loading view back to the UI thread.
        fabMaps.setOnClickListener(v -> {
            loadingContainer.setVisibility(View.VISIBLE);
            new Thread(() -> {
                Intent intent = new Intent(ShopListActivity.this, MapsActivity.class);
                startActivity(intent);
                runOnUiThread(() -> loadingContainer.setVisibility(View.GONE));
            }).start();
        });

        // Applies the layout animation and makes the recycler visible before any data arrives.
        updateShopListRecyclerView(new ArrayList<>());
    }

    /**
     * Loads the slide-right layout animation into the recycler and makes the recycler visible.
     */
    private void updateShopListRecyclerView(ArrayList<ShopModel> shopModels) {
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this,
                R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("StaticFieldLeak")
    private void appStartedAttempt() {

        new MasoudService(this, Statics.NETWORK_TRANSACTION_MTI, Statics.GET_APP_START_INFO_PR_CODE,
                new JSONObject(), new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {

            }

            @Override
            public void jobsWhenResultIsNull(String description) {
                loadingContainer.setVisibility(View.GONE);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                try {
                    Statics.setUserType(responseObject.getExtraData().getInt("usertype"));
                    if (Statics.getUserType() == Statics.USER_TYPE_NORMAL && !mapOpened) {
                        mapOpened = true;
                        fabMaps.performClick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {

            }
        }).launch();
    }

    /**
     * Sends a null payload and, on success, decodes the "shops" string from extraData with Gson.
     * The loading container is shown after launch() returns.
     */
    private void getShopListFromCloud() {
        if (!requestSent) {
            requestSent = true;
            new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120009,
                    null, new LaunchServiceTask() {
                @Override
                public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                    loadingContainer.setVisibility(View.GONE);
                    Tools.displaySafeDialog(ShopListActivity.this, new AnnounceDialog(ShopListActivity.this,
                            responseObject.getDescription(), null,
                            3, null));
                }

                @Override
                public void jobsWhenResultIsNull(String description) {
                    // Clearing the flag here lets a later refresh send a new request after a null
                    // result.
                    requestSent = false;
                    loadingContainer.setVisibility(View.GONE);
                    Tools.displaySafeDialog(ShopListActivity.this, new AnnounceDialog(ShopListActivity.this, description,
                            null, 3, null));

                }

                @Override
                public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {

                    try {
                        // If the key is missing, the exception skips the assignment, so shopModels
                        // keeps the list from the previous load.
                        String shopString = responseObject.getExtraData().getString("shops");
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<ShopModel>>() {
                        }.getType();
                        shopModels = gson.fromJson(shopString, type);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (shopModels != null && shopModels.size() > 0) {
                        // store shops that are not yet in the local database
                        for (int i = 0; i < shopModels.size(); i++) {
                            ShopModel model = shopModels.get(i);
                            // Matches on shopid only, so a shop already stored is left as it is,
                            // and only ids not yet stored are saved.
                            ShopModel findModel = LitePal.where("shopid = ? ",
                                    String.valueOf(shopModels.get(i).getShopid()))
                                    .findFirst(ShopModel.class);
                            if (findModel == null) {
                                model.save();
                            }
                        }
                        tvNoShop.setVisibility(View.GONE);
                        linerRefresh.setVisibility(View.GONE);
                        // The worker thread only posts the list update back to the UI thread.
                        new Thread(() -> {
                            runOnUiThread(() -> {
                                updateShopListRecyclerView(shopModels);
                            });
                        }).start();


                    } else {
                        // Covers both a null decode and an empty list.
                        tvNoShop.setVisibility(View.VISIBLE);
                        linerRefresh.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void jobsWhenResultReceived(ResponseObject responseObject) {
                    loadingContainer.setVisibility(View.GONE);
                    // Every completed list load also requests start-up info, which refreshes the
                    // user type; for user type 1 the map opens after the first load only.
                    appStartedAttempt();
                    // The flag is cleared only after the start-up request is launched, so a new
                    // list request can be sent from then on.
                    requestSent = false;
                }
            }).launch();
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // When this is the only activity in its task, back asks for confirmation and confirming
        // calls finishAffinity; otherwise back behaves as usual.
        if (this.isTaskRoot()) {
            Log.i("", "This is last activity in the stack");
            Tools.displaySafeDialog(ShopListActivity.this, new AnnounceDialog(ShopListActivity.this,
                    getString(R.string.exit_text), (v) -> {
                finishAffinity();
            }, 1, null));

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This fetch does nothing while a request is in flight. The lines below show the data from
        // the previous load, so on the first resume shopModels is null and the empty-state views
        // stay visible until the response arrives.
        getShopListFromCloud();
        if (shopModels != null && shopModels.size() > 0) {
            updateShopListRecyclerView(shopModels);
        } else {
            tvNoShop.setVisibility(View.VISIBLE);
            linerRefresh.setVisibility(View.VISIBLE);
        }

    }
}
