/*
 * Adds MIME type and add date to the base model. It extends the base JSON with title and MIME
 * type, and setAttrs copies both fields after the base copy.
 */
package com.cx.module.data.model;

import com.cx.base.model.BaseModel;
import com.cx.base.model.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	public String mimeType;
	public long data_added;

    public MediaModel(FileInfo.Type type) {
        super(type);
    }

    public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("title", title);
		json.put("mimeType", mimeType);

		return json;
	}
	
	public void setAttrs(MediaModel p_model) {
		super.setAttrs(p_model);
		data_added = p_model.data_added;
		mimeType = p_model.mimeType;
	}
	
	
}
