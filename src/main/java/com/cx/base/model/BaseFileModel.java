/*
 * Stores a downloadable app entry on top of BaseModel: download and icon URLs, package name,
 * version, install state and several timestamps. Both convenience constructors go through the Type
 * constructor with FileInfo.Type.APP, which sets fileType to that type's code, 4. Identity depends
 * only on packageName. equals and hashCode both use it, so entries with the same package collapse
 * to one in hash sets and maps, whatever their URLs or versions.
 */
package com.cx.base.model;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class BaseFileModel extends BaseModel {
	private static final long serialVersionUID = -968100738253903615L;
	public String iconUrl = null;//应用图标网络地址
	public String downloadUrl = null;//应用下载地址
	public String packageName;
	public String FileName;
	public boolean isGame ;//是否为游戏
	public int fileType;   //分类
	public int org;//服务器上对应数据的机构,
	public String serverApkOrg = "-1";
	public String from;//应用来源
	public String filePath;//下载的地址
	public int downCount;//下载次数
	public String appName;
	public String versionName;
	public String md5;
	public String intro;
	public String signMd5;
	public long reqvoerdulTime;//请求恢复的时间
	public long intervalTime;//推荐的间隔时间
	public int state;//应用安装状态
	/**
	 * Stays Integer.MIN_VALUE unless the four-argument constructor or a caller assigns it.
	 */
	public int versionCode = Integer.MIN_VALUE; //应用的版本号
	/**
	 * Hides BaseModel.createTime, so code that holds the object through a BaseModel reference
	 * reads and writes that other field, not this one.
	 */
	public long createTime;//本地数据创建的时间
	public String rep_pkg; //替换包的的包名
	public long failureTime; //失效时间
	public long overdueTime; //过期时间
	public long unixTime; //更新时间
	public int chanId;
	public boolean beforehand;
	
	public BaseFileModel(String url, String packageName, String filePath) {
		this(FileInfo.Type.APP);
		this.downloadUrl = url;
		this.packageName = packageName;
		this.filePath = filePath;
	}

	public BaseFileModel(String url, String packageName, String appName, int versionCode) {
		this(FileInfo.Type.APP);
		this.downloadUrl = url;
		this.packageName = packageName;
		// The app name goes into the inherited title field, so appName stays null after this
		// constructor.
		this.title = appName;
		this.versionCode = versionCode;
	}

	public BaseFileModel(Type type) {
		super(type);
		this.fileType = type.toInt();
	}


	public boolean equals(Object o) {
		if (o == null) return false;
		if (this == o) return true;
		if (o instanceof BaseFileModel) {
			BaseFileModel other = (BaseFileModel) o;
			// Only a non-null package name can match. Two entries that both lack a package name
			// are equal only when they are the same object, which the identity check above already
			// covers.
			if (packageName == null) {
				return false;
			} else {
				return packageName.equals(other.packageName);
			}
		}
		return false;
	}

	public int hashCode() {
		if (packageName == null) {
			return 0;
		}
		return packageName.hashCode();
	}

}
