/*
 * Accepts an image record only when its path is non-empty, the file exists with nonzero length,
 * and the path contains neither of two fixed huanji image paths.
 */
package com.cx.module.data.center;

import android.text.TextUtils;

import com.cx.module.data.model.ImagesModel;

import java.io.File;

public class DataFilterHJImage implements DataFilter<ImagesModel> {
	@Override
	public boolean isValid(ImagesModel t) {
		if (t == null) {
			return false;
		}
		String path = t.getPath();
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (!file.exists() || file.length() == 0) {
			return false;
		}
		if (path.contains("huanji/huanji.png") || path.contains("huanji/code2.png")) {
			return false;
		}
		return true;
	}
}
