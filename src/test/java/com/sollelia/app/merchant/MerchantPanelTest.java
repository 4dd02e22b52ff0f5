package com.sollelia.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.karenActivity.ShopListActivity;
import com.sollelia.app.karenActivity.ShopListActivity2;
import com.sollelia.app.karenActivity.ShopPanelActivity2;
import com.sollelia.app.utilities.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import android.app.Dialog;
import android.widget.EditText;

import com.sollelia.app.karenActivity.ShopCashierActivity;
import com.sollelia.app.karenActivity.ShopReportListActivity;
import com.sollelia.app.karenActivity.ShowSattelActivity;

import org.robolectric.shadows.ShadowDialog;

import com.sollelia.server.MerchantHandlers;

/** My shops, the shop panel, settlements, profile and hours, cashiers and comment replies. */
@RunWith(RobolectricTestRunner.class)
public class MerchantPanelTest extends MerchantTestSupport {

    private static final long DAY = 24L * 3600 * 1000;

    /** Opens my shops as the main menu does and waits for the list and its totals. */
    private ShopListActivity2 openMyShops() {
        signInThroughShopList();
        ShopListActivity2 list = start(new Intent(app, ShopListActivity2.class));
        waitForLoading(list, R.id.loading_container);
        return list;
    }

    @Test
    public void shopListStoresTheShopsAndTakesTheUserTypeFromStartInfo() {
        ShopListActivity list = signInThroughShopList();

        assertNotNull(LitePal.where("shopid = ?", String.valueOf(SHOP_ID)).findFirst(ShopModel.class));
        assertEquals(View.GONE, list.findViewById(R.id.act_shop_list_shop_no_comment).getVisibility());
    }

    @Test
    public void myShopsShowsEachShopAndTheSalesTotals() throws Exception {
        shop.sell(150000, true, new Date());
        shop.sell(20000, false, new Date());
        shop.sell(50000, true, new Date());

        ShopListActivity2 list = openMyShops();
        waitUntil(() -> text(list, R.id.txt_total_full).equals("3"));

        assertEquals("2", text(list, R.id.txt_success_total));
        assertEquals("1", text(list, R.id.txt_feilde_total));
        assertEquals(Tools.formatPriceToFarsi("200000") + " " + app.getString(R.string.rial), text(list, R.id.txt_success_total_amount));
        RecyclerView shops = list.findViewById(R.id.act_shop_list_shop_recycler);
        assertEquals(2, shops.getAdapter().getItemCount());
        TextView name = row(shops, 0).findViewById(R.id.tv_title_item_shop_title_fa);
        assertEquals("نانوایی سنگک", name.getText().toString());
    }

    @Test
    public void addShopTileOpensTheScannerForAPanelCode() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ShopListActivity2 list = openMyShops();
        RecyclerView shops = list.findViewById(R.id.act_shop_list_shop_recycler);

        row(shops, 1).findViewById(R.id.rl_container_item_shop).performClick();
        idle();

        assertEquals(View.VISIBLE, list.findViewById(R.id.camera_container).getVisibility());
        assertEquals("بارکد موجود در پنل پذیرندگی را اسکن نمایید.", text(list, R.id.insert_recepient_code_label));
    }

    /** From my shops, the shop's tile opens its panel. */
    private ShopPanelActivity2 openPanel() {
        return openPanel(0);
    }

    private ShopPanelActivity2 openPanel(int position) {
        ShopListActivity2 list = openMyShops();
        RecyclerView shops = list.findViewById(R.id.act_shop_list_shop_recycler);
        row(shops, position).findViewById(R.id.rl_container_item_shop).performClick();
        ShopPanelActivity2 panel = follow(list);
        waitForLoading(panel, R.id.loading_container);
        later();
        return panel;
    }

    /** Taps a tile of the panel's menu and follows the screen it opens. */
    private <T extends android.app.Activity> T openFromPanel(ShopPanelActivity2 panel, int tile) {
        RecyclerView menu = panel.findViewById(R.id.act_shop_menu_list_shop_recycler);
        row(menu, tile).findViewById(R.id.rl_container_item_shop).performClick();
        later();
        return follow(panel);
    }

    @Test
    public void panelShowsSettlementsAndTheirListFiltersByDate() throws Exception {
        shop.sell(400000, true, new Date(System.currentTimeMillis() - 12 * DAY));
        shop.settle(new Date(System.currentTimeMillis() - 10 * DAY));
        shop.sell(100000, true, new Date());
        shop.settle(new Date());
        shop.sell(70000, true, new Date());

        ShopPanelActivity2 panel = openPanel();

        assertEquals(Tools.formatPriceToFarsi("70000") + "ریال", text(panel, R.id.txt_feilde_inqueue));
        assertEquals(Tools.formatPriceToFarsi("495000") + "ریال", text(panel, R.id.txt_success_sattle));
        assertEquals("تسویه شده در 30 روز گذشته", text(panel, R.id.txt_title_success_sattle));

        panel.findViewById(R.id.lnl_sattle).performClick();
        ShowSattelActivity settlements = follow(panel);
        RecyclerView rows = settlements.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());

        settlements.findViewById(R.id.ac_shop_report_fab_filter).performClick();
        pickToday(settlements, R.id.report_filter_liner_from_date);
        pickToday(settlements, R.id.report_filter_liner_to_date);
        settlements.findViewById(R.id.report_filter_btn_filter).performClick();
        waitForLoading(settlements, R.id.act_report_loading_container);

        RecyclerView filtered = settlements.findViewById(R.id.recycler_view);
        assertEquals(1, filtered.getAdapter().getItemCount());
        TextView amount = row(filtered, 0).findViewById(R.id.tv_txn_amount);
        assertEquals(Tools.formatPriceToFarsi("99000") + " ریال ", amount.getText().toString());
    }

    /** Opens a date field's picker and confirms the day it offers (today). */
    static void pickToday(android.app.Activity activity, int field) {
        activity.findViewById(field).performClick();
        idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void panelMenuDependsOnOwnership() throws Exception {
        account.shops.add(new MerchantHandlers.Shop(SHOP_ID + 1, "کتاب فروشی", false));
        ShopPanelActivity2 panel = openPanel();
        RecyclerView menu = panel.findViewById(R.id.act_shop_menu_list_shop_recycler);
        assertEquals(5, menu.getAdapter().getItemCount());
        TextView third = row(menu, 2).findViewById(R.id.tv_title_item_shop_title_fa);
        assertEquals("فروشندگان", third.getText().toString());

        ShopPanelActivity2 cashierPanel = openPanel(1);
        RecyclerView cashierMenu = cashierPanel.findViewById(R.id.act_shop_menu_list_shop_recycler);
        assertEquals(3, cashierMenu.getAdapter().getItemCount());
        row(cashierMenu, 2).findViewById(R.id.rl_container_item_shop).performClick();
        later();
        assertEquals(ShopReportListActivity.class.getName(), shadowOf(cashierPanel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerAddsAndRemovesACashier() {
        ShopCashierActivity cashiers = openFromPanel(openPanel(), 2);
        waitForLoading(cashiers, R.id.loading_container);

        cashiers.findViewById(R.id.act_shop_seller_fab_add).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_field)).setText("09351234567");
        input.findViewById(R.id.dialog_confirm_button).performClick();
        later();
        assertEquals("فروشنده مورد نظر با موفقیت ثبت شد.", dialogText());
        waitForLoading(cashiers, R.id.loading_container);

        RecyclerView list = cashiers.findViewById(R.id.act_shop_seller_recycler);
        TextView title = row(list, 0).findViewById(R.id.location_title);
        assertEquals("09351234567", title.getText().toString());

        row(list, 0).findViewById(R.id.iv_delete_icon).performClick();
        idle();
        assertEquals("آیا از حذف این فروشنده اطمینان دارید؟", dialogText());
        clickDialogConfirm();
        waitUntil(() -> "فروشنده مورد نظر با موفقیت حذف گردید.".equals(dialogText()));
        waitForLoading(cashiers, R.id.loading_container);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cashiers.findViewById(R.id.frg_shop_cashier_no_comment).getVisibility());
    }

    @Test
    public void aBadCashierNumberIsRefusedBeforeSending() {
        ShopCashierActivity cashiers = start(ShopCashierActivity.getIntent(app, String.valueOf(SHOP_ID)));
        waitForLoading(cashiers, R.id.loading_container);

        cashiers.findViewById(R.id.act_shop_seller_fab_add).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_field)).setText("0935123");
        input.findViewById(R.id.dialog_confirm_button).performClick();
        later();

        assertEquals("شماره تلفن همراه وارد شده صحیح نمی باشد.", dialogText());
        RecyclerView list = cashiers.findViewById(R.id.act_shop_seller_recycler);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
