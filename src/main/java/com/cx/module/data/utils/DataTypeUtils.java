/*
 * Defines the string keys for each kind of phone data and maps a data manager instance to the key
 * of the media type it handles.
 */
package com.cx.module.data.utils;

import com.cx.base.model.BaseModel;
import com.cx.module.data.center.ApkDataManager;
import com.cx.module.data.center.BaseDataThreadManager;
import com.cx.module.data.center.DocDataManager;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.center.MusicDataManager;
import com.cx.module.data.center.VideoDataManager;

/**
 * 数据类型工具
 */
public class DataTypeUtils {
    /**
     * Only the apk, doc, music, video and image keys can come back from getDataType; the other
     * keys are never returned by it.
     */
    public static final String DATA_TYPE_SMS = "sms";
    public static final String DATA_TYPE_CALLLOG = "calllog";
    public static final String DATA_TYPE_APK = "apk";
    public static final String DATA_TYPE_DOC = "doc";
    public static final String DATA_TYPE_MUSIC = "music";
    public static final String DATA_TYPE_VIDEO = "video";
    public static final String DATA_TYPE_IMAGE = "image";

    public static final String DATA_TYPE_CONTACTS = "contacts";

    public static final String DATA_TYPE_SETTING = "setting";

    /**
     * 获取数据类型
     */
    public static String getDataType(BaseDataThreadManager<? extends BaseModel> dataManager) {
        // Any other manager, or null, gives null. The sms, calllog, contacts and setting types have
        // no manager here.
        String dataType = null;
        // Branches are tested in order and the first instanceof match wins, so their order matters
        // only if one of these manager classes extends another.
        if (dataManager instanceof ApkDataManager) {
            dataType = DATA_TYPE_APK;
        } else if (dataManager instanceof DocDataManager) {
            dataType = DATA_TYPE_DOC;
        } else if (dataManager instanceof MusicDataManager) {
            dataType = DATA_TYPE_MUSIC;
        } else if (dataManager instanceof VideoDataManager) {
            dataType = DATA_TYPE_VIDEO;
        } else if (dataManager instanceof ImagesDataManager) {
            dataType = DATA_TYPE_IMAGE;
        }
        return dataType;
    }

}
