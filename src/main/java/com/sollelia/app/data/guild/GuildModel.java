/*
 * Guild group with an id, a title and a list of Detail subgroups, read from JSON under capitalized
 * keys. As a Parcelable it writes the id, the title and then the list, and the Parcel constructor
 * reads them back in that same order. The list entries are rebuilt through Detail's own CREATOR.
 * It also implements Serializable, which covers the Detail list because Detail is Serializable
 * too.
 */
package com.sollelia.app.data.guild;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuildModel implements Serializable, Parcelable {
	private final static long serialVersionUID = 988349081839893287L;
	public static final Creator<GuildModel> CREATOR = new Creator<GuildModel>() {
		@Override
		public GuildModel createFromParcel(Parcel source) {
			return new GuildModel(source);
		}
		@Override
		public GuildModel[] newArray(int size) {
			return new GuildModel[size];
		}
	};
    @Expose
    @SerializedName("GroupId")
    private Integer groupId;
    @Expose
    @SerializedName("GroupTitle")
    private String groupTitle;
    /**
     * Starts null, and Gson leaves it null when the JSON has no "Detail" key. Parcel writes a null
     * list as a -1 count, which readList turns into nothing added, so after a Parcel round trip a
     * null list comes back empty.
     */
    @Expose
    @SerializedName("Detail")
    private List<Detail> detail = null;
	/**
	 * No args constructor for use in serialization
	 */
	public GuildModel() {
	}
	protected GuildModel(Parcel source){
		this.groupId = ((Integer) source.readValue((Integer.class.getClassLoader())));
		this.groupTitle = ((String) source.readValue((String.class.getClassLoader())));
		// readList fills the given list, so it must exist first
		this.detail = new ArrayList<Detail>();
		// Detail's class loader lets readList find Detail's CREATOR for each entry.
		source.readList(this.detail, (Detail.class.getClassLoader()));
	}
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
	/**
	 * 
	 * @return The detail
	 */
	public List<Detail> getDetail() {
		return detail;
	}
	/**
	 * 
	 * @param detail
	 *            The Detail
	 */
	public void setDetail(List<Detail> detail) {
		this.detail = detail;
	}
	/**
	 * The write order here must match the read order in the Parcel constructor: the two values
	 * first, then the list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(groupId);
		dest.writeValue(groupTitle);
		dest.writeList(detail);
	}
}
