/*
 * Models a shop cashier with an id and a title. Gson fills it from JSON, and Android can pass it
 * as a Parcelable or serialize it. writeToParcel writes id then title, and the Parcel constructor,
 * called through CREATOR, reads them back in that order.
 */
package com.sollelia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopCashier implements Serializable, Parcelable {

    private final static long serialVersionUID = 8945527099318281888L;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;

    public ShopCashier() {
    }

    /**
     * The read order must match writeToParcel. readValue returns null for a null written value, so
     * id and title may come back null.
     */
    protected ShopCashier(Parcel in) {
        this.id = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.title = ((String) in.readValue((String.class.getClassLoader())));
    }

    public int describeContents() {
        return 0;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(title);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild ShopCashier instances and arrays
     * from a Parcel.
     */
    public final static Creator<ShopCashier> CREATOR = new Creator<ShopCashier>() {


        @SuppressWarnings({
                "unchecked"
        })
        public ShopCashier createFromParcel(Parcel in) {
            return new ShopCashier(in);
        }

        public ShopCashier[] newArray(int size) {
            return (new ShopCashier[size]);
        }

    };

}
