/*
 * Reads, renames and deletes audio rows in the Android MediaStore and maps each row into a
 * MusicModel. Every query method copies the cursor columns into the model field by field and
 * stores "unknown" when the artist is empty. The list queries pass each model through an optional
 * DataFilter, and after the cursor is closed they ask the MediaStore to delete each row the filter
 * rejected, so a read can also shrink the media index. The rename methods rewrite the MediaStore
 * row before renaming the file on disk, and they write the old values back when the file rename
 * fails.
 */
package com.cx.module.data.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.cx.base.utils.CXRingHelper;
import com.cx.base.utils.CXStringUtils;
import com.cx.module.data.R;
import com.cx.module.data.center.DataFilter;
import com.cx.module.data.model.MusicModel;
import com.cx.module.data.utils.ArrayUtils;
import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers. Each call works on the resolver or context passed in, and nothing is
 * cached between calls apart from the log tag.
 */
public class MusicDbDao {

    private static final String TAG = "MusicDbDao";

    /**
     * Looks up the external-volume audio row whose DATA equals path exactly and maps the first
     * matching row to a MusicModel. Returns null when nothing matches, when the resolver returns
     * no cursor, or when any step throws. The cursor is closed in finally on every path.
     */
    public static MusicModel queryMusic(ContentResolver resolver, String path) {
        MusicModel entity = null;
        Cursor cur = null;
        try {
            cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Audio.Media.DATA+"=?", new String[]{path}, null);
            // moveToFirst is false for an empty cursor, so a path with no row leaves entity null
            // and the method returns null.
            if (cur != null && cur.moveToFirst()) {
                // The projection is null, so every column comes back, and the indexes are looked
                // up by name once before any value is read.
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int pathColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int nameColumn = cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int sizeColumn = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int dateColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                int albumIdColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int modifyColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumNameColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                entity = new MusicModel();

                entity._id = cur.getInt(idColumn);
                entity.setPath(cur.getString(pathColumn));
                entity.setTitle(cur.getString(titleColumn));
                entity.setFileName(cur.getString(nameColumn));
                entity.setSize(cur.getLong(sizeColumn));
                entity.setLastModified(cur.getLong(modifyColumn));
                // data_added takes DATE_ADDED, while the lastModified setter above takes
                // DATE_MODIFIED; the two are separate values.
                entity.data_added = cur.getLong(dateColumn);
                entity.album_id = cur.getInt(albumIdColumn);
                entity.setDuration(cur.getLong(durationColumn));
                entity.setAlbum(cur.getString(albumNameColumn));
                String artist = cur.getString(artistColumn);
                // A null or empty ARTIST becomes the literal "unknown", so this mapping never
                // hands an empty artist to callers.
                if (TextUtils.isEmpty(artist)) {
                    entity.setArtist("unknown");
                } else {
                    entity.setArtist(cur.getString(artistColumn));
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and reported as null, which is the same result as a missing
            // row, so callers cannot tell the two apart.
            CXLog.e(TAG, "queryMusic,ex" + ex);
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return entity;
    }

    /**
     * Uses the same mapping as the path lookup but matches on _ID, which is bound as its decimal
     * text; for example, 42 becomes the argument "42".
     */
    public static MusicModel queryMusic(Context ctx, long musicId) {
        ContentResolver contentResolver = ctx.getContentResolver();
        MusicModel entity = null;
        Cursor cur = null;
        try {
            cur = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.Media._ID + " = ?",
                    new String[] { "" + musicId }, null);
            if (cur != null && cur.moveToFirst()) {

                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int pathColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int nameColumn = cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int sizeColumn = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int dateColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                int albumIdColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int modifyColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumNameColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                entity = new MusicModel();

                entity._id = cur.getInt(idColumn);
                entity.setPath(cur.getString(pathColumn));
                entity.setTitle(cur.getString(titleColumn));
                entity.setFileName(cur.getString(nameColumn));
                entity.setSize(cur.getLong(sizeColumn));
                entity.setLastModified(cur.getLong(modifyColumn));
                entity.data_added = cur.getLong(dateColumn);
                entity.album_id = cur.getInt(albumIdColumn);
                entity.setDuration(cur.getLong(durationColumn));
                entity.setAlbum(cur.getString(albumNameColumn));
                String artist = cur.getString(artistColumn);
                if (TextUtils.isEmpty(artist)) {
                    entity.setArtist("unknown");
                } else {
                    entity.setArtist(cur.getString(artistColumn));
                }
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryMusic,ex" + ex);
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return entity;
    }

    /**
     * Matches segment against _ID exactly as given, so it must be the decimal id text. Any other
     * text matches no row and the method returns null.
     */
    public static MusicModel queryMusicBySegment(ContentResolver resolver, String segment) {
        MusicModel entity = null;

        Cursor cur = null;
        try {
            cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Audio.Media._ID+"=?", new String[]{segment}, null);
            if (cur != null && cur.moveToFirst()) {
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int pathColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int nameColumn = cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int sizeColumn = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int dateColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                int albumIdColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int modifyColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumNameColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                entity = new MusicModel();

                entity._id = cur.getInt(idColumn);
                entity.setPath(cur.getString(pathColumn));
                entity.setTitle(cur.getString(titleColumn));
                entity.setFileName(cur.getString(nameColumn));
                entity.setSize(cur.getLong(sizeColumn));
                entity.setLastModified(cur.getLong(modifyColumn));
                entity.data_added = cur.getLong(dateColumn);
                entity.album_id = cur.getInt(albumIdColumn);
                entity.setDuration(cur.getLong(durationColumn));
                entity.setAlbum(cur.getString(albumNameColumn));
                String artist = cur.getString(artistColumn);
                if (TextUtils.isEmpty(artist)) {
                    entity.setArtist("unknown");
                } else {
                    entity.setArtist(cur.getString(artistColumn));
                }
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryMusic,ex" + ex);
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return entity;
    }

    /**
     * Deletes the external rows whose DATA equals path and returns true only when the resolver
     * reports at least one deleted row. Exceptions are logged and give false.
     */
    public static boolean delete(ContentResolver resolver, String path) {
        boolean isOK = false;
        try {
            int count = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{path});
            isOK = count > 0;
        } catch (Exception ex) {
            CXLog.e(TAG, "deleteMusic,ex" + ex);
        }
        return isOK;
    }

    /**
     * Uses the model's path, so a null music throws inside the try and the method returns false.
     */
    public static boolean delete(ContentResolver resolver, MusicModel music) {
        boolean isOK = false;
        try {
            String path = music.getPath();
            int count = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{path});
            isOK = count > 0;
        } catch (Exception ex) {
            CXLog.e(TAG, "deleteMusic,ex" + ex);
        }
        return isOK;
    }

    /**
     * Deletes by _ID. This variant has no catch, so any exception from the resolver reaches the
     * caller instead of turning into false.
     */
    public static boolean delete(Context context, long musicId) {
        int count = 0;
        ContentResolver contentResolver = context.getContentResolver();
        count = contentResolver.delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?",
                new String[]{"" + musicId});
        return count > 0;
    }

    /**
     * The MediaStore row is updated first, and the file on disk is renamed only if the update
     * matched a row. If renameTo fails, the row is restored to the old path and false is returned.
     */
    public static boolean renameMusic(ContentResolver resolver, String path, String title, String name, String newPath) {
        boolean isOK = false;
        try {
            // With no title, the title is taken from name minus its last extension, but only when
            // that dot is past index 1. For example, "song.mp3" gives "song", while "a.mp3" (dot
            // at index 1) leaves title empty. A null name throws here, and the method returns
            // false.
            if (TextUtils.isEmpty(title)) {
                int l_index = name.lastIndexOf(".");
                if (l_index > 1) {
                    title = name.substring(0, l_index);
                }
            }
            File oldFile = null;
            // With no newPath, the file keeps its folder and takes the new name: path
            // "/music/old.mp3" with name "new.mp3" gives "/music/new.mp3". oldFile is kept so the
            // rename step below can reuse it.
            if (TextUtils.isEmpty(newPath)) {
                oldFile = new File(path);
                String l_parentPath = oldFile.getParent();
                newPath = l_parentPath + File.separator + name;
            }

            // The current row is read before the update so that its title and _ID are still
            // available for the rollback. If no row is found, oldMusic is null and no rollback can
            // happen.
            MusicModel oldMusic = queryMusic(resolver, path);
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Audio.Media.TITLE, title);
            contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
            contentValues.put(MediaStore.Audio.Media.DATA, newPath);
            // The update matches on the old DATA value, so it must run before anything else
            // changes the path. count is the number of rows rewritten, and zero leaves the file
            // untouched.
            int count = resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    contentValues,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{path});
            isOK = count > 0;

            if (isOK) {

                // Reuses the File built above when newPath was derived; otherwise it builds one
                // from the old path.
                File file = oldFile != null ? oldFile : new File(path);
                File newFile = new File(newPath);
                // File.renameTo signals failure by returning false rather than throwing, so the
                // return value is the only sign that the disk and the MediaStore now disagree.
                if (!file.renameTo(newFile)) {
                    isOK = false;
                    if (oldMusic != null) {
                        // The rollback restores the old title, the on-disk file name and the old
                        // path. It matches on the _ID read earlier, because DATA now holds
                        // newPath. Its row count is not checked, and isOK stays false whatever the
                        // rollback returns.
                        ContentValues revertValues = new ContentValues();
                        revertValues.put(MediaStore.Audio.Media.TITLE, oldMusic.getTitle());
                        revertValues.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
                        revertValues.put(MediaStore.Audio.Media.DATA, path);
                        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                revertValues,
                                MediaStore.Audio.Media._ID + "=?",
                                new String[]{"" + oldMusic.getId()});
                    }
                }
            }

        } catch (Exception ex) {
            // isOK keeps whatever value it held when the exception was thrown.
            CXLog.e(TAG, "renameMusic,ex" + ex);
        }
        return isOK;
    }

    /**
     * Renames using a model: the display name and title are derived from newPath, and the row is
     * matched on music's _ID rather than its path. Returns false when music is null, newPath is
     * empty or has no '/', the update matches no row, or the file rename fails.
     */
    public static boolean renameMusic(ContentResolver resolver, MusicModel music, String newPath) {
        boolean isOK = false;
        try {
            if (music != null && !TextUtils.isEmpty(newPath)) {
                // newPath must contain a '/'. Everything after the last slash becomes the display
                // name; for example, "/music/new.mp3" gives "new.mp3".
                int l_index = newPath.lastIndexOf("/");
                if (l_index < 0) {
                    return false;
                }
                String name = newPath.substring(l_index + 1);
                String title = name;
                // The title drops the last extension, so "new.mp3" gives "new". A name without a
                // dot keeps the whole name as its title, and ".mp3" gives an empty title.
                int l_index2 = name.lastIndexOf(".");
                if (l_index2 >= 0) {
                    title = name.substring(0, l_index2);
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.Media.TITLE, title);
                contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
                contentValues.put(MediaStore.Audio.Media.DATA, newPath);
                int count = resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        contentValues,
                        MediaStore.Audio.Media._ID + "=?",
                        new String[]{"" + music.getId()});

                // music.getPath() is the source for both the file rename and the rollback, so the
                // model must still describe the file as it was before this call.
                File file = new File(music.getPath());
                if (count > 0) {
                    File newFile = new File(newPath);
                    isOK = file.renameTo(newFile);
                    // On failure the row is written back from the model's own title, file name and
                    // path, matched on the same _ID. isOK is already false at this point.
                    if (!isOK) {
                        ContentValues revertValues = new ContentValues();
                        revertValues.put(MediaStore.Audio.Media.TITLE, music.getTitle());
                        revertValues.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
                        revertValues.put(MediaStore.Audio.Media.DATA, music.getPath());
                        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                revertValues,
                                MediaStore.Audio.Media._ID + "=?",
                                new String[]{"" + music.getId()});
                    }
                }
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "renameMusic,ex" + ex);
        }
        return isOK;
    }

    /**
     * Reads every audio row on the external volume into models and gives each one a firstLetter
     * computed from its title. With a filter, rejected rows are left out of the result and then
     * deleted from the MediaStore by path. On an exception the models gathered so far are
     * returned, never null.
     */
    public static ArrayList<MusicModel> queryAllMusic(ContentResolver resolver, DataFilter<MusicModel> filter) {
        ArrayList<MusicModel> musicModels = new ArrayList<MusicModel>();
        ArrayList<MusicModel> invalidMusicModels = new ArrayList<MusicModel>();
        Cursor cur = null;
        try {
            cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int pathColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int nameColumn = cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int sizeColumn = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int dateColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                int modifyColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                int albumIdColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumNameColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                MusicModel entity;
                // The do-while runs at least once, which is correct here because moveToFirst has
                // already confirmed a first row.
                do {
                    entity = new MusicModel();

                    entity._id = cur.getInt(idColumn);
                    entity.setPath(cur.getString(pathColumn));
                    entity.setTitle(cur.getString(titleColumn));
                    entity.setFileName(cur.getString(nameColumn));
                    entity.setSize(cur.getLong(sizeColumn));
                    entity.setLastModified(cur.getLong(modifyColumn));
                    entity.data_added = cur.getLong(dateColumn);
                    entity.album_id = cur.getInt(albumIdColumn);
                    entity.setDuration(cur.getLong(durationColumn));
                    entity.setAlbum(cur.getString(albumNameColumn));
                    String artist = cur.getString(artistColumn);
                    if (TextUtils.isEmpty(artist)) {
                        entity.setArtist("unknown");
                    } else {
                        entity.setArtist(cur.getString(artistColumn));
                    }

                    // This is the only query in the class that fills firstLetter; models from the
                    // other methods leave it unset.
                    entity.firstLetter = CXStringUtils.getFirstLetter(entity.getTitle());
                    if (filter!=null) {
                        if (!filter.isValid(entity)) {
                            invalidMusicModels.add(entity);
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // the cursor still moves past the rejected row.
                            continue;
                        }
                    }
                    musicModels.add(entity);
                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryMusicAll,ex" + ex);
        } finally {
            if (cur != null) {
                cur.close();
            }

            // Deletion runs in finally after the cursor is closed, so it also covers rows rejected
            // before an exception. Each row goes through delete(resolver, model), which matches on
            // DATA and logs its own failures.
            if (invalidMusicModels.size() > 0) {
                for (MusicModel model : invalidMusicModels) {
                    delete(resolver, model);
                }
            }
        }
        return musicModels;
    }



    /**
     * 去媒体库查询音频文件
     *
     * @param resolver  内容解析者
     * @return 已经封装为MusicModel的音频数据
     */
    public static ArrayList<MusicModel> queryInternal(ContentResolver resolver, String folder, DataFilter<MusicModel> filter) {
        // Queries the internal volume for rows whose DATA contains folder anywhere; for example,
        // "/ringtones/" matches ".../media/audio/ringtones/x.ogg". Any % or _ inside folder acts
        // as a LIKE wildcard, and a null folder is concatenated as the text "null".
        ArrayList<MusicModel> musicModels = new ArrayList<MusicModel>();
        ArrayList<MusicModel> invalidMusicModels = new ArrayList<MusicModel>();
        Cursor cur = null;
        try {
            cur = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    null, MediaStore.Audio.Media.DATA+" like ?", new String[]{"%"+folder+"%"}, null);
            if (cur != null && cur.moveToFirst()) {
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int pathColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int nameColumn = cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int sizeColumn = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int dateColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                int albumIdColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int modifyColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumNameColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                MusicModel entity;
                do {
                    entity = new MusicModel();

                    entity._id = cur.getInt(idColumn);
                    entity.setPath(cur.getString(pathColumn));
                    entity.setTitle(cur.getString(titleColumn));
                    entity.setFileName(cur.getString(nameColumn));
                    entity.setSize(cur.getLong(sizeColumn));
                    entity.setLastModified(cur.getLong(modifyColumn));
                    entity.data_added = cur.getLong(dateColumn);
                    entity.album_id = cur.getInt(albumIdColumn);
                    entity.setDuration(cur.getLong(durationColumn));
                    entity.setAlbum(cur.getString(albumNameColumn));
                    String artist = cur.getString(artistColumn);
                    if (TextUtils.isEmpty(artist)) {
                        entity.setArtist("unknown");
                    } else {
                        entity.setArtist(cur.getString(artistColumn));
                    }

                    // A null filter accepts every row. Otherwise each row goes either to the
                    // result or to the list of rows to delete.
                    if (filter==null) {
                        musicModels.add(entity);
                    } else {
                        if (filter.isValid(entity)) {
                            musicModels.add(entity);
                        } else {
                            invalidMusicModels.add(entity);
                        }
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryMusicAll,ex" + ex);
        } finally {
            if (cur != null) {
                cur.close();
            }

            // Rejected rows are removed from INTERNAL_CONTENT_URI by their _ID.
            if (invalidMusicModels.size() > 0) {
                for (MusicModel model : invalidMusicModels) {
                    try {
                        // Each delete has its own try, so one failing row does not stop the rest
                        // from being removed.
                        resolver.delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media._ID + "=?",
                                new String[]{"" + model._id});
                    } catch (Exception ex) {
                        CXLog.e(TAG, "deleteMusic,ex" + ex);
                    }
                }
            }
        }

        // The whole result list is logged through the list's toString, which covers every model it
        // holds.
        CXLog.d(TAG, "inbox:"+musicModels);
        return musicModels;
    }

    /**
     * 去媒体库查询音频文件
     *
     * @param resolver  内容解析者
     * @return 已经封装为MusicModel的音频数据
     */
    public static ArrayList<MusicModel> queryBySubPath(ContentResolver resolver, String subPath, DataFilter<MusicModel> filter) {
        // Uses the same substring LIKE match as queryInternal, but on the external volume.
        // Rejected rows are deleted by path through delete(resolver, model) rather than by _ID.
        ArrayList<MusicModel> musicModels = new ArrayList<MusicModel>();
        ArrayList<MusicModel> invalidMusicModels = new ArrayList<MusicModel>();
        Cursor cur = null;
        try {
            cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Audio.Media.DATA+" like ?", new String[]{"%"+subPath+"%"}, null);
            if (cur != null && cur.moveToFirst()) {
                int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int pathColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int nameColumn = cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int sizeColumn = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int dateColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                int albumIdColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int modifyColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumNameColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                MusicModel entity;
                do {
                    entity = new MusicModel();

                    entity._id = cur.getInt(idColumn);
                    entity.setPath(cur.getString(pathColumn));
                    entity.setTitle(cur.getString(titleColumn));
                    entity.setFileName(cur.getString(nameColumn));
                    entity.setSize(cur.getLong(sizeColumn));
                    entity.setLastModified(cur.getLong(modifyColumn));
                    entity.data_added = cur.getLong(dateColumn);
                    entity.album_id = cur.getInt(albumIdColumn);
                    entity.setDuration(cur.getLong(durationColumn));
                    entity.setAlbum(cur.getString(albumNameColumn));
                    String artist = cur.getString(artistColumn);
                    if (TextUtils.isEmpty(artist)) {
                        entity.setArtist("unknown");
                    } else {
                        entity.setArtist(cur.getString(artistColumn));
                    }

                    // A null filter keeps every row. Rows the filter rejects are collected and
                    // deleted in finally.
                    if (filter==null) {
                        musicModels.add(entity);
                    } else {
                        if (filter.isValid(entity)) {
                            musicModels.add(entity);
                        } else {
                            invalidMusicModels.add(entity);
                        }
                    }

                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "queryMusicAll,ex" + ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (invalidMusicModels.size() > 0) {
                for (MusicModel model : invalidMusicModels) {
                    delete(resolver, model);
                }
            }
        }
        CXLog.d(TAG, "inbox:"+musicModels);
        return musicModels;
    }

    /**
     * 去媒体库查询音频文件,返回匹配列表
     * @param musicIds  nid
     * @param filter  内容过滤器
     * @return 已经封装为MusicModel的音频数据
     */
    public static ArrayList<MusicModel> queryMusicByIds(ContentResolver resolver, ArrayList<Long> musicIds, DataFilter<MusicModel> filter) {
        // Returns null rather than an empty list for a null or empty id list, while non-empty
        // input always yields a list, possibly empty.
        if (musicIds==null || musicIds.isEmpty()) {
            return null;
        }
        ArrayList<MusicModel> musicModels = new ArrayList<MusicModel>();
        // Each chunk that ArrayUtils.split yields for a size of 50 becomes its own query, so one
        // query binds only as many arguments as its chunk holds.
        for(List<Long> childNids: ArrayUtils.split(musicIds,50)) {
            StringBuilder where = new StringBuilder();
            StringBuilder nidsStr = new StringBuilder();
            // Builds one placeholder per id and the matching comma-separated id text. For ids 7,
            // 12 and 30, the selection becomes "_id in (?,?,?)" and the text "7,12,30" is split
            // back into three argument strings.
            for (int i=0; i<childNids.size(); i++) {
                Long id = childNids.get(i);
                where.append("?");
                nidsStr.append(id);
                if (i<childNids.size()-1) {
                    where.append(",");
                    nidsStr.append(",");
                }
            }
            CXLog.d(TAG, "where:"+where+" childNids:"+nidsStr);
            ArrayList<MusicModel> invalidMusicModels = new ArrayList<MusicModel>();
            Cursor cur = null;
            try {
                // The ids reach the query only as bound arguments, so their values are never
                // pasted into the selection itself.
                cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, MediaStore.Audio.Media._ID+" in ("+where+")", nidsStr.toString().split(","), null);
                if (cur != null && cur.moveToFirst()) {
                    int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                    int pathColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int nameColumn = cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                    int sizeColumn = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    int dateColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                    int modifyColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                    int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    int albumNameColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                    MusicModel entity;
                    do {
                        entity = new MusicModel();

                        entity._id = cur.getInt(idColumn);
                        // fileID joins the model's type text and the row id with an underscore, so
                        // _id 42 gives "<type>_42". It is set right after the id is read.
                        entity.setFileID(entity.getType().toString()+"_"+entity._id);
                        entity.setPath(cur.getString(pathColumn));
                        entity.setTitle(cur.getString(titleColumn));
                        entity.setFileName(cur.getString(nameColumn));
                        entity.setSize(cur.getLong(sizeColumn));
                        entity.setLastModified(cur.getLong(modifyColumn));
                        entity.data_added = cur.getLong(dateColumn);
                        entity.setDuration(cur.getLong(durationColumn));
                        entity.setAlbum(cur.getString(albumNameColumn));
                        String artist = cur.getString(artistColumn);
                        if (TextUtils.isEmpty(artist)) {
                            entity.setArtist("unknown");
                        } else {
                            entity.setArtist(cur.getString(artistColumn));
                        }
                        if (filter==null) {
                            musicModels.add(entity);
                        } else {
                            if (filter.isValid(entity)) {
                                musicModels.add(entity);
                            } else {
                                invalidMusicModels.add(entity);
                            }
                        }
                    } while (cur.moveToNext());
                }
            } finally {
                // There is no catch here, so a failing query propagates to the caller after the
                // cursor is closed. Models gathered from earlier chunks are not returned in that
                // case.
                if (cur != null) {
                    cur.close();
                }
                // Rejected rows are deleted per chunk, right after that chunk's cursor closes and
                // before the next chunk is queried.
                if (invalidMusicModels.size() > 0) {
                    for (MusicModel model :invalidMusicModels) {
                        delete(resolver, model);
                    }
                }
            }
        }
        return musicModels;
    }

    /**
     * Passes the path and title to CXRingHelper as the system ringtone type, then immediately
     * shows the setting_success toast. Toast needs a thread with a Looper, so call this from one,
     * such as the main thread.
     */
    public static void setRing(Context mCtx, String ringTitle, String mSoundPath) {
        CXRingHelper.setRingToSys(mCtx, RingtoneManager.TYPE_RINGTONE, mSoundPath, ringTitle);
        Toast.makeText(mCtx, R.string.setting_success, Toast.LENGTH_SHORT).show();
    }
}
