/*
 * Formats epoch milliseconds as date, time or hour strings and parses time strings back, through
 * formatters built once at class load with the default locale and time zone. Parsing falls back to
 * the current time on failure, and startOfToday computes local midnight from now().
 */
package cn.pelvanor.clog;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class TimeUtil {

    private static String timeFormat = "HH:mm:ss";

    private static String dateFormat ="yyyy-MM-dd";

    private static String dateTimeFormat = dateFormat + " " + timeFormat;

    /**
     * Index 0 is Sunday, so a Calendar.DAY_OF_WEEK value, which runs from 1 for Sunday to 7, maps
     * to that value minus one.
     */
    public static final String[] chineseWeekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * These formatters are shared by every call, and SimpleDateFormat keeps mutable state, so they
     * should be used from one thread at a time.
     */
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat, Locale.getDefault());

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

    private static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());

    /**
     * 将时间戳格式化为日期 "yyyy-MM-dd"
     *
     * @return 返回短时间格式 yyyy-MM-dd
     */
    public static String formatDate(long time) {
        Date currentTime = new Date();
        currentTime.setTime(time);
        return dateFormatter.format(currentTime);
    }

    public static String formatHour(long time) {
        Date currentTime = new Date();
        currentTime.setTime(time);
        // A new formatter is built on each call; "HH" gives a two-digit 24-hour value, such as
        // "07" for seven in the morning, which hourOf parses to 7.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        return simpleDateFormat.format(currentTime);
    }

    public static int hourOf(long time) {
        return Integer.parseInt(formatHour(time));
    }

    public static String formatDateTime(long time) {
        Date currentTime = new Date();
        currentTime.setTime(time);
        return dateTimeFormatter.format(currentTime);
    }

    /**
     * Returns the current time as milliseconds. Notice: this time is not the time in the current time zone.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long startOfToday() {
        // Local midnight of the current day in the default time zone, daylight saving included.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(now());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long parseTimeDefault(String timeStr) {
        return parseTime(timeStr, timeFormatter);
    }

    public static long parseTimeWithPattern(String timeStr, String pattern) {
        return parseTime(timeStr, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /**
     * Returns the parsed instant, or now() if the string does not match. With the "HH:mm:ss"
     * formatter the date defaults to 1970-01-01, so "08:30:00" in a UTC zone gives 30600000.
     */
    public static long parseTime(String timeStr, SimpleDateFormat simpleDateFormat) {
        long time;
        try {
            time = simpleDateFormat.parse(timeStr).getTime();
        } catch (ParseException e) {
            Log.e("TimeUtil", "Cannot parse the time string!!");
            time = now();
            e.printStackTrace();
        }
        return time;
    }
}
