/*
 * Carries one QR link record as Gson reads it from JSON: title, amount, link text, type, validity
 * flags, expiry date and invoice id. It has no logic beyond getters and setters and implements
 * Serializable with a fixed serialVersionUID.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QrLinkModel implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;
    /**
     * amount is a nullable Double, so a missing key leaves it null and callers must check it
     * before unboxing.
     */
    @SerializedName("amount")
    @Expose
    private Double amount;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * isActive and linktype are primitive ints and stay 0 when their keys are absent, whereas
     * isValid and id are wrappers that stay null.
     */
    @SerializedName("isActive")
    @Expose
    private int isActive;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("isValid")
    @Expose
    private Boolean isValid;
    @SerializedName("linktype")
    @Expose
    private int linktype;
    @SerializedName("linkId")
    @Expose
    private String linkId;
    /**
     * expDate is kept as raw text, and no date parsing happens here.
     */
    @SerializedName("expDate")
    @Expose
    private String expDate;
    @SerializedName("invoiceId")
    @Expose
    private String invoiceId;
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private final static long serialVersionUID = 7106736899241610073L;

    public Double getAmount() {
        return amount;
    }

    public String getExpDate() {
        return expDate;
    }

    public Integer getId() {
        return id;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public int getIsActive() {
        return isActive;
    }

    public Boolean getIsValid() {
        return isValid;
    }

    public String getLink() {
        return link;
    }

    public String getLinkId() {
        return linkId;
    }

    public int getLinktype() {
        return linktype;
    }

    public String getTitle() {
        return title;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setIsValid(Boolean isValid) {
        this.isValid = isValid;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void setLinktype(int linktype) {
        this.linktype = linktype;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
