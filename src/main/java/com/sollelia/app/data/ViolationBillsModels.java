/*
 * One violation bill read from JSON by Gson, with every value kept as a string under a lowercase
 * key. It uses the same nine keys as ViolationModel, but has no checked flag and is not
 * Serializable. Any amount or date arithmetic is left to callers.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViolationBillsModels {
    @Expose
    @SerializedName("billId")
	String billId;
    @Expose
    @SerializedName("payId")
	String payId;
    @Expose
    @SerializedName("amount")
	String amount;
    @Expose
    @SerializedName("description")
	String description;
    /**
     * The key string is "ocourDate" exactly as written; changing its spelling would stop the value
     * being read.
     */
    @Expose
    @SerializedName("ocourDate")
	String ocourDate;
    @Expose
    @SerializedName("city")
	String city;
    @Expose
    @SerializedName("delivery")
	String delivery;
    @Expose
    @SerializedName("location")
	String location;
    @Expose
    @SerializedName("type")
	String type;
	public ViolationBillsModels() {
		super();
	}
	public String getAmount() {
		return amount;
	}
	public String getBillId() {
		return billId;
	}
	public String getCity() {
		return city;
	}
	public String getDelivery() {
		return delivery;
	}
	public String getDescription() {
		return description;
	}
	public String getLocation() {
		return location;
	}
	public String getOcourDate() {
		return ocourDate;
	}
	public String getPayId() {
		return payId;
	}
	public String getType() {
		return type;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setBillId(String billId) {
		this.billId = billId;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setOcourDate(String ocourDate) {
		this.ocourDate = ocourDate;
	}
	public void setPayId(String payId) {
		this.payId = payId;
	}
	public void setType(String type) {
		this.type = type;
	}

}
