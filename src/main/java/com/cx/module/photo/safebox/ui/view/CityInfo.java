/*
 * Plain bean holding a name and an id as strings, each with a getter and setter; both start as
 * null.
 */
package com.cx.module.photo.safebox.ui.view;

/**
 * 省份或城市：名称与编号
 */
public class CityInfo {
    private String city_name;
    private String id;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
