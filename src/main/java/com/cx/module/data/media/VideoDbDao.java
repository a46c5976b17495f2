/*
 * Reads, filters, deletes and renames rows of the Android MediaStore video table through a
 * ContentResolver, turning each cursor row into a VideoModel. The query methods read rows by path
 * substring, exact path, id or id batch, and build a model from each one. When a DataFilter is
 * given, rows it rejects are kept out of the result and then removed from MediaStore after the
 * cursor is closed. The rename methods first update the row's title, display name and path, then
 * move the file on disk, and call restorePath to put the row's old path back when the move fails.
 * Every method is static and keeps no state between calls.
 */
package com.cx.module.data.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cx.module.data.center.DataFilter;
import com.cx.module.data.model.VideoModel;
import com.cx.module.data.utils.ArrayUtils;
import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 视频文件查询类
 * <p>
 */
public class VideoDbDao {
    /**
     * Log tag used by every CXLog call in this class.
     */
    private static final String TAG = "VideoDbDao";

    //查询所有视频
    public static ArrayList<VideoModel> queryAllVideo
    (ContentResolver resolver, DataFilter<VideoModel> dataFilter) {
        // Collects the models the filter keeps; this is the list returned, including when an
        // exception cuts the loop short.
        ArrayList<VideoModel> videos = new ArrayList<>();
        Cursor cursor = null;
        // Holds rows the filter rejected; they are deleted only after the cursor is closed, in the
        // finally block.
        ArrayList<VideoModel> deleteVideos = new ArrayList<>();
        try {
            // A null projection fetches every column, and a null sort order leaves row order to
            // the provider.
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            // On an empty table moveToFirst is false and an empty list is returned.
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are looked up once before the loop and reused for every row.
                int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int fileNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int fileSizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int addedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int modifiedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int fileTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);

                do {
                    VideoModel videoModel = new VideoModel();
                    // The row id is read with getInt, so it is held in an int-sized value.
                    videoModel._id = cursor.getInt(videoIdIndex);
                    videoModel.setPath(cursor.getString(videoPathIndex));
                    videoModel.setTitle(cursor.getString(videoTitleIndex));
                    videoModel.setFileName(cursor.getString(fileNameIndex));
                    videoModel.setSize(cursor.getLong(fileSizeIndex));
                    // DATE_MODIFIED and DATE_ADDED are read as raw column values with no unit
                    // conversion.
                    videoModel.setLastModified(cursor.getLong(modifiedDateIndex));
                    videoModel.setDuration(cursor.getLong(durationIndex));
                    videoModel.data_added = cursor.getLong(addedDateIndex);
                    videoModel.mimeType = cursor.getString(fileTypeIndex);

                    // A null filter keeps every row; otherwise isValid decides between the result
                    // and the delete list.
                    if (dataFilter == null) {
                        videos.add(videoModel);
                    } else if (dataFilter.isValid(videoModel)) {
                        videos.add(videoModel);
                    } else {
                        deleteVideos.add(videoModel);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // The error is logged and not rethrown, so the caller gets the rows read before the
            // failure.
            CXLog.e(TAG, "queryVideoAll,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // This runs after the cursor is closed and also after an exception, deleting each
            // rejected row through delete(ContentResolver, VideoModel), which matches by the
            // model's path.
            if (deleteVideos.size() > 0) {
                for (VideoModel model : deleteVideos) {
                    delete(resolver, model);
                }
            }
        }
        return videos;
    }


    /**
     * @param path 通过路径查询
     */
    public static ArrayList<VideoModel> queryVideo
    (ContentResolver resolver, String path, DataFilter<VideoModel> dataFilter) {
        ArrayList<VideoModel> videos = new ArrayList<>();
        ArrayList<VideoModel> deleteVideos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The LIKE pattern wraps path in % on both sides, so it matches anywhere in DATA; for
            // example "Movies" matches "/storage/emulated/0/Movies/a.mp4".
            cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Media.DATA + " like ?",
                    new String[]{"%" + path + "%"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int fileNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int fileSizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int addedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int modifiedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int fileTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);

                do {
                    VideoModel videoModel = new VideoModel();
                    videoModel._id = cursor.getInt(videoIdIndex);
                    videoModel.setPath(cursor.getString(videoPathIndex));
                    videoModel.setTitle(cursor.getString(videoTitleIndex));
                    videoModel.setFileName(cursor.getString(fileNameIndex));
                    videoModel.setSize(cursor.getLong(fileSizeIndex));
                    videoModel.setLastModified(cursor.getLong(modifiedDateIndex));
                    videoModel.setDuration(cursor.getLong(durationIndex));
                    videoModel.data_added = cursor.getLong(addedDateIndex);
                    videoModel.mimeType = cursor.getString(fileTypeIndex);

                    // The filter logic is the same as in queryAllVideo: rejected rows are kept out
                    // of the result and deleted afterwards.
                    if (dataFilter == null) {
                        videos.add(videoModel);
                    } else if (dataFilter.isValid(videoModel)) {
                        videos.add(videoModel);
                    } else {
                        deleteVideos.add(videoModel);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryVideoAll,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Rejected rows are removed from the external table by path, the same as in
            // queryAllVideo.
            if (deleteVideos.size() > 0) {
                for (VideoModel model : deleteVideos) {
                    delete(resolver, model);
                }
            }
        }
        return videos;
    }


    /**
     * @param path 通过路径查询
     */
    public static ArrayList<VideoModel> queryInternal
    (ContentResolver resolver, String path, DataFilter<VideoModel> dataFilter) {
        ArrayList<VideoModel> videos = new ArrayList<>();
        ArrayList<VideoModel> deleteVideos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same substring match as queryVideo, but against the internal-storage video table.
            cursor = resolver.query(
                    MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Media.DATA + " like ?",
                    new String[]{"%" + path + "%"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int fileNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int fileSizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int addedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int modifiedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int fileTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);

                do {
                    VideoModel videoModel = new VideoModel();
                    videoModel._id = cursor.getInt(videoIdIndex);
                    videoModel.setPath(cursor.getString(videoPathIndex));
                    videoModel.setTitle(cursor.getString(videoTitleIndex));
                    videoModel.setFileName(cursor.getString(fileNameIndex));
                    videoModel.setSize(cursor.getLong(fileSizeIndex));
                    videoModel.setLastModified(cursor.getLong(modifiedDateIndex));
                    videoModel.setDuration(cursor.getLong(durationIndex));
                    videoModel.data_added = cursor.getLong(addedDateIndex);
                    videoModel.mimeType = cursor.getString(fileTypeIndex);

                    if (dataFilter == null) {
                        videos.add(videoModel);
                    } else if (dataFilter.isValid(videoModel)) {
                        videos.add(videoModel);
                    } else {
                        deleteVideos.add(videoModel);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryVideoAll,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Here rejected rows are deleted by _id against the internal table directly, each
            // delete in its own try, so one failing delete does not stop the rest.
            if (deleteVideos.size() > 0) {
                for (VideoModel model : deleteVideos) {
                    try {
                        resolver.delete(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                                MediaStore.Video.Media._ID + "=?", new String[]{model._id + ""});
                    } catch (Exception ex) {
                        CXLog.e(TAG, "deleteVideo,ex" + ex);
                    }
                }
            }
        }
        return videos;
    }


    /**
     * @param path 通过路径查询
     */
    public static VideoModel queryVideo(ContentResolver resolver, String path) {
        Cursor cursor = null;
        try {
            // Exact match on DATA; when several rows share the path, only the first is turned into
            // a model.
            cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Media.DATA + "=?",
                    new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int fileNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int fileSizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int addedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int modifiedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int fileTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                VideoModel videoModel = new VideoModel();
                videoModel._id = cursor.getInt(videoIdIndex);
                videoModel.setPath(cursor.getString(videoPathIndex));
                videoModel.setTitle(cursor.getString(videoTitleIndex));
                videoModel.setFileName(cursor.getString(fileNameIndex));
                videoModel.setSize(cursor.getLong(fileSizeIndex));
                videoModel.setLastModified(cursor.getLong(modifiedDateIndex));
                videoModel.data_added = cursor.getLong(addedDateIndex);
                videoModel.setDuration(cursor.getLong(durationIndex));
                videoModel.mimeType = cursor.getString(fileTypeIndex);
                // Returns straight from inside the try; the finally block still closes the cursor.
                return videoModel;
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryVideo,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null means no matching row, or a query or read failure that was logged.
        return null;
    }

    /**
     * @param videoId 通过ID查询
     */
    public static VideoModel queryVideo(ContentResolver resolver, long videoId) {
        Cursor cursor = null;
        try {
            // The id is passed as a string selection argument; for example 42 becomes "42".
            cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Media._ID + "=?",
                    new String[]{videoId + ""}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int fileNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int fileSizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int addedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int modifiedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int fileTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                VideoModel videoModel = new VideoModel();
                videoModel._id = cursor.getInt(videoIdIndex);
                videoModel.setPath(cursor.getString(videoPathIndex));
                videoModel.setTitle(cursor.getString(videoTitleIndex));
                videoModel.setFileName(cursor.getString(fileNameIndex));
                videoModel.setSize(cursor.getLong(fileSizeIndex));
                videoModel.setLastModified(cursor.getLong(modifiedDateIndex));
                videoModel.data_added = cursor.getLong(addedDateIndex);
                videoModel.setDuration(cursor.getLong(durationIndex));
                videoModel.mimeType = cursor.getString(fileTypeIndex);
                return videoModel;
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryVideo,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when no row has that id or the query failed.
        return null;
    }

    /**
     * 移除视频
     *
     * @param path 视频路径
     */
    public static boolean delete(ContentResolver resolver, String path) {
        try {
            // Deletes every external video row whose DATA equals path exactly.
            int rows = resolver.delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?",
                    new String[]{path});
            // True when at least one row was removed; a provider exception is logged and gives
            // false.
            return rows > 0;
        } catch (Exception ex) {
            CXLog.e(TAG, "deleteVideo,ex" + ex);
        }
        return false;
    }


    /**
     * @param path     旧路径
     * @param fileName 文件名
     */
    public static boolean renameVideo(ContentResolver resolver, String path, String videoTitle, String fileName, String newPath) {
        try {
            // With no title given, the title is fileName up to its last dot, but only when that
            // dot is past index 1: "clip.mp4" gives "clip", while "a.mp4" or ".mp4" keep the empty
            // title.
            if (TextUtils.isEmpty(videoTitle)) {
                int workIndex = fileName.lastIndexOf(".");
                if (workIndex > 1) {
                    videoTitle = fileName.substring(0, workIndex);
                }
            }
            File orginFile = null;
            // With no newPath given, the new file goes into the old file's folder; for example
            // "/sdcard/Movies/old.mp4" with "new.mp4" gives "/sdcard/Movies/new.mp4".
            if (TextUtils.isEmpty(newPath)) {
                orginFile = new File(path);
                String parentPath = orginFile.getParent();
                newPath = parentPath + File.separator + fileName;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.TITLE, videoTitle);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Video.Media.DATA, newPath);
            // The MediaStore row is changed before the file is moved, and it is matched by its
            // current DATA, so the row must still hold the old path.
            int rows = resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    contentValues, MediaStore.Video.Media.DATA + "=?",
                    new String[]{path});
            // The file on disk is renamed only when at least one row changed, and success also
            // needs the file to end up at newPath; otherwise the row's path is set back.
            boolean isRenameSuccess = rows > 0;
            if (isRenameSuccess) {
                if (orginFile == null) {
                    orginFile = new File(path);
                }
                File newFile = new File(newPath);
                // If renameTo fails but the new file exists and the old one is gone, the file is
                // taken as already moved and the rename counts as a success.
                isRenameSuccess = orginFile.renameTo(newFile) || (newFile.exists() && !orginFile.exists());
                if (!isRenameSuccess) {
                    // When the file move fails, the row's DATA and display name go back to the old
                    // path; the title set above is not restored.
                    restorePath(resolver, newPath, path);
                }
            }
            return isRenameSuccess;
        } catch (Exception ex) {
            // Any exception, including a null fileName reached while deriving the title, is logged
            // and returns false.
            CXLog.e(TAG, "renameMusic,ex" + ex);
        }
        return false;
    }


    /**
     * @param model 原视频
     */
    public static boolean renameVideo(ContentResolver resolver, VideoModel model, String newPath) {
        try {
            // A missing model or empty newPath returns false before anything is changed.
            if (TextUtils.isEmpty(newPath) || model == null) {
                return false;
            }
            ContentValues contentValues = new ContentValues();
            // The name is cut after the last "/"; a newPath with no "/" returns false.
            int nameStartIndex = newPath.lastIndexOf("/");
            if (nameStartIndex < 0) {
                return false;
            }
            // For "/sdcard/Movies/new.mp4" the file name is "new.mp4" and the title becomes "new".
            String fileName = newPath.substring(nameStartIndex + 1);
            String videoTitle = fileName;
            // A name with no dot keeps the whole name as its title, and a leading-dot name such as
            // ".v" gets an empty title.
            int workIndex = fileName.lastIndexOf(".");
            if (workIndex >= 0) {
                videoTitle = fileName.substring(0, workIndex);
            }

            contentValues.put(MediaStore.Video.Media.TITLE, videoTitle);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Video.Media.DATA, newPath);
            // The row is matched by the model's id, not its path, so the update does not depend on
            // the row's current DATA value.
            int rows = resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    contentValues, MediaStore.Video.Media._ID + "=?",
                    new String[]{model.getId() + ""});
            boolean isRenameSuccess = rows > 0;
            if (isRenameSuccess) {
                // The old file location comes from the model's path, so the model must hold the
                // file's current path.
                File file = new File(model.getPath());
                File newFile = new File(newPath);
                // Same success rule as the other rename: either renameTo succeeds or the file is
                // found at newPath and not at the old path.
                isRenameSuccess = file.renameTo(newFile) || (newFile.exists() && !file.exists());
                if (!isRenameSuccess) {
                    // Rolls the row back by matching the newPath just written, so this only finds
                    // the row if the update above set DATA to newPath.
                    restorePath(resolver, newPath, model.getPath());
                }
            }
            return isRenameSuccess;
        } catch (Exception ex) {
            CXLog.e(TAG, "renameVideo,ex" + ex);
        }
        return false;
    }

    /**
     * Finds the row whose DATA is newPath and sets its DATA and DISPLAY_NAME back from oldPath;
     * TITLE is left as it is.
     */
    private static void restorePath(ContentResolver resolver, String newPath, String oldPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.DATA, oldPath);
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, new File(oldPath).getName());
        // Exceptions from this update are not caught here; they reach the calling rename's catch,
        // which logs them and returns false.
        resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                contentValues, MediaStore.Video.Media.DATA + "=?",
                new String[]{newPath});
    }

    //查询单个视频
    public static VideoModel queryVideoBySegment(ContentResolver resolver, String id) {
        Cursor cursor = null;
        try {
            // The id string is passed as the selection argument unchanged, with no parsing.
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Media._ID + "=?", new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int fileNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int fileSizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int addedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int modifiedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int fileTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);

                VideoModel videoModel = new VideoModel();
                videoModel._id = cursor.getInt(videoIdIndex);
                videoModel.setPath(cursor.getString(videoPathIndex));
                videoModel.setTitle(cursor.getString(videoTitleIndex));
                videoModel.setFileName(cursor.getString(fileNameIndex));
                videoModel.setSize(cursor.getLong(fileSizeIndex));
                videoModel.setLastModified(cursor.getLong(modifiedDateIndex));
                videoModel.setDuration(cursor.getLong(durationIndex));
                videoModel.data_added = cursor.getLong(addedDateIndex);
                videoModel.mimeType = cursor.getString(fileTypeIndex);
                // Only the first matching row is used; null is returned below when there is none.
                return videoModel;
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryVideo,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    //移除视频
    public static boolean delete(ContentResolver contentResolver, VideoModel model) {
        // A null model gives false without any query; otherwise the row is deleted by the model's
        // path.
        return model == null ? false : delete(contentResolver, model.getPath());
    }

    public static ArrayList<VideoModel> queryVideoByIds
            (ContentResolver resolver, ArrayList<Long> ids, DataFilter<VideoModel> dataFilter) {
        // A null or empty id list returns null, not an empty list.
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        Cursor cursor = null;
        ArrayList<VideoModel> videos = new ArrayList<VideoModel>();
        // Ids are grouped by ArrayUtils.split with 50, and each group is queried on its own.
        List<List<Long>> splitList = ArrayUtils.split(ids, 50);//queryNew查询分割
        for (List<Long> subList : splitList) {
            StringBuilder where = new StringBuilder();
            StringBuilder nids = new StringBuilder();
            // Builds one "?" per id and, in the same order, a comma-joined id string; for ids [7,
            // 12] this gives "?,?" and "7,12".
            for (int i = 0; i < subList.size(); i++) {
                Long id = subList.get(i);
                where.append("?");
                nids.append(id);
                if (i < subList.size() - 1) {
                    where.append(",");
                    nids.append(",");
                }
            }
            CXLog.d(TAG, "where:" + where + " nids:" + nids);
            ArrayList<VideoModel> deleteVideos = new ArrayList<>();
            try {
                // Splitting the id string on commas gives one argument per placeholder, so [7, 12]
                // becomes "_id in (?,?)" with args "7" and "12".
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Video.Media._ID + " in " + "(" + where + ")",
                        (nids.toString()).split(","), null);

                if (cursor != null && cursor.moveToFirst()) {
                    int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    int videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                    int fileNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    int fileSizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                    int addedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                    int modifiedDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                    int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                    // Unlike the other queries, this loop does not read the MIME type.
                    do {
                        VideoModel videoModel = new VideoModel();
                        videoModel._id = cursor.getInt(videoIdIndex);
                        // The file id joins the model's getType() string and the row id with an
                        // underscore, so id 42 ends in "_42".
                        videoModel.setFileID(videoModel.getType().toString() + "_" + videoModel._id);
                        videoModel.setPath(cursor.getString(videoPathIndex));
                        videoModel.setTitle(cursor.getString(videoTitleIndex));
                        videoModel.setFileName(cursor.getString(fileNameIndex));
                        videoModel.setSize(cursor.getLong(fileSizeIndex));
                        videoModel.setLastModified(cursor.getLong(modifiedDateIndex));
                        videoModel.setDuration(cursor.getLong(durationIndex));
                        videoModel.data_added = cursor.getLong(addedDateIndex);

                        if (dataFilter == null) {
                            videos.add(videoModel);
                        } else if (dataFilter.isValid(videoModel)) {
                            videos.add(videoModel);
                        } else {
                            deleteVideos.add(videoModel);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                // A failure in one batch is logged and the loop goes on with the next batch, so
                // the result can be missing that batch's rows.
                CXLog.e(TAG, "queryVideoAll,ex" + ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                // Each batch deletes its own rejected rows, by path, as soon as its cursor is
                // closed.
                if (deleteVideos.size() > 0) {
                    for (VideoModel model : deleteVideos) {
                        delete(resolver, model);
                    }
                }
            }
        }
        // Rows from all batches end up in one list, in batch order.
        return videos;
    }


    /**
     * Unlike the other delete methods, this one has no try block, so a provider exception reaches
     * the caller.
     */
    public static boolean delete(Context context, long id) {
        ContentResolver contentResolver = context.getContentResolver();
        // Deletes the external video row with this id and returns true when at least one row was
        // removed.
        int rows = contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media._ID + "=?", new String[]{id + ""});
        return rows > 0;
    }
}
