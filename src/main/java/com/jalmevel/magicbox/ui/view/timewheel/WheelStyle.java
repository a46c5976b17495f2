/*
 * Builds the zero-padded labels that a time wheel shows. Any style other than STYLE_HOUR gives 60
 * labels, so an unknown code is treated as minutes.
 */
package com.jalmevel.magicbox.ui.view.timewheel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The labels of a time wheel: style 1 hours "00".."23", style 2 minutes "00".."59".
 */
public class WheelStyle {

    public static final int STYLE_HOUR = 1;
    public static final int STYLE_MINUTE = 2;

    public static List<String> getItemList(Context context, int style) {
        int count = style == STYLE_HOUR ? 24 : 60;
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Locale.US keeps the digits ASCII, e.g. 7 becomes "07".
            items.add(String.format(Locale.US, "%02d", i));
        }
        return items;
    }
}
