/*
 * Gson model whose seven String fields map, through @SerializedName, to JSON keys that start with
 * a capital letter, such as "CellNo" to cellNo. Renaming a field in Java is safe, but changing an
 * annotation value breaks the mapping.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillIdModel {
    /**
     * A key that is absent from the JSON leaves its field null, and nothing here checks it.
     */
    @SerializedName("Op")
    @Expose
    String op;
    @SerializedName("CellNo")
    @Expose
    String cellNo;
    @SerializedName("Title")
    @Expose
    String title;
    @SerializedName("Id")
    @Expose
    String id;
    @SerializedName("AddData")
    @Expose
    String addData;
    @SerializedName("SimType")
    @Expose
    String simType;
    @SerializedName("InquiryId")
    @Expose
    String inquiryId;

    public String getAddData() {
        return addData;
    }

    public String getCellNo() {
        return cellNo;
    }

    public String getId() {
        return id;
    }

    public String getInquiryId() {
        return inquiryId;
    }

    public String getOp() {
        return op;
    }

    public String getSimType() {
        return simType;
    }

    public String getTitle() {
        return title;
    }

    public void setAddData(String addData) {
        this.addData = addData;
    }

    public void setCellNo(String cellNo) {
        this.cellNo = cellNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setSimType(String simType) {
        this.simType = simType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
