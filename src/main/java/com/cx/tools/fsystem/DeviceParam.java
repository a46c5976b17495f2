/*
 * Collects device identifiers and screen data and keeps them in a properties file, so that later
 * runs reuse the same values. initForTransport reads the stored file, and for each key that is
 * missing or blank it queries the system or generates a uuid. It fills the new object with the
 * value and queues the pair in a map, and the whole map is written in one call through
 * saveInfoToFile. loadParamFromFile only reads the file, without querying the system or writing
 * anything.
 */
package com.cx.tools.fsystem;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cx.base.fsystem.RootHelper;
import com.cx.tools.conf.CXToolsConfig;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.logupload.ParamsFileWriter;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 设备信息
 */
public class DeviceParam extends AbstractParams {

	public static final String TAG = "DeviceParam";

	/**
	 * These property keys are used for both reading and writing, so renaming one leaves values
	 * already saved under the old name unread.
	 */
	public static final String KEY_UUID = "uuid";
	public static final String KEY_IMEI = "imei";
	public static final String KEY_MAC = "mac";
	public static final String KEY_NET_TYPE = "net_type";
	public static final String KEY_DISPLAY_W = "display_w";
	public static final String KEY_DISPLAY_H = "display_h";
	public static final String KEY_DPI = "density_dpi";
	public static final String KEY_ANDROID_ID = "android_id";
	public static final String KEY_ROOTED = "is_rooted";
	public static final String KEY_MEMORY_SIZE = "memorySize";
	public static final String KEY_VER_CODE = "ver_code";
	public static final String KEY_VER_NAME = "ver_name";

    /**
     * String fields start empty and isRooted starts as "false", matching the defaults used when
     * reading the file.
     */
    private String mUUID = "";
	private String imei = "";
	private String mac = "";
	private String netType = "";
	private int displayW;
	private int displayH;
	private int densityDpi;
	private String androidID = "";
	private String isRooted = "false";
	private String memorySize = "";

	@Override
	public void loadParamFromFile(String hjCacheRootPath) {
		// The root path must already end with a separator, because the file name is appended
		// directly.
		String path = hjCacheRootPath + CXToolsConfig.DEV_FILE_NAME;
		Properties p = ParamsFileWriter.getWriter().getProper(path);

        mUUID = p.getProperty(KEY_UUID, "");
		imei = p.getProperty(KEY_IMEI, "");
		mac = p.getProperty(KEY_MAC, "");
		// netType and memorySize are read without a default, so they can come back null.
		netType = p.getProperty(KEY_NET_TYPE);

		String str = p.getProperty(KEY_DISPLAY_W);
		// A missing or blank number becomes 0; a non-numeric value throws NumberFormatException.
		displayW = isNull(str) ? 0 : Integer.parseInt(str);

		str = p.getProperty(KEY_DISPLAY_H);
		displayH = isNull(str) ? 0 : Integer.parseInt(str);

		str = p.getProperty(KEY_DPI);
		densityDpi = isNull(str) ? 0 : Integer.valueOf(str);

		androidID = p.getProperty(KEY_ANDROID_ID,"");
		isRooted = p.getProperty(KEY_ROOTED, "false");
		memorySize = p.getProperty(KEY_MEMORY_SIZE);
	}

	public static DeviceParam initForTransport(Context context) {
		String dirPath = CXStorageUtil.getLocDeviceFile(context).getPath();
		DeviceParam para = new DeviceParam();
		ParamsFileWriter writer = ParamsFileWriter.getWriter();
		HashMap<String, String> saveAttr = new HashMap<String, String>();
		
		Properties p = writer.getProper(dirPath);
		// When no properties object can be read, the new instance is returned with its field
		// defaults and nothing is saved.
		if (p == null) return para;

		String uuid = p.getProperty(KEY_UUID, "");
		// Each block below follows the same pattern: keep the stored value, otherwise compute one
		// and queue it in saveAttr for the single write at the end.
		if (para.isNull(uuid)) { // 记录uuid
            uuid = createUDID(context);
			saveAttr.put(KEY_UUID, uuid);
			CXLog.sysOut(TAG + "--> need to save uuid = "+uuid);
		}
        para.mUUID = uuid;

		String imei = p.getProperty(KEY_IMEI, "");
		if (para.isNull(imei)) { // 记录imei
			imei = CXUtil.getPhoneImeiID(context);
			// A missing IMEI is stored as an empty string, and isNull treats empty as missing, so
			// the lookup is tried again on the next run.
			if (para.isNull(imei))
				imei = "";
			saveAttr.put(KEY_IMEI, imei);
			CXLog.sysOut(TAG + "--> need to save imei = "+imei);
		}
		para.imei = imei;

		String str = p.getProperty(KEY_ANDROID_ID, "");
		if (para.isNull(str)) {
			str = getAndroidID(context);
			saveAttr.put(KEY_ANDROID_ID, str);
			CXLog.sysOut(TAG + "--> need to save androidID = "+str);
		}
		para.androidID = str;

		str = p.getProperty(KEY_MAC, "");
		if (para.isNull(str)) { // 记录mac地址
			str = para.getMacAddress(context);
			saveAttr.put(KEY_MAC, str);
			CXLog.sysOut(TAG + "--> need to save mac = "+str);
		}
		para.mac = str;

		str = p.getProperty(KEY_NET_TYPE, "");
		if (para.isNull(str)) { // 联网类型
			str = CXUtil.getPhoneNetType(context);
			saveAttr.put(KEY_NET_TYPE, str);
			CXLog.sysOut(TAG + "--> need to save netType = "+str);
		}
		para.netType = str;

		// Only a missing key defaults to 0 here; a blank or non-numeric stored value throws
		// NumberFormatException.
		para.displayW = Integer.parseInt(p.getProperty(KEY_DISPLAY_W, "0"));
		para.displayH = Integer.parseInt(p.getProperty(KEY_DISPLAY_H, "0"));
		para.densityDpi = Integer.parseInt(p.getProperty(KEY_DPI, "0"));
		boolean w = para.displayW==0;
		boolean h = para.displayH==0;
		boolean dpi = para.densityDpi==0;
		// If any of the three values is 0, fillScreenInfos rereads all three from the display, but
		// only the ones that were 0 are queued for saving.
		if (w || h || dpi) {
			para.fillScreenInfos(context);
			// 记录结果
			if (w) saveAttr.put(KEY_DISPLAY_W, ""+para.displayW);
			if (h) saveAttr.put(KEY_DISPLAY_H, ""+para.displayH);
			if (dpi) saveAttr.put(KEY_DPI, ""+para.densityDpi);
		}
		
		str = p.getProperty(KEY_ROOTED, "");
        // Only an empty value triggers the RootHelper check; the result is stored as "true" or
        // "false" and reused on later runs.
        if ("".equals(str)) {
        	str = "" + RootHelper.isRoot();
            saveAttr.put(KEY_ROOTED, str);
            CXLog.sysOut(TAG + "--> need to save isRooted = "+str);
        }
        para.isRooted = str;

		// The queued pairs go to the base directory in the cache plus a separator, so
		// DEV_FILE_NAME lands inside that directory; nothing is written when no value was missing.
		if (saveAttr.size() > 0)
			para.saveInfoToFile(CXStorageUtil.getDirInCache(context, CXToolsConfig.HUANJI_BASE_PATH).getPath()+File.separatorChar, saveAttr);

		return para;
	}

	public void saveInfoToFile(String dirPath, String key, String val) {
		ParamsFileWriter.getWriter().writeInfo(dirPath + CXToolsConfig.DEV_FILE_NAME, key, val);
	}

	public void saveInfoToFile(String dirPath, String[] keys, String... vals) {
		ParamsFileWriter.getWriter().writeInfo(dirPath + CXToolsConfig.DEV_FILE_NAME, keys, vals);
	}

	/**
	 * Flattens the map into parallel key and value arrays, with each pair at the same index, and
	 * writes them in one call; a null or empty map writes nothing.
	 */
	public void saveInfoToFile(String dirPath, HashMap<String, String> map) {
		if (map == null || map.size() == 0) return;
		String[] keys = new String[map.size()];
		String[] vals = new String[map.size()];
		{
			int i = 0;
			Iterator<Map.Entry<String, String>> ite = map.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, String> entry = ite.next();
				keys[i] = entry.getKey();
				vals[i++] = entry.getValue();
			}
		}
		saveInfoToFile(dirPath, keys, vals);
	}

	/**
	 * Null, empty and whitespace-only strings all count as missing.
	 */
	private boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}

	public String getNetType() {
		return netType;
	}

	public int getDisplayW() {
		return displayW;
	}

	public int getDisplayH() {
		return displayH;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public String getAndroidID() {
		return androidID;
	}

	public String getIsRooted() {
		return isRooted;
	}

	public String getMemorySize() {
		return memorySize;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setDisplayW(int displayW) {
		this.displayW = displayW;
	}

	public void setDisplayH(int displayH) {
		this.displayH = displayH;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}

	public void setIsRooted(String isRooted) {
		this.isRooted = isRooted;
	}

	public void setMemorySize(String memorySize) {
		this.memorySize = memorySize;
	}

	public String getUUID() {
		return mUUID;
	}

	public void setUUID(String uuid) {
		this.mUUID = uuid;
	}

	@Override
	public String toString() {
		// The uuid and memorySize are left out of the text.
		return "device:[imei:" + imei + "\n"
				+ "mac:" + mac + "\n"
				+ "netType:" + netType + "\n"
				+ "displayW:" + displayW + "\n"
				+ "displayH:" + displayH + "\n"
				+ "densityDpi:" + densityDpi + "\n"
				+ "androidID:" + androidID + "\n"
				+ "isRooted:" + isRooted;
	}

    /**
     * Builds an id from the Wi-Fi MAC, with colons removed and letters uppercased, plus a random
     * number from 1000 to 10000 (Math.random() 0.5 gives 5500). Without a MAC it uses the IMEI
     * followed by "A"; with neither, it uses twelve zeros plus the random number. Because the
     * number is random, two calls give different ids, which is why initForTransport stores the
     * first one it gets.
     */
    private static String createUDID(Context ctx) {
        WifiInfo info = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String mac = null;
        if (info != null) {
            mac = info.getMacAddress();
            if (mac != null)
                mac = mac.replace(":", "").toUpperCase(Locale.getDefault());
        }

        String udid;
        if (mac == null || "".equals(mac)) {
            String imei = CXUtil.getPhoneImeiID(ctx);
            if (imei == null || "".equals(imei)) {
                udid = "000000000000" + (int) Math.round(Math.random() * 9000 + 1000);
            }else{
                udid = imei + "A";
            }
        } else {
            udid = mac + (int)Math.round(Math.random() * 9000 + 1000);
        }
        CXLog.d(TAG, "getUDID udid=" + udid);
        return udid;
    }
	
	/**
	 * Returns the Wi-Fi MAC uppercased with its colons kept, or an empty string when there is no
	 * connection info or the address is null.
	 */
	private String getMacAddress(Context context) {
		String mac = "";
		WifiInfo info = ((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		if (info != null) {
			mac = info.getMacAddress();
		}

		if (mac != null) {
			return mac.toUpperCase(Locale.getDefault());
		} else {
			return "";
		}
	}

	/**
	 * Returns null if the TelephonyManager lookup throws, for example with a SecurityException
	 * when the phone-state permission is missing.
	 */
	private static String getImeiID(Context context) {
		String imei = null;
		try {
			imei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	/**
	 * Returns the TelephonyManager network type code as a decimal string.
	 */
	private String getNetType(Context context) {
		return "" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
	}
	
	/**
	 * All three fields are overwritten: width and height from the Display, and dpi from its
	 * DisplayMetrics.
	 */
	private void fillScreenInfos(Context context){
		WindowManager ws = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = ws.getDefaultDisplay();
		displayW = display.getWidth();
		displayH = display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		densityDpi = metrics.densityDpi;
	}

	private static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
