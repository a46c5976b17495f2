/*
 * Serializable record of one download: key and version identify it, plus source url, local path,
 * sizes, last progress and a status code. Every String getter replaces null with "" and stores it,
 * so none of them returns null. getProgress clamps to 0..100 and writes the clamped value back.
 * gestDownloadPath builds the local file name from a directory, key, version and postfix, creating
 * the directory if needed.
 */
package com.priravia.wanliu.puse.download;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class DownloadBean implements Serializable {
    /**
     * These codes are the msgWhat values DownloadTask passes to its listeners; DownloadManager
     * acts only on STATUS_FINISHED.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_LOADING = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FINISHED = 5;
    public static final int STATUS_CANCELLED = 6;
    public static final int STATUS_ERROR = 7;

    /**
     * Values meant for postfix, which becomes the file extension in gestDownloadPath.
     */
    public static final String POSTFIX_CX = ".cx";
    public static final String POSTFIX_APK = ".apk";

    private String key;// 唯一标识
    private String version;// 版本号
    private String url;// 下载链接
    private String path;// 下载本地路径
    private String org;
    private String channel;// 渠道号
    private boolean preInstall;// 是否是预装应用
    private long length;// 下载长度
    private long current;// 当前长度
    private int progress;// 进度，这里记录最后更新是进度
    private int status;// 当前下载状态
    private String postfix;// 文件后缀名：".cx"、".apk"、...

    /**
     * Example: path "/data/dl", key "abc", version "2", postfix ".apk" gives "/data/dl/abc_2.apk";
     * a null or empty path falls back to "/sdcard/download/". The mkdirs result is not checked,
     * and the bean itself is not modified.
     */
    public static String gestDownloadPath(String path, DownloadBean downloadBean) {
        if (TextUtils.isEmpty(path)) {
            path = "/sdcard/download/";
        }
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + downloadBean.getKey() + "_" + downloadBean.getVersion() + downloadBean.getPostfix();
    }

    public String getChannel() {
        return channel == null ? channel = "" : channel;
    }

    public long getCurrent() {
        return current;
    }

    public String getKey() {
        return key == null ? key = "" : key;
    }

    public long getLength() {
        return length;
    }

    public String getOrg() {
        return org == null ? org = "" : org;
    }

    public String getPath() {
        return path == null ? path = "" : path;
    }

    public String getPostfix() {
        return postfix == null ? postfix = "" : postfix;
    }

    /**
     * A stored 130 returns 100 and the field becomes 100; a stored -5 returns 0.
     */
    public int getProgress() {
        if (progress < 0) {
            return progress = 0;
        }
        if (progress > 100) {
            return progress = 100;
        }
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url == null ? url = "" : url;
    }

    public String getVersion() {
        return version == null ? version = "" : version;
    }

    public boolean isPreInstall() {
        return preInstall;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public void setPreInstall(boolean preInstall) {
        this.preInstall = preInstall;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
