/*
 * Describes an installable app package as a file model of type APP, holding identity (package
 * name, version code, signature md5), store metadata and transfer and install progress. Identity
 * alone drives equals and hashCode, and toJson adds the identity fields to the base JSON.
 * writeToParcel and readFromParcel move a fixed subset of fields across a Parcel in the same
 * order, and CREATOR rebuilds instances through the Parcel constructor. setAttrs refreshes
 * identity and file data from another instance, and toFileInfo renames the file after the package
 * before converting it.
 */
package com.cx.module.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cx.base.model.BaseFileModel;
import com.cx.base.model.FileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkModel extends BaseFileModel{
	private static final long serialVersionUID = 6676797917651400931L;
	public String cateID;
	public String cateName;

	public String signmd5;
	private boolean notOfficial;

	/**
	 * These defaults stay in place until a setter runs. None of them are written to the Parcel, so
	 * a parceled copy comes back with the defaults, not the sender's values.
	 */
	private int downCount = 153;
	private String description = null;
	private float rating_avg = 3;
	private int groupId = -1;
	private boolean isUpgradable = false; // apk本地版本比较
	public boolean isInstalled = false; // 安装检测

	private int newVersionCode = -1;// 更新检测
	private String newVersionName = "";

	private int serverState = 0;
	private int serverApkUpd = 0; // 服务器端apk状态更新值

	private int transPercent = 0;// 传输百分比
	private int installPercent = 0;// 安装百分比

	private boolean oldApp = false;

	public JSONArray storage_files = null;
	
    public boolean isGame() {
        return isGame;
    }

    public void setGame(boolean isGame) {
        this.isGame = isGame;
    }

	public boolean isOldApp() {
		return oldApp;
	}

	public void setOldApp(boolean oldApp) {
		this.oldApp = oldApp;
	}

	public int getServerState() {
		return serverState;
	}

	public void setServerState(int serverState) {
		this.serverState = serverState;
	}

	public int getServerApkUpd() {
		return serverApkUpd;
	}

	public void setServerApkUpd(int serverApkUpd) {
		this.serverApkUpd = serverApkUpd;
	}

	public int getTransPercent() {
		return transPercent;
	}

	public void setTransPercent(int transPercent) {
		this.transPercent = transPercent;
	}

	public int getInstallPercent() {
		return installPercent;
	}

	public void setInstallPercent(int installPercent) {
		this.installPercent = installPercent;
	}

	public boolean isNotOfficial() {
		return notOfficial;
	}

	public void setNotOfficial(boolean notOfficial) {
		this.notOfficial = notOfficial;
	}

	public int getNewVersionCode() {
		return newVersionCode;
	}

	public void setNewVersionCode(int newVersionCode) {
		this.newVersionCode = newVersionCode;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public void setIconUrl(String icon_url) {
		this.iconUrl = icon_url;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setUpgradable(boolean isUpgradable) {
		this.isUpgradable = isUpgradable;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getRating_avg() {
		return rating_avg;
	}

	public void setRating_avg(float rating_avg) {
		this.rating_avg = rating_avg;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getSignmd5() {
		return signmd5;
	}

	public void setSignmd5(String signmd5) {
		this.signmd5 = signmd5;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Builds on the base JSON and adds the identity fields. The label is written under the key
		// "lable", so any reader must use that spelling.
		JSONObject json = super.toJson();
		json.put("packageName", packageName);
		json.put("versionCode", versionCode);
		json.put("lable", getLable());
		json.put("versionName", versionName);
		json.put("md5", md5);
		json.put("signmd5", signmd5);
		json.put("iconPath", iconPath);
		return json;
	}

	/**
	 * Sets the APP type first, then fills the fields through readFromParcel, which must read in
	 * the same order that writeToParcel wrote.
	 */
	public ApkModel(Parcel in) {
		super(FileInfo.Type.APP);
		readFromParcel(in);
	}

	public ApkModel() {
		super(FileInfo.Type.APP);
	}

	public String iconPath;

	@Override
	public int describeContents() {
		return 0;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * The label has no field of its own; it is the inherited title, so setLabel and setTitle
	 * change the same value.
	 */
	public String getLable() {
		return getTitle();
	}

	public void setLabel(String lable) {
		setTitle(lable);
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	/**
	 * Copies the base attributes, identity fields and icon path from newApp. This instance's
	 * download, rating, version-check and progress fields are left unchanged.
	 */
	public void setAttrs(ApkModel newApp) {
		super.setAttrs(newApp);
		this.packageName = newApp.packageName;
		this.versionCode = newApp.versionCode;
		this.versionName = newApp.versionName;
		this.md5 = newApp.md5;
		this.signmd5 = newApp.signmd5;

		this.iconPath = newApp.iconPath;
	}

	public boolean isUpgradable() {
		return isUpgradable;
	}

	public boolean renameMode(Context context, String filename) {
		return super.renameMode(context, filename);
	}

	/**
	 * Hashes the same two fields that equals compares, so equal models always hash alike. For
	 * example, the same package at versions 5 and 6 gives results one apart, and the two models
	 * are unequal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		result = prime * result + versionCode;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj){
			return true;
		}

		// Requires an exact class match, so a subclass instance never equals an ApkModel, even
		// with the same package and version.
		if (getClass() != obj.getClass()){
			return false;
		}
		ApkModel other = (ApkModel) obj;
		if (packageName == null) {
			if (other.packageName != null)
				return false;
		} else if (!packageName.equals(other.packageName))
			return false;
		if (versionCode != other.versionCode){
			return false;
		}
		return true;
	}

	public static final Parcelable.Creator<ApkModel> CREATOR = new Parcelable.Creator<ApkModel>() {

		@Override
		public ApkModel createFromParcel(Parcel in) {
			return new ApkModel(in);
		}

		@Override
		public ApkModel[] newArray(int size) {
			return new ApkModel[size];
		}
	};

	/**
	 * Writes eleven values, and readFromParcel reads them back one for one in the same order.
	 * Adding or reordering a value here needs the same change there; otherwise every later value
	 * lands in the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.packageName);
		dest.writeInt(this.versionCode);
		dest.writeString(getLable());
		dest.writeString(mPath);
		dest.writeString(mFileName);
		dest.writeString(versionName);
		dest.writeString(md5);
		dest.writeString(signmd5);
		dest.writeString(iconPath);
		dest.writeLong(getSize());
		dest.writeLong(getLastModified());
	}

	public void readFromParcel(Parcel in) {
		this.packageName = in.readString();
		this.versionCode = in.readInt();
		this.setLabel(in.readString());
		this.mPath = in.readString();
		this.mFileName = in.readString();
		this.versionName = in.readString();
		this.md5 = in.readString();
		this.signmd5 = in.readString();
		this.iconPath = in.readString();
		setSize(in.readLong());
		setLastModified(in.readLong());
	}

	@Override
    public FileInfo toFileInfo() {
        // Side effect: the file name is overwritten with the package name plus ".apk" and stays
        // changed after the call. For example, "com.example.app" becomes "com.example.app.apk".
        this.setFileName(packageName +".apk");
        return super.toFileInfo();
    }
	
	@Override
	public String toString() {
		// Debug text that includes the path, size and update version, but neither md5 value.
		return "ApkModel [ID + "+_id+", packageName=" + packageName
				+ ", label=" + getLable() + ", versionCode=" + versionCode
				+ ", versionName=" + versionName + ", path=" + mPath
				+ ", newVersionCode=" + newVersionCode + ", newVersionName="
				+ newVersionName + ", mSize=" + mSize + "]";
	}
}
