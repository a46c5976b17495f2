/*
 * Immutable day group: the constructor sets every field once, and getGroupTime returns the stored
 * time. The items list is kept as the same reference passed in, so later changes the caller makes
 * to it show through getItems.
 */
package com.cx.module.photo.data.group;

import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.IGroup;

import java.util.ArrayList;

/**
 * 按天分组的图片，month 从 1 开始
 */
public class ImgTimeGroup implements IGroup<ImagesModel> {
    private final long id;
    private final long time;
    private final ArrayList<ImagesModel> items;
    private final int year;
    private final int month;
    private final int day;
    private final int week;

    public ImgTimeGroup(long id, long time, ArrayList<ImagesModel> items, int year, int month, int day, int week) {
        this.id = id;
        this.time = time;
        this.items = items;
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public ArrayList<ImagesModel> getItems() {
        return items;
    }

    @Override
    public long getGroupTime() {
        return time;
    }
}
