/*
 * Formats epoch milliseconds as an ISO-8601 local date-time with a zone designator, and pulls
 * single fields out of strings shaped like yyyy-MM-ddTHH:mm:ss with optional fractional seconds
 * and a zone. Field getters locate their field by the first '-', 'T' and ':' separators, then
 * require exactly two decimal digits through checkTwoDigitField. Malformed input goes to error,
 * which always throws ParseException. Two shared SimpleDateFormat instances are created lazily and
 * used only inside the lock, and getSystemTime combines a GMT parse with getTimeZoneOffset to
 * yield UTC milliseconds.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class provides access to the components of an ISO-8601 date. 
 */

public final class DateTime {
    private static final String DT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Guards the creation and every use of df and utcDf, because each SimpleDateFormat instance is
     * shared by all threads.
     */
    private static Object lock = new Object();
    static DateFormat df;

    private DateTime() {
    }

    /**
     * Return the given time in XML format.
     */
    public static String getDateTime(long milliseconds) {
        Date date = new Date(milliseconds);
        long tzOffset;
        String formatted;

        // The formatter uses the default time zone, so the formatted text and the offset below
        // describe the same local zone.
        synchronized (lock) {
            if (df == null)
                df = new SimpleDateFormat(DT_FORMAT);

            formatted = df.format(date);
            TimeZone tz = df.getTimeZone();
            // The zone's full offset at that instant, daylight time included.
            tzOffset = tz.getOffset(milliseconds);
        }

        StringBuffer buffer = new StringBuffer();
        // A zero offset is written as 'Z'; otherwise a signed hh:mm suffix follows the formatted
        // seconds.
        if (tzOffset == 0) {
            buffer.append('Z');
        } else {
            buffer.append(tzOffset > 0 ? '+' : '-');

            // For example, -18000000 ms becomes 300 minutes, then 5 hours and 0 minutes, giving
            // "-05:00".
            tzOffset = Math.abs(tzOffset) / 60000;
            int hours = (int) tzOffset / 60;
            tzOffset %= 60;

            appendTwoDigits(buffer, hours);
            buffer.append(':');
            appendTwoDigits(buffer, (int) tzOffset);
        }

        return formatted + buffer.toString();
    }

    private static char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9' };

    /**
     * Writes exactly two characters, and the modulo keeps each index within digits; for example 7
     * becomes "07" and 14 becomes "14".
     */
    private static void appendTwoDigits(StringBuffer buffer, int value) {
        int firstDigit = (value / 10) % 10;
        int secondDigit = value % 10;

        buffer.append(digits[firstDigit]);
        buffer.append(digits[secondDigit]);
    }

    /**
     * Return the year without its last 2 digits. If the year has 2 or fewer
     * characters, throw a validity exception.
     */
    public static int getCentury(String dateTime) throws ParseException {
        String year = getYearString(dateTime);
        int len = year.length();

        // error throws, so a year such as "04" never reaches the substring; "2004" yields 20.
        if (len <= 2)
            error(dateTime);

        try {
            return Integer.parseInt(year.substring(0, year.length() - 2));
        } catch (Exception ex) {
            return error(dateTime);
        }
    }

    /**
     * Return the year component of a date-time string.
     */
    public static int getYear(String dateTime) throws ParseException {
        String year = getYearString(dateTime);

        try {
            return Integer.parseInt(year);
        } catch (Exception ex) {
            return error(dateTime);
        }
    }

    /**
     * Return the month component of a date-time string.
     */
    public static int getMonth(String dateTime) throws ParseException {
        if (dateTime == null)
            error(dateTime);

        // The month lies between the first and second hyphen; for example "2004-03-15T..." gives
        // "03", which is 3.
        int i = dateTime.indexOf('-');

        if (i < 0)
            error(dateTime);

        int j = dateTime.indexOf('-', i + 1);

        if (j < 0)
            error(dateTime);

        return checkTwoDigitField(dateTime, i + 1, j);
    }

    /**
     * Return the day component of a date-time string.
     */
    public static int getDay(String dateTime) throws ParseException {
        if (dateTime == null)
            error(dateTime);

        int i = dateTime.indexOf('-');

        if (i < 0)
            error(dateTime);

        int j = dateTime.indexOf('-', i + 1);

        if (j < 0)
            error(dateTime);

        // The day must end at the 'T' that follows it, so a date without a time part is rejected.
        int k = dateTime.indexOf('T', j + 1);

        if (k < 0)
            error(dateTime);

        return checkTwoDigitField(dateTime, j + 1, k);
    }

    /**
     * Return the hour component of a date-time string.
     */
    public static int getHour(String dateTime) throws ParseException {
        if (dateTime == null)
            error(dateTime);

        int i = dateTime.indexOf('T');

        if (i < 0)
            error(dateTime);

        int j = dateTime.indexOf(':', i + 1);

        if (j < 0)
            error(dateTime);

        return checkTwoDigitField(dateTime, i + 1, j);
    }

    /**
     * Return the minutes component of a date-time string.
     */
    public static int getMinutes(String dateTime) throws ParseException {
        if (dateTime == null)
            error(dateTime);

        // Relies on the first colon in the string being the one after the hour, since the minutes
        // lie between the first two colons.
        int i = dateTime.indexOf(':');

        if (i < 0)
            error(dateTime);

        int j = dateTime.indexOf(':', i + 1);

        if (j < 0)
            error(dateTime);

        return checkTwoDigitField(dateTime, i + 1, j);
    }

    /**
     * Return the seconds component of a date-time string.
     */
    public static double getSeconds(String dateTime) throws ParseException {
        if (dateTime == null)
            error(dateTime);

        int i = dateTime.indexOf(':');

        if (i < 0)
            error(dateTime);

        int j = dateTime.indexOf(':', i + 1);

        if (j < 0)
            error(dateTime);

        int k;
        // Collects digits and dots after the second colon and stops at the zone designator or the
        // end; for example "12:30:45.25Z" gives 45.25.
        for (k = j + 1; k < dateTime.length(); ++k) {
            char c = dateTime.charAt(k);

            if (c != '.' && Character.getType(c) != Character.DECIMAL_DIGIT_NUMBER)
                break;
        }

        try {
            return Double.parseDouble(dateTime.substring(j + 1, k));
        } catch (Exception ex) {
            return error(dateTime);
        }
    }

    /**
     * Calculate the day of the week. Sunday = 1, Monday = 2, etc.
     */
    public static int getDayOfWeek(String dateTime) throws ParseException {
        // Only the date fields are set, with the month shifted to Calendar's zero-based numbering,
        // so March becomes 2. The time of day left over from getInstance does not change the
        // weekday.
        Calendar cal = Calendar.getInstance();
        int year = getYear(dateTime);
        int month = getMonth(dateTime);
        int day = getDay(dateTime);
        cal.set(year, month - 1, day);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Get the offset from GMT, in milliseconds.
     */
    public static long getTimeZoneOffset(String dateTime) throws ParseException {
        // findTZStart fails when nothing follows the seconds, so a zone designator is required.
        int i = findTZStart(dateTime);
        int sign;

        switch (dateTime.charAt(i)) {
        case '+':
            // sign carries the milliseconds per minute along with the direction, so the result
            // needs only one multiplication.
            sign = 60000;
            break;
        case '-':
            sign = -60000;
            break;
        case 'Z':
        case 'z':
            return 0;
        default:
            error(dateTime);
            return 0;
        }

        // For "+05:30" the hours are 5 and the minutes 30, giving 330 * 60000 = 19800000 ms. A
        // missing colon makes j -1, and the length check then fails.
        int j = dateTime.indexOf(':', i + 1);
        int hours = checkTwoDigitField(dateTime, i + 1, j);
        int minutes = checkTwoDigitField(dateTime, j + 1, dateTime.length());
        return (hours * 60 + minutes) * sign;
    }

    /**
     * This returns the system time, adjusted for time zone, corresponding to
     * the specified date-time string.
     */
    public static long getSystemTime(String dateTime) throws ParseException {
        long systemTime;

        synchronized (lock) {
            if (utcDf == null) {
                utcDf = new SimpleDateFormat(DT_FORMAT);
                utcDf.setTimeZone(TimeZone.getTimeZone("GMT"));
            }

            // The leading date-time is read as if it were GMT. Subtracting the offset then turns
            // local wall time into UTC; for example 10:00+02:00 becomes 08:00 UTC.
            systemTime = utcDf.parse(dateTime).getTime();
        }

        return systemTime - getTimeZoneOffset(dateTime);
    }

    static DateFormat utcDf; // GMT

    private static int checkTwoDigitField(String dateTime, int start, int end)
            throws ParseException {
        // Exactly two characters are required, and each must be a Unicode decimal digit, before
        // parsing.
        if (end - start != 2)
            error(dateTime);

        for (int i = start; i < end; ++i) {
            if (Character.getType(dateTime.charAt(i)) != Character.DECIMAL_DIGIT_NUMBER)
                error(dateTime);
        }

        try {
            return Integer.parseInt(dateTime.substring(start, end));
        } catch (Exception ex) {
            return error(dateTime);
        }
    }

    private static String getYearString(String dateTime) throws ParseException {
        if (dateTime == null)
            error(dateTime);

        int i = dateTime.indexOf('-');

        if (i < 0)
            error(dateTime);

        // Every character before the first hyphen must be a digit. An empty year passes this loop
        // but fails later, in the length check or in Integer.parseInt.
        for (int j = 0; j < i; ++j) {
            if (Character.getType(dateTime.charAt(j)) != Character.DECIMAL_DIGIT_NUMBER)
                error(dateTime);
        }

        return dateTime.substring(0, i);
    }

    private static int findSecondsStart(String dateTime) throws ParseException {
        if (dateTime == null)
            error(dateTime);

        int i = dateTime.indexOf(':');

        if (i < 0)
            error(dateTime);

        int j = dateTime.indexOf(':', i + 1);

        if (j < 0)
            error(dateTime);

        return j + 1;
    }

    public static int findTZStart(String dateTime) throws ParseException {
        return findTZStart(dateTime, findSecondsStart(dateTime));
    }

    private static int findTZStart(String dateTime, int i)
            throws ParseException {
        int j = i;

        // Skips the seconds digits and fraction; the first other character is taken as the start
        // of the zone.
        for (j = i; j < dateTime.length(); ++j) {
            char c = dateTime.charAt(j);

            if (c != '.' && Character.getType(c) != Character.DECIMAL_DIGIT_NUMBER)
                break;
        }

        // Reaching the end means no zone designator is present, which is an error.
        if (j >= dateTime.length())
            error(dateTime);

        return j;
    }

    /**
     * Declared to return int so that callers can write return error(...); it never returns
     * normally.
     */
    private static int error(String dateTime) throws ParseException {
        throw new ParseException("Invalid dateTime: " + dateTime, -1);
    }
}
