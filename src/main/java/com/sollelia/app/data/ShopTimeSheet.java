/*
 * Holds one time-sheet entry for a shop: a day number, an active flag, and start and end times as
 * text, mapped from JSON by Gson. It can be sent between Android components as a Parcelable or
 * through Java serialization. The Parcel constructor must read the nine fields in the order
 * writeToParcel writes them.
 */
package com.sollelia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopTimeSheet implements Serializable, Parcelable
{

    /**
     * isNew comes from the JSON key "isNew" and, like the other fields, is boxed, so it is null
     * when absent.
     */
    @Expose
    @SerializedName("isNew")
    private Boolean isNew;
    @Expose
    @SerializedName("Id")
    private Integer id;
    @Expose
    @SerializedName("ShopId")
    private Integer shopId;
    @Expose
    @SerializedName("DayNumber")
    private Integer dayNumber;
    @Expose
    @SerializedName("IsActive")
    private Boolean isActive;
    @Expose
    @SerializedName("StartTime")
    private String startTime;
    @Expose
    @SerializedName("EndTime")
    private String endTime;
    @Expose
    @SerializedName("CreatedOn")
    private String createdOn;
    /**
     * Typed Object, so Gson stores whatever JSON value arrives: null, a String, a Double, a
     * Boolean, or a map or list for nested data.
     */
    @Expose
    @SerializedName("ModifiedOn")
    private Object modifiedOn;
    /**
     * Java serialization version; objects serialized under another value fail to deserialize.
     */
    private final static long serialVersionUID = -4332476471450572656L;

    public ShopTimeSheet() {
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public Integer getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(Integer dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public Object getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Object modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Reads the nine values in writeToParcel's order; a mismatch would cast a value to the wrong
     * type and throw ClassCastException.
     */
    protected ShopTimeSheet(Parcel in) {
        this.isNew = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.id = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.shopId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.dayNumber = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.isActive = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.startTime = ((String) in.readValue((String.class.getClassLoader())));
        this.endTime = ((String) in.readValue((String.class.getClassLoader())));
        this.createdOn = ((String) in.readValue((String.class.getClassLoader())));
        // readValue rebuilds modifiedOn as whatever type writeValue tagged, for example a String
        // or a Map, so readers of getModifiedOn must check its type.
        this.modifiedOn = ((Object) in.readValue((Object.class.getClassLoader())));
    }

    /**
     * Factory the Parcelable machinery finds by name; it rebuilds objects through the Parcel
     * constructor and allocates arrays of the requested size.
     */
    public static final Parcelable.Creator<ShopTimeSheet> CREATOR = new Parcelable.Creator<ShopTimeSheet>() {
        @Override
        public ShopTimeSheet createFromParcel(Parcel source) {
            return new ShopTimeSheet(source);
        }

        @Override
        public ShopTimeSheet[] newArray(int size) {
            return new ShopTimeSheet[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(isNew);
        dest.writeValue(id);
        dest.writeValue(shopId);
        dest.writeValue(dayNumber);
        dest.writeValue(isActive);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(createdOn);
        // writeValue throws a RuntimeException when modifiedOn holds a type Parcel cannot marshal;
        // null, String, boxed numbers, Map and List are accepted.
        dest.writeValue(modifiedOn);
    }
}
