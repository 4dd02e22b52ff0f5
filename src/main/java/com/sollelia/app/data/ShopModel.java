/*
 * Describes a shop as returned by the server, which Gson maps through @SerializedName keys, and
 * stores it locally through LitePal. The LitePalSupport base supplies save, update and delete
 * against an SQLite table built from these fields. Most columns carry LitePal's @Encrypt(algorithm
 * = "AES"), so their values are encrypted when written to the database and decrypted when queried.
 * The class also has Parcel read and write methods and a CREATOR, which must list fields in the
 * same order.
 */
package com.sollelia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class ShopModel extends LitePalSupport implements Serializable {
    Integer id;
    /**
     * The key "shopid" is all lower case, unlike the capitalised keys of the other fields, and
     * must match the server spelling exactly.
     */
    @Expose
    @SerializedName("shopid")
    @Encrypt(algorithm = "AES")
    private Integer shopid;
    @Expose
    @SerializedName("TitleFa")
    @Encrypt(algorithm = "AES")
    private String titleFa;
    @Expose
    @SerializedName("TitleEn")
    @Encrypt(algorithm = "AES")
    private String titleEn;
    @Expose
    @SerializedName("Address")
    @Encrypt(algorithm = "AES")
    private String address;
    @Expose
    @SerializedName("ShopType")
    @Encrypt(algorithm = "AES")
    private Integer shopType;
    /**
     * Province, guild and city ids are boxed Integers, so an absent key stays null instead of 0.
     */
    @Expose
    @SerializedName("ProvinceId")
    @Encrypt(algorithm = "AES")
    private Integer provinceId;
    @Expose
    @SerializedName("GuildId")
    @Encrypt(algorithm = "AES")
    private Integer guildId;
    @Expose
    @SerializedName("CityId")
    @Encrypt(algorithm = "AES")
    private Integer cityId;
    @Expose
    @SerializedName("CellNumber")
    @Encrypt(algorithm = "AES")
    private String cellNumber;
    @Expose
    @SerializedName("PhoneNumber")
    @Encrypt(algorithm = "AES")
    private String phoneNumber;
    /**
     * Coordinates arrive as one string; this class does not split or parse them.
     */
    @Expose
    @SerializedName("LatLong")
    @Encrypt(algorithm = "AES")
    private String latLong;
    @Expose
    @SerializedName("Description")
    @Encrypt(algorithm = "AES")
    private String description;
    /**
     * Boxed Boolean that is null when the key is absent, so unboxing it into a boolean throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("IsActive")
    @Encrypt(algorithm = "AES")
    private Boolean isActive;
    @Expose
    @SerializedName("Liked")
    private Boolean liked;
    @Expose
    @SerializedName("TerminalId")
    @Encrypt(algorithm = "AES")
    private String terminalId;
    @Expose
    @SerializedName("Thump")
    @Encrypt(algorithm = "AES")
    private String thump;
    @Expose
    @SerializedName("CreatedOn")
    @Encrypt(algorithm = "AES")
    private String createdOn;
    @Expose
    @SerializedName("ModifiedOn")
    @Encrypt(algorithm = "AES")
    private String modifiedOn;
    /**
     * rate is kept as text, so any numeric use must parse it and handle null.
     */
    @Expose
    @SerializedName("Rate")
    @Encrypt(algorithm = "AES")
    private String rate;
    @Expose
    @SerializedName("Owner")
    @Encrypt(algorithm = "AES")
    private Boolean Owner;

    /**
     * Pins the Java serialization version; changing it breaks reading objects serialized with the
     * old value.
     */
    private final static long serialVersionUID = -7138723408286514216L;

    /**
     * getActive and getIsActive both return isActive, and setActive and setIsActive both write it,
     * so either pair reads and changes the same value.
     */
    public Boolean getActive() {
        return isActive;
    }

    public String getAddress() {
        return address;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDescription() {
        return description;
    }

    public Integer getGuildId() {
        return guildId;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getLatLong() {
        return latLong;
    }

    public Boolean getLiked() {
        return liked;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public Boolean getOwner() {
        return Owner;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public String getRate() {
        return rate;
    }

    public Integer getShopType() {
        return shopType;
    }

    public Integer getShopid() {
        return shopid;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getThump() {
        return thump;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleFa() {
        return titleFa;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCellNumber(String cell_number) {
        this.cellNumber = cell_number;
    }

    public void setCityId(Integer city_id) {
        this.cityId = city_id;
    }

    public void setCreatedOn(String created_on) {
        this.createdOn = created_on;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGuildId(Integer guild_id) {
        this.guildId = guild_id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsActive(Boolean is_active) {
        this.isActive = is_active;
    }

    public void setLatLong(String lat_long) {
        this.latLong = lat_long;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setModifiedOn(String modified_on) {
        this.modifiedOn = modified_on;
    }

    public void setOwner(Boolean owner) {
        this.Owner = owner;
    }

    public void setPhoneNumber(String phone_number) {
        this.phoneNumber = phone_number;
    }

    public void setProvinceId(Integer province_id) {
        this.provinceId = province_id;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setShopType(Integer shop_type) {
        this.shopType = shop_type;
    }

    public void setShopid(Integer shopid) {
        this.shopid = shopid;
    }

    public void setTerminalId(String terminal_id) {
        this.terminalId = terminal_id;
    }

    public void setThump(String thump) {
        this.thump = thump;
    }

    public void setTitleEn(String title_en) {
        this.titleEn = title_en;
    }

    public void setTitleFa(String title_fa) {
        this.titleFa = title_fa;
    }

    /**
     * Reads nineteen values in writeToParcel's order; id and Owner are neither written nor read,
     * so an object rebuilt from a Parcel has both null.
     */
    protected ShopModel(Parcel in) {
        this.shopid = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.titleFa = ((String) in.readValue((String.class.getClassLoader())));
        this.titleEn = ((String) in.readValue((String.class.getClassLoader())));
        this.address = ((String) in.readValue((String.class.getClassLoader())));
        this.shopType = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.provinceId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.guildId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.cityId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.cellNumber = ((String) in.readValue((String.class.getClassLoader())));
        this.phoneNumber = ((String) in.readValue((String.class.getClassLoader())));
        this.latLong = ((String) in.readValue((String.class.getClassLoader())));
        this.description = ((String) in.readValue((String.class.getClassLoader())));
        this.isActive = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.liked = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.terminalId = ((String) in.readValue((String.class.getClassLoader())));
        this.thump = ((String) in.readValue((String.class.getClassLoader())));
        this.createdOn = ((String) in.readValue((String.class.getClassLoader())));
        this.modifiedOn = ((String) in.readValue((String.class.getClassLoader())));
        this.rate = ((String) in.readValue((String.class.getClassLoader())));
    }

    /**
     * Returns CREATOR, which rebuilds ShopModel objects through the Parcel constructor.
     */
    public static Parcelable.Creator<ShopModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Static accessor for the serialization version constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * No-argument constructor that LitePal and Gson use to create instances before filling fields;
     * every field starts null.
     */
    public ShopModel() {
    }

    /**
     * Factory looked up by the name CREATOR; createFromParcel delegates to the Parcel constructor,
     * and newArray allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ShopModel> CREATOR = new Parcelable.Creator<ShopModel>() {
        @Override
        public ShopModel createFromParcel(Parcel source) {
            return new ShopModel(source);
        }

        @Override
        public ShopModel[] newArray(int size) {
            return new ShopModel[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Each writeValue prefixes a type tag, so null fields round-trip as null; any field added here
     * must be read at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(shopid);
        dest.writeValue(titleFa);
        dest.writeValue(titleEn);
        dest.writeValue(address);
        dest.writeValue(shopType);
        dest.writeValue(provinceId);
        dest.writeValue(guildId);
        dest.writeValue(cityId);
        dest.writeValue(cellNumber);
        dest.writeValue(phoneNumber);
        dest.writeValue(latLong);
        dest.writeValue(description);
        dest.writeValue(isActive);
        dest.writeValue(liked);
        dest.writeValue(terminalId);
        dest.writeValue(thump);
        dest.writeValue(createdOn);
        dest.writeValue(modifiedOn);
        dest.writeValue(rate);
    }
}
