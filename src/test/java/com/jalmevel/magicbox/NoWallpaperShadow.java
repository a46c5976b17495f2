package com.jalmevel.magicbox;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks
 * (android.app.wallpaper.WallpaperDescription), so WallpaperManager can't even load under it. This
 * one stands in its place (robolectric.properties): the test phone has no wallpaper chosen, so,
 * like a phone, it answers its built-in default, here a plain dark one.
 */
@Implements(WallpaperManager.class)
public class NoWallpaperShadow {

    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(0xFF263238);
    }
}
