/*
 * Settlement transaction record mapped from JSON by Gson. Each field is bound to a capitalized
 * JSON key through @SerializedName, and @Expose keeps it in use when Gson is set to include only
 * exposed fields. Amounts, the date and the tracking number are kept as the strings received, with
 * no parsing or checks. Serializable lets whole instances travel by Java serialization.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionsSattleModels implements Serializable{

    @Expose
    @SerializedName("MerchantId")
	int MerchantId;
    @Expose
    @SerializedName("ShopId")
	int ShopId;
    /**
     * The field is lowercase but the JSON key is "Id"; the annotation, not the field name, decides
     * the key.
     */
    @Expose
    @SerializedName("Id")
	int id;
    @Expose
    @SerializedName("Status")
	int Status;
    /**
     * The date stays a plain string, so any formatting or comparison is left to callers.
     */
    @Expose
    @SerializedName("OcureDate")
	String  OcureDate;
    @Expose
    @SerializedName("TotalAmount")
	String  TotalAmount;
    @Expose
    @SerializedName("TotalWage")
    String TotalWage;
    @Expose
    @SerializedName("TrackingNumber")
	String  TrackingNumber;
    /**
     * Defaults to false, and Gson builds the object through the no-arg constructor, so JSON
     * without "IsSettle" leaves it false.
     */
    @Expose
    @SerializedName("IsSettle")
	boolean IsSettle =false;
	public TransactionsSattleModels() {
		super();
	}
	public int getId() {
		return id;
	}
	public boolean getIsSettle() {
		return IsSettle;
	}
	public int getMerchantId() {
		return MerchantId;
	}
	
	public String getOcureDate() {
		return OcureDate;
	}
	public int getShopId() {
		return ShopId;
	}
	public int getStatus() {
		return Status;
	}
	public String getTotalAmount() {
		return TotalAmount;
	}
	public String getTotalWage() {
		return TotalWage;
	}
	public String getTrackingNumber() {
		return TrackingNumber;
	}


	public void setId(int id) {
		this.id = id;
	}
	public void setIsSettle(boolean _isSettle) {
		this.IsSettle = _isSettle;
	}
	public void setMerchantId(int _merchantId) {
		this.MerchantId = _merchantId;
	}
	public void setOcureDate(String _ocureDate) {
		this.OcureDate = _ocureDate;
	}
	public void setShopId(int _shopId) {
		this.ShopId = _shopId;
	}
	public void setStatus(int _status) {
		this.Status = _status;
	}
	public void setTotalAmount(String _totalAmount) {
		this.TotalAmount = _totalAmount;
	}
	public void setTotalWage(String _totalWage) {
		this.TotalWage = _totalWage;
	}
	public void setTrackingNumber(String _trackingNumber) {
		this.TrackingNumber = _trackingNumber;
	}

}
