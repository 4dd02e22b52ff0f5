/*
 * Parses a ';'-separated text into charge products, each with a display amount and a charge
 * amount. Each entry has the form display, 'T', charge, and then one extra character that is
 * dropped; "500T450R" gives display 500 and charge 450.
 */
package com.sollelia.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ChargeProduct implements Serializable {

    private static final long serialVersionUID = -1113862605565923278L;

    private long chargeAmount;
    private long displayAmount;

    public ChargeProduct() {
    }

    /**
     * If there is no 'T', p is -1 and substring throws. Non-numeric parts throw
     * NumberFormatException. Neither is caught, so one bad entry stops the whole list.
     */
    private static ChargeProduct fromString(String s) {
        ChargeProduct ret = new ChargeProduct();
        int p = s.indexOf('T', 0);
        ret.displayAmount = Long.parseLong(s.substring(0, p));
        ret.chargeAmount = Long.parseLong(s.substring(p + 1, s.length() - 1));
        return ret;
    }

    /**
     * StringTokenizer skips empty tokens, so a trailing ";" or ";;" adds nothing and an empty
     * string gives an empty list.
     */
    public static ArrayList<ChargeProduct> getSimChargeProducts(String s) {
        ArrayList<ChargeProduct> ret = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(s, ";");
        while (st.hasMoreElements()) {
            ret.add(fromString(st.nextToken()));
        }
        return ret;
    }



    public long getChargeAmount() {
        return chargeAmount;
    }

    public long getDisplayAmount() {
        return displayAmount;
    }


    @Override
    public String toString() {
        // Gives for example "500-450", with the display amount first.
        return displayAmount + "-" + chargeAmount;
    }

}
