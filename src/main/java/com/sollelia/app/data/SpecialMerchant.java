/*
 * Parses a server string of merchant records into SpecialMerchant objects whose four fields are
 * read through getters.
 */
package com.sollelia.app.data;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SpecialMerchant {

    private String merchantCode;
    private String merchantName;
    private int mobileNoStatus;
    private int paymentIdStatus;

    /**
     * Expects code|name|paymentIdStatus|mobileNoStatus, in that order, which differs from the
     * field declaration order. StringTokenizer drops empty fields, so "M1||1|0" puts "1" into the
     * name and then throws NoSuchElementException on the missing fourth token.
     */
    private static SpecialMerchant fromString(String specialMerchant) {
        SpecialMerchant merchant = new SpecialMerchant();
        StringTokenizer st = new StringTokenizer(specialMerchant, "|");
        merchant.merchantCode = st.nextToken();
        merchant.merchantName = st.nextToken();
        merchant.paymentIdStatus = Integer.parseInt(st.nextToken());
        merchant.mobileNoStatus = Integer.parseInt(st.nextToken());
        return merchant;
    }

    /**
     * Splits on '&' with no error handling, so one malformed record aborts the whole call.
     * "A|x|1|0&B|y|0|1" yields two merchants.
     */
    public static ArrayList<SpecialMerchant> getSpecialRecipients(String merchantsStr) {
        ArrayList<SpecialMerchant> merchants = new ArrayList<SpecialMerchant>();
        StringTokenizer st = new StringTokenizer(merchantsStr, "&");
        while (st.hasMoreElements())
            merchants.add(fromString(st.nextToken()));
        return merchants;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public int getMobileNoStatus() {
        return mobileNoStatus;
    }

    public int getPaymentIdStatus() {
        return paymentIdStatus;
    }
}
