/*
 * Hosts a shop's information screen: a logo, a pay button and a tabbed pager built by
 * ShopInformationAdapter. onCreate reads the shop id from the launching intent, loads the newest
 * matching ShopModel from LitePal and closes the screen if there is none; otherwise init builds
 * the views. A static loading view is shared with the pager's fragments, which show it while a
 * request is in flight; while it is visible, back presses are ignored.
 */
package com.sollelia.app.karenActivity.shopInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.karenActivity.TelePaymentActivity;
import com.sollelia.app.karenAdapters.ShopInformationAdapter;
import com.sollelia.app.widgets.ProgressbarContainer;

import org.litepal.LitePal;

public class ShopInformationActivity extends CSActivity {


    ///////////////////////////MEMBERS/////////////////

    //=================================
    private int shopId;
    private ShopModel shopModel;
    /**
     * Static so fragments can reach it without a reference to this activity. onDestroy clears it
     * only if it still holds this instance's view, which keeps a newer instance's reference
     * intact.
     */
    public static ProgressbarContainer loadingProgressbar;

    //==============================================
    private FloatingActionButton fabPay;

    private ViewPager shopInfoPager, shopImageSlider;
    private TabLayout tabLayout;
    private ImageView imgShopLogo, imgRightFlip, imgLeftFlip;

    private int[] tabIcons = {
            R.drawable.ic_comments,
            R.drawable.ic_info2
    };

    /////////////////////////////FUNCTIONS/////////////

    public static Intent getIntent(Context context, int shopId) {
        // The id goes under the "shopid" key that onCreate checks.
        Intent intent = new Intent(context, ShopInformationActivity.class);
        intent.putExtra("shopid", shopId);
        return intent;
    }

    //============INIT VIEWS=================
    private void init() {
        loadingProgressbar = findViewById(R.id.loading_container);
        fabPay = findViewById(R.id.act_shop_info_fab_pay);
        shopInfoPager = findViewById(R.id.act_shop_info_viewpager);
        shopImageSlider = findViewById(R.id.act_shop_info_image_slider);
        tabLayout = findViewById(R.id.act_shop_info_tablayout);
        imgLeftFlip = findViewById(R.id.act_shop_info_image_left_flip);
        imgRightFlip = findViewById(R.id.act_shop_info_image_right_flip);
        imgShopLogo = findViewById(R.id.act_shop_info_image_logo);

        // The adapter receives the model loaded in onCreate, which is non-null here because
        // onCreate finishes early otherwise.
        ShopInformationAdapter shopInformationAdapter = new ShopInformationAdapter(getSupportFragmentManager(), shopModel);
        shopInfoPager.setAdapter(shopInformationAdapter);
        shopInfoPager.setCurrentItem(2);
        // Tabs are created from the adapter's pages at this point, so setupTabIcons and
        // changeTabsFont must run after it.
        tabLayout.setupWithViewPager(shopInfoPager);

        setupTabIcons();
        changeTabsFont();

        String shopImage = shopModel.getThump();
        Statics.picassoShowImage(shopModel.getThump(), imgShopLogo, this);


        fabPay.setOnClickListener(v -> startActivity(TelePaymentActivity.getIntent(ShopInformationActivity.this, shopModel.getShopid().intValue())));
        imgLeftFlip.setOnClickListener(view -> {
        });
        imgRightFlip.setOnClickListener(view -> {
        });
    }

    //=========SETUP ICON FOR TABLAYOUT MENU========
    private void setupTabIcons() {
        // Assumes the adapter supplies at least two pages; getTabAt returns null for a missing
        // index, and setIcon would then throw.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);

    }

    //===========CHANGE FONT OF TABS========
    private void changeTabsFont() {
        Typeface vazirFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/IRAN Sans.ttf");
        // Walks the tab strip's children and sets the custom font on every TextView found inside
        // each tab view.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(vazirFont, Typeface.NORMAL);
                }
            }
        }
    }

    //=============CLASS OVERRIDES==================
    @Override
    public void onBackPressed() {


        // Back presses are dropped while the loading view is visible. They are also dropped when
        // the field is null, since both conditions must hold.
        if (loadingProgressbar != null && loadingProgressbar.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {

    }
    /////////////////////////////OVERRIDES/////////////


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_information);


        //read shop id from intent
        if (getIntent().hasExtra("shopid")) {
            // The fallback of 0 only applies if the extra exists but is not an int.
            shopId = getIntent().getIntExtra("shopid", 0);
        } else {
            shopModel = new ShopModel();
        }
        // Always reloads the model from storage by id, replacing whatever the branch above set;
        // findLast picks the newest row when duplicates exist. With no stored row there is no
        // shop to show, so the screen closes.
        shopModel = LitePal.where("shopid = ?", shopId + "").findLast(ShopModel.class);
        if (shopModel == null) {
            finish();
            return;
        }


        init();
    }

    @Override
    protected void onDestroy() {
        // Compares references so that a newer instance's view, already stored in the static field,
        // is not cleared by an older instance being destroyed.
        if (loadingProgressbar == findViewById(R.id.loading_container)) {
            loadingProgressbar = null;
        }
        super.onDestroy();
    }


}
