/*
 * Describes one transferable item, either a file or a record of a kind given by Type, by id, name,
 * path, sizes, counts, group and modification time. An instance can be filled from a java.io.File,
 * copied from another FileInfo through setBaseInfo, or passed through an Android Parcel. The
 * Parcel form carries fewer fields than the object holds. Equality and hashing use only name, path
 * and last-modified time, and require the same runtime class.
 */
package com.cx.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public static enum Type {
		/**
		 * Each constant's numeric code is what goes into parcels and into BaseFileModel.fileType,
		 * so the codes must stay fixed.
		 */
		IMAGE(0), VIDEO(1), MUSIC(2), DOC(3), APP(4),
		ABOOK(5), APPDATA(6),
		CONTACT(7), CALLLOG(8), SMSDATA(9), SETTING(10), APPINSTALL(11),HIDEFILE(12);

		private int nCode;

		private Type(int nCode) {
			this.nCode = nCode;
		}

		@Override
		public String toString() {
			String strName = "";
			switch (nCode) {
			case 0:
				strName = "IMAGE";
				break;
			case 1:
				strName = "VIDEO";
				break;
			case 2:
				strName = "MUSIC";
				break;
			case 3:
				strName = "DOC";
				break;
			case 4:
				strName = "APP";
				break;
			case 5:
				strName = "ABOOK";
				break;
			case 6:
				strName = "APPDATA";
				break;
			case 7:
				strName = "CONTACT";
				break;
			case 8:
				strName = "CALLLOG";
				break;
			case 9:
				strName = "SMSDATA";
				break;
			case 10:
				strName = "SETTING";
				break;
			case 11:
				strName = "APPINSTALL";
				break;
			case 12:
				strName = "HIDEFILE";
				break;
			default:
				strName = String.valueOf(nCode);
			}

			return strName;
		}

		public int toInt() {
			return nCode;
		}

		/**
		 * Maps a code back to its constant and returns IMAGE for any unknown code.
		 */
		public static Type toType(int n) {
			switch (n) {
			case 0:
				return Type.IMAGE;
			case 1:
				return Type.VIDEO;
			case 2:
				return Type.MUSIC;
			case 3:
				return Type.DOC;
			case 4:
				return Type.APP;
			case 5:
				return Type.ABOOK;
			case 6:
				return Type.APPDATA;
			case 7:
				return Type.CONTACT;
			case 8:
				return Type.CALLLOG;
			case 9:
				return Type.SMSDATA;
			case 10:
				return Type.SETTING;
			case 11:
				return Type.APPINSTALL;
			case 12:
				return Type.HIDEFILE;
			}
			return Type.IMAGE;
		}
	}

	protected String mFileID;
	protected String mFileName;
	protected String mPath;
	protected Type mType;
	protected long mSize;
	/**
	 * Not carried by the Parcel form.
	 */
	protected long mActSize;
	protected int mContentCount;
	protected int mOtherAttribute;
	protected String mGroup = "";
	protected long mLastModified;// 上次修改的时间
	/**
	 * Neither the MD5 nor the success flag below is copied by setBaseInfo or written to a Parcel.
	 */
	private String fileMd5 = "";//文件md5

	protected boolean mIsSucess = false;// 是否传输成功
	
	

	public FileInfo() {

	}

	public FileInfo(Type type) {
		mType = type;
	}

	/**
	 * File.length() and lastModified() return 0 for a file that does not exist, so a missing path
	 * gives size 0 and time 0 instead of an error, with name and path still set.
	 */
	public FileInfo(Type type, File file) {
		this(type);
		mFileName = file.getName();
		mPath = file.getAbsolutePath();
		mSize = file.length();
		mLastModified = file.lastModified();
	}

	public FileInfo(Type type, String fileID, String name, String path) {
		this(type);
		mFileID = fileID;
		mFileName = name;
		mPath = path;
	}

	/**
	 * Copies every field except the MD5 and the success flag.
	 */
	public void setBaseInfo(FileInfo info) {
		mFileID = info.getFileID();
		mType = info.getType();
		mFileName = info.getFileName();
		mPath = info.getPath();
		mSize = info.getSize();
		mLastModified = info.getLastModified();
		mActSize = info.getActSize();
		mContentCount = info.getContentCount();
		mOtherAttribute = info.getOtherAttribute();
		mGroup = info.getGroup();
	}

	public String getFileID() {
		return mFileID;
	}

	public void setFileID(String fileID) {
		this.mFileID = fileID;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		this.mSize = size;
	}

	public Type getType() {
		return mType;
	}

	public long getActSize() {
		return mActSize;
	}

	public void setActSize(long size) {
		this.mActSize = size;
	}

	public boolean isSucess() {
		return mIsSucess;
	}

	public void setIsSucess(boolean mIsSucess) {
		this.mIsSucess = mIsSucess;
		CXLog.d("fileinfo","setIsSucess mIsSucess=" + this.mIsSucess + ",this=" + this);
	}

	public int getContentCount() {
		return mContentCount;
	}

	public void setContentCount(int count) {
		this.mContentCount = count;
	}

	public int getOtherAttribute() {
		return mOtherAttribute;
	}

	public void setOtherAttribute(int attribute) {
		this.mOtherAttribute = attribute;
	}

	public String getGroup() {
		return mGroup;
	}

	public void setGroup(String group) {
		this.mGroup = group;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	
	
	public long getLastModified() {
		return mLastModified;
	}

	public void setLastModified(long mLastModified) {
		this.mLastModified = mLastModified;
	}

	/**
	 * Always builds a plain FileInfo, so a subclass written here comes back as FileInfo without
	 * its own fields. It reads in exactly the order writeToParcel writes.
	 */
	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel source) {
			FileInfo info = new FileInfo();
			info.mFileID = source.readString();
			info.mFileName = source.readString();
			info.mPath = source.readString();
			info.mType = Type.toType(source.readInt());
			info.mSize = source.readLong();
			info.mContentCount = source.readInt();
			info.mOtherAttribute = source.readInt();
			info.mGroup = source.readString();
			info.mLastModified = source.readLong();

			return info;
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileID);
		dest.writeString(mFileName);
		dest.writeString(mPath);
		// mType must be non-null here, and the no-argument constructor leaves it null.
		dest.writeInt(mType.toInt());
		dest.writeLong(mSize);
		dest.writeInt(mContentCount);
		dest.writeInt(mOtherAttribute);
		dest.writeString(mGroup);
		dest.writeLong(mLastModified);
	}
	
	  @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((mFileName == null) ? 0 : mFileName.hashCode());
	        // Folds the 64-bit time into 32 bits by XOR of its halves. Example: 0x100000002 gives
	        // 0x100000003 after the XOR, which casts to 3.
	        result = prime * result + (int) (mLastModified ^ (mLastModified >>> 32));
	        result = prime * result + ((mPath == null) ? 0 : mPath.hashCode());
	        return result;
	    }
	 
	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        // A FileInfo and a subclass instance with identical fields are therefore never equal.
	        // BaseFileModel replaces this whole test with its package-name comparison.
	        if (getClass() != obj.getClass())
	            return false;
	        FileInfo other = (FileInfo) obj;
	        if (mFileName == null) {
	            if (other.mFileName != null)
	                return false;
	        } else if (!mFileName.equals(other.mFileName))
	            return false;
	        if (mLastModified != other.mLastModified)
	            return false;
	        if (mPath == null) {
	            if (other.mPath != null)
	                return false;
	        } else if (!mPath.equals(other.mPath))
	            return false;
	        return true;
	    }

}
