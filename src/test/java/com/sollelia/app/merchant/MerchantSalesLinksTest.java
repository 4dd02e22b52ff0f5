/*
 * Robolectric tests that drive the merchant's sales report, receipt, payment-link, QR-code,
 * marketing, merchant-registration and message screens as a user would. Each test first records
 * sales through the till or signs in through the shop list (both from MerchantTestSupport), then
 * starts a screen. It taps views, waits on the loading container or on text, and checks both what
 * is shown and what was stored in LitePal or by the test server. Screens started by taps are
 * picked up with follow, and lists are reloaded with resume. Shared helpers open the report list,
 * open its bottom sheets, register a QR code and pick a province or city.
 */
package com.sollelia.app.merchant;

import static com.sollelia.app.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.AppTestSupport;
import com.sollelia.app.R;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopReport;
import com.sollelia.app.karenActivity.ReceiptShopActivity;
import com.sollelia.app.karenActivity.ShopReportListActivity;
import com.sollelia.app.utilities.Tools;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.sollelia.app.activities.LinkListActivity;
import com.sollelia.app.data.LinkModel;
import com.sollelia.app.karenActivity.GenerateWebLinkActivity;
import com.sollelia.app.karenActivity.IbanActivity;
import com.sollelia.app.karenActivity.MarketingActivity;
import com.sollelia.app.karenActivity.MerchantsRegistrationActivity;
import com.sollelia.app.karenActivity.MessageListActivity;
import com.sollelia.app.karenActivity.ProvinceActivity;
import com.sollelia.app.karenActivity.StoreRegistrationActivity;
import com.sollelia.app.data.NewMassageModel;

import org.robolectric.shadows.ShadowDialog;

/** Sales reports and receipts, payment links and QR codes. */
@RunWith(RobolectricTestRunner.class)
public class MerchantSalesLinksTest extends MerchantTestSupport {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** As a user does: waits for a round button to have grown in, taps it and waits for the sheet it opens to come up (threads of the screen show both). */
    private static void openSheet(ShopReportListActivity reports, int button, int sheet) {
        View fab = reports.findViewById(button);
        // The button must be both shown and at full scale before the tap, so it is tapped only
        // after it has reached its final size.
        AppTestSupport.waitFor(() -> fab.isShown() && fab.getScaleX() == 1f);
        AppTestSupport.tap(fab);
        // The sheet's state is read through BottomSheetBehavior rather than its visibility,
        // because a sheet can be visible while still settling.
        AppTestSupport.waitFor(() -> BottomSheetBehavior.from(reports.findViewById(sheet)).getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    /** Signs in, opens the sales reports as the shop panel does and waits for the first page. */
    private ShopReportListActivity openReports(int firstPage) {
        signInThroughShopList();
        // The intent carries the shop id as a string, as it does when the shop panel opens the
        // reports.
        ShopReportListActivity reports = start(ShopReportListActivity.getIntent(app, String.valueOf(shopId)));
        // The count label shows how many reports are loaded, so waiting for firstPage means that
        // page has arrived.
        waitUntil(() -> text(reports, R.id.act_report_tv_report_count).equals(String.valueOf(firstPage)));
        // The loading container is also awaited so that later taps do not race the end of the
        // load.
        waitForLoading(reports, R.id.act_report_loading_container);
        return reports;
    }

    @Test
    public void reportsComeInPagesOfFiftyAsTheListScrolls() throws Exception {
        // Sixty sales spread an hour apart: i = 0 is sold 60 hours ago with amount 1000, and i =
        // 59 is sold 1 hour ago with amount 1059.
        for (int i = 0; i < 60; i++) {
            till.sell(1000 + i, true, new Date(System.currentTimeMillis() - (60 - i) * 3600 * 1000L));
        }
        // Only the first page of 50 is fetched when the list opens.
        ShopReportListActivity reports = openReports(50);
        // Each fetched report is stored locally, so the store holds exactly the first page.
        assertEquals(50, LitePal.findAll(ShopReport.class).size());

        RecyclerView list = reports.findViewById(R.id.act_shop_report_recyclerview);
        // The list gets an explicit size of 1080 × 1920 px so it lays out rows and can scroll in
        // the test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Scrolling to position 49 reaches the last row of the first page, which makes the list
        // ask for the next page.
        list.scrollToPosition(49);
        // A second layout applies the pending scroll; without it the scroll position is not acted
        // on and no further page is requested.
        list.layout(0, 0, 1080, 1920);
        idle();
        // 50 + 10 remaining sales gives a count of 60 once the second page has loaded.
        waitUntil(() -> text(reports, R.id.act_report_tv_report_count).equals("60"));
        // The second page is stored as well, so all 60 sales are now held locally.
        assertEquals(60, LitePal.findAll(ShopReport.class).size());
    }

    @Test
    public void dateFilterSearchByTraceAndClear() throws Exception {
        // Two of the three sales are today; the one held in old is 5 × DAY = 432,000,000 ms in the
        // past.
        till.sell(250000, true, new Date());
        JSONObject old = till.sell(90000, true, new Date(System.currentTimeMillis() - 5 * DAY));
        till.sell(120000, true, new Date());
        ShopReportListActivity reports = openReports(3);
        // With no cashier chosen, the cashier label shows its all-cashiers text.
        assertEquals("همه فروشندگان", text(reports, R.id.act_report_tv_cashier));

        openSheet(reports, R.id.ac_shop_report_fab_filter, R.id.act_shop_report_nested_bottom_filter);
        // Setting both bounds to today leaves out the five-day-old sale.
        pickToday(reports, R.id.report_filter_liner_from_date);
        pickToday(reports, R.id.report_filter_liner_to_date);
        reports.findViewById(R.id.report_filter_btn_filter).performClick();
        waitForLoading(reports, R.id.act_report_loading_container);
        // The two sales made today pass the filter, so the count is 2.
        assertEquals("2", text(reports, R.id.act_report_tv_report_count));

        // the old sale was stored by the first load, so search finds it by its trace
        openSheet(reports, R.id.ac_shop_report_fab_search, R.id.act_shop_report_nested_bottom_search);
        ((EditText) reports.findViewById(R.id.report_filter_et_reference)).setText(String.valueOf(old.getInt("trace")));
        reports.findViewById(R.id.report_filter_btn_search).performClick();
        // A matching trace opens the receipt screen, which follow picks up from the list activity.
        ReceiptShopActivity receipt = follow(reports);
        assertEquals(String.valueOf(old.getInt("trace")), text(receipt, R.id.tv_issue_tracking));
        assertEquals("تراکنش موفق", text(receipt, R.id.tv_desc_header));

        // The delete button asks before it clears every stored report.
        AppTestSupport.tap(reports.findViewById(R.id.ac_shop_report_fab_delete));
        assertEquals("آیا از حذف کردن تمامی گزارشات از دستگاه خود اطمینان دارید؟", dialogText());
        clickDialogConfirm();
        // Confirming empties the local store, sets the count to 0 and shows the empty view.
        assertEquals(0, LitePal.findAll(ShopReport.class).size());
        assertEquals("0", text(reports, R.id.act_report_tv_report_count));
        assertEquals(View.VISIBLE, reports.findViewById(R.id.act_shop_report_no_comment).getVisibility());
    }

    @Test
    public void anUnknownTraceGivesItsMessage() throws Exception {
        till.sell(250000, true, new Date());
        ShopReportListActivity reports = openReports(1);

        openSheet(reports, R.id.ac_shop_report_fab_search, R.id.act_shop_report_nested_bottom_search);
        ((EditText) reports.findViewById(R.id.report_filter_et_reference)).setText("1");
        reports.findViewById(R.id.report_filter_btn_search).performClick();
        // later() runs the delayed work that the search posts, so the dialog is shown before its
        // text is read.
        later();

        assertEquals("شماره پیگیری را بصورت صحیح وارد نمایید", dialogText());
    }

    @Test
    public void aPushedSaleOpensTheReportsAndMarksTheMessageSeen() throws Exception {
        till.sell(330000, true, new Date());
        signInThroughShopList();
        // The notification intent carries a message id, 915, along with the shop id.
        Intent pushed = ShopReportListActivity.getIntentFromNotify(app, String.valueOf(shopId), "915");
        ShopReportListActivity reports = start(pushed);
        waitUntil(() -> text(reports, R.id.act_report_tv_report_count).equals("1"));

        // Opening the reports from the notification records the message id on the account, which
        // marks that message as seen.
        assertEquals(915, account.lastMessageId);
    }

    /** On the 411×891 dp phone the issues were tried on, the list shows a whole sale's row. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void receiptShowsThePayerSharesSavesAndReachesSupport() throws Exception {
        // The sale is given payer, phone, masked card and issuer fields so the receipt has each of
        // them to show.
        JSONObject sale = till.sell(new JSONObject().put("amount", 480000).put("FullName", "رضا کریمی")
                .put("cellNumber", "09351112233").put("pan", "621986******4821").put("issbin", "بانک سامان"), true, new Date());
        ShopReportListActivity reports = openReports(1);
        tapInRow(reports.findViewById(R.id.act_shop_report_recyclerview), 0, R.id.iv_share);
        // The row's share button starts a chooser, and the shared text is the intent it wraps in
        // EXTRA_INTENT.
        Intent rowShared = shadowOf(reports).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The row shares the retrieval reference number written in Persian digits.
        assertTrue(rowShared.getStringExtra(Intent.EXTRA_TEXT).contains(Tools.changeEnNumToFaNum(String.valueOf(sale.getLong("rrn")))));
        tapInRow(reports.findViewById(R.id.act_shop_report_recyclerview), 0, R.id.ll_tran_container);
        ReceiptShopActivity receipt = follow(reports);

        // The amount shown is the price written in Persian digits, grouped by formatPriceToFarsi
        // and followed by the rial unit string.
        assertEquals(Tools.formatPriceToFarsi(Tools.changeEnNumToFaNum("480000")) + app.getString(R.string.amount_unit_irr_fa),
                text(receipt, R.id.tv_pay_amount));
        assertEquals(String.valueOf(sale.getLong("rrn")), text(receipt, R.id.tv_ref_no));
        assertEquals("رضا کریمی", text(receipt, R.id.tv_name));
        assertEquals("09351112233", text(receipt, R.id.tv_phone));
        assertEquals("بانک سامان", text(receipt, R.id.tv_bank_issuer));

        receipt.findViewById(R.id.receipt_share_menu).performClick();
        idle();
        // The share menu opens a dialog; its text option starts a chooser around a text intent.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.liner_share_text).performClick();
        Intent chooser = shadowOf(receipt).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared receipt text holds the trace in Persian digits.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(Tools.changeEnNumToFaNum(String.valueOf(sale.getInt("trace")))));

        receipt.findViewById(R.id.receipt_support_menu).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.liner_support).performClick();
        Intent mail = shadowOf(receipt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The support option opens a mail chooser whose wrapped intent is a mailto address built
        // from the support_email string.
        assertEquals(android.net.Uri.fromParts("mailto", app.getString(R.string.support_email), null), mail.getData());

        // Storage permission is granted first so that saving goes straight to writing the image.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        receipt.findViewById(R.id.receipt_save_menu).performClick();
        // The save runs posted work, so later() is needed before the toast appears.
        later();
        assertEquals("تصویر با موفقیت ذخیره گردید.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** On the 411×891 dp phone, where the SMS number's dialog must be wide enough for a finger on its button. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void paymentLinkIsMadeListedSentBySmsAndDeleted() throws Exception {
        signInThroughShopList();
        LinkListActivity links = start(LinkListActivity.getIntent(app, shopId, "panel", true));
        waitForLoading(links, R.id.loading_container);
        // With no links yet, the list shows its no-more view.
        assertEquals(View.VISIBLE, links.findViewById(R.id.tv_no_more).getVisibility());

        AppTestSupport.tap(links.findViewById(R.id.fab_add_link));
        GenerateWebLinkActivity generate = follow(links);
        EditText amount = generate.findViewById(R.id.et_amount);
        assertTrue(amount.isShown());
        // The fixed-amount field is shown by default and takes the amount as plain digits.
        amount.setText("250000");
        ((EditText) generate.findViewById(R.id.et_title)).setText("کیک تولد");
        // Selects a disposable link before generating.
        AppTestSupport.tap(generate.findViewById(R.id.rl_disposable_link));
        AppTestSupport.tap(generate.findViewById(R.id.btn_generate));
        waitForLoading(generate, R.id.loading_container);

        String link = text(generate, R.id.tv_link);
        // The link points to the test server's /pay/ path.
        assertTrue(link.startsWith(server.getAddress() + "/pay/"));
        LinkModel saved = LitePal.findFirst(LinkModel.class);
        // The generated link is also stored locally, with its amount kept as the typed string.
        assertEquals(link, saved.getLink());
        assertEquals("250000", saved.getAmount());
        ImageView qr = generate.findViewById(R.id.img_qr);
        // The QR image is drawn asynchronously, so the test waits for a drawable rather than
        // checking it at once.
        waitUntil(() -> qr.getDrawable() != null);
        generate.findViewById(R.id.tv_link).performClick();
        // Tapping the link text opens it in a browser through an ACTION_VIEW intent with the link
        // as data.
        Intent gateway = shadowOf(generate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        assertEquals(link, gateway.getDataString());
        AppTestSupport.tap(generate.findViewById(R.id.img_copy_link));
        // The copy button puts the link into the clipboard's first item.
        assertEquals(link, ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.tap(generate.findViewById(R.id.img_save_qr));
        assertEquals("عکس با موفقیت ذخیره شد.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Coming back to the list reloads it, so the new link appears as row 0.
        resume(links);
        waitForLoading(links, R.id.loading_container);
        RecyclerView list = links.findViewById(R.id.recyclerview);
        View row = row(list, 0);
        assertEquals("کیک تولد", ((TextView) row.findViewById(R.id.item_tv_title)).getText().toString());
        // The listed amount is the grouped price followed by the rial word with a space on each
        // side.
        assertEquals(Tools.formatPriceToFarsi("250000") + " ریال ", ((TextView) row.findViewById(R.id.link_amount_txt)).getText().toString());

        tapInRow(list, 0, R.id.item_img_share_link);
        Intent shared = shadowOf(links).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the link itself.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        tapInRow(list, 0, R.id.item_img_message_link);
        idle();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        TextView number = input.findViewById(R.id.act_purchase_charge2_tv_cell_number);
        AppTestSupport.tap(number);
        // only the number field shows: the one the dialog reads
        assertFalse(input.findViewById(R.id.et_input_field).isShown());
        number.setText("09121112233");
        idle();
        View confirm = input.findViewById(R.id.dialog_confirm_button);
        // The confirm button must be at least 48 dp wide, which is converted to pixels through the
        // screen density.
        assertTrue("a finger's width", confirm.getWidth() >= 48 * app.getResources().getDisplayMetrics().density);
        AppTestSupport.tap(confirm);
        // Sending runs posted work, so later() is needed before the result dialog can be read.
        later();
        assertEquals("ارسال با موفقیت انجام شد.", dialogText());
        clickDialogConfirm();

        // on the phone the add button floats over the row's icons: the row is scrolled up, as a finger would
        list.scrollBy(0, list.getHeight());
        idle();
        // The view holder is fetched again after the scroll, since the row's view may have moved.
        AppTestSupport.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete_img));
        assertEquals("آیا از حذف این لینک اطمینان دارید؟", dialogText());
        clickDialogConfirm();
        waitForLoading(links, R.id.loading_container);
        // After the deletion the reload leaves the adapter with no rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aVariableAmountLinkIsListedAsVariable() {
        signInThroughShopList();
        LinkListActivity links = start(LinkListActivity.getIntent(app, shopId, "panel", true));
        waitForLoading(links, R.id.loading_container);
        AppTestSupport.tap(links.findViewById(R.id.fab_add_link));
        GenerateWebLinkActivity generate = follow(links);

        // Choosing a variable amount hides the amount field, so the link is generated with no
        // amount.
        AppTestSupport.tap(generate.findViewById(R.id.rl_variable_amount));
        assertFalse(generate.findViewById(R.id.et_amount).isShown());
        AppTestSupport.tap(generate.findViewById(R.id.btn_generate));
        waitForLoading(generate, R.id.loading_container);
        resume(links);
        waitForLoading(links, R.id.loading_container);

        View row = row(links.findViewById(R.id.recyclerview), 0);
        // A link with no amount is listed with the variable label in place of a price.
        assertEquals("متغیر", ((TextView) row.findViewById(R.id.link_amount_txt)).getText().toString());
    }

    /** Types a printed code into the QR list, registers it with an amount and comes back. */
    private LinkListActivity registerQrCode(boolean expiredLastYear) {
        signInThroughShopList();
        // The "panelQr" mode opens the same list activity for QR codes instead of payment links.
        LinkListActivity codes = start(LinkListActivity.getIntent(app, shopId, "panelQr", true));
        waitForLoading(codes, R.id.loading_container);
        ((EditText) codes.findViewById(R.id.recepient_code_field)).setText("12345678");
        // The inquiry on the typed code opens the registration screen for that code.
        codes.findViewById(R.id.scanner_sheet_btn_inquiry).performClick();
        waitForLoading(codes, R.id.loading_container);
        GenerateWebLinkActivity register = follow(codes);

        ((EditText) register.findViewById(R.id.et_amount)).setText("50000");
        ((EditText) register.findViewById(R.id.et_title)).setText("میز چهار");
        if (expiredLastYear) {
            // The expiry date picker is opened only for the expired case; otherwise the default
            // expiry is kept.
            register.findViewById(R.id.tv_exp_date).performClick();
            idle();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            NumberPicker year = findYearPicker(picker);
            // Moving the year back by one puts the expiry in the past.
            year.setValue(year.getValue() - 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        register.findViewById(R.id.btn_generate).performClick();
        // Registration replies with a success dialog; confirming it finishes the registration
        // screen.
        assertEquals("درخواست با موفقیت ثبت گردید.", dialogText());
        clickDialogConfirm();
        assertTrue(register.isFinishing());
        // Resuming the list reloads it so the new code is shown.
        resume(codes);
        waitForLoading(codes, R.id.loading_container);
        return codes;
    }

    /** The picker's first NumberPicker is the year. */
    private static NumberPicker findYearPicker(AlertDialog picker) {
        // The search starts at the dialog window's decor view.
        ViewGroup root = (ViewGroup) picker.getWindow().getDecorView();
        // The search is breadth-first, so the NumberPicker returned is the first one met level by
        // level, in child order.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof NumberPicker) {
                return (NumberPicker) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        // The search fails the test when the dialog holds no NumberPicker.
        throw new AssertionError("no picker");
    }

    @Test
    public void qrCodeIsRegisteredDeactivatedAndDeleted() {
        LinkListActivity codes = registerQrCode(false);
        RecyclerView list = codes.findViewById(R.id.recyclerview);
        View row = row(list, 0);
        // The row label is the typed code with an L prefix.
        assertEquals("L12345678", ((TextView) row.findViewById(R.id.item_tv_label)).getText().toString());
        // A newly registered code is shown with the active status.
        assertEquals("فعال", ((TextView) row.findViewById(R.id.item_tv_status)).getText().toString());

        // back closes the scanner sheet that the inquiry opened over the list
        codes.onBackPressed();
        idle();
        // The edit icon opens the same generate screen, now offering deactivation.
        tapInRow(list, 0, R.id.item_img_edit);
        GenerateWebLinkActivity edit = follow(codes);
        assertEquals("غیرفعالسازی", text(edit, R.id.btn_deActive));
        edit.findViewById(R.id.btn_deActive).performClick();
        assertEquals("درخواست با موفقیت ثبت گردید.", dialogText());
        clickDialogConfirm();
        resume(codes);
        waitForLoading(codes, R.id.loading_container);
        // After the reload, row 0 shows the inactive status.
        assertEquals("غیرفعال", ((TextView) row(list, 0).findViewById(R.id.item_tv_status)).getText().toString());

        tapInRow(list, 0, R.id.item_img_edit);
        GenerateWebLinkActivity delete = follow(codes);
        // Deletion asks for confirmation first, and confirming is answered with the success
        // dialog.
        delete.findViewById(R.id.btn_delete).performClick();
        assertEquals("آیا از حذف دائمی این بارکد اطمینان دارید؟", dialogText());
        clickDialogConfirm();
        assertEquals("درخواست با موفقیت ثبت گردید.", dialogText());
        resume(codes);
        waitForLoading(codes, R.id.loading_container);
        // With the only code deleted, the list falls back to its no-more view.
        assertEquals(View.VISIBLE, codes.findViewById(R.id.tv_no_more).getVisibility());
    }

    @Test
    public void aQrCodePastItsExpiryShowsExpired() {
        LinkListActivity codes = registerQrCode(true);

        View row = row(codes.findViewById(R.id.recyclerview), 0);
        // A code whose expiry is a year back is listed with the expired status.
        assertEquals("منقضی شده", ((TextView) row.findViewById(R.id.item_tv_status)).getText().toString());
    }

    @Test
    public void marketingPicksProvinceAndCityAndRegistersTheShop() {
        signInThroughShopList();
        // The form is given an address and coordinates (35.7, 51.4) as it would be by a map.
        MarketingActivity marketing = start(MarketingActivity.getIntent(app, "خیابان ولیعصر",
                new com.google.android.gms.maps.model.LatLng(35.7, 51.4)));

        // Province row 1 is picked, and its name fills the province field.
        pickPlace(marketing, R.id.act_reg_marketing_info_et_state_code, 1);
        assertEquals("اصفهان", text(marketing, R.id.act_reg_marketing_info_et_state_code));
        ProvinceActivity cities = pickPlace(marketing, R.id.act_reg_marketing_info_et_city_code, 0);
        // The chosen province offers a single city.
        assertEquals(1, ((android.widget.ListView) cities.findViewById(R.id.act_airport_listview)).getAdapter().getCount());
        assertEquals("اصفهان", text(marketing, R.id.act_reg_marketing_info_et_city_code));
        // Picking the province again starts from no province and no city, also when it is cancelled.
        pickPlace(marketing, R.id.act_reg_marketing_info_et_state_code, -1);
        assertEquals("", text(marketing, R.id.act_reg_marketing_info_et_state_code));
        assertEquals("", text(marketing, R.id.act_reg_marketing_info_et_city_code));
        pickPlace(marketing, R.id.act_reg_marketing_info_et_state_code, 1);
        // Picking a province again leaves the city empty until it is picked anew.
        assertEquals("", text(marketing, R.id.act_reg_marketing_info_et_city_code));
        pickPlace(marketing, R.id.act_reg_marketing_info_et_city_code, 0);

        ((EditText) marketing.findViewById(R.id.act_reg_marketing_info_et_fa_name)).setText("کتاب فروشی نیما");
        ((EditText) marketing.findViewById(R.id.act_reg_marketing_info_et_en_name)).setText("Nima Books");
        ((EditText) marketing.findViewById(R.id.act_reg_marketing_info_et_areacode)).setText("031");
        ((EditText) marketing.findViewById(R.id.act_reg_marketing_info_et_phone_number)).setText("32214455");
        ((EditText) marketing.findViewById(R.id.act_reg_marketing_info_et_cellphone)).setText("09137654321");
        ((EditText) marketing.findViewById(R.id.act_reg_marketing_info_et_description)).setText("کتاب و لوازم التحریر");
        // The submit button sends the form; the server answers with a success dialog.
        marketing.findViewById(R.id.act_reg_marketing_info_btn_next_step_data_button).performClick();
        assertEquals("با موفقیت ثبت شد.", dialogText());
        com.sollelia.server.MapHandlers.Shop stored = null;
        // The loop ends holding the last shop yielded by the server map's values.
        for (com.sollelia.server.MapHandlers.Shop s : com.sollelia.server.MapHandlers.of(server).shops.values()) {
            stored = s;
        }
        assertEquals("کتاب فروشی نیما", stored.titleFa);
        assertEquals("خیابان ولیعصر", stored.address);
        // The city id 401 is the one tied to the picked city row.
        assertEquals(401, stored.cityId);
        // The latitude passed to the form is stored as sent, compared within 1e-9.
        assertEquals(35.7, stored.latitude, 1e-9);
        clickDialogConfirm();
        // Confirming the success dialog finishes the form.
        assertTrue(marketing.isFinishing());
    }

    @Test
    public void marketingWithNoGuildListAsksForTheGuildInsteadOfSending() {
        // The server answers this call with resp 1001 and a description, so the form is given no
        // guild list.
        server.on("100/120013", (request, device, reply) -> reply.put("resp", 1001).put("desc", "خطا"));
        signInThroughShopList();
        MarketingActivity marketing = start(MarketingActivity.getIntent(app, "خیابان ولیعصر",
                new com.google.android.gms.maps.model.LatLng(35.7, 51.4)));
        // The shop count is taken before the submit so the test can show nothing was sent.
        int shops = com.sollelia.server.MapHandlers.of(server).shops.size();
        EditText name = marketing.findViewById(R.id.act_reg_marketing_info_et_fa_name);
        name.setText("کتاب فروشی نیما");
        marketing.findViewById(R.id.act_reg_marketing_info_btn_next_step_data_button).performClick();
        // Past the name and the address, the empty guild stops the form.
        assertEquals(null, name.getError());
        assertEquals(shops, com.sollelia.server.MapHandlers.of(server).shops.size());
    }

    @Test
    public void marketingRefusesAPickedLogoWithNoExtension() throws Exception {
        // An empty suffix leaves the temp file's name with no extension, even though its bytes are
        // a real JPEG.
        java.io.File picked = java.nio.file.Files.createTempFile("logo", "").toFile();
        picked.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            // A 40 × 30 bitmap compressed as JPEG at quality 90 gives the file genuine image
            // content.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path is set before the provider is registered, since queries read this static field.
        PickedImages.path = picked.getPath();
        // Registering under the "media" authority routes MediaStore image URIs to PickedImages.
        org.robolectric.Robolectric.setupContentProvider(PickedImages.class, "media");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        signInThroughShopList();
        MarketingActivity marketing = start(MarketingActivity.getIntent(app, "خیابان ولیعصر",
                new com.google.android.gms.maps.model.LatLng(35.7, 51.4)));
        marketing.findViewById(R.id.act_reg_marketing_info_btn_upload).performClick();
        Intent gallery = shadowOf(marketing).getNextStartedActivity();
        // The gallery's result is faked as RESULT_OK with an image URI ending in 1, which the
        // provider resolves to the temp file.
        shadowOf(marketing).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new Intent().setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()));
        // The file is refused for its missing extension, not its content.
        assertEquals("فایل انتخاب شده غیرمجاز می باشد.", dialogText());
    }

    /** The gallery's media store, holding the one picked file. */
    public static class PickedImages extends android.content.ContentProvider {
        /**
         * The path is static, so it is shared by the provider instance Robolectric creates and the
         * test that sets it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query, whatever its URI, columns or selection, returns one row whose DATA
            // column holds the path.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // The provider serves only queries; type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the marketing form's province or city picker and picks the row at position, or backs out at -1. */
    private ProvinceActivity pickPlace(MarketingActivity marketing, int field, int position) {
        marketing.findViewById(field).performClick();
        Intent pick = shadowOf(marketing).getNextStartedActivity();
        // The picker is started from the exact intent the form sent, so its result can be routed
        // back to that request.
        ProvinceActivity places = start(pick);
        // The province or city list loads asynchronously and is awaited before picking.
        waitForLoading(places, R.id.loading_container);
        if (position < 0) {
            places.onBackPressed();
        } else {
            ((android.widget.ListView) places.findViewById(R.id.act_airport_listview)).performItemClick(null, position, position);
        }
        // The picker's result code and intent are handed back to the form as if the picker had
        // finished.
        shadowOf(marketing).receiveResult(pick, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        return places;
    }

    @Test
    public void merchantRegistrationLeadsToTheIbanList() {
        signInThroughShopList();
        MerchantsRegistrationActivity merchant = start(new Intent(app, MerchantsRegistrationActivity.class));
        // The merchant and store steps are passed through without entering data, to reach the IBAN
        // screen.
        merchant.findViewById(R.id.act_reg_merchant_info_btn_next_step_data_button).performClick();
        StoreRegistrationActivity store = follow(merchant);
        store.findViewById(R.id.act_reg_store_info_btn_next_step_data_button).performClick();
        IbanActivity iban = follow(store);

        EditText number = iban.findViewById(R.id.act_account_et_ibans);
        number.setText("IR280170000000100324200001");
        iban.findViewById(R.id.act_account_btn_add).performClick();
        // The first number is refused with an error on the field.
        assertEquals("شماره شبای وارد شده اشتباه می باشد.", String.valueOf(number.getError()));

        number.setText("ir270170000000100324200001");
        iban.findViewById(R.id.act_account_btn_add).performClick();
        RecyclerView list = iban.findViewById(R.id.act_account_recyclerview);
        TextView added = row(list, 0).findViewById(R.id.item_ibans_tv);
        // The second number, typed in lower case, is accepted and listed in upper case.
        assertEquals("IR270170000000100324200001", added.getText().toString());

        // editing moves the IBAN back into its field
        tapInRow(list, 0, R.id.item_edit_img);
        // Editing moves the IBAN back into its field and removes it from the list, leaving 0 rows.
        assertEquals("IR270170000000100324200001", number.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void messagesListShowsStoredMessagesAndDeletesThemAll() {
        NewMassageModel message = new NewMassageModel();
        message.setType(0);
        message.setTitle("تسویه انجام شد");
        message.setBody("مبلغ فروش دیروز واریز شد");
        // The expiry lies well in the future, so the stored message counts as current when the
        // list loads.
        message.setExpDate("2099-01-01T00:00:00");
        message.save();
        MessageListActivity messages = start(new Intent(app, MessageListActivity.class));
        android.widget.ListView list = messages.findViewById(R.id.act_shop_report_recyclerview);
        // The adapter is set asynchronously, so the test waits for it before counting rows.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        messages.findViewById(R.id.imgDeleteAll).performClick();
        assertEquals("آیا از حذف نمام پیام ها اطمینان دارید؟", dialogText());
        clickDialogConfirm();
        // Confirming the delete-all dialog removes every stored message.
        assertEquals(0, LitePal.findAll(NewMassageModel.class).size());
    }
}
