/*
 * One violation bill read from JSON, with nine string fields under lowercase keys plus a local
 * selection flag. Serializable lets instances travel by Java serialization. The getters and
 * setters only read and write the fields and do no conversion or checks.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ViolationModel implements Serializable {
    @Expose
    @SerializedName("billId")
	private String billId;
    @Expose
    @SerializedName("payId")
	private String payId;
    @Expose
    @SerializedName("amount")
	private String amount;
    @Expose
    @SerializedName("description")
	private String description;
    @Expose
    @SerializedName("ocourDate")
	private String ocourDate;
    @Expose
    @SerializedName("city")
	private String city;
    @Expose
    @SerializedName("delivery")
	private String delivery;
    @Expose
    @SerializedName("location")
	private String location;
    @Expose
    @SerializedName("type")
	private String type;
    private boolean checked = false;
	public ViolationModel() {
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
	public boolean isChecked() {
		return checked;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setBillId(String billId) {
		this.billId = billId;
	}
	/**
	 * Selection state lives only on this object and is not part of the bill data.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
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
