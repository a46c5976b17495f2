/*
 * Holds the app-wide settings as one record. Fluent setters return this for chaining, and boolean
 * flags are kept as strings that StringBoolean.value converts in both directions. Nothing is
 * written until save hands off to DataManager. The static formatRemainingTime turns an expiry time
 * in milliseconds into the short day or hour label used by the plugin list.
 */
package com.jalmevel.magicbox.config;

import com.jalmevel.magicbox.ui.bean.StringBoolean;

import java.util.Locale;

public class Settings2 {

    private static final String TAG = "g";

    /**
     * No setter changes settingId, so every instance carries key 1.
     */
    @cn.belmenix.core.annotation.PrimaryKey private int settingId = 1;

    private String legacyFlag = "false";
    private int homeStyle = 2;

    private String allInitOptionsDone = "false";
    private String safeCode = "";

    public int getHomeStyle() {
        return homeStyle;
    }

    public Settings2 setHomeStyle(int style) {
        homeStyle = style;
        return this;
    }

    /**
     * The getter and setter both go through StringBoolean.value, so callers see a boolean while
     * the field stays a string.
     */
    public boolean isAllInitOptionsDone() {
        return StringBoolean.value(allInitOptionsDone);
    }

    public Settings2 setAllInitOptionsDone(boolean flag) {
        allInitOptionsDone = StringBoolean.value(flag);
        return this;
    }


    public String getSafeCode() {
        return safeCode;
    }

    public Settings2 setSafeCode(String safeCode) {
        this.safeCode = safeCode;
        return this;
    }

    public Settings2 setValidStartTime(long validStartTime) {
        this.validStartTime = validStartTime;
        return this;
    }

    public Settings2 setValidEndTime(long validEndTime) {
        this.validEndTime = validEndTime;
        return this;
    }

    public int getAppearanceUpdate() {
        return appearanceUpdate;
    }

    public Settings2 setAppearanceUpdate(int appearanceUpdate) {
        this.appearanceUpdate = appearanceUpdate;
        return this;
    }

    public Settings2 setLastSyncLicenceTime(long lastSyncLicenceTime) {
        this.lastSyncLicenceTime = lastSyncLicenceTime;
        return this;
    }

    public boolean isAppearanceUpdated() {
        return StringBoolean.value(appearanceUpdated);
    }

    public Settings2 setAppearanceUpdated(boolean appearanceUpdated) {
        this.appearanceUpdated = StringBoolean.value(appearanceUpdated);
        return this;
    }

    private long validStartTime;
    private long validEndTime;

    private int appearanceUpdate;
    private String appearanceUpdated;
    private long lastSyncLicenceTime;
    /** Forced update checks left (SafeMainFragment counts them down). */
    private int updateCheckCount;
    private String validTimeEnabled = "false";
    private String token = "";

    public int getUpdateCheckCount() {
        return updateCheckCount;
    }

    public Settings2 setUpdateCheckCount(int updateCheckCount) {
        this.updateCheckCount = updateCheckCount;
        return this;
    }

    public boolean isValidTimeEnabled() {
        return StringBoolean.value(validTimeEnabled);
    }

    public Settings2 setValidTimeEnabled(boolean validTimeEnabled) {
        this.validTimeEnabled = StringBoolean.value(validTimeEnabled);
        return this;
    }

    public Settings2 setToken(String token) {
        this.token = token;
        return this;
    }

    // More than 12 remaining hours count as an extra day.
    public static String formatRemainingTime(long expiredTime) {
        // now and expiredTime are both treated as milliseconds, since 86400000 and 3600000 are a
        // day and an hour in ms.
        long now = cn.pelvanor.clog.TimeUtil.now();
        long timeBias = (expiredTime - now);

        // Integer division truncates toward zero. With 2 days 13 hours left, days is 2 and hours
        // is 13, shown as 3天. With 5 hours left, days is 0 and hours is 5, shown as 5小时. With 13
        // hours left, the label is 1天.
        int days = (int)(timeBias / 86400000L);
        int hours = (int) ((timeBias - days * 86400000L) / (3600000L));
        // A time past expiry by a day or more, or by an hour or more, gives 0天. Less than an hour
        // past gives days 0 and hours 0, which falls through to 0小时.
        if (days < 0 || hours < 0) {
            return "0天";
        } else if (days + (hours > 12 ? 1 : 0) > 0) {
            return String.format(Locale.getDefault(), "%d天", days + (hours > 12 ? 1 : 0));
        } else {
            return String.format(Locale.getDefault(), "%d小时", hours);
        }
    }

    /**
     * Setters only change this object; call save afterwards to have DataManager update the stored
     * config.
     */
    public void save() {
        DataManager.getInstance().updateConfig();
    }

    @Override
    public String toString() {
        return "Settings{" +
                "settingId=" + settingId +
                ", mHomeStyle='" + homeStyle + '\'' +
                ", mIsAllInitOptionsDone='" + allInitOptionsDone + '\'' +
                ", mSafeCode='" + safeCode + '\'' +
                ", mValidStartTime=" + validStartTime +
                ", mValidEndTime=" + validEndTime +
                ", mIsUpdateAppearance='" + appearanceUpdate + '\'' +
                ", mLastSyncLicenceTime=" + lastSyncLicenceTime +
                '}';
    }
}
