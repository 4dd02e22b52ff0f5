/*
 * Holds one charge purchase as a LitePal-persisted row, with every field marked for AES encryption
 * in storage. The constructor fills every field except id, and the class has only getters, so
 * after construction the values can only be read. Serializable lets the whole object be passed
 * between components.
 */
package com.sollelia.app.data;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class ChargeTransaction extends LitePalSupport implements Serializable
{
    @Encrypt(algorithm = "AES")
    private int id;
    @Encrypt(algorithm = "AES")
    private String userMobileNumber = "";
    @Encrypt(algorithm = "AES")
    private String paymentTrace = "";
    @Encrypt(algorithm = "AES")
    private int chargeType;
    @Encrypt(algorithm = "AES")
    private int operatorType;
    @Encrypt(algorithm = "AES")
    private long displayAmount;

    public ChargeTransaction(int chargeType, String userMobileNumber, int operatorType, long displayAmount, String paymentTrace) {
        this.chargeType = chargeType;
        this.userMobileNumber = userMobileNumber;
        this.operatorType = operatorType;
        this.displayAmount = displayAmount;
        this.paymentTrace = paymentTrace;
    }

    public int getChargeType() {
        return this.chargeType;
    }

    public long getDisplayAmount() {
        return this.displayAmount;
    }

    public int getId() {
        return this.id;
    }

    public int getOperatorType() {
        return this.operatorType;
    }

    public String getPaymentTrace() {
        return this.paymentTrace;
    }

    public String getUserMobileNumber() {
        return this.userMobileNumber;
    }
}
