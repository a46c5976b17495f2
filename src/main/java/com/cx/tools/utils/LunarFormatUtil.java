package com.cx.tools.utils;

import java.util.ArrayList;

/**
 * 日期与整数 yyyyMMdd / MMdd 之间的换算
 */
public class LunarFormatUtil {

    public static int convertInt(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    public static int convertInt(int month, int day) {
        return month * 100 + day;
    }

    /**
     * [day, month] for MMdd, [day, month, year] for yyyyMMdd.
     */
    public static ArrayList<Integer> parseInt(int value) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(value % 100);
        list.add(value / 100 % 100);
        if (value > 9999)
            list.add(value / 10000);
        return list;
    }
}
