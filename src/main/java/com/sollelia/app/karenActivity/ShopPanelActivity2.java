/*
 * Shows a shop's management panel. In onCreate the shop is resolved from intent extras and the
 * local LitePal store, and the profile fields and pager are filled from it. A settlement report is
 * then requested from the server and the role-dependent menu list is built. onResume attaches a
 * fresh menu adapter whose badge counter comes from stored notifications, and a LiveData observer
 * refreshes that badge while the screen is active. Menu taps, card clicks and back presses are
 * handled through Handler delays, so navigation always starts a moment after the touch.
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.LinkListActivity;
import com.sollelia.app.adapters.ShopCallBack;
import com.sollelia.app.adapters.ShopMenuAdapter;
import com.sollelia.app.adapters.ViewPagerAdapter;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.SattleModel;
import com.sollelia.app.data.ShopItemMenuModel;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.database.DbManager;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.push.MyFirebaseMessagingService2;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class ShopPanelActivity2 extends CSActivity implements View.OnClickListener {

    /**
     * Taken from shopModel.getShopid() in onCreate; it stays 0 when neither the LitePal lookup nor
     * the serialized extra yields a model, and 0 is then sent to the server and the notification
     * query.
     */
    private int shopId;
    private TextView txtFeildeInqueue, txtSuccessSattle, txtTitleSuccessSattle;
    private RelativeLayout rltProfile, rltReport, rtlCashier, rltComment, rltLinkPay, rltSupport;
    private TextView tvShopName;
    /**
     * Defaults to true when the launching intent carries no "isOwner" extra; it picks which menu
     * list is built and which row index receives the badge refresh.
     */
    private boolean isOwner = true;
    /**
     * Number of stored notifications for this shop, recomputed in onResume and in the LiveData
     * observer and handed to the menu adapter.
     */
    private Integer counter;
    private ShopMenuAdapter shopListAdapter;
    private RecyclerView recyclerShopMenuItem;
    private TextView tvTitle;
    private FloatingActionButton fabShowMaps;
    private ShopModel shopModel;
    private Animation in, in02, in03, in04, in05, in06, out, out02, out03, out04, out05, out06;
    private CardView crdProfile, crdReports, crdCashier, crdComment, crdLinkPay, crdSupport;
    private DbManager dbManager;
    /**
     * Menu rows built once in onCreate; onResume reuses the same list each time it recreates the
     * adapter.
     */
    private ArrayList<ShopItemMenuModel> shopItemMenuModel;
    private ArrayList<HelpItem> helps;
    private LinearLayout rlShowProfile, lnlView, lnlSattle;
    /**
     * Model passed in through the "model" extra; it feeds the ViewPagerAdapter and is forwarded to
     * the profile editor, separately from shopModel, which comes from the database.
     */
    private ShopModel jsonShopModel;
    private ViewPager viewPager;
    private ProgressbarContainer loadingContainer;
    private TextView tvProvinceSpinner;
    private TextView tvPanelInfoAddress;
    private TextView tvDesc;
    private TextView tvEditProfile;
    private ImageView imgUser;
    private View layoutShopPanel;

    /**
     * Invoked by the ViewPagerAdapter with a model, and opens the profile screen carrying that
     * model instead of jsonShopModel.
     */
    ShopCallBack shopCallBack = new ShopCallBack() {
        @Override
        public void onDataInserted(String id, ShopModel model) {
            Intent intent=ShopProfileActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId),isOwner);
            intent.putExtra("model",model);
            startActivity(intent);
        }
    };



    /**
     * Builds the launch intent; shopId goes in as a String because onCreate reads "shopid" with
     * getStringExtra and uses it directly in the LitePal query.
     */
    public static Intent getIntent(Context context, String shopId, boolean isOwner) {
        Intent intent = new Intent(context, ShopPanelActivity2.class);
        intent.putExtra("shopid", shopId);
        intent.putExtra("isOwner", isOwner);
        return intent;
    }

    /**
     * Binds the six menu rows and cards and loads one show and one hide animation per card, so
     * each card can have its own timing.
     */
    private void init() {
        tvShopName = findViewById(R.id.act_main_tv_shop_name);

        rltProfile = findViewById(R.id.main_menu_Rlt_profile);
        rltReport = findViewById(R.id.main_menu_Rlt_report);
        rtlCashier = findViewById(R.id.main_menu_Rlt_cashier);
        rltComment = findViewById(R.id.main_menu_Rlt_comment);
        rltLinkPay = findViewById(R.id.main_menu_Rlt_pay_link);
        rltSupport = findViewById(R.id.main_menu_Rlt_qr_valid);

        crdProfile = findViewById(R.id.main_menu_crd_profile);
        crdReports = findViewById(R.id.main_menu_crd_report);
        crdCashier = findViewById(R.id.main_menu_crd_cashier);
        crdComment = findViewById(R.id.main_menu_crd_comment);
        crdLinkPay = findViewById(R.id.main_menu_crd_pay_link);
        crdSupport = findViewById(R.id.main_menu_crd_support);

        in = AnimationUtils.loadAnimation(this, R.anim.show_main_item);
        in02 = AnimationUtils.loadAnimation(this, R.anim.show_main_item02);
        in03 = AnimationUtils.loadAnimation(this, R.anim.show_main_item03);
        in04 = AnimationUtils.loadAnimation(this, R.anim.show_main_item04);
        in05 = AnimationUtils.loadAnimation(this, R.anim.show_main_item05);
        in06 = AnimationUtils.loadAnimation(this, R.anim.show_main_item06);

        out = AnimationUtils.loadAnimation(this, R.anim.hide_main_item);
        out02 = AnimationUtils.loadAnimation(this, R.anim.hide_main_item02);
        out03 = AnimationUtils.loadAnimation(this, R.anim.hide_main_item03);
        out04 = AnimationUtils.loadAnimation(this, R.anim.hide_main_item04);
        out05 = AnimationUtils.loadAnimation(this, R.anim.hide_main_item05);
        out06 = AnimationUtils.loadAnimation(this, R.anim.hide_main_item06);

        layoutShopPanel = findViewById(R.id.act_shop_panel_menu);
        // The panel starts hidden and appears 400 ms later, with the card entry animations started
        // at the same moment, so the cards are never seen in their final place before animating
        // in.
        layoutShopPanel.setVisibility(View.GONE);

        new Handler().postDelayed(() -> {
            layoutShopPanel.setVisibility(View.VISIBLE);
            panelItemShow(true);
        }, 400);

        if (shopModel != null)
            tvShopName.setText(shopModel.getTitleFa());

    }

    /**
     * true plays the six entry animations and false the six exit ones, each card with its own
     * resource; visibility is left unchanged here.
     */
    private void panelItemShow(boolean isShow) {
        if (isShow) {
            crdProfile.startAnimation(in);
            crdReports.startAnimation(in02);
            crdCashier.startAnimation(in03);
            crdComment.startAnimation(in04);
            crdLinkPay.startAnimation(in05);
            crdSupport.startAnimation(in06);
        } else {
            crdProfile.startAnimation(out);
            crdReports.startAnimation(out02);
            crdCashier.startAnimation(out03);
            crdComment.startAnimation(out04);
            crdLinkPay.startAnimation(out05);
            crdSupport.startAnimation(out06);
        }
    }



    /**
     * Binds the profile views and fills them from shopModel, which is queried again from LitePal
     * using the current shopId.
     */
    private void showProfileDetail() {
        RelativeLayout lnl_profile_child = (RelativeLayout) findViewById(R.id.lnl_profile_child);

        tvProvinceSpinner = (TextView) findViewById(R.id.province_spinner);

        tvPanelInfoAddress = (TextView) findViewById(R.id.act_panel_info_et_address);
        tvDesc = (TextView) findViewById(R.id.act_panel_et_desc);
        tvEditProfile = (TextView) findViewById(R.id.tv_edit_profile);
        fabShowMaps = findViewById(R.id.act_shop_panel_fab_map);

        loadingContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

        // String.valueOf of an int is never empty, so this lookup runs every time and replaces any
        // model that onCreate found.
        if (!TextUtils.isEmpty(String.valueOf(shopId))) {
            shopModel = LitePal.where(" shopid = ? ", String.valueOf(shopId)).findFirst(ShopModel.class);
        }

        LinearLayout ln_show_viewPager = (LinearLayout) findViewById(R.id.ln_show_viewPager);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The pager is driven by jsonShopModel, the intent model, and reports back through
        // shopCallBack.
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, jsonShopModel,shopCallBack);
        viewPager.setAdapter(adapter);
        tvEditProfile.setOnClickListener(this);
        fabShowMaps.setOnClickListener(this);

        tvPanelInfoAddress.setText(shopModel.getAddress());
        // The province is shown as its numeric id, turned into text by string concatenation.
        tvProvinceSpinner.setText(""+shopModel.getProvinceId());
        tvDesc.setText(shopModel.getDescription());

    }



    /**
     * Sizes the profile block at 35 percent of the screen height using integer math, e.g. 2000 px
     * gives 2000 * 35 / 100 = 700 px, at full width.
     */
    private void setwithHeghitIcon() {
        int heightViewAll =(lnlView.getResources().getDisplayMetrics().heightPixels * 25 / 100);
        int heightCostumer =(lnlView.getResources().getDisplayMetrics().heightPixels * 35 / 100);
        LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightCostumer);
        rlShowProfile.setLayoutParams(frameParam);

    }

    /**
     * Computes a box 34 percent of the screen width tall and 35 percent narrower than that, e.g.
     * 1080 px gives 367 and 367 - 128 = 239, with margins of 24 px on the left and bottom.
     */
    private void setwithHeghittoUserImage() {
        int widthItem = rlShowProfile.getResources().getDisplayMetrics().widthPixels * 34 / 100;
        int fwidth = widthItem - (widthItem * 35 / 100);
        LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(fwidth, widthItem);
        frameParam.setMargins(24, 0, 0, 24);

    }

    /**
     * Back navigation runs 400 ms after the press on this thread's looper; every press made during
     * that time schedules its own call.
     */
    @Override
    public void onBackPressed() {
        new Handler().postDelayed(() -> {
            super.onBackPressed();
        }, 400);
    }

    /**
     * Requests the settlement summary for the shop with request type 2, fills the settlement block
     * on success, and hides the loading overlay once any result arrives.
     */
    @SuppressLint("StaticFieldLeak")
    private void GetSattleReport(Integer shopid) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("shopid", shopid);
            // A JSONException from these puts is only printed, and the request still goes out with
            // whatever fields were set.
            jo.put("reqType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasoudService masoudService = new MasoudService(this, Statics.RESERVE_TRANSACTION_MTI, 100002, jo, new LaunchServiceTask() {

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject resul) {
                try {
                    // The "settle" value of the response's extra data is a JSON string, parsed by
                    // Gson into a SattleModel.
                    String AmountStr = resul.getExtraData().getString("settle");
                    Gson gson = new Gson();

                    final SattleModel sattleModel = gson.fromJson(AmountStr
                            , new TypeToken<SattleModel>() {
                            }.getType());
                    if (sattleModel != null) {
                        lnlSattle.setVisibility(View.VISIBLE);
                        // Amounts arrive as decimal strings; ".0" is removed before formatting,
                        // e.g. "15000.0" becomes "15000", and a currency word is appended.
                        txtFeildeInqueue.setText(Tools.formatPriceToFarsi(sattleModel.getInQueue().replace(".0", "")) + "ریال");
                        txtSuccessSattle.setText(Tools.formatPriceToFarsi(sattleModel.getTotalSettles().replace(".0", "")) + "ریال");
                        txtTitleSuccessSattle.setText("تسویه شده در " + sattleModel.getTotalDays() + " روز گذشته");
                        // Tapping the block opens the transaction list carried inside the same
                        // parsed model, so no second request is made.
                        lnlSattle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(ShowSattelActivity.getIntent(ShopPanelActivity2.this
                                        , sattleModel.getTransactionsSattleModels(),shopId));
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject resul) {
                // A failure shows the server's description in an AnnounceDialog through the Tools
                // helper.
                Tools.displaySafeDialog(ShopPanelActivity2.this, new AnnounceDialog(ShopPanelActivity2.this
                        , resul.getDescription()
                        , null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject resul) {
                // Hides the overlay that onCreate made visible just before the request.
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsNull(String resul) {
            }
        });
        masoudService.launch();
    }

    /**
     * Handles the panel rows, the map button and the edit link. The Intent is chosen inside a 400
     * ms delayed task, and a one-element array holds it because the lambda can only capture
     * effectively final locals.
     */
    @Override
    public void onClick(View v) {

        final Intent[] it = {null};
        new Handler().postDelayed(() -> {
            switch (v.getId()) {
                case R.id.main_menu_Rlt_report:
                    it[0] = ShopReportListActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId));
                    break;
                case R.id.main_menu_Rlt_cashier:
                    it[0] = ShopCashierActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId));
                    break;
                case R.id.main_menu_Rlt_comment:
                    it[0] = ShopCommentsActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId));
                    break;
                case R.id.main_menu_Rlt_pay_link:
                    // The payment-link entry always passes true for its last argument, while the
                    // QR entry below passes isOwner.
                    it[0] = LinkListActivity.getIntent(ShopPanelActivity2.this, shopId, "panel", true);
                    break;
                case R.id.main_menu_Rlt_qr_valid:
                    it[0] = LinkListActivity.getIntent(ShopPanelActivity2.this, shopId, "panelQr", isOwner);
                    break;
                case R.id.act_shop_panel_fab_map:
                    it[0] = new Intent(ShopPanelActivity2.this, MapsActivity.class);
                    break;
                case R.id.tv_edit_profile:
                    it[0] = ShopProfileActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId),isOwner);
                    // Profile edits forward jsonShopModel, the intent model, rather than the
                    // database shopModel.
                    it[0].putExtra("model", jsonShopModel);
            }

            if (it[0] != null) {
                startActivity(it[0]);
            }


            // The slide transition is applied even when no Intent was chosen.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }, 400);
    }

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws; content
        // transitions are requested only on Lollipop and later.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.shop_panel_menu2);
        counter = 0;
        // The settlement views are bound early because the response callback writes to them.
        txtFeildeInqueue = findViewById(R.id.txt_feilde_inqueue);
        txtSuccessSattle = findViewById(R.id.txt_success_sattle);
        txtTitleSuccessSattle = findViewById(R.id.txt_title_success_sattle);
        lnlSattle = findViewById(R.id.lnl_sattle);
        ToolbarMenu();
        dbManager = new DbManager(ShopPanelActivity2.this);

        if (getIntent().hasExtra("model")) {
            jsonShopModel = (ShopModel) getIntent().getSerializableExtra("model");

        }
        // shopModel is resolved first by a LitePal query on the "shopid" extra; the serialized
        // "shopModel" extra is used only when that query finds nothing.
        if (getIntent().hasExtra("shopid")) {
            shopModel = LitePal.where(" shopid = ? ", getIntent().getStringExtra("shopid"))
                    .findFirst(ShopModel.class);
        }

        if (getIntent().hasExtra("isOwner")) {
            isOwner = getIntent().getBooleanExtra("isOwner", true);
        }

        if (getIntent().hasExtra("shopModel") && shopModel == null) {
            shopModel = (ShopModel) getIntent().getSerializableExtra("shopModel");
        }

        if (shopModel != null)
            shopId = shopModel.getShopid();

        Log.e("shopId", "onCreate: shopId" + shopId);

        rlShowProfile = findViewById(R.id.rl_show_profile);
        lnlView = findViewById(R.id.lnl_view);
        imgUser = findViewById(R.id.img_user);
        // Must run before loadingContainer is used below, because loadingContainer is bound inside
        // this method.
        showProfileDetail();
        // The action bar layout is inflated without a parent and never attached here; only its
        // title view is set below.
        View parentView = getLayoutInflater().inflate(R.layout.main_actionbar, null);

        recyclerShopMenuItem = findViewById(R.id.act_shop_menu_list_shop_recycler);
        setwithHeghitIcon();

        loadingContainer.setVisibility(View.VISIBLE);
        GetSattleReport(shopId);

        // Item Make For Recycler ItemMenu
        if (isOwner) {
            shopItemMenuModel = new ArrayList<>();
            shopItemMenuModel.add(new ShopItemMenuModel("لینک های پرداخت",
                    "لینک پرداخت یکبارمصرف و ثابت"));
            shopItemMenuModel.add(new ShopItemMenuModel("نمونه کد",
                    "لیست، استعلام، فعالسازی Qr کد"));
            shopItemMenuModel.add(new ShopItemMenuModel("فروشندگان",
                    "لیست فروشندگان، ثبت و حذف فروشنده"));
            shopItemMenuModel.add(new ShopItemMenuModel("گزارشات فروشگاه",
                    "لیست گزارش فروش، دسته بندی"));
            shopItemMenuModel.add(new ShopItemMenuModel("مدیریت نظرات",
                    "تایید و حذف نظرات کاربران"));

        } else {
            shopItemMenuModel = new ArrayList<>();
            shopItemMenuModel.add(new ShopItemMenuModel("لینک های پرداخت",
                    "لینک پرداخت یکبارمصرف و ثابت"));
            shopItemMenuModel.add(new ShopItemMenuModel("نمونه کد",
                    "لیست، استعلام، فعالسازی Qr کد"));
            shopItemMenuModel.add(new ShopItemMenuModel("گزارشات فروشگاه",
                    "لیست گزارش فروش، دسته بندی"));

        }
        // Only sets the layout animation; the adapter holding these rows is attached in onResume,
        // which runs after onCreate.
        updateShopListRecyclerView(shopItemMenuModel);

        tvTitle = parentView.findViewById(R.id.actionbar_title);
        tvTitle.setText("پنل فروشگاه");
        helps = new ArrayList<>();
        helps.add(new HelpItem(getString(R.string.KH_SHOP_PANEL_TITLE1),
                getString(R.string.KH_SHOP_PANEL_BODY1), 0));
        // observe ties the callback to this activity's lifecycle, so it runs only while the screen
        // is active. Each notification recounts from the database and redraws just the reports
        // row, index 3 in the owner list and 2 in the other.
        MyFirebaseMessagingService2.notifyActivities.observe(this, integer -> {

            counter = dbManager.selectNotificationByShop(String.valueOf(shopId)).size();
            if (shopListAdapter != null) {
                shopListAdapter.setCounter(counter);
                if (isOwner)
                    shopListAdapter.notifyItemChanged(3);
                else
                    shopListAdapter.notifyItemChanged(2);
            }

        });
    }

    /**
     * The row list argument is not read here; the rows reach the screen through the adapter made
     * in onResume.
     */
    private void updateShopListRecyclerView(ArrayList<ShopItemMenuModel> shopItemMenuModel) {
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_right);
        recyclerShopMenuItem.setLayoutAnimation(controller);
        recyclerShopMenuItem.setVisibility(View.VISIBLE);

    }

    /**
     * Receives a tapped row index as a String; Integer.valueOf throws on non-numeric input. Index
     * 2 means sellers for owners and reports for other users, matching the two lists built in
     * onCreate.
     */
    DataCallback dataCallback = s -> {

        final Integer integer = Integer.valueOf(s);
        new Handler().postDelayed(() -> {
            Intent intent = null;

            switch (integer) {

                case 0:
                    intent = LinkListActivity.getIntent(ShopPanelActivity2.this, shopId, "panel", true);
                    break;
                case 1:
                    intent = LinkListActivity.getIntent(ShopPanelActivity2.this, shopId, "panelQr", isOwner);
                    break;
                case 2:
                    if (isOwner)
                        intent = ShopCashierActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId));
                    else
                        intent = ShopReportListActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId));
                    break;
                case 3:
                    intent = ShopReportListActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId));
                    break;
                case 4:
                    intent = ShopCommentsActivity.getIntent(ShopPanelActivity2.this, String.valueOf(shopId));

                    break;
                case 5: // map
                    intent = new Intent(ShopPanelActivity2.this, MapsActivity.class);

                    break;

            }
            if (intent != null) {
                startActivity(intent);
            }
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }, 4);
    };

    /**
     * The adapter is rebuilt on every resume with a freshly counted badge, so returning from a
     * sub-screen shows the current notification count.
     */
    @Override
    protected void onResume() {
        super.onResume();

        counter = dbManager.selectNotificationByShop(String.valueOf(shopId)).size();

        shopListAdapter = new ShopMenuAdapter(this, shopItemMenuModel, dataCallback, counter);
        // A grid with one column lays the rows out as a single vertical list.
        recyclerShopMenuItem.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerShopMenuItem.setAdapter(shopListAdapter);
    }

    /**
     * Stacks pages that are at or to the right of the current one: the X translation of -width *
     * position cancels the pager's own offset, so pages sit on top of each other. Each step
     * shrinks the page and moves it 30 px lower, e.g. position 1 gives scale 0.894 by 0.94. Pages
     * with negative position are left untransformed.
     */
    private class ViewPagerStack implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            if (position >= 0.0f) {
                view.setScaleX(0.9f - position * 0.006f);
                view.setScaleY(0.96f - position * 0.02f);
                view.setTranslationX(-view.getWidth() * position);
                view.setTranslationY(30 * position);
            }
        }
    }
}
