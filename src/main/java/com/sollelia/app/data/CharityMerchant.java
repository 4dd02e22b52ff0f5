/*
 * Turns a merchant list string into CharityMerchant objects. getCharityMerchants splits the string
 * into records on ';' and hands each record to fromString, which splits it on '|' and takes three
 * tokens in order. The setters let callers build or adjust entries directly.
 */
package com.sollelia.app.data;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CharityMerchant {

    private String merchantCode;
    private String organizationName;
    private String serviceCode;


    /**
     * Tokens are read as merchantCode, serviceCode, organizationName, so "M1|S1|Aid" gives code
     * M1, service S1 and name Aid. StringTokenizer skips empty tokens, so "M1||Aid" has only two
     * tokens, and the third nextToken throws NoSuchElementException.
     */
    private static CharityMerchant fromString(String s) {
        CharityMerchant merchant = new CharityMerchant();
        StringTokenizer tokenizer = new StringTokenizer(s, "|");
        merchant.merchantCode = tokenizer.nextToken();
        merchant.serviceCode = tokenizer.nextToken();
        merchant.organizationName = tokenizer.nextToken();
        return merchant;
    }

    /**
     * An empty string yields an empty list, and "A|B|C;D|E|F" yields two merchants.
     */
    public static ArrayList<CharityMerchant> getCharityMerchants(String merchants) {
        ArrayList<CharityMerchant> list = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(merchants, ";");
        while (tokenizer.hasMoreElements())
            list.add(CharityMerchant.fromString(tokenizer.nextToken()));

        return list;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
}
