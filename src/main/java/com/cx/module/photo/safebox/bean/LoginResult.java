/*
 * Serializable login response: open id, safebox token, VIP status and end date, phone binding
 * flag, and the user's area.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {

    public String openId;
    /**
     * 保险箱uuid （token）
     */
    public String uuid;

    /**
     * vip到期时间
     */
    public String vipEndDate;
    /**
     * 是否vip
     */
    public String isVip;
    /**
     * 是否绑定手机号
     */
    public String isBindPhone;

    public PhotoArea area;

}
