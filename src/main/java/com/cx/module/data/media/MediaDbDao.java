/*
 * Looks up one file's row in the device's external media store by its absolute path and copies its
 * path, display name, size and modification time into a FileInfo.
 */
package com.cx.module.data.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cx.base.model.FileInfo;
import com.cx.tools.loglocal.CXLog;

public class MediaDbDao {

    private final static String TAG = "MediaDbDao";

    /**
     * Returns the first matching row only, and null when there is no match or the query throws,
     * after logging it; the cursor is closed on every path.
     */
    public static FileInfo query(Context context, String filePath) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://media/external/file/");
            cursor = context.getContentResolver().query(uri, null,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{
                            filePath
                    }, null);
            if (cursor == null || !cursor.moveToFirst()){
                return null;
            }
            int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int fileNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            // MediaStore keeps DATE_MODIFIED in seconds, so this value is not in milliseconds like
            // File.lastModified.
            int lastModifiedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            FileInfo info = new FileInfo();
            info.setPath(cursor.getString(pathIndex));
            info.setFileName(cursor.getString(fileNameIndex));
            info.setSize(cursor.getLong(sizeIndex));
            info.setLastModified(cursor.getLong(lastModifiedIndex));
            return info;
        } catch (Exception ex) {
            CXLog.e(TAG, "queryImages,ex" + ex);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

}
