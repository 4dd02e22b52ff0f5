/*
 * Holds a merchant profile read from JSON through Gson, using lower-camel keys such as "cellNo"
 * and "nationalCode", and is Serializable for passing between components.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any field change
 * makes previously serialized objects unreadable.
 */
public class ShopProfileModel implements Serializable
{
    @SerializedName("title")
    @Expose
    String title;
    /**
     * The JSON key "cellNo" fills cellNumber, which is read and written only through getCellNomber
     * and setCellNomber.
     */
    @SerializedName("cellNo")
    @Expose
    String cellNumber;
    @SerializedName("nationalCode")
    @Expose
    String nationalCode;
    @SerializedName("email")
    @Expose
    String email;
    @SerializedName("merchantType")
    @Expose
    String merchantType;

    public String getCellNomber() {
        return cellNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public String getTitle() {
        return title;
    }

    public void setCellNomber(String cell_number) {
        this.cellNumber = cell_number;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMerchantType(String merchant_type) {
        this.merchantType = merchant_type;
    }

    public void setNationalCode(String national_code) {
        this.nationalCode = national_code;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
