/*
 * Lets the user choose a line type, a payment mode, a province and a number pattern with wildcard
 * digits, then sends a SIM card inquiry and opens the purchase screen with the matches. onCreate
 * binds the views and digit wheels, then clicks the prepaid option so the province arrays get
 * loaded. onClickButton keeps prePostPaid, the province arrays and the highlight styling in step
 * with each other. attempt reads those selections into a JSON request and launches MasoudService.
 * Its callback hides the progress overlay and then either forwards the products to
 * PurchaseSimcardActivity or shows a dialog.
 */
package com.sollelia.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.sollelia.app.R;
import com.sollelia.app.adapters.CustomWheelTextAdapter;
import com.sollelia.app.adapters.SpinnerAdapter;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseSimcardInitiateActivity extends CSActivity {
    private LinearLayout cashAqsatiContainer;
    private RelativeLayout prepaidContainer;
    private RelativeLayout postpaidContainer;
    private KarenTextView prepaidTextView;
    private KarenTextView postpaidTextView;

    private RelativeLayout cashContainer;
    private RelativeLayout aqsatiContainer;
    private KarenTextView cashTextView;
    private KarenTextView aqsatiTextView;

    private WheelView fist4DigitsSpinner;
    private WheelView nr8DigitSpinner;
    private WheelView nr9DigitSpinner;
    private WheelView nr10DigitSpinner;
    private WheelView nr11DigitSpinner;
    /**
     * Holds a single entry, so the first wheel always yields "09*****" as the fixed prefix of the
     * query.
     */
    private String[] operatorPrenumbers;
    private Spinner provinceSpinner;

    private Button nextStep;
    /**
     * provinces and provinceCodes are parallel arrays: the spinner shows names from provinces, and
     * attempt sends the code at the same position.
     */
    private String[] provinces;
    private String[] provinceCodes;
    private MasoudService simCardInquiryService;
    /**
     * Starts at 0 and is replaced by 71, 72 or 73 in onClickButton; the value is sent unchanged as
     * "p_p".
     */
    private int prePostPaid = 0;

    @Override
    protected void fillHelp() {
        // Registers one help entry, made of a title, a body and an icon.
        helps.add(new HelpItem(getString(R.string.KH_BUYSIMCARD_INQ1_TITLE),
                getString(R.string.KH_BUYSIMCARD_INQ1_BODY),
                R.drawable.ic_buy_sim_blue));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_purchase_simcard_initiate);

        loadingProgressbar = findViewById(R.id.loading_progressbar);
        progressbarContainer = findViewById(R.id.loading_container);

        cashAqsatiContainer = findViewById(R.id.ll_cash_aqsati_container);
        prepaidContainer = findViewById(R.id.rl_prepaid_container);
        postpaidContainer = findViewById(R.id.rl_postpaid_container);
        prepaidTextView = findViewById(R.id.tv_prepaid_title);
        postpaidTextView = findViewById(R.id.tv_postpaid_title);

        cashContainer = findViewById(R.id.rl_cash_container);
        aqsatiContainer = findViewById(R.id.rl_aqsati_container);
        cashTextView = findViewById(R.id.tv_cash_title);
        aqsatiTextView = findViewById(R.id.tv_aqsati_title);
        // attempt reads provinceCodes, and only onClickButton fills it, so this click is expected
        // to run the prepaid branch before any inquiry. That branch looks the province spinner up
        // itself because this call comes before provinceSpinner is assigned just below.
        prepaidContainer.performClick();

        provinceSpinner = findViewById(R.id.province_spinner);
        fist4DigitsSpinner = findViewById(R.id.first_4digits);
        nr8DigitSpinner = findViewById(R.id.nr_8_digit);
        nr9DigitSpinner = findViewById(R.id.nr_9_digit);
        nr10DigitSpinner = findViewById(R.id.nr_10_digit);
        nr11DigitSpinner = findViewById(R.id.nr_11_digit);

        String numbers[] = getResources().getStringArray(R.array.digits);
        // One adapter is shared by all four digit wheels, so each wheel shows the same list of
        // choices.
        CustomWheelTextAdapter digitAdapter = new CustomWheelTextAdapter(this, numbers, null);
        operatorPrenumbers = new String[]{"09*****"};
        fist4DigitsSpinner.setViewAdapter(new CustomWheelTextAdapter(this, operatorPrenumbers, null));
        nr8DigitSpinner.setViewAdapter(digitAdapter);
        nr8DigitSpinner.setVisibleItems(3);
        nr9DigitSpinner.setViewAdapter(digitAdapter);
        nr9DigitSpinner.setVisibleItems(3);
        nr10DigitSpinner.setViewAdapter(digitAdapter);
        nr10DigitSpinner.setVisibleItems(3);
        nr11DigitSpinner.setViewAdapter(digitAdapter);
        nr11DigitSpinner.setVisibleItems(3);

        nextStep = findViewById(R.id.next_step_data_button);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from attempt is printed and dropped, so a failed request build
                // leaves the screen unchanged with no message.
                try {
                    attempt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void attempt() throws Exception {
        // Builds an 11-character pattern, the 7-character prefix plus four wheel characters. For
        // example, wheel positions 0, 1, 5 and 10 give "*", "0", "4" and "9", so the query is
        // "09******049".
        String num = operatorPrenumbers[fist4DigitsSpinner.getCurrentItem()];
        String part8 = getSelectedDigit(nr8DigitSpinner.getCurrentItem());
        String part9 = getSelectedDigit(nr9DigitSpinner.getCurrentItem());
        String part10 = getSelectedDigit(nr10DigitSpinner.getCurrentItem());
        String part11 = getSelectedDigit(nr11DigitSpinner.getCurrentItem());

        String query = num + part8 + part9 + part10 + part11;
        // Declared final so the callback below can capture it. This keeps the province fixed at
        // send time even if the spinner changes while the request runs.
        final String provCode = provinceCodes[provinceSpinner.getSelectedItemPosition()].trim();
        JSONObject info = new JSONObject();
        // A JSONException is only printed, and the inquiry is still sent with whatever keys were
        // already added.
        try {
            info.put("op_code", 1);
            info.put("query", query);
            info.put("prov_code", provCode);
            info.put("p_p", prePostPaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Statics.setLastTransactionLabel(label);
        Statics.setPaymentDetails(label);
        // The callback has four hooks: one clears the progress overlay, and the others handle a
        // null result, a successful result and a failed result.
        simCardInquiryService = new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, 360000,
                info, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultReceived(ResponseObject response) {
                progressbarContainer.setVisibility(View.GONE);
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                // Only this hook checks progressbarContainer for null before hiding it.
                if (progressbarContainer != null)
                    progressbarContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(PurchaseSimcardInitiateActivity.this, new AnnounceDialog(PurchaseSimcardInitiateActivity.this,
                        message, null, 3, null));
            }

            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject response) {
                try {
                    // The "cell_list" string is parsed into products. If the key is missing or
                    // parsing throws, the catch below only prints the error and no dialog appears.
                    ArrayList<SimcardProduct> products = SimcardProduct.getSimcardProduct(
                            response.getExtraData().getString("cell_list"));
                    // A non-empty list moves on to the purchase screen with operation code 1. An
                    // empty list shows the no-SIM-card message with dialog type 0 instead of 3.
                    if (products.size() > 0) {
                        Intent launchActivity = new Intent(PurchaseSimcardInitiateActivity.this, PurchaseSimcardActivity.class);
                        launchActivity.putExtra("products", products);
                        launchActivity.putExtra("op_code", 1);
                        // Taken at request time, so it matches the province the products were
                        // queried for.
                        launchActivity.putExtra("prov_code",
                                provCode);
                        startActivity(launchActivity);
                    } else {
                        Tools.displaySafeDialog(PurchaseSimcardInitiateActivity.this, new AnnounceDialog(PurchaseSimcardInitiateActivity.this,
                                getString(R.string.error_no_simcard_found_fa), null, 0, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject response) {
                // Codes below 1000 show the server's own description, while codes of 1000 and
                // above are mapped to a local message. For example, 999 shows the description and
                // 1000 goes through Tools.getErrorMessage.
                Tools.displaySafeDialog(PurchaseSimcardInitiateActivity.this, new AnnounceDialog(PurchaseSimcardInitiateActivity.this,
                        response.getRespCode() < 1000
                                ? response.getDescription()
                                : Tools.getErrorMessage(PurchaseSimcardInitiateActivity.this,
                                response.getRespCode()), null, 3, null));
            }
        });
        simCardInquiryService.launch();
        // The overlay is raised above the form and redrawn before being shown, so it covers the
        // inputs while the inquiry runs.
        progressbarContainer.bringToFront();
        progressbarContainer.invalidate();
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    private String getSelectedDigit(int selected) {
        // Position 0 maps to the "*" wildcard, and position n maps to the digit n-1. For example,
        // position 1 gives "0" and position 10 gives "9".
        return selected == 0 ? "*" : "" + (selected - 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClickButton(View view) {
        // The cash and aqsati cases only change prePostPaid and the styling. The prepaid and
        // postpaid cases also swap the province arrays and adapter, so switching line type resets
        // the province selection.
        switch (view.getId()) {
            case R.id.rl_cash_container:
                prePostPaid = 72;
                cashContainer.setBackgroundResource(R.drawable.btn_selector_oval);
                aqsatiContainer.setBackgroundResource(R.drawable.rounded_gray);
                cashTextView.setTextColor(Color.WHITE);
                aqsatiTextView.setTextColor(Color.GRAY);
                break;
            case R.id.rl_aqsati_container:
                prePostPaid = 73;
                aqsatiContainer.setBackgroundResource(R.drawable.btn_selector_oval);
                cashContainer.setBackgroundResource(R.drawable.rounded_gray);
                aqsatiTextView.setTextColor(Color.WHITE);
                cashTextView.setTextColor(Color.GRAY);
                break;
            case R.id.rl_prepaid_container:
                // Prepaid hides the aqsati option and highlights cash, but leaves prePostPaid at
                // 71 rather than the cash value of 72.
                prePostPaid = 71;
                prepaidContainer.setBackgroundResource(R.drawable.btn_selector_oval);
                postpaidContainer.setBackgroundResource(R.drawable.rounded_gray);
                cashContainer.setBackgroundResource(R.drawable.btn_selector_oval);
                cashTextView.setTextColor(Color.WHITE);
                prepaidTextView.setTextColor(Color.WHITE);
                postpaidTextView.setTextColor(Color.GRAY);
                aqsatiContainer.setVisibility(View.GONE);
                provinceSpinner = findViewById(R.id.province_spinner);
                provinceCodes = getResources().getStringArray(R.array.province_codes_kesh);
                provinces = getResources().getStringArray(R.array.province_names_kesh);
                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, provinces);
                provinceSpinner.setAdapter(spinnerAdapter);
                break;
            case R.id.rl_postpaid_container:
                prePostPaid = 72;
                prepaidContainer.setBackgroundResource(R.drawable.rounded_gray);
                postpaidContainer.setBackgroundResource(R.drawable.btn_selector_oval);
                prepaidTextView.setTextColor(Color.GRAY);
                postpaidTextView.setTextColor(Color.WHITE);
                aqsatiContainer.setVisibility(View.VISIBLE);
                // Clicking cash sets prePostPaid to 72 again and restyles both payment options, so
                // postpaid always starts in cash mode.
                cashContainer.performClick();
                provinceSpinner = findViewById(R.id.province_spinner);
                provinceCodes = getResources().getStringArray(R.array.province_codes);
                provinces = getResources().getStringArray(R.array.province_names);
                SpinnerAdapter spinnerAdapter2 = new SpinnerAdapter(this, provinces);
                provinceSpinner.setAdapter(spinnerAdapter2);
                // The postpaid list opens at position 7, while the prepaid list keeps the adapter
                // default of position 0.
                provinceSpinner.setSelection(7);
                break;
        }
    }
}
