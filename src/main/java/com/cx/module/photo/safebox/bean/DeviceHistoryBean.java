/*
 * Serializable wrapper that holds a list of DeviceBean entries as one object.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceHistoryBean implements Serializable {
    public List<DeviceBean> list;
}
