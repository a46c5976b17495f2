/*
 * Serializable pair of an area code and its area name.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class PhotoArea implements Serializable {
    public String areaCode;//区域code
    public String areaName;//区域名称
}
