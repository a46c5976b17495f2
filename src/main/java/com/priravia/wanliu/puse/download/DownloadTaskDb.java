/*
 * Names the download_task table and its columns and holds the statement that creates it. The
 * columns follow DownloadBean's fields; org, channel and preInstall have no column.
 */
package com.priravia.wanliu.puse.download;

public class DownloadTaskDb {
    public interface Table {
        String TABLE = "download_task";
        String _ID = "_id";
        String KEY = "key";
        String VERSION = "version";
        String URL = "url";
        String PATH = "path";
        String LENGTH = "length";
        String CURRENT = "current";
        String PROGRESS = "progress";
        String STATUS = "status";
        String POSTFIX = "postfix";
        /**
         * _id increments automatically, length and current are BIGINT, and postfix is declared
         * VARCHAR(32).
         */
        String CREATE = "CREATE TABLE " + TABLE + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY + " TEXT, " + VERSION + " TEXT, " + URL + " TEXT, " + PATH + " TEXT, " + LENGTH + " BIGINT, " + CURRENT + " BIGINT, " + PROGRESS + " INT, " + STATUS + " INT, " + POSTFIX + " VARCHAR(32) );";
    }
}
