/*
 * Converts a java.util.Date into a day, month and year of the Solar Hijri calendar and builds
 * display strings for them, alongside static lookup tables and helpers that turn day, hour and
 * minute numbers into prebuilt escaped strings. Each constructor runs calcSolarCalendar once, and
 * that call fills the public fields date, month, year, strMonth, strWeekDay and strYear. Nothing
 * recomputes those fields afterwards, so they describe the instant passed at construction. The
 * static helpers use only the tables and need no instance.
 */
package com.sollelia.app.thirdparty;

import java.util.Calendar;
import java.util.Date;

public class SolarCalendar {

    /**
     * Holds 25 entries, indices 0 through 24, so an hour count is its own index;
     * getHourFarsiNumber and getTimeFarsiValue read it.
     */
    public static String[] hour_values_fa = { "\u06f0\u06f0", "\u06f0\u06f1", "\u06f0\u06f2", "\u06f0\u06f3",
            "\u06f0\u06f4", "\u06f0\u06f5", "\u06f0\u06f6", "\u06f0\u06f7", "\u06f0\u06f8", "\u06f0\u06f9",
            "\u06f1\u06f0", "\u06f1\u06f1", "\u06f1\u06f2", "\u06f1\u06f3", "\u06f1\u06f4", "\u06f1\u06f5",
            "\u06f1\u06f6", "\u06f1\u06f7", "\u06f1\u06f8", "\u06f1\u06f9", "\u06f2\u06f0", "\u06f2\u06f1",
            "\u06f2\u06f2", "\u06f2\u06f3", "\u06f2\u06f4" };

    /**
     * Holds 61 entries, indices 0 through 60; getTimeFarsiValue only ever passes 0 to 59 because
     * it takes minute % 60.
     */
    public static String[] minute_values_fa = { "\u06f0\u06f0", "\u06f0\u06f1", "\u06f0\u06f2", "\u06f0\u06f3",
            "\u06f0\u06f4", "\u06f0\u06f5", "\u06f0\u06f6", "\u06f0\u06f7", "\u06f0\u06f8", "\u06f0\u06f9",
            "\u06f1\u06f0", "\u06f1\u06f1", "\u06f1\u06f2", "\u06f1\u06f3", "\u06f1\u06f4", "\u06f1\u06f5",
            "\u06f1\u06f6", "\u06f1\u06f7", "\u06f1\u06f8", "\u06f1\u06f9", "\u06f2\u06f0", "\u06f2\u06f1",
            "\u06f2\u06f2", "\u06f2\u06f3", "\u06f2\u06f4", "\u06f2\u06f5", "\u06f2\u06f6", "\u06f2\u06f7",
            "\u06f2\u06f8", "\u06f2\u06f9", "\u06f3\u06f0", "\u06f3\u06f1", "\u06f3\u06f2", "\u06f3\u06f3",
            "\u06f3\u06f4", "\u06f3\u06f5", "\u06f3\u06f6", "\u06f3\u06f7", "\u06f3\u06f8", "\u06f3\u06f9",
            "\u06f4\u06f0", "\u06f4\u06f1", "\u06f4\u06f2", "\u06f4\u06f3", "\u06f4\u06f4", "\u06f4\u06f5",
            "\u06f4\u06f6", "\u06f4\u06f7", "\u06f4\u06f8", "\u06f4\u06f9", "\u06f5\u06f0", "\u06f5\u06f1",
            "\u06f5\u06f2", "\u06f5\u06f3", "\u06f5\u06f4", "\u06f5\u06f5", "\u06f5\u06f6", "\u06f5\u06f7",
            "\u06f5\u06f8", "\u06f5\u06f9", "\u06f6\u06f0" };

    /**
     * Holds 32 entries with a placeholder at index 0, so day n of a month sits at index n for n
     * from 1 to 31.
     */
    public static String[] day_values_fa = { "", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6",
            "\u06f7", "\u06f8", "\u06f9", "\u06f1\u06f0", "\u06f1\u06f1", "\u06f1\u06f2", "\u06f1\u06f3",
            "\u06f1\u06f4", "\u06f1\u06f5", "\u06f1\u06f6", "\u06f1\u06f7", "\u06f1\u06f8", "\u06f1\u06f9",
            "\u06f2\u06f0", "\u06f2\u06f1", "\u06f2\u06f2", "\u06f2\u06f3", "\u06f2\u06f4", "\u06f2\u06f5",
            "\u06f2\u06f6", "\u06f2\u06f7", "\u06f2\u06f8", "\u06f2\u06f9", "\u06f3\u06f0", "\u06f3\u06f1" };

    /**
     * Uses the same 32-slot layout as day_values_fa, with ASCII digits.
     */
    public static String[] day_values_en = { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
            "28", "29", "30", "31"};
    /**
     * Uses the same 32-slot layout as the day tables, with the placeholder at index 0.
     */
    public static String[] day_names= { "", "\u0627\u0648\u0644", "\u062f\u0648\u0645", "\u0633\u0648\u0645",
            "\u0686\u0647\u0627\u0631\u0645", "\u067e\u0646\u062c\u0645", "\u0634\u0634\u0645",
            "\u0647\u0641\u062a\u0645", "\u0647\u0634\u062a\u0645", "\u0646\u0647\u0645", "\u062f\u0647\u0645",
            "\u06cc\u0627\u0632\u062f\u0647\u0645", "\u062f\u0648\u0627\u0632\u062f\u0647\u0645",
            "\u0633\u06cc\u0632\u062f\u0647\u0645", "\u0686\u0647\u0627\u0631\u062f\u0647\u0645",
            "\u067e\u0627\u0646\u0632\u062f\u0647\u0645", "\u0634\u0627\u0646\u0632\u062f\u0647\u0645",
            "\u0647\u0641\u062f\u0647\u0645", "\u0647\u062c\u062f\u0647\u0645", "\u0646\u0648\u0632\u062f\u0647\u0645",
            "\u0628\u06cc\u0633\u062a\u0645", "\u0628\u06cc\u0633\u062a \u06cc\u06a9\u0645",
            "\u0628\u06cc\u0633\u062a \u0648 \u062f\u0648\u0645", "\u0628\u06cc\u0633\u062a \u0648 \u0633\u0648\u0645",
            "\u0628\u06cc\u0633\u062a \u0648 \u0686\u0647\u0627\u0631\u0645",
            "\u0628\u06cc\u0633\u062a \u0648 \u067e\u0646\u062c\u0645",
            "\u0628\u06cc\u0633\u062a \u0648 \u0634\u0634\u0645",
            "\u0628\u06cc\u0633\u062a \u0648 \u0647\u0641\u062a\u0645",
            "\u0628\u06cc\u0633\u062a \u0648 \u0647\u0634\u062a\u0645",
            "\u0628\u06cc\u0633\u062a \u0648 \u0646\u0647\u0645", "\u0633\u06cc \u0627\u0645",
            "\u0633\u06cc \u0648 \u06cc\u06a9\u0645"};

    /**
     * After calcSolarCalendar this is the day within the Solar month, 1 to 31; during the
     * calculation it briefly holds the Gregorian day of the year.
     */
    public int date;
    /**
     * Ranges over 1 to 12; the arithmetic below gives months 1 to 6 thirty-one days and months 7
     * to 12 thirty days.
     */
    public int month;
    public int year;
    /**
     * These start empty, and strWeekDay and strMonth stay empty if their switch finds no matching
     * case.
     */
    public String strWeekDay = "";
    public String strMonth = "";
    public String strYear = "";

    public SolarCalendar() {

        // Captures the current instant; the conversion then reads it in the default time zone.
        Date today = new Date();
        this.calcSolarCalendar(today);
    }

    public SolarCalendar(Date date) {

        this.calcSolarCalendar(date);
    }


    // Converts the Gregorian date to the Solar Hijri date using day-of-year offsets.
    private void calcSolarCalendar(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so the Gregorian fields, and
        // with them the result, depend on the device's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int sy; // Syear

        int gy = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero based; adding 1 gives 1 to 12, so gm - 1 indexes the offset
        // tables.
        int gm = cal.get(Calendar.MONTH) + 1;
        int gd = cal.get(Calendar.DAY_OF_MONTH);
        int wd = cal.get(Calendar.DAY_OF_WEEK);


        // Each gdm entry is the number of days before that month in a common year; gdm2 is the
        // same for a leap year, one larger from March on because February has 29 days.
        int[] gdm = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

        int[] gdm2 = new int[] { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };

        // Leap years are decided by gy % 4 alone, so every year divisible by 4 takes the gdm2
        // branch.
        if (gy % 4 != 0) {
            this.date = gdm[gm - 1] + gd;

            // A day of year up to 79 falls before the Solar new year, so it belongs to months 10
            // to 12 of the previous Solar year.
            if (this.date <= 79) {

                if (gy > 1996 && (gy % 4) == 1) {
                    this.date = this.date + 11;
                } else {
                    this.date = this.date + 10;
                }

                // Example: January 1, 2023 gives day of year 1, plus 10 is 11, so month 10, day
                // 11, year 2023 - 622 = 1401. An exact multiple of 30, such as 90, becomes month 9
                // + 3 = 12, day 30, instead of month 13, day 0.
                if ((this.date % 30) != 0) {
                    this.month = 10 + (this.date / 30);
                    this.date = this.date % 30;
                } else {
                    this.month = 9 + (this.date / 30);
                    this.date = 30;
                }
                sy = gy - 622;
            } else {
                // Subtracting 79 makes the first day of month 1 equal 1; for example, March 21,
                // 2023 is day 80, which gives 1, so month 1, day 1, year 2023 - 621 = 1402.
                this.date = this.date - 79;

                // The first 186 days are six 31-day months; later days are counted into 30-day
                // months starting at 7. For example, September 23, 2023 is day 266, then 187, then
                // 1, so month 7, day 1.
                if (this.date > 186) {
                    this.date = this.date - 186;
                    if ((this.date % 30) != 0) {
                        this.month = 7 + (this.date / 30);
                        this.date = this.date % 30;
                    } else {
                        this.month = 6 + (this.date / 30);
                        this.date = 30;
                    }
                } else {
                    // A multiple of 31 is the last day of a month; 186 gives month 6, day 31
                    // rather than month 7, day 0.
                    if ((this.date % 31) == 0) {
                        this.month = this.date / 31;
                        this.date = 31;
                    } else {
                        this.month = 1 + (this.date / 31);
                        this.date = this.date % 31;
                    }
                }
                sy = gy - 621;
            }
        } else {
            // Leap-year branch: day of year comes from gdm2, so dates from March on count one day
            // higher than in a common year.
            this.date = gdm2[gm - 1] + gd;

            // Before 1996 the cutoff is 80, so the Solar year turns on day 81; from 1996 on it
            // turns on day 80, as in the branch below.
            if (gy < 1996) {
                if (this.date <= 80) {
                    this.date = this.date + 10;
                    if ((this.date % 30) != 0) {
                        this.month = 10 + (this.date / 30);
                        this.date = this.date % 30;
                    } else {
                        this.month = 9 + (this.date / 30);
                        this.date = 30;
                    }
                    sy = gy - 622;
                } else {
                    this.date = this.date - 80;
                    if (this.date > 186) {
                        this.date = this.date - 186;
                        if ((this.date % 30) != 0) {
                            this.month = 7 + (this.date / 30);
                            this.date = this.date % 30;
                        } else {
                            this.month = 6 + (this.date / 30);
                            this.date = 30;
                        }
                    } else {
                        if ((this.date % 31) == 0) {
                            this.month = this.date / 31;
                            this.date = 31;
                        } else {
                            this.month = 1 + (this.date / 31);
                            this.date = this.date % 31;
                        }
                    }
                    sy = gy - 621;
                }

            } else {
                // Example: March 20, 2024 is day 60 + 20 = 80, which is over 79, giving 1, so
                // month 1, day 1, year 2024 - 621 = 1403.
                if (this.date <= 79) {
                    this.date = this.date + 10;
                    if ((this.date % 30) != 0) {
                        this.month = 10 + (this.date / 30);
                        this.date = this.date % 30;
                    } else {
                        this.month = 9 + (this.date / 30);
                        this.date = 30;
                    }
                    sy = gy - 622;
                } else {
                    this.date = this.date - 79;
                    if (this.date > 186) {
                        this.date = this.date - 186;
                        if ((this.date % 30) != 0) {
                            this.month = 7 + (this.date / 30);
                            this.date = this.date % 30;
                        } else {
                            this.month = 6 + (this.date / 30);
                            this.date = 30;
                        }
                    } else {
                        if ((this.date % 31) == 0) {
                            this.month = this.date / 31;
                            this.date = 31;
                        } else {
                            this.month = 1 + (this.date / 31);
                            this.date = this.date % 31;
                        }
                    }
                    sy = gy - 621;
                }
            }
        }

        // Each branch above assigns sy, so it is always set here.
        this.year = sy;

        // Maps months 1 to 12 to two-character escaped strings; there is no default, so any other
        // value leaves strMonth unchanged.
        switch (this.month) {
            case 1:
                strMonth = "\u06f0\u06f1";
                break;
            case 2:
                strMonth = "\u06f0\u06f2";
                break;
            case 3:
                strMonth = "\u06f0\u06f3";
                break;
            case 4:
                strMonth = "\u06f0\u06f4";
                break;
            case 5:
                strMonth = "\u06f0\u06f5";
                break;
            case 6:
                strMonth = "\u06f0\u06f6";
                break;
            case 7:
                strMonth = "\u06f0\u06f7";
                break;
            case 8:
                strMonth = "\u06f0\u06f8";
                break;
            case 9:
                strMonth = "\u06f0\u06f9";
                break;
            case 10:
                strMonth = "\u06f1\u06f0";
                break;
            case 11:
                strMonth = "\u06f1\u06f1";
                break;
            case 12:
                strMonth = "\u06f1\u06f2";
                break;
        }

        // DAY_OF_WEEK yields the Calendar constants SUNDAY through SATURDAY; the default case
        // leaves strWeekDay as it was.
        switch (wd) {
            case Calendar.SUNDAY:
                strWeekDay = "\u064a\u06a9\u0634\u0646\u0628\u0647";
                break;
            case Calendar.MONDAY:
                strWeekDay = "\u062f\u0648\u0634\u0646\u0628\u0647";
                break;
            case Calendar.TUESDAY:
                strWeekDay = "\u0633\u0647 \u0634\u0646\u0628\u0647";
                break;
            case Calendar.WEDNESDAY:
                strWeekDay = "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";
                break;
            case Calendar.THURSDAY:
                strWeekDay = "\u067e\u0646\u062c \u0634\u0646\u0628\u0647";
                break;
            case Calendar.FRIDAY:
                strWeekDay = "\u062c\u0645\u0639\u0647";
                break;
            case Calendar.SATURDAY:
                strWeekDay = "\u0634\u0646\u0628\u0647";
                break;
            default:
                break;

        }


        // Years 1391 to 1400 are spelled out; any other year is written in Persian digits.
        switch (this.year) {
            case 1391:
                strYear = "\u06f1\u06f3\u06f9\u06f1";
                break;
            case 1392:
                strYear = "\u06f1\u06f3\u06f9\u06f2";
                break;
            case 1393:
                strYear = "\u06f1\u06f3\u06f9\u06f3";
                break;
            case 1394:
                strYear = "\u06f1\u06f3\u06f9\u06f4";
                break;
            case 1395:
                strYear = "\u06f1\u06f3\u06f9\u06f5";
                break;
            case 1396:
                strYear = "\u06f1\u06f3\u06f9\u06f6";
                break;
            case 1397:
                strYear = "\u06f1\u06f3\u06f9\u06f7";
                break;
            case 1398:
                strYear = "\u06f1\u06f3\u06f9\u06f8";
                break;
            case 1399:
                strYear = "\u06f1\u06f3\u06f9\u06f9";
                break;
            case 1400:
                strYear = "\u06f1\u06f4\u06f0\u06f0";
                break;
            default:
                // Years outside the listed cases pass their decimal string through
                // Tools.changeEnNumToFaNum.
                strYear = com.sollelia.app.utilities.Tools.changeEnNumToFaNum(String.valueOf(this.year));
                break;
        }

    }

    /**
     * An out-of-range index returns the entry for day 1 instead of throwing; index 0 returns the
     * placeholder slot.
     */
    public static String getDayFarsiNumber(int index) {

        if (index < 0 || index >= day_values_fa.length) {
            return day_values_fa[1];
        }
        return day_values_fa[index];
    }

    /**
     * There is no bounds check: an index outside 0 to 24 throws ArrayIndexOutOfBoundsException.
     */
    public static String getHourFarsiNumber(int index) {

        return hour_values_fa[index];
    }

    /**
     * There is no bounds check: an index outside 0 to 60 throws ArrayIndexOutOfBoundsException.
     */
    public static String getMinuteFarsiNumber(int index) {

        return minute_values_fa[index];
    }

    /**
     * Splits a total of minutes into hours and leftover minutes; for example, 135 gives 2 and 15
     * and takes the last branch, 60 gives 1 and 0 and takes the hours-only branch, and 0 to 59
     * take the minutes-only branch. Negative input or 1500 and above throws, because the index
     * lands outside the tables.
     */
    public static String getTimeFarsiValue(int minute) {

        int hours = minute / 60;
        int minutes = minute % 60;

        if (hours == 0) {
            // The literal placeholder "min" in the template is replaced by the table string for
            // the minutes.
            return "min \u062f\u0642\u06cc\u0642\u0647".replace("min", getMinuteFarsiNumber(minutes));
        } else if (minutes == 0) {
            return "hr \u0633\u0627\u0639\u062a".replace("hr", getHourFarsiNumber(hours));
        }
        else {

            // "hr" is replaced first, then "min", in a single template that holds both counts.
            return "hr \u0633\u0627\u0639\u062a \u0648 min \u062f\u0642\u06cc\u0642\u0647"
                    .replace("hr", getHourFarsiNumber(hours)).replace("min", getMinuteFarsiNumber(minutes));
        }

    }
}
