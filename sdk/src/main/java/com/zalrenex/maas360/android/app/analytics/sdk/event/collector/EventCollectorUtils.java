package com.zalrenex.maas360.android.app.analytics.sdk.event.collector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * This class is used to provide common utils methods that will be used by application wishing to implement custom event
 * stuff.
 * 
 */
public class EventCollectorUtils {

    /**
     * 3,600,000 ms.
     */
    public static final int ONE_HR_IN_MILLI_SEC = 1000 * 60 * 60;
    public static final int ONE_DAY_IN_HOURS = 24;
    /**
     * 336 hours.
     */
    public static final int FOURTEEN_DAYS_IN_HOURS = 24 * 14;

    /**
     * Method to get FLOOR HR epoch time (GMT).
     */
    public static long getFloorHrEpochTime(final long epochTime) {
        // GMT is used so the floor hour does not depend on the device time zone; a zone with a
        // half-hour offset would floor differently otherwise.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(epochTime);

        // setting to floor of hour.
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Method to get number of HR between the floor hours of two epoch times.
     */
    public static int noOfHrBetweenTwoFloorHrEpochTime(final long startEpochTime, final long endEpochTime) {

        // Floor hr time of start and end epoch time.
        final long startEpochFloorHrTime = getFloorHrEpochTime(startEpochTime);
        // Flooring both ends first counts hour boundaries crossed: 10:59 to 11:01 gives 1, while
        // the raw difference gives 0.
        final long endEpochFloorHrTime = getFloorHrEpochTime(endEpochTime);

        // Number of hours between the two floor hour times.
        int noOfHr = noOfHrBetweenTwoEpochTime(startEpochFloorHrTime, endEpochFloorHrTime);

        return noOfHr;
    }

    /**
     * Method to get number of HR between two epoch time.
     */
    public static int noOfHrBetweenTwoEpochTime(final long startEpochTime, final long endEpochTime) {

        // Number of hours between two milli sec.
        int noOfHr = (int) ((endEpochTime - startEpochTime) / ONE_HR_IN_MILLI_SEC);

        // Integer division truncates toward zero, so 59 minutes gives 0 and a negative span of -90
        // minutes gives -1; the cast to int assumes a span under about 245,000 years.
        return noOfHr;
    }

    /**
     * Method to check if more than 14 days (336 hours) have elapsed between the floor hours of two epoch times.
     */
    public static boolean has14DaysElapsed(final long startEpochTime, final long endEpochTime) {

        // Number of hours between the two floor hour times.
        final long noOfHr = noOfHrBetweenTwoFloorHrEpochTime(startEpochTime, endEpochTime);

        // Strictly greater than, so exactly 336 hours returns false and 337 returns true.
        return (FOURTEEN_DAYS_IN_HOURS < noOfHr);
    }

    /**
     * Method to get the epoch time 14 days before the floor hour of the given epoch time.
     */
    public static long get14thDayElapsedEpochTime(final long startEpochTime) {

        // Floor hr time of start epoch time.
        final long startEpochFloorHrTime = getFloorHrEpochTime(startEpochTime);
        // A GMT calendar has no daylight shifts, so subtracting 336 hours equals subtracting 14 ×
        // 86,400,000 ms.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(startEpochFloorHrTime);

        // Minus 14 days(336 hours).
        cal.add(Calendar.HOUR, (-1) * FOURTEEN_DAYS_IN_HOURS);
        // Result is always on an hour boundary: input 12:34 gives 12:00 fourteen days earlier.
        return cal.getTimeInMillis();
    }

    /**
     * Method to check if more than 1 day (24 hours) has elapsed between the floor hours of two epoch times.
     */
    public static boolean has1DayElapsed(final long startEpochTime, final long endEpochTime) {

        // Number of hours between the two floor hour times.
        final long noOfHr = noOfHrBetweenTwoFloorHrEpochTime(startEpochTime, endEpochTime);

        // Strictly greater than, so exactly 24 hours counts as not elapsed.
        return (ONE_DAY_IN_HOURS < noOfHr);
    }

    /**
     * Method to get the epoch time 1 day before the floor hour of the given epoch time.
     */
    public static long get1DayElapsedEpochTime(final long startEpochTime) {

        // Floor hr time of start epoch time.
        final long startEpochFloorHrTime = getFloorHrEpochTime(startEpochTime);
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(startEpochFloorHrTime);

        // Minus 1 days(24 hours).
        cal.add(Calendar.HOUR, (-1) * ONE_DAY_IN_HOURS);
        // For example, input 05:20 on a given day gives 05:00 on the day before.
        return cal.getTimeInMillis();
    }

    /**
     * Method to create HashMap of HR bucket.
     */
    public static HashMap<Long, Integer> createHourBucketHashMap(final long startEpochTime, final int noOfHours) {
        // LinkedHashMap to retain insertion order.
        HashMap<Long, Integer> hrBucketHashMap = new LinkedHashMap<Long, Integer>();

        // Entry in hash map for each hour.
        for (int index = 0; index < noOfHours; index++) {
            // Multiplied as long, so that any number of hours gives the right key; each bucket
            // starts at zero.
            hrBucketHashMap.put(startEpochTime + ((long) index * ONE_HR_IN_MILLI_SEC), 0);
        }

        // Keys come out in ascending hour order because the map keeps insertion order; zero or
        // negative noOfHours gives an empty map.
        return hrBucketHashMap;
    }
    
    public static String printEpochTimeInGMT(final long epochTime) {
        return printEpochTimeInDateFormat(epochTime, TimeZone.getTimeZone("GMT"));
    }

    public static String printEpochTimeInDefaultTimeZone(final long epochTime) {
        return printEpochTimeInDateFormat(epochTime, TimeZone.getDefault());
    }

    public static String printEpochTimeInDateFormat(final long epochTime, TimeZone requiredTimeZone) {
        // kk means hours 1 to 24, so midnight prints as 24 and not 00; a new formatter is made for
        // each call because SimpleDateFormat is not thread safe.
        SimpleDateFormat sdf = new SimpleDateFormat("(dd-MM-yyyy kk:mm:ss.SSS z)");
        sdf.setTimeZone(requiredTimeZone);
        return sdf.format(new Date(epochTime));
    }
}
