package com.cx.base.ui;

/**
 * UI 回调
 */
public interface UIListener {

    /** 正在加载数据 */
    public void isLoading();

    /**
     * 选择发生变化
     *
     * @param selectedSize 需要消耗的流量
     * @param isSelectAll  是否全选
     * @param selectedCount 选中了几个
     */
    public void selectChanged(long selectedSize, boolean isSelectAll, int selectedCount);

    /**
     * 用于数据条数变化时通知UI
     */
    public void dataCountChanged(int count);

    /**
     * 当数据加载完成时通知UI
     */
    public void loadFinished();


}
