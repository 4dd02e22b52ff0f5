/*
 * Traffic bill summary for one tag number, mapped from JSON by Gson. Unlike the violation
 * summaries, its entries come from the JSON key "items" and are read into TrafficModel objects.
 * The total and count stay as strings.
 */
package com.sollelia.app.data.guild;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollelia.app.data.TrafficModel;

import java.util.ArrayList;

public class TrafficMainModel{
    @Expose
    @SerializedName("totalAmount")
    private String totalAmount;
    @Expose
    @SerializedName("tagNumber")
    private String tagNumber;
    @Expose
    @SerializedName("billCount")
    private String billCount;
    /**
     * Filled only from "items"; a payload that uses "bills" instead leaves this list null.
     */
    @Expose
    @SerializedName("items")
     private ArrayList<TrafficModel> trafficModel;

    public TrafficMainModel() {
    }

    public String getBillCount() {
        return billCount;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * Returns the field itself, so changes callers make to the list show up in this model.
     */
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
}
