/*
 * Gson target for a transaction row similar to TransactionNewItemModel, with a getter and setter
 * for each field; the fields are declared after the accessors. It adds IsWalletPayment and MTI,
 * maps LocalTrace to localTrace, and types IssBin, SimType, PanTruncated and RRN as Object. It is
 * not Serializable, so unlike the other row model it cannot go through Java serialization.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionNewItemModelNew {
    public Double getAffectiveAmount() {
        return affectiveAmount;
    }

    public String getBillId() {
        return billId;
    }

    public String getBillPayId() {
        return billPayId;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public String getChargeAddData() {
        return chargeAddData;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Returns the boxed Boolean, which is null when IsWalletPayment was absent. Using it directly
     * as an if condition then throws NullPointerException.
     */
    public Boolean getIsWalletPayment() {
        return isWalletPayment;
    }

    /**
     * Gson fills an Object field with whatever JSON type arrives: a String for text, a Double for
     * any number, a Boolean, a map for an object, a list for an array, or null. Check the runtime
     * type before casting.
     */
    public Object getIssBin() {
        return issBin;
    }

    public Integer getLocalTrace() {
        return localTrace;
    }

    /**
     * Boxed Integer, null when the MTI key is absent.
     */
    public Integer getMTI() {
        return mTI;
    }

    public String getOccurrence() {
        return occurrence;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public Double getOriginalAmount() {
        return originalAmount;
    }

    /**
     * Object-typed, so the same runtime-type check as getIssBin applies.
     */
    public Object getPanTruncated() {
        return panTruncated;
    }

    public Integer getPrCode() {
        return prCode;
    }

    /**
     * Object-typed like getIssBin; check the runtime type before casting.
     */
    public Object getRRN() {
        return rRN;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    /**
     * The other row model reads SimType as a String, but here a numeric SimType arrives as a
     * Double, so a cast to String throws ClassCastException.
     */
    public Object getSimType() {
        return simType;
    }

    /**
     * Boxed Integer, null when Status is absent; unbox it only after a null check.
     */
    public Integer getStatus() {
        return status;
    }

    public void setAffectiveAmount(Double affectiveAmount) {
        this.affectiveAmount = affectiveAmount;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBillPayId(String billPayId) {
        this.billPayId = billPayId;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public void setChargeAddData(String chargeAddData) {
        this.chargeAddData = chargeAddData;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsWalletPayment(Boolean isWalletPayment) {
        this.isWalletPayment = isWalletPayment;
    }

    /**
     * Accepts any object, and getIssBin returns it unchanged regardless of what Gson would have
     * produced.
     */
    public void setIssBin(Object issBin) {
        this.issBin = issBin;
    }

    public void setLocalTrace(Integer localTrace) {
        this.localTrace = localTrace;
    }

    public void setMTI(Integer mTI) {
        this.mTI = mTI;
    }

    public void setOccurrence(String occurrence) {
        this.occurrence = occurrence;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    public void setOriginalAmount(Double originalAmount) {
        this.originalAmount = originalAmount;
    }

    public void setPanTruncated(Object panTruncated) {
        this.panTruncated = panTruncated;
    }

    public void setPrCode(Integer prCode) {
        this.prCode = prCode;
    }

    public void setRRN(Object rRN) {
        this.rRN = rRN;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public void setSimType(Object simType) {
        this.simType = simType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @SerializedName("Occurrence")
    @Expose
    private String occurrence;
    @SerializedName("AffectiveAmount")
    @Expose
    private Double affectiveAmount;
    @SerializedName("CellNumber")
    @Expose
    private String cellNumber;
    @SerializedName("BillId")
    @Expose
    private String billId;
    @SerializedName("BillPayId")
    @Expose
    private String billPayId;
    @SerializedName("ChargeAddData")
    @Expose
    private String chargeAddData;
    @SerializedName("RequestType")
    @Expose
    private Integer requestType;
    @SerializedName("IssBin")
    @Expose
    private Object issBin;
    @SerializedName("OperatorId")
    @Expose
    private Integer operatorId;
    @SerializedName("ShopTitle")
    @Expose
    private String shopTitle;
    @SerializedName("PrCode")
    @Expose
    private Integer prCode;
    /**
     * Same JSON key LocalTrace that TransactionNewItemModel stores as localSerial.
     */
    @SerializedName("LocalTrace")
    @Expose
    private Integer localTrace;
    @SerializedName("Status")
    @Expose
    private Integer status;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("OriginalAmount")
    @Expose
    private Double originalAmount;
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("SimType")
    @Expose
    private Object simType;
    @SerializedName("PanTruncated")
    @Expose
    private Object panTruncated;
    @SerializedName("RRN")
    @Expose
    private Object rRN;
    @SerializedName("IsWalletPayment")
    @Expose
    private Boolean isWalletPayment;
    @SerializedName("MTI")
    @Expose
    private Integer mTI;}
