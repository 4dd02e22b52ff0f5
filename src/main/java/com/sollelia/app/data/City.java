/*
 * Represents a city record that travels three ways: Gson maps the JSON keys named in
 * @SerializedName, LitePal persists it with each field marked for AES encryption, and Parcelable
 * passes it between Android components. writeToParcel and the Parcel constructor must handle the
 * six fields in the same order, because values are read back by position. All fields are boxed
 * types, so a value missing from the JSON stays null rather than becoming 0 or false.
 */
package com.sollelia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class City extends LitePalSupport implements Serializable, Parcelable {


    private final static long serialVersionUID = 7559108905997271866L;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("isNew")
    private Boolean isNew;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("Id")
    private Integer id;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("ProvinceId")
    private Integer provinceId;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("Title")
    private String title;
    /**
     * Rebuilds City objects from a parcel by delegating to the protected Parcel constructor;
     * newArray supplies typed arrays of the requested size.
     */
    public final static Parcelable.Creator<City> CREATOR = new Creator<City>() {


        @SuppressWarnings({
                "unchecked"
        })
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        public City[] newArray(int size) {
            return (new City[size]);
        }

    };
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("Lat")
    private String lat;
    /**
     * The leading underscore is needed because long is a Java keyword; the JSON key is "Long", and
     * the accessors are getLong and setLong.
     */
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("Long")
    private String _long;

    public City() {
    }

    /**
     * readValue returns the boxed object that writeValue stored, including null, so null fields
     * survive the round trip; the read order isNew, id, provinceId, title, lat, long mirrors
     * writeToParcel.
     */
    protected City(Parcel in) {
        this.isNew = ((Boolean) in.readValue(Boolean.class.getClassLoader()));
        this.id = ((Integer) in.readValue(Integer.class.getClassLoader()));
        this.provinceId = ((Integer) in.readValue(Integer.class.getClassLoader()));
        this.title = ((String) in.readValue(String.class.getClassLoader()));
        this.lat = ((String) in.readValue(String.class.getClassLoader()));
        this._long = ((String) in.readValue(String.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLong() {
        return _long;
    }

    public void setLong(String _long) {
        this._long = _long;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(isNew);
        dest.writeValue(id);
        dest.writeValue(provinceId);
        dest.writeValue(title);
        dest.writeValue(lat);
        dest.writeValue(_long);
    }
}
