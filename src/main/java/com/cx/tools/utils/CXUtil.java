/*
 * Static helpers for an Android app: they count contacts, call-log entries, messages, photos and
 * user-installed apps, read device identifiers, network type and free memory or storage, and keep
 * small values in one shared preferences file. The three identifier lookups read an id first from
 * preferences, then from two files under external storage, and only then from the live system, and
 * their matching setters write all three stores so later lookups find a saved value. Other helpers
 * encrypt bytes with DES, download an image, show or hide the soft keyboard, and rebuild a
 * database table while keeping its rows.
 */
package com.cx.tools.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.cx.tools.loglocal.CXLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CXUtil {
    /**
     * Folder, relative to the external storage root, that holds the second file copy of each saved
     * identifier; the id files go under it by getPhoneInfo and savePhoneInfo.
     */
    private static final String CX_DID_EX_FILE = "/PhotoBank/";
    /**
     * Folder, also relative to the external storage root, that is checked first among the two file
     * copies; it is not the device's system partition.
     */
    private static final String CX_DID_FILE = "/system/settings";
    /**
     * These three keys are used both as preference keys and as the file names that the identifier
     * copies are stored under.
     */
    public static final String PHONE_IMEI_ID = "phoneImeiId";
    public static final String PHONE_IMSI_ID = "phoneImsiId";
    public static final String PHONE_MAC_ADDRESS = "phoneMacAddress";
    private static final String TAG = CXUtil.class.getSimpleName();
    /**
     * Cached count of non-system apps from the last successful scan; -1 means no scan has
     * succeeded yet, which forces getInstallApps to scan.
     */
    static int lastAppCount = -1;
    /**
     * Time in milliseconds when getInstallApps last started a scan; it sets how long lastAppCount
     * is reused.
     */
    static long lastTime = 0;

    /**
     * Returns the number of contact rows, asking only for the _id column so the query stays small;
     * gives 0 when there is no content resolver, no cursor or a query error, and the cursor is
     * closed on every path.
     */
    public static int getContactVal(Context context) {
        Cursor mObserverCursor = null;
        // Checked before the query so a context without a resolver gives 0 instead of failing
        // later.
        if (context.getContentResolver() == null) {
            return 0;
        }
        int count = 0;
        try {
            mObserverCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"}, null, null, null);
            if (mObserverCursor != null && mObserverCursor.getCount() > 0) {
                count = mObserverCursor.getCount();
            }
            if (mObserverCursor != null) {
                mObserverCursor.close();
            }
            return count;
        } catch (Exception ex) {
            Log.e(TAG, "getContactVal:" + ex);
            if (mObserverCursor == null) {
                return count;
            }
            mObserverCursor.close();
            return count;
        } catch (Throwable th) {
            if (mObserverCursor != null) {
                mObserverCursor.close();
            }
            throw th;
        }
    }

    /**
     * Same pattern as getContactVal but on the call-log provider URI; without read access the
     * query usually throws, which is logged and gives 0.
     */
    public static int getCalllogVal(Context context) {
        Cursor mObserverCursor = null;
        if (context.getContentResolver() == null) {
            return 0;
        }
        int count = 0;
        try {
            mObserverCursor = context.getContentResolver().query(Uri.parse("content://call_log/calls"), new String[]{"_id"}, null, null, null);
            if (mObserverCursor != null && mObserverCursor.getCount() > 0) {
                count = mObserverCursor.getCount();
            }
            if (mObserverCursor != null) {
                mObserverCursor.close();
            }
            return count;
        } catch (Exception ex) {
            Log.e(TAG, "getCalllogVal:" + ex);
            if (mObserverCursor == null) {
                return count;
            }
            mObserverCursor.close();
            return count;
        } catch (Throwable th) {
            if (mObserverCursor != null) {
                mObserverCursor.close();
            }
            throw th;
        }
    }

    /**
     * Same pattern on the message provider URI; any error is logged and gives the count reached so
     * far, which is 0 unless the failure came after the count.
     */
    public static int getSmsVal(Context context) {
        Cursor mObserverCursor = null;
        if (context.getContentResolver() == null) {
            return 0;
        }
        int count = 0;
        try {
            mObserverCursor = context.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"_id"}, null, null, null);
            if (mObserverCursor != null && mObserverCursor.getCount() > 0) {
                count = mObserverCursor.getCount();
            }
            if (mObserverCursor != null) {
                mObserverCursor.close();
            }
            return count;
        } catch (Exception ex) {
            Log.e(TAG, "getSmsVal:" + ex);
            if (mObserverCursor == null) {
                return count;
            }
            mObserverCursor.close();
            return count;
        } catch (Throwable th) {
            if (mObserverCursor != null) {
                mObserverCursor.close();
            }
            throw th;
        }
    }

    /**
     * Counts every image in the external media store; unlike the three methods above there is no
     * check for a null resolver, so a null resolver throws inside the try and is logged as 0.
     */
    public static int getImageVal(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "getImageVal,ex" + ex);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return count;
    }

    /**
     * Counts installed apps without the system flag, reusing the cached count for 5000 ms; for
     * example, a call at t=10000 scans and stores 42, a call at t=13000 returns 42 without
     * scanning, and a call at t=15000 scans again. If the scan fails, the last good count is
     * returned, or 0 when none exists yet.
     */
    public static int getInstallApps(Context context) {
        int count = 0;
        List<ApplicationInfo> list = null;
        Log.i("PhoneInfoChecked", "getInstallApps start.");
        long nowTime = System.currentTimeMillis();
        if (lastAppCount == -1 || nowTime - lastTime >= 5000) {
            // The time is stored before the scan, so a failed scan also stops a rescan for the
            // next 5 seconds while lastAppCount stays as it was.
            lastTime = nowTime;
            PackageManager pckMan = context.getPackageManager();
            try {
                list = getInstalledApplications(pckMan);
            } catch (Exception e) {
                Log.e("PhoneInfoChecked", "" + e.getMessage());
            } catch (Error e2) {
                Log.e("PhoneInfoChecked", "" + e2.getMessage());
            }
            if (list == null) {
                Log.i("PhoneInfoChecked", "getInstallApps fail. lastAppCount=" + lastAppCount);
                if (lastAppCount != -1) {
                    count = lastAppCount;
                }
                return count;
            }
            for (ApplicationInfo pInfo : list) {
                // FLAG_SYSTEM is a single bit, so the masked value is either 0 or that bit; 0
                // means a user-installed app.
                if ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    count++;
                }
            }
            lastAppCount = count;
            Log.i("PhoneInfoChecked", "getInstallApps lastAppCount=" + lastAppCount);
            return count;
        }
        Log.i("PhoneInfoChecked", "getInstallApps no need. lastAppCount=" + lastAppCount);
        return lastAppCount;
    }

    /**
     * Synchronized on the class so concurrent callers do not run the package list query at the
     * same time; a null PackageManager gives null, which getInstallApps treats as a failed scan.
     */
    public static synchronized List<ApplicationInfo> getInstalledApplications(PackageManager pm) {
        return pm == null ? null : pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * Counts images whose stored file path contains a /DCIM/ or /huanji/ folder segment; the two
     * LIKE patterns are bound as arguments, and the % signs let the folder sit anywhere in the
     * path.
     */
    public static int queryPhotoCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data like ? or _data like ?", new String[]{"%/DCIM/%", "%/huanji/%"}, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e("queryPhotoCount", "queryPhotoCount,ex" + ex);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return count;
    }

    /**
     * Every preference helper below opens the same file named "inter" in multi-process mode, so
     * all keys share one namespace; writes use apply, which updates memory at once and saves to
     * disk in the background.
     */
    @SuppressLint({"InlinedApi"})
    public static void saveLong(Context ctx, String key, long value) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences("inter", Context.MODE_MULTI_PROCESS).edit();
        sp.putLong(key, value);
        sp.apply();
    }

    @SuppressLint({"InlinedApi"})
    public static long readLong(Context ctx, String key, long defValue) {
        return ctx.getSharedPreferences("inter", Context.MODE_MULTI_PROCESS).getLong(key, defValue);
    }

    @SuppressLint({"InlinedApi"})
    public static int readInt(Context ctx, String key, int defValue) {
        return ctx.getSharedPreferences("inter", Context.MODE_MULTI_PROCESS).getInt(key, defValue);
    }

    @SuppressLint({"InlinedApi"})
    public static void saveInt(Context ctx, String key, int value) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences("inter", Context.MODE_MULTI_PROCESS).edit();
        sp.putInt(key, value);
        sp.apply();
    }

    @SuppressLint({"InlinedApi"})
    public static void saveString(Context ctx, String key, String value) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences("inter", Context.MODE_MULTI_PROCESS).edit();
        sp.putString(key, value);
        sp.apply();
    }

    @SuppressLint({"InlinedApi"})
    public static String readString(Context ctx, String key, String value) {
        return ctx.getSharedPreferences("inter", Context.MODE_MULTI_PROCESS).getString(key, value);
    }

    /**
     * The default is unboxed when passed to getBoolean, so callers must pass a non-null Boolean.
     */
    @SuppressLint({"InlinedApi"})
    public static Boolean readBoolean(Context ctx, String key, Boolean value) {
        return ctx.getSharedPreferences("inter", Context.MODE_MULTI_PROCESS).getBoolean(key, value);
    }

    @SuppressLint({"InlinedApi"})
    public static void saveBoolean(Context ctx, String key, Boolean value) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences("inter", Context.MODE_MULTI_PROCESS).edit();
        sp.putBoolean(key, value);
        sp.apply();
    }

    /**
     * Treats a path as a screenshot when its lower-cased form contains one of four folder markers;
     * the check is on substrings only, so any path containing those words matches.
     */
    public static boolean isScreenshotImage(String path) {
        String lowerPath = path.toLowerCase(Locale.getDefault());
        return lowerPath.contains("/screenshots/") || lowerPath.contains("/screencapture/") || lowerPath.contains("截屏") || lowerPath.contains("截图");
    }

    /**
     * Besides null and zero length, a string that is only whitespace or, for String inputs, the
     * literal text null also counts as empty, which lets the id lookups skip stored placeholders.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0 || "null".equals(str) || "".equals(str.toString().trim());
    }

    public static synchronized void debugTraceLog(Context ctx, String tag) {
    }

    /**
     * Returns 0 when not connected, 1 for Wi-Fi, 2 for mobile data behind a proxy or on a slow
     * radio, and 3 for mobile data on a fast radio with no proxy host; for example LTE without a
     * proxy gives 3, EDGE gives 2.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            String type = info.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                return 1;
            }
            if (type.equalsIgnoreCase("MOBILE")) {
                String host = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(host)) {
                    if (!isFastMobileNetwork(context)) {
                        return 2;
                    }
                    return 3;
                } else if (!TextUtils.isEmpty(host)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * On Android M and later the radio type is read only when READ_PHONE_STATE is granted; without
     * it the network is treated as slow.
     */
    private static boolean isFastMobileNetwork(Context context) {
        if (!PermissionUtils.isAndroidM()) {
            return checkFastNetwork(context);
        }
        if (PermissionUtils.checkSinglePermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return checkFastNetwork(context);
        }
        return false;
    }

    /**
     * Sorts radio types into fast (UMTS, EVDO, HSPA family, LTE, eHRPD) and slow (GPRS, EDGE,
     * CDMA, 1xRTT, iDEN); any type not listed, including unknown, counts as slow.
     */
    private static boolean checkFastNetwork(Context context) {
        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gives 0 when the package information cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the device id from TelephonyManager, or an empty string when the permission is
     * missing on Android M and later or the call throws; it may also return null if the platform
     * gives null.
     */
    public static String getPhoneImeiID(Context context) {
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!PermissionUtils.isAndroidM()) {
                return TelephonyMgr.getDeviceId();
            }
            if (PermissionUtils.checkSinglePermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return TelephonyMgr.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Looks up the saved IMEI in order: preferences, the file under CX_DID_FILE, the file under
     * CX_DID_EX_FILE, then the live value; a value found live is returned without being saved, so
     * setPhoneImeiIdFromLocal must be called to keep it.
     */
    public static String getPhoneImeiIdFromLocal(Context context) {
        String id = readString(context, PHONE_IMEI_ID, "");
        if (!isEmpty(id)) {
            return id;
        }
        id = getPhoneInfo(PHONE_IMEI_ID, CX_DID_FILE);
        if (!isEmpty(id)) {
            return id;
        }
        id = getPhoneInfo(PHONE_IMEI_ID, CX_DID_EX_FILE);
        if (!isEmpty(id)) {
            return id;
        }
        return getPhoneImeiID(context);
    }

    /**
     * Writes the value to all three stores that getPhoneImeiIdFromLocal reads; the file writes
     * happen only while external storage is mounted.
     */
    public static void setPhoneImeiIdFromLocal(Context context, String value) {
        saveString(context, PHONE_IMEI_ID, value);
        savePhoneInfo(value, PHONE_IMEI_ID, CX_DID_FILE);
        savePhoneInfo(value, PHONE_IMEI_ID, CX_DID_EX_FILE);
    }

    /**
     * Parses a hardware address from the first busybox ifconfig output line containing HWaddr; for
     * a line ending in "HWaddr AA:BB:CC:DD:EE:FF " the text after the marker loses its last
     * character, is lower-cased and trimmed to give aa:bb:cc:dd:ee:ff. Returns an empty string
     * when no line matches.
     */
    public static String getMacAddress() {
        String str = callCmd("busybox ifconfig", "HWaddr");
        if (str == null) {
            return "";
        }
        if (str.length() > 0 && str.contains("HWaddr")) {
            String mac = str.substring(str.indexOf("HWaddr") + 6, str.length() - 1);
            // A piece of one character or less is not used, so the whole matched line is returned
            // trimmed instead.
            if (mac.length() > 1) {
                str = mac.toLowerCase();
            }
        }
        return str.trim();
    }

    /**
     * Runs the command and returns the first output line containing the filter, or an empty string
     * when none matches or the command cannot run; the reader is closed on every path.
     */
    private static String callCmd(String cmd, String filter) {
        String result = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(cmd).getInputStream(), "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains(filter)) {
                    result = line;
                    break;
                }
            }
            Log.i("test", "result: " + result);
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e222) {
                    e222.printStackTrace();
                }
            }
            throw th;
        }
        return result;
    }

    /**
     * Reads the Wi-Fi MAC address and removes the colons, so AA:BB:CC:DD:EE:FF becomes
     * AABBCCDDEEFF; gives an empty string when Wi-Fi info is missing, empty or throws.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if (wifiMan != null) {
                wifiInfo = wifiMan.getConnectionInfo();
            }
            if (wifiInfo == null) {
                return macAddress;
            }
            if (TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                return "";
            }
            macAddress = wifiInfo.getMacAddress().replace(":", "");
            return macAddress;
        } catch (Exception e) {
            e.printStackTrace();
            return macAddress;
        }
    }

    /**
     * Same lookup order as getPhoneImeiIdFromLocal for the MAC address; the live fallback is the
     * colon-free Wi-Fi address.
     */
    public static String getMacAddressFromLocal(Context context) {
        String id = readString(context, PHONE_MAC_ADDRESS, "");
        if (!isEmpty(id)) {
            return id;
        }
        id = getPhoneInfo(PHONE_MAC_ADDRESS, CX_DID_FILE);
        if (!isEmpty(id)) {
            return id;
        }
        id = getPhoneInfo(PHONE_MAC_ADDRESS, CX_DID_EX_FILE);
        if (!isEmpty(id)) {
            return id;
        }
        return getMacAddress(context);
    }

    public static void setMacAddressFromLocal(Context context, String value) {
        saveString(context, PHONE_MAC_ADDRESS, value);
        savePhoneInfo(value, PHONE_MAC_ADDRESS, CX_DID_FILE);
        savePhoneInfo(value, PHONE_MAC_ADDRESS, CX_DID_EX_FILE);
    }

    /**
     * Returns the radio type constant as a decimal string, or an empty string when permission is
     * missing or the call throws.
     */
    public static String getPhoneNetType(Context context) {
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!PermissionUtils.isAndroidM()) {
                return TelephonyMgr.getNetworkType() + "";
            }
            if (PermissionUtils.checkSinglePermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return TelephonyMgr.getNetworkType() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the subscriber id under the same permission rule as getPhoneImeiID.
     */
    public static String getPhoneSubscriberId(Context context) {
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!PermissionUtils.isAndroidM()) {
                return TelephonyMgr.getSubscriberId();
            }
            if (PermissionUtils.checkSinglePermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return TelephonyMgr.getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup order as the other identifiers, ending with the live subscriber id.
     */
    public static String getPhoneImsiIdFromLocal(Context context) {
        String id = readString(context, PHONE_IMSI_ID, "");
        if (!isEmpty(id)) {
            return id;
        }
        id = getPhoneInfo(PHONE_IMSI_ID, CX_DID_FILE);
        if (!isEmpty(id)) {
            return id;
        }
        id = getPhoneInfo(PHONE_IMSI_ID, CX_DID_EX_FILE);
        if (!isEmpty(id)) {
            return id;
        }
        return getPhoneSubscriberId(context);
    }

    public static void setPhoneImsiIdFromLocal(Context context, String value) {
        saveString(context, PHONE_IMSI_ID, value);
        savePhoneInfo(value, PHONE_IMSI_ID, CX_DID_FILE);
        savePhoneInfo(value, PHONE_IMSI_ID, CX_DID_EX_FILE);
    }

    /**
     * Downloads the URL to path with resume and auto-rename off, and on success renames the file
     * to path plus ".png"; errors and cancels are ignored. The class lock covers only building and
     * submitting the request.
     */
    public static synchronized void httpGetImage(String url, final String path) {
        synchronized (CXUtil.class) {
            RequestParams re = new RequestParams(url);
            re.setAutoResume(false);
            re.setAutoRename(false);
            re.setSaveFilePath(path);
            re.setCancelFast(true);
            x.http().get(re, new Callback.CommonCallback<File>() {
                public void onCancelled(Callback.CancelledException cex) {
                }

                public void onError(Throwable ex, boolean isOnCallback) {
                }

                public void onSuccess(File result) {
                    // The rename result is not checked, so a failed rename leaves the file at
                    // path.
                    File to = new File(path + ".png");
                    result.renameTo(to);
                }

                public void onFinished() {
                }
            });
        }
    }

    /**
     * Encrypts with DES in ECB mode with PKCS5 padding, so output grows to the next multiple of 8
     * bytes: 13 bytes become 16, 16 become 24. DESKeySpec uses the first 8 UTF-8 bytes of the
     * password; a shorter password throws and the method returns null.
     */
    public static byte[] EncryptDES(byte[] content, String password) {
        try {
            SecureRandom random = new SecureRandom();
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(password.getBytes("UTF-8")));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, random);
            return cipher.doFinal(content);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Toggles the soft keyboard only while the input method manager reports itself active.
     */
    public static void showInput(Context context) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The context must be an Activity; the keyboard is hidden from the focused view's window, and
     * nothing happens when no view has focus.
     */
    public static void closeInput(Context context) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive() && ((Activity) context).getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Estimates the heap this process can still use in MB as free heap plus heap not yet claimed;
     * with max 256, total 128 and free 20 that is 148, which passes the 25 MB limit (a tenth of
     * max, rounded down), and then the system-wide check decides.
     */
    public static boolean checkSysMemoryAvalible(Context context) {
        int max = (int) (Runtime.getRuntime().maxMemory() / 1048576);
        int total = (int) (Runtime.getRuntime().totalMemory() / 1048576);
        int mb = ((int) (Runtime.getRuntime().freeMemory() / 1048576)) + (max - total);
        CXLog.d("test-data", "test-data maxMemory=" + max + "M, totalMemory=" + total + "M, freeMemory=" + mb + "M");
        if (mb < max / 10) {
            return false;
        }
        if (checkBriefMemoryAvalible(context)) {
            return true;
        }
        return false;
    }

    /**
     * Reports false only when system available memory is below the low-memory threshold; any
     * failure to read memory info counts as available.
     */
    public static boolean checkBriefMemoryAvalible(Context context) {
        boolean availible = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            CXLog.d("test-data", "test-data 系统剩余内存:" + ((memoryInfo.availMem / 1024) / 1024) + "M");
            CXLog.d("test-data", "test-data 系统是否处于低内存运行:" + memoryInfo.lowMemory);
            CXLog.d("test-data", "test-data 当系统剩余内存低于:" + ((memoryInfo.threshold / 1024) / 1024) + "M时就看成低内存运行");
            if (memoryInfo.availMem < memoryInfo.threshold) {
                availible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            availible = true;
        }
        return availible;
    }

    /**
     * Requires at least 35 * 1048576 bytes free on the data partition and a value of at least 15 *
     * 1048576 from SdcardUtil.getSdcardAvailableSize.
     */
    public static boolean checkSysStorageAvalible() {
        if (getAvailableInternalMemorySize() < 35 * 1048576 || SdcardUtil.getSdcardAvailableSize() < 15 * 1048576) {
            return false;
        }
        return true;
    }

    /**
     * Free bytes on the data partition as block size times available blocks, both kept as long so
     * the product does not overflow int; gives 0 on failure.
     */
    public static long getAvailableInternalMemorySize() {
        long blockSize;
        long availableBlocks;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return blockSize * availableBlocks;
    }

    /**
     * Writes info as the whole content of the file named fileName under the external storage root
     * plus fileBasePath, replacing earlier content; it does nothing when storage is not mounted
     * and only logs write errors.
     */
    public static void savePhoneInfo(String info, String fileName, String fileBasePath) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File DeviceidFile = new File(Environment.getExternalStorageDirectory() + fileBasePath, fileName);
            // Parent folders are created first because createNewFile fails when the folder is
            // missing.
            if (!DeviceidFile.exists()) {
                DeviceidFile.getParentFile().mkdirs();
                try {
                    DeviceidFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream write = null;
            try {
                write = new FileOutputStream(DeviceidFile);
                // Uses the platform default charset, which getPhoneInfo also uses when decoding.
                write.write(info.getBytes());
                write.flush();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                if (write != null) {
                    try {
                        write.close();
                    } catch (Exception e22) {
                        e22.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the file's whole content, or an empty string when storage is not mounted, the file
     * is absent or reading fails.
     */
    public static String getPhoneInfo(String fileName, String fileBasePath) {
        String result = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File DeviceidFile = new File(Environment.getExternalStorageDirectory() + fileBasePath, fileName);
            if (DeviceidFile.exists()) {
                FileInputStream read = null;
                try {
                    read = new FileInputStream(DeviceidFile);
                    // The buffer is sized from available() and filled by one read, which is how
                    // the whole small id file is taken in.
                    byte[] buffer = new byte[read.available()];
                    read.read(buffer);
                    result = new String(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (read != null) {
                        try {
                            read.close();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds tableName from createTableSql while keeping its rows: rename to name_tmp, create
     * the new table, copy the old columns except _id, and drop the temporary table. For columns
     * _id, name and size the copy is INSERT INTO t (name,size) SELECT name,size FROM t_tmp, and
     * the new table must have every copied column.
     */
    public static void copyTableData(SQLiteDatabase db, String tableName, String createTableSql) {
        if (db != null && !isEmpty(tableName) && !isEmpty(createTableSql)) {
            try {
                db.beginTransaction();
                String tmpTableName = tableName + "_tmp";
                // Column names are read before the rename, while the table still has its old name.
                String cols = getColumnNames(db, tableName);
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tmpTableName);
                db.execSQL(createTableSql);
                String copy = "INSERT INTO " + tableName + " (" + cols + ")  SELECT " + cols + " FROM " + tmpTableName;
                CXLog.d(TAG, "copyTableData-->" + copy);
                db.execSQL(copy);
                db.execSQL("DROP TABLE IF EXISTS " + tmpTableName);
                // Marked successful only after every step; if any step throws, endTransaction
                // rolls all of them back, so the table keeps its old name and rows.
                db.setTransactionSuccessful();
                CXLog.d(TAG, "copyTableData-->copy success!");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static String getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        StringBuilder cols = new StringBuilder();
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor == null) {
                return cols.toString();
            }
            int index = cursor.getColumnIndex("name");
            if (index == -1) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String columnName = cursor.getString(index);
                if (!columnName.equals("_id")) {
                    cols.append(columnName + ",");
                }
                cursor.moveToNext();
            }
            // Removes the trailing comma; for a table with no columns other than _id there is no
            // comma, this throws, and the catch returns an empty string.
            cols.replace(cols.lastIndexOf(","), cols.length(), "");
            if (cursor != null) {
                cursor.close();
            }
            return cols.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return cols.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
