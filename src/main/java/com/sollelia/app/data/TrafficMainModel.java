/*
 * Gson target for a JSON object with tagNumber, billCount, totalAmount and an items array, whose
 * elements are held as TrafficModel objects.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrafficMainModel {
    @SerializedName("tagNumber")
    @Expose
    private String tagNumber;
    /**
     * Count and total are kept as the Strings received, so any arithmetic on them needs parsing
     * first.
     */
    @SerializedName("billCount")
    @Expose
    private String billCount;
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;


    public String getBillCount() {
        return billCount;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public ArrayList<TrafficModel> getTrafficModel() {
        return trafficModel;
    }

    public void setBillCount(String billCount) {
        this.billCount = billCount;
    }

    public void setTagNumber(String tagNumber) {
        this.tagNumber = tagNumber;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTrafficModel(ArrayList<TrafficModel> trafficModel) {
        this.trafficModel = trafficModel;
    }

    /**
     * Maps the JSON key items. If the key is absent, the list stays null rather than empty.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<TrafficModel> trafficModel;
}
