package com.priravia.wanliu.puse;

import android.graphics.drawable.Drawable;

/**
 * Stand-in of the plugin engine's app record (the engine is a host that is not rebuilt): one app
 * installed into the engine, as PluginManager.getAllApps reads it from the engine's copy of its APK.
 */
public class AppModel {
    public String packageName;
    public String name;
    public String path;
    public String versionName;
    public int versionCode;
    public Drawable icon;
}
