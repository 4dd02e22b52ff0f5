/*
 * Parses a ';'-separated text of typed charge products. Each entry has the form type, 'C',
 * display, 'T', charge, plus one trailing character that is dropped, so "1C500T450X" gives type 1,
 * display 500 and charge 450. A display of -1 marks a placeholder entry. The list builders differ
 * only in which entries they keep.
 */
package com.sollelia.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ChargeProduct2 implements Serializable {

    private static final long serialVersionUID = -1113862605565923278L;

    private long chargeAmount;
    private long displayAmount;
    private int chargeType;

    /**
     * Private, so instances come only from fromString.
     */
    private ChargeProduct2() {
    }

    private static ChargeProduct2 fromString(String s) {
        ChargeProduct2 ret = new ChargeProduct2();
        int p1 = s.indexOf('C');
        int p2 = s.indexOf('T', p1 + 1);
        long l = Long.parseLong(s.substring(p1 + 1, p2));
        // When the display part is -1, only displayAmount is set. Type and charge stay 0, and the
        // type text before 'C' is never parsed.
        if (l != -1) {
            ret.chargeType = Integer.parseInt(s.substring(0, p1));
            ret.displayAmount = Long.parseLong(s.substring(p1 + 1, p2));
            ret.chargeAmount = Long.parseLong(s.substring(p2 + 1, s.length() - 1));
        } else {
            ret.displayAmount = l;
        }
        return ret;
    }

    public static ArrayList<ChargeProduct2> getSimChargeProducts2(String s) {
        ArrayList<ChargeProduct2> list = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(s, ";");
        while (st.hasMoreElements()) {
            ChargeProduct2 tmp = fromString(st.nextToken());

            // Placeholders have chargeAmount 0, so the second test is the one that drops them.
            if (tmp.getChargeAmount() != -1 && tmp.getDisplayAmount() != -1) {
                list.add(tmp);

            }
        }
        return list;
    }


    public static ArrayList<ChargeProduct2> getSimChargeProducts3(String s) {
        ArrayList<ChargeProduct2> list = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(s, ";");
        while (st.hasMoreElements()) {
            ChargeProduct2 tmp = fromString(st.nextToken());

            // Drops placeholders, because their charge is 0, and also any real entry whose charge
            // is 0, for example "2C100T0X".
            if (tmp.getChargeAmount() != 0) {
                list.add(tmp);

            }
        }
        return list;
    }


    public long getChargeAmount() {
        return chargeAmount;
    }

    public int getChargeType() {
        return chargeType;
    }

    public long getDisplayAmount() {
        return displayAmount;
    }

    /**
     * Uses the same filter as getSimChargeProducts3. It ignores the state of the instance it is
     * called on.
     */
    public ArrayList<ChargeProduct2> getSimChargeProducts4(String s) {
        ArrayList<ChargeProduct2> list = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(s, ";");
        while (st.hasMoreElements()) {
            ChargeProduct2 tmp = fromString(st.nextToken());

            if (tmp.getChargeAmount() != 0) {
                list.add(tmp);

            }
        }
        return list;
    }

    /**
     * ChargeGroup.getPackages groups by this value, so changing it after grouping does not move
     * the product to another group.
     */
    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    @Override
    public String toString() {
        return displayAmount + "-" + chargeAmount;
    }

}
