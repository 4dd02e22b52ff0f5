/*
 * Shows a shop's control panel: a custom action bar with a help icon, the shop's name, a map
 * button and six menu cards that each open another screen for the same shop. onCreate finds the
 * shop among the stored records by the "shopid" extra, or takes a passed model. init then binds
 * the views, loads the animations and schedules the first reveal, and only after that are the
 * listeners attached. Every exit, by back or by a tap, first plays the cards' exit animations and
 * waits 400 ms before acting. onResume hides the menu and replays the entry animations 300 ms
 * later, so the panel animates in again whenever it returns to the foreground.
 */
package com.sollelia.app.karenActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollelia.app.R;
import com.sollelia.app.activities.LinkListActivity;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.dialogs.HelpDialog;
import com.sollelia.app.utilities.Tools;

import java.util.ArrayList;

import org.litepal.LitePal;

public class ShopPanelActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tap targets for the six menu entries; onClick tells them apart by view id.
     */
    private RelativeLayout rltProfile, rltReport, rtlCashier, rltComment, rltLinkPay, rltSupport;
    /**
     * The cards inside those entries; only these receive the entry and exit animations.
     */
    private CardView crdProfile, crdReports, crdCashier, crdComment, crdLinkPay, crdSupport;
    private TextView tvShopName, tvTitle;
    /**
     * One entry animation per card, each loaded from its own resource, so every card animates on
     * its own.
     */
    private Animation in, in02, in03, in04, in05, in06;
    /**
     * Exit animations, paired one to one with the entry set above and used whenever the panel is
     * left.
     */
    private Animation out, out02, out03, out04, out05, out06;
    private FloatingActionButton fabShowMaps;
    private View layoutShopPanel;
    /**
     * Copied from shopModel; it stays 0 when no shop is resolved, and onClick then passes 0 or "0"
     * to the next screen.
     */
    private int shopId;
    private ShopModel shopModel;

    /**
     * Pages shown by HelpDialog when the action bar's help icon is tapped.
     */
    private ArrayList<HelpItem> helps;

    /**
     * Builds the launch intent, carrying the shop id as a string under "shopid", the key onCreate
     * looks up. As a static method with two parameters it overloads the inherited getIntent()
     * rather than replacing it.
     */
    public static Intent getIntent(Context context, String shopId) {
        Intent intent = new Intent(context, ShopPanelActivity.class);
        intent.putExtra("shopid", shopId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws. Content transitions exist only from Lollipop on, hence the version check.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.activity_shop_panel);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // This custom view stands in for the default title, which is disabled above; the title
        // text and the help icon are found inside it, not in the activity layout.
        View mActionBarView = getLayoutInflater().inflate(R.layout.main_actionbar, null);
        actionBar.setCustomView(mActionBarView);
        tvTitle = mActionBarView.findViewById(R.id.actionbar_title);
        tvTitle.setText("پنل فروشگاه");

        helps = new ArrayList<>();
        // A single help page; the list is handed to a new HelpDialog each time the icon is tapped.
        helps.add(new HelpItem(getString(R.string.KH_SHOP_PANEL_TITLE1), getString(R.string.KH_SHOP_PANEL_BODY1), 0));

        ImageView help = mActionBarView.findViewById(R.id.help_icon);
        help.setOnClickListener(view -> {
            HelpDialog dialog = new HelpDialog(this, helps);
            Tools.displaySafeDialog(ShopPanelActivity.this, dialog);
        });

        if (getIntent().hasExtra("shopid")) {
            // findFirst returns the first stored ShopModel whose shopid column matches, or null
            // when none does, and null lets the fallback below run.
            shopModel = LitePal.where(" shopid = ? ", getIntent().getStringExtra("shopid")).findFirst(ShopModel.class);
        }

        // Fall back to a model passed directly when no stored shop was found
        if (getIntent().hasExtra("shopModel") && shopModel == null) {
            shopModel = (ShopModel) getIntent().getSerializableExtra("shopModel");
        }

        if (shopModel != null) {
            shopId = shopModel.getShopid();
        }


        // init must run before the listeners are attached, since it assigns every view they are
        // set on; attaching them earlier would hit null fields.
        init();

        fabShowMaps.setOnClickListener(this);
        rltProfile.setOnClickListener(this);
        rltReport.setOnClickListener(this);
        rtlCashier.setOnClickListener(this);
        rltComment.setOnClickListener(this);
        rltLinkPay.setOnClickListener(this);
        rltSupport.setOnClickListener(this);
    }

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

        fabShowMaps = findViewById(R.id.act_shop_panel_fab_map);

        layoutShopPanel = findViewById(R.id.act_shop_panel_menu);
        // The menu starts hidden and appears with its cards' entry animations, unless onResume
        // has already shown it.
        layoutShopPanel.setVisibility(View.GONE);

        // On first launch onResume posts its own 300 ms reveal just after this 400 ms one is
        // posted, so the onResume task usually fires first and this check then returns, which
        // keeps the animations from running twice.
        new Handler().postDelayed(() -> {
            if (layoutShopPanel.getVisibility() == View.VISIBLE) {
                return;
            }
            layoutShopPanel.setVisibility(View.VISIBLE);
            panelItemShow(true);
        }, 400);

        // The shop name is set only when a model was resolved; otherwise the text from the layout
        // stays.
        if (shopModel != null) {
            tvShopName.setText(shopModel.getTitleFa());
        }
    }

    /**
     * Starts all six card animations at once: the entry set when s is true, the exit set
     * otherwise. It changes no visibility, so showing or hiding the menu itself is left to the
     * callers.
     */
    private void panelItemShow(boolean s) {
        if (s) {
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

    @Override
    public void onBackPressed() {
        panelItemShow(false);
        // Delaying the real back press by 400 ms lets the exit animations play before the activity
        // finishes. Inside the lambda, super still refers to AppCompatActivity's onBackPressed.
        new Handler().postDelayed(() -> super.onBackPressed(), 400);
    }

    @Override
    public void onClick(View v) {
        // The id is read before the delay, so the posted task needs only the int and not the view.
        int id = v.getId();
        panelItemShow(false);
        new Handler().postDelayed(() -> {
            Intent intent = null;
            // An id with no matching case leaves intent null, and nothing is started.
            switch (id) {
                case R.id.act_shop_panel_fab_map:
                    intent = new Intent(ShopPanelActivity.this, MapsActivity.class);
                    break;
                case R.id.main_menu_Rlt_profile:
                    // The profile screen gets both the id string and the whole model under
                    // "model"; with no model the id is "0" and the extra is null.
                    intent = ShopProfileActivity.getIntent(ShopPanelActivity.this, String.valueOf(shopId), true);
                    intent.putExtra("model", shopModel);
                    break;
                case R.id.main_menu_Rlt_report:
                    intent = ShopReportListActivity.getIntent(ShopPanelActivity.this, String.valueOf(shopId));
                    break;
                case R.id.main_menu_Rlt_cashier:
                    intent = ShopCashierActivity.getIntent(ShopPanelActivity.this, String.valueOf(shopId));
                    break;
                case R.id.main_menu_Rlt_comment:
                    intent = ShopCommentsActivity.getIntent(ShopPanelActivity.this, String.valueOf(shopId));
                    break;
                case R.id.main_menu_Rlt_pay_link:
                    // This entry and the next both open LinkListActivity with the numeric id; only
                    // the mode string, "panel" or "panelQr", differs.
                    intent = LinkListActivity.getIntent(ShopPanelActivity.this, shopId, "panel", false);
                    break;
                case R.id.main_menu_Rlt_qr_valid:
                    intent = LinkListActivity.getIntent(ShopPanelActivity.this, shopId, "panelQr", false);
                    break;
            }

            if (intent != null) {
                startActivity(intent);
            }
            // Called after startActivity, so the push-right transition applies to the launch just
            // made.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }, 400);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding first and revealing after 300 ms replays the entry animations each time the panel
        // comes back, for example after a menu tap has played the exit set.
        layoutShopPanel.setVisibility(View.GONE);
        new Handler().postDelayed(() -> {
            layoutShopPanel.setVisibility(View.VISIBLE);
            panelItemShow(true);
        }, 300);
    }

}
