/*
 * Represents a province record that Gson reads from JSON, LitePal stores with AES-marked fields,
 * and Android can pass as a Parcelable. writeToParcel writes the six fields with writeValue, and
 * the Parcel constructor reads them back in the same order through CREATOR. Serializable is also
 * supported with a fixed serialVersionUID.
 */
package com.sollelia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class Province extends LitePalSupport implements Serializable, Parcelable {

    /**
     * Serialized forms stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = -1372195312921191210L;
    @SerializedName("isNew")
    @Expose
    @Encrypt(algorithm = "AES")
    private Boolean isNew;
    @SerializedName("Id")
    @Expose
    @Encrypt(algorithm = "AES")
    private Integer id;
    @SerializedName("CountryId")
    @Expose
    @Encrypt(algorithm = "AES")
    private Integer countryId;
    @SerializedName("Title")
    @Expose
    @Encrypt(algorithm = "AES")
    private String title;
    @SerializedName("Lat")
    @Expose
    @Encrypt(algorithm = "AES")
    private String lat;
    /**
     * The JSON key "Long" fills _long, which getLong and setLong expose.
     */
    @SerializedName("Long")
    @Expose
    @Encrypt(algorithm = "AES")
    private String _long;
    /**
     * CREATOR rebuilds instances from a Parcel through the protected constructor and sizes arrays
     * for Parcel array reads.
     */
    public final static Creator<Province> CREATOR = new Creator<Province>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Province createFromParcel(Parcel in) {
            return new Province(in);
        }


        public Province[] newArray(int size) {
            return new Province[size];
        }


    };

    public Province() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering only one side
     * would put values into the wrong fields or fail the casts. readValue keeps nulls, so absent
     * wrapper values come back as null.
     */
    protected Province(Parcel in) {
        this.isNew = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.id = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.countryId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.title = ((String) in.readValue((String.class.getClassLoader())));
        this.lat = ((String) in.readValue((String.class.getClassLoader())));
        this._long = ((String) in.readValue((String.class.getClassLoader())));
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public String getLat() {
        return lat;
    }

    public String getLong() {
        return _long;
    }

    public String getTitle() {
        return title;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLong(String _long) {
        this._long = _long;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(isNew);
        dest.writeValue(id);
        dest.writeValue(countryId);
        dest.writeValue(title);
        dest.writeValue(lat);
        dest.writeValue(_long);
    }


}
