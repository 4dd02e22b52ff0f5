package com.sollelia.app.thirdparty;

import com.sollelia.app.utilities.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * SolarCalendar with the solar date worked out by JalaliCalendar's exact conversion and the year
 * written for any year (SolarCalendar writes strYear for 1391 to 1400 only). The two-argument
 * constructor writes the month by name.
 */
public class SolarCalendar2 extends SolarCalendar {

    public static String[] month_names_fa = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public SolarCalendar2(Date gdate) {
        super(gdate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(gdate);
        JalaliCalendar.YearMonthDate solar = JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
        year = solar.getYear();
        month = solar.getMonth() + 1;
        date = solar.getDate();
        strMonth = Tools.changeEnNumToFaNum(String.format(Locale.US, "%02d", month));
        strYear = Tools.changeEnNumToFaNum(String.valueOf(year));
    }

    /**
     * strMonth holds the month's name from monthNames (twelve names), or from month_names_fa when
     * monthNames is null.
     */
    public SolarCalendar2(Date gdate, String[] monthNames) {
        this(gdate);
        strMonth = (monthNames == null ? month_names_fa : monthNames)[month - 1];
    }
}
