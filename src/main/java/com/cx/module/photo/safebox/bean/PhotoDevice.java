/*
 * Serializable set of device identifiers: IMEI, IMSI and MAC address.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class PhotoDevice implements Serializable {

    public String imei; //imei号
    public String imsi;
    public String mac; //mac地址

    public String toJson() {
        return null;
    }
}
