/*
 * Holds one shop's id and vote, read from JSON by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable through CREATOR. The Parcel constructor reads id then
 * vote, the same order writeToParcel writes them. If either side changes that order, values land
 * in the wrong field and the casts fail.
 */
package com.sollelia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopVote implements Serializable, Parcelable {

    private final static long serialVersionUID = 3435994029863458767L;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("vote")
    @Expose
    private Double vote;

    public final static Parcelable.Creator<ShopVote> CREATOR = new Creator<ShopVote>() {


        public ShopVote createFromParcel(Parcel in) {
            return new ShopVote(in);
        }

        public ShopVote[] newArray(int size) {
            return (new ShopVote[size]);
        }

    };

    /**
     * writeValue records a null as a null marker, so readValue returns null and a missing id or
     * vote is still null after parcelling.
     */
    protected ShopVote(Parcel in) {
        this.id = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.vote = ((Double) in.readValue((Double.class.getClassLoader())));
    }

    public ShopVote() {
    }

    public int describeContents() {
        return 0;
    }

    public Integer getId() {
        return id;
    }

    public Double getVote() {
        return vote;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setVote(Double vote) {
        this.vote = vote;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(vote);
    }

}
