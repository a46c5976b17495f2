/*
 * Captures and restores the device's default phone ringtone and notification sound. getRingConfs
 * resolves each default URI to a RingConf holding type, file name, path and title, reading either
 * the file URI itself or the first MediaStore row it points to. RingConf converts to and from JSON
 * for storage. restoreRingConfs feeds each saved RingConf to setRingToSys. That method finds the
 * file's MediaStore row by its path and updates its ring flags, or inserts a new row when none is
 * found, and then sets the resulting URI as the system default for that type.
 */
package com.cx.base.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取、设置系统电话铃声和通知铃声
 */
public final class CXRingHelper {

    private static final String TAG = "CXRingHelper";

    /**
     * 恢复铃声配置<br/>
     * @param ringConfList 铃声配置
     */
    public static void restoreRingConfs(Context context, ArrayList<RingConf> ringConfList) {
        // A null list is only logged; an empty list does nothing.
        if (ringConfList != null) {

            CXLog.d(TAG, "restoreRingConfs,ringConfList.size:" + ringConfList.size());

            for (RingConf ringConf : ringConfList) {
                // Entries are applied one by one in list order, so if two share a type the later
                // one ends as the default.
                setRingToSys(context, ringConf.type, ringConf.path, ringConf.title);
            }
        } else {
            CXLog.d(TAG, "restoreRingConfs,ringConfList->null");
        }
    }

    /**
     * 获取设备的铃声配置<br/>
     *
     * @return 铃声配置列表
     */
    public static ArrayList<RingConf> getRingConfs(Context context) {
        ArrayList<RingConf> ringConfList = new ArrayList<RingConf>();

        // 获取电话铃声配置
        try {
            // Each type sits in its own try, so a failure reading the ringtone still lets the
            // notification sound be collected; the list holds zero, one or two entries.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE);
            RingConf ringtoneConf = getRingConfByUri(context, uri);
            if (ringtoneConf != null) {
                // getRingConfByUri leaves type at 0, so the caller sets it after the lookup.
                ringtoneConf.type = RingtoneManager.TYPE_RINGTONE;
                ringConfList.add(ringtoneConf);
            }
            CXLog.d(TAG, "getRingConfs,type= RingtoneManager.TYPE_RINGTONE,ringtoneConf:", ringtoneConf);
        } catch (Exception ex) {
            CXLog.e(TAG, "getRingConfs,RingtoneManager.TYPE_RINGTONE,ex:" + ex);
        }

        // 获取通知铃声配置
        try {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_NOTIFICATION);
            RingConf notificationConf = getRingConfByUri(context, uri);
            if (notificationConf != null) {
                notificationConf.type = RingtoneManager.TYPE_NOTIFICATION;
                ringConfList.add(notificationConf);
            }
            CXLog.d(TAG, "getRingConfs,type= RingtoneManager.TYPE_NOTIFICATION,notificationConf:", notificationConf);
        } catch (Exception ex) {
            CXLog.d(TAG, "getRingConfs,RingtoneManager.TYPE_NOTIFICATION,ex:" + ex);
        }

        return ringConfList;
    }

    /**
     * 通过Uri获取铃声配置<br/>
     * @param uri 铃声uri
     * @return RingConf 铃声配置，不存在则为null
     */
    protected static RingConf getRingConfByUri(Context context, Uri uri) {
        RingConf ringConf = null;
        if (uri != null) {
            // For file URIs no query is made; name and path come from the URI itself.
            if ("file".equals(uri.getScheme())) {
                String name = uri.getLastPathSegment();
                String path = uri.getPath();
                CXLog.d(TAG, "getRingConfByUri,file,name=" + name + ",path=" + path);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
                    ringConf = new RingConf();
                    ringConf.name = name;
                    ringConf.path = path;
                    // The title is the name without its last extension: song.mp3 gives song, while
                    // .tone has its dot at index 0 and keeps the whole name.
                    int index = name.lastIndexOf(".");
                    if (index > 0) {
                        ringConf.title = name.substring(0, index);
                    } else {
                        ringConf.title = name;
                    }
                    return ringConf;
                }
                return null;
            } else {
                // For other schemes only the first row of the query is used.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        ringConf = new RingConf();
                        // getColumnIndexOrThrow throws if the provider lacks a column; the catch
                        // below then turns the result into null.
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        CXLog.d(TAG, "getRingConfByUri,id=" + id + ",title="
                            + title + ",name=" + name + ",path=" + path);
                        ringConf.name = name;
                        ringConf.path = path;
                        ringConf.title = title;
                        return ringConf;
                    } catch (Exception ex) {
                        CXLog.d(TAG, "getRingConfByUri,ex:" + ex.toString());
                        ringConf = null;
                    } finally {
                        // Runs on the return path too, so the cursor is closed whether the row was
                        // read or not.
                        cursor.close();
                    }
                } else if (cursor != null) {
                    // A cursor with no rows is closed here and the method falls through to return
                    // null.
                    cursor.close();
                }
            }
        }
        // Reached for a null URI, a null or empty cursor, or a failed read; ringConf is null in
        // each of these.
        CXLog.d(TAG, "getRingConfByUri,uri:" + uri, ",ringConf:", ringConf);
        return ringConf;
    }

    /**
     * 设置系统铃声<br/>
     * @param type 铃声类型
     * @param path 铃声路径
     * @param title 铃声标题
     * @return 总是返回true
     */

    public static boolean setRingToSys(Context context, int type, String path, String title) {
        // An existing MediaStore row for the path is reused first, so a file already indexed is
        // not added again; only when none matches is a new row inserted.
        Uri newUri = queryAndUpdateRingToMediaStore(context, type, path);
        if (newUri == null) {
            newUri = insertRingToMediaStore(context, type, path, title);
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
        CXLog.d(TAG, "setRingToSys,type=" + type + ",path=" + path + ",ringtoneUri="+newUri);
        // The result does not reflect whether either MediaStore step or setting the default
        // worked.
        return true;
    }

    private static Uri queryAndUpdateRingToMediaStore(Context context, int type, String path) {

        // 查询该已存在的铃声是否有Uri，如果有，在MediaStore中修改为指定的类型，如果没有，则返回null
        Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(path);
        // Rows are matched on the DATA column equal to the exact path string, in the audio table
        // that getContentUriForPath picks for that path.
        Cursor cursor = context.getContentResolver().query(oldUri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The row's first column is used as its id and appended to the table URI to form
                // the returned URI.
                String rowId = cursor.getString(0);
                ContentValues cv = new ContentValues();
                // type is tested as a bit mask against RingtoneManager's type constants; for
                // TYPE_NOTIFICATION (2) only IS_NOTIFICATION becomes true, while the ringtone and
                // alarm flags are written as false.
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, (type & RingtoneManager.TYPE_RINGTONE) != 0);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, (type & RingtoneManager.TYPE_NOTIFICATION) != 0);
                cv.put(MediaStore.Audio.Media.IS_ALARM, (type & RingtoneManager.TYPE_ALARM) != 0);
                // The update uses the same path match as the query; the row count is only logged.
                long rows = context.getContentResolver().update(oldUri, cv, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                Uri newUri = ContentUris.withAppendedId(oldUri, Long.valueOf(rowId));
                CXLog.d(TAG, "queryAndUpdateRingToMediaStore,uri=", oldUri, ",rows=", rows, ",newUri=" + newUri, ",cv:", cv);
                return newUri;
            } else {
                CXLog.d(TAG, "queryAndUpdateRingToMediaStore,have not uri=", oldUri);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    protected static Uri insertRingToMediaStore(Context context, int type, String path, String title) {

        File file = new File(path);
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // An empty title falls back to the file name, so /sdcard/r/bell.ogg with no title is
        // stored as bell.ogg.
        cv.put(MediaStore.Audio.Media.TITLE, TextUtils.isEmpty(title) ? file.getName() : title);
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        cv.put(MediaStore.Audio.Media.IS_RINGTONE, (type & RingtoneManager.TYPE_RINGTONE) != 0);
        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, (type & RingtoneManager.TYPE_NOTIFICATION) != 0);
        cv.put(MediaStore.Audio.Media.IS_ALARM, (type & RingtoneManager.TYPE_ALARM) != 0);
        // IS_MUSIC is cleared so the new row carries only the ring flags chosen by type.
        cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // insert may return null, which then reaches setActualDefaultRingtoneUri unchanged.
        Uri newUri = context.getContentResolver().insert(uri, cv);
        CXLog.d(TAG, "insertRingToMediaStore,newUri=" + newUri + ",type=" + type + ",path=" + path, ",uri=" + uri);
        return newUri;
    }

    /**
     * 铃声配置
     */
    public static class RingConf {

        /**
         * 配置类型：电话铃声、通知铃声、闹钟
         */
        public int type;

        /**
         * 铃声名
         */
        public String name;

        /**
         * 铃声路径
         */
        public String path;

        /**
         * 铃声名用于UI显示
         */
        public String title;

        /**
         * 获取json格式对象
         * @return json格式对象
         */
        public JSONObject toJson() throws JSONException {
            // The keys written here are the ones fromJson reads back.
            JSONObject jo = new JSONObject();
            jo.put("type", this.type);
            jo.put("name", this.name);
            jo.put("path", this.path);
            jo.put("title", this.title);
            return jo;
        }

        /**
         * 从json格式对象构造新对象
         * @param json json格式对象
         * @return RingConf 新对象
         */
        public static RingConf fromJson(JSONObject json) {
            RingConf rc = new RingConf();
            // Missing keys do not throw: type becomes 0 and each string becomes the empty string.
            rc.type = json.optInt("type");
            rc.name = json.optString("name");
            rc.path = json.optString("path");
            rc.title = json.optString("title");
            return rc;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "{type=%d,title=%s,name=%s,path=%s}", type, title, name, path);
        }
    }
}
