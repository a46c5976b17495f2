package com.cx.base.common.observer;

import com.cx.base.model.BaseFileModel;

/**
 * Every callback here receives a BaseFileModel except reportFaildApk, which gets only a reason
 * string.
 */
public interface IBaseDownloadObserver {

    void insertGameApp(BaseFileModel basefile);

    void putFile2ApkDataCenter(String apkName, BaseFileModel basefile);

    void reportSuccess(BaseFileModel basefile, boolean isSuccess);

    void reportFaildApk(String reason);
}
