/*
 * Serializable record of one backed-up photo that converts to and from ImagesModel. The
 * ImagesModel constructor copies md5, group, image path, last-modified time, size and two flags,
 * and adds the user id. convert builds a new ImagesModel from the same fields and derives the file
 * name from the download URL. ImagesModel has no user id, so convert drops it.
 */
package com.cx.module.photo.safebox.bean;

import com.cx.module.data.model.ImagesModel;

import java.io.Serializable;

public class Photo implements Serializable {

    private String userId;

    private String md5;
    /**
     * 相册分组名字
     */
    private String photoGroupName;

    /**
     * 下载路径（本地路径用原始数据path字段）
     */
    private String downloadUrl;

    /**
     * 备份时间
     */
    private long backupTime;

    /**
     * 文件大小
     */
    private long fileSize;

    private boolean isUploaded;
    /**
     * 是否缺失图片头
     */
    private boolean isSkipHead;

    public Photo() {

    }

    /**
     * The model's image path becomes downloadUrl and its last-modified time becomes backupTime;
     * model must be non-null.
     */
    public Photo(ImagesModel model, String userId) {

        setMd5(model.getFileMd5());
        setPhotoGroupName(model.getGroup());
        setUserId(userId);
        setDownloadUrl(model.getImgPath());
        setBackupTime(model.getLastModified());
        setFileSize(model.getSize());
        setSkipHead(model.isSkipHead());
        setUploaded(model.isUploaded());

    }

    public ImagesModel convert() {
        ImagesModel model = new ImagesModel();

        model.setLastModified(backupTime);
        model.setPath(downloadUrl);
        model.setFileMd5(md5);
        model.setSize(fileSize);
        model.setSkipHead(isSkipHead);
        model.setGroup(photoGroupName);
        model.setUploaded(isUploaded);
        // Needs downloadUrl to be set, since getFileName reads it.
        model.setFileName(getFileName());
        return model;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public String getPhotoGroupName() {
        return photoGroupName;
    }

    public void setPhotoGroupName(String photoGroupName) {
        this.photoGroupName = photoGroupName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getBackupTime() {
        return backupTime;
    }

    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSkipHead() {
        return isSkipHead;
    }

    public void setSkipHead(boolean skipHead) {
        isSkipHead = skipHead;
    }

    @Override
    public String toString() {
        // Builds a log line from file name, time, md5, group and user; it calls getFileName, so
        // downloadUrl must be set.
        return "Photo{"
                + " name:" + getFileName()
                + "，time:" + backupTime
                + ",md5='" + md5 + '\''
                + ", photoGroupName='" + photoGroupName + '\''
                + ", userId='" + userId + '\''
                + '}';
    }

    /**
     * Takes the text after the last slash, so a/b/c.jpg gives c.jpg; with no slash, lastIndexOf
     * gives -1 and the whole string is returned.
     */
    private String getFileName() {
        return downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
    }
}
