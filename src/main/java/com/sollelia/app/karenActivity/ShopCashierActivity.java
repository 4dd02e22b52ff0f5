/*
 * Shows the cashiers of one shop and lets the user add a cashier by cellphone number or delete one
 * after a confirmation. The shop id comes from the launching intent, and onCreate builds the
 * dialogs, callbacks and list before fetching the cashiers. Adding and deleting both go through
 * registerCashierListFromCloud and differ only in the schid value sent. Each successful change
 * reloads the list through getCashiersFromCloud. The adapter reports row taps through
 * cashierPositionCallBack, which stores the index in position for the delete confirmation to read.
 */
package com.sollelia.app.karenActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopCashier;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.InputDialog;
import com.sollelia.app.karenAdapters.ShopCashierAdapter;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ShopCashierActivity extends CSActivity {
    private RecyclerView recyclerView;
    private FloatingActionButton fabAddCashier;
    private Toolbar toolbar;
    private LayoutAnimationController animation;
    private DatasCallback cashierPositionCallBack;
    private DataCallback cellphoneCallback;
    private InputDialog sellerCellphoneInputDialog;
    private AnnounceDialog announceDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private KarenTextView tvNoComment;
    /**
     * Last list decoded from the server. It is null until the first successful load, is replaced
     * rather than merged on each load, and is indexed by position when a delete is confirmed.
     */
    private ArrayList<ShopCashier> shopCashiers;
    /**
     * Stays null when the intent has no "shopId" extra, and is then put into every request as it
     * is.
     */
    private String shopId;
    private ImageView backIcon;
    private String sellerCellphone;
    /**
     * Index in shopCashiers of the row the adapter last reported; it is set before the delete
     * dialog opens, so the dialog acts on that row.
     */
    private int position;
    private LinearLayout linerRefresh;

    /**
     * The extra key "shopId" must match the key onCreate reads back, or shopId stays null.
     */
    public static Intent getIntent(Context context, String shopId) {
        Intent intent = new Intent(context, ShopCashierActivity.class);
        intent.putExtra("shopId", shopId);
        return intent;
    }

    @Override
    protected void attempt() throws Exception {
    }

    @Override
    protected void fillHelp() {
        // Adds two help entries, each a title and body from string resources, to the inherited
        // help list.
        helps.add(new HelpItem(getString(R.string.KH_MERCHANT_SHOP_CASHIER_LIST_TITLE),
                getString(R.string.KH_MERCHANT_SHOP_CASHIER_LIST_BODY), 0));
        helps.add(new HelpItem(getString(R.string.KH_MERCHANT_SHOP_CASHIER_LIST_TITLE1),
                getString(R.string.KH_MERCHANT_SHOP_CASHIER_LIST_BODY1), 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cashier);
        if (this.getIntent().hasExtra("shopId")) {
            shopId = this.getIntent().getStringExtra("shopId");
        }
        // initUi must run before the first fetch, because the request callbacks use recyclerView,
        // tvNoComment, linerRefresh and progressbarContainer, which initUi assigns.
        ToolbarMenu();
        initUi();
        getCashiersFromCloud();
        RelativeLayout rlget = findViewById(R.id.rl_show_profile);
    }

    private void initUi() {
        // Built once and reused for every delete. Its confirm action reads shopCashiers at click
        // time, so a load must have finished first, and sends an empty cellphone with the cashier
        // id as schid.
        announceDialog = new AnnounceDialog(ShopCashierActivity.this, "آیا از حذف این فروشنده اطمینان دارید؟", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerCashierListFromCloud("", String.valueOf(shopCashiers.get(position).getId()));
                announceDialog.dismiss();
            }
        }, 1, null);
        // parts[0] is the row index as text and parts[1] is optional; only "delete" opens the
        // confirmation, so {"2","delete"} sets position to 2 and shows the dialog, while {"2"}
        // only records the index.
        cashierPositionCallBack = parts -> {
            position = Integer.parseInt(parts[0]);
            if (parts.length > 1) {
                if (parts[1].equals("delete")) {
                    Tools.displaySafeDialog(ShopCashierActivity.this, announceDialog);
                }
            }
        };
        // A number that passes Tools.getCellNumberValidate is registered with schid "0"; otherwise
        // an error dialog appears and no request is sent.
        cellphoneCallback = cellphone -> {
            sellerCellphone = cellphone;
            if (Tools.getCellNumberValidate(cellphone)) {
                registerCashierListFromCloud(sellerCellphone, "0");
            } else {
                Tools.displaySafeDialog(ShopCashierActivity.this, new AnnounceDialog(ShopCashierActivity.this, "شماره تلفن همراه وارد شده صحیح نمی باشد.",
                        null, 0, null));
            }

        };
        fabAddCashier = findViewById(R.id.act_shop_seller_fab_add);
        // The input dialog hands the submitted text to cellphoneCallback, and its second callback
        // ignores its message.
        fabAddCashier.setOnClickListener(view -> {
            Tools.displaySafeDialog(ShopCashierActivity.this, new InputDialog(ShopCashierActivity.this,
                    "شماره تلفن همراه فروشنده را وارد نمایید.", 1, 5, false, cellphoneCallback, msg -> {
                    }, "ثبت"));
        });
        recyclerView = findViewById(R.id.act_shop_seller_recycler);
        progressbarContainer = findViewById(R.id.loading_container);
        tvNoComment = findViewById(R.id.frg_shop_cashier_no_comment);
        linerRefresh = findViewById(R.id.act_shop_list_shop_refresh);
        // Starting with an empty list gives the recycler an adapter and layout manager before any
        // data arrives.
        this.updateCashierRecyclerView(new ArrayList<ShopCashier>());
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The swipe spinner is cleared at once, and the progress container shows the loading state
        // instead.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getCashiersFromCloud();
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Each call builds a new adapter and layout manager over the given list, so the list is
     * replaced rather than updated in place, and the fall-down layout animation runs on the new
     * rows.
     */
    private void updateCashierRecyclerView(ArrayList<ShopCashier> cashiers) {
        animation = AnimationUtils.loadLayoutAnimation(this,
                R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setVisibility(View.VISIBLE);
        ShopCashierAdapter shopCashierAdapter = new ShopCashierAdapter(this, cashiers,
                cashierPositionCallBack);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(shopCashierAdapter);
    }

    /**
     * Sends the shop id and, on success, decodes the "shopcashier" string from extraData into
     * ShopCashier objects. The loading container is shown after launch() returns and hidden in
     * jobsWhenResultReceived and jobsWhenResultIsNull.
     */
    private void getCashiersFromCloud() {
        JSONObject jCashier = new JSONObject();
        try {
            jCashier.put("shopid", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120004,
                jCashier, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                Tools.displaySafeDialog(ShopCashierActivity.this, new AnnounceDialog(ShopCashierActivity.this,
                        responseObject.getDescription(), null,
                        3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String description) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ShopCashierActivity.this, new AnnounceDialog(ShopCashierActivity.this, description,
                        null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                Timber.e("فروشنده ها دریافت شد.");
                // If reading "shopcashier" throws, the string stays empty, and Gson returns null
                // for an empty document, which leads to the else branch below.
                String cashierString = "";
                try {
                    cashierString = responseObject.getExtraData().getString("shopcashier");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<ShopCashier>>() {
                }.getType();

                shopCashiers = new ArrayList<>();
                shopCashiers = gson.fromJson(cashierString, type);
                // A null result is turned into an empty list, so a later delete never indexes a
                // null list; in that case an announcement dialog is also shown.
                if (shopCashiers != null) {
                    String sTemp[] = new String[shopCashiers.size()];
                    for (int i = 0; i < shopCashiers.size(); i++) {
                        sTemp[i] = shopCashiers.get(i).getId() + ": " + shopCashiers.get(i).getTitle();
                    }
                    updateCashierRecyclerView(shopCashiers);
                } else {
                    shopCashiers = new ArrayList<>();
                    updateCashierRecyclerView(shopCashiers);
                    Tools.displaySafeDialog(ShopCashierActivity.this, new AnnounceDialog(ShopCashierActivity.this, "برای این فروشگاه صندوقدار فعال موجود نیست.",
                            null, 0, null));
                }
                // A server "[]" gives an empty, non-null list, which shows the empty-state views
                // without the dialog above.
                if (shopCashiers == null || shopCashiers.size() == 0) {
                    tvNoComment.setVisibility(View.VISIBLE);
                    linerRefresh.setVisibility(View.VISIBLE);
                } else {
                    tvNoComment.setVisibility(View.GONE);
                    linerRefresh.setVisibility(View.GONE);
                }
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }
        }).launch();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Adding sends the cellphone with schid "0", and deleting sends an empty cellno with the
     * cashier id; deleting cashier 17 sends {"cellno":"","shopid":shopId,"schid":"17"}.
     */
    private void registerCashierListFromCloud(String cellno, String schid) {
        JSONObject jReg = new JSONObject();
        try {
            jReg.put("cellno", cellno);
            jReg.put("shopid", shopId);
            jReg.put("schid", schid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 120010,
                jReg, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                Tools.displaySafeDialog(ShopCashierActivity.this, new AnnounceDialog(ShopCashierActivity.this,
                        responseObject.getDescription(), null,
                        3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String description) {
                progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ShopCashierActivity.this, new AnnounceDialog(ShopCashierActivity.this, description,
                        null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                // schid "0" registers a new cashier, any other id deletes that cashier
                if (schid.equals("0")) {
                    Tools.displaySafeDialog(ShopCashierActivity.this, new AnnounceDialog(ShopCashierActivity.this, "فروشنده مورد نظر با موفقیت ثبت شد.",
                            null, 2, null));
                } else {
                    Tools.displaySafeDialog(ShopCashierActivity.this, new AnnounceDialog(ShopCashierActivity.this, "فروشنده مورد نظر با موفقیت حذف گردید.",
                            null, 2, null));
                }
                // Reloads from the server after an add or delete instead of editing the local
                // list, so the rows match the server state.
                getCashiersFromCloud();
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                progressbarContainer.setVisibility(View.GONE);
            }
        }).launch();
        // Shown after launch() returns; the received and null-result callbacks hide it again.
        progressbarContainer.setVisibility(View.VISIBLE);
    }

}
