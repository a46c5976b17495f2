/*
 * Holds one document's path, title, bucket name, size, modification time and icon path, and moves
 * them across an Android Parcel through writeToParcel and the CREATOR, which rebuilds an instance
 * via readFromParcel.
 */
package com.cx.module.data.doc;

import android.os.Parcel;
import android.os.Parcelable;

final class DocAnalysisData implements Parcelable{
	public boolean isSuccess=false;
	public String filePath;
	public String fileName;
	public String title;
	public String bucket_display_name;
	public long length;
	public long lastModified;
	public String iconPath;
	
	public DocAnalysisData(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
		dest.writeString(title);
		dest.writeString(bucket_display_name);
		dest.writeLong(length);
		dest.writeLong(lastModified);
		dest.writeString(iconPath);
	}

	public void readFromParcel(Parcel src) {
		filePath = src.readString();
		title = src.readString();
		bucket_display_name = src.readString();
		length = src.readLong();
		lastModified = src.readLong();
		iconPath = src.readString();
	}
	
	public static final Parcelable.Creator<DocAnalysisData> CREATOR 
	= new Parcelable.Creator<DocAnalysisData>() {  

		public DocAnalysisData createFromParcel(Parcel in) {  
			DocAnalysisData data = new DocAnalysisData();  
			data.readFromParcel(in);  
			return data;  
		}  

		public DocAnalysisData[] newArray(int size) {  
			return new DocAnalysisData[size];  
		}  

	};
	
	public String toString(){
		return String.format("%b,%s,%d,%d", isSuccess,filePath,length,lastModified);
	}
	
}
