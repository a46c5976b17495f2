package com.cx.tools.utils;

import com.nlf.calendar.Solar;

/**
 * 公历日期对应的农历日期（换算由 cn.6tail:lunar 完成）
 */
public class Lunar {

    private final int lunarYear;
    private final int lunarMonth;
    private final int lunarDay;

    /**
     * month is zero-based, as Calendar.MONTH gives it. A leap month gives the number of the month
     * it repeats.
     */
    public Lunar(int year, int month, int day) {
        com.nlf.calendar.Lunar lunar = Solar.fromYmd(year, month + 1, day).getLunar();
        lunarYear = lunar.getYear();
        lunarMonth = Math.abs(lunar.getMonth());
        lunarDay = lunar.getDay();
    }

    public int getLunarYear() {
        return lunarYear;
    }

    public int getLunarMonth() {
        return lunarMonth;
    }

    public int getLunarDay() {
        return lunarDay;
    }
}
