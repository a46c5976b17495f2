/*
 * Image record extended with viewing statistics: last view, view count and update time. The
 * constructor sets only the image fields and the collection tag.
 */
package com.cx.module.photo.db.entry;

public class UseMidd extends BaseMidd {

    private static final long serialVersionUID = 1L;

    public UseMidd(long imgId, String path, long imgDate,
            String collectionTag) {
        this.imgId = imgId;
        this.path = path;
        this.imgDate = imgDate;
        this.collectionTag = collectionTag;
    }

    public int lastSee;
    public int seeCount;

    public long updateTime;

    public int id;

}
