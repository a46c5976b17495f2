/*
 * Holds two maps from group name to image list: one for every backed-up photo and one for local
 * photos not yet uploaded. addNoUploadPhoto fills the second map and creates a group's list on
 * first use. getNoUploadSize totals that map.
 */
package com.cx.module.photo.safebox.bean;

import com.cx.base.model.BaseModel;
import com.cx.module.data.model.ImagesModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoSelectDataBean<T extends BaseModel> {

    //所有备份数据
    private Map<String, List<ImagesModel>> mPhotoGroup = new HashMap<>();
    //本地未备份
    private Map<String, List<ImagesModel>> mNoUploaded = new HashMap<>();

    public Map<String, List<ImagesModel>> getAllPhotoMaps() {
        return mPhotoGroup;
    }

    public void setPhotoGroup(Map<String, List<ImagesModel>> mPhotoGroup) {
        this.mPhotoGroup = mPhotoGroup;
    }

    public Map<String, List<ImagesModel>> getNoUploadMap() {
        return mNoUploaded;
    }

    public void setNoUploadMap(Map<String, List<ImagesModel>> mNoUploaded) {
        this.mNoUploaded = mNoUploaded;
    }

    /**
     * A null model still creates an empty list for a new group, so the group appears in the map
     * with size 0.
     */
    public void addNoUploadPhoto(String group, ImagesModel model){
        List<ImagesModel> list = mNoUploaded.get(group);
        if(null == list){
            list = new ArrayList<>();
            if(null != model){
                list.add(model);
            }
            mNoUploaded.put(group, list);
        }else{
            if(null != model){
                list.add(model);
            }
        }
    }

    /**
     * Sums list sizes over all groups, so groups of 2 and 3 photos give 5; a null or empty map
     * gives 0.
     */
    public int getNoUploadSize() {
        int count = 0;
        if (null != mNoUploaded && mNoUploaded.size() > 0) {
            Set<Map.Entry<String, List<ImagesModel>>> entries = mNoUploaded.entrySet();
            for (Map.Entry<String, List<ImagesModel>> next : entries) {
                count += next.getValue().size();
            }
        }
        return count;
    }

}
