package com.sollelia.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Internet3GProduct implements Serializable {
    private int code;
    private String originalAmount = "";
    private String effectiveAmount = "";
    private String volume = "";
    private String bandWidth = "";
    private String days = "";
    private String description = "";
    private String packageType = "";

    private final static long serialVersionUID = -5784213871398557109L;
    public Internet3GProduct() {

    }

    public Internet3GProduct(int code,
                              String originalAmount,
                              String effectiveAmount,
                              String volume,
                              String bandWidth,
                              String days,
                              String description,
                              String packageType) {
        this.code = code;
        this.originalAmount = originalAmount;
        this.effectiveAmount = effectiveAmount;
        this.volume = volume;
        this.bandWidth = bandWidth;
        this.days = days;
        this.description = description;
        this.packageType = packageType;
    }

    private static Internet3GProduct fromString(String s) {
        Internet3GProduct product = new Internet3GProduct();
        // Limit -1 keeps trailing empty fields, so "1|5000|4500|1GB|x|30|d|" still yields eight
        // and packageType is "". Fewer than eight throws ArrayIndexOutOfBoundsException; a
        // non-numeric code throws NumberFormatException.
        String[] fields = s.split("\\|", -1);
        product.code = Integer.parseInt(fields[0]);
        product.originalAmount = fields[1];
        product.effectiveAmount = fields[2];
        product.volume = fields[3];
        product.bandWidth = fields[4];
        product.days = fields[5];
        product.description = fields[6];
        product.packageType = fields[7];
        return product;
    }

    /**
     * Records are split on ";". A record that fails to parse is logged and skipped, and the rest
     * still load. Empty input gives an empty list.
     */
    public static ArrayList<Internet3GProduct> get3gProducts(String s) {
        StringTokenizer tokenizer = new StringTokenizer(s, ";");
        ArrayList<Internet3GProduct> list = new ArrayList<>();
        while (true) {
            if (!tokenizer.hasMoreElements()) {
                return list;
            }
            try {
                list.add(fromString(tokenizer.nextToken()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getBandWidth() {
        return this.bandWidth;
    }

    public int getCode() {
        return this.code;
    }

    public String getDays() {
        return this.days;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns "0" for null or empty, so the result is never empty.
     */
    public String getEffectiveAmount() {
        if ((this.effectiveAmount == null) || (this.effectiveAmount.length() == 0))
            return "0";
        return this.effectiveAmount;
    }

    public String getOriginalAmount() {
        return this.originalAmount;
    }

    public String getPackageType() {
        return this.packageType;
    }

    public String getVolume() {
        return volume;
    }
}
