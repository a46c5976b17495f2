/*
 * Per-package settings row persisted by the database that DataManager uses. Each flag is stored as
 * a string and converted through StringBoolean in its getter and setter. The boolean setters
 * return this so calls can be chained, and saveSettings writes back through DataManager, which
 * updates its whole list rather than just this row. The expiry time only moves forward.
 */
package com.jalmevel.magicbox.config;

import com.jalmevel.magicbox.ui.bean.StringBoolean;
import cn.belmenix.core.annotation.PrimaryKey;
import cn.pelvanor.clog.TimeUtil;

/**
 *
 * app configs strategy
 */
public class AppSettings {

    /**
     * Starts at 0 and, per the annotation, is auto-incremented by the database on insert.
     */
    @PrimaryKey(autoIncrement = true)
    private long settingsId = 0;

    private String packageName = "";
    /**
     * Flags are kept as the strings produced by StringBoolean.value(boolean); enabled defaults to
     * the true string and the others to the false string.
     */
    private String allOptionsDone = "false";
    private String autoClean = "false";
    private String lightningSwitch = "false";
    private String messageWrapper = "false";
    private String enabled = "true";
    private long expiredTime;

    public AppSettings() {
    }

    public AppSettings(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAllOptionsDone() {
        return StringBoolean.value(allOptionsDone);
    }

    public AppSettings setAllOptionsDone(boolean done) {
        this.allOptionsDone = StringBoolean.value(done);
        return this;
    }

    public boolean isAutoClean() {
        return StringBoolean.value(autoClean);
    }

    public AppSettings setAutoClean(boolean isAutoClean) {
        this.autoClean = StringBoolean.value(isAutoClean);
        return this;
    }

    public boolean isLightningSwitch() {
        return StringBoolean.value(lightningSwitch);
    }

    public AppSettings setLightningSwitch(boolean status) {
        this.lightningSwitch = StringBoolean.value(status);
        return this;
    }

    public boolean isMessageWrapper() {
        return StringBoolean.value(messageWrapper);
    }

    public AppSettings setMessageWrapper(boolean status) {
        this.messageWrapper = StringBoolean.value(status);
        return this;
    }

    /** The app's display name. */
    public String getName() {
        // Returns the first display string only for "com.tencent.mm"; every other package,
        // including "com.tencent.mobileqq", gets the second.
        return "com.tencent.mm".equals(packageName) ? "微信" : "QQ";
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getExpiredTimeText() {
        return TimeUtil.formatDate(expiredTime);
    }

    public AppSettings setExpiredTime(long time) {
        // Ignores any time not later than the stored one, so expiry never moves back: with 500
        // stored, setExpiredTime(300) keeps 500 and setExpiredTime(900) stores 900.
        if (time > expiredTime) {
            this.expiredTime = time;
        }
        return this;
    }

    public boolean isExpired(){
        // expiredTime starts at 0, so as long as TimeUtil.now() is positive, a row that was never
        // given an expiry counts as expired.
        return expiredTime < TimeUtil.now();
    }

    public boolean isEnabled() {
        return StringBoolean.value(enabled);
    }

    public void setEnabled(boolean status) {
        this.enabled = StringBoolean.value(status);
    }

    public void saveSettings() {
        // Writes back the AppSettings objects held in DataManager's list, so changes made to a
        // separate copy are not persisted by this call.
        DataManager.getInstance().updateAppSettings();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AppSettings{");
        sb.append("mAppSettingsId=").append(settingsId);
        sb.append(", mAppPackageName='").append(packageName).append('\'');
        sb.append(", mIsAllOptionsDone='").append(allOptionsDone).append('\'');
        sb.append(", mHasAutoClean='").append(autoClean).append('\'');
        sb.append(", mHasLightningSwitch='").append(lightningSwitch).append('\'');
        sb.append(", mHasMessageWrapper='").append(messageWrapper).append('\'');
        sb.append(", mExpiredTime=").append(expiredTime);
        sb.append('}');
        return sb.toString();
    }

}
