package com.cx.base.common.observer;

import com.cx.base.model.BaseFileModel;

/**
 * Every callback here receives a BaseFileModel except reportFaildApk, which gets only a package
 * name.
 */
public interface IBaseDownloadObserver {

    void insertGameApp(BaseFileModel basefile);

    void putFile2ApkDataCenter(String apkPath, BaseFileModel basefile);

    void reportSuccess(BaseFileModel basefile, boolean isVisible);

    void reportFaildApk(String packageName);
}
