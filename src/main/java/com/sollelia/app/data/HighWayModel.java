package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One highway toll bill of the "items" list, read by Gson. Price and date arrive as strings;
 * the date has a "T" between date and time. checked is the local selection state of its row.
 */
public class HighWayModel {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("date")
    @Expose
    private String date;

    private boolean checked;

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
