/*
 * Serializable wrapper that holds a list of AreaBean entries as one object.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;
import java.util.List;

public class AreaHistoryBean implements Serializable{
    public List<AreaBean> list;
}
