package com.sollelia.app.thirdparty;

import com.sollelia.app.utilities.Tools;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A Jalali date as the date pickers give it (month 1 to 12), converted by JalaliCalendar.
 */
public class JalaliCalendar2 {

    private final int year;
    private final int month;
    private final int day;

    public JalaliCalendar2(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public GregorianCalendar toGregorian() {
        JalaliCalendar.YearMonthDate g = JalaliCalendar.jalaliToGregorian(
                new JalaliCalendar.YearMonthDate(year, month - 1, day));
        return new GregorianCalendar(g.getYear(), g.getMonth(), g.getDate());
    }

    /**
     * The date in Persian digits as Tools.calcDateFarsi writes it, e.g. ۱۴۰۵/۰۹/۲۶.
     */
    @Override
    public String toString() {
        return Tools.changeEnNumToFaNum(String.format(Locale.US, "%d/%02d/%02d", year, month, day));
    }
}
