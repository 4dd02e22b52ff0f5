/*
 * Lets the user email a support report about one stored shop. onCreate reads the shop id from the
 * intent and loads the matching ShopModel from LitePal. init fills the name and phone fields from
 * that shop and wires the send button to sendReport. sendReport checks the typed fields and hands
 * a prefilled mailto intent to the system chooser.
 */
package com.sollelia.app.karenActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.HelpItem;
import com.sollelia.app.data.ShopModel;

import org.litepal.LitePal;

public class ShopSupportActivity extends CSActivity {

    private String shopId;
    private ShopModel shopModel;
    private EditText etSubject, etDesc, etCellPhone;

    /**
     * The id travels under the "shopId" extra, the key onCreate checks for.
     */
    public static Intent getIntent(Context context, String shopId) {
        Intent intent = new Intent(context, ShopSupportActivity.class);
        intent.putExtra("shopId", shopId);
        return intent;
    }

    @Override
    protected void attempt() throws Exception {

    }

    @Override
    protected void fillHelp() {
        helps.add(new HelpItem(getString(R.string.KH_SHOP_SUPPORT_TITLE), getString(R.string.KH_SHOP_SUPPORT_BODY), 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_support);

        // Without the extra, shopId stays null, and TextUtils.isEmpty below treats null as empty,
        // so no lookup runs and the screen finishes.
        if (getIntent().hasExtra("shopId"))
            shopId = getIntent().getStringExtra("shopId");

        // The shop is looked up only when an id arrived. The shopid column is matched as a string
        // and the first row is taken. With no stored shop there is no shop to report on, so the
        // screen closes.
        if (!TextUtils.isEmpty(shopId)) {
            shopModel = LitePal.where(" shopid = ? ", String.valueOf(shopId)).findFirst(ShopModel.class);
        }
        if (shopModel == null) {
            finish();
            return;
        }
        // init runs only once shopModel is non-null, so init and sendReport can dereference it
        // without checks.
        init();
    }

    private void init() {
        TextView etName = findViewById(R.id.act_support_tv_name);
        etSubject = findViewById(R.id.act_support_tv_subject);
        etCellPhone = findViewById(R.id.act_support_tv_cellphone);
        etDesc = findViewById(R.id.act_support_tv_desc);
        Button btnSendReport = findViewById(R.id.act_support_btn_send);

        etName.setText(shopModel.getTitleFa());
        // The stored cell number is only a prefill; the user may edit it, and validation checks
        // whatever the field holds at send time.
        etCellPhone.setText(shopModel.getCellNumber());

        btnSendReport.setOnClickListener(view -> sendReport());
    }

    private void sendReport() {
        // The body starts with the shop name and id before validation; it is a local string, so a
        // failed check simply discards it.
        String body = "نام فروشگاه: " + shopModel.getTitleFa() + "\n";
        body += "shopid = " + shopModel.getShopid() + "\n";

        // Checks run in order and stop at the first failure, so only one field shows an error per
        // tap. The phone must start with "09" and be exactly 11 characters: "09123456789" passes,
        // while "9123456789" (10 characters) and "08123456789" fail.
        if (TextUtils.isEmpty(etSubject.getText().toString()))
            etSubject.setError("موضوع را وارد نمایید.");
        else if (TextUtils.isEmpty(etCellPhone.getText().toString()) || !etCellPhone.getText().toString().startsWith("09") || etCellPhone.getText().toString().length() != 11)
            etCellPhone.setError("شماره تماس صحیح وارد نمایید.");
        else if (TextUtils.isEmpty(etDesc.getText().toString()))
            etDesc.setError("توضیحات را وارد نمایید.");
        else {
            body += "شماره تماس: " + etCellPhone.getText().toString() + "\n \n";
            body += "توضیحات: " + "\n" + etDesc.getText().toString() + "\n \n \n";
            body += "from device " + KarenApplication.getDeviceIdentifier();

            // ACTION_SENDTO with a mailto URI limits the targets to email apps; the address comes
            // from the support_email resource.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getString(R.string.support_email), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, etSubject.getText().toString());
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);

            // If no activity can handle the chooser, ActivityNotFoundException is caught and a
            // short toast is shown instead of crashing.
            try {
                startActivity(Intent.createChooser(emailIntent, "ارسال ایمیل ..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "ارسال پیام با مشکل مواجه شد.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
