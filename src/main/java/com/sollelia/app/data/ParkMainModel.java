/*
 * Maps a JSON response carrying a tag number, a list of park items and their totals onto fields
 * through Gson's @SerializedName names, with only getters and setters.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ParkMainModel {

    @SerializedName("tagNumber")
    @Expose
    private String tagNumber;
    /**
     * The JSON key "items" fills parkModels, which stays null if the key is absent.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<ParkModel> parkModels;
    /**
     * totalAmount and billCount arrive as text, so callers parse them if they need numbers.
     */
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;

    @SerializedName("billCount")
    @Expose
    private String billCount;

    public String getBillCount() {
        return billCount;
    }

    public ArrayList<ParkModel> getParkModels() {
        return parkModels;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setBillCount(String billCount) {
        this.billCount = billCount;
    }

    public void setParkModels(ArrayList<ParkModel> parkModels) {
        this.parkModels = parkModels;
    }

    public void setTagNumber(String tagNumber) {
        this.tagNumber = tagNumber;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
