/*
 * Holds one image entry on top of the media model's path, date and type fields. It adds upload
 * state, note id, orientation, visibility, location, folder, thumbnail path and a list of
 * classification tags. It crosses process boundaries as a Parcelable: writeToParcel and
 * readToPacel must visit the same fields in the same order, and CREATOR builds an empty image
 * model and lets readToPacel fill it. JSON comes in through ClassifyTag.parseJson for each tag and
 * through fillDataFromJson for the image itself, and note_id_comparator orders lists by note id.
 */
package com.cx.module.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cx.base.model.FileInfo;
import com.cx.base.model.ImgOrientation;
import com.cx.tools.check.img.ImgCheckAble;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONObject;

public class ImagesModel extends MediaModel  implements Parcelable,ImgOrientation, ImgCheckAble,Serializable{

    private static final long serialVersionUID = -1944805354873744538L;
    private String mEncryptPath;

    public String getEncryptPath() {
        return mEncryptPath;
    }

    public void setEncryptPath(String encryptPath) {
        mEncryptPath = encryptPath;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * Backs isUploaded() and setUploaded(); it is a different field from the isUploaded flag
     * declared further down, and the parcel carries both.
     */
    private boolean uploaded;
	// 图片是否上传过

	private long noteId = 0;

	private int orientation = 0;

	private boolean isVisible = true;

	/**
	 * Latitude and longitude start at -1 rather than 0 until set, and neither is written to the
	 * parcel.
	 */
	public double latitude = -1;

	public double longitude = -1;
	public String folder;
	public long tagUpdateTime;
	public String thumbnailPath;
	/**
	 * Tag attached to an image; its parcel order is typeId, type, tag, and writeToParcel and the
	 * Parcel constructor must keep that order.
	 */
	public static class ClassifyTag implements Parcelable,Serializable{
		public int typeId;
		public String type;
		public String tag;
		
		public ClassifyTag(int typeId, String type, String tag) {
			super();
			this.typeId = typeId;
			this.type = type;
			this.tag = tag;
		}
		 protected ClassifyTag(Parcel in) {
			 typeId = in.readInt();
			 type = in.readString();
			 tag = in.readString();
		    }
		    public ClassifyTag() {
		    }

		/**
		 * A null object leaves the fields as they are; a missing key gives 0 for typeId and an
		 * empty string for the others, and the tag text is read from the "name" key, not "tag".
		 */
		public void parseJson(JSONObject jsonObject){
			if(jsonObject == null){
				return;
			}
			typeId = jsonObject.optInt("typeId");
			type = jsonObject.optString("type");
			tag = jsonObject.optString("name");
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(typeId);
			dest.writeString(type);
			dest.writeString(tag);
		}
		public static final Creator<ClassifyTag> CREATOR = new Creator<ClassifyTag>() {
			@Override
			public ClassifyTag createFromParcel(Parcel in) {
				return new ClassifyTag(in);
			}

			@Override
			public ClassifyTag[] newArray(int size) {
				return new ClassifyTag[size];
			}
		};
	}
	
	/**
	 * Can be null, since neither the constructors nor the parcel code set it.
	 */
	public ArrayList<ClassifyTag> classifyTags;

	public long getNoteId() {
		return noteId;
	}
	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}
	public String getIgnore() {
		return ignore;
	}
	public void setIgnore(String ignore) {
		this.ignore = ignore;
	}
	public String getFeature() {
		return feature;
	}
	public void setFeature(String feature) {
		this.feature = feature;
	}

	public ImagesModel(){
        super(FileInfo.Type.IMAGE);
	}
    /**
     * Each of these constructors first runs the no-arg constructor, so the type is already IMAGE
     * before id, path and add date are set.
     */
    public ImagesModel(long id,String path,long date){
	    this();
	    _id = id;
        mPath = path;
        data_added = date;
    }

    public ImagesModel(long id,String path,long date,String fileMd5){
        this();
        _id = id;
        mPath = path;
        data_added = date;
        setFileMd5(fileMd5);
    }
    public ImagesModel(long id,String path,long date,String fileMd5,String thumbnailPath){
        this();
        _id = id;
        mPath = path;
        data_added = date;
        setFileMd5(fileMd5);
        this.thumbnailPath = thumbnailPath;
    }
    /**
	 * 分类信息
	 */
	private String feature;
	/**
	 * 是否忽略分类
	 */
	private String ignore;

	/**
	 * Resolves to MediaModel.setAttrs, so only base and media fields such as add date and MIME
	 * type are copied; noteId, orientation, upload state and the tags are not.
	 */
	public void setAttrs(ImagesModel p_model) {
		super.setAttrs(p_model);
	}
	
    @Override
    public String toString() {
        return "ImagesModel [path=" + mPath + ", feature=" + feature + ", ignore=" + ignore + ", noteId=" + noteId
                + "]";
    }
    
    
    
    /**
     * Writes a fixed sequence that readToPacel mirrors one for one; noteId, orientation, location,
     * folder, thumbnail path, feature, ignore and classifyTags are not written, so they come back
     * at their defaults.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(mFileID);
        dest.writeString(mFileName);
        dest.writeString(mPath);
        // The type goes over as an int and is rebuilt with FileInfo.Type.toType on the read side.
        dest.writeInt(mType.toInt());
        dest.writeLong(mSize);
        dest.writeInt(mContentCount);
       
        dest.writeInt(mOtherAttribute);
        dest.writeString(mGroup);
        dest.writeLong(mLastModified);
        dest.writeString(getNote());
        dest.writeString(mEncryptPath);
        // uploaded is stored as a byte here and isUploaded below as an int; readToPacel reads each
        // back into its own field.
        dest.writeByte((byte)(isUploaded() ? 1 : 0));
        dest.writeLong(data_added);
        dest.writeInt(isSkipHead?1:0);
        dest.writeInt(isVisible?1:0);
        dest.writeInt(isUploaded?1:0);
        dest.writeLong(tagUpdateTime);
    }
    public static final Parcelable.Creator<ImagesModel> CREATOR = new Parcelable.Creator<ImagesModel>() {
 public ImagesModel createFromParcel(Parcel in) {
        	ImagesModel rin = new ImagesModel();
        	rin.readToPacel(in);
        	return rin;
        }   
        public ImagesModel[] newArray(int size) {
            return new ImagesModel[size];
        }
    };
    /**
     * Reading out of order or skipping an entry shifts every later value, so any change here must
     * be matched in writeToParcel.
     */
    public void readToPacel(Parcel in){
    	mFileID = in.readString();
    	mFileName = in.readString();
  		mPath = in.readString();
  		mType = FileInfo.Type.toType(in.readInt());
  		mSize = in.readLong();
  		mContentCount = in.readInt();
        mOtherAttribute = in.readInt();
        mGroup = in.readString();
        mLastModified = in.readLong();
        setNote(in.readString());
        mEncryptPath = in.readString();
        uploaded = in.readByte() != 0;
        data_added = in.readLong();
        isSkipHead = in.readInt()==1;
        isVisible = in.readInt()==1;
        isUploaded = in.readInt()==1;
        tagUpdateTime = in.readLong();
    }

	@Override
	public String getImgPath() {
		return mPath;
	}
	@Override
	public long getAdd_date() {
		return data_added;
	}

	public void setAdd_date(long add_date) {
		this.data_added = add_date;
	}
	@Override
	public int getOrientation() {
		return orientation;
	}
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * jsonObject must not be null; absent keys become empty strings through optString, and the
     * image URL is stored as the path.
     */
    public void fillDataFromJson(JSONObject jsonObject){
        mPath = jsonObject.optString("imageUrl");
        //类型
        mimeType = jsonObject.optString("tag");
        //名称
        title = jsonObject.optString("title");
    }

	private boolean isSkipHead = false;

	private boolean isUploaded;

	public boolean isSkipHead() {
		return isSkipHead;
	}

	public void setSkipHead(boolean isSkipHead) {
		this.isSkipHead = isSkipHead;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
    /**
     * Sorts by noteId, largest first. With noteId 5 and 3 it returns -1, so 5 comes first; equal
     * ids return 0.
     */
    public static final Comparator<ImagesModel> note_id_comparator = new Comparator<ImagesModel>() {
        @Override
        public int compare(ImagesModel imagesModel, ImagesModel imagesModel2) {
            long l = imagesModel.noteId - imagesModel2.noteId;
            if(l > 0){
                return -1;
            }
            if(l < 0){
                return 1;
            }
            return 0;
        }
    };
	
}
