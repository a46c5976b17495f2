/*
 * Implements the download observer by forwarding each event: success and failure reports each
 * build a new ApkNetworkUtil from the stored context, and putFile2ApkDataCenter hands the path to
 * the SDCARD ApkDataManager. insertGameApp has an empty body.
 */
package com.cx.module.photo.ui.handler;

import android.content.Context;

import com.cx.base.common.observer.IBaseDownloadObserver;
import com.cx.base.model.BaseFileModel;
import com.cx.module.data.apk.ApkNetworkUtil;
import com.cx.module.data.center.ApkDataManager;
import com.cx.module.data.center.BusinessCenter;

public class DownloadHandler implements IBaseDownloadObserver {
    /** 应用上下文 */
    private Context mContext;
    public DownloadHandler(Context context){
        mContext = context;
    }

    @Override
    public void insertGameApp(BaseFileModel item) {
    }

    @Override
    public void reportSuccess(BaseFileModel fileModel, boolean isVisible) {
        ApkNetworkUtil apkUtil = new ApkNetworkUtil(mContext);
        apkUtil.downLoadPush(fileModel, isVisible);
    }

    @Override
    public void reportFaildApk(String packName) {
        new ApkNetworkUtil(mContext).installFaildReport(packName);
    }

    @Override
    public void putFile2ApkDataCenter(String path, BaseFileModel item) {

        ApkDataManager apkDataMgr = (ApkDataManager) BusinessCenter.getDataManager(mContext,
                BusinessCenter.DataArea.SDCARD, ApkDataManager.class);
        // When BusinessCenter returns no manager, the path is silently not stored.
        if (apkDataMgr != null) {
            apkDataMgr.putFile(path);
        }

    }
}
