package com.sollelia.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopReport;
import com.sollelia.app.karenActivity.ReceiptShopActivity;
import com.sollelia.app.karenActivity.ShopReportListActivity;
import com.sollelia.app.utilities.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Sales reports and receipts, payment links and QR codes. */
@RunWith(RobolectricTestRunner.class)
public class MerchantSalesLinksTest extends MerchantTestSupport {

    private static final long DAY = 24L * 3600 * 1000;

    /** Signs in and opens the sales reports as the shop panel does. */
    private ShopReportListActivity openReports() {
        signInThroughShopList();
        ShopReportListActivity reports = start(ShopReportListActivity.getIntent(app, String.valueOf(SHOP_ID)));
        waitForLoading(reports, R.id.act_report_loading_container);
        return reports;
    }

    @Test
    public void reportsComeInPagesOfFiftyAsTheListScrolls() throws Exception {
        for (int i = 0; i < 60; i++) {
            shop.sell(1000 + i, true, new Date(System.currentTimeMillis() - (60 - i) * 3600 * 1000L));
        }
        ShopReportListActivity reports = openReports();
        assertEquals("50", text(reports, R.id.act_report_tv_report_count));
        assertEquals(50, LitePal.findAll(ShopReport.class).size());

        RecyclerView list = reports.findViewById(R.id.act_shop_report_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(49);
        list.layout(0, 0, 1080, 1920);
        idle();
        waitUntil(() -> text(reports, R.id.act_report_tv_report_count).equals("60"));
        assertEquals(60, LitePal.findAll(ShopReport.class).size());
    }

    @Test
    public void dateFilterSearchByTraceAndClear() throws Exception {
        shop.sell(250000, true, new Date());
        JSONObject old = shop.sell(90000, true, new Date(System.currentTimeMillis() - 5 * DAY));
        shop.sell(120000, true, new Date());
        ShopReportListActivity reports = openReports();
        assertEquals("3", text(reports, R.id.act_report_tv_report_count));
        assertEquals("همه فروشندگان", text(reports, R.id.act_report_tv_cashier));

        reports.findViewById(R.id.ac_shop_report_fab_filter).performClick();
        idle();
        MerchantPanelTest.pickToday(reports, R.id.report_filter_liner_from_date);
        MerchantPanelTest.pickToday(reports, R.id.report_filter_liner_to_date);
        reports.findViewById(R.id.report_filter_btn_filter).performClick();
        waitForLoading(reports, R.id.act_report_loading_container);
        assertEquals("2", text(reports, R.id.act_report_tv_report_count));

        // the old sale was stored by the first load, so search finds it by its trace
        reports.findViewById(R.id.ac_shop_report_fab_search).performClick();
        idle();
        ((EditText) reports.findViewById(R.id.report_filter_et_reference)).setText(String.valueOf(old.getInt("trace")));
        reports.findViewById(R.id.report_filter_btn_search).performClick();
        ReceiptShopActivity receipt = follow(reports);
        assertEquals(String.valueOf(old.getInt("trace")), text(receipt, R.id.tv_issue_tracking));
        assertEquals("تراکنش موفق", text(receipt, R.id.tv_desc_header));

        reports.findViewById(R.id.ac_shop_report_fab_delete).performClick();
        assertEquals("آیا از حذف کردن تمامی گزارشات از دستگاه خود اطمینان دارید؟", dialogText());
        clickDialogConfirm();
        assertEquals(0, LitePal.findAll(ShopReport.class).size());
        assertEquals("0", text(reports, R.id.act_report_tv_report_count));
        assertEquals(View.VISIBLE, reports.findViewById(R.id.act_shop_report_no_comment).getVisibility());
    }

    @Test
    public void anUnknownTraceGivesItsMessage() throws Exception {
        shop.sell(250000, true, new Date());
        ShopReportListActivity reports = openReports();

        reports.findViewById(R.id.ac_shop_report_fab_search).performClick();
        idle();
        ((EditText) reports.findViewById(R.id.report_filter_et_reference)).setText("1");
        reports.findViewById(R.id.report_filter_btn_search).performClick();
        later();

        assertEquals("شماره پیگیری را بصورت صحیح وارد نمایید", dialogText());
    }

    @Test
    public void aPushedSaleOpensTheReportsAndMarksTheMessageSeen() throws Exception {
        shop.sell(330000, true, new Date());
        signInThroughShopList();
        Intent pushed = ShopReportListActivity.getIntentFromNotify(app, String.valueOf(SHOP_ID), "915");
        ShopReportListActivity reports = start(pushed);
        waitUntil(() -> text(reports, R.id.act_report_tv_report_count).equals("1"));

        assertEquals(915, account.lastMessageId);
    }

    @Test
    public void receiptSharesItsTextAndSavesItsPicture() throws Exception {
        JSONObject sale = shop.sell(480000, true, new Date());
        openReports();
        ShopReport report = LitePal.where("reportid = ?", String.valueOf(sale.getInt("ReportId"))).findFirst(ShopReport.class);
        ReceiptShopActivity receipt = start(ReceiptShopActivity.getIntent(app, report));

        assertEquals(Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum("480000")) + app.getString(R.string.amount_unit_irr_fa),
                text(receipt, R.id.tv_pay_amount));
        assertEquals(String.valueOf(sale.getLong("rrn")), text(receipt, R.id.tv_ref_no));

        receipt.findViewById(R.id.receipt_share_menu).performClick();
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.liner_share_text).performClick();
        Intent chooser = shadowOf(receipt).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(Tools.changeEnNumToFaNum(String.valueOf(sale.getInt("trace")))));

        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        receipt.findViewById(R.id.receipt_save_menu).performClick();
        later();
        assertEquals("تصویر با موفقیت ذخیره گردید.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
