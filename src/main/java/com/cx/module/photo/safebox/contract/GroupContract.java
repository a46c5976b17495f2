/*
 * Column names and SQL for the SQLite table holding one row per group name per user, with an
 * upload count and a flag column. The create and drop statements are built from the same
 * constants.
 */
package com.cx.module.photo.safebox.contract;

import android.provider.BaseColumns;

/**
 * @Description: table 组相关信息
 */
public class GroupContract implements BaseColumns {

    public static final int NEW = 0;
    public static final int OLD = 1;

    public static final String TABLE_NAME = "tb_cloud_group";
    public static final String GROUP_NAME = "group_name";
    public static final String USER_ID = "user_id";

    public static final String IS_NEW_GROUP = "is_new_group";

    public static final String NEW_UPLOAD_COUNT = "is_new_upload_count";

    /**
     * The UNIQUE pair lets a user hold each group name once, so inserting a repeated name for the
     * same user fails the constraint.
     */
    public static final String SQL_CREATE_ENTRIES = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer not null primary key autoincrement," + NEW_UPLOAD_COUNT + " integer," + GROUP_NAME
            + " varchar," + IS_NEW_GROUP + " integer," + USER_ID + " varchar" + ", UNIQUE (" + GROUP_NAME + ","
            + USER_ID + ")" + " )";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
