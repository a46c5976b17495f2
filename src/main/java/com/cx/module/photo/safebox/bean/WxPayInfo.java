package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

/**
 * Payment request parameters; every field, timestamp included, is a string.
 */
public class WxPayInfo implements Serializable {
    public String appid ;
    public String wxpackage ;
    public String partnerid ;
    public String prepayid ;
    public String noncestr ;
    public String timestamp ;
    public String sign ;
}
