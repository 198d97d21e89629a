/*
 * Turns a space-separated date and time string into the shared calendar's formatted date followed
 * by hours and minutes.
 */
package ir.cytalin.map.mobile.date;

public class DateFormatter {
    /**
     * Static, so every formatter writes and reads this one instance; setDate must run before
     * getFormattedDate.
     */
    static PersianCalendar calendar = new PersianCalendar();

    // Expects "yyyy-MM-dd HH:mm..." and returns the calendar's date text followed by "HH:mm"
    public String format(String server_date) {
        if (server_date == null) return null;
        else {
            // Input with no space throws here; for a time part of 14:30:15, only 14 and 30 are
            // kept.
            String timeString = server_date.split(" ")[1];
            String time[] = timeString.split(":");
            String dateString = server_date.split(" ")[0];
            String date[] = dateString.split("-");
            calendar.setDate(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]));
            return calendar.getFormattedDate()+" "+time[0] + ":" + time[1];
        }
    }
}
