/*
 * Row model for a photo list: viewStyle picks the row layout, and childItems holds the images
 * shown in that row. The list is kept as the same reference passed to the setter.
 */
package com.cx.module.photo;

import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.safebox.bean.BaseGroup;

import java.util.List;

/**
 * 照片列表中的一行：日期标题（viewStyle 4）或一行图片（viewStyle 0-3，见 BasePhotoGroupAdapter）
 */
public class PhotoGroup extends BaseGroup {
    private boolean onlyGroup;
    private int viewStyle;
    private List<ImagesModel> childItems;

    public void setOnlyGroup(boolean onlyGroup) {
        this.onlyGroup = onlyGroup;
    }

    public int getViewStyle() {
        return viewStyle;
    }

    public void setViewStyle(int viewStyle) {
        this.viewStyle = viewStyle;
    }

    public List<ImagesModel> getChildItems() {
        return childItems;
    }

    public void setChildItems(List<ImagesModel> childItems) {
        this.childItems = childItems;
    }
}
