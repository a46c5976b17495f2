/*
 * Gson-mapped reply holding a success flag, an error code, the server time and a list of
 * AppLicence entries, one per package.
 */
package com.jalmevel.magicbox.ui.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务器发回的续期信息.<br>
 *
 */
public class LoadAppLicenceResult {

    private boolean success;

    @SerializedName("err_code")
    private int errCode;

    /**
     * A primitive long, so it is 0 when server_time is missing from the reply.
     */
    @SerializedName("server_time")
    private long serverTime;

    /**
     * Gson leaves this null when app_list is absent, so code iterating it needs a null check; an
     * empty JSON array gives an empty list instead.
     */
    @SerializedName("app_list")
    private List<AppLicence> appLicenceList;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setAppLicenceList(List<AppLicence> appLicenceList) {
        this.appLicenceList = appLicenceList;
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

    public List<AppLicence> getAppLicenceList() {
        return appLicenceList;
    }

}
