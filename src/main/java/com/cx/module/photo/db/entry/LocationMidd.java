/*
 * Ties one image to a location group through lgId. The constructor sets only path, imgId, lgId and
 * imgDate, so coordinates and district keep their defaults.
 */
package com.cx.module.photo.db.entry;

public class LocationMidd extends BaseMidd {

    private static final long serialVersionUID = 1L;
    public int id;
    public int lgId;
    public String district;//区名称
    public double latitude;
    public double longitude;
    
    public LocationMidd(String path, long imgId, int lgId, long imgDate) {
        this.path  = path;
        this.imgId = imgId;
        this.lgId = lgId;
        this.imgDate = imgDate;
    }
    
    
}
