/*
 * Formats timestamps into short Chinese-labelled date strings and answers day-level questions
 * about them. Functions taking seconds multiply by 1000 before using Calendar. The relative
 * formatter uses the device's default zone, formatDateTime uses the caller's offset, and the
 * weekday, hour, start-of-day and same-day helpers fix the zone at GMT+8. The name tables are
 * indexed directly by Calendar fields, so their layout must match those fields' ranges.
 */
package com.cyvetec.comic.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, so January is element 0.
     */
    public static final String MONTH_NAMES[] = new String[] {
            "1月", "2月", "3月", "4月", "5月", "6月", "7月",
            "8月", "9月", "10月", "11月", "12月"
    };
    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so element 0 is an empty
     * placeholder.
     */
    public static final String WEEKDAY_NAMES[] = new String[]{
            "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
    };
    public static final String WEEKDAY_NAMES_SHORT[] = new String[] {
            "", "周日", "周一", "周二", "周三", "周四", "周五", "周六"
    };

    public static Calendar getCalendar(long seconds, String offset){
        // The offset is a time zone ID such as "GMT+8"; TimeZone.getTimeZone falls back to GMT for
        // an ID it does not recognise.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(offset));
        cal.setTimeInMillis(seconds * 1000);
        return cal;
    }

    public static String formatSeconds(long timeInSeconds){
        return formatRelativeTime(timeInSeconds*1000);
    }

    public static String formatRelativeTime(long timeInMillis){

        Calendar lastModifyCal = Calendar.getInstance();
        lastModifyCal.setTimeInMillis(timeInMillis);
        int month = lastModifyCal.get(Calendar.MONTH);
        int day = lastModifyCal.get(Calendar.DATE);
        int hour = lastModifyCal.get(Calendar.HOUR_OF_DAY);
        int minute = lastModifyCal.get(Calendar.MINUTE);

        // Elapsed time since the given moment. A future moment gives a negative value and so lands
        // in the first branch.
        long timerInterval = new Date().getTime() - lastModifyCal.getTime().getTime();
        StringBuffer ret = new StringBuffer();
        if(timerInterval < 60000L) {
            ret.append("刚刚");
        }else if(timerInterval >= 60000L && timerInterval < 3600000L){
            // Whole minutes, truncated: 150000 ms gives 2.
            ret.append((int)(timerInterval/(60 * 1000)) + "分钟前");
        }else{
            // Anything older than an hour becomes zero-padded MM-dd HH:mm in the default zone, for
            // example "03-05 09:07", with no year.
            if((month + 1) < 10){
                ret.append("0");
            }
            ret.append((month + 1) + "-");

            if(day < 10){
                ret.append("0");
            }
            ret.append(day + " ");

            if(hour < 10){
                ret.append("0");
            }
            ret.append(hour + ":");

            if(minute < 10){
                ret.append("0");
            }
            ret.append(minute);
        }

        return ret.toString();
    }

    /**
     * Uses the same padded fields as the relative formatter's fallback, but in the given offset
     * and with month and day suffixes, so 5 March 09:07 gives "03月05日 09:07".
     */
    public static String formatDateTime(long seconds, String offset){

        Calendar cal = getCalendar(seconds, offset);

        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        StringBuffer result = new StringBuffer();

        result.append((month + 1) < 10 ? "0" : "");
        result.append((month + 1));
        result.append("月");

        result.append(day < 10 ? "0" : "");
        result.append(day);
        result.append("日 ");

        result.append(hour < 10 ? "0" : "");
        result.append(hour);
        result.append(":");

        result.append(minute < 10 ? "0" : "");
        result.append(minute);

        return result.toString();
    }

    public static String formatMonthDay(Calendar cal) {
        StringBuffer ret = new StringBuffer();
        // Month names already carry their suffix; the day number is appended without padding.
        ret.append(MONTH_NAMES[cal.get(Calendar.MONTH)]);
        ret.append(cal.get(Calendar.DAY_OF_MONTH));
        ret.append("日");
        return ret.toString();
    }

    public static String getWeekdayName(Calendar cal) {
        return WEEKDAY_NAMES[cal.get(Calendar.DAY_OF_WEEK)];
    }

    public static String getWeekdayShortName(Calendar cal) {
        return WEEKDAY_NAMES_SHORT[cal.get(Calendar.DAY_OF_WEEK)];
    }

    public static String getWeekdayShortByMillis(long timeInMillis){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(timeInMillis);
        return getWeekdayShortName(cal);
    }

    public static int getHourOfDay(long timeInMillis){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(timeInMillis);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static long getStartOfDay(long timeInMillis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(timeInMillis);
        // Clearing all four smaller fields gives midnight of that day in GMT+8, returned as epoch
        // milliseconds.
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTimeInMillis();
    }

    public static boolean isSameDay(long timeInMillis1, long timeInMillis2) {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(timeInMillis1);
        int year1 = cal.get(Calendar.YEAR);
        int month1 = cal.get(Calendar.MONTH);
        int day1 = cal.get(Calendar.DAY_OF_MONTH);

        cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(timeInMillis2);
        int year2 = cal.get(Calendar.YEAR);
        int month2 = cal.get(Calendar.MONTH);
        int day2 = cal.get(Calendar.DAY_OF_MONTH);

        // Two instants match only when year, month and day all agree in GMT+8, so times a minute
        // apart across GMT+8 midnight count as different days.
        return (year1 == year2 && month1 == month2 && day1 == day2);
    }

    // Moves the given time to a random hour of the same day, from 8 up to 19
    public static long getRandomPushTime(long timeInMillis){
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(timeInMillis);
        // Only the hour changes; minutes, seconds and milliseconds keep their input values, so
        // 07:45:30 may become 19:45:30. This uses the default zone, unlike the GMT+8 helpers.
        cal.set(Calendar.HOUR_OF_DAY, CommonUtil.randomInt(8,20));
        return cal.getTimeInMillis();
    }
}
