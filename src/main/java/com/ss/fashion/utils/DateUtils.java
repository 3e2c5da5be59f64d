/*
 * Date helpers built on SimpleDateFormat and the default TimeZone: formatting and parsing with a
 * caller-given pattern, shifting a Date's millisecond value between local wall time and UTC, and
 * testing whether the current clock time falls in an opening-hours range. toUtc and toLocal mirror
 * each other, one subtracting the zone offsets and the other adding them. A new formatter is built
 * on every call, so no formatter is shared between threads.
 */
package com.ss.fashion.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * date is epoch milliseconds; formatting uses the default locale and time zone.
     */
    public static String formatDate(long date, String format) {

        return new SimpleDateFormat(format).format(new Date(date));

    }

    public static String formatDate(Date date, String format) {

        return new SimpleDateFormat(format).format(date);

    }

    /**
     * Subtracts the raw zone offset, then also the DST saving when both the once-shifted and
     * twice-shifted times are in daylight time. Example: in a zone at UTC+1 with a one-hour
     * saving, a summer 12:00 becomes 11:00 and then 10:00.
     */
    public static Date toUtc(Date localTime) {

        Date utc;

        TimeZone tz = TimeZone.getDefault();

        Date rawShifted = new Date(localTime.getTime() - tz.getRawOffset());

        // The DST shift is applied only when the shifted time is still in daylight time
        if (tz.inDaylightTime(rawShifted)) {

            Date dstShifted = new Date(rawShifted.getTime() - tz.getDSTSavings());

            // Near a transition the twice-shifted time can fall outside daylight time; then only
            // the raw shift is kept.
            if (tz.inDaylightTime(dstShifted)) {

                utc = dstShifted;

            } else {

                utc = rawShifted;

            }

        } else {

            utc = rawShifted;

        }

        return utc;
    }

    public static boolean isInTimeRange(String openTimeStr, String endTimeStr) {

        boolean result = false;

        if (openTimeStr != null && endTimeStr != null) {

            // The current hour and minute are parsed with HH:mm like the bounds, so all values
            // share the same epoch date and compare by time of day only.
            final String currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE);

            SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");

            Date currentTimeDate = null;

            try {

                currentTimeDate = sdf24.parse(currentTime);

            } catch (ParseException e) {

            }
            // A bound containing am, AM, pm or PM switches both bounds to the 12-hour pattern;
            // only openTimeStr is checked.
            if (openTimeStr.contains("am") || openTimeStr.contains("AM") || openTimeStr.contains("pm") || openTimeStr.contains("PM")) {

                SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");

                Date open = null;

                Date end = null;

                try {

                    open = sdf12.parse(openTimeStr);

                    end = sdf12.parse(endTimeStr);

                } catch (ParseException e) {

                    e.printStackTrace();

                }

                if (open != null && end != null) {

                    // The open time is exclusive and the end inclusive: with 08:00 to 17:30, a
                    // current 17:30 gives true and 08:00 gives false; an end earlier than the
                    // open, such as 22:00 to 02:00, never matches. An unparsable bound leaves
                    // result false.
                    if (open.compareTo(currentTimeDate) < 0 && end.compareTo(currentTimeDate) >= 0) {

                        result = true;

                    }
                }

            } else {

                SimpleDateFormat sdf24F = new SimpleDateFormat("HH:mm");

                Date open = null;

                Date end = null;

                try {

                    open = sdf24F.parse(openTimeStr);

                    end = sdf24F.parse(endTimeStr);

                } catch (ParseException e) {

                    e.printStackTrace();

                }

                if (open != null && end != null) {

                    // Same exclusive-open, inclusive-end test as the 12-hour branch.
                    if (open.compareTo(currentTimeDate) < 0 && end.compareTo(currentTimeDate) >= 0) {

                        result = true;

                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a blank date or pattern, or when parsing fails.
     */
    public static Date parseDate(String strDate, String format) {

        if (StringUtils.isBlank(strDate) || StringUtils.isBlank(format)) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        try {

            return sdf.parse(strDate);

        } catch (ParseException e) {

            e.printStackTrace();

        }

        return null;
    }

    /**
     * Inverse of toUtc: adds the raw offset, then the DST saving under the same two daylight
     * checks.
     */
    public static Date toLocal(Date utcTime) {

        Date local;

        TimeZone tz = TimeZone.getDefault();

        Date rawShifted = new Date(utcTime.getTime() + tz.getRawOffset());

        // The DST shift is applied only when the shifted time is still in daylight time
        if (tz.inDaylightTime(rawShifted)) {

            Date dstShifted = new Date(rawShifted.getTime() + tz.getDSTSavings());

            if (tz.inDaylightTime(dstShifted)) {

                local = dstShifted;

            } else {

                local = rawShifted;

            }

        } else {

            local = rawShifted;

        }

        return local;
    }
}
