/*
 * Plain holder for an app's package name, display name, APK path and icon, whose identity for
 * equals and hashCode is the package name alone.
 */
package com.jalmevel.magicbox.ui.bean;

import android.graphics.drawable.Drawable;

/**
 * 基础App
 */
public class AppBase {
    /**
     * packageName
     */
    private String mPackageName;

    /**
     * name
     */
    private String mAppName;

    // app的apk所在位置
    private String mApkPath;

    /**
     * icon
     */
    private Drawable mAppIcon;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String pPackageName) {
        this.mPackageName = pPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String pAppName) {
        this.mAppName = pAppName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable pAppIcon) {
        this.mAppIcon = pAppIcon;
    }

    public String getApkPath() {
        return mApkPath;
    }

    public void setApkPath(String pApkPath) {
        this.mApkPath = pApkPath;
    }

    /**
     * Two instances with equal package names are equal whatever their names, paths or icons; with
     * a null package name this returns false for every argument, including the same instance.
     */
    @Override
    public boolean equals(Object o) {

        if (mPackageName == null) {
            return false;
        }
        // instanceof also accepts subclasses, so a PluApp and an AppBase with the same package
        // name compare equal.
        if (!(o instanceof AppBase)) {
            return false;
        }
        AppBase other = (AppBase) o;
        return mPackageName.equals(other.mPackageName);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the package name, with 0 for null.
        return mPackageName == null ? 0 : mPackageName.hashCode();
    }

    @Override
    public String toString() {
        return "AppBase{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mAppName='" + mAppName + '\'' +
                ", mApkPath='" + mApkPath + '\'' +
                ", mAppIcon=" + mAppIcon +
                '}';
    }
}
