/*
 * Violation bill summary for one tag number, mapped from JSON by Gson. The count and total stay as
 * strings, and the "bills" array is read into ViolationBillsModels entries.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ViolationBillsModel {
    @Expose
    @SerializedName("tagNumber")
	String tagNumber;
    @Expose
    @SerializedName("billCount")
	String billCount;
    @Expose
    @SerializedName("totalAmount")
	String totalAmount;
    /**
     * Filled from the JSON key "bills"; if the key is absent the list stays null, so callers of
     * getBillsModels must handle null.
     */
    @Expose
    @SerializedName("bills")
	ArrayList<ViolationBillsModels> billsModels;
	public ViolationBillsModel() {
		super();
	}
	public String getBillCount() {
		return billCount;
	}
	public ArrayList<ViolationBillsModels> getBillsModels() {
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
	public void setBillsModels(ArrayList<ViolationBillsModels> billsModels) {
		this.billsModels = billsModels;
	}
	public void setTagNumber(String tagNumber) {
		this.tagNumber = tagNumber;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
}
