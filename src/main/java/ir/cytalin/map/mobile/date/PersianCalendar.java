/*
 * Converts a Gregorian date to the Persian (Jalali) calendar and formats it as yyyy/MM/dd.
 * Jalali leap years follow the 33-year arithmetic cycle; days are counted from 1 Farvardin 1396
 * (2017-03-21).
 */
package ir.cytalin.map.mobile.date;

import java.util.Locale;

public class PersianCalendar {

    private static final int[] GREGORIAN_MONTH_START = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int year;
    private int month;
    private int day;

    /** Takes a Gregorian year, month (1-12) and day and keeps the Jalali date. */
    public void setDate(int gregorianYear, int gregorianMonth, int gregorianDay) {
        long days = gregorianDayNumber(gregorianYear, gregorianMonth, gregorianDay) - gregorianDayNumber(2017, 3, 21);
        int jy = 1396;
        while (days < 0) {
            jy--;
            days += yearLength(jy);
        }
        while (days >= yearLength(jy)) {
            days -= yearLength(jy);
            jy++;
        }
        year = jy;
        if (days < 186) {
            month = (int) (days / 31) + 1;
            day = (int) (days % 31) + 1;
        } else {
            month = (int) ((days - 186) / 30) + 7;
            day = (int) ((days - 186) % 30) + 1;
        }
    }

    public String getFormattedDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    private static boolean isLeap(int jalaliYear) {
        switch (((jalaliYear % 33) + 33) % 33) {
            case 1: case 5: case 9: case 13: case 17: case 22: case 26: case 30:
                return true;
            default:
                return false;
        }
    }

    private static int yearLength(int jalaliYear) {
        return isLeap(jalaliYear) ? 366 : 365;
    }

    /** Days since 0001-01-01 in the proleptic Gregorian calendar. */
    private static long gregorianDayNumber(int y, int m, int d) {
        long prev = y - 1;
        long days = 365 * prev + prev / 4 - prev / 100 + prev / 400 + GREGORIAN_MONTH_START[m - 1] + d - 1;
        boolean leap = (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
        if (leap && m > 2) days++;
        return days;
    }
}
