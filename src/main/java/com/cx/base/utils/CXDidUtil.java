/*
 * Produces a per-install device identifier string (the DID) plus its MD5, and caches both in a
 * lazily created singleton. getDid looks in three stores in order: SharedPreferences, a file under
 * the external storage root, and a file in a cache directory from CXStorageUtil. Each file is
 * named after the MD5 of the package name. The first non-empty value wins. Only if all are empty
 * is a JSON-like string built from Build fields and ANDROID_ID or IMEI. The chosen value is then
 * written back to every store that was empty. Once computed, did and didMD5 are returned from
 * memory without touching storage again.
 */
package com.cx.base.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.cx.base.CXApplication;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * DID工具类
 *
 */
public class CXDidUtil {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile CXDidUtil instance = null;

    /**
     * Package name used when no Context is available at all, so the file name can still be
     * derived.
     */
    private final String DEFAULT_PACKAGE_NAME = "com.cx.app";

    /**
     * SharedPreferences key under which the package name is kept once resolved.
     */
    private final String CXDID_UTIL_PACKAGE_NAME = "cxdid_util_package_name";

    private final String CXDID_UTIL_PACKAGE_NAME_MD5 = "cxdid_util_package_name_md5";

    /**
     * SharedPreferences key for the DID itself, the highest-priority source in getDid.
     */
    private final String CX_DID_KEY = "cx_did_key";

    /**
     * Lazily filled by getPackageNameMD5 and reused on every later call, even if a different
     * context is passed then.
     */
    private String packageName;

    private String packageNameMD5;

    /**
     * /system/settings
     */
    private final String CX_DID_FILE = "/system/settings";

    /**
     * /PhotoBank/
     */
    private final String CX_DID_EX_FILE = "/PhotoBank/";

    /**
     * 应用DID
     */
    private String did;

    /**
     * 应用DID的MD5
     */
    private String didMD5;

    /**
     * Private so the only instance comes from getInstance.
     */
    private CXDidUtil() {
    }

    public static CXDidUtil getInstance() {
        // The first null check avoids locking once the instance exists, and the second, inside the
        // lock, stops two threads that both saw null from creating two instances.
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
     * 获取应用包名的MD5
     *
     * @param context
     * @return 应用包名的MD5数据
     */
    private String getPackageNameMD5(Context context) {
        // Package name resolution order: the cached field, then the stored preference, then
        // context.getPackageName(), which is saved for next time. With a null context the default
        // constant is used and nothing is persisted.
        if (this.packageName == null) {
            if (context == null) {
                this.packageName = DEFAULT_PACKAGE_NAME;

            } else {
                this.packageName = CXPreferencesHelper.readString(context, CXDID_UTIL_PACKAGE_NAME, "");
                // readString defaults to "", so length 0 means the key has never been stored.
                if (this.packageName.length() == 0) {
                    this.packageName = context.getPackageName();
                    CXPreferencesHelper.saveString(context, CXDID_UTIL_PACKAGE_NAME, this.packageName);
                }
            }
        }
        // The MD5 is cached and persisted the same way, so the stored hash is reused rather than
        // recomputed on later runs.
        if (this.packageNameMD5 == null) {
            if (context == null) {
                this.packageNameMD5 = CXDigestUtils.encode(this.packageName, "MD5");

            } else {
                this.packageNameMD5 = CXPreferencesHelper.readString(context, CXDID_UTIL_PACKAGE_NAME_MD5, "");
                if (this.packageNameMD5.length() == 0) {
                    this.packageNameMD5 = CXDigestUtils.encode(this.packageName, "MD5");
                    CXPreferencesHelper.saveString(context, CXDID_UTIL_PACKAGE_NAME_MD5, this.packageNameMD5);
                }
            }
        }
        return this.packageNameMD5;
    }

    /**
     * 获取应用DID数据
     *
     * @return 应用DID数据
     */
    public String getDid() {
        // Delegates with the application-wide context, which may itself be null before the
        // application sets it.
        return getDid(CXApplication.mAppContext);
    }

    /**
     * 获取应用DID数据
     *
     * @param context
     * @return 应用DID数据
     */
    public String getDid(Context context) {
        if (this.did != null) {
            return this.did;
        }

        // A null argument falls back to the application context, and a still-null context leaves
        // prefs_did empty.
        context = context == null ? CXApplication.mAppContext : context;
        String prefs_did = context == null ? "" : CXPreferencesHelper.readString(context, CX_DID_KEY, "");

        File ex_file = null;
        String ex_did = "";
        // Both file stores, and the write-back to them, are skipped entirely when external storage
        // is not mounted.
        boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isMounted) {
            // The path is the external storage root plus "/system/settings", with the file name
            // being the 32-hex-digit MD5 of the package name.
            ex_file = new File(Environment.getExternalStorageDirectory() + CX_DID_FILE, this.getPackageNameMD5(context));
            if (ex_file.exists()) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(ex_file);
                    // The buffer is sized from available() and the bytes are decoded with the
                    // platform default charset.
                    byte[] inputByte = new byte[in.available()];
                    in.read(inputByte);
                    ex_did = new String(inputByte);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any read failure is treated like an absent value, so this source is simply
                    // skipped in the priority chain.
                    ex_did = "";

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Creates the directory and an empty file so the write-back below has a target. An
                // empty file reads back as "" and counts as missing.
                ex_file.getParentFile().mkdirs();
                try {
                    ex_file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        File ex_file_cache = null;
        String ex_did_cache = "";
        if (isMounted) {
            // A second copy lives in the "/PhotoBank/" subdirectory that CXStorageUtil returns for
            // this context, again named by the package-name MD5.
            ex_file_cache = new File(CXStorageUtil.getDirInCache(context, CX_DID_EX_FILE).getAbsolutePath(), this.getPackageNameMD5(context));
            if (ex_file_cache.exists()) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(ex_file_cache);
                    byte[] inputByte = new byte[in.available()];
                    in.read(inputByte);
                    ex_did_cache = new String(inputByte);
                } catch (Exception e) {
                    e.printStackTrace();
                    ex_did_cache = "";

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ex_file_cache.getParentFile().mkdirs();
                try {
                    ex_file_cache.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Priority is preferences, then the external file, then the cache file. For example, if
        // prefs hold "A" and the external file holds "B", the DID is "A".
        if (prefs_did.length() != 0) {
            this.did = prefs_did;

        } else if (ex_did.length() != 0) {
            this.did = ex_did;
        } else if (ex_did_cache.length() != 0) {
            this.did = ex_did_cache;
        } else if (prefs_did.length() == 0 && ex_did.length() == 0) {
            // ANDROID_ID, falling back to the IMEI when it is empty
            String androidId = context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The IMEI is read with the application context, not the context passed in.
            String imei = CXUtil.getPhoneImeiID(CXApplication.mAppContext);
            // If ANDROID_ID is empty, the IMEI is used, and if both are empty the android_id field
            // ends up as "".
            if (TextUtils.isEmpty(androidId)) {
                androidId = TextUtils.isEmpty(imei) ? "" : imei;
            }
            // The string is built by concatenation, giving a single object such as
            // {"manufacturer":"…", …, "android_id":"…"} whose values come straight from Build
            // fields.
            this.did = "{"
                    + ("\"manufacturer\":\"" + Build.MANUFACTURER + "\", ")
                    + ("\"brand\":\"" + Build.BRAND + "\", ")
                    + ("\"device\":\"" + Build.DEVICE + "\", ")
                    + ("\"model\":\"" + Build.MODEL + "\", ")
                    + ("\"serial\":\"" + Build.SERIAL + "\", ")
                    + ("\"fingerprint\":\"" + Build.FINGERPRINT + "\", ")
                    + ("\"version_sdk_int\":\"" + Build.VERSION.SDK_INT + "\", ")
                    + ("\"version_release\":\"" + Build.VERSION.RELEASE + "\", ")
                    + ("\"android_id\":\"" + androidId + "\"}");
        }

        // Each store is written only if it was empty, so a store holding a different value keeps
        // it. In the "A"/"B" example the external file still holds "B".
        if (prefs_did.length() == 0 && context != null) {
            CXPreferencesHelper.saveString(context, CX_DID_KEY, this.did);
        }
        // ex_file is non-null here, because isMounted true means it was assigned above.
        if (ex_did.length() == 0 && isMounted) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(ex_file);
                out.write(this.did.getBytes());
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Same write-back rule for the cache copy.
        if (ex_did_cache.length() == 0 && isMounted) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(ex_file_cache);
                out.write(this.did.getBytes());
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        return this.did;
    }

    /**
     * 获取应用DID的MD5数据
     */
    public String getDidMD5(Context context) {
        // Hashed once, then served from memory on every later call.
        if (this.didMD5 != null) {
            return this.didMD5;
        }
        if (this.getDid(context) != null) {
            // The hash is taken over this.did, which the getDid call just filled in.
            this.didMD5 = CXDigestUtils.encode(this.did, "MD5");
        }
        // Falls back to "" so callers receive an empty string, not null, if no hash was produced.
        if (this.didMD5 == null) {
            this.didMD5 = "";
        }
        return this.didMD5;
    }

    /**
     * 获取应用DID的MD5数据
     */
    public String getDidMD5() {
        // Convenience overload that uses the application-wide context.
        return getDidMD5(CXApplication.mAppContext);
    }
}
