/*
 * Holds one media file's path, size, modification time, icon path and success flag, and carries
 * all five across an Android Parcel, rebuilt by the CREATOR via readFromParcel.
 */
package com.cx.module.data.media;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaAnalysisData implements Parcelable{
	public boolean isSuccess=false;
	public String filePath;
	public long length;
	public long lastModified;
	
	public String iconPath;
	
	public MediaAnalysisData(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	

	/**
	 * The success flag goes last as a single byte, 1 for true and 0 for false, since the write
	 * order here fixes the read order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
		dest.writeLong(length);
		dest.writeLong(lastModified);
		dest.writeString(iconPath);
		dest.writeByte((byte) (isSuccess ? 1 : 0));
	}

	/**
	 * Must match the write order: one string, two longs, one string, then the success flag.
	 */
	public void readFromParcel(Parcel src) {
		filePath = src.readString();
		length = src.readLong();
		lastModified = src.readLong();
		
		iconPath = src.readString();
		isSuccess = src.readByte() != 0;
	}
	
	public static final Parcelable.Creator<MediaAnalysisData> CREATOR 
	= new Parcelable.Creator<MediaAnalysisData>() {  

		public MediaAnalysisData createFromParcel(Parcel in) {  
			MediaAnalysisData data = new MediaAnalysisData();  
			data.readFromParcel(in);  
			return data;  
		}  

		public MediaAnalysisData[] newArray(int size) {  
			return new MediaAnalysisData[size];  
		}  

	};
	
	/**
	 * Formats as flag, path, size, time, e.g. true,/a.mp4,1024,0; the icon path is left out.
	 */
	public String toString(){
		return String.format("%b,%s,%d,%d", isSuccess,filePath,length,lastModified);
	}
	
}
