package com.cx.module.photo.utils;

/**
 * position is the tapped item's position in the list; rawPosition is its index inside its group
 * where the list is grouped by day, or -1 where it is not.
 */
public interface OnItemClick{
    
    /**
     * item 点击事件
     *
     * @param position 点击item在列表中的position
     * @param rawPosition 
     */
    public void onItemClick(int position, int rawPosition);

}
