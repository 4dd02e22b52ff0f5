/*
 * Maps a bill summary response through Gson. The total, bill count and tag number are kept as the
 * JSON strings, and the "items" array becomes a list of HighWayModel.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HighWayMainModel {


    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;
    @SerializedName("billCount")
    @Expose
    private String billCount;
    @SerializedName("tagNumber")
    @Expose
    private String tagNumber;
    /**
     * Filled from the JSON key "items", and it stays null when that key is absent, so callers must
     * check for null before iterating.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<HighWayModel> highWayModel = null;

    public String getBillCount() {
        return billCount;
    }

    public void setBillCount(String billCount) {
        this.billCount = billCount;
    }

    public ArrayList<HighWayModel> getHighWayModel() {
        return highWayModel;
    }

    public void setHighWayModel(ArrayList<HighWayModel> highWayModel) {
        this.highWayModel = highWayModel;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public void setTagNumber(String tagNumber) {
        this.tagNumber = tagNumber;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

}
