/*
 * Holds one park item read from JSON by Gson, plus a checked flag, and implements Serializable so
 * Java serialization can write it out whole.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParkModel implements Serializable {

    /**
     * All JSON-backed fields are package-private Strings, including price and the date and time
     * fields, so no format is checked here.
     */
    @SerializedName("price")
    @Expose
    String price;
    @SerializedName("date")
    @Expose
    String date;
    @SerializedName("city")
    @Expose
    String city;
    @SerializedName("end_time")
    @Expose
    String endTime;
    @SerializedName("start_time")
    @Expose
    String startTime;
    @SerializedName("street")
    @Expose
    String street;

    private boolean checked;

    /**
     * The JSON key "id" fills itemId, which getId and setId read and write.
     */
    @SerializedName("id")
    @Expose
    String itemId;

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return itemId;
    }

    public String getPrice() {
        return price;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStreet() {
        return street;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String itemId) {
        this.itemId = itemId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
