/*
 * Builds and reformats date-time strings with SimpleDateFormat. The current-time helpers read the
 * Calendar clock, optionally shifted by whole days, and format it, by default as
 * CURRENT_DATE_FORMAT. The parsing helpers pick an input pattern, parse, then reformat for
 * display; on a ParseException they return null or an empty string instead of throwing. Each
 * formatter is created per call with the default locale and time zone, so month names, AM/PM
 * markers and clock readings follow device settings.
 */
package quabelia.city.passenger.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static final String TAG = TimeUtils.class.getSimpleName();
    /**
     * Default pattern that most methods here write and parse; its hour field is 24-hour.
     */
    public static final String CURRENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static long currentDate(final int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over month and year boundaries, and a negative count moves
        // back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    public static long currentDate() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns formatted text, not milliseconds: the shifted time in CURRENT_DATE_FORMAT, the same
     * as currentDateTime(int).
     */
    public static String currentDateInMillis(final int days) {
        SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        String tmp = sdf.format(calendar.getTime());
        return tmp;
    }

    public static String currentDateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_DATE_FORMAT);
        String tmp = sdf.format(calendar.getTime());
        return tmp;
    }

    public static String currentDateTime(String format) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String tmp = sdf.format(calendar.getTime());
        return tmp;
    }

    public static String currentDateTime(final int days) {
        SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        String tmp = sdf.format(calendar.getTime());
        return tmp;
    }

    public static String currentDateTime(String format, final int days) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        String tmp = sdf.format(calendar.getTime());
        return tmp;
    }

    public static String formatToSDF(String strDate) {
        Log.d(TAG, "getFormattedDate: strDate = " + strDate);
        String date = null;
        try {
            DateFormat df = new SimpleDateFormat(CURRENT_DATE_FORMAT);

            // A T anywhere selects the ISO form. Any string shorter than 11 characters is then
            // taken as date-only, overriding the T check. A 19-character value separated by a
            // space keeps the default pattern.
            if (strDate.toUpperCase().contains("T")) df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            if (strDate.length() < 11) df = new SimpleDateFormat("yyyy-MM-dd");

            // parse reads from the start and ignores trailing text, so fractional seconds or a
            // zone after the seconds do not cause a failure. A null strDate throws
            // NullPointerException, which this catch does not handle.
            Date d1 = df.parse(strDate);

            DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
            // Output is day/month/year separated by slashes; null is returned after a
            // ParseException.
            if (d1 != null) date = df2.format(d1);
        } catch (ParseException e) {
            Log.e(TAG, "getFormattedDate: " + e.getMessage());
        }
        return date;
    }

    public static String[] getFormattedDate(String strDate) {
        Log.d(TAG, "getFormattedDate: strDate = " + strDate);
        String[] dateArray = null;
        try {
            DateFormat f = new SimpleDateFormat(CURRENT_DATE_FORMAT);
            if (strDate.toUpperCase().contains("T")) f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            if (strDate.length() < 11) f = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = f.parse(strDate);
            DateFormat date = new SimpleDateFormat("MMM dd, yyyy");
            // hh with a gives a 12-hour clock, so 14:05 shows as 02:05 followed by the PM marker.
            DateFormat time = new SimpleDateFormat("hh:mm a");

            // Index 0 holds the date and index 1 the time; the array is null if parsing failed.
            dateArray = new String[]{date.format(d1), time.format(d1)};
        } catch (ParseException e) {
            Log.e(TAG, "getFormattedDate: " + e.getMessage());
        }
        return dateArray;
    }

    public static String getRealDateTime(String strDate) {
        String date = "";
        try {
            // Only the T-separated form parses here. Any other input logs an error and gives an
            // empty string rather than null.
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date d1 = f.parse(strDate);
            DateFormat df = new SimpleDateFormat(CURRENT_DATE_FORMAT);
            date = df.format(d1);
        } catch (ParseException e) {
            Log.e(TAG, "getRealDateTime: " + e.getMessage());
        }
        return date;
    }

    public static Calendar dateToCalendarInstance(final String dateInString) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_DATE_FORMAT);
            // Unlike the helpers above, there is no date-only branch, so a value without a T must
            // include a time; a failed parse returns null.
            if (dateInString.toLowerCase().contains("t")) sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(dateInString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        } catch (ParseException e) {
            Log.e(TAG, "createCalendar: " + e.getMessage());
            return null;
        }
    }

    public static String formatDate(String strDate, String currentFormat) {
        Log.d(TAG, "getFormattedDate: strDate = " + strDate);
        String date = null;
        try {
            DateFormat f = new SimpleDateFormat(currentFormat);
            // currentFormat must describe strDate; a mismatch returns null.
            Date d1 = f.parse(strDate);
            DateFormat date1 = new SimpleDateFormat("MMM dd, yyyy");
            date = date1.format(d1);
        } catch (ParseException e) {
            Log.e(TAG, "getFormattedDate: " + e.getMessage());
        }
        return date;
    }

    public static String[] formatDateTime(String strDate, String currentFormat) {
        Log.d(TAG, "getFormattedDate: strDate = " + strDate);
        String[] dateArray = null;
        try {
            DateFormat f = new SimpleDateFormat(currentFormat);
            Date d1 = f.parse(strDate);
            DateFormat date = new SimpleDateFormat("MMM dd, yyyy");
            DateFormat time = new SimpleDateFormat("hh:mm a");

            dateArray = new String[]{date.format(d1), time.format(d1)};
        } catch (ParseException e) {
            Log.e(TAG, "getFormattedDate: " + e.getMessage());
        }
        return dateArray;
    }

    public static String getCurrentDate(String formatt) {
        DateFormat df = new SimpleDateFormat(formatt);
        Date today = new Date();
        String date = df.format(today);
        return date;
    }

    public static String convertDate(String d, String currentFormat, String format) {
        String strDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);
            Date date = sdf.parse(d);
            DateFormat df = new SimpleDateFormat(format);
            strDate = df.format(date);
        } catch (ParseException e) {
            // On failure the stack trace is printed and an empty string is returned.
            e.printStackTrace();
        }
        return strDate;
    }

    public static String[] getFormattedDateTime(String strDate) {
        Log.d(TAG, "SimpleDateFormat: strDate = " + strDate);
        String[] dateArray = null;
        // Unlike getFormattedDate, null input returns null here instead of throwing.
        if (strDate != null) {
            try {
                DateFormat f = new SimpleDateFormat(CURRENT_DATE_FORMAT);
                if (strDate.toUpperCase().contains("T")) f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                if (strDate.length() < 11) f = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = f.parse(strDate);
                DateFormat date = new SimpleDateFormat("MMM dd, yyyy");
                DateFormat time = new SimpleDateFormat("hh:mm a");

                dateArray = new String[]{date.format(d1), time.format(d1)};
            } catch (ParseException e) {
                Log.e(TAG, "SimpleDateFormat: " + e.getMessage());
            }
        }
        return dateArray;
    }
}
