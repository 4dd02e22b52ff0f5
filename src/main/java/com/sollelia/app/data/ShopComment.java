/*
 * Holds one shop comment together with reply fields and the commenter's first and last name,
 * filled by Gson from the JSON keys named in @SerializedName. The object can move between Android
 * components through Java serialization or as a Parcelable. For the Parcelable route,
 * writeToParcel and the Parcel constructor must agree on field order. Every field is boxed or a
 * String, so a missing JSON key or a parcelled null stays null rather than becoming 0 or false.
 */
package com.sollelia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopComment implements Serializable, Parcelable
{

    @Expose
    @SerializedName("Id")
    private Integer id;
    @Expose
    @SerializedName("ShopId")
    private Integer shopId;
    @Expose
    @SerializedName("BId")
    private Integer bId;
    @Expose
    @SerializedName("Comment_Text")
    private String commentText;
    @Expose
    @SerializedName("CreatedOn")
    private String createdOn;
    @Expose
    @SerializedName("ReplyId")
    private Integer replyId;
    @Expose
    @SerializedName("ReplyOrgId")
    private Integer replyOrgId;
    @Expose
    @SerializedName("ReplyComment_Text")
    private String replyCommentText;
    @Expose
    @SerializedName("ReplyCreatedOn")
    private String replyCreatedOn;
    @Expose
    @SerializedName("FName")
    private String fName;
    @Expose
    @SerializedName("LName")
    private String lName;
    /**
     * Pins the Java serialization version; changing it makes objects serialized under the old
     * value fail to deserialize with InvalidClassException.
     */
    private final static long serialVersionUID = 6410512443775535101L;

    /**
     * No-argument constructor leaves every field null; Gson and callers fill the fields
     * afterwards.
     */
    public ShopComment() {
    }

    public Integer getBId() {
        return bId;
    }

    public void setBId(Integer bId) {
        this.bId = bId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLName() {
        return lName;
    }

    public void setLName(String lName) {
        this.lName = lName;
    }

    public String getReplyCommentText() {
        return replyCommentText;
    }

    public void setReplyCommentText(String replyCommentText) {
        this.replyCommentText = replyCommentText;
    }

    public String getReplyCreatedOn() {
        return replyCreatedOn;
    }

    public void setReplyCreatedOn(String replyCreatedOn) {
        this.replyCreatedOn = replyCreatedOn;
    }

    public Integer getReplyId() {
        return replyId;
    }

    public void setReplyId(Integer replyId) {
        this.replyId = replyId;
    }

    public Integer getReplyOrgId() {
        return replyOrgId;
    }

    public void setReplyOrgId(Integer replyOrgId) {
        this.replyOrgId = replyOrgId;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    /**
     * Reads the eleven values back in exactly the order writeToParcel wrote them; readValue
     * returns null for a field written as null, so the casts only fail if the two orders drift
     * apart.
     */
    protected ShopComment(Parcel in) {
        this.id = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.shopId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.bId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.commentText = ((String) in.readValue((String.class.getClassLoader())));
        this.createdOn = ((String) in.readValue((String.class.getClassLoader())));
        this.replyId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.replyOrgId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.replyCommentText = ((String) in.readValue((String.class.getClassLoader())));
        this.replyCreatedOn = ((String) in.readValue((String.class.getClassLoader())));
        this.fName = ((String) in.readValue((String.class.getClassLoader())));
        this.lName = ((String) in.readValue((String.class.getClassLoader())));
    }

    /**
     * The Parcelable contract requires this static field; the framework looks it up to rebuild
     * ShopComment objects and arrays from a Parcel.
     */
    public static final Creator<ShopComment> CREATOR = new Creator<ShopComment>() {
        @Override
        public ShopComment createFromParcel(Parcel source) {
            return new ShopComment(source);
        }

        @Override
        public ShopComment[] newArray(int size) {
            return new ShopComment[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so nulls survive; a new field must be written
        // here and read at the same position in the Parcel constructor.
        dest.writeValue(id);
        dest.writeValue(shopId);
        dest.writeValue(bId);
        dest.writeValue(commentText);
        dest.writeValue(createdOn);
        dest.writeValue(replyId);
        dest.writeValue(replyOrgId);
        dest.writeValue(replyCommentText);
        dest.writeValue(replyCreatedOn);
        dest.writeValue(fName);
        dest.writeValue(lName);
    }
}
