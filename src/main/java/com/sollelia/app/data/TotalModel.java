/*
 * Holds request totals that Gson reads from a JSON object keyed TotalReq, TotalSuccess,
 * TotalSuccessAmount, TotalFaild and TotalFaildAmount, exposed through plain getters and setters.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TotalModel {

    public int getTotalFaild() {
        return totalFaild;
    }

    public int getTotalFaildAmount() {
        return totalFaildAmount;
    }

    public int getTotalReq() {
        return totalReq;
    }

    public int getTotalSuccess() {
        return totalSuccess;
    }

    public int getTotalSuccessAmount() {
        return totalSuccessAmount;
    }

    public void setTotalFaild(int totalFaild) {
        this.totalFaild = totalFaild;
    }

    public void setTotalFaildAmount(int totalFaildAmount) {
        this.totalFaildAmount = totalFaildAmount;
    }

    public void setTotalReq(int totalReq) {
        this.totalReq = totalReq;
    }

    public void setTotalSuccess(int totalSuccess) {
        this.totalSuccess = totalSuccess;
    }

    public void setTotalSuccessAmount(int totalSuccessAmount) {
        this.totalSuccessAmount = totalSuccessAmount;
    }

    /**
     * The SerializedName keys, not the field names, decide the JSON mapping, so renaming a field
     * is harmless but changing a key breaks parsing. The fields are primitive ints: an absent key
     * leaves 0, and a fractional or out-of-int-range value makes Gson fail.
     */
    @SerializedName("TotalReq")
    @Expose
     int totalReq;
    @SerializedName("TotalSuccess")
    @Expose
     int totalSuccess;
    @SerializedName("TotalSuccessAmount")
    @Expose
     int totalSuccessAmount;

    @SerializedName("TotalFaild")
    @Expose
     int totalFaild;
    @SerializedName("TotalFaildAmount")
    @Expose
     int totalFaildAmount;


}
