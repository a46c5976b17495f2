/*
 * Holds one peer device's identity and connection details and converts it between four forms: an
 * Android Parcel, a "key:value;" string, and two JSON shapes. toCookieString pairs with fromString
 * through getValueFromStr. The Parcel constructor mirrors writeToParcel field by field, and
 * toOldDeviceJSON pairs with fromOldDeviceJSON. Identity is judged two ways: equals and hashCode
 * use only the UUID, while isSame also accepts a matching IMEI or Android ID.
 */
package com.cx.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cx.tools.loglocal.CXLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 * 
 */
public class Device implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = "Device";

	public static enum Type {
		ANDROID(0), IOS(1);

		private int nCode;

		private Type(int nCode) {
			this.nCode = nCode;
		}

		@Override
		public String toString() {
			String strName = "";
			switch (nCode) {
			case 0:
				strName = "android";
				break;
			case 1:
				strName = "ios";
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
		 * Maps "0" to ANDROID, "1" to IOS and any other number to ANDROID. A non-numeric or empty
		 * string makes Integer.parseInt throw NumberFormatException.
		 */
		public static Type toType(String str) {
			int n = Integer.parseInt(str);
			switch (n) {
			case 0:
				return Type.ANDROID;
			case 1:
				return Type.IOS;
			}
			return Type.ANDROID;
		}

	}

	public static enum OnLineType {
		DEFAULT(0), OLD_PHONE(1), NEW_PHONE(2);

		private int nCode;

		private OnLineType(int nCode) {
			this.nCode = nCode;
		}

		public int toInt() {
			return nCode;
		}

		/**
		 * The device keeps its online type as a plain int; this turns codes 0 to 2 into labels and
		 * any other code into "default".
		 */
		public static String toString(int n) {
			String str = "default";
			switch (n) {
			case 0:
				str = "default";
				break;
			case 1:
				str = "old phone";
				break;
			case 2:
				str = "new phone";
				break;
			}

			return str;
		}

	}

	/**
	 * These key names are shared by the cookie string and the JSON forms; renaming one breaks
	 * reading of strings or JSON written with the old name.
	 */
	public static final String OPERATINGSYSTEM = "OperatingSystem";
	public static final String HTTPPORT = "HttpPort";
	public static final String TRANSTYPE = "transType";
	public static final String ONLINETYPE = "onLineType";
	public static final String VERSIONCODE = "versionCode";
	public static final String OSVERSION = "osVersion";
	public static final String BRAND = "brand";
	public static final String IMEI = "imei";
	public static final String ANDROIDID = "androidid";
	public static final String UUID = "uuid";
	public static final String DEVICENAME = "devicename";
	public static final String ISLOCK = "islock";
	public static final String IP = "ip";
	public static final String LASTTIME = "lastTime";
	public static final int ATT_TAG = 59;
	public static final int KEYVALUE_TAG = 58;

	/**
	 * Must be non-null before toCookieString, toOldDeviceJSON or writeToParcel, since each calls
	 * toInt on it; the no-argument constructor leaves it null.
	 */
	private Type mOperatingSystem;
	private int mHttpPort;
	private int mTransType;
	private int mOnLineType;
	private int mVersionCode;
	private int mOSVersion;
	private String mBrand;// 手机品牌
	private String mIMEI;
	private String mAndroidID;
	private String mUUID;

	private String mDeviceName;
	private boolean mIsLock = false;
	private String mIP;

	/**
	 * Carried only by the Parcel and the old-device JSON form.
	 */
	private long mLastTime;
	/**
	 * Travels only through the Parcel; none of the string or JSON conversions set or write it.
	 */
	private String mFolderName;
	/**
	 * Neither this nor isLoacal is written by any conversion here, so both are lost when a Device
	 * is parcelled, stringified or turned into JSON.
	 */
	public String mDevIcon; //头像存储路径
	public boolean isLoacal; //如果是该手机，为true

	public Device() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
	 * must be done in both places. The OS code is turned into a string only so that
	 * Type.toType(String) can parse it back.
	 */
	public Device(Parcel in) {
		mOperatingSystem = Type.toType("" + in.readInt());
		mTransType = in.readInt();
		mOnLineType = in.readInt();
		mVersionCode = in.readInt();
		mOSVersion = in.readInt();
		mHttpPort = in.readInt();
		// The lock flag travels as a one-element boolean array, and readBooleanArray needs an
		// array of the same length as the one written.
		boolean[] lock = new boolean[1];
		in.readBooleanArray(lock);
		mIsLock = lock[0];
		mIP = in.readString();
		mUUID = in.readString();
		mDeviceName = in.readString();
		mBrand = in.readString();
		mIMEI = in.readString();
		mAndroidID = in.readString();
		mFolderName = in.readString();
		mLastTime = in.readLong();
	}

	public Device(Type type, int httpPort, int transType, int onLineType,
			int versionCode, String uuid, String deviceName) {
		CXLog.d(TAG, "operatingSystem=" + type + ",uuid=" + uuid);
		mOperatingSystem = type;
		mTransType = transType;
		mOnLineType = onLineType;
		mVersionCode = versionCode;
		mHttpPort = httpPort;
		mUUID = uuid;
		mDeviceName = deviceName;
	}

	/**
	 * Missing keys give "" for strings and 0 for lastTime through optString and optLong. A missing
	 * OperatingSystem key yields "", which Type.toType cannot parse, so it throws
	 * NumberFormatException.
	 */
	public static Device fromOldDeviceJSON(JSONObject obj) {
		Device device = new Device();
		device.setOperatingSystem(Type.toType(obj
				.optString(OPERATINGSYSTEM)));
		device.setUUID(obj.optString(UUID));
		device.setIMEI(obj.optString(IMEI));
		device.setAndroidID(obj.optString(ANDROIDID));
		device.setDeviceName(obj.optString(DEVICENAME));
		device.setBrand(obj.optString(BRAND));
		device.setLastTime(obj.optLong(LASTTIME));
		return device;
	}

	/**
	 * Parses the output of toCookieString. OperatingSystem, HttpPort, onLineType and islock must
	 * be present, because their values go straight into Integer.parseInt and a null throws
	 * NumberFormatException. transType, versionCode and osVersion are optional and stay 0 when
	 * absent. String fields absent from the input become null.
	 */
	public static Device fromString(String strMsg) {
		Device device = new Device();
		device.setOperatingSystem(Type.toType(getValueFromStr(strMsg,
				OPERATINGSYSTEM)));
		device.setHttpPort(Integer.parseInt(getValueFromStr(strMsg, HTTPPORT)));
		String transTypeString = getValueFromStr(strMsg, TRANSTYPE);
		if (transTypeString != null) {
			device.setTransType(Integer.parseInt(transTypeString));
		}
		device.setOnLineType(Integer.parseInt(getValueFromStr(strMsg,
				ONLINETYPE)));
		String versionCodeString = getValueFromStr(strMsg, VERSIONCODE);
		if (versionCodeString != null) {
			device.setVersionCode(Integer.parseInt(versionCodeString));
		}
		String osVersionString = getValueFromStr(strMsg, OSVERSION);
		if (osVersionString != null) {
			device.setOSVersion(Integer.parseInt(osVersionString));
		}
		device.setBrand(getValueFromStr(strMsg, BRAND));
		device.setIMEI(getValueFromStr(strMsg, IMEI));
		device.setAndroidID(getValueFromStr(strMsg, ANDROIDID));
		device.setUUID(getValueFromStr(strMsg, UUID));
		device.setDeviceName(getValueFromStr(strMsg, DEVICENAME));
		// Any positive islock value counts as locked, and "0" or a negative value counts as
		// unlocked.
		if (Integer.parseInt(getValueFromStr(strMsg, ISLOCK)) > 0) {
			device.setIsLock(true);
		} else {
			device.setIsLock(false);
		}
		// toCookieString does not write the ip key, so a device rebuilt from its own cookie string
		// gets a null IP.
		device.setIP(getValueFromStr(strMsg, IP));
		return device;
	}

	/**
	 * Finds the first "key:" in str and returns the text up to the next ';'. Example: str
	 * "HttpPort:8080;transType:1;" with key "HttpPort" gives start 0 and end 13, so substring(9,
	 * 13) returns "8080". Returns null when the key is absent. A value with no ';' after it makes
	 * indexEnd -1, and substring then throws.
	 */
	public static String getValueFromStr(String str, String key) {
		int indexStart = str.indexOf(key + ":");
		if (indexStart == -1) {
			return null;
		}
		int indexEnd = str.indexOf(';', indexStart);
		return str.substring(indexStart + key.length() + 1, indexEnd);
	}

	/**
	 * Writes each key as "key:value;" in a fixed order, though fromString does not depend on that
	 * order. StringBuilder appends a null string field as the text "null", which fromString reads
	 * back as "null" rather than null. IP, last time and folder name are not included.
	 */
	public String toCookieString() {
		StringBuilder builder = new StringBuilder();

		builder.append(OPERATINGSYSTEM).append(':');
		builder.append(mOperatingSystem.toInt()).append(';');

		builder.append(HTTPPORT).append(':');
		builder.append(mHttpPort).append(';');

		builder.append(TRANSTYPE).append(':');
		builder.append(mTransType).append(';');

		builder.append(ONLINETYPE).append(':');
		builder.append(mOnLineType).append(';');

		builder.append(VERSIONCODE).append(':');
		builder.append(mVersionCode).append(';');

		builder.append(OSVERSION).append(':');
		builder.append(mOSVersion).append(';');

		builder.append(BRAND).append(':');
		builder.append(mBrand).append(';');

		builder.append(IMEI).append(':');
		builder.append(mIMEI).append(';');

		builder.append(ANDROIDID).append(':');
		builder.append(mAndroidID).append(';');

		builder.append(UUID).append(':');
		builder.append(mUUID).append(';');

		builder.append(DEVICENAME).append(':');
		builder.append(mDeviceName).append(';');

		builder.append(ISLOCK).append(':');
		// Written as 1 or 0 so that fromString's parseInt greater-than-zero test reads it back
		// correctly.
		if (mIsLock) {
			builder.append(1).append(';');
		} else {
			builder.append(0).append(';');
		}
		CXLog.d(TAG, "toCookieString=" + builder.toString());
		return builder.toString();
	}

	public JSONObject toOldDeviceJSON() {
		JSONObject obj = new JSONObject();
		try {
			// The OS code is stored as a string so that optString and Type.toType(String) in
			// fromOldDeviceJSON can read it back. JSONObject.put removes the key when the value is
			// null, so null fields are left out and read back as "".
			obj.put(OPERATINGSYSTEM, "" + mOperatingSystem.toInt());
			obj.put(UUID, mUUID);
			obj.put(IMEI, mIMEI);
			obj.put(ANDROIDID, mAndroidID);
			obj.put(DEVICENAME, mDeviceName);

			obj.put(BRAND, mBrand);
			obj.put(LASTTIME, mLastTime);
		} catch (JSONException e) {
			CXLog.e(TAG, "", e);
		}
		return obj;
	}
	
	/**
	 * uuid、imei或androidid任一相同即视为同一设备
	 * */
	public boolean isSame(Device olddevice){
		CXLog.d(TAG, "isSame mUUID="+mUUID+", olddevice.uuid="+olddevice.getUUID());
		CXLog.d(TAG, "isSame mIMEI="+mIMEI+", olddevice.imei="+olddevice.getIMEI());
		CXLog.d(TAG, "isSame mAndroidID="+mAndroidID+", olddevice.androidid="+olddevice.getAndroidID()+", olddevice.folder="+olddevice.getFolderName());
		
		// Each identifier counts only when it is non-null and non-blank after trimming, so two
		// devices that both lack an IMEI are never matched on it. Example: this UUID "" and IMEI
		// "123" against a device with IMEI "123" gives true through the second clause. olddevice
		// must be non-null, since the log lines call its getters.
		if ((mUUID != null && mUUID.trim().length() > 0 && mUUID
				.equals(olddevice.getUUID()))
					|| (mIMEI != null && mIMEI.trim().length() > 0 && mIMEI.equals(olddevice.getIMEI()))
					|| (mAndroidID != null && mAndroidID.trim().length() > 0 && mAndroidID.equals(olddevice.getAndroidID()))) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only a non-blank UUID can make two devices equal. hashCode uses the same UUID, so equal
		// devices hash alike.
		if (o instanceof Device) {
			Device other = (Device) o;
			return mUUID != null && mUUID.trim().length() > 0
					&& getUUID().equals(other.getUUID());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mUUID != null ? mUUID.hashCode() : 0;
	}

	public Type getOperatingSystem() {
		return mOperatingSystem;
	}

	public void setOperatingSystem(Type operatingSystem) {
		this.mOperatingSystem = operatingSystem;
	}

	public int getHttpPort() {
		return mHttpPort;
	}

	public void setHttpPort(int httpPort) {
		this.mHttpPort = httpPort;
	}

	public String getUUID() {
		return mUUID;
	}

	public void setUUID(String uuid) {
		this.mUUID = uuid;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		this.mDeviceName = deviceName;
	}

	public boolean isIsLock() {
		return mIsLock;
	}

	public void setIsLock(boolean isLock) {
		this.mIsLock = isLock;
	}

	public String getIP() {
		return mIP;
	}

	public void setIP(String ip) {
		this.mIP = ip;
	}

	public int getTransType() {
		return mTransType;
	}

	public void setTransType(int type) {
		mTransType = type;
	}

	public int getOnLineType() {
		return mOnLineType;
	}

	public void setOnLineType(int type) {
		mOnLineType = type;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int versionCode) {
		mVersionCode = versionCode;
	}

	public int getOSVersion() {
		return mOSVersion;
	}

	public void setOSVersion(int version) {
		mOSVersion = version;
	}

	public String getBrand() {
		return mBrand;
	}

	public void setBrand(String mBrand) {
		this.mBrand = mBrand;
	}

	public String getIMEI() {
		return mIMEI;
	}

	public void setIMEI(String mIMEI) {
		this.mIMEI = mIMEI;
	}

	public String getAndroidID() {
		return mAndroidID;
	}

	public void setAndroidID(String mAndroidID) {
		this.mAndroidID = mAndroidID;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public void setFolderName(String mFolderName) {
		this.mFolderName = mFolderName;
	}

	public long getLastTime() {
		return mLastTime;
	}

	public void setLastTime(long lastTime) {
		mLastTime = lastTime;
	}

	/**
	 * Carries the network fields (IP, port, transport type) and version data, but not the OS,
	 * online type, lock flag, last time or folder name.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(UUID, mUUID);
			obj.put(DEVICENAME, mDeviceName);
			obj.put(TRANSTYPE, mTransType);
			obj.put(VERSIONCODE, mVersionCode);
			obj.put(IP, mIP);
			obj.put(HTTPPORT, mHttpPort);
			obj.put(BRAND, mBrand);
			obj.put(OSVERSION, mOSVersion);
			obj.put(IMEI, mIMEI);
			obj.put(ANDROIDID, mAndroidID);
		} catch (JSONException e) {
			// On a JSON error the exception is logged and the partly filled object is still
			// returned.
			CXLog.e(TAG, "", e);
		}

		return obj;
	}

	public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel source) {
			return new Device(source);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Device(Parcel) constructor exactly, and mOperatingSystem must be
	 * non-null here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mOperatingSystem.toInt());
		dest.writeInt(mTransType);
		dest.writeInt(mOnLineType);
		dest.writeInt(mVersionCode);
		dest.writeInt(mOSVersion);
		dest.writeInt(mHttpPort);
		dest.writeBooleanArray(new boolean[] { mIsLock });
		dest.writeString(mIP);
		dest.writeString(mUUID);
		dest.writeString(mDeviceName);
		dest.writeString(mBrand);
		dest.writeString(mIMEI);
		dest.writeString(mAndroidID);
		dest.writeString(mFolderName);
		dest.writeLong(mLastTime);
	}
}
