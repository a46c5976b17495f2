/*
 * Mutable holder with public fields; size() counts items and returns 0 instead of throwing when
 * items has been set to null.
 */
package com.cx.module.photo.data.group;

import com.cx.module.data.model.ImagesModel;

import java.util.ArrayList;

/**
 * 搜索/纪念日分组：标题、日期类型及其图片
 */
public class ImgSearchGroup {
    public long loveGid;
    public boolean isSync;
    public String title;
    public String subTitle;
    public long loveCreateTime;
    public int dateType;
    public int recTag;
    public ArrayList<ImagesModel> items = new ArrayList<>();

    public int size() {
        return items == null ? 0 : items.size();
    }
}
