/*
 * Sorts ChargeProduct2 items into groups by their charge type and gives each group a sort priority
 * and a display label. getPackages builds the groups in the order each type is first seen.
 * compareTo orders groups by the priority that setMyPriority fixes from the title when the group
 * is built. getchargeType and getPackageTypeNameId map titles or codes to display text.
 */
package com.sollelia.app.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sollelia.app.R;

import java.util.ArrayList;

public class ChargeGroup implements Comparable {
    private String groupTitle = "";
    /**
     * The list passed to the constructor replaces this one and is not copied, so addPackage also
     * changes the caller's list.
     */
    private ArrayList<ChargeProduct2> packages = new ArrayList<>();

    /**
     * Set once from groupTitle. A title that matches no case keeps 0, the same priority as "0".
     */
    private int priority;

    public ChargeGroup(String groupTitle, ArrayList<ChargeProduct2> packages) {
        this.groupTitle = groupTitle;
        this.packages = packages;

        // Called after groupTitle is assigned, and the title never changes later, so the priority
        // stays fixed.
        setMyPriority();
    }

    public void addPackage(ChargeProduct2 p) {
        packages.add(p);
    }


    /**
     * Compares by subtracting priorities. Values are 0 to 11, so this cannot overflow. For "11"
     * (6) against "3" (3) it returns 3, so "11" sorts after "3". An argument that is not a
     * ChargeGroup throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        ChargeGroup compareItem = ((ChargeGroup) o);
        return this.priority - compareItem.priority;
    }


    public String getGroupTitle() {
        return groupTitle;
    }


    public ArrayList<ChargeProduct2> getPackages() {
        return packages;
    }


    /**
     * Titles "0" to "5" map to their own values and "11" maps to 6. The escaped text titles map to
     * 7 to 11, and two different spellings share 10. A null title makes the switch throw
     * NullPointerException.
     */
    private void setMyPriority() {
        switch (groupTitle) {
            case "0":
                priority = 0;
                break;
            case "1":
                priority = 1;
                break;
            case "2":
                priority = 2;
                break;
            case "3":
                priority = 3;
                break;
            case "4":
                priority = 4;
                break;
            case "5":
                priority = 5;
                break;
            case "11":
                priority = 6;
                break;
            case "\u0633\u0647 \u0645\u0627\u0647\u0647":
                priority = 7;
                break;
            case "\u0686\u0647\u0627\u0631 \u0645\u0627\u0647\u0647":
                priority = 8;
                break;
            case "\u0634\u0634 \u0645\u0627\u0647\u0647":
                priority = 9;
                break;
            case "\u06cc\u06a9\u0633\u0627\u0644\u0647":
                priority = 10;
                break;
            case "\u06cc\u06a9 \u0633\u0627\u0644\u0647":
                priority = 10;
                break;
            case "\u0628\u0633\u062a\u0647 \u0647\u0627\u06cc \u062a\u0631\u06a9\u06cc\u0628\u06cc":
                priority = 11;
                break;
        }
    }

    /**
     * Each product's type is turned into a string and matched against existing titles by linear
     * search. Groups appear in first-seen order, and products keep their input order inside each
     * group. Types 1, 0, 1 give "1" with two items and then "0" with one. Titles built here are
     * always numeric, so only priorities 0 to 6 can come from this path.
     */
    public static ArrayList<ChargeGroup> getPackages(ArrayList<ChargeProduct2> products) {
        ArrayList<ChargeGroup> ret = new ArrayList<ChargeGroup>();
        for (ChargeProduct2 c : products) {
            boolean f = true;
            for (ChargeGroup cg : ret) {
                if (String.valueOf(c.getChargeType()).equals(cg.getGroupTitle())) {
                    cg.addPackage(c);
                    f = false;
                    break;
                }
            }
            if (f) {
                ArrayList<ChargeProduct2> cl = new ArrayList<ChargeProduct2>();
                cl.add(c);
                ret.add(new ChargeGroup(String.valueOf(c.getChargeType()), cl));
            }
        }
        return ret;
    }

    /**
     * Adds one label for each of the seven known numeric titles and skips any other title. So the
     * result can be shorter than lst, and then its positions no longer match lst.
     */
    public static ArrayList<String> getchargeType(ArrayList<ChargeGroup> lst) {
        ArrayList<String> ret = new ArrayList<>();
        for (int i = 0; i < lst.size(); i++) {
            switch (lst.get(i).getGroupTitle()) {
                case "0":
                    ret.add("\u0634\u0627\u0631\u0698 \u0645\u0633\u062a\u0642\u06cc\u0645");
                    break;
                case "1":
                    ret.add("\u0634\u0627\u0631\u0698 \u0634\u06af\u0641\u062a \u0627\u0646\u06af\u06cc\u0632");
                    break;
                case "2":
                    ret.add("\u0634\u0627\u0631\u0698 \u062c\u0648\u0627\u0646\u0627\u0646");
                    break;
                case "3":
                    ret.add("\u0634\u0627\u0631\u0698 \u0628\u0627\u0646\u0648\u0627\u0646");
                    break;
                case "4":
                    ret.add("\u0634\u0627\u0631\u0698 \u062f\u0644\u062e\u0648\u0627\u0647");
                    break;
                case "5":
                    ret.add("\u0631\u0645\u0632 \u0634\u0627\u0631\u0698");
                    break;
                case "11":
                    ret.add("\u067e\u0631\u062f\u0627\u062e\u062a \u0642\u0628\u0636 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0627\u0626\u0645\u06cc");
                    break;
            }
        }
        return ret;
    }

    /**
     * Maps a package code to a localized string resource. A code with no case, such as "5" or
     * "7D", leaves id at 0 and comes back unchanged. The check works because generated resource
     * ids are positive. Note that "11" maps to PACKAGE_5.
     */
    public static String getPackageTypeNameId(final Context context, String g_id) {
        int id = 0;
        switch (g_id) {
            case "1":
                id = R.string.PACKAGE_1;
                break;
            case "2":
                id = R.string.PACKAGE_2;
                break;
            case "3":
                id = R.string.PACKAGE_3;
                break;
            case "4":
                id = R.string.PACKAGE_4;
                break;
            case "11":
                id = R.string.PACKAGE_5;
                break;

            case "3M":
                id = R.string.PACKAGE_3M;
                break;
            case "4M":
                id = R.string.PACKAGE_4M;
                break;
            case "5M":
                id = R.string.PACKAGE_5M;
                break;
            case "6M":
                id = R.string.PACKAGE_6M;
                break;
            case "7M":
                id = R.string.PACKAGE_7M;
                break;
            case "8M":
                id = R.string.PACKAGE_8M;
                break;
            case "9M":
                id = R.string.PACKAGE_9M;
                break;
            case "10M":
                id = R.string.PACKAGE_10M;
                break;
            case "11M":
                id = R.string.PACKAGE_11M;
                break;
            case "12M":
                id = R.string.PACKAGE_12M;
                break;

            case "D":
                id = R.string.PACKAGE_D;
                break;

            case "2D":
                id = R.string.PACKAGE_2D;
                break;

            case "3D":
                id = R.string.PACKAGE_3D;
                break;

            case "4D":
                id = R.string.PACKAGE_4D;
                break;

            case "5D":
                id = R.string.PACKAGE_5D;
                break;

            case "6D":
                id = R.string.PACKAGE_6D;
                break;

            case "8D":
                id = R.string.PACKAGE_8D;
                break;

            case "9D":
                id = R.string.PACKAGE_9D;
                break;

            case "10D":
                id = R.string.PACKAGE_10D;
                break;

            case "11D":
                id = R.string.PACKAGE_11D;
                break;

            case "12D":
                id = R.string.PACKAGE_12D;
                break;

            case "13D":
                id = R.string.PACKAGE_13D;
                break;

            case "15D":
                id = R.string.PACKAGE_15D;
                break;

            case "W":
                id = R.string.PACKAGE_W;
                break;
            case "2W":
                id = R.string.PACKAGE_2W;
                break;
            case "H":
                id = R.string.PACKAGE_H;
                break;
            case "R":
                id = R.string.PACKAGE_R;
                break;
        }
        if (id > 0) {
            return context.getString(id);
        }
        return g_id;
    }
}
