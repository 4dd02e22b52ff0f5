/*
 * Stores one purchased charge or card code as a LitePal entity with every field marked for AES
 * encryption, and builds display text for it. getString composes a multi-line message from string
 * resources, the formatted amount and the operator name from Tools. getStringCard gives a shorter
 * serial-and-code form.
 */
package com.sollelia.app.data;

import android.content.Context;

import com.sollelia.app.R;
import com.sollelia.app.utilities.Tools;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class PinCharge extends LitePalSupport implements Serializable  {

    @Encrypt(algorithm = "AES")
    private long amount;
    @Encrypt(algorithm = "AES")
    private String chargePin;
    @Encrypt(algorithm = "AES")
    private String chargeSerial;
    @Encrypt(algorithm = "AES")
    private int id;
    @Encrypt(algorithm = "AES")
    private boolean isConsumed;
    @Encrypt(algorithm = "AES")
    private int operatorType;
    @Encrypt(algorithm = "AES")
    private String purchaseTime;

    public PinCharge() {
    }

    /**
     * Takes every field except id, while the no-argument constructor above leaves all fields at
     * their defaults.
     */
    public PinCharge(String chargeSerial, String chargePin, int operatorType, boolean isConsumed, long amount, String purchaseTime) {
        this.chargeSerial = chargeSerial;
        this.chargePin = chargePin;
        this.operatorType = operatorType;
        this.isConsumed = isConsumed;
        this.amount = amount;
        this.purchaseTime = purchaseTime;
    }

    public long getAmount() {
        return amount;
    }

    public String getChargePin() {
        return chargePin;
    }

    public String getChargeSerial() {
        return chargeSerial;
    }

    public int getId() {
        return id;
    }

    public int getOperatorType() {
        return operatorType;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * The first line joins the charge label, the amount, the currency unit and the operator name
     * for getOperatorType, separated by spaces. The amount is first turned into text, so 10000
     * becomes "10000" before Tools.formatPriceToFarsi formats it. After that, the serial label,
     * serial, pin label and pin each take their own line.
     */
    public String getString(Context context) {
        String returnVal = context.getString(R.string.pin_charge_label_fa)
                + " "
                + Tools.formatPriceToFarsi(getAmount() + "")
                + " "
                + context.getString(R.string.amount_unit_irr_fa2)
                + " "
                + Tools.getOperatorName(context, getOperatorType()) + "\n"
                + context.getString(R.string.serial_charge) + "\n" + getChargeSerial() + "\n" + context.getString(R.string.pin_charge) + "\n" + getChargePin();



        return returnVal;
    }


    /**
     * Builds two lines, each a resource label followed by four spaces and the value: the
     * serial_card label with chargeSerial, then the active_code label with chargePin.
     */
    public String getStringCard(Context context) {
        String returnVal = context.getString(R.string.serial_card) + "    " + getChargeSerial()
                + "\n" + context.getString(R.string.active_code) + "    " + getChargePin();
        return returnVal;
    }

    public boolean isConsumed() {
        return isConsumed;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }


    public void setChargePin(String chargePin) {
        this.chargePin = chargePin;
    }

    public void setChargeSerial(String chargeSerial) {
        this.chargeSerial = chargeSerial;
    }

    public void setConsumed(boolean consumed) {
        isConsumed = consumed;
    }

    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }


    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }


}
