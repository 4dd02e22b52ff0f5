/*
 * Turns a server string of SIM card records into SimcardProduct objects that can be persisted
 * through LitePal, and formats one as multi-line receipt text. getSimcardProduct splits the string
 * into records on ';' and passes each one to fromString. fromString fills only code, cellNumber,
 * simType, amount and rawSim. The other fields stay null until their setters run, and getString
 * prints a null one as the text "null". Each field carries LitePal's Encrypt annotation with AES.
 */
package com.sollelia.app.data;

import android.content.Context;

import com.sollelia.app.R;
import com.sollelia.app.utilities.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class SimcardProduct extends LitePalSupport implements Serializable {

    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private static final long serialVersionUID = -5784213871398557109L;

    /**
     * Starts empty, so an object made with the no-argument constructor returns "" rather than null
     * until fromString or setAmount assigns it. cellNumber below works the same way.
     */
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String amount = "";
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String billId;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String cellNumber = "";
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private int code;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private int id;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String payId;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String purchaseTime;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String registerCode;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private int simType;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String expirationDate;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String ownerName;
    @Encrypt(algorithm = org.litepal.crud.LitePalSupport.AES)
    private String rawSim;

    /**
     * Parses one record of the form code|cellNumber|simType|amount; rawSim keeps the whole record,
     * including any further fields. The limit -1 keeps trailing empty fields, so "7|5550100|2|"
     * gives amount "" instead of failing on a missing index. A record with fewer than four fields
     * throws ArrayIndexOutOfBoundsException, and a non-numeric code or simType throws
     * NumberFormatException. The caller catches both.
     */
    private static SimcardProduct fromString(String rawSim) {
        SimcardProduct simcardProduct = new SimcardProduct();
        String[] simArray = rawSim.split("\\|", -1);
        simcardProduct.code = Integer.parseInt(simArray[0]);
        simcardProduct.cellNumber = simArray[1];
        simcardProduct.simType = Integer.parseInt(simArray[2]);
        simcardProduct.amount = simArray[3];
        simcardProduct.rawSim = rawSim;
        return simcardProduct;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Tokenizes on ';' and parses each record in order. StringTokenizer skips empty records, so
     * ";;" adds nothing. A record that fails to parse is logged and dropped while the rest
     * continue: "1|a|2|5;bad;3|b|1|9" returns two products. A null argument throws from the
     * StringTokenizer constructor, outside the try.
     */
    public static ArrayList<SimcardProduct> getSimcardProduct(String simProduct) {
        StringTokenizer st = new StringTokenizer(simProduct, ";");
        ArrayList<SimcardProduct> products = new ArrayList<SimcardProduct>();
        while (st.hasMoreElements()) {
            try {
                products.add(fromString((String) st.nextElement()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return products;
    }

    public String getAmount() {
        return amount;
    }

    public String getBillId() {
        return billId;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public int getCode() {
        return code;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public int getId() {
        return id;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPayId() {
        return payId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getRawSim() {
        return rawSim;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public int getSimType() {
        return simType;
    }

    /**
     * Builds the receipt line by line: two header strings, then owner name, purchase time, the SIM
     * type name from Tools, cell number and registerCode, then bill id and pay id, and finally a
     * blank line and a caution message. The owner name, bill id and pay id lines appear only when
     * the value is non-null and non-empty. Any other null field is concatenated as "null".
     */
    public String getString(Context ctx) {
        return ctx.getString(R.string.seller_label) +
                ctx.getString(R.string.karen_app) +
                (ownerName != null && ownerName.length() > 0 ? ("\n" +
                        ctx.getString(R.string.owner_name_label) +
                        ownerName) : "") +

                "\n" +
                ctx.getString(R.string.purchase_time_label) +
                purchaseTime +
                "\n" +
                ctx.getString(R.string.sim_type_label) +
                Tools.getSimCardTypeName(ctx, this.simType) +
                "\n" +
                ctx.getString(R.string.sold_cell_no_label) +
                cellNumber +
                "\n" +
                ctx.getString(R.string.sold_sim_act_code_label) +
                registerCode +
                (billId != null && billId.length() > 0 ? ("\n" +
                        ctx.getString(R.string.bill_id_label) +
                        billId) : "") +
                (payId != null && payId.length() > 0 ? ("\n" +
                        ctx.getString(R.string.pay_id_label) +
                        payId) : "") +
                "\n\n" +
                ctx.getString(R.string.simcard_caution_message);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setRawSim(String rawSim) {
        this.rawSim = rawSim;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }
}
