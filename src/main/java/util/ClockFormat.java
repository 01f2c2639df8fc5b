/*
 * Keeps the clock's date and time patterns in one shared instance; update formats the current
 * moment with whatever the setters stored, in the default locale.
 */
package util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockFormat {
    private static final ClockFormat instance = new ClockFormat();

    private String hour, minute, date, week = "";
    private String timeText, dateText, weekText;

    public static ClockFormat getInstance() {
        return instance;
    }

    public void setTimeFormat(String hour, String minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void setDateFormat(String month, String day, String year) {
        // With "MMM", "d" and "yyyy" the pattern becomes "MMM d, yyyy".
        date = month + " " + day + ", " + year;
    }

    public void setWeekFormat(String week) {
        this.week = week;
    }

    public void update(Context context) {
        Date now = new Date();
        // On a 24-hour device the hour pattern becomes "HH": "hh" and "mm" give "HH:mm" there,
        // "hh:mm" elsewhere.
        timeText = new SimpleDateFormat((DateFormat.is24HourFormat(context) ? "HH" : hour) + ":" + minute).format(now);
        dateText = new SimpleDateFormat(date).format(now);
        weekText = new SimpleDateFormat(week).format(now);
    }
}
