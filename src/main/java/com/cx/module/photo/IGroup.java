/*
 * A list of items that share one timestamp for the whole group.
 */
package com.cx.module.photo;

import java.util.ArrayList;

/**
 * 一组图片及其时间
 */
public interface IGroup<T> {
    ArrayList<T> getItems();

    long getGroupTime();
}
