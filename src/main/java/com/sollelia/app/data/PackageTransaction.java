/*
 * Records one package purchase as a LitePal entity with every field marked for AES encryption.
 * Values are set only through the four-argument constructor and read back through getters, since
 * there are no setters.
 */
package com.sollelia.app.data;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class PackageTransaction extends LitePalSupport implements Serializable {


    @Encrypt(algorithm = "AES")
    private long amount;
    @Encrypt(algorithm = "AES")
    private int id;
    @Encrypt(algorithm = "AES")
    private String mobileNumber = "";
    @Encrypt(algorithm = "AES")
    private int packageCode;
    @Encrypt(algorithm = "AES")
    private String paymentTrace = "";


    public PackageTransaction(String mobileNumber, int packageCode, long amount, String paymentTrace) {
        this.mobileNumber = mobileNumber;
        this.packageCode = packageCode;
        this.amount = amount;
        this.paymentTrace = paymentTrace;
    }


    public long getAmount() {
        return amount;
    }

    public int getId() {
        return id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public int getPackageCode() {
        return packageCode;
    }

    public String getPaymentTrace() {
        return paymentTrace;
    }


}
