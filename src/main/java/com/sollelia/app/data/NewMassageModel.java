/*
 * Holds one message or notification that arrives as JSON, is saved by LitePal and is passed
 * between Android components. Gson maps the @SerializedName keys, LitePal stores the fields that
 * carry AES @Encrypt marks, and Parcelable carries a subset of the fields. writeToParcel and the
 * Parcel constructor must agree on order, because values are read back by position. Static getters
 * expose the CREATOR and serialVersionUID.
 */
package com.sollelia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class NewMassageModel extends LitePalSupport implements Serializable, Parcelable {




    private static final long serialVersionUID = 6763564175150838796L;
    /**
     * Starts as empty text and is not in the parcel, so a copy rebuilt from a parcel keeps this
     * empty value.
     */
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("bigImage")
    private String bigImage = "";
    /**
     * A primitive boolean that defaults to false; two setters, setIsShowUser and setShowUser, both
     * write it.
     */
    @Expose
    @SerializedName("isShowUser")
    @Encrypt(algorithm = "AES")
    private boolean isShowUser = false;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("Msgid")
    private Integer msgid;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("notifId")
    private Integer notifId;
    /**
     * Boxed like the other numbers here, so a value missing from the JSON stays null instead of
     * becoming 0.
     */
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("readed")
    private Integer readed;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("type")
    private Integer type;
    /**
     * Not included in the parcel, so it comes back null after a parcel round trip.
     */
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("linkTitle")
    private String linkTitle;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("Title")
    private String title;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("Body")
    private String body;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("ExpDate")
    private String expDate;
    @Expose
    @Encrypt(algorithm = "AES")
    @SerializedName("Url")
    private String url;
    Integer id;
    @Encrypt(algorithm = "AES")
    @Expose
    @SerializedName("titleNotif")
    private String titleNotif;

    public NewMassageModel() {
    }

    /**
     * Reads ten values in the order msgid, notifId, readed, type, title, body, expDate, url,
     * titleNotif, isShowUser. The last one is unboxed into the primitive field, which works
     * because writeToParcel always writes a non-null Boolean for it.
     */
    protected NewMassageModel(Parcel in) {
        this.msgid = ((Integer) in.readValue(Integer.class.getClassLoader()));
        this.notifId = ((Integer) in.readValue(Integer.class.getClassLoader()));
        this.readed = ((Integer) in.readValue(Integer.class.getClassLoader()));
        this.type = ((Integer) in.readValue(Integer.class.getClassLoader()));
        this.title = ((String) in.readValue(String.class.getClassLoader()));
        this.body = ((String) in.readValue(String.class.getClassLoader()));
        this.expDate = ((String) in.readValue(String.class.getClassLoader()));
        this.url = ((String) in.readValue(String.class.getClassLoader()));
        this.titleNotif = ((String) in.readValue(String.class.getClassLoader()));
        this.isShowUser = ((Boolean) in.readValue(Boolean.class.getClassLoader()));
    }

    /**
     * Hands each parcel to the protected constructor; newArray gives typed arrays of the requested
     * size.
     */
    public static final Creator<NewMassageModel> CREATOR = new Creator<NewMassageModel>() {
        @Override
        public NewMassageModel createFromParcel(Parcel in) {
            return new NewMassageModel(in);
        }

        @Override
        public NewMassageModel[] newArray(int size) {
            return new NewMassageModel[size];
        }
    };

    /**
     * Returns the same instance as the public CREATOR field.
     */
    public static Creator<NewMassageModel> getCREATOR() {
        return CREATOR;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBigImage() {
        return this.bigImage;
    }

    public String getBody() {
        return this.body;
    }

    public String getExpDate() {
        return this.expDate;
    }

    public Integer getId() {
        return this.id;
    }

    /**
     * Named getIsShowUser rather than isShowUser; it returns the primitive, so it never returns
     * null.
     */
    public boolean getIsShowUser() {
        return this.isShowUser;
    }

    public String getLinkTitle() {
        return this.linkTitle;
    }

    public Integer getMsgid() {
        return this.msgid;
    }

    public Integer getNotifId() {
        return this.notifId;
    }

    public Integer getReaded() {
        return this.readed;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleNotif() {
        return this.titleNotif;
    }

    public Integer getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsShowUser(boolean isShowUser) {
        this.isShowUser = isShowUser;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setMsgid(Integer msgid) {
        this.msgid = msgid;
    }

    public void setNotifId(Integer notifId) {
        this.notifId = notifId;
    }

    public void setReaded(Integer readed) {
        this.readed = readed;
    }

    /**
     * Has the same effect as setIsShowUser, since both assign isShowUser.
     */
    public void setShowUser(boolean isShowUser) {
        this.isShowUser = isShowUser;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleNotif(String titleNotif) {
        this.titleNotif = titleNotif;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor
        dest.writeValue(msgid);
        dest.writeValue(notifId);
        dest.writeValue(readed);
        dest.writeValue(type);
        dest.writeValue(title);
        dest.writeValue(body);
        dest.writeValue(expDate);
        dest.writeValue(url);
        dest.writeValue(titleNotif);
        // Written last as a boxed Boolean, matching the final read in the Parcel constructor.
        dest.writeValue(isShowUser);
    }
}
