package ir.cytalin.map.mobile.date;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Gregorian server dates shown in the Persian calendar. */
public class PersianCalendarTest {

    private static String jalali(int y, int m, int d) {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setDate(y, m, d);
        return calendar.getFormattedDate();
    }

    @Test
    public void convertsAcrossNowruzLeapYearsAndTheSeventhMonth() {
        assertEquals("1396/01/01", jalali(2017, 3, 21));
        assertEquals("1395/12/30", jalali(2017, 3, 20));   // 1395 is a leap year
        assertEquals("1396/07/01", jalali(2017, 9, 23));   // first 30-day month
        assertEquals("1402/12/29", jalali(2024, 3, 19));   // 1402 is not
        assertEquals("1403/01/01", jalali(2024, 3, 20));
        assertEquals("1379/10/11", jalali(2000, 12, 31));
    }
}
