/*
 * Matches a Calendar date against date lists from three sources and reports whether, or under what
 * title, it falls on a listed day. The first method scans the list array of the policy from
 * CXJieRiDataHelper. It checks solar entries against the date's solar values and lunar entries
 * against its Lunar conversion. The second method checks one configured date from the cardConf
 * policy, and the third joins the titles the image search database returns for that time. A null
 * date or missing policy gives null or false.
 */
package com.cx.module.photo.utils;

import android.content.Context;

import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.policy.CXJieRiDataHelper;
import com.cx.tools.policy.CXPolicyHelper;
import com.cx.tools.utils.Lunar;
import com.cx.tools.utils.LunarFormatUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgJieRiCheckedUtil {
    private static final String TAG="ImgJieRiCheckedUtil";
    /**
     * 检测时间和节日重合返回节日名称，null 为不重合
     * @param dateTime 待检测的日期
     */
    public static String timeOnJieRiConmon(Context ctx, Calendar dateTime) {
        if (dateTime == null) {
            return null;
        }
        JSONObject jieRiPolicy = CXJieRiDataHelper.getPolicy(ctx);
        if (jieRiPolicy == null) {
            return null;
        }
        JSONArray list;
        try {
            // A policy without a readable list array is treated as no match, and the exception is
            // only printed.
            list = jieRiPolicy.getJSONArray("list");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        int length = list.length();
        if (length <= 0) {
            return null;
        }
        // Each date is reduced to two ints, one including the year and one without it; an entry's
        // dateInt may equal either, and the first qualifying entry in list order wins.
        int solarTimeYear = LunarFormatUtil.convertInt(dateTime.get(Calendar.YEAR),dateTime.get(Calendar.MONTH)+1, dateTime.get(Calendar.DATE));
        int solarTimeMonth = LunarFormatUtil.convertInt(dateTime.get(Calendar.MONTH) + 1, dateTime.get(Calendar.DATE));

        Lunar lunar = new Lunar(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DATE));
        int lunarTimeYear = LunarFormatUtil.convertInt(lunar.getLunarYear(), lunar.getLunarMonth(), lunar.getLunarDay());
        int lunarTimeMonth = LunarFormatUtil.convertInt(lunar.getLunarMonth(), lunar.getLunarDay());

        for (int m = 0; m < length; ++m) {
            JSONObject nearestJieRi = list.optJSONObject(m);

            // Only entries with labelType 1 are considered, and a calendarType other than 1 or 2
            // can never match.
            if (nearestJieRi != null && nearestJieRi.optInt("labelType", 0)==1) {
                int jieRiCalendarType = nearestJieRi.optInt("calendarType", 0);// 1 农历, 2 阳历
                int jieRiMonthDay = nearestJieRi.optInt("dateInt", 0);
                boolean jieriYearSolar = (jieRiCalendarType == 2);
                boolean jieriYearLunar = (jieRiCalendarType == 1);
                if (jieriYearSolar && (jieRiMonthDay == solarTimeYear || jieRiMonthDay == solarTimeMonth)) {//匹配阳历
                    return nearestJieRi.optString( "title");
                } else if (jieriYearLunar && (jieRiMonthDay == lunarTimeYear || jieRiMonthDay == lunarTimeMonth)) {//匹配阴历
                    return nearestJieRi.optString( "title");
                }
            }
        }
        return null;
    }

    public static boolean timeOnJieRiBusiness(Context ctx, Calendar dateTime) {
        if (dateTime == null) {
            return false;
        }
        JSONObject policy = CXPolicyHelper.getJSONByKey(ctx, "cardConf", "notice_photo_date_business");
        if (policy == null) {
            return false;
        }
        // A missing or zero on value disables the check; a missing date defaults to 0 and is
        // compared like any other value.
        int isOn = policy.optInt("on", 0);
        if (isOn < 1) {
            return false;
        }
        int date = policy.optInt("date", 0);
        int solarTimeYear = LunarFormatUtil.convertInt(dateTime.get(Calendar.YEAR),dateTime.get(Calendar.MONTH)+1, dateTime.get(Calendar.DATE));
        int solarTimeMonth = LunarFormatUtil.convertInt(dateTime.get(Calendar.MONTH) + 1, dateTime.get(Calendar.DATE));
        CXLog.d(TAG, "ImgJieRiCheckedUtil.timeOnJieRiBusiness solarTimeYear="+solarTimeYear+", solarTimeMonth="+solarTimeMonth);
        if (date == solarTimeYear || date == solarTimeMonth) {
            return true;
        }
        return false;
    }

    /**
     * 检测爱情节日
     */
    public static String timeOnJieRiCustom(Calendar loveCal) {
        String titles = null;
        if(loveCal==null) {
            return null;
        }
        // Titles are joined with a slash in the order the query returns them, for example A and B
        // give A/B; a null or empty result gives null.
        ArrayList<String> loveTitles = NewImgSearchDbHelper.getInstance().queryLoveTitlesByTime(loveCal);
        if (loveTitles != null && loveTitles.size()>0) {
            StringBuffer sb = new StringBuffer();
            int len = loveTitles.size();
            for (int i = 0; i < len; ++i) {
                if (i == 0) {
                    sb.append(loveTitles.get(i));
                } else {
                    sb.append("/" + loveTitles.get(i));
                }
            }
            titles = sb.toString();
        }
        return titles;
    }
}
