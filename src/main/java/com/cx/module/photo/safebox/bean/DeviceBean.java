/*
 * Serializable record of one device: IMEI, IMSI, MAC, brand and model codes, and fix time.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {

    public int id;
    public String imei;
    public String imsi;
    public String mac;
    public String fixTime;
    public String brand_code;
    public String model_code;
}
