/*
 * Contract by which a view reports whether it can currently be pulled down or up.
 */
package com.cx.module.photo.view;

/**
 * 可下拉/上拉刷新的列表
 */
public interface IPullToRefresh {
    boolean canPullDown();

    boolean canPullUp();
}
