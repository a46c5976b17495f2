/*
 * Reads, counts, deletes, renames and flags image rows in the external MediaStore images table,
 * and turns each row into an ImagesModel. Most query methods follow one pattern: run a query,
 * resolve the column indexes once, walk the cursor building models, pass each model to an optional
 * DataFilter, and close the cursor in finally. In queryImagesInDir, queryImagesNotInDir,
 * queryGroup, queryInternal, queryAllImagesGroup and queryImagesByIds, the models the filter
 * rejects are removed from MediaStore through delete(ContentResolver, ImagesModel) once the cursor
 * is closed. queryAll and queryAllImagesGroup first load getThumbnailMap so they can attach
 * thumbnail paths, and another thread can stop queryAll through a ForceStopObj. The thumbnail
 * helpers look up, drop, fetch and write thumbnail rows and copy EXIF orientation onto thumbnail
 * files, while both collectionImages overloads write the isprivate column while holding the
 * resolver's monitor.
 */
package com.cx.module.data.media;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cx.module.data.center.DataFilter;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.data.utils.ArrayUtils;
import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图片媒体文件数据查找类
 */
public class ImagesDbDao {
    /**
     * Log tag passed as the first argument to every CXLog call in this class.
     */
    private static final String TAG = "ImagesDbDao";
    private static ContentResolver contentResolver;
    private static String path;


    /**
     * 查询图片
     *
     * @param resolver ContentResolver
     * @param path     图片路劲
     * @param dataFilter　查询过滤条件，为空则不做过滤处理
     * @return ArrayList<ImagesModel>
     */
    public static ArrayList<ImagesModel> queryImagesInDir(ContentResolver resolver, String path, DataFilter<ImagesModel> dataFilter) {
        Cursor cursor = null;
        // Holds the models returned to the caller. It stays empty when the query yields no cursor
        // or no rows.
        ArrayList<ImagesModel> modelList = new ArrayList<ImagesModel>();
        // Collects the rows the filter rejects. They are deleted from MediaStore in the finally
        // block after the cursor is closed, so one call both reads the directory and prunes it.
        ArrayList<ImagesModel> delList = new ArrayList<ImagesModel>();
        try {
            // LIKE with the path plus a trailing % is a prefix match on DATA. For path "/x/DCIM"
            // it matches "/x/DCIM/a.jpg" and also "/x/DCIM2/b.jpg", because any text may follow
            // the prefix.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media.DATA + " like ?", new String[]{path + "%"}, null);
            if (cursor == null) {
                return modelList;
            }
            // moveToFirst puts the cursor on the first row. The loop below reads a row before it
            // advances, so an empty result has to return here.
            if (!cursor.moveToFirst()) {
                return modelList;
            }
            // Each index is resolved once per query and reused for every row. getColumnIndex gives
            // -1 for any column name the cursor does not have.
            int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
            int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int column_is_private = cursor.getColumnIndex("isprivate");
            // Reads the current row and then advances. When moveToNext returns false after the
            // last row, the loop ends.
            while (true) {
                ImagesModel model = new ImagesModel();
                model._id = cursor.getInt(coloumn_id);
                model.setPath(cursor.getString(coloumn_path));
                model.setTitle(cursor.getString(coloumn_titile));
                String fileName = cursor.getString(coloumn_filename);
                // When DISPLAY_NAME is null or empty, the name is cut from the path after the last
                // separator. For "/x/DCIM/a.jpg" the index is 7, so the name is "a.jpg". A path
                // with no separator gives -1, so substring(0) keeps the whole path.
                if (fileName == null || fileName.length() == 0) {
                    int index = model.getPath().lastIndexOf(File.separator);
                    fileName = model.getPath().substring(index + 1);
                }
                model.setFileName(fileName);
                model.setSize(cursor.getLong(coloumn_size));
                model.setLastModified(cursor.getLong(coloumn_data_modified));
                model.data_added = cursor.getLong(coloumn_data);
                model.setGroup(cursor.getString(column_NAME_group));
                model.setIsPrivate(cursor.getString(column_is_private));
                // Orientation is read in its own try, so a failure here is only logged and the row
                // is kept with all its other fields.
                try{
                    model.setOrientation(cursor.getInt(orientation));
                } catch (Exception e) {
                    CXLog.d(TAG,"queryImagesInDir,model.path:",model.getPath(),",orientation is error!");
                }

                // A null filter keeps every row. Otherwise isValid decides whether the model goes
                // to the returned list or to the delete list.
                if (dataFilter == null || dataFilter.isValid(model)) {
                    modelList.add(model);
                }else{
                    delList.add(model);
                }

                if (!cursor.moveToNext())
                    break;
            }

        } catch (Exception ex) {
            // Any exception ends the walk. The rows read before it are still returned, and the
            // rejected ones are still deleted in finally.
            CXLog.e(TAG, "queryImagesAll,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Deletion sits in finally, so it also runs when the loop stopped on an exception.
            // Each delete matches its row by the model's DATA path.
            if (delList.size() > 0) {
                for (ImagesModel model : delList) {
                    delete(resolver, model);
                }
            }
        }
        return modelList;
    }

    /**
     * 查询DCIM和huanji目录下图片的数量
     *
     * @param resolver ContentResolver
     * @return int
     */
    public static int queryPhotoCount(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            // Only _ID is projected because just the row count is used. The two LIKE patterns
            // match any path that contains a /DCIM/ or /huanji/ segment. A path matching both
            // patterns is still one row, so it is counted once.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID},
                    MediaStore.Images.Media.DATA + " like ? or " + MediaStore.Images.Media.DATA + " like ?",
                    new String[]{"%/DCIM/%", "%/huanji/%"},
                    null);

            if (cursor == null) {
                return 0;
            }

            // getCount gives the number of matching rows without walking the cursor. finally still
            // closes the cursor after the return value has been taken.
            return cursor.getCount();

        } catch (Exception ex) {
            CXLog.e(TAG, "queryImagesAll,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query threw, so a failure reports a count of 0.
        return 0;
    }

    /**
     * 查询所有图片
     *
     * @param resolver ContentResolver
     * @return ArrayList<ImagesModel>
     */
    @SuppressLint("SimpleDateFormat")
    public static ArrayList<ImagesModel> queryAll(ContentResolver resolver, DataFilter<ImagesModel> dataFilter, boolean isSort,boolean isExif,ForceStopObj stopObj) {
        Cursor cursor = null;
        ArrayList<ImagesModel> modelList = new ArrayList<ImagesModel>();
        try {
            // A null sort order leaves the row order to the provider. With isSort set, the row
            // with the newest DATE_ADDED comes first.
            String sortOrder = null;
            if(isSort){
                sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
            }
            // Thumbnail paths are loaded before the image query, so each row takes its thumbnail
            // from memory instead of running a query per image.
            HashMap<String, String> thumbnailMap = getThumbnailMap(resolver);
            // A stop request raised while the thumbnail map was loading returns the empty list
            // before the image query runs.
            if(stopObj != null && stopObj.mForceStop.get()){
                return modelList;
            }
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, sortOrder);
            if (cursor == null) {
                return modelList;
            }
            if (!cursor.moveToFirst()) {
                return modelList;
            }
            int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
            int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int column_is_private = cursor.getColumnIndex("isprivate");
            while (true) {
                // The flag is polled once per row. When another thread sets it, the loop ends and
                // the models built so far are returned.
                if(stopObj != null && stopObj.mForceStop.get()){
                    break;
                }
                String imgPath = cursor.getString(coloumn_path);
                ImagesModel model = new ImagesModel();
                // Only the path is set before filtering, so a filter passed here can judge nothing
                // but the path. Rejected rows are skipped here without being deleted, unlike in
                // the other filtered queries of this class.
                model.setPath(imgPath);
                if(dataFilter != null){
                    if(!dataFilter.isValid(model)){
                        // A skipped row must still advance the cursor; otherwise the loop would
                        // test the same row again and never end.
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        continue;
                    }
                }
                model._id = cursor.getInt(coloumn_id);
                if (thumbnailMap != null) {
                    // remove is used rather than get, so each thumbnail path goes to one model and
                    // the map shrinks as rows are read. An image with no thumbnail row gets null.
                    model.thumbnailPath = thumbnailMap.remove(model._id + "");
                }
                // With isExif set, data_added comes from the file's EXIF DateTime when that can be
                // read and parsed, and from the DATE_ADDED column otherwise.
                if(isExif){
                    String dataTime = null;
                    try {
                        // Opening the EXIF data reads the image file itself, so this branch costs
                        // one file read per row. A missing or unreadable file leaves dataTime
                        // null.
                        ExifInterface exif = new ExifInterface(imgPath);
                        dataTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CXLog.d(TAG,"dataTime=" + dataTime);
                    if(TextUtils.isEmpty(dataTime)){
                        model.data_added = cursor.getLong(coloumn_data);
                    }else{

                        try {
                            // The pattern matches the colon-separated EXIF date followed by the
                            // time, parsed in the default time zone. Dividing the milliseconds by
                            // 1000 gives seconds, the unit of DATE_ADDED: 1500000000123 ms becomes
                            // 1500000000.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                            long time = sdf.parse(dataTime).getTime() / 1000;
                            model.data_added = time;
                            // A negative result is a time before the epoch, so it is replaced by
                            // the DATE_ADDED column.
                            if(time < 0){
                                model.data_added = cursor.getLong(coloumn_data);
                            }
                        } catch (Exception e) {
                            // Text that does not fit the pattern throws a ParseException here, and
                            // the row falls back to DATE_ADDED.
                            e.printStackTrace();
                            model.data_added = cursor.getLong(coloumn_data);
                        }
                    }
                }else{
                    model.data_added = cursor.getLong(coloumn_data);
                }

                model.setTitle(cursor.getString(coloumn_titile));
                String fileName = cursor.getString(coloumn_filename);
                if (fileName == null || fileName.length() == 0) {
                    int index = model.getPath().lastIndexOf(File.separator);
                    fileName = model.getPath().substring(index + 1);
                }
                model.setFileName(fileName);
                model.setSize(cursor.getLong(coloumn_size));
                model.setLastModified(cursor.getLong(coloumn_data_modified));
                model.setGroup(cursor.getString(column_NAME_group));
                model.setIsPrivate(cursor.getString(column_is_private));
                try{
                    model.setOrientation(cursor.getInt(orientation));
                } catch (Exception e) {
                    CXLog.d(TAG,"queryAll,model.path:",model.getPath(),",orientation is error!");
                }
                // Only rows that passed the filter, or all rows when there is no filter, reach
                // this add.
                modelList.add(model);

                if (!cursor.moveToNext()) {
                    break;
                }

            }

        } catch (Exception ex) {
            // An exception after some rows were read still returns those rows, since the list is
            // returned after finally.
            CXLog.e(TAG, "queryImagesAll,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return modelList;
    }

    @SuppressLint("SimpleDateFormat")
    public static ArrayList<ImagesModel> queryAll(ContentResolver resolver, DataFilter<ImagesModel> dataFilter, boolean isSort) {
         // Shorthand for queryAll that always reads EXIF dates and has no stop object, so it
         // cannot be ended early.
         return queryAll(resolver,dataFilter,isSort,true,null);
    }


    /**
     * 查询不在某个文件夹下面的图片
     *
     * @param resolver ContentResolver
     * @param path     文件夹路径
     * @param dataFilterList 查询过滤条件，为空则不做过滤处理
     * @return ArrayList<ImagesModel>
     */
    public static ArrayList<ImagesModel> queryImagesNotInDir(ContentResolver resolver, String path, DataFilter<ImagesModel> dataFilterList) {
        Cursor cursor = null;
        ArrayList<ImagesModel> modelList = new ArrayList<ImagesModel>();
        ArrayList<ImagesModel> delList = new ArrayList<ImagesModel>();
        try {
            // NOT LIKE with path% keeps every image whose DATA does not start with the path. Under
            // SQL rules a row with a null DATA satisfies neither LIKE nor NOT LIKE, so such rows
            // are left out.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media.DATA + " not like ?", new String[]{path + "%"}, null);
            if (cursor == null) {
                return modelList;
            }
            if (!cursor.moveToFirst()) {
                return modelList;
            }
            // Same column lookup as queryImagesInDir. Indexes for columns the cursor lacks come
            // back as -1.
            int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
            int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int column_is_private = cursor.getColumnIndex("isprivate");

            while (true) {
                ImagesModel model = new ImagesModel();
                model._id = cursor.getInt(coloumn_id);
                model.setPath(cursor.getString(coloumn_path));
                model.setTitle(cursor.getString(coloumn_titile));
                String fileName = cursor.getString(coloumn_filename);
                if (fileName == null || fileName.length() == 0) {
                    int index = model.getPath().lastIndexOf(File.separator);
                    fileName = model.getPath().substring(index + 1);
                }
                model.setFileName(fileName);
                model.setSize(cursor.getLong(coloumn_size));
                model.setLastModified(cursor.getLong(coloumn_data_modified));
                model.data_added = cursor.getLong(coloumn_data);
                model.setGroup(cursor.getString(column_NAME_group));
                model.setIsPrivate(cursor.getString(column_is_private));
                try{
                    model.setOrientation(cursor.getInt(orientation));
                } catch (Exception e) {
                    CXLog.d(TAG,"queryImagesNotInDir,model.path:",model.getPath(),",orientation is error!");
                }
                // Same split as queryImagesInDir: accepted rows are returned, and rejected ones
                // are deleted from MediaStore after the cursor closes.
                if (dataFilterList == null || dataFilterList.isValid(model)) {
                    modelList.add(model);
                }else{
                    delList.add(model);
                }

                if (!cursor.moveToNext())
                    break;
            }

        } catch (Exception ex) {
            CXLog.e(TAG, "queryImagesAll,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (delList.size() > 0) {
                for (ImagesModel model : delList) {
                    delete(resolver, model);
                }
            }
        }
        return modelList;
    }

    /**
     * 查询所有图片并分组
     *
     * @param resolver ContentResolver
     * @param path     查询在某个文件夹下面的图片，为空则不做限制处理
     * @param dataFilterList  查询过滤条件，为空则不做过滤处理
     * @return HashMap<String, List<ImagesModel>>
     */
    public static HashMap<String, List<ImagesModel>> queryGroup(ContentResolver resolver, String path, DataFilter<ImagesModel> dataFilterList) {
        Cursor cursor = null;
        // Keys are BUCKET_DISPLAY_NAME values. HashMap accepts a null key, so images with no
        // bucket name share one group.
        HashMap<String, List<ImagesModel>> groupList = new HashMap<String, List<ImagesModel>>();
        ArrayList<ImagesModel> delList = new ArrayList<ImagesModel>();
        List<ImagesModel> modelList;
        try {
            // The path is wrapped in % on both sides, so it may appear anywhere in DATA. "DCIM"
            // selects both "/x/DCIM/a.jpg" and "/y/old/DCIM/b.jpg".
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media.DATA + " like ?", new String[]{"%" + path + "%"}, null);
            // A null cursor skips the walk, falls through to finally and returns the empty map.
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    return groupList;
                }
                int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int column_is_private = cursor.getColumnIndex("isprivate");
                // do-while fits here because moveToFirst has already placed the cursor on the
                // first row.
                do {
                    String bucketName = cursor.getString(column_NAME_group);
                    ImagesModel model = new ImagesModel();
                    model._id = cursor.getInt(coloumn_id);
                    model.setPath(cursor.getString(coloumn_path));
                    model.setTitle(cursor.getString(coloumn_titile));
                    String fileName = cursor.getString(coloumn_filename);
                    if (fileName == null || fileName.length() == 0) {
                        int index = model.getPath().lastIndexOf(File.separator);
                        fileName = model.getPath().substring(index + 1);
                    }
                    model.setFileName(fileName);
                    model.setSize(cursor.getLong(coloumn_size));
                    model.setLastModified(cursor.getLong(coloumn_data_modified));
                    // DATE_ADDED is stored first as the default. It is replaced below when an EXIF
                    // date parses to a non-negative time.
                    model.data_added = cursor.getLong(coloumn_data);
                    model.setGroup(cursor.getString(column_NAME_group));
                    model.setIsPrivate(cursor.getString(column_is_private));
                    //exif
                    String dataTime = null;
                    // EXIF read failures are swallowed without logging. dataTime stays null, and
                    // the DATE_ADDED value is kept.
                    try {
                        ExifInterface exif = new ExifInterface(model.getPath());
                        dataTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    } catch (Exception e) {
                    }
                    CXLog.d(TAG,"dataTime=" + dataTime);
                    if(TextUtils.isEmpty(dataTime)){
                        model.data_added = cursor.getLong(coloumn_data);
                    }else{
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                            long time = sdf.parse(dataTime).getTime() / 1000;
                            model.data_added = time;
                            if(time < 0){
                                model.data_added = cursor.getLong(coloumn_data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            model.data_added = cursor.getLong(coloumn_data);
                        }
                    }
                    //orientation
                    try{
                        model.setOrientation(cursor.getInt(orientation));
                    } catch (Exception e) {
                        CXLog.d(TAG,"queryGroup,model.path:",model.getPath(),",orientation is error!");
                    }

                    // The bucket's list is created before the filter runs. A bucket whose images
                    // are all rejected therefore still appears as a key with an empty list.
                    modelList = groupList.get(bucketName);
                    if (modelList == null) {
                        modelList = new ArrayList<ImagesModel>();
                        groupList.put(bucketName, modelList);
                    }
                    if (dataFilterList == null || dataFilterList.isValid(model)) {
                        modelList.add(model);
                    }else{
                        delList.add(model);
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            CXLog.e(TAG, "temp_queryImagesAllGroup,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (delList.size() > 0) {
                for (ImagesModel model : delList) {
                    delete(resolver, model);
                }
            }
        }
        return groupList;
    }

    /**
     * 查询图片并分组
     *
     * @param resolver ContentResolver
     * @param path     查询在某个文件夹下面的图片，为空则不做限制处理
     * @param dataFilterList  查询过滤条件，为空则不做过滤处理
     * @return HashMap<String, List<ImagesModel>>
     */
    public static HashMap<String, List<ImagesModel>> queryInternal(ContentResolver resolver, String path, DataFilter<ImagesModel> dataFilterList) {
        Cursor cursor = null;
        HashMap<String, List<ImagesModel>> groupList = new HashMap<String, List<ImagesModel>>();
        List<ImagesModel> modelList;
        ArrayList<ImagesModel> delList = new ArrayList<ImagesModel>();
        try {
            // Same contains-match and grouping as queryGroup, but without EXIF reads, so
            // data_added is always the DATE_ADDED column.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media.DATA + " like ?", new String[]{"%" + path + "%"}, null);
            if (cursor == null) {
                return groupList;
            }
            if (!cursor.moveToFirst()) {
                return groupList;
            }
            int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
            int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int column_is_private = cursor.getColumnIndex("isprivate");

            while (true) {
                String bucketName = cursor.getString(column_NAME_group);
                ImagesModel model = new ImagesModel();
                model._id = cursor.getInt(coloumn_id);
                model.setPath(cursor.getString(coloumn_path));
                model.setTitle(cursor.getString(coloumn_titile));
                String fileName = cursor.getString(coloumn_filename);
                if (fileName == null || fileName.length() == 0) {
                    int index = model.getPath().lastIndexOf(File.separator);
                    fileName = model.getPath().substring(index + 1);
                }
                model.setFileName(fileName);
                model.setSize(cursor.getLong(coloumn_size));
                model.setLastModified(cursor.getLong(coloumn_data_modified));
                model.data_added = cursor.getLong(coloumn_data);
                model.setGroup(cursor.getString(column_NAME_group));
                model.setIsPrivate(cursor.getString(column_is_private));
                try{
                    model.setOrientation(cursor.getInt(orientation));
                } catch (Exception e) {
                    CXLog.d(TAG,"queryInternal,model.path:",model.getPath(),",orientation is error!");
                }

                // As in queryGroup, each group list is created before filtering, so a bucket whose
                // images are all rejected maps to an empty list.
                modelList = groupList.get(bucketName);
                if (modelList == null) {
                    modelList = new ArrayList<ImagesModel>();
                    groupList.put(bucketName, modelList);
                }
                // The nested checks have the same effect as the single condition used in the other
                // queries: with no filter, every row is kept.
                if (dataFilterList != null) {
                    if (dataFilterList.isValid(model)) {
                        modelList.add(model);
                    }else{
                        delList.add(model);
                    }
                } else {
                    modelList.add(model);
                }

                if (!cursor.moveToNext()) {
                    break;
                }


            }

        } catch (Exception ex) {
            CXLog.e(TAG, "temp_queryImagesAllGroup,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (delList.size() > 0) {
                for (ImagesModel model : delList) {
                    delete(resolver, model);
                }
            }

        }
        return groupList;
    }

    /**
     * Returns the stored thumbnail file path for an image id. It returns null when there is no
     * thumbnail row or when the file behind the first row is gone; in the second case the
     * thumbnail rows for that id are deleted before returning.
     */
    public static String hasThumbnail(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        String thumPath = null;
        try {
            String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA};
            // The thumbnail table is matched on IMAGE_ID, and only the first matching row is
            // inspected.
            cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{id + ""},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int imageId = cursor.getInt(0);
                thumPath = cursor.getString(1);
                // A row alone is not enough: the file on disk must exist for its path to be
                // returned.
                File file = new File(thumPath);
                if (!file.exists()) {
                    CXLog.d(TAG, "Test-Data hasThumbnail thumID=" + imageId + ", thumPath=" + thumPath + ", file no exist! delete!");
                    //delete no exist thumb.
                    boolean delReuslt = deleteThumbnail(context, id);
                    CXLog.d(TAG, "Test-Data hasThumbnail result=" + delReuslt);
                    return null;
                } else {
                    CXLog.d(TAG, "Test-Data hasThumbnail thumID=" + imageId + ", thumPath=" + thumPath);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // On an exception, the path read so far is returned after the cursor closes. That path
            // may still be null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumPath;
    }

    /**
     * 删除缩略图
     *
     * @param context Context
     * @param ids     long
     * @return boolean
     */
    private static boolean deleteThumbnail(Context context, long ids) {
        int count = 0;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Deletes all thumbnail rows whose IMAGE_ID equals the id. The result is true only
            // when at least one row was removed, and false on any exception.
            count = contentResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{ids + ""});
        } catch (Exception ex) {
            CXLog.e(TAG, "deleteImages,ex" + ex);
            return false;
        }
        return count > 0;
    }

    /**
     * Fetches a MINI_KIND thumbnail bitmap for the model's id. If hasThumbnail then finds a stored
     * thumbnail file, the full image's EXIF orientation is copied onto it. The bitmap from
     * getThumbnail is returned in either case.
     */
    public static Bitmap insertThumbnail(Context context, ImagesModel node) {
        CXLog.d(TAG, "Test-Data insertThumbnail model._id=" + node._id + ", model.path=" + node.getPath());
        Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), node._id, MediaStore.Images.Thumbnails.MINI_KIND, null);

        // The lookup runs after getThumbnail, so it sees the thumbnail rows as they stand after
        // that call. If the row's file is missing, the lookup also deletes those rows and no
        // orientation is copied.
        String thmPath = hasThumbnail(context, node._id);
        CXLog.d(TAG, "Test-Data insertThumbnail thumbPath=" + thmPath);
        if (thmPath != null) {
            asynPicRotate(node.getPath(), thmPath);
        }
        return thumb;
    }

    /**
     * Copies the EXIF orientation tag from the image file to the thumbnail file, on the calling
     * thread. An image without the tag reads as ORIENTATION_NORMAL and is still copied; only an
     * explicit ORIENTATION_UNDEFINED skips the write. IO errors are printed and otherwise ignored.
     */
    public static void asynPicRotate(String imgPath, String thumbPath) {
        try {
            ExifInterface orignalImgInf = new ExifInterface(imgPath);
            int orientation = orignalImgInf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            CXLog.d(TAG, "Test-Data asynPicRotate path=" + imgPath + ", orientation=" + orientation);
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                return;
            }
            ExifInterface thumbNailImgInf = new ExifInterface(thumbPath);
            // setAttribute changes only the in-memory tag set. saveAttributes then writes it back
            // into the thumbnail file.
            thumbNailImgInf.setAttribute(ExifInterface.TAG_ORIENTATION, orientation + "");
            thumbNailImgInf.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales source to the given width and height and inserts a thumbnail row of the given kind
     * for image id. The scaled bitmap is then written as JPEG into the stream behind the new row.
     * Returns the scaled bitmap, or null when the output stream cannot be opened or written.
     */
    private static final Bitmap StoreThumbnail(
            ContentResolver cr,
            Bitmap source,
            long id,
            float width, float height,
            int kind) {
        // create the matrix to scale it
        Matrix matrix = new Matrix();

        // Separate X and Y factors stretch the bitmap to the exact target size without keeping its
        // aspect ratio. A 400x300 source with width and height 96 gives factors 0.24 and 0.32, so
        // both sides end at 96.
        float scaleX = width / source.getWidth();
        float scaleY = height / source.getHeight();

        matrix.setScale(scaleX, scaleY);

        // The last argument, true, asks for filtered scaling, so the scaled pixels are smoothed
        // rather than sampled.
        Bitmap thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
        // HEIGHT and WIDTH are taken from the scaled bitmap, so they describe the stored thumbnail
        // rather than the source.
        values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());

        Uri uri = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        CXLog.d(TAG, "Test-Data insert-Thumbnails url=" + uri.toString());

        try {
            OutputStream thumbOut = cr.openOutputStream(uri);
            // 100 is the highest quality value that compress accepts for JPEG.
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return thumb;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }

    }

    /*
     * 获得缩略图，一对一关系
     */
    public static HashMap<String, String> getThumbnailMap(ContentResolver cr) {
        // Keys are the image id as a decimal string, the same form as the model._id + "" keys that
        // callers remove. Values are thumbnail file paths.
        HashMap<String, String> hm = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA};
            // There is no selection, so every thumbnail row of every kind is read. When several
            // rows share an IMAGE_ID, the last one read overwrites the others.
            cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    hm.put(cursor.getInt(0) + "", cursor.getString(1));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The map is never null. After a failed query it is empty or holds the rows read before
        // the failure.
        return hm;
    }

    /**
     * Stop flag shared between a caller of queryAll and another thread. Setting mForceStop to true
     * makes queryAll return the models built so far at its next check. AtomicBoolean makes that
     * write visible to the querying thread without a lock.
     */
    public static class ForceStopObj {
        public AtomicBoolean mForceStop = new AtomicBoolean(false);
    }

    /**
     * 查询所有图片并分组
     *
     * @param resolver        ContentResolver
     * @param dataFilterList 查询过滤条件，为空则不做过滤处理
     * @return HashMap<String, List<ImagesModel>>
     */
    public static HashMap<String, List<ImagesModel>> queryAllImagesGroup(ContentResolver resolver, DataFilter<ImagesModel> dataFilterList) {
        Cursor cursor = null;
        HashMap<String, List<ImagesModel>> groupMap = new HashMap<String, List<ImagesModel>>();
        ArrayList<ImagesModel> delList = new ArrayList<ImagesModel>();
        List<ImagesModel> modelList;
        // Loaded outside the try and before the image query, so each row can take its thumbnail
        // path by removing it from the map.
        HashMap<String, String> thumbnailMap = getThumbnailMap(resolver);
        try {
            // No selection and no sort order, so every external image row is read, in the
            // provider's order.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                    int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    // The ORIENTATION index is looked up but not stored, so the models built by
                    // this method have no orientation set.
                    cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    int column_is_private = cursor.getColumnIndex("isprivate");
                    do {

                        String bucketName = cursor.getString(column_NAME_group);

                        ImagesModel model = new ImagesModel();
                        model._id = cursor.getInt(coloumn_id);
                        if (thumbnailMap != null) {
                            // Each thumbnail path is taken out of the map, so it is attached to at
                            // most one model.
                            model.thumbnailPath = thumbnailMap.remove(model._id + "");
                        }
                        model.setPath(cursor.getString(coloumn_path));
                        model.setTitle(cursor.getString(coloumn_titile));
                        String fileName = cursor.getString(coloumn_filename);
                        if (fileName == null || fileName.length() == 0) {
                            int index = model.getPath().lastIndexOf(File.separator);
                            fileName = model.getPath().substring(index + 1);
                        }
                        model.setFileName(fileName);
                        model.setSize(cursor.getLong(coloumn_size));
                        model.setLastModified(cursor.getLong(coloumn_data_modified));
                        model.data_added = cursor.getLong(coloumn_data);
                        model.setGroup(cursor.getString(column_NAME_group));
                        model.setIsPrivate(cursor.getString(column_is_private));

                        // Grouped by bucket name as in queryGroup. A bucket whose images were all
                        // rejected is left with an empty list.
                        modelList = groupMap.get(bucketName);
                        if (modelList == null) {
                            modelList = new ArrayList<ImagesModel>();
                            groupMap.put(bucketName, modelList);
                        }
                        if (dataFilterList != null) {
                            if (dataFilterList.isValid(model)) {
                                modelList.add(model);
                            }else{
                                delList.add(model);
                            }
                        }else{
                            modelList.add(model);
                        }

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    } while (true);
                }
            }


        } catch (Exception ex) {
            CXLog.e(TAG, "temp_queryImagesAllGroup,ex" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (delList.size() > 0) {
                for (ImagesModel model : delList) {
                    delete(resolver, model);
                }
            }

        }
        return groupMap;
    }


    /**
     * 数据库中根据路径查询图片
     * @param resolver　ContentResolver
     * @param path　图片路径
     * @return 图片bean ImagesModel
     */
    public static ImagesModel query(ContentResolver resolver, String path) {
        Cursor cursor = null;
        ImagesModel model = null;
        try {
            // Exact match on DATA. If several rows share the path, only the first becomes a model.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                    int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    int column_is_private = cursor.getColumnIndex("isprivate");

                    model = new ImagesModel();
                    model._id = cursor.getInt(coloumn_id);
                    model.setPath(cursor.getString(coloumn_path));
                    model.setTitle(cursor.getString(coloumn_titile));
                    String fileName = cursor.getString(coloumn_filename);
                    if (fileName == null || fileName.length() == 0) {
                        int index = model.getPath().lastIndexOf(File.separator);
                        fileName = model.getPath().substring(index + 1);
                    }
                    model.setFileName(fileName);
                    model.setSize(cursor.getLong(coloumn_size));
                    model.setLastModified(cursor.getLong(coloumn_data_modified));
                    model.data_added = cursor.getLong(coloumn_data);
                    model.setGroup(cursor.getString(column_NAME_group));
                    model.setIsPrivate(cursor.getString(column_is_private));
                    try{
                        model.setOrientation(cursor.getInt(orientation));
                    } catch (Exception e) {
                        CXLog.d(TAG,"query,model.path:",model.getPath(),",orientation is error!");
                    }
                }
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryImages,ex" + ex);
            // An exception returns null, the same value as when no row matches, so null stands for
            // both cases.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * 数据库中根据id查询图片
     * @param resolver ContentResolver
     * @param id　图片数据库id
     * @return 图片的bean ImagesModel
     */
    public static ImagesModel query(ContentResolver resolver, long id) {
        Cursor cursor = null;
        ImagesModel model = null;
        try {
            // Matches the primary key, with the id passed as a decimal string argument, so at most
            // one row comes back.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media._ID + "=?",
                    new String[]{id+""}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                    int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    int column_is_private = cursor.getColumnIndex("isprivate");

                    model = new ImagesModel();
                    model._id = cursor.getInt(coloumn_id);
                    model.setPath(cursor.getString(coloumn_path));
                    model.setTitle(cursor.getString(coloumn_titile));
                    String fileName = cursor.getString(coloumn_filename);
                    if (fileName == null || fileName.length() == 0) {
                        int index = model.getPath().lastIndexOf(File.separator);
                        fileName = model.getPath().substring(index + 1);
                    }
                    model.setFileName(fileName);
                    model.setSize(cursor.getLong(coloumn_size));
                    model.setLastModified(cursor.getLong(coloumn_data_modified));
                    model.data_added = cursor.getLong(coloumn_data);
                    model.setGroup(cursor.getString(column_NAME_group));
                    model.setIsPrivate(cursor.getString(column_is_private));
                    try{
                        model.setOrientation(cursor.getInt(orientation));
                    } catch (Exception e) {
                        CXLog.d(TAG,"query,model.path:",model.getPath(),",orientation is error!");
                    }
                }
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryImages,ex" + ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * 数据库 根据文件路径删除
     *
     * @param resolver ContentResolver
     * @param imagePath
     * @return boolean 是否有数据改变
     */
    public static boolean delete(ContentResolver resolver, String imagePath) {
        int count = 0;
        try {

            // Removes every images row whose DATA equals imagePath. Returns true if any row was
            // removed, and false for no match or on an exception.
            count = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{imagePath});
        } catch (Exception ex) {
            CXLog.e(TAG, "deleteImages,ex" + ex);
            return false;
        }
        return count > 0;
    }

    /**
     * 数据库 根据id删除
     *
     * @param id
     * @return boolean 是否有数据改变
     */
    public static boolean delete(Context context, long id) {
        int count = 0;
        ContentResolver resolver = context.getContentResolver();
        try {

            // Matches on _ID through the context's resolver. It follows the same true/false rule
            // as the path overload.
            count = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id+""});
        } catch (Exception ex) {
            CXLog.e(TAG, "deleteImages,ex" + ex);
            return false;
        }
        return count > 0;
    }

    /**
     * 数据库中删除图片
     *
     * @param resolver ContentResolver
     * @param model 待删除图片的bean ImagesModel
     * @return boolean 是否有数据改变
     */
    public static boolean delete(ContentResolver resolver, ImagesModel model) {
        // A null model is refused at once. Otherwise the row is matched by the model's path, not
        // its id; this is the overload the filtered queries call to prune rejected rows.
        if(model == null){
            return false;
        }
        int count = 0;
        String filePath = model.getPath();
        try {
            count = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
        } catch (Exception ex) {
            CXLog.e(TAG, "deleteImages,ex" + ex);
            return false;
        }
        return count > 0;
    }

    /**
     * 删除文件对应的媒体数据库中的数据
     *
     * @param resolver
     * @param filePath
     * @return boolean
     */
    public static boolean deleteForPath(ContentResolver resolver, String filePath) {
        // Same delete as delete(ContentResolver, String), but a null path returns false before the
        // resolver is reached.
        if(filePath == null){
            return false;
        }
        int count = 0;
        try {
            count = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
        } catch (Exception ex) {
            CXLog.e(TAG, "deleteImages,ex" + ex);
            return false;
        }
        return count > 0;
    }

    /**
     * 数据库和文件都重命名图片文件
     *　
     * @param resolver ContentResolver
     * @param path　图片文件所在路径
     * @param title　title
     * @param displayName　显示名称
     * @param filePath　文件路径
     * @return　boolean 成功返回true，否则返回false
     */
    public static boolean renameImages(ContentResolver resolver, String path, String title, String displayName, String filePath) {
        try {
            // A missing title is taken from displayName up to its last dot, but only when that dot
            // sits past index 1. "ab.jpg" gives "ab", while "a.jpg" (dot at 1) or a name with no
            // dot leaves the title empty.
            if (TextUtils.isEmpty(title)) {
                int index = displayName.lastIndexOf(".");
                if (index > 1) {
                    title = displayName.substring(0, index);
                }
            }

            File oldFile = null;
            // Without an explicit target, the new path is the old file's directory joined with
            // displayName. "/x/DCIM/a.jpg" with "b.jpg" becomes "/x/DCIM/b.jpg".
            if(TextUtils.isEmpty(filePath)){
                oldFile = new File(path);
                filePath = oldFile.getParent() + File.separator + displayName;
            }

            int count = 0;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, title);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);

            // The row is found by its old DATA value, and TITLE, DISPLAY_NAME and DATA are written
            // in one update.
            count = resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
            // The file is moved only after a row was updated. The result of renameTo is not
            // checked, so the return value reflects only the row update.
            if (count > 0) {
                if(oldFile == null){
                    oldFile = new File(path);
                }
                oldFile.renameTo(new File(filePath));
            }

            return count > 0;
        } catch (Exception ex) {
            // Any exception returns false, for example a null displayName when the title has to be
            // derived from it.
            CXLog.e(TAG, "renameImages,ex" + ex);
        }
        return false;
    }

    /**
     * 重命名图片文件
     *
     * @param resolver
     * @param newfile
     * @param oldfile
     * @return boolean 成功返回true，否则返回false
     */
    public static boolean renameImages(ContentResolver resolver, ImagesModel newfile, ImagesModel oldfile) {
        // Both models are required. newfile supplies the new values, and oldfile supplies the id
        // plus the values used to undo the update.
        if(oldfile == null || newfile == null){
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, newfile.title);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, newfile.getFileName());
            values.put(MediaStore.Images.ImageColumns.DATA, newfile.getPath());

            int count = resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Images.Media._ID +"=?", new String[]{oldfile.getId()+""});

            // The row is matched by the old model's id. The file is renamed only when a row was
            // updated. If the rename then fails, the row is set back and false is returned.
            if (count > 0 && !new File(oldfile.getPath()).renameTo(new File(newfile.getPath()))) {
                // The same ContentValues object is refilled with the old title, file name and path
                // for the undoing update.
                values.put(MediaStore.Images.ImageColumns.TITLE, oldfile.title);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, oldfile.getFileName());
                values.put(MediaStore.Images.ImageColumns.DATA, oldfile.getPath());
                resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                        MediaStore.Images.Media._ID +"=?", new String[]{oldfile.getId()+""});
                return false;
            }
            return count > 0;
        } catch (Exception ex) {
            CXLog.e(TAG, "renameImages,ex" + ex);
        }
        return false;
    }
    /**
     * 根据id查询图片
     *
     * @param resolver
     * @param id
     * @return ImagesModel
     */
    public static ImagesModel queryImageBySegment(ContentResolver resolver, String id) {
        Cursor cursor = null;
        ImagesModel model = null;
        try {
            // Same single-row lookup as query(ContentResolver, long), but the id arrives as a
            // string and goes into the selection argument unchanged.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                    int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    int column_is_private = cursor.getColumnIndex("isprivate");

                    model = new ImagesModel();
                    model._id = cursor.getInt(coloumn_id);
                    model.setPath(cursor.getString(coloumn_path));
                    model.setTitle(cursor.getString(coloumn_titile));
                    String fileName = cursor.getString(coloumn_filename);
                    if (fileName == null || fileName.length() == 0) {
                        int index = model.getPath().lastIndexOf(File.separator);
                        fileName = model.getPath().substring(index + 1);
                    }
                    model.setFileName(fileName);
                    model.setSize(cursor.getLong(coloumn_size));
                    model.setLastModified(cursor.getLong(coloumn_data_modified));
                    model.data_added = cursor.getLong(coloumn_data);
                    model.setGroup(cursor.getString(column_NAME_group));
                    model.setIsPrivate(cursor.getString(column_is_private));
                    try{
                        model.setOrientation(cursor.getInt(orientation));
                    } catch (Exception e) {
                        CXLog.d(TAG,"queryImageBySegment,model.path:",model.getPath(),",orientation is error!");
                    }
                }
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryImages,ex" + ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * 根据id查询图片
     *
     * @param resolver
     * @param ids
     * @return ArrayList<ImagesModel>
     */
    public static ArrayList<ImagesModel> queryImagesByIds(ContentResolver resolver, ArrayList<Long> ids, DataFilter<ImagesModel> filterList) {

        // Null or empty input returns null rather than an empty list. Ids that match no rows
        // return an empty list.
        if(ids == null || ids.isEmpty()){
            return null;
        }
        ArrayList<ImagesModel> models = new ArrayList<ImagesModel>();

        // The id list and the number 50 are passed to ArrayUtils.split. One query runs per
        // returned sub-list, with one ? placeholder per id.
        List<? extends List<Long>> lists = ArrayUtils.split(ids,50);
        String where;
        String nids;
        ArrayList<ImagesModel> delList ;
        for (List<Long> idlist:lists){
            StringBuilder sb = new StringBuilder();
            StringBuilder nb = new StringBuilder();
            // Builds the placeholder text and the argument text together. Ids 3, 7 and 9 give
            // "?,?,?" and "3,7,9", and split(",") then turns the second into the three selection
            // arguments.
            for(int i = 0 ;i < idlist.size(); i ++){
                sb.append("?");
                nb.append(idlist.get(i));
                if(i < idlist.size() - 1){
                    sb.append(",");
                    nb.append(",");
                }
            }
            where = sb.toString();
            nids = nb.toString();
            CXLog.d(TAG,"where:"+ where+" nids:"+nids);
            Cursor cursor = null;
            // A fresh delete list is made for each chunk, so each finally block prunes only that
            // chunk's rejected rows.
            delList = new ArrayList<ImagesModel>();
            // This try has no catch. An exception propagates to the caller once finally has closed
            // the cursor and deleted the chunk's rejected rows.
            try {
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Images.Media._ID + " in (" +where+")", nids.split(","), null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                        int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                        int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                        int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                        int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                        int column_is_private = cursor.getColumnIndex("isprivate");
                        do {
                            ImagesModel model = new ImagesModel();
                            model._id = cursor.getInt(coloumn_id);
                            // The file id joins the model's type text and the row id with an
                            // underscore. It is built when only _id has been set from the row.
                            model.setFileID(model.getType().toString() + "_" + model._id);
                            model.setPath(cursor.getString(coloumn_path));
                            model.setTitle(cursor.getString(coloumn_titile));
                            String fileName = cursor.getString(coloumn_filename);
                            if (fileName == null || fileName.length() == 0) {
                                int index = model.getPath().lastIndexOf(File.separator);
                                fileName = model.getPath().substring(index + 1);
                            }
                            model.setFileName(fileName);
                            model.setSize(cursor.getLong(coloumn_size));
                            model.setLastModified(cursor.getLong(coloumn_data_modified));
                            model.data_added = cursor.getLong(coloumn_data);
                            model.setGroup(cursor.getString(column_NAME_group));
                            model.setIsPrivate(cursor.getString(column_is_private));
                            try{
                                model.setOrientation(cursor.getInt(orientation));
                            } catch (Exception e) {
                                CXLog.d(TAG,"queryImagesByIds,model.path:",model.getPath(),",orientation is error!");
                            }

                            if (filterList == null || filterList.isValid(model)) {
                                models.add(model);
                            }else{
                                delList.add(model);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();

                }
                if (delList.size() > 0) {
                    for (ImagesModel model : delList) {
                        delete(resolver, model);
                    }
                }
            }
        }

        return models;
    }


    /**
     * 收藏图片
     *
     * @param resolver
     * @param model
     * @return boolean
     */
    public static boolean collectionImages(ContentResolver resolver, ImagesModel model) {
        // Holding the resolver's monitor serializes this update with the list overload and with
        // any other code that locks the same resolver instance.
        synchronized (resolver) {
            int update = 0;
            try {
                ContentValues values = new ContentValues();
                values.put("isprivate",model.is_private);
                // Writes the model's is_private value into isprivate for the row with the model's
                // id. Returns true only if a row changed.
                update = resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values,MediaStore.Images.Media._ID + "=?", new String[]{model.getId() + ""});
            } catch (Exception ex) {
                CXLog.e(TAG,"collection"+":"+ex+":"+model.is_private);
                return false;
            }
            return update > 0;
        }
    }

    /**
     * 收藏图片
     *
     * @param resolver
     * @param list
     * @return boolean
     */
    public static boolean collectionImages(ContentResolver resolver, List<ImagesModel> list) {
        // Returns false for a null or empty list, or if an update throws; batches already sent
        // stay applied.
        if(list == null || list.isEmpty()){
            return false;
        }
        synchronized (resolver) {
            try {
                // The loop breaks after the first element, so the first model's is_private value
                // is written to every id in the list.
                ContentValues values = new ContentValues();
                for(ImagesModel model : list){
                    values.put("isprivate",model.is_private);
                    break;
                }

                // update in batches of at most 500 ids per statement
                StringBuffer sb1 = new StringBuffer("");
                // num counts the ids in the current batch, and an update runs when num reaches 500
                // or at the last element. For 1200 models the updates cover 500, 500 and 200 ids;
                // at index 500 the full batch is reset before the next id is added.
                int count = list.size();
                int num = 0;
                for(int i=0;i < count;i ++){
                    if(num == 500){
                        sb1 = new StringBuffer();
                        num = 0;
                    }
                    if(num == 0){
                        // Ids are written into the selection text as numbers, so the update passes
                        // no selection arguments.
                        sb1.append(" _id = "+list.get(i)._id);
                    }else{
                        sb1.append(" or _id = "+list.get(i)._id);
                    }
                    num ++;
                    if(num == 500 || i == (count-1)){
                        // The number of updated rows is not checked. Returning true means only
                        // that no update threw.
                        resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values,sb1.toString(), null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                CXLog.e(TAG,"collection"+":"+ex);
                return false;
            }
            return true;
        }
    }


    /**
     *
     * 查询图片是否是锁定图片
     *
     * @param resolver
     * @param model ImagesModel
     * @return true 存在 false 不存在
     */
    public static boolean isCollectionImage(ContentResolver resolver, ImagesModel model){

        Cursor cursor = null;
        boolean result =false;
        try {
            // All three conditions must hold: isprivate equals "private", DATA equals the model's
            // getImgPath value, and DISPLAY_NAME equals its file name.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "isprivate" + "=? AND " + MediaStore.Images.Media.DATA + "=?" + " AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?",
                    new String[]{"private",model.getImgPath(),model.getFileName()}, null);
            // Any matching row makes the result true. A null cursor or an exception leaves it
            // false.
            if (cursor != null&&cursor.getCount()>0) {
                result =true;
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryImages,ex" + ex);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }



    /**
     *
     * 查询锁定图片
     *
     * @param resolver
     * @param privateId
     * @return ArrayList<ImagesModel>
     */
    public static ArrayList<ImagesModel> queryImageByCollection(ContentResolver resolver,String privateId){
        Cursor cursor = null;
        ArrayList<ImagesModel> models = new ArrayList<ImagesModel>();
        try {
            // Selects the rows whose isprivate equals privateId exactly. No filter is applied
            // here, and nothing is deleted.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "isprivate" + "=?",
                    new String[]{privateId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int coloumn_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int coloumn_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int coloumn_titile = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    int coloumn_filename = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int coloumn_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    int coloumn_data = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    int coloumn_data_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                    int column_NAME_group = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    int column_is_private = cursor.getColumnIndex("isprivate");

                    do {
                        ImagesModel model = new ImagesModel();
                        model._id = cursor.getInt(coloumn_id);
                        model.setPath(cursor.getString(coloumn_path));
                        model.setTitle(cursor.getString(coloumn_titile));
                        String fileName = cursor.getString(coloumn_filename);
                        if (fileName == null || fileName.length() == 0) {
                            int index = model.getPath().lastIndexOf(File.separator);
                            fileName = model.getPath().substring(index + 1);
                        }
                        model.setFileName(fileName);
                        model.setSize(cursor.getLong(coloumn_size));
                        model.setLastModified(cursor.getLong(coloumn_data_modified));
                        model.data_added = cursor.getLong(coloumn_data);
                        model.setGroup(cursor.getString(column_NAME_group));
                        model.setIsPrivate(cursor.getString(column_is_private));
                        try{
                            model.setOrientation(cursor.getInt(orientation));
                        } catch (Exception e) {
                            CXLog.d(TAG,"queryImageBySegment,model.path:",model.getPath(),",orientation is error!");
                        }
                        models.add(model);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryImages,ex" + ex);
            // An exception returns null, while a query with no matching rows returns an empty
            // list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return models;
    }


}
