/*
 * Gson-mapped licence entry for one package, as listed in the app_list of LoadAppLicenceResult,
 * holding its expiry time and trial end.
 */
package com.jalmevel.magicbox.ui.bean;

import com.google.gson.annotations.SerializedName;

public class AppLicence {
    @SerializedName("package_name")
    private String packageName;

    /**
     * Both times are primitive longs, so they stay 0 when the JSON leaves out expired_time or
     * trial_end.
     */
    @SerializedName("expired_time")
    private long expiredTime;

    @SerializedName("trial_end")
    private long trialEnd;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setTrialEnd(long trialEnd) {
        this.trialEnd = trialEnd;
    }

    public long getTrialEnd() {
        return trialEnd;
    }
}
