/*
 * Groups Internet3GProduct items by package type and orders the groups. getPackages walks a flat
 * product list and builds one PackageGroup for each distinct getPackageType value. Each group's
 * constructor calls setMyPriority to derive a sort key from its title, and compareTo then orders
 * groups by that key. getPackageTypeNameId turns a package-type code into display text from string
 * resources, and the nested Sortbyroll comparator orders products within a group by their numeric
 * original amount.
 */
package com.sollelia.app.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sollelia.app.R;

import java.util.ArrayList;
import java.util.Comparator;

public class PackageGroup implements Comparable {

    private String groupTitle;


    private int priority;
    /**
     * packages is the caller's list held by reference and not copied, so addPackage also changes
     * that list.
     */
    private ArrayList<Internet3GProduct> packages;

    public PackageGroup(String groupTitle, ArrayList<Internet3GProduct> packages) {
        this.groupTitle = groupTitle;
        this.packages = packages;
        setMyPriority();
    }

    /**
     * Maps a package-type code such as "3M" or "2D" to its string resource and returns the
     * resource text. A code not listed, for example "7D", falls through with resId still 0 and is
     * returned unchanged. packageType must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public static String getPackageTypeNameId(Context context, String packageType) {
        int resId = 0;
        switch (packageType) {
            case "1M":
                resId = R.string.PACKAGE_1M;
                break;
            case "2M":
                resId = R.string.PACKAGE_2M;
                break;
            case "3M":
                resId = R.string.PACKAGE_3M;
                break;
            case "4M":
                resId = R.string.PACKAGE_4M;
                break;
            case "5M":
                resId = R.string.PACKAGE_5M;
                break;
            case "6M":
                resId = R.string.PACKAGE_6M;
                break;
            case "7M":
                resId = R.string.PACKAGE_7M;
                break;
            case "8M":
                resId = R.string.PACKAGE_8M;
                break;
            case "9M":
                resId = R.string.PACKAGE_9M;
                break;
            case "10M":
                resId = R.string.PACKAGE_10M;
                break;
            case "11M":
                resId = R.string.PACKAGE_11M;
                break;
            case "12M":
                resId = R.string.PACKAGE_12M;
                break;
            case "D":
                resId = R.string.PACKAGE_D;
                break;
            case "2D":
                resId = R.string.PACKAGE_2D;
                break;
            case "3D":
                resId = R.string.PACKAGE_3D;
                break;
            case "4D":
                resId = R.string.PACKAGE_4D;
                break;
            case "5D":
                resId = R.string.PACKAGE_5D;
                break;
            case "6D":
                resId = R.string.PACKAGE_6D;
                break;
            case "8D":
                resId = R.string.PACKAGE_8D;
                break;
            case "9D":
                resId = R.string.PACKAGE_9D;
                break;
            case "10D":
                resId = R.string.PACKAGE_10D;
                break;
            case "11D":
                resId = R.string.PACKAGE_11D;
                break;
            case "12D":
                resId = R.string.PACKAGE_12D;
                break;
            case "13D":
                resId = R.string.PACKAGE_13D;
                break;
            case "15D":
                resId = R.string.PACKAGE_15D;
                break;
            case "W":
                resId = R.string.PACKAGE_W;
                break;
            case "2W":
                resId = R.string.PACKAGE_2W;
                break;
            case "H":
                resId = R.string.PACKAGE_H;
                break;
            case "R":
                resId = R.string.PACKAGE_R;
                break;
            default:
                break;

        }
        // Android resource ids are non-zero, so 0 here means no case matched.
        if (resId > 0) {
            return context.getString(resId);
        }
        return packageType;

    }

    /**
     * Groups products by getPackageType in first-seen order, scanning the groups built so far for
     * each product. For the types "1M", "D", "1M" the result is a "1M" group with two products
     * followed by a "D" group with one. An empty input gives an empty list.
     */
    public static ArrayList<PackageGroup> getPackages(ArrayList<Internet3GProduct> packages) {
        ArrayList<PackageGroup> packageGroups = new ArrayList<>();

        for (Internet3GProduct product : packages) {
            // isFound stays true only when no existing group matched, and that case creates a new
            // group.
            boolean isFound = true;

            for (PackageGroup packageGroup : packageGroups) {
                if (product.getPackageType().equals(packageGroup.getGroupTitle())) {
                    packageGroup.addPackage(product);
                    isFound = false;
                    break;
                }

            }

            if (isFound) {
                ArrayList<Internet3GProduct> internet3GProducts = new ArrayList<>();
                internet3GProducts.add(product);
                packageGroups.add(new PackageGroup(product.getPackageType(), internet3GProducts));

            }
        }

        return packageGroups;
    }

    // this sets priority to compare with other packages
    // the easiest way to sort the packages
    private void setMyPriority() {
        // Matches the title against fixed text constants and assigns priorities 0 to 9 in the
        // listed order, with two constants sharing 9 and the last constant getting 140. A title
        // matching none of them, including a raw code such as "3M", keeps the default 0.
        switch (groupTitle) {

            case "\u0628\u0633\u062a\u0647 \u0647\u0627\u06cc \u062c\u062f\u06cc\u062f":
                priority = 0;
                break;
            case "\u0633\u0627\u0639\u062a\u06cc":
                priority = 1;
                break;
            case "\u0631\u0648\u0632\u0627\u0646\u0647":
                priority = 2;
                break;
            case "\u0647\u0641\u062a\u06af\u06cc":
                priority = 3;
                break;
            case "\u06cc\u06a9 \u0645\u0627\u0647\u0647":
                priority = 4;
                break;
            case "\u062f\u0648 \u0645\u0627\u0647\u0647":
                priority = 5;
                break;
            case "\u0633\u0647 \u0645\u0627\u0647\u0647":
                priority = 6;
                break;
            case "\u0686\u0647\u0627\u0631 \u0645\u0627\u0647\u0647":
                priority = 7;
                break;
            case "\u0634\u0634 \u0645\u0627\u0647\u0647":
                priority = 8;
                break;
            case "\u06cc\u06a9\u0633\u0627\u0644\u0647":
            case "\u06cc\u06a9 \u0633\u0627\u0644\u0647":
                priority = 9;
                break;
            case "\u0628\u0633\u062a\u0647 \u0647\u0627\u06cc \u062a\u0631\u06a9\u06cc\u0628\u06cc":
                priority = 140;
                break;
            default:
                break;
        }

    }

    public void addPackage(Internet3GProduct product) {
        packages.add(product);
    }

    /**
     * Orders groups by ascending priority. Comparing priority 2 with 9 gives -7, so the first
     * group sorts earlier. o must be a PackageGroup or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        PackageGroup b = (PackageGroup) o;

        return this.priority - b.priority;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public ArrayList<Internet3GProduct> getPackages() {
        return packages;
    }

    /**
     * Orders products by ascending original amount parsed as an int, so "5000" against "12000"
     * gives -7000. Amount text that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static class Sortbyroll implements Comparator<Internet3GProduct> {

        // Used for sorting in ascending order of
        // original amount
        @Override
        public int compare(Internet3GProduct a, Internet3GProduct b) {
            return Integer.parseInt(a.getOriginalAmount()) - Integer.parseInt(b.getOriginalAmount());
        }
    }
}
