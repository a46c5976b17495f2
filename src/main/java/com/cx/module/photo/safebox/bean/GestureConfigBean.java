/*
 * Holds one user's gesture password setup: two gesture entries, a mail address, directory, path,
 * name and two sync flags. parse2Json exports it as JSON. Static helpers also keep two per-user
 * records in shared preferences, each keyed by a prefix plus the user id. One record lists
 * gestures whose upload switch is done, and the other lists gestures that have a cloud path. Each
 * record is a single string of MD5 digests, each followed by an underscore; add appends to it,
 * clear empties it, and the check looks for the digest as a substring.
 */
package com.cx.module.photo.safebox.bean;

import com.cx.base.utils.CXDigestUtils;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.CXApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureConfigBean {

    /**
     * These constants are the JSON keys that parse2Json writes.
     */
    public static final String GESTURE0 = "gesture0";
    public static final String GESTURE = "gesture";
    public static final String MAIL = "mail";
    public static final String PATH = "path";
    public static final String NAME = "name";
    public static final String FLAG_SYNC_MODIFY = "syncModifyFlag";
    public static final String FLAG_SYNC = "syncFlag";
    private int syncFlag;
    private int syncModifyFlag;
    //手势密码1（第一次输入密码的）
    private String gesture0;
    //手势密码2
    private String gesture;
    //邮箱
    private String mail;
    private String dir;
    private String path;
    private String name;
    /**
     * Values for syncModifyFlag; FLAG_SYNC_NO and FLAG_SYNC_YES below are the values for syncFlag.
     */
    public static int FLAG_SYNC_MODIFY_NO = 0;
    public static int FLAG_SYNC_MODIFY_YES = 1;

    public static final int FLAG_SYNC_NO = 0;
    public static final int FLAG_SYNC_YES = 1;
    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public int getSyncModifyFlag() {
        return syncModifyFlag;
    }

    public void setSyncModifyFlag(int syncModifyFlag) {
        this.syncModifyFlag = syncModifyFlag;
    }

    /**
     * The string getters other than getName turn a null field into an empty string, store it and
     * return it, so callers never get null from them.
     */
    public String getGesture0() {
        if (gesture0 == null) {
            gesture0 = "";
        }
        return gesture0;
    }

    public void setGesture0(String gesture0) {
        this.gesture0 = gesture0;
    }

    public String getGesture() {
        if (gesture == null) {
            gesture = "";
        }
        return gesture;
    }

    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    public String getMail() {
        if (mail == null) {
            mail = "";
        }
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getDir() {
        if (dir == null) {
            dir = "";
        }
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getPath() {
        if (path == null) {
            path = "";
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the raw fields rather than the getters, so null strings are not replaced by empty
     * ones; dir is not written.
     */
    public org.json.JSONObject parse2Json() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(FLAG_SYNC, syncFlag);
        object.put(FLAG_SYNC_MODIFY, syncModifyFlag);
        object.put(GESTURE0, gesture0);
        object.put(GESTURE, gesture);
        object.put(MAIL, mail);
        object.put(PATH, path);
        object.put(NAME, name);
        return object;
    }

    // 标识上传成功的手势密码切换
    private static final String KEY_GESTURE_UPLOAD_FLAG = "key_gesture_upload_flag_";

    /**
     * 加入手势上传的标记
     */
    public static void addUploadFlag(String userId, String gesture) {
        // Reads the current record, defaulting to empty, and appends the digest with a trailing
        // underscore; adding the same gesture twice stores its digest twice.
        String list = CXPreferencesHelper.readString(CXApplication.mAppContext, KEY_GESTURE_UPLOAD_FLAG + userId, "");
        String newList = list + CXDigestUtils.encode(gesture, "MD5") + "_";
        CXPreferencesHelper.saveString(CXApplication.mAppContext, KEY_GESTURE_UPLOAD_FLAG + userId, newList);
    }

    // 清空切换记录
    public static void clearUploadFlags(String userId) {
        // Resets the record to an empty string, which drops every stored digest.
        CXPreferencesHelper.saveString(CXApplication.mAppContext, KEY_GESTURE_UPLOAD_FLAG + userId, "");
    }

    // 判断手势是否切换
    public static boolean isGestureHasSwitchUpload(String userId, String gesture) {
        String list = CXPreferencesHelper.readString(CXApplication.mAppContext, KEY_GESTURE_UPLOAD_FLAG + userId, "");
        // Hashes the given gesture the same way addUploadFlag does and checks whether that digest
        // occurs anywhere in the stored record.
        return list.contains(CXDigestUtils.encode(gesture, "MD5"));
    }

    // 标识上传过的不同手势密码下的云端路径
    private static final String KEY_GESTURE_CLOUD_FLAG = "key_gesture_cloud_flag_";

    /**
     * 加入手势云端路径的标记
     */
    public static void addCloudFlag(String userId, String gesture) {
        // Uses the same append scheme as addUploadFlag, but under the cloud-path key, so the two
        // records stay apart for the same user.
        String gesturePaths = CXPreferencesHelper.readString(CXApplication.mAppContext, KEY_GESTURE_CLOUD_FLAG + userId, "");
        String newPaths = gesturePaths + CXDigestUtils.encode(gesture, "MD5") + "_";
        CXPreferencesHelper.saveString(CXApplication.mAppContext, KEY_GESTURE_CLOUD_FLAG + userId, newPaths);
    }

    /**
     * 清空手势密码云端路径标记
     */
    public static void clearCloudFlags(String userId) {
        CXPreferencesHelper.saveString(CXApplication.mAppContext, KEY_GESTURE_CLOUD_FLAG + userId, "");
    }

    /**
     * 判断手势密码路径是否存在
     */
    public static boolean isGestureHasCloudPath(String userId, String gesture) {
        String cloudFlags = CXPreferencesHelper.readString(CXApplication.mAppContext, KEY_GESTURE_CLOUD_FLAG + userId, "");
        // Checks the cloud-path record only; a gesture flagged only through addUploadFlag is not
        // found here.
        return cloudFlags.contains(CXDigestUtils.encode(gesture, "MD5"));
    }
}
