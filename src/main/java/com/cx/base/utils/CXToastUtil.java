/*
 * Two overloads, one for text and one for a string resource id, each build and show the toast in a
 * single call.
 */
package com.cx.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时Toast提示
 */
public class CXToastUtil {

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
