/*
 * Gson target for one transaction row, with a getter and setter for each field. A row carries its
 * amounts, balance, bill and payment ids, operator, status, response text and card fields. Three
 * fields have Java names that differ from their JSON keys: LocalTrace fills localSerial, RRN fills
 * paymentRRN and PanTruncated fills cardNumber. The class is Serializable, and every field is a
 * String, a boxed number or an int, all of which serialize.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionNewItemModel implements Serializable {
    /**
     * Serialized instances stay readable only while this value is unchanged; changing it makes
     * previously serialized rows fail to deserialize.
     */
    private final static long serialVersionUID = 2885553452863247237L;
    @SerializedName("Occurrence")
    @Expose
    private String occurrence;
    /**
     * Amounts are boxed Doubles, so a missing or null JSON value leaves null, and unboxing it in
     * arithmetic throws NullPointerException.
     */
    @SerializedName("AffectiveAmount")
    @Expose
    private Double affectiveAmount;
    @SerializedName("CellNumber")
    @Expose
    private String cellNumber;
    @SerializedName("ShopTitle")
    @Expose
    private String shopTitle;
    @SerializedName("BalanceAmount")
    @Expose
    private Double balanceAmount;
    @SerializedName("TitleFa")
    @Expose
    private String titleFa;
    /**
     * The JSON key LocalTrace lands here, while TransactionNewItemModelNew maps the same key to
     * localTrace.
     */
    @SerializedName("LocalTrace")
    @Expose
    private Integer localSerial;
    @SerializedName("BId")
    @Expose
    private Integer bId;
    @SerializedName("BillId")
    @Expose
    private String billId;
    @SerializedName("BillPayId")
    @Expose
    private String billPayId;
    @SerializedName("PaymentMsg")
    @Expose
    private String paymentMsg;
    @SerializedName("OperatorId")
    @Expose
    private Integer operatorId;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("RequestType")
    @Expose
    private Integer requestType;
    /**
     * Primitive int, unlike the boxed numeric fields, so an absent ChannelType reads as 0 rather
     * than null and cannot be told apart from an explicit 0.
     */
    @SerializedName("ChannelType")
    @Expose
    private int channelType;


    /**
     * SimType arrives as a String here, whereas TransactionNewItemModelNew declares it as Object.
     * Gson turns a numeric JSON value into its text form for this field.
     */
    @SerializedName("SimType")
    @Expose
    private String simType;

    @SerializedName("RRN")
    @Expose
    private String paymentRRN;

    @SerializedName("AddData")
    @Expose
    private String addData;
    /**
     * Boxed Integer that is null when the key is absent, so a test like status == 0 throws
     * NullPointerException on unboxing in that case.
     */
    @SerializedName("Status")
    @Expose
    private Integer status;
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("PrCode")
    @Expose
    private Integer prCode;
    @SerializedName("ChargeAddData")
    @Expose
    private String chargeAddData;
    /**
     * This key starts lowercase, unlike the capitalized keys around it, and must match the JSON
     * exactly.
     */
    @SerializedName("pType")
    @Expose
    private String pType;
    @SerializedName("OriginalAmount")
    @Expose
    private Double originalAmount;
    @SerializedName("BankId")
    @Expose
    private String bankId;
    @SerializedName("PanTruncated")
    @Expose
    private String cardNumber;


    /**
     * Static accessor that returns the class constant, not a per-object value.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getAddData() {
        return addData;
    }

    public Double getAffectiveAmount() {
        return affectiveAmount;
    }

    /**
     * getBId and getbId return the same field, as do setBId and setbId; either pair reads or
     * writes bId.
     */
    public Integer getBId() {
        return bId;
    }

    public Double getBalanceAmount() {
        return balanceAmount;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBillId() {
        return billId;
    }

    public String getBillPayId() {
        return billPayId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChargeAddData() {
        return chargeAddData;
    }

    public Integer getId() {
        return id;
    }

    public Integer getLocalSerial() {
        return localSerial;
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
     * getPType and getpType both return pType, and setPType and setpType both assign it.
     */
    public String getPType() {
        return pType;
    }

    public String getPaymentMsg() {
        return paymentMsg;
    }

    public String getPaymentRRN() {
        return paymentRRN;
    }

    public Integer getPrCode() {
        return prCode;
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

    public String getSimType() {
        return simType;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTitleFa() {
        return titleFa;
    }

    public Integer getbId() {
        return bId;
    }

    public String getpType() {
        return pType;
    }

    public void setAddData(String addData) {
        this.addData = addData;
    }

    public void setAffectiveAmount(Double affectiveAmount) {
        this.affectiveAmount = affectiveAmount;
    }

    public void setBId(Integer bId) {
        this.bId = bId;
    }

    public void setBalanceAmount(Double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBillPayId(String billPayId) {
        this.billPayId = billPayId;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    /**
     * Takes a primitive, so unlike setStatus or setId it cannot store null.
     */
    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setChargeAddData(String chargeAddData) {
        this.chargeAddData = chargeAddData;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLocalSerial(Integer localSerial) {
        this.localSerial = localSerial;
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

    public void setPType(String pType) {
        this.pType = pType;
    }

    public void setPaymentMsg(String paymentMsg) {
        this.paymentMsg = paymentMsg;
    }

    public void setPaymentRRN(String paymentRRN) {
        this.paymentRRN = paymentRRN;
    }

    public void setPrCode(Integer prCode) {
        this.prCode = prCode;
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

    public void setSimType(String simType) {
        this.simType = simType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTitleFa(String titleFa) {
        this.titleFa = titleFa;
    }

    /**
     * Same effect as setBId; a value set through either one is seen by both getters.
     */
    public void setbId(Integer bId) {
        this.bId = bId;
    }

    /**
     * Same effect as setPType.
     */
    public void setpType(String pType) {
        this.pType = pType;
    }
}
