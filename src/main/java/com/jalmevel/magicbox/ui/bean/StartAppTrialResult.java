/*
 * Gson-mapped reply to starting a trial for one package, with a success flag, an error code, the
 * server time, and the trial end and expiry times for that package.
 */
package com.jalmevel.magicbox.ui.bean;

import com.google.gson.annotations.SerializedName;

public class StartAppTrialResult {

    private boolean success;

    @SerializedName("err_code")
    private int errCode;

    /**
     * The three time fields are primitive longs, stored in whatever unit the server sends with no
     * conversion, and read 0 when missing.
     */
    @SerializedName("server_time")
    private long serverTime;

    /**
     * Names the package this reply concerns, so a caller can match it to the AppLicence entry with
     * the same package name.
     */
    @SerializedName("package_name")
    private String packageName;

    @SerializedName("trial_end")
    private long trialEnd;

    @SerializedName("expired_time")
    private long expiredTime;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTrialEnd(long trialEnd) {
        this.trialEnd = trialEnd;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrCode() {
        return errCode;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTrialEnd() {
        return trialEnd;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

}
