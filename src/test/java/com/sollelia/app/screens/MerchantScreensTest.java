/*
 * Opens merchant-side activities and two fragments under Robolectric, each with the extras its
 * caller passes or a bare intent, and checks that a chosen view is present and shown. Setup stores
 * shop 5 parsed from a server-style JSON reply, so screens given that id or the parsed model have
 * data to show. Each test hands every screen to the Screens helper, which catches crashes and
 * missing views and records them instead of throwing. Only the closing assertion of each test
 * fails the run, listing everything collected. The helper's server is stopped after every test.
 */
package com.sollelia.app.screens;

import static com.sollelia.app.screens.Screens.intent;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sollelia.app.AppTestSupport;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.LinkListActivity;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopReport;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionsSattleModels;
import com.sollelia.app.demoui.WelcomeActivity;
import com.sollelia.app.fragments.MapFilterFragment;
import com.sollelia.app.fragments.SortLocationFragment;
import com.sollelia.app.karenActivity.*;
import com.sollelia.app.karenActivity.shopInfo.ShopInformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Each screen of karenActivity/ (with shopInfo/) and fragments/ opens, with the extras its caller
 * passes (or, for those nothing starts, by intent), and shows its main view.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantScreensTest {

    private Screens screens;
    /**
     * Robolectric's application, used as the context for the screens' static getIntent factories
     * and to turn view ids into resource names in failure messages.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Location given with the city name to ShopRegisterActivity2 and MarketingActivity.
     */
    private final LatLng center = new LatLng(35.70, 51.40);
    /**
     * Parsed and saved in setup, then also passed as the "model" extra to the panel and profile
     * screens.
     */
    private ShopModel shop;

    /** A merchant whose shop 5 the map sync has stored, as the server's 100/120002 reply carries it. */
    @Before
    public void merchantWithStoredShop() throws Exception {
        // Starts the server, marks the app as registered and sets the merchant user type through
        // Statics, all before any screen opens.
        screens = new Screens(Statics.USER_TYPE_MERCHANT);
        // The anonymous TypeToken subclass keeps the generic type ArrayList<ShopModel>, which
        // erasure would lose; without it Gson would fill the list with maps rather than ShopModel
        // objects.
        ArrayList<ShopModel> shops = new Gson().fromJson("[{\"shopid\":5,\"TitleFa\":\"نانوایی\",\"Address\":\"تهران\",\"ShopType\":1,"
                + "\"GuildId\":1,\"ProvinceId\":8,\"CityId\":1,\"CellNumber\":\"09121234567\",\"PhoneNumber\":\"02122334455\","
                + "\"LatLong\":\"POINT (35.7001 51.4001)\",\"IsActive\":true,\"Liked\":false,\"Rate\":\"4\",\"Owner\":true}]",
                new TypeToken<ArrayList<ShopModel>>() { }.getType());
        // The array holds one shop, whose shopid 5 matches the id the intents below pass as int or
        // string.
        shop = shops.get(0);
        // Stored so that screens opened with id 5 find the shop, as the setup's comment describes.
        shop.save();
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, failed ones too, so each test's server does not
        // outlive it.
        AppTestSupport.stopServer(screens.server);
    }

    @Test
    public void mapScreensOpen() {
        // The second argument to open is the view that must be found and shown, or a "missing" or
        // "not shown" entry is recorded under the activity's short class name.
        screens.open(intent(MapsActivity.class), R.id.map);
        screens.open(MapsActivity.getIntent(app, "shop_register"), R.id.map);
        // Type 0 with no ids expects the empty-list text; type 1 with shop 5 expects the
        // favourites recycler.
        screens.open(intent(MapFavoriteActivity.class, "type", 0), R.id.act_favorite_tv_no_item);
        screens.open(intent(MapFavoriteActivity.class, "type", 1, "shopids", new int[]{5}), R.id.frag_map_filter_rec_favorite);
        screens.open(intent(MapFilterActivity.class), R.id.frag_map_filter_linear_all);
        screens.open(intent(WelcomeActivity.class), R.id.welcome_btn_start);
        screens.open(intent(MapsFragmentActivity.class), R.id.act_maps_frg_fram_container);
        screens.open(ShopInformationActivity.getIntent(app, 5), R.id.act_shop_info_tablayout);
        screens.open(TelePaymentActivity.getIntent(app, 5), R.id.amount_field);
        screens.open(ShopRegisterActivity2.getIntent(app, "تهران", center), R.id.act_panel_tv_start_0);
        // The "bill" and "car" lists are both expected to show the same recycler.
        screens.open(intent(BillInqueryActivity.class, "list", "bill"), R.id.recycler_inquiery_bill);
        screens.open(intent(BillInqueryActivity.class, "list", "car"), R.id.recycler_inquiery_bill);
        // An empty list passes; otherwise the message puts each recorded failure on its own line.
        assertTrue(String.join("\n", screens.failures), screens.failures.isEmpty());
    }

    @Test
    public void shopPanelScreensOpen() {
        // A single transaction report, parsed with Gson so field names match the server's keys;
        // ReceiptShopActivity receives it below.
        ShopReport report = new Gson().fromJson("{\"amount\":120000,\"orgAmount\":120000,\"cellNumber\":\"09121234567\",\"ReportId\":9,"
                + "\"FullName\":\"علی رضایی\",\"rrn\":123456789,\"shopId\":\"5\",\"status\":0,\"respcode\":0,\"termid\":11,\"trace\":42,"
                + "\"trdatetime\":\"2026-12-17T10:00:00\",\"pan\":\"603799******1234\",\"title\":\"نانوایی\"}", ShopReport.class);
        // One settlement for shop 5; the TypeToken is needed for the same erasure reason as in
        // setup.
        ArrayList<TransactionsSattleModels> settlements = new Gson().fromJson("[{\"MerchantId\":1,\"ShopId\":5,\"Id\":3,\"Status\":1,"
                + "\"OcureDate\":\"2026-12-16T10:00:00\",\"TotalAmount\":500000,\"TotalWage\":5000,\"TrackingNumber\":\"778899\"}]",
                new TypeToken<ArrayList<TransactionsSattleModels>>() { }.getType());
        screens.open(intent(ShopListActivity2.class), R.id.act_shop_list_shop_recycler);
        screens.open(intent(ShopListActivity.class), R.id.act_shop_list_shop_recycler);
        // putExtra returns the same Intent, so the saved shop is added as "model" on top of the
        // extras the factory set.
        screens.open(ShopPanelActivity2.getIntent(app, "5", true).putExtra("model", shop), R.id.act_main_tv_shop_name);
        screens.open(ShopPanelActivity.getIntent(app, "5"), R.id.act_main_tv_shop_name);
        screens.open(ShowSattelActivity.getIntent(app, settlements, 5), R.id.recycler_view);
        screens.open(ShopProfileActivity.getIntent(app, "5", true).putExtra("model", shop), R.id.act_panel_tv_start_0);
        screens.open(ShopCashierActivity.getIntent(app, "5"), R.id.act_shop_seller_fab_add);
        screens.open(ShopCommentsActivity.getIntent(app, "5"), R.id.act_shop_comment_container);
        screens.open(ShopReportListActivity.getIntent(app, "5"), R.id.report_filter_et_reference);
        screens.open(ReceiptShopActivity.getIntent(app, report), R.id.tv_pay_amount);
        // Both link-list modes, "panel" and "panelQr", are expected to show the add-link button.
        screens.open(LinkListActivity.getIntent(app, 5, "panel", true), R.id.fab_add_link);
        screens.open(LinkListActivity.getIntent(app, 5, "panelQr", true), R.id.fab_add_link);
        screens.open(GenerateWebLinkActivity.getIntent(app, 5, "", null, 0, true), R.id.tv_link);
        screens.open(ShopSupportActivity.getIntent(app, "5"), R.id.act_support_tv_desc);
        screens.open(ShopRegisterActivity.getIntent(app, "5"), R.id.act_panel_tv_start_0);
        assertTrue(String.join("\n", screens.failures), screens.failures.isEmpty());
    }

    /** Screens that nothing in the code starts, opened by intent. */
    @Test
    public void unstartedScreensOpen() {
        screens.open(MarketingActivity.getIntent(app, "تهران", center), R.id.act_reg_marketing_info_et_fa_name);
        screens.open(intent(ProvinceActivity.class, "type", 1), R.id.act_airport_listview);
        screens.open(intent(ProvinceActivity.class, "type", 2, "pId", 8), R.id.act_airport_listview);
        screens.open(intent(MerchantsRegistrationActivity.class), R.id.act_reg_merchant_info_et_name);
        screens.open(intent(StoreRegistrationActivity.class), R.id.act_reg_store_info_et_name);
        screens.open(intent(IbanActivity.class), R.id.act_account_et_ibans);
        screens.open(intent(MessageListActivity.class), R.id.act_msg_nomore);
        // Checked only on the window's content root, so this passes whenever the activity gets
        // through setup with its content visible.
        screens.open(intent(ShopMoreDataActivity.class), android.R.id.content);
        // intent() stores the product as Parcelable if it is one, otherwise casts it to
        // Serializable; a value that is neither throws here, outside open's catch, and fails the
        // test directly.
        screens.open(intent(PurchaseSimcardActivity2.class, "products", SimcardProduct.getSimcardProduct("5|09121112233|1|250000"),
                "op_code", 1, "prov_code", "21"), R.id.rg_sim_group);
        assertTrue(String.join("\n", screens.failures), screens.failures.isEmpty());
    }

    /** The fragments that no screen shows, each in a map filter screen as the one it hosts. */
    @Test
    public void fragmentsShow() {
        show(new MapFilterFragment(), R.id.frag_map_filter_linear_all);
        show(SortLocationFragment.newInstance(), R.id.frag_map_sort_seekbar);
        assertTrue(String.join("\n", screens.failures), screens.failures.isEmpty());
    }

    /**
     * Records failures under the fragment's simple name, not the host's, and catches everything so
     * the other fragments still run.
     */
    private void show(Fragment fragment, int viewId) {
        String name = fragment.getClass().getSimpleName();
        try {
            // open itself checks the host's view pager and records its own failure; if it returns
            // null, the cast passes and the next line's NullPointerException is recorded under the
            // fragment name.
            FragmentActivity host = (FragmentActivity) screens.open(intent(MapFilterActivity.class), R.id.act_map_viewpager);
            // commitNow runs the transaction at once, so the fragment's view exists before settle
            // lets its requests finish; replacing android.R.id.content puts it in place of the
            // host's layout.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            Screens.settle();
            // A missing fragment view, a missing id and a hidden view are all reported as "not
            // shown", unlike Screens.check, which tells "missing" apart.
            if (fragment.getView() == null || fragment.getView().findViewById(viewId) == null
                    || !fragment.getView().findViewById(viewId).isShown()) {
                screens.failures.add(name + ": " + app.getResources().getResourceEntryName(viewId) + " not shown");
            }
        } catch (Throwable t) {
            screens.failures.add(name + ": " + t + " at " + t.getStackTrace()[0]);
        }
    }
}
