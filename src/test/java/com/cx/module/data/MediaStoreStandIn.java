/*
 * Implements the "media" content provider in memory for Robolectric. Each call turns its URI into
 * a table, a media_type filter and an optional row id (Target), ANDs any caller selection onto
 * that, and runs the result against one in-memory SQLite database. Inserts into the files table
 * and scan_file calls fill missing columns from the path and the file on disk, so rows look like
 * those a media scan leaves. install() has to run before any resolver call to the authority.
 */
package com.cx.module.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Test stand-in of the phone's media provider (authority "media"), which Robolectric lacks: one
 * SQLite table of files seen per media type (external or internal images, audio and video, and
 * "file"), the images' thumbnail table, audio albums, and the media scanner's "scan_file" call,
 * which indexes a file from disk as MediaScannerConnection asks. Beside stock columns the table
 * has "isprivate", the column this app's image queries read and its collect action writes.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Created by SQLiteDatabase.create(null), so it lives only in memory and each provider
     * instance starts with empty tables.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Creates a provider instance and registers it under the authority "media"; Robolectric
        // runs its onCreate as part of this.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // One files table serves every media type. The kind in the URI becomes a media_type filter
        // rather than a table of its own. putIfAbsent stores each derived value as a string.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " mime_type TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " orientation INTEGER, width INTEGER, height INTEGER, duration INTEGER, artist TEXT,"
                + " album TEXT, album_id INTEGER, is_ringtone INTEGER, is_notification INTEGER,"
                + " is_alarm INTEGER, is_music INTEGER, isprivate TEXT)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, _data TEXT, album_art TEXT)");
        return true;
    }

    /** The table, the row filter and its arguments that a URI names. */
    private static final class Target {
        String table = "files";
        String where;
        String[] args = new String[0];
        /**
         * 1 for images, 2 for audio, 3 for video, and 0 meaning no type filter.
         */
        int mediaType;

        Target(Uri uri) {
            List<String> seg = uri.getPathSegments();
            // A URI with only the volume segment counts as kind "file", which maps to 0 and so
            // adds no type filter.
            String kind = seg.size() > 1 ? seg.get(1) : "file";
            mediaType = "images".equals(kind) ? 1 : "audio".equals(kind) ? 2 : "video".equals(kind) ? 3 : 0;
            String sub = seg.size() > 2 ? seg.get(2) : "";
            if ("thumbnails".equals(sub)) {
                table = "thumbnails";
                // The thumbnails and albums tables have no media_type column, so the type filter
                // is dropped for them.
                mediaType = 0;
            } else if ("albums".equals(sub)) {
                table = "albums";
                mediaType = 0;
            }
            if (mediaType != 0) {
                and("media_type=?", String.valueOf(mediaType));
            }
            String last = uri.getLastPathSegment();
            // Only an all-digit last segment counts as a row id; a last segment such as "media" or
            // "albums" adds nothing.
            if (last != null && last.matches("\\d+")) {
                and("_id=?", last);
            }
        }

        /**
         * Each clause is wrapped in parentheses so an OR inside a caller's selection cannot bind
         * across the AND. Values are appended in clause order so the positional ? placeholders
         * stay matched to their arguments.
         */
        void and(String clause, String... values) {
            where = where == null ? "(" + clause + ")" : where + " AND (" + clause + ")";
            String[] all = new String[args.length + values.length];
            System.arraycopy(args, 0, all, 0, args.length);
            System.arraycopy(values, 0, all, args.length, values.length);
            args = all;
        }
    }

    private static Target target(Uri uri, String selection, String[] selectionArgs) {
        Target t = new Target(uri);
        if (selection != null) {
            // A null selectionArgs becomes an empty array, so a selection without placeholders
            // still works.
            t.and(selection, selectionArgs == null ? new String[0] : selectionArgs);
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, selection, selectionArgs);
        // With no URI filter and no selection, where stays null, which SQLite reads as every row
        // of the table.
        return db.query(t.table, projection, t.where, t.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert uses only the URI. The filled copy leaves the caller's ContentValues unchanged.
        Target t = new Target(uri);
        ContentValues row = new ContentValues(values);
        if ("files".equals(t.table)) {
            fillFromPath(row, t.mediaType);
        }
        long id = db.insert(t.table, null, row);
        // A failed insert gives id -1 and returns null instead of a row URI.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        return db.update(t.table, values, t.where, t.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        return db.delete(t.table, t.where, t.args);
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type of the first row the URI matches, or null when no row matches.
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The media scanner: (re)indexes one file and answers with its row's URI. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Any method other than scan_file gets an empty Bundle back.
        if (!"scan_file".equals(method)) {
            return out;
        }
        File file = new File(arg);
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_size", file.length());
        // File.lastModified is in milliseconds; dividing by 1000 stores seconds, as fillFromPath
        // does too.
        row.put("date_modified", file.lastModified() / 1000);
        String mime = mimeOf(file.getName());
        // Example: "song.mp3" gets an audio/ MIME type, so type 2 and a URI under audio/media. An
        // unknown extension gives null, type 0 and the plain file URI.
        int type = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                : mime.startsWith("video/") ? 3 : 0;
        Uri base = Uri.parse("content://media/external/" + (type == 1 ? "images/media" : type == 2
                ? "audio/media" : type == 3 ? "video/media" : "file"));
        long id;
        // The lookup by absolute path makes a second scan of the same file update its row instead
        // of adding a duplicate.
        try (Cursor c = db.query("files", new String[] {"_id"}, "_data=?", new String[] {file.getAbsolutePath()},
                null, null, null)) {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (id >= 0) {
            // An existing row gets only its path, size and modification time refreshed; its other
            // columns keep their values.
            db.update("files", row, "_id=?", new String[] {String.valueOf(id)});
        } else {
            fillFromPath(row, type);
            id = db.insert("files", null, row);
        }
        // The row's URI, new or existing, comes back under EXTRA_STREAM, built on the base chosen
        // from the file's type.
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(base, id));
        return out;
    }

    private static String mimeOf(String name) {
        // For a name without a dot, lastIndexOf gives -1, so the whole name is taken as the
        // extension.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /** Fills what the scanner derives from a path and the file behind it, where not given. */
    private static void fillFromPath(ContentValues row, int mediaType) {
        String path = row.getAsString("_data");
        // Without a path nothing can be derived, so the row is stored as given.
        if (path == null) {
            return;
        }
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        putIfAbsent(row, "media_type", mediaType);
        putIfAbsent(row, "_display_name", name);
        // The title is the name without its last extension. A name whose only dot is first (dot
        // 0), such as ".nomedia", keeps the whole name.
        putIfAbsent(row, "title", dot > 0 ? name.substring(0, dot) : name);
        putIfAbsent(row, "_size", file.length());
        putIfAbsent(row, "date_added", System.currentTimeMillis() / 1000);
        putIfAbsent(row, "date_modified", file.lastModified() / 1000);
        putIfAbsent(row, "mime_type", mimeOf(name));
        File parent = file.getParentFile();
        if (parent != null) {
            putIfAbsent(row, "bucket_display_name", parent.getName());
            // Every file in one folder shares the hash of the folder's absolute path as its bucket
            // id. The display name is just the folder's own name, e.g. Camera for
            // DCIM/Camera/beach.png.
            putIfAbsent(row, "bucket_id", String.valueOf(parent.getAbsolutePath().hashCode()));
        }
    }

    private static void putIfAbsent(ContentValues row, String key, Object value) {
        // Values the caller gave win over derived ones. A null derived value, such as the MIME
        // type of an unknown extension, is left out.
        if (!row.containsKey(key) && value != null) {
            row.put(key, String.valueOf(value));
        }
    }
}
