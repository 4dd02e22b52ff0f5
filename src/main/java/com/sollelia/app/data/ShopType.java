package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "shoptype" list of the shop-type inquiry (120003), read by Gson. Only its
 * title is shown, in the shop-type spinner.
 */
public class ShopType {

    @SerializedName("title")
    @Expose
    private String title;

    public String getTitle() {
        return title;
    }
}
