package com.cx.tidy.photo.ui;

import com.cx.module.data.model.ImagesModel;

/**
 * Reports whether a photo is collected, together with its group name, the focused item and the
 * photo model.
 */
public interface PhotoUICollectionListener {

    /**
     * 判断当前照片是否被收藏
     *
     * @param isCollection 是否被收藏
     * @param canCollect   是否可以被收藏
     * @param focusId      当前焦点项
     */
    public void isCollection(boolean isCollection, String groupName, boolean canCollect, int focusId , ImagesModel img);

}
