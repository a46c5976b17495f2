/*
 * Serializable model of one photo group. It carries the group's id, name, cover, local path,
 * upload state and photos, plus per-group lists of deleted and added photos. Most members are
 * plain get/set pairs. The only logic is in isSameGroup, which matches groups by name, and
 * isAllPhotoDel, which compares the size of the delete list with the size of the photo list. For
 * date groups, solarDate, lunarDate and dateType hold the date the group stands for.
 */
package com.cx.module.photo.safebox.bean;

import com.cx.module.data.model.ImagesModel;

import java.io.Serializable;
import java.util.List;

public class BaseGroup implements Serializable {
    protected String groupId;
    protected String groupName;
    protected String coverUrl;
    protected String localPath;
    protected boolean isUpload;
    /**
     * Starts true for every new instance; it is public, so callers read and clear it directly.
     */
    public boolean isNew = true;
    protected long lastModifyTime;

    // 相册组内新增数据计数
    private int newUploadCount;

    private List<ImagesModel> photoList;

    // 日期组时图片的日期属性：solarDate阳历日期，lunarDate农历日期
    protected int solarDate;
    protected int lunarDate;
    // 日期的时间类型
    private int dateType;

    // 记录删除的图片（用于判断组内图片是否全部删除）
    private List<ImagesModel> deleteList;
    // 记录新增的图片
    private List<ImagesModel> addList;

    public void setNewUploadCount(int number) {
        this.newUploadCount = number;
    }

    public int getNewUploadCount() {
        return newUploadCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * This getter and the setter below keep this spelling but read and write the coverUrl field.
     */
    public String getConverUrl() {
        return coverUrl;
    }

    public void setConverUrl(String converUrl) {
        this.coverUrl = converUrl;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public List<ImagesModel> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<ImagesModel> photoList) {
        this.photoList = photoList;
    }

    public int getSolarDate() {
        return solarDate;
    }

    public void setSolarDate(int solarDate) {
        this.solarDate = solarDate;
    }

    public int getLunarDate() {
        return lunarDate;
    }

    public void setLunarDate(int lunarDate) {
        this.lunarDate = lunarDate;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Groups match on name alone; the argument and its name must be non-null, since equals is
     * called on the argument's name.
     */
    public boolean isSameGroup(BaseGroup group) {
        return group.groupName.equals(groupName);
    }

    public List<ImagesModel> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(List<ImagesModel> deleteList) {
        this.deleteList = deleteList;
    }

    public List<ImagesModel> getAddList() {
        return addList;
    }

    public void setAddList(List<ImagesModel> addList) {
        this.addList = addList;
    }

    /**
     * Only sizes are compared, not contents: with 5 photos and 5 entries in the delete list it
     * returns true; if either list is unset it returns false.
     */
    public boolean isAllPhotoDel() {
        if (deleteList != null && photoList != null) {
            return deleteList.size() == photoList.size();
        } else {
            return false;
        }
    }
}
