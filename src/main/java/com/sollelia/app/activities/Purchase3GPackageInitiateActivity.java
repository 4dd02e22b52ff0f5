/*
 * Checks a typed mobile number, then sends it with its operator code and SIM type to the package
 * inquiry service. A successful reply opens Purchase3GPackageActivity with the parsed package
 * list. attempt validates the field and hands over to inquiryPackages, which shows a loading cover
 * while the request runs. An anonymous LaunchServiceTask handles the reply, whether it succeeds,
 * fails or never arrives. The radio group listener writes prePostPaid, and both the request and
 * the extras read it.
 */
package com.sollelia.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.Internet3GProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of buying an internet package: takes the number and its SIM type, asks the server
 * for the packages of that number's operator and hands them to Purchase3GPackageActivity.
 */
public class Purchase3GPackageInitiateActivity extends CSActivity {

    private EditText mobileNumberField;
    private RadioGroup simTypeGroup;
    private Button nextStep;
    /**
     * Shown after the request is launched. Hidden again in jobsWhenResultReceived and in
     * jobsWhenResultIsNull.
     */
    private RelativeLayout loadingContainer;
    /**
     * Sent as "p_p": 71 prepaid, 72 postpaid, as the SIM-card screens send it.
     */
    private int prePostPaid = 71;

    /**
     * Starts this screen in a fresh task, as the overlay button does from its service. The
     * presence of "devInit" makes onBackPressed return to the main menu.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, Purchase3GPackageInitiateActivity.class);
        // NEW_TASK lets a non-activity context, such as a service, start this screen. CLEAR_TASK
        // removes any activities already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only the presence of the key is checked; the value 1 itself is never read.
        intent.putExtra("devInit", 1);
        return intent;
    }

    @Override
    protected void fillHelp() {

    }

    /**
     * Rules, checked in this order with only the first failure shown: not empty, at least 11
     * characters, a mobile number of a known operator.
     */
    @Override
    protected void attempt() {
        mobileNumberField.setError(null);
        // Trimming first keeps surrounding spaces out of the 11-character count. Persian
        // characters are turned into Latin ones before any check runs.
        String mobile = Tools.replacePersianCharsWithLatinChars(mobileNumberField.getText().toString().trim());
        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(mobile)) {
            mobileNumberField.setError(getString(R.string.empty_field_error_fa));
            focusView = mobileNumberField;
            cancel = true;
        } else if (mobile.length() < 11) {
            mobileNumberField.setError(getString(R.string.short_field_error_fa));
            focusView = mobileNumberField;
            cancel = true;
        } else if (!Tools.getCellNumberValidate(mobile) || Tools.getOperatorType(mobile) == -1) {
            mobileNumberField.setError(getString(R.string.mobile_number_error));
            focusView = mobileNumberField;
            cancel = true;
        }
        if (cancel) {
            // focusView is never null here, because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            // The same input is given to getOperatorType again, so the code sent as op_code is the
            // one that passed the -1 check.
            inquiryPackages(mobile, Tools.getOperatorType(mobile));
        }
    }

    /**
     * Asks for the packages of the operator. The reply's "pr_list" becomes the "products" extra;
     * a Rightel number also gets the "rightelid" that the reserve request sends back.
     */
    private void inquiryPackages(final String mobile, final int operatorType) {
        JSONObject jsonBody = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, and neither occurs
        // with these values.
        try {
            jsonBody.put("cell_no", mobile);
            jsonBody.put("op_code", operatorType);
            jsonBody.put("p_p", prePostPaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(this, Statics.FINANCIAL_TRANSACTION_INIT_MTI, Statics.INQUIRY_3G_PACKAGE_CHARGE_PR_CODE, jsonBody,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {
                        // Hides the cover for any received reply. jobsWhenResultIsNull hides it on
                        // its own path.
                        loadingContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject result) {
                        try {
                            // getString throws when the reply lacks the list. The catch below then
                            // only logs it, so no screen opens and the cover stays hidden.
                            ArrayList<Internet3GProduct> products = Internet3GProduct.get3gProducts(
                                    result.getExtraData().getString(Statics.PRODUCT_LIST));

                            Intent intent = new Intent(Purchase3GPackageInitiateActivity.this, Purchase3GPackageActivity.class);
                            intent.putExtra("products", products);
                            // The receiving screen must read these exact keys, including the space
                            // in "mobile number".
                            intent.putExtra("mobile number", mobile);
                            intent.putExtra("operatorType", operatorType);
                            intent.putExtra("p_p", prePostPaid);
                            intent.putExtra("opType", Tools.getOperatorName(Purchase3GPackageInitiateActivity.this, operatorType));
                            // Only 71 gives the prepaid label; 72 or any other value gives
                            // postpaid.
                            intent.putExtra("PostPaid", getString(prePostPaid == 71 ? R.string.prepaid_label_fa : R.string.postpaid_label_fa));
                            // The has check lets replies without a Rightel id through, because
                            // getString would throw on a missing key.
                            if (result.getExtraData().has(Statics.RIGHTEL_ID)) {
                                intent.putExtra("rightelid", result.getExtraData().getString(Statics.RIGHTEL_ID));
                            }
                            startActivity(intent);
                            // This screen is not finished, so pressing back from the package list
                            // returns here with the number still typed.
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        // Codes below 1000 show the server's own description. Higher codes are
                        // mapped to a local message.
                        Tools.displaySafeDialog(Purchase3GPackageInitiateActivity.this, new AnnounceDialog(Purchase3GPackageInitiateActivity.this,
                                result.getRespCode() < 1000 ? result.getDescription() : Tools.getErrorMessage(Purchase3GPackageInitiateActivity.this, result.getRespCode()), null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String description) {
                        // The cover must be hidden here as well, since this path reports a missing
                        // reply rather than a received one.
                        loadingContainer.setVisibility(View.GONE);
                        Tools.displaySafeDialog(Purchase3GPackageInitiateActivity.this, new AnnounceDialog(Purchase3GPackageInitiateActivity.this, description, null, 3, null));
                    }
                }).launch();

        Tools.hideSoftKey(this, mobileNumberField);
        loadingContainer.bringToFront();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_3g_package_initiate);
        ToolbarMenu();

        mobileNumberField = findViewById(R.id.act_3g_initiate_et_mobile);
        simTypeGroup = findViewById(R.id.act_3g_initiate_rg_sim_type);
        nextStep = findViewById(R.id.act_3g_initiate_btn_next);
        loadingContainer = findViewById(R.id.act_3g_initiate_loading_container);

        // Any checked id other than the postpaid button maps to 71. For example, ticking the
        // prepaid button sets 71.
        simTypeGroup.setOnCheckedChangeListener((group, checkedId) ->
                prePostPaid = checkedId == R.id.act_3g_initiate_rb_postpaid ? 72 : 71);
        nextStep.setOnClickListener(view -> attempt());
    }

    @Override
    public void onBackPressed() {
        // A task started through getIntent was cleared and has nothing below this screen, so back
        // goes through returnHome instead of simply finishing.
        if (getIntent().hasExtra("devInit")) {
            returnHome();
            return;
        }
        super.onBackPressed();
    }
}
