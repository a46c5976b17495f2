/*
 * Groups image models into titled albums: mapToListAlbum turns a map from title to image list into
 * one AlbumUnit per key, with the key as the title and the map's own list as the models.
 */
package com.cx.module.data.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumUnit {
    private String title;
    private List<ImagesModel> models;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public List<ImagesModel> getModels() {
        return models;
    }
    public void setModels(List<ImagesModel> models) {
        this.models = models;
    }
    /**
     * Returns null rather than an empty list when the map is null or empty. Null keys are skipped,
     * and the result follows the map's key iteration order.
     */
    public static List<AlbumUnit> mapToListAlbum(Map<String, List<ImagesModel>> mPicGroup) {
        if (mPicGroup == null||mPicGroup.isEmpty()) {
            return null;
        }
        List<AlbumUnit> listA = new ArrayList<AlbumUnit>();
        for (String key : mPicGroup.keySet()) {
            AlbumUnit albumUnit = new AlbumUnit();
            if(key==null)continue;
            albumUnit.setTitle(key);
            albumUnit.setModels(mPicGroup.get(key));
            listA.add(albumUnit);
        }
        
        return listA;
    }
    
}
