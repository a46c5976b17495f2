/*
 * Records that an image, by imgId, carries an analysis tag of type ANAY_COMMON or ANAY_LOCATION.
 */
package com.cx.module.photo.db.entry;

public class AnayliseTag {
	public int id;
	public long imgId;
	public int tagType;
	
	public static final int ANAY_COMMON = 0;
	public static final int ANAY_LOCATION = 1;
	
	public AnayliseTag(int id, long imgId, int tagType) {
		this.id = id;
		this.imgId = imgId;
		this.tagType = tagType;
	}
	
}
