package com.sollelia.app.thirdparty;

/**
 * Converts dates between the Jalali (Solar Hijri) and the Gregorian calendar. As in
 * java.util.Calendar, months in YearMonthDate count from 0 and days from 1.
 *
 * Both directions go through the Julian day number. The Jalali leap years follow 33-year cycles
 * that restart at the break years below (Borkowski's arithmetic), which matches the Iranian
 * calendar (new year at the March equinox) for Jalali years -61 to 3177.
 */
public class JalaliCalendar {

    /** Jalali years at which the 33-year leap pattern restarts. */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    public static class YearMonthDate {

        private final int year;
        private final int month;
        private final int date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }
    }

    public static YearMonthDate gregorianToJalali(YearMonthDate gregorian) {
        int jdn = gregorianToDayNumber(gregorian.getYear(), gregorian.getMonth() + 1, gregorian.getDate());
        int gy = dayNumberToGregorian(jdn)[0];
        int jy = gy - 621;
        int[] cal = jalaliYear(jy);
        // k counts the days from 1 Farvardin of jy, the year that begins in March of gy.
        int k = jdn - gregorianToDayNumber(gy, 3, cal[2]);
        if (k >= 0) {
            if (k <= 185) {
                // The first six months have 31 days.
                return new YearMonthDate(jy, k / 31, k % 31 + 1);
            }
            k -= 186;
        } else {
            // Before the new year: the second half of the previous year, whose last month has 30
            // days only when that year is a leap year.
            jy -= 1;
            k += 179;
            if (cal[0] == 1)
                k += 1;
        }
        // The next five months have 30 days, Esfand 29 or 30.
        return new YearMonthDate(jy, 6 + k / 30, k % 30 + 1);
    }

    public static YearMonthDate jalaliToGregorian(YearMonthDate jalali) {
        int jm = jalali.getMonth() + 1;
        int[] cal = jalaliYear(jalali.getYear());
        int jdn = gregorianToDayNumber(cal[1], 3, cal[2]) + (jm - 1) * 31 - jm / 7 * (jm - 7)
                + jalali.getDate() - 1;
        int[] g = dayNumberToGregorian(jdn);
        return new YearMonthDate(g[0], g[1] - 1, g[2]);
    }

    /**
     * For Jalali year jy: {years since the last leap year (0 when jy is a leap year), the Gregorian
     * year in which jy begins, the March day of that year on which 1 Farvardin of jy falls}.
     */
    private static int[] jalaliYear(int jy) {
        if (jy < BREAKS[0] || jy >= BREAKS[BREAKS.length - 1])
            throw new IllegalArgumentException("Jalali year out of range: " + jy);
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        // Count the Jalali leap days up to jy, cycle by cycle.
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm)
                break;
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4)
            leapJ += 1;
        // Gregorian leap days up to gy.
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6)
            n = n - jump + (jump + 4) / 33 * 33;
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1)
            leap = 4;
        return new int[]{leap, gy, march};
    }

    /** Julian day number of a Gregorian date, month 1 to 12. */
    private static int gregorianToDayNumber(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    /** {year, month 1 to 12, day} of a Julian day number. */
    private static int[] dayNumberToGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = j % 1461 / 4 * 5 + 308;
        int gd = i % 153 / 5 + 1;
        int gm = i / 153 % 12 + 1;
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}
