/*
 * Abstract base model that only passes its file type to BaseModel.
 */
package com.cx.module.data.model;

import com.cx.base.model.BaseModel;
import com.cx.base.model.FileInfo;

public abstract class InvainModel extends BaseModel {
	protected InvainModel(FileInfo.Type type) {
		super(type);
	}
}
