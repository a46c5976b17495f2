/*
 * Serializable set of WeChat Pay parameters; the getters return the public fields unchanged.
 */
package com.cx.module.photo.safebox.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WxPayInfo implements Serializable {
    public String appid ;
    /**
     * Gson maps the JSON key package to wxpackage, since package is a reserved word in Java;
     * getPackage reads it back.
     */
    @SerializedName("package")
    public String wxpackage ;
    public String partnerid ;
    public String prepayid ;
    public String noncestr ;
    public String timestamp ;
    public String sign ;

    public String getAppid() {
        return appid;
    }

    public String getPackage() {
        return wxpackage;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
