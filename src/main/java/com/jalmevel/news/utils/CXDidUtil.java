/*
 * Produces a device identifier once per process and keeps copies in three places: shared
 * preferences, a file under the external storage root and a file in a download directory. getDid
 * reads all three and prefers preferences, then the external file, then the download file. Only
 * when all are empty does it compose a JSON-like string from Build fields and the Android ID or
 * IMEI. It then writes the chosen value back into each store that was empty, so a copy left in any
 * one place refills the others. getDidMD5 hashes the result.
 */
package com.jalmevel.news.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalmevel.magicbox.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.xutils.common.util.MD5;

/**
 * 设备ID (did) 获取工具
 */

public class CXDidUtil {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static CXDidUtil instance;

    /**
     * Cached result; once set, getDid returns it at once with no reads or writes.
     */
    private String did;

    private String didMD5;

    private final String CX_DID_KEY = "cx_did_key";

    /**
     * Appended to the external storage root, so this is a folder on shared storage rather than the
     * device's system partition.
     */
    private final String CX_DID_FILE = "/system/settings";

    /**
     * Both files are named with the MD5 of this fixed string, so the name does not depend on the
     * running app's own package name.
     */
    private static final String DEFAULT_PACKAGE_NAME = "com.cx.plugin";

    private CXDidUtil() {
    }

    public static CXDidUtil getInstance() {
        if (instance == null) {
            synchronized (CXDidUtil.class) {
                if (instance == null) {
                    instance = new CXDidUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Recomputed on every call; the input is constant, so the result is always the same.
     */
    private String getPackageNameMD5() {
        return MD5.md5(DEFAULT_PACKAGE_NAME);
    }

    public String getDid() {
        if (did != null) {
            return did;
        }

        // May be null; then preferences are neither read nor written, and only the file copies are
        // used.
        Context context = App.getInstance();

        String prefDid = "";
        final File dDir;
        FileInputStream inputStream;

        if (context == null) {
            prefDid = "";
        } else {
            prefDid = PreferencesHelper.readString(context, CX_DID_KEY, "");
        }

        // Both file copies are read and written only while external storage is mounted.
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        String sDid = "";
        File sFile = null;
        if (mounted) {
            // Gives a path of the form <external root>/system/settings/<md5 name>.
            sFile = new File(Environment.getExternalStorageDirectory() + CX_DID_FILE, getPackageNameMD5());

            if (sFile.exists()) {
                inputStream = null;
                try {
                    inputStream = new FileInputStream(sFile);
                    // Reads the whole file in one call, using available() as its length, and
                    // decodes it with the platform default charset.
                    byte[] by = new byte[inputStream.available()];
                    inputStream.read(by);
                    sDid = new String(by);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // A missing file is created empty here and filled further down, because sDid stays
                // empty.
                sFile.getParentFile().mkdirs();
                try {
                    sFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        String dDid = "";
        File dFile = null;
        if (mounted) {
            dDir = DeviceUtil.getDirDownload(context);
            dFile = new File(dDir, getPackageNameMD5());

            if (dFile.exists()) {
                inputStream = null;
                try {
                    inputStream = new FileInputStream(dFile);
                    byte[] by = new byte[inputStream.available()];
                    inputStream.read(by);
                    dDid = new String(by);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                dFile.getParentFile().mkdirs();
                try {
                    dFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: preferences empty, external file "abc", download file empty gives did "abc",
        // which is then saved to preferences and to the download file.
        if (prefDid.length() != 0) {
            did = prefDid;
        } else if (sDid.length() != 0) {
            did = sDid;
        } else if (dDid.length() != 0) {
            did = dDid;
        } else if (prefDid.length() == 0 && sDid.length() == 0) {
            String info = "";
            info += "{\"manufacturer\":\"" + Build.MANUFACTURER + "\", ";
            info += "\"brand\":\"" + Build.BRAND + "\", ";
            info += "\"device\":\"" + Build.DEVICE + "\", ";
            info += "\"model\":\"" + Build.MODEL + "\", ";
            info += "\"serial\":\"" + Build.SERIAL + "\", ";
            info += "\"fingerprint\":\"" + Build.FINGERPRINT + "\", ";
            info += "\"version_sdk_int\":\"" + Build.VERSION.SDK_INT + "\", ";
            info += "\"version_release\":\"" + Build.VERSION.RELEASE + "\", ";
            // Uses ANDROID_ID when a context exists, falls back to the IMEI from DeviceUtil, and
            // uses an empty string if both are empty.
            String id = context == null ? null : Settings.Secure
                    .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String imeiID = DeviceUtil.getPhoneImeiID(context);
            if (TextUtils.isEmpty(id)) {
                if (!TextUtils.isEmpty(imeiID)) {
                    id = imeiID;
                } else {
                    id = "";
                }
            }
            info += "\"android_id\":\"" + id + "\"}";
            did = info;
        }

        // Stored under CX_DID_KEY so the next process finds it in the first place checked.
        if (prefDid.length() == 0) {
            if (context != null) {
                PreferencesHelper.saveString(context, CX_DID_KEY, did);
            }
        }

        // Also rewrites a file that existed but read as empty or failed to read.
        if ((sDid.length() == 0) && mounted) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(sFile);
                outputStream.write(did.getBytes());
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        if ((dDid.length() == 0) && mounted) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(dFile);
                outputStream.write(did.getBytes());
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return did;
    }

    /**
     * getDid always assigns did, so the hash is computed on the first call and cached; the
     * empty-string fallback applies only if MD5.md5 returns null.
     */
    public String getDidMD5() {
        if (didMD5 != null) {
            return didMD5;
        }
        if (getDid() != null) {
            didMD5 = MD5.md5(did);
        }
        if (didMD5 == null) {
            didMD5 = "";
        }
        return didMD5;
    }


}
