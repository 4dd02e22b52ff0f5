/*
 * Has the same JSON shape as ViolationBillsModel, but the "bills" array is read into
 * ViolationModel entries, which are Serializable and carry a checked flag for selection.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ViolationMainModel {
    @Expose
    @SerializedName("tagNumber")
	String tagNumber;
    @Expose
    @SerializedName("billCount")
	String billCount;
    @Expose
    @SerializedName("totalAmount")
	String totalAmount;
    @Expose
    @SerializedName("bills")
	ArrayList<ViolationModel> billsModels;
	public ViolationMainModel() {
		super();
	}
	public String getBillCount() {
		return billCount;
	}


	/**
	 * Returns the field itself, so a checked flag set on an item through this list is seen by
	 * every holder of this model.
	 */
	public ArrayList<ViolationModel> getBillsModels() {


        return billsModels;
	}
	public String getTagNumber() {
		return tagNumber;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setBillCount(String billCount) {
		this.billCount = billCount;
	}
	public void setBillsModels(ArrayList<ViolationModel> billsModels) {
		this.billsModels = billsModels;
	}
	public void setTagNumber(String tagNumber) {
		this.tagNumber = tagNumber;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

}
