package com.cx.base.model;

import android.content.Context;

import com.cx.tools.loglocal.CXLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel extends FileInfo implements Serializable {

	private static final long serialVersionUID = 1934249244329649919L;
	/**
	 * Computed per instance from the runtime class, so log lines carry the subclass name.
	 */
	protected final String TAG = this.getClass().getSimpleName();
	public String address;//号码地址
	public String title;//标题
	public long _id = -1;
	public String iconPath;
	public long createTime;
	public String is_private;
	public int questType;
	private String note = "";
	
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public BaseModel(){
		
	}
	protected BaseModel(Type type) {
		super(type);
	}
	public FileInfo toFileInfo() {
		TranSerialNumber +=1;
		
		// Example: if the counter was 2 and the file name is "a.jpg", the counter becomes 3 and
		// the ID becomes "3_a.jpg".
		super.setFileID(TranSerialNumber +"_"+this.getFileName());
		return this;
	}
	public boolean equalsPath(BaseModel other){
		// Throws NullPointerException when this model's path is null; a null path on the other
		// model just gives false.
		return getPath().equals(other.getPath());
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject obj = new JSONObject();
		// The keys are literally "name:" and "size:" with the colon included, so readers must look
		// up those exact strings.
		obj.put("name:", getFileName());
		obj.put("size:", getSize());
		return obj;
	}
	public void setAttrs(BaseModel model){
		setActSize(model.getActSize());
		setContentCount(model.getContentCount());
		setFileName(model.getFileName());
		setGroup(model.getGroup());
		setLastModified(model.getLastModified());
		setOtherAttribute(model.getOtherAttribute());
		setSize(model.getSize());
		setTitle(model.getTitle());
		CXLog.d(TAG,"setAttrs,this(_id=",_id,",path=",getPath(),",size=",getSize(),")=model(_id=",model._id,",path=",model.getPath(),",size=",getSize());
	}
	protected static long TranSerialNumber = 0;
	public long getId() {
	    return _id;
	}

	public void setId(long id) {
	    this._id = id;
	}
	
	/**
	 * Performs no rename in this class and reports false.
	 */
	public boolean renameMode(Context ctx, String name){
		return false;
		
	} 
	
	public String getIsPrivate() {
		return this.is_private;
	}

	public void setIsPrivate(String is_private) {
		this.is_private = is_private;
	} 
}
