package com.cx.module.photo.utils;

/**
 * type is passed through as given; no values are defined here.
 */
public interface OnItemClick{
    
    /**
     * item 点击事件
     *
     * @param type 
     * @param position 点击item在列表中的position
     */
    public void onItemClick(int type, int position);

}
