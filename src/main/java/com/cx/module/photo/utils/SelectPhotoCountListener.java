/*
 * Callback that receives a selection count and returns an int.
 */
package com.cx.module.photo.utils;

public interface SelectPhotoCountListener {

	int getCount(int selectCount);

}
