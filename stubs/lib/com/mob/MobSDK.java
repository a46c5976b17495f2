package com.mob;

import android.content.Context;

/**
 * Plain stand-in of Mob's share SDK entry point (a service that is not rebuilt). The app only
 * initialises it, and there is nothing to set up here: sharing itself is
 * com.jalmevel.news.utils.ShareUtil, which hands on to Android's share sheet.
 */
public class MobSDK {

    public static void init(Context context) {
    }
}
