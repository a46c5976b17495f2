/*
 * Joins description and url into one share text; a null or empty url leaves the description alone.
 */
package com.jalmevel.news.utils;

import android.app.Activity;

import com.cx.base.utils.ActivityUtils;

/**
 * 分享链接：交给系统分享面板（ActivityUtils.share），本应用自身不在可选目标中。
 * thumb 为图片网址，文本分享不带图。
 */
public class ShareUtil {

    public static void shareUrl(Activity activity, String title, String url, String thumb, String des) {
        String text = url == null || url.isEmpty() ? des : des + " " + url;
        ActivityUtils.share(activity, text, null, activity.getPackageName(), title, title);
    }
}
