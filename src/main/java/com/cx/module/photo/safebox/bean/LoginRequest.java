/*
 * Serializable login request that carries the login identity, app version and device details. The
 * constructor fills IMEI, IMSI and MAC from the given context through CXUtil, and the caller sets
 * the other fields.
 */
package com.cx.module.photo.safebox.bean;

import android.content.Context;

import com.cx.tools.utils.CXUtil;

import java.io.Serializable;

public class LoginRequest implements Serializable {

    public String openId;
    public String loginType;
    public String access_token;

    public String app_version;

    public String imei;
    public String imsi;
    public int battery;
    public int net_type;
    public String mac;

    public LoginRequest(Context mContext) {
        imei = CXUtil.getPhoneImeiIdFromLocal(mContext);
        imsi = CXUtil.getPhoneImsiIdFromLocal(mContext);
        mac = CXUtil.getMacAddressFromLocal(mContext);
    }

    public String toJson() {
        return null;
    }
}
