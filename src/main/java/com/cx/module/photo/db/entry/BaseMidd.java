/*
 * Serializable base record for one image, extended by the other entries here: it holds id, path,
 * date, collection tag, MD5 and thumbnail path.
 */
package com.cx.module.photo.db.entry;

import com.cx.module.data.model.ImagesModel;

import java.io.Serializable;

public class BaseMidd implements Serializable {

	private static final long serialVersionUID = 1L;
	public long imgId;
	public String path;
	public long imgDate;
	public String collectionTag;
	public String fileMD5;
	public String thumbnailPath;

	/**
	 * Copies every field except thumbnailPath into a new ImagesModel; SearchMiddCommon overrides
	 * this method to copy that field as well.
	 */
	public ImagesModel convert() {
		ImagesModel model = new ImagesModel();
		model._id = imgId;
		model.setPath(path);
		model.data_added = imgDate;
		model.is_private = collectionTag;
		model.setFileMd5(fileMD5);
		return model;
	}

	public BaseMidd() {
	}

	public BaseMidd(long imgId, String path, long imgDate, String fileMD5) {
		this.imgId = imgId;
		this.path = path;
		this.imgDate = imgDate;
		this.fileMD5 = fileMD5;
	}

}
