/*
 * Classifies how long ago a date was into a single unit and count, and turns a Unix timestamp in
 * seconds into a localized "N units ago" string. getTime() converts the timestamp to a Date,
 * builds an instance whose constructor measures the gap to the current clock, then maps the unit
 * to a singular or plural string resource. Sub-minute results are shown as one minute, and month
 * results are counted and worded in weeks.
 */
package com.telvibex.java.util;

import android.content.res.Resources;

import com.telvibex.R;

import java.util.Date;

/**
 * This class will be used to get the duration between a date and now.
 */
public class TimeDurationStructure {

    /**
     * TimeDuration with the possible times between now and a date
     */
    public enum TimeDuration {SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR}

    /**
     * Both fields are fixed in the constructor from the gap at construction time, so an instance
     * does not update as time passes.
     */
    private final int timeAgo;
    private final TimeDuration timelapseDuration;

    /** Constructor
     * @param serverTime
     */
    public TimeDurationStructure(Date serverTime) {
        // Both sides are truncated to whole seconds before subtracting.
        long millis = System.currentTimeMillis();
        long now = millis / 1000;

        long timeIntervalFromNow = (now - getTimestampSecondsFromDate(serverTime));
        // These defaults remain when the date is now or in the future, giving 1 MINUTE.
        TimeDuration resultDuration = TimeDuration.MINUTE;
        int resultTimeAgo = 1;

        //Calculate total time difference unit (min, hours, days, etc)
        if(timeIntervalFromNow > 0) {
            // Integer division truncates each unit. Weeks come from whole days, and months from
            // whole weeks (four per month).
            int tempMins = (int) Math.floor(timeIntervalFromNow / 60L);
            int tempHour = (int) Math.floor(timeIntervalFromNow / 3600L);
            int tempDays = (int) Math.floor(timeIntervalFromNow / 86400L);
            int tempWeek = (int) Math.floor(tempDays / 7);
            int tempMonth = (int) Math.floor(tempWeek / 4);
            int tempSeconds = (int) timeIntervalFromNow;

            // The first unit that reaches at least 1, from the largest down, wins. Example: 10
            // days = 864000 s gives 1 week and 0 months, so WEEK with 1. Example: 30 days gives 4
            // weeks and 1 month, so MONTH with timeAgo 4, counted in weeks.
            if(tempMonth >= 1) {
                resultDuration = TimeDuration.MONTH;
                resultTimeAgo = tempWeek;
            } else if(tempWeek >= 1) {
                resultDuration = TimeDuration.WEEK;
                resultTimeAgo = tempWeek;
            } else if(tempDays >= 1) {
                resultDuration = TimeDuration.DAY;
                resultTimeAgo = tempDays;
            } else if(tempHour >= 1) {
                resultDuration = TimeDuration.HOUR;
                resultTimeAgo = tempHour;
            } else if(tempMins >= 1) {
                resultDuration = TimeDuration.MINUTE;
                resultTimeAgo = tempMins;
            } else {
                resultDuration = TimeDuration.SECOND;
                resultTimeAgo = tempSeconds;
            }
        }


        timeAgo = resultTimeAgo;
        timelapseDuration = resultDuration;
    }

    /** @return The difference between 2 dates*/
    public int getTimeAgo() {
        return timeAgo;
    }

    /** @return TimeDuration */
    public TimeDuration getTimelapseDuration() {
        return timelapseDuration;
    }


    /**
     * Drops the millisecond remainder; a null date throws NullPointerException.
     */
    public static long getTimestampSecondsFromDate(Date startDate) {
        return startDate.getTime() / 1000;
    }


    /**
     * Zero or negative timestamps become the current time, which the constructor then reports as 1
     * MINUTE.
     */
    public static Date getDateFromTimestampSeconds(long timestampSeconds) {
        return timestampSeconds <= 0 ? new Date() : new Date(timestampSeconds * 1000);
    }


    /**
     * Example: a timestamp 2 hours old gives HOUR with 2, so the result is "2 " followed by the
     * plural hours string.
     */
    public static String getTime(long timestampSeconds, Resources resources) {
        Date date = TimeDurationStructure.getDateFromTimestampSeconds(timestampSeconds);
        TimeDurationStructure timeDurationStructure = new TimeDurationStructure(date);
        int timeAgo = timeDurationStructure.getTimeAgo();
        TimeDurationStructure.TimeDuration timelapseDuration = timeDurationStructure.getTimelapseDuration();

        int unitStringId;

        // Sub-minute gaps are shown as 1 minute, so no seconds string is needed.
        if (TimeDurationStructure.TimeDuration.SECOND == timelapseDuration) {
            timeAgo = 1;
            timelapseDuration = TimeDurationStructure.TimeDuration.MINUTE;
        }

        // MONTH shares the week strings because the constructor stores month results as a week
        // count.
        if (timelapseDuration == TimeDurationStructure.TimeDuration.MONTH ||
                timelapseDuration == TimeDurationStructure.TimeDuration.WEEK) {
            unitStringId = timeAgo == 1 ? R.string.notification_week_ago : R.string.notification_weeks_ago;
        } else if (timelapseDuration == TimeDurationStructure.TimeDuration.DAY) {
            unitStringId = timeAgo == 1 ? R.string.notification_day_ago : R.string.notification_days_ago;
        } else if (timelapseDuration == TimeDurationStructure.TimeDuration.HOUR) {
            unitStringId = timeAgo == 1 ? R.string.notification_hour_ago : R.string.notification_hours_ago;
        } else {
            unitStringId = timeAgo == 1 ? R.string.notification_minute_ago : R.string.notification_minutes_ago;
        }

        // String.format uses the default locale for the number.
        return String.format("%d %s", timeAgo, resources.getString(unitStringId));
    }

}
