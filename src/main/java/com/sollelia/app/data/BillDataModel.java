/*
 * Bill record filled and written by Gson, with each of its eight String fields tied to a JSON key
 * of the same name through @SerializedName. Amount and dates stay as strings exactly as they
 * appear in the JSON, and no parsing or checking is done. The getters and setters only read and
 * write the fields.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillDataModel {

    @SerializedName("payId")
    @Expose
    String payId;
    @SerializedName("billId")
    @Expose
    String billId ;
    @SerializedName("amount")
    @Expose
    String amount;
    @SerializedName("previousCheck")
    @Expose
    String previousCheck ;
    @SerializedName("currentCheck")
    @Expose
    String currentCheck;
    @SerializedName("paymentDate")
    @Expose
    String paymentDate;
    @SerializedName("address")
    @Expose
    String address;
    @SerializedName("owner")
    @Expose
    String owner;

    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getBillId() {
        return billId;
    }

    public String getCurrentCheck() {
        return currentCheck;
    }

    public String getOwner() {
        return owner;
    }

    public String getPayId() {
        return payId;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPreviousCheck() {
        return previousCheck;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setCurrentCheck(String currentCheck) {
        this.currentCheck = currentCheck;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPreviousCheck(String previousCheck) {
        this.previousCheck = previousCheck;
    }
}
