/*
 * Represents one report row received as JSON through Gson and stored locally by LitePal, whose
 * LitePalSupport base persists it to an SQLite table built from these fields. None of the fields
 * carry @Encrypt, so every column is stored as plain values. It is Serializable but has no Parcel
 * methods.
 */
package com.sollelia.app.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class ShopReport extends LitePalSupport implements Serializable {
    private Integer id;
    /**
     * Amounts are Double, so sums and comparisons carry binary floating-point rounding; orgAmount
     * below has the same type.
     */
    @Expose
    @SerializedName("amount")
    private Double amount;
    @Expose
    @SerializedName("cellNumber")
    private String cellNumber;
    @Expose
    @SerializedName("channelType")
    private String channelType;
    @Expose
    @SerializedName("desc")
    private String desc;
    /**
     * "FullName" and "ReportId" are capitalised while the other keys here are lower camel case,
     * and each must match the server spelling exactly.
     */
    @Expose
    @SerializedName("FullName")
    private String fullName;
    @Expose
    @SerializedName("ReportId")
    private Integer reportId;
    @Expose
    @SerializedName("issbin")
    private String issbin;
    @Expose
    @SerializedName("requestId")
    private String requestId;
    @Expose
    @SerializedName("respcode")
    @Nullable
    private Integer respcode;
    @Expose
    @SerializedName("respmsg")
    private String respmsg;
    @Expose
    @SerializedName("rrn")
    @Nullable
    private Long rrn;
    /**
     * shopId is a String here while ShopModel uses an Integer shopid, so comparing the two needs a
     * conversion.
     */
    @Expose
    @SerializedName("shopId")
    private String shopId;
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("termid")
    private Integer termid;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("trace")
    private Integer trace;
    /**
     * Date and time are kept as raw text; nothing here parses or validates their format.
     */
    @Expose
    @SerializedName("trdatetime")
    private String trdatetime;
    /**
     * hasPos is a primitive boolean, so when the JSON key is absent it stays false rather than
     * null.
     */
    @Expose
    @SerializedName("hasPos")
    private boolean hasPos;
    @Expose
    @SerializedName("orgAmount")
    private Double orgAmount;
    @Expose
    @SerializedName("pan")
    private String pan;
    /**
     * Java serialization version; changing it makes objects serialized before the change
     * unreadable.
     */
    private final static long serialVersionUID = 4765498981940071240L;

    public Double getAmount() {
        return amount;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullName() {
        return fullName;
    }

    public Integer getId() {
        return id;
    }

    public String getIssbin() {
        return issbin;
    }

    public Double getOrgAmount() {
        return orgAmount;
    }

    public String getPan() {
        return pan;
    }

    public Integer getReportId() {
        return reportId;
    }

    public String getRequestId() {
        return requestId;
    }

    public Integer getRespcode() {
        return respcode;
    }

    public String getRespmsg() {
        return respmsg;
    }

    public Long getRrn() {
        return rrn;
    }

    public String getShopId() {
        return shopId;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTermid() {
        return termid;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTrace() {
        return trace;
    }

    public String getTrdatetime() {
        return trdatetime;
    }

    /**
     * Named isHasPos, the bean-style getter form for a primitive boolean, rather than getHasPos.
     */
    public boolean isHasPos() {
        return hasPos;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHasPos(boolean hasPos) {
        this.hasPos = hasPos;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIssbin(String issbin) {
        this.issbin = issbin;
    }

    public void setOrgAmount(Double orgAmount) {
        this.orgAmount = orgAmount;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setReportId(Integer reportId) {
        this.reportId = reportId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRespcode(Integer respcode) {
        this.respcode = respcode;
    }

    public void setRespmsg(String respmsg) {
        this.respmsg = respmsg;
    }

    public void setRrn(Long rrn) {
        this.rrn = rrn;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTermid(Integer termid) {
        this.termid = termid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrace(Integer trace) {
        this.trace = trace;
    }

    public void setTrdatetime(String trdatetime) {
        this.trdatetime = trdatetime;
    }

    /**
     * Static accessor for the serialization version constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
