/*
 * Links one image to a LoveGroup: lId is the group's id, as LoveGroup.revert passes it. The three
 * constructors fill more and more of the inherited image fields. revert builds the shortest form
 * from an ImagesModel.
 */
package com.cx.module.photo.db.entry;

import com.cx.module.data.model.ImagesModel;

public class LoveMidd extends BaseMidd {

    private static final long serialVersionUID = 1L;
    public long lId;

    public LoveMidd(long lId, long imgId, String path, long imgDate) {
        this.lId = lId;
        this.imgId = imgId;
        this.path = path;
        this.imgDate = imgDate;
    }

    public LoveMidd(long lId, long imgId, String path, long imgDate,
            String fileMD5) {
        this.lId = lId;
        this.imgId = imgId;
        this.path = path;
        this.imgDate = imgDate;
        this.fileMD5 = fileMD5;
    }

    public LoveMidd(long lId, long imgId, String path, long imgDate,
            String fileMD5,String thumbnailPath) {
        this.lId = lId;
        this.imgId = imgId;
        this.path = path;
        this.imgDate = imgDate;
        this.fileMD5 = fileMD5;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Returns null for a null model so that LoveGroup.revert can skip it. fileMD5 and
     * thumbnailPath stay null.
     */
    public static LoveMidd revert(long lId, ImagesModel model) {
        if (model == null)
            return null;
        return new LoveMidd(lId, model._id, model.getImgPath(), model.data_added);
    }

}
