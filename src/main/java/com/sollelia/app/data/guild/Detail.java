/*
 * Group id and title pair read from JSON, which can travel by Java serialization or as an Android
 * Parcel. writeToParcel writes groupId and then groupTitle with writeValue, and the Parcel
 * constructor reads them back in that same order. writeValue records null, so a null id or title
 * comes back as null.
 */
package com.sollelia.app.data.guild;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Detail implements Serializable, Parcelable {
	
	private final static long serialVersionUID = 7723404212739741501L;
	/**
	 * Android rebuilds Detail from a Parcel through this CREATOR, including when GuildModel reads
	 * its list of details.
	 */
	public static final Creator<Detail> CREATOR = new Creator<Detail>() {

		@Override
		public Detail createFromParcel(Parcel source) {
			return new Detail(source);
		}

		@Override
		public Detail[] newArray(int size) {
			return new Detail[size];
		}
	};

    @Expose
    @SerializedName("GroupId")
    private Integer groupId;
    @Expose
    @SerializedName("GroupTitle")
    private String groupTitle;

	/**
	 * No args constructor for use in serialization
	 * 
	 */
	public Detail() {
	}
	
	/**
	 * The reads must follow the write order in writeToParcel; swapping only one side would put the
	 * title into the Integer cast and fail.
	 */
	protected Detail(Parcel source) {
		this.groupId = ((Integer) source.readValue((Integer.class.getClassLoader())));
		this.groupTitle = ((String) source.readValue((String.class.getClassLoader())));
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 
	 * @return The groupId
	 */
	public Integer getGroupId() {
		return groupId;
	}

	/**
	 * 
	 * @param groupId
	 *            The GroupId
	 */
	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	/**
	 * 
	 * @return The groupTitle
	 */
	public String getGroupTitle() {
		return groupTitle;
	}

	/**
	 * 
	 * @param groupTitle
	 *            The GroupTitle
	 */
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(groupId);
		dest.writeValue(groupTitle);
	}
}
