/*
 * Extends AppBase with a message count, limit and install times, version data and an installing
 * flag. fromAppModel copies identity, icon, path and version fields from an AppModel, while the
 * static factories build placeholder entries: an add tile, a blank tile, and two preset entries
 * with fixed package names and bundled icons, flagged as installing. Because equality comes from
 * AppBase, each factory result equals any other PluApp with the same package name.
 */
package com.jalmevel.magicbox.ui.bean;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;

import com.jalmevel.magicbox.R;
import com.priravia.wanliu.puse.AppModel;

/**
 * App
 */
public class PluApp extends AppBase {

    /**
     * messageNum
     */
    private int mMessageNum;

    /**
     * limitTime
     */
    private long mLimitTime;

    /**
     * appInstallTime
     */
    private long mAppInstallTime;

    // apk的版本号
    private int mVersionCode;

    // apk的版本名
    private String mVersionName;

    /**
     * False by default; in this class only the two preset factories set it to true.
     */
    private boolean mIsInstalling = false;

    private long mExpireTime;

    public int getMessageNum() {
        return mMessageNum;
    }

    public void setMessageNum(int pMessageNum) {
        this.mMessageNum = pMessageNum;
    }

    public long getLimitTime() {
        return mLimitTime;
    }

    public void setLimitTime(long pLimitTime) {
        this.mLimitTime = pLimitTime;
    }

    public long getAppInstallTime() {
        return mAppInstallTime;
    }

    public void setAppInstallTime(long pAppInstallTime) {
        this.mAppInstallTime = pAppInstallTime;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int pVersionCode) {
        this.mVersionCode = pVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String pVersionName) {
        this.mVersionName = pVersionName;
    }

    public boolean isInstalling() {
        return mIsInstalling;
    }

    public void setInstalling(boolean pIsInstalling) {
        this.mIsInstalling = pIsInstalling;
    }

    /**
     * Prints only the AppBase fields plus message count, limit time and install time, with no
     * separator after the base text, for example "PluApp:{AppBase{...}mMessageNum=0, ...}".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PluApp:{");
        sb.append(super.toString());
        sb.append("mMessageNum=");
        sb.append(mMessageNum);
        sb.append(", mLimitTime=");
        sb.append(mLimitTime);
        sb.append(", mAppInstallTime=");
        sb.append(mAppInstallTime);
        sb.append("}");
        return sb.toString();
    }

    /**
     * 从AppModel转换为PluApp
     *
     * @param pModel 原应用信息
     * @return PluApp应用
     */
    public static PluApp fromAppModel(AppModel pModel) {
        // Message count, times and the installing flag keep their defaults of 0 and false; pModel
        // must be non-null or the first field read throws.
        PluApp pluApp = new PluApp();
        pluApp.setPackageName(pModel.packageName);
        pluApp.setAppIcon(pModel.icon);
        pluApp.setApkPath(pModel.path);
        pluApp.setVersionName(pModel.versionName);
        pluApp.setVersionCode(pModel.versionCode);
        pluApp.setAppName(pModel.name);
        return pluApp;
    }

    public static PluApp getAddApp(Context pContext) {
        PluApp pluApp = new PluApp();
        // A fixed placeholder package name; since equals uses the package name, every add tile
        // equals every other add tile.
        pluApp.setPackageName("yyy.yyy.yyyyyy");
        pluApp.setAppName("添加隐藏应用");
        pluApp.setAppIcon(ResourcesCompat.getDrawable(pContext.getResources(), R.drawable.item_app_grid_more_iv, null));
        return pluApp;
    }

    public static PluApp getBlankApp(Context pContext) {
        PluApp pluApp = new PluApp();
        pluApp.setPackageName("zzz.zzz.zzzzzz");
        // The name is two ideographic spaces, so it is not empty yet renders blank; no icon is
        // set, so getAppIcon returns null.
        pluApp.setAppName("　　");
        return pluApp;
    }

    public static PluApp getWxApp(Context pContext) {
        PluApp pluApp = new PluApp();
        pluApp.setPackageName("com.tencent.mm");
        pluApp.setAppName("微信");
        pluApp.setAppIcon(ResourcesCompat.getDrawable(pContext.getResources(), R.drawable.icon_default_wechat, null));
        // Marked as installing from the start, unlike entries built by fromAppModel.
        pluApp.setInstalling(true);
        return pluApp;
    }

    public static PluApp getQqApp(Context pContext) {
        PluApp pluApp = new PluApp();
        pluApp.setPackageName("com.tencent.mobileqq");
        pluApp.setAppName("QQ");
        pluApp.setAppIcon(ResourcesCompat.getDrawable(pContext.getResources(), R.drawable.icon_default_qq, null));
        pluApp.setInstalling(true);
        return pluApp;
    }
}
