/*
 * Shows the outcome of a payment from the "pr_code" and "resp" extras: resp 0, 1 and 2 give
 * success, failure and cancellation, each logged as an event. On success the process code picks
 * the message, and some codes also fill a detail line. A charge pin is also drawn as a QR code of
 * a tel: dial string. The return button opens the map screen when no "shopid" extra was given and
 * otherwise calls onBackPressed.
 */
package com.sollelia.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollelia.app.R;
import com.sollelia.app.data.PinCharge;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.data.Statics;
import com.sollelia.app.karenActivity.MapsActivity;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import org.litepal.LitePal;

public class TransactionResultActivity extends CSActivity {

    private TextView messageTextView;
    private TextView detailTextView;
    private Button returnHome;
    private ImageView pinQrCodeImageView;
    private int processCode = 0;
    /**
     * Only 0, 1 and 2 are handled; any other value leaves the message empty.
     */
    private int state = 0;//successful
    private String serial = "", pin = "";
    /**
     * Stays 0 without a "shopid" extra. It selects the return-button behaviour and is the key for
     * the tele-payment shop lookup.
     */
    private int shopId;

    private void initUI() {
        messageTextView = (TextView) findViewById(R.id.tv_transaction_result_message);
        detailTextView = (TextView) findViewById(R.id.tv_transaction_result_detail);
        pinQrCodeImageView = findViewById(R.id.iv_pin_qr);
        returnHome = findViewById(R.id.btn_return_home);
    }

    @Override
    protected void attempt() {

    }

    @Override
    protected void fillHelp() {

    }


    @Override
    public void onCreate(Bundle dvb_savedInstances) {
        super.onCreate(dvb_savedInstances);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_transaction_result);
        helpIcon.setVisibility(View.INVISIBLE);
        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressbarContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        // getExtras() must be non-null here. getInt returns 0 for a missing key, so an absent
        // "resp" is treated as success.
        processCode = getIntent().getExtras().getInt("pr_code");
        state = getIntent().getExtras().getInt("resp");

        if (getIntent().hasExtra("shopid")) {
            shopId = getIntent().getExtras().getInt("shopid", 0);
        }

        initUI();

        String message = "";
        String detail = "";


        if (state == 2) {
            Tools.logEvent("payment_cancelled");
            message = getString(R.string.tran_result_cancelled);
        } else if (state == 1) {
            Tools.logEvent("payment_failed");
            message = getString(R.string.tran_result_failed);
        } else if (state == 0) {
            Tools.logEvent("payment_succeed");

            // A process code not listed here leaves both message and detail empty.
            switch (processCode) {
                case 100004://wallet

                    message = getString(R.string.tran_result_success_wallet);
                    break;

                case 300000://topup
                    // Without a "pin" extra only the plain top-up message is shown, with no QR
                    // code.
                    PinCharge pinCharge = (PinCharge) getIntent().getExtras().get("pin");

                    if (pinCharge == null) {
                        message = getString(R.string.tran_result_success_topup);
                    } else {
                        message = getString(R.string.tran_result_success_pin_message);
                        detail = pinCharge.getString(this);
                        pin = pinCharge.getChargePin();

                        // USSD code used to redeem the charge pin
                        String opCode = "";
                        // Operator types other than 1, 2 and 3 leave opCode empty, giving a dial
                        // string of the form "tel:**…".
                        switch (pinCharge.getOperatorType()) {
                            case 1:
                                opCode = "140";
                                break;
                            case 2:
                            case 3:
                                opCode = "141";
                                break;
                        }

                        pinQrCodeImageView.setVisibility(View.VISIBLE);

                        QRCodeWriter writer = new QRCodeWriter();
                        try {
                            String pinText;

                            // "%23" is the URL encoding of '#'. Operator 1 gets a '#' before and
                            // after the pin; the others get one only after it. With opCode "141"
                            // and pin P, the result is "tel:*141*P%23".
                            if (pinCharge.getOperatorType() == 1)
                                pinText = "tel:*" + opCode + "*" + "%23" + pin + "%23";
                            else
                                pinText = "tel:*" + opCode + "*" + pin + "%23";

                            // The 512×512 matrix is copied pixel by pixel into a bitmap, 262,144
                            // setPixel calls, black for set modules and white otherwise.
                            BitMatrix bitMatrix = writer.encode(pinText, BarcodeFormat.QR_CODE, 512, 512);
                            int width = bitMatrix.getWidth();
                            int height = bitMatrix.getHeight();
                            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                            for (int x = 0; x < width; x++) {
                                for (int y = 0; y < height; y++) {
                                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                }
                            }
                            pinQrCodeImageView.setImageBitmap(bmp);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 310000://package
                    message = getString(R.string.tran_result_success_package);
                    break;

                case 320000://bill
                    message = getString(R.string.tran_result_success_bill);
                    break;

                case 340000://simCard
                    message = getString(R.string.tran_result_success_simcard);

                    // Needs a non-null "simcard" extra of type SimcardProduct; otherwise the cast
                    // or the call throws.
                    detail = ((SimcardProduct) getIntent().getExtras().get("simcard")).getString(this);
                    break;

                case 600000://charity
                    message = getString(R.string.tran_result_success_charity);
                    break;

                case 700000://tele payment
                    // Needs a stored ShopModel row for shopId, because findFirst gives null when
                    // none matches. The word "shop" in the message is replaced with the shop's
                    // getTitleFa text.
                    ShopModel shop = LitePal.where(" shopid = ? ", String.valueOf(shopId)).findFirst(ShopModel.class);
                    message = getString(R.string.tran_result_success_telepayment).replace("shop", shop.getTitleFa());
                    break;
            }
        }

        messageTextView.setText(message);
        detailTextView.setText(detail);

        // With shopId 0, the map screen is started with a fade and this one finished; with a shop
        // id, onBackPressed runs instead.
        returnHome.setOnClickListener(v -> {
            if (shopId == 0) {
                startActivity(new Intent(this, MapsActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                onBackPressed();
            }
        });
    }

}
