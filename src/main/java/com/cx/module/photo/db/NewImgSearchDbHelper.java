/*
 * Keeps the photo app's search and grouping data in one SQLite database, reached through a lazily
 * built singleton that also inherits the tables of ImgSimilarCache.FingerprintDbHelper. Each image
 * can have rows in four per-image tables keyed by imgId and path: middCommon for date and folder
 * tags, middLocation, middlove and middUse. Around them sit group tables (location, loveGroup), a
 * per-tag-type progress table, an assistant album table, a message list and a classify-tag table
 * keyed by path. Query methods walk a sorted cursor and start a new sub-list each time the sort
 * key changes. The clearCacheForImg methods delete one image's rows from the four per-image tables
 * together, and the upload-status updates post a MAIN_REFRESH_DATA event on the default EventBus.
 */
package com.cx.module.photo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cx.base.CXApplication;
import com.cx.base.module.common.event.ModuleEvent;
import com.cx.base.utils.ModuleEventFactory;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.db.entry.AnayliseTag;
import com.cx.module.photo.db.entry.GroupSearchMiddCommon;
import com.cx.module.photo.db.entry.LocationGroup;
import com.cx.module.photo.db.entry.LocationMidd;
import com.cx.module.photo.db.entry.LoveGroup;
import com.cx.module.photo.db.entry.LoveMidd;
import com.cx.module.photo.db.entry.SearchMiddCommon;
import com.cx.module.photo.db.entry.UseMidd;
import com.cx.module.photo.safebox.bean.BaseGroup;
import com.cx.module.photo.safebox.bean.GestureMsgBean;
import com.cx.tools.check.img.ImgSimilarCache;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;
import com.cx.tools.utils.Lunar;
import com.cx.tools.utils.LunarFormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 
 * 相册HelperDao
 * 
 */
public class NewImgSearchDbHelper extends ImgSimilarCache.FingerprintDbHelper {
    /**
     * Log tag used by every CXLog call in this class.
     */
    private static final String TAG = "NewImgSearchDbHelper";
    /**
     * Volatile so the double-checked locking in both getInstance overloads never hands another
     * thread a partly built helper.
     */
    private static volatile NewImgSearchDbHelper instance = null;
    private Context mContext = null;

    /**
     * Column names shared by the per-image tables through interface inheritance. INDEX is a format
     * template whose two %s both receive the table name, so for "middCommon" it becomes "create
     * index if not exists middCommon_path on middCommon(path); ".
     */
    public interface ImgBaseColumns {
        static final String _ID = "_id";
        static final String PATH = "path";
        static final String IMGID = "imgId";
        static final String IMGDATE = "imgDate";
        static final String COLLECTIONTAG = "collectionTag";
        static final String INDEX = "create index if not exists %s_path on %s(path); ";
        public static final String FILEMD5 = "fileMd5";
        public static final String THUMBNAIL_PATH = "thumbnailPath";// 缩略图存放路径
        public static final String TAG_LAST_UPDATE_TIME = "tag_last_update_time";

    }

    /**
     * Table names used in every SQL statement below; renaming one changes which table all readers
     * and writers touch, and existing databases keep the old name.
     */
    public interface Tables {
        static final String SEARCH_MIDD_COMMON = "middCommon";
        static final String ANYLISE_TAG = "anyliseTag";
        static final String LOCATION_MIDD = "middLocation";
        static final String LOCATION_GROUP = "location";
        public static final String LOVE_GROUP = "loveGroup";
        public static final String LOVE_MIDD = "middlove";
        public static final String USE_MIDD = "middUse";
        public static final String SECRECT_ASSISTANT = "secret_assistant";
        public static final String SECRET_MSG_LIST = "secret_msg_list";
        public static final String CLASSIFYTAG = "classify_tag";
    }

    public interface Views {
    }

    /**
     * Columns of middCommon, one row per image, holding the date, festival, lunar, folder and
     * spathTag tags that the grouping queries read.
     */
    public interface SearchMiddCommonColumns extends ImgBaseColumns {
        static final String DAY_TAG = "dayTag";
        static final String WEEK_TAG = "weekTag";
        static final String WEEKEND_TAG = "weekendTag";
        static final String MONTH_TAG = "monthTag";
        static final String YEAR_TAG = "yearTag";
        static final String JIERI_TAG = "jieRiTag";
        static final String JIEQI_TAG = "jieQiTag";
        static final String PAI_TAG = "paiTag";
        static final String DATE_NUM = "dateNum";
        static final String MONTH_NUM = "monthNum";
        static final String LUNAR_TAG = "lunarTag";
        static final String SPATH_TAG = "spathTag";
        static final String FOLDER_TAG = "folder_tag";
        /**
         * The CREATE statement declares only this "fileMD5" column; the inherited FILEMD5 spelling
         * "fileMd5" refers to the same column, because SQLite matches column names without regard
         * to case.
         */
        static final String FileMD5 = "fileMD5";
        static final String USER_ID = "userId";
        static final String IS_UPLOADED = "isUploaded";// 是否已备份到云端,0未备份,1已备份


        /**
         * imgId is NOT NULL UNIQUE, so a second row for the same image is rejected:
         * SQLiteDatabase.insert then returns -1 instead of throwing. isUploaded starts at 0,
         * userId at 0, and tag_last_update_time stays null until updateModel writes it. There is
         * no IF NOT EXISTS, so this only runs where the table is missing.
         */
        static final String CREATE = "CREATE TABLE " + Tables.SEARCH_MIDD_COMMON + " ("
                + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DAY_TAG
                + " INTEGER, "
                + WEEK_TAG
                + " INTEGER, "
                + WEEKEND_TAG
                + " INTEGER, "
                + MONTH_TAG
                + " INTEGER, "
                + YEAR_TAG
                + " INTEGER, "
                + JIERI_TAG
                + " TEXT, "
                + JIEQI_TAG
                + " INTEGER, "
                + PAI_TAG
                + " INTEGER, "
                + IMGID
                + " INTEGER NOT NULL UNIQUE, "
                + PATH
                + " TEXT, "
                + IMGDATE
                + " INTEGER, "
                + DATE_NUM
                + " INTEGER, "
                + MONTH_NUM
                + " INTEGER, "
                + LUNAR_TAG
                + " INTEGER, "
                + SPATH_TAG
                + " INTEGER, "
                + FOLDER_TAG
                + " TEXT, "
                + COLLECTIONTAG
                + " TEXT, "
                + FileMD5
                + " TEXT,"
                + IS_UPLOADED + " INTEGER DEFAULT 0,"
                + USER_ID + " VARCHAR DEFAULT 0,"
                + TAG_LAST_UPDATE_TIME + " TEXT"
                + ");";
        /**
         * Index on path, which the path-based deletes, updates and the duplicate cleanup in
         * clearMultByPath filter on.
         */
        static final String INDEX_PATH = String.format(INDEX, Tables.SEARCH_MIDD_COMMON, Tables.SEARCH_MIDD_COMMON);
    }

    /**
     * One row per tagType whose imgId is the highest image id recorded for that type;
     * insertAnayliseTag keeps it and queryAnaylise reads it.
     */
    public interface AnayliseTagColumns extends ImgBaseColumns {
        public static final String TAG_TYPE = "tagType";

        static final String CREATE = "CREATE TABLE " + Tables.ANYLISE_TAG + " (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TAG_TYPE + " INTEGER, " + IMGID + " INTEGER);";
    }

    /**
     * Per-image location rows; lgId holds the _id of a row in the location group table, and
     * district stays empty until updateLocationResult fills it. imgDate is declared TEXT in this
     * table.
     */
    public interface LocationMiddColumns extends ImgBaseColumns {
        static final String DISTRICT = "district";
        static final String LGID = "lgId";
        static final String LATITUDE = "latitude";
        static final String LONGITUDE = "longitude";

        static final String CREATE = "CREATE TABLE " + Tables.LOCATION_MIDD + " (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IMGDATE + " TEXT, " + DISTRICT + " TEXT, " + PATH + " TEXT, " + IMGID
                + " INTEGER NOT NULL UNIQUE, " + LGID + " INTEGER, " + LATITUDE + " DOUBLE, " + LONGITUDE + " DOUBLE, " + COLLECTIONTAG
                + " TEXT);";
        static final String INDEX_PATH = String.format(INDEX, Tables.LOCATION_MIDD, Tables.LOCATION_MIDD);
    }

    /**
     * One row per coordinate pair; updateLocationResult finds rows by exact latitude and longitude
     * and writes the district name.
     */
    public interface LocationGroupColumns extends ImgBaseColumns {
        static final String DISTRICT = "district";
        static final String LATITUDE = "latitude";
        static final String LONGITUDE = "longitude";

        static final String CREATE = "CREATE TABLE " + Tables.LOCATION_GROUP + " (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DISTRICT + " TEXT, " + IMGID
                + " INTEGER NOT NULL UNIQUE, " + LATITUDE + " DOUBLE, " + LONGITUDE + " DOUBLE);";
    }

    /**
     * Does not extend ImgBaseColumns, so _ID, FILEMD5 and THUMBNAIL_PATH are declared again here
     * with the same strings.
     */
    public interface LoveGroupColumns {
        static final String _ID = "_id";
        static final String TITLE = "title";
        static final String SUBTITLE = "subTitle";
        static final String CREATEDATE = "createDate";
        static final String DATE_ADD = "dataAdd";// 公历
        static final String DATE_ADD_END = "dataAddEnd";
        static final String DATETYPE = "dataType";// 1为农历否则为公历
        static final String DATE_ADD_NONG = "dataAddNong";// 农历
        static final String DATE_ADD_NONG_END = "dateAddNongEnd";
        static final String ISSYNC = "isSync";
        static final String FILEMD5 = "fileMd5";
        static final String THUMBNAIL_PATH = "thumbnailPath";
        /**
         * title is NOT NULL UNIQUE: an insert with a repeated title makes insert return -1 and an
         * update with one throws SQLiteConstraintException, which the update methods turn into
         * false.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + Tables.LOVE_GROUP + " (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TITLE + " TEXT NOT NULL UNIQUE, " + SUBTITLE + " TEXT, " + CREATEDATE
                + " INTEGER, " + DATE_ADD + " INTEGER, " + DATE_ADD_END + " INTEGER, " + DATE_ADD_NONG + " INTEGER, " + DATE_ADD_NONG_END
                + " INTEGER, " + DATETYPE + " INTEGER, " + ISSYNC + " INTEGER," + FILEMD5 + " TEXT," + THUMBNAIL_PATH + " TEXT" + ");";
    }

    /**
     * Member rows of a love group, lId being the group's _id; one image may sit in several groups.
     * The table itself has no uniqueness rule, which comes from the unique indexes made in
     * onCreate and onUpgrade.
     */
    public interface LoveMiddColumns extends ImgBaseColumns {
        static final String LID = "lId";

        /**
         * IF NOT EXISTS lets onUpgrade and onCreate run this on a database that already has the
         * table without failing.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + Tables.LOVE_MIDD + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IMGDATE
                + " TEXT, " + PATH + " TEXT, " + IMGID + " INTEGER, " + LID + " INTEGER, " + COLLECTIONTAG + " TEXT," + FILEMD5 + " TEXT,"
                + THUMBNAIL_PATH + " TEXT" + ");";
        static final String INDEX_PATH = String.format(INDEX, Tables.LOVE_MIDD, Tables.LOVE_MIDD);
    }

    /**
     * Viewing history with one row per imgId: lastSee is a date packed by
     * LunarFormatUtil.convertInt, updateTime is epoch milliseconds, and seeCount counts views.
     */
    public interface UseMiddColumns extends ImgBaseColumns {
        static final String LASTSEE = "lastSee";
        static final String UPDATETIME = "updateTime";
        static final String SEECOUNT = "seeCount";

        /**
         * The unique imgId is what makes insertOrUpdateUseMidd work: a second insert for the same
         * image throws, and the catch turns it into an update.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + Tables.USE_MIDD + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IMGDATE
                + " INTEGER, " + PATH + " TEXT, " + IMGID + " INTEGER NOT NULL UNIQUE, " + LASTSEE + " INTEGER, " + UPDATETIME + " INTEGER, "
                + SEECOUNT + " INTEGER, " + COLLECTIONTAG + " TEXT);";
        static final String INDEX_PATH = String.format(INDEX, Tables.USE_MIDD, Tables.USE_MIDD);
    }

    /**
     * Photos saved by the album assistant, keyed by a unique path so CONFLICT_REPLACE inserts
     * overwrite an entry for the same file; PHOTO_ALBUM_NAME is the album a photo is listed under.
     */
    public interface SecretAssistantColumns extends ImgBaseColumns {
        static final String PHOTO_ALBUM_NAME = "photo_album_name";
        static final String CREATE = "CREATE TABLE " + Tables.SECRECT_ASSISTANT + " ("
                + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PATH + " TEXT UNIQUE, "
                + IMGDATE + " INTEGER, "
                + THUMBNAIL_PATH
                + " TEXT, "
                + FILEMD5
                + " TEXT, "
                + PHOTO_ALBUM_NAME
                + " TEXT "
                + ");";
    }

    /**
     * Its primary key column is "id", not "_id" like every other table here. Rows are identified
     * in practice by the pair (userId, msgId), which insertGestureMsgs checks before writing.
     */
    public interface SecretMsgListColumns {
        static final String _ID = "id";
        static final String USER_ID = "userId";
        static final String MSG_ID = "msgId";
        static final String IS_READ = "isRead";// 是否已读，0未读，1已读
        static final String APPLY_DID = "applyDid";
        static final String APPLY_BRAND = "applyBrand";
        static final String APPLY_MODEL = "applyModel";
        static final String IS_VALID = "isValid";
        static final String APPLY_TIME = "applyTime";
        static final String END_TIME = "endTime";
        static final String CURRENT_TIME = "currentTime";
        static final String RESULT = "result";
        static final String LOGIN_TYPE = "loginType";
        static final String NICKNAME = "nickname";// 登陆者的昵称
        static final String HEAD_URL = "headUrl";// 头像链接
        static final String TARGET_DID = "targetDid";
        static final String TARGET_BRAND = "targetBrand";
        static final String TARGET_MODEL = "targetModel";

        static final String CREATE = "CREATE TABLE " + Tables.SECRET_MSG_LIST + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + USER_ID + " BIGINT, "
                + MSG_ID + " BIGINT, "
                + IS_READ + " INTEGER, "
                + APPLY_DID + " VARCHAR(64), "
                + APPLY_BRAND + " VARCHAR(32), "
                + APPLY_MODEL + " VARCHAR(32), "
                + IS_VALID + " INTEGER, "
                + APPLY_TIME + " BIGINT, "
                + END_TIME + " BIGINT, "
                + CURRENT_TIME + " BIGINT, "
                + RESULT + " INTEGER, "
                + LOGIN_TYPE + " INTEGER, "
                + NICKNAME + " TEXT, "
                + HEAD_URL + " TEXT, "
                + TARGET_DID + " VARCHAR(64), "
                + TARGET_BRAND + " VARCHAR(32), "
                + TARGET_MODEL + " VARCHAR(32)" + ");";
    }

    /**
     * Several rows per path, one per tag; updateModel deletes and rewrites all of a path's rows,
     * and getClassifyTags reads them back.
     */
    public interface ClassifyTagColumns extends ImgBaseColumns {
        static final String TYPE_ID = "type_id";
        static final String TYPE = "type";
        static final String TAG_NAME = "tag_name";

        static final String CLASSIFY_TAG_TABLE_SQL = "CREATE TABLE " + Tables.CLASSIFYTAG + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PATH + " TEXT, " + TYPE_ID + " INTEGER, " + TYPE + " TEXT, " + TAG_NAME + " TEXT" + ");";
    }

    /**
     * @return NewImgSearchDbHelper
     */
    public static NewImgSearchDbHelper getInstance() {
        // Double-checked locking: the unlocked check avoids taking the lock once the instance
        // exists, and the second check inside the lock stops two racing threads from both building
        // one. This overload uses the application context held by CXApplication.
        if (instance == null) {
            synchronized (NewImgSearchDbHelper.class) {
                if (instance == null) {
                    instance = new NewImgSearchDbHelper(CXApplication.mAppContext);
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call of either overload builds the helper, so the context given here is
     * ignored whenever an instance already exists.
     */
    public static NewImgSearchDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NewImgSearchDbHelper.class) {
                if (instance == null) {
                    instance = new NewImgSearchDbHelper(context);
                }
            }
        }
        return instance;
    }

    private NewImgSearchDbHelper(Context context) {
        // The parent helper receives the context; every table is created in onCreate or onUpgrade
        // below, not here.
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The parent's tables are created first, then this helper's tables in the same callback.
        super.onCreate(db);
        /**
         * 记录从图库搜索插入的数据
         */
        db.execSQL(AnayliseTagColumns.CREATE);
        // middCommon is created before its path index, since the index statement needs the table
        // to exist; the same order holds for the other three tables with path indexes.
        db.execSQL(SearchMiddCommonColumns.CREATE);
        db.execSQL(SearchMiddCommonColumns.INDEX_PATH);
        /**
         * 地点分组
         */
        db.execSQL(LocationGroupColumns.CREATE);
        // The location group table is created before the per-image location table, although no
        // foreign key ties them.
        db.execSQL(LocationMiddColumns.CREATE);
        db.execSQL(LocationMiddColumns.INDEX_PATH);
        /**
         * 找陪伴数据库
         */
        db.execSQL(LoveGroupColumns.CREATE);
        // Both love tables use IF NOT EXISTS, so onCreate does not fail if they are already
        // present.
        db.execSQL(LoveMiddColumns.CREATE);
        db.execSQL(LoveMiddColumns.INDEX_PATH);
        /**
         * 记录分组的使用情况
         */
        db.execSQL(UseMiddColumns.CREATE);
        db.execSQL(UseMiddColumns.INDEX_PATH);
        /**
         * 智能相册小助手
         */
        db.execSQL(SecretAssistantColumns.CREATE);
        /**
         * 消息列表数据库
         */
        db.execSQL(SecretMsgListColumns.CREATE);
        /**
         * 保证id的唯一性
         */
        db.execSQL("create unique index if not exists unique_middlove_imgId_lId_fileMd5 on " + Tables.LOVE_MIDD + "(" + LoveMiddColumns.IMGID + ", " + LoveMiddColumns.LID + ", " + LoveMiddColumns.FILEMD5
                + ","
                + LoveMiddColumns.THUMBNAIL_PATH
                + ");");
        /**
         * 分类标签
         */
        db.execSQL(ClassifyTagColumns.CLASSIFY_TAG_TABLE_SQL);
    }


    /**
     * Always runs three idempotent steps, then falls through the switch from the case of the old
     * version to the end. From version 7, for example, it creates the message list, then the
     * classify-tag table, then hands middCommon to CXUtil.copyTableData. Versions above 8 only get
     * the idempotent steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Lets the parent helper upgrade its own tables before this helper changes its tables.
        super.onUpgrade(db, oldVersion, newVersion);
        CXLog.d(TAG, " onUpgrade " + oldVersion);
        // The usage table and its index use IF NOT EXISTS, so they can run on every upgrade,
        // whatever the old version.
        db.execSQL(UseMiddColumns.CREATE);
        db.execSQL(UseMiddColumns.INDEX_PATH);
        // Unlike the four-column index of onCreate, this one covers only (imgId, lId): on an
        // upgraded database an image can be in a given group once. SQLite refuses to build a
        // unique index over rows that already repeat a pair.
        db.execSQL("create unique index if not exists unique_middlove_imgId_lId on " + Tables.LOVE_MIDD + "(" + LoveMiddColumns.IMGID + ", " + LoveMiddColumns.LID + ");");
        // No case breaks before version 8 on purpose: each older version also runs every later
        // step. From version 3, for example, it creates the assistant table, then the message
        // list, then the classify-tag table, then copies middCommon.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                db.execSQL(SecretAssistantColumns.CREATE);
            case 7:
                db.execSQL(SecretMsgListColumns.CREATE);
            case 8:
                db.execSQL(ClassifyTagColumns.CLASSIFY_TAG_TABLE_SQL);
                // Passes middCommon and its current CREATE statement to CXUtil.copyTableData after
                // the classify-tag table exists.
                CXUtil.copyTableData(db, Tables.SEARCH_MIDD_COMMON, SearchMiddCommonColumns.CREATE);
                break;
            default:
                break;
        }
    }


    /**
     * @param columnName 列名
     * @return 该列值相同的记录放在同一个ArrayList里,多个值就有多个ArrayList
     */
    public ArrayList<ArrayList<UseMidd>> queryUseMiddGroupBy(String columnName) {
        // Only lastSee and seeCount are accepted, because columnName goes straight into the ORDER
        // BY text and also picks the grouping column; anything else returns null at once.
        if (!(UseMiddColumns.LASTSEE.equals(columnName) || UseMiddColumns.SEECOUNT.equals(columnName))) {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selection = null;
            String[] selectionArgs = null;
            // For lastSee, only images seen within about the last 31 days are kept, compared as
            // packed date integers made by the same convertInt call that insertOrUpdateUseMidd
            // uses.
            if (UseMiddColumns.LASTSEE.equals(columnName)) {
                Calendar calendar = Calendar.getInstance();
                // Calendar is lenient by default, so a negative day rolls back into earlier
                // months: on 5 March of a non-leap year, 5 - 31 = -26 gives 2 February, exactly 31
                // days earlier. Calendar.DATE and DAY_OF_MONTH are the same field.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) - 31);
                selection = UseMiddColumns.LASTSEE + ">?";
                selectionArgs = new String[]{"" + LunarFormatUtil.convertInt(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH))};
            }
            // Sorting by the grouping column first keeps rows with equal values next to each
            // other, which the change-detection loop below needs; ties are newest updateTime
            // first.
            cursor = db.query(Tables.USE_MIDD, null, selection, selectionArgs, null, null, columnName + " desc, " + UseMiddColumns.UPDATETIME + " desc");
            if (cursor.moveToFirst()) {
                int colIdxId = cursor.getColumnIndex(UseMiddColumns._ID);
                int colIdxCollection = cursor.getColumnIndex(UseMiddColumns.COLLECTIONTAG);
                int colIdxDate = cursor.getColumnIndex(UseMiddColumns.IMGDATE);
                int colIdxImgId = cursor.getColumnIndex(UseMiddColumns.IMGID);
                int colIdxPath = cursor.getColumnIndex(UseMiddColumns.PATH);
                int colIdxLastSee = cursor.getColumnIndex(UseMiddColumns.LASTSEE);
                int colIdxSeeCount = cursor.getColumnIndex(UseMiddColumns.SEECOUNT);
                int colIdxUpdateTime = cursor.getColumnIndex(UseMiddColumns.UPDATETIME);
                // The grouping column is one of the usage columns already read, so this index
                // equals the lastSee or seeCount index.
                int colIdxColumn = cursor.getColumnIndex(columnName);
                // -1 marks that no group has started yet; seeCount and packed dates are never -1,
                // so the first row always opens a group.
                int key = -1;
                ArrayList<UseMidd> list = null;
                ArrayList<ArrayList<UseMidd>> arrayList = new ArrayList<ArrayList<UseMidd>>();
                do {
                    int id = cursor.getInt(colIdxId);
                    String collectionTag = cursor.getString(colIdxCollection);
                    long date = cursor.getLong(colIdxDate);
                    long imgId = cursor.getLong(colIdxImgId);
                    String path = cursor.getString(colIdxPath);
                    int lastSee = cursor.getInt(colIdxLastSee);
                    int seeCount = cursor.getInt(colIdxSeeCount);
                    long updateTime = cursor.getLong(colIdxUpdateTime);

                    UseMidd useMidd = new UseMidd(imgId, path, date, collectionTag);
                    useMidd.id = id;
                    useMidd.lastSee = lastSee;
                    useMidd.seeCount = seeCount;
                    useMidd.updateTime = updateTime;
                    int column = cursor.getInt(colIdxColumn);
                    // A new inner list starts whenever the value changes. With seeCount values 5,
                    // 5, 3 the result is [[a, b], [c]], in descending order.
                    if (key != column) {
                        key = column;
                        list = new ArrayList<UseMidd>();
                        arrayList.add(list);
                    }
                    list.add(useMidd);

                } while (cursor.moveToNext());
                // Each inner list is non-empty; a query with no rows falls through to null, and so
                // does any exception, which is only logged.
                return arrayList;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * Returns the first row for tagType, null when the type has no row, and on an exception a
     * placeholder with id -1 and imgId -1, so callers can tell a failure from an empty result.
     */
    public AnayliseTag queryAnaylise(int tagType) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(
                    Tables.ANYLISE_TAG, //tblName
                    new String[]{AnayliseTagColumns._ID, AnayliseTagColumns.IMGID, //projection
                    }, AnayliseTagColumns.TAG_TYPE + "=?", //selections
                    new String[]{tagType + ""},// selectionArgs
                    null, null, null);
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                long imgId = cursor.getLong(1);
                return new AnayliseTag(id, imgId, tagType);
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
            return new AnayliseTag(-1, -1L, tagType);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * A null argument is ignored. isUploaded, userId and tag_last_update_time are not set, so a
     * new row takes their column defaults.
     */
    public void insertSearchMiddCommon(SearchMiddCommon searchMidd, boolean needUpdateAnalyse2) {
        if (searchMidd == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(SearchMiddCommonColumns.DAY_TAG, searchMidd.dayTag);
        values.put(SearchMiddCommonColumns.WEEK_TAG, searchMidd.weekTag);
        values.put(SearchMiddCommonColumns.WEEKEND_TAG, searchMidd.weekendTag);
        values.put(SearchMiddCommonColumns.MONTH_TAG, searchMidd.monthTag);
        values.put(SearchMiddCommonColumns.YEAR_TAG, searchMidd.yearTag);
        values.put(SearchMiddCommonColumns.JIEQI_TAG, searchMidd.jieQiTag);
        values.put(SearchMiddCommonColumns.JIERI_TAG, searchMidd.jieRiTag);
        values.put(SearchMiddCommonColumns.PAI_TAG, searchMidd.paiTag);
        values.put(SearchMiddCommonColumns.IMGID, searchMidd.imgId);
        values.put(SearchMiddCommonColumns.PATH, searchMidd.path);
        values.put(SearchMiddCommonColumns.IMGDATE, searchMidd.imgDate);
        values.put(SearchMiddCommonColumns.DATE_NUM, searchMidd.day);
        values.put(SearchMiddCommonColumns.MONTH_NUM, searchMidd.month);
        values.put(SearchMiddCommonColumns.LUNAR_TAG, searchMidd.lunarTag);
        values.put(SearchMiddCommonColumns.SPATH_TAG, searchMidd.spathTag);
        values.put(SearchMiddCommonColumns.FOLDER_TAG, searchMidd.folder);
        values.put(SearchMiddCommonColumns.COLLECTIONTAG, searchMidd.collectionTag);
        values.put(SearchMiddCommonColumns.FileMD5, searchMidd.fileMD5);
        try {
            SQLiteDatabase db = getWritableDatabase();
            // A repeated imgId breaks the UNIQUE rule; insert() then logs and returns -1 without
            // throwing, and the row already stored is left as it was.
            db.insert(Tables.SEARCH_MIDD_COMMON, null, values);
            values.clear();
            // Runs whether or not the insert above added a row, since its result is not checked;
            // ANAY_COMMON's imgId can move up even when middCommon was not changed.
            if (needUpdateAnalyse2) {
                insertAnayliseTag(db, AnayliseTag.ANAY_COMMON, searchMidd.imgId);
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }

    /**
     * Upserts the progress marker for a tag type so it only ever grows. If the stored imgId is
     * 120, passing 95 keeps 120 and passing 150 stores 150. Exceptions are not caught here and
     * reach the caller; the cursor is closed in every case.
     */
    private void insertAnayliseTag(SQLiteDatabase db, int tagType, long imgId) {
        Cursor findAnalCur = null;
        try {
            findAnalCur = db.query(
                    Tables.ANYLISE_TAG, //tblName
                    new String[]{AnayliseTagColumns._ID, AnayliseTagColumns.IMGID, //projection
                    }, AnayliseTagColumns.TAG_TYPE + "=?", //selections
                    new String[]{tagType + ""},// selectionArgs
                    null, null, null);
            if (findAnalCur.moveToFirst()) {
                // With two arguments SQLite's max() is the scalar maximum, not the aggregate, so
                // the subquery yields the larger of the stored id and the new one. "tagtype"
                // matches tagType because column names are case-insensitive.
                db.execSQL("update " + Tables.ANYLISE_TAG + " set " + AnayliseTagColumns.IMGID + "=(select max(" + AnayliseTagColumns.IMGID + ", ?) from " + Tables.ANYLISE_TAG + " where " + AnayliseTagColumns.TAG_TYPE + "=?) where tagtype=?", new Object[]{
                        imgId, tagType, tagType
                });
            } else {
                // First marker for this type: a plain insert with the given imgId.
                ContentValues values = new ContentValues();
                values.put(AnayliseTagColumns.IMGID, imgId);
                values.put(AnayliseTagColumns.TAG_TYPE, tagType);
                db.insert(Tables.ANYLISE_TAG, null, values);
                values.clear();
            }
        } finally {
            if (findAnalCur != null) {
                findAnalCur.close();
                findAnalCur = null;
            }
        }
    }

    /**
     * @return 按imgDate时间(降序)排列的middCommon表全部记录
     */
    public ArrayList<SearchMiddCommon> queryMiddCommonByDate() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String orderBy = SearchMiddCommonColumns.IMGDATE + " desc";
            cursor = db.query(Tables.SEARCH_MIDD_COMMON, null, null, null, null, null, orderBy);
            if (cursor.moveToFirst()) {
                int colIdxId = cursor.getColumnIndex(SearchMiddCommonColumns._ID);
                int colIdxDayTag = cursor.getColumnIndex(SearchMiddCommonColumns.DAY_TAG);
                int colIdxWeekTag = cursor.getColumnIndex(SearchMiddCommonColumns.WEEK_TAG);
                int colIdxWeekendTag = cursor.getColumnIndex(SearchMiddCommonColumns.WEEKEND_TAG);
                int colIdxMonthTag = cursor.getColumnIndex(SearchMiddCommonColumns.MONTH_TAG);
                int colIdxYearTag = cursor.getColumnIndex(SearchMiddCommonColumns.YEAR_TAG);
                int colIdxJieQiTag = cursor.getColumnIndex(SearchMiddCommonColumns.JIEQI_TAG);
                int colIdxJieRiTag = cursor.getColumnIndex(SearchMiddCommonColumns.JIERI_TAG);
                int colIdxPaiTag = cursor.getColumnIndex(SearchMiddCommonColumns.PAI_TAG);
                int colIdxImgId = cursor.getColumnIndex(SearchMiddCommonColumns.IMGID);
                int colIdxPath = cursor.getColumnIndex(SearchMiddCommonColumns.PATH);
                int colIdxCreateDate = cursor.getColumnIndex(SearchMiddCommonColumns.IMGDATE);
                int colIdxDateNum = cursor.getColumnIndex(SearchMiddCommonColumns.DATE_NUM);
                int colIdxMonthNum = cursor.getColumnIndex(SearchMiddCommonColumns.MONTH_NUM);
                int colIdxLunarTag = cursor.getColumnIndex(SearchMiddCommonColumns.LUNAR_TAG);
                int colIdxSpathTag = cursor.getColumnIndex(SearchMiddCommonColumns.SPATH_TAG);
                int colIdxFolderTag = cursor.getColumnIndex(SearchMiddCommonColumns.FOLDER_TAG);
                int colIdxCollection = cursor.getColumnIndex(SearchMiddCommonColumns.COLLECTIONTAG);
                int colIdxMD5 = cursor.getColumnIndex(SearchMiddCommonColumns.FileMD5);

                ArrayList<SearchMiddCommon> searchList = new ArrayList<SearchMiddCommon>();
                SearchMiddCommon searchMiddCommon;
                do {
                    int id = cursor.getInt(colIdxId);
                    int dayTag = cursor.getInt(colIdxDayTag);
                    int weekTag = cursor.getInt(colIdxWeekTag);
                    int weekendTag = cursor.getInt(colIdxWeekendTag);
                    int monthTag = cursor.getInt(colIdxMonthTag);
                    int yearTag = cursor.getInt(colIdxYearTag);
                    String jieRiTag = cursor.getString(colIdxJieRiTag);
                    String jieQiTag = cursor.getString(colIdxJieQiTag);
                    int paiTag = cursor.getInt(colIdxPaiTag);
                    long imgId = cursor.getLong(colIdxImgId);
                    String path = cursor.getString(colIdxPath);
                    int imgDate = cursor.getInt(colIdxCreateDate);
                    int dateNum = cursor.getInt(colIdxDateNum);
                    int monthNum = cursor.getInt(colIdxMonthNum);
                    int lunarTag = cursor.getInt(colIdxLunarTag);
                    int spathTag = cursor.getInt(colIdxSpathTag);
                    String folderTag = cursor.getString(colIdxFolderTag);
                    String collectionTag = cursor.getString(colIdxCollection);
                    String fileMD5 = cursor.getString(colIdxMD5);

                    // The constructor takes the eleven tag and identity fields; the fields set on
                    // the next lines are not constructor arguments and must be copied one by one.
                    searchMiddCommon = new SearchMiddCommon(dayTag, weekTag, weekendTag, monthTag, yearTag, jieRiTag, jieQiTag, paiTag, imgId, path, imgDate);
                    searchMiddCommon.day = dateNum;
                    searchMiddCommon.month = monthNum;
                    searchMiddCommon.id = id;
                    searchMiddCommon.lunarTag = lunarTag;
                    searchMiddCommon.spathTag = spathTag;
                    searchMiddCommon.folder = folderTag;
                    searchMiddCommon.collectionTag = collectionTag;
                    searchMiddCommon.fileMD5 = fileMD5;

                    searchList.add(searchMiddCommon);
                } while (cursor.moveToNext());
                return searchList;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * @param tagName
     * @return 先按tagName(降序),再按imgDate 时间(降序)排序 TagName 相同的的放在同一个ArrayList里,多个概念就有多个ArrayList
     */
    public ArrayList<GroupSearchMiddCommon> queryMiddCommon(String tagName) {
        // The same grouping query with no extra filter and no arguments.
        return queryMiddCommon(tagName, null, null);
    }

    /**
     * @param tagName
     * @return 先按tagName(降序),再按imgDate 时间(降序)排序 TagName 相同的的放在同一个ArrayList里,多个概念就有多个ArrayList
     */
    public ArrayList<GroupSearchMiddCommon> queryMiddCommon(String tagName, String extraWhere, String[] extraWhereArgs) {
        // tagName is a column name pasted into both the WHERE and ORDER BY text, so it must be one
        // of the SearchMiddCommonColumns names. Rows whose tag is null or the empty string never
        // reach a group.
        String where = "(" + tagName + " is not null and " + tagName + "<>'')";
        // For the weekend grouping only rows whose weekendTag is 1 or 7 are kept; every other
        // value is left out even when it is non-empty.
        if (SearchMiddCommonColumns.WEEKEND_TAG.equals(tagName))
            where += " and " + SearchMiddCommonColumns.WEEKEND_TAG + " in(1,7) ";
        // extraWhere is joined with AND, and extraWhereArgs fill only its placeholders, since the
        // base clause has none. For example extraWhere "yearTag=?" with {"2"} limits the groups to
        // that year value.
        if (!TextUtils.isEmpty(extraWhere))
            where += " and " + extraWhere;
        HashMap<String, String> thumbnailMap = null;
        // Thumbnails come from ImagesDbDao, keyed by the image id as a string; with no application
        // context the rows are returned without thumbnail paths.
        if (CXApplication.mAppContext != null) {
            thumbnailMap = ImagesDbDao.getThumbnailMap(CXApplication.mAppContext.getContentResolver());
        }

        // Sorting by the tag column first makes equal tag values adjacent, which the grouping loop
        // needs; each group lists newest imgDate first.
        String orderBy = tagName + " desc, " + SearchMiddCommonColumns.IMGDATE + " desc";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(Tables.SEARCH_MIDD_COMMON, null, where, extraWhereArgs, null, null, orderBy);
            if (cursor.moveToFirst()) {

                int colIdxId = cursor.getColumnIndex(SearchMiddCommonColumns._ID);
                int colIdxDayTag = cursor.getColumnIndex(SearchMiddCommonColumns.DAY_TAG);
                int colIdxWeekTag = cursor.getColumnIndex(SearchMiddCommonColumns.WEEK_TAG);
                int colIdxWeekendTag = cursor.getColumnIndex(SearchMiddCommonColumns.WEEKEND_TAG);
                int colIdxMonthTag = cursor.getColumnIndex(SearchMiddCommonColumns.MONTH_TAG);
                int colIdxYearTag = cursor.getColumnIndex(SearchMiddCommonColumns.YEAR_TAG);
                int colIdxJieQiTag = cursor.getColumnIndex(SearchMiddCommonColumns.JIEQI_TAG);
                int colIdxJieRiTag = cursor.getColumnIndex(SearchMiddCommonColumns.JIERI_TAG);
                int colIdxPaiTag = cursor.getColumnIndex(SearchMiddCommonColumns.PAI_TAG);
                int colIdxImgId = cursor.getColumnIndex(SearchMiddCommonColumns.IMGID);
                int colIdxPath = cursor.getColumnIndex(SearchMiddCommonColumns.PATH);
                int colIdxCreateDate = cursor.getColumnIndex(SearchMiddCommonColumns.IMGDATE);
                int colIdxDateNum = cursor.getColumnIndex(SearchMiddCommonColumns.DATE_NUM);
                int colIdxMonthNum = cursor.getColumnIndex(SearchMiddCommonColumns.MONTH_NUM);
                int colIdxLunarTag = cursor.getColumnIndex(SearchMiddCommonColumns.LUNAR_TAG);
                int colIdxSpathTag = cursor.getColumnIndex(SearchMiddCommonColumns.SPATH_TAG);
                int colIdxFolderTag = cursor.getColumnIndex(SearchMiddCommonColumns.FOLDER_TAG);
                int colIdxCollection = cursor.getColumnIndex(SearchMiddCommonColumns.COLLECTIONTAG);
                int colIdxMD5 = cursor.getColumnIndex(SearchMiddCommonColumns.FileMD5);
                int colIdxTagName = cursor.getColumnIndex(tagName);
                GroupSearchMiddCommon list = null;
                String title = null;
                ArrayList<GroupSearchMiddCommon> arrayList = new ArrayList<GroupSearchMiddCommon>();
                SearchMiddCommon searchMiddCommon;
                do {
                    int id = cursor.getInt(colIdxId);
                    int dayTag = cursor.getInt(colIdxDayTag);
                    int weekTag = cursor.getInt(colIdxWeekTag);
                    int weekendTag = cursor.getInt(colIdxWeekendTag);
                    int monthTag = cursor.getInt(colIdxMonthTag);
                    int yearTag = cursor.getInt(colIdxYearTag);
                    String jieRiTag = cursor.getString(colIdxJieRiTag);
                    String jieQiTag = cursor.getString(colIdxJieQiTag);
                    int paiTag = cursor.getInt(colIdxPaiTag);
                    long imgId = cursor.getLong(colIdxImgId);
                    String path = cursor.getString(colIdxPath);
                    int imgDate = cursor.getInt(colIdxCreateDate);
                    int dateNum = cursor.getInt(colIdxDateNum);
                    int monthNum = cursor.getInt(colIdxMonthNum);
                    int lunarTag = cursor.getInt(colIdxLunarTag);
                    int spathTag = cursor.getInt(colIdxSpathTag);
                    String folderTag = cursor.getString(colIdxFolderTag);
                    String collectionTag = cursor.getString(colIdxCollection);
                    String fileMD5 = cursor.getString(colIdxMD5);
                    String newTitle = cursor.getString(colIdxTagName);

                    // A new group starts whenever the tag text changes. Values "b", "b", "a" in
                    // descending order give two groups of two and one row. The WHERE clause keeps
                    // null titles out, so equals() runs on real text.
                    if (title == null || !title.equals(newTitle)) {
                        title = newTitle;
                        list = new GroupSearchMiddCommon();
                        arrayList.add(list);
                    }

                    searchMiddCommon = new SearchMiddCommon(dayTag, weekTag, weekendTag, monthTag, yearTag, jieRiTag, jieQiTag, paiTag, imgId, path, imgDate);
                    searchMiddCommon.day = dateNum;
                    searchMiddCommon.month = monthNum;
                    searchMiddCommon.id = id;
                    searchMiddCommon.lunarTag = lunarTag;
                    searchMiddCommon.spathTag = spathTag;
                    searchMiddCommon.folder = folderTag;
                    searchMiddCommon.collectionTag = collectionTag;
                    searchMiddCommon.fileMD5 = fileMD5;

                    //缩略图
                    if (thumbnailMap != null) {
                        // remove() both reads and drops the entry; imgId is unique in middCommon,
                        // so each key is needed once and the map shrinks as the scan goes.
                        String thumbnailPath = thumbnailMap.remove(imgId + "");
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            File file = new File(thumbnailPath);
                            // A thumbnail path is kept only when that file still exists, so
                            // thumbnailPath stays null for missing files.
                            if (file.exists()) {
                                searchMiddCommon.thumbnailPath = thumbnailPath;
                            }
                        }
                    }

                    list.add(searchMiddCommon);
                } while (cursor.moveToNext());
                return arrayList;
            }
        } catch (Exception e) {
            // On an exception the stack trace is printed and the method returns null, not the
            // groups built so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }


    /**
     * Builds a map from spathTag text to the images with that tag, each list newest first. Rows
     * whose file is gone are collected and deleted from all per-image tables after the cursor
     * closes. An exception during the scan ends it, but whatever was gathered is still cleaned up
     * and returned.
     */
    public HashMap<String, ArrayList<ImagesModel>> queryMiddCommonAllTAG(Context context, boolean force) {
        Cursor cursor = null;
        HashMap<String, String> thumbnailMap = null;
        if (context != null) {
            thumbnailMap = ImagesDbDao.getThumbnailMap(context.getContentResolver());
        }
        HashMap<String, ArrayList<ImagesModel>> tagArray = new HashMap<>();
        // Ids are deleted only after the cursor is closed, so the scan never reads a table that it
        // is deleting from.
        ArrayList<Long> clearCacheIdList = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String orderBy = SearchMiddCommonColumns.IMGDATE + " desc";
            cursor = db.query(Tables.SEARCH_MIDD_COMMON, null, null, null, null, null, orderBy);

            if (cursor.moveToFirst()) {

                int colIdxImgId = cursor.getColumnIndex(SearchMiddCommonColumns.IMGID);
                int colIdxPath = cursor.getColumnIndex(SearchMiddCommonColumns.PATH);
                int colIdxCreateDate = cursor.getColumnIndex(SearchMiddCommonColumns.IMGDATE);
                int colIdxSpathTag = cursor.getColumnIndex(SearchMiddCommonColumns.SPATH_TAG);
                int colIdxFolderTag = cursor.getColumnIndex(SearchMiddCommonColumns.FOLDER_TAG);
                int colIdxCollection = cursor.getColumnIndex(SearchMiddCommonColumns.COLLECTIONTAG);
                int colIdxMD5 = cursor.getColumnIndex(SearchMiddCommonColumns.FileMD5);
                int isUploadedIndex = cursor.getColumnIndex(SearchMiddCommonColumns.IS_UPLOADED);
                int lastUpdateTimeIdx = cursor.getColumnIndex(SearchMiddCommonColumns.TAG_LAST_UPDATE_TIME);
                ImagesModel imagesModel = null;
                do {
                    int isUploaded = cursor.getInt(isUploadedIndex);
                    long imgId = cursor.getLong(colIdxImgId);
                    String path = cursor.getString(colIdxPath);

                    // continue inside do-while jumps to the moveToNext() check, so a missing file
                    // skips the row without ending the loop.
                    File file = new File(path);
                    boolean fileExists = file.exists();
                    if (!fileExists) {
                        clearCacheIdList.add(imgId);
                        continue;
                    }

                    int imgDate = cursor.getInt(colIdxCreateDate);
                    String spathTag = cursor.getString(colIdxSpathTag);
                    String folderTag = cursor.getString(colIdxFolderTag);
                    String collectionTag = cursor.getString(colIdxCollection);
                    String fileMD5 = cursor.getString(colIdxMD5);
                    long tagUpdateTime = cursor.getLong(lastUpdateTimeIdx);
                    // Integer.parseInt throws on a null or non-numeric spathTag; the outer catch
                    // then stops the scan, and the partial map is still returned after the cleanup
                    // below.
                    int spath = Integer.parseInt(spathTag);
                    // force为true时，spathTag不在0~2之间且小于300K的文件跳过
                    if (!(spath >= 0 && spath <= 2) && force) {
                        if (file.length() < 307200L) {
                            continue;
                        }
                    }
                    imagesModel = new ImagesModel();
                    imagesModel._id = imgId;
                    imagesModel.setPath(path);
                    imagesModel.data_added = imgDate;
                    imagesModel.is_private = collectionTag;
                    imagesModel.folder = folderTag;
                    // The size comes from the file on disk at call time, not from any stored
                    // column.
                    imagesModel.setSize(file.length());
                    imagesModel.setFileMd5(fileMD5);
                    imagesModel.setUploaded(isUploaded == 1);
                    imagesModel.tagUpdateTime = tagUpdateTime;
                    // One classify-tag query per image, so the cost of this method grows with the
                    // number of rows.
                    imagesModel.classifyTags = getClassifyTags(path);

                    //缩略图
                    if (thumbnailMap != null) {
                        String thumbnailPath = thumbnailMap.remove(imgId + "");
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            file = new File(thumbnailPath);
                            if (file.exists()) {
                                imagesModel.thumbnailPath = thumbnailPath;
                            }
                        }
                    }

                    // Groups are keyed by the raw spathTag text, so "1" and "01" would be separate
                    // keys even though both parse to 1.
                    ArrayList<ImagesModel> list = tagArray.get(spathTag);
                    if (list == null) {
                        list = new ArrayList<ImagesModel>();
                        tagArray.put(spathTag, list);
                    }
                    list.add(imagesModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // Deletion happens outside the read transaction; each clearCacheForImg call uses its own
        // transaction, and an exception stops the remaining deletions.
        try {
            if (clearCacheIdList.size() > 0) {
                for (Long imgId : clearCacheIdList) {
                    CXLog.d(TAG, "Test-Data clearCacheData id=" + imgId);
                    clearCacheForImg(imgId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagArray;
    }

    /**
     * Same row handling as queryMiddCommonAllTAG, but with no size filter and a flat list sorted
     * by tag_last_update_time newest first. SQLite sorts NULL below every value, so rows never
     * touched by updateModel come last.
     */
    public ArrayList<ImagesModel> queryAllDataOrderByUpdateTime(Context context) {
        Cursor cursor = null;
        ArrayList<ImagesModel> tagArray = new ArrayList<>();
        HashMap<String, String> thumbnailMap = null;
        if (context != null) {
            thumbnailMap = ImagesDbDao.getThumbnailMap(context.getContentResolver());
        }
        ArrayList<Long> clearCacheIdList = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String orderBy = SearchMiddCommonColumns.TAG_LAST_UPDATE_TIME + " desc";
            cursor = db.query(Tables.SEARCH_MIDD_COMMON, null, null, null, null, null, orderBy);

            if (cursor.moveToFirst()) {

                int colIdxImgId = cursor.getColumnIndex(SearchMiddCommonColumns.IMGID);
                int colIdxPath = cursor.getColumnIndex(SearchMiddCommonColumns.PATH);
                int colIdxCreateDate = cursor.getColumnIndex(SearchMiddCommonColumns.IMGDATE);
                int colIdxSpathTag = cursor.getColumnIndex(SearchMiddCommonColumns.SPATH_TAG);
                int colIdxFolderTag = cursor.getColumnIndex(SearchMiddCommonColumns.FOLDER_TAG);
                int colIdxCollection = cursor.getColumnIndex(SearchMiddCommonColumns.COLLECTIONTAG);
                int colIdxMD5 = cursor.getColumnIndex(SearchMiddCommonColumns.FileMD5);
                int isUploadedIndex = cursor.getColumnIndex(SearchMiddCommonColumns.IS_UPLOADED);
                int lastUpdateTimeIdx = cursor.getColumnIndex(SearchMiddCommonColumns.TAG_LAST_UPDATE_TIME);
                ImagesModel imagesModel = null;
                do {
                    int isUploaded = cursor.getInt(isUploadedIndex);
                    long imgId = cursor.getLong(colIdxImgId);
                    String path = cursor.getString(colIdxPath);

                    File file = new File(path);
                    boolean fileExists = file.exists();
                    if (!fileExists) {
                        // Missing files are listed here and deleted after the cursor closes, just
                        // as in queryMiddCommonAllTAG.
                        clearCacheIdList.add(imgId);
                        continue;
                    }

                    int imgDate = cursor.getInt(colIdxCreateDate);
                    String spathTag = cursor.getString(colIdxSpathTag);
                    String folderTag = cursor.getString(colIdxFolderTag);
                    String collectionTag = cursor.getString(colIdxCollection);
                    String fileMD5 = cursor.getString(colIdxMD5);
                    long lastUpdateTime = cursor.getLong(lastUpdateTimeIdx);

                    imagesModel = new ImagesModel();
                    imagesModel._id = imgId;
                    imagesModel.setPath(path);
                    imagesModel.data_added = imgDate;
                    imagesModel.is_private = collectionTag;
                    imagesModel.folder = folderTag;
                    imagesModel.setSize(file.length());
                    imagesModel.setFileMd5(fileMD5);
                    imagesModel.setUploaded(isUploaded == 1);
                    imagesModel.tagUpdateTime = lastUpdateTime;
                    imagesModel.classifyTags = getClassifyTags(path);

                    //缩略图
                    if (thumbnailMap != null) {
                        String thumbnailPath = thumbnailMap.remove(imgId + "");
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            file = new File(thumbnailPath);
                            if (file.exists()) {
                                imagesModel.thumbnailPath = thumbnailPath;
                            }
                        }
                    }

                    tagArray.add(imagesModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        try {
            if (clearCacheIdList.size() > 0) {
                for (Long imgId : clearCacheIdList) {
                    clearCacheForImg(imgId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagArray;
    }

    /**
     * Reads every location row, newest imgDate first, into LocationMidd objects; returns null when
     * the table is empty or an exception occurs.
     */
    public ArrayList<LocationMidd> queryLocationMiddByDate() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String orderBy = LocationMiddColumns.IMGDATE + " desc";
            cursor = db.query(Tables.LOCATION_MIDD, null, null, null, null, null, orderBy);
            if (cursor.moveToFirst()) {
                int colIdxId = cursor.getColumnIndex(LocationMiddColumns._ID);
                int colIdxCreateDate = cursor.getColumnIndex(LocationMiddColumns.IMGDATE);
                int colIdxImgId = cursor.getColumnIndex(LocationMiddColumns.IMGID);
                int colIdxPath = cursor.getColumnIndex(LocationMiddColumns.PATH);
                int colIdxLgId = cursor.getColumnIndex(LocationMiddColumns.LGID);
                int colIdxDistrict = cursor.getColumnIndex(LocationMiddColumns.DISTRICT);
                int colIdxLatitude = cursor.getColumnIndex(LocationMiddColumns.LATITUDE);
                int colIdxLongitude = cursor.getColumnIndex(LocationMiddColumns.LONGITUDE);
                int colIdxCollection = cursor.getColumnIndex(LocationMiddColumns.COLLECTIONTAG);
                ArrayList<LocationMidd> searchList = new ArrayList<LocationMidd>();
                LocationMidd locationMidd;
                do {
                    int lgId = cursor.getInt(colIdxLgId);
                    int id = cursor.getInt(colIdxId);
                    long imgId = cursor.getLong(colIdxImgId);
                    int imgDate = cursor.getInt(colIdxCreateDate);
                    String path = cursor.getString(colIdxPath);
                    String district = cursor.getString(colIdxDistrict);
                    double latitude = cursor.getDouble(colIdxLatitude);
                    double longitude = cursor.getDouble(colIdxLongitude);
                    String collectionTag = cursor.getString(colIdxCollection);

                    locationMidd = new LocationMidd(path, imgId, lgId, imgDate);
                    locationMidd.id = id;
                    locationMidd.district = district;
                    locationMidd.latitude = latitude;
                    locationMidd.longitude = longitude;
                    locationMidd.collectionTag = collectionTag;
                    searchList.add(locationMidd);
                } while (cursor.moveToNext());
                return searchList;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * Groups location rows: rows that have a district name are grouped by name, and rows without
     * one are grouped by lgId. In SQLite text sorts above NULL, so the named groups come first in
     * descending order, then rows whose district is empty text, then NULL rows.
     */
    public ArrayList<ArrayList<LocationMidd>> queryLocationMidd() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(Tables.LOCATION_MIDD, null, null, null, null, null, LocationMiddColumns.DISTRICT + " desc, " + LocationMiddColumns.LGID + " desc, " + LocationMiddColumns.IMGDATE + " desc");
            if (cursor.moveToFirst()) {
                int colIdxId = cursor.getColumnIndex(LocationMiddColumns._ID);
                int colIdxCreateDate = cursor.getColumnIndex(LocationMiddColumns.IMGDATE);
                int colIdxImgId = cursor.getColumnIndex(LocationMiddColumns.IMGID);
                int colIdxPath = cursor.getColumnIndex(LocationMiddColumns.PATH);
                int colIdxLgId = cursor.getColumnIndex(LocationMiddColumns.LGID);
                int colIdxDistrict = cursor.getColumnIndex(LocationMiddColumns.DISTRICT);
                int colIdxLatitude = cursor.getColumnIndex(LocationMiddColumns.LATITUDE);
                int colIdxLongitude = cursor.getColumnIndex(LocationMiddColumns.LONGITUDE);
                int colIdxCollection = cursor.getColumnIndex(LocationMiddColumns.COLLECTIONTAG);
                ArrayList<LocationMidd> searchList = null;
                ArrayList<LocationMidd> lgIdList = null;
                ArrayList<ArrayList<LocationMidd>> totalList = new ArrayList<ArrayList<LocationMidd>>();
                LocationMidd locationMidd;
                // -2 marks that no lgId group has started; the district groups have their own null
                // marker, so the two kinds of grouping never share a list.
                int curLgId = -2;
                String district = null;
                do {
                    int lgId = cursor.getInt(colIdxLgId);
                    int id = cursor.getInt(colIdxId);
                    long imgId = cursor.getLong(colIdxImgId);
                    int imgDate = cursor.getInt(colIdxCreateDate);
                    String path = cursor.getString(colIdxPath);
                    String dist = cursor.getString(colIdxDistrict);
                    double latitude = cursor.getDouble(colIdxLatitude);
                    double longitude = cursor.getDouble(colIdxLongitude);
                    String collectionTag = cursor.getString(colIdxCollection);

                    locationMidd = new LocationMidd(path, imgId, lgId, imgDate);
                    locationMidd.id = id;
                    locationMidd.district = dist;
                    locationMidd.latitude = latitude;
                    locationMidd.longitude = longitude;
                    locationMidd.collectionTag = collectionTag;

                    // 无地名的按lgId分组，有地名的按地名分组
                    if (TextUtils.isEmpty(dist)) {
                        if (curLgId != lgId) {
                            curLgId = lgId;
                            lgIdList = new ArrayList<LocationMidd>();
                            totalList.add(lgIdList);
                        }
                        // An unnamed row joins the current lgId list as long as the lgId is the
                        // same as the previous unnamed row's.
                        lgIdList.add(locationMidd);
                    } else {
                        if (district == null || !district.equals(dist)) {
                            district = dist;
                            searchList = new ArrayList<LocationMidd>();
                            totalList.add(searchList);
                        }
                        searchList.add(locationMidd);
                    }
                } while (cursor.moveToNext());
                return totalList;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * Looks up one group by its _id and copies the coordinates, district and imgId into a
     * LocationGroup; returns null when no row has that id.
     */
    public LocationGroup queryLocationGroup(int lgId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(//
                    Tables.LOCATION_GROUP, //tblName
                    new String[]{//
                            LocationGroupColumns._ID, //
                            LocationGroupColumns.DISTRICT, //
                            LocationGroupColumns.LATITUDE, //
                            LocationGroupColumns.LONGITUDE, //
                            LocationGroupColumns.IMGID, //
                    }, //projection
                    LocationGroupColumns._ID + "=?", //selections
                    new String[]{lgId + ""},// selectionArgs
                    null, null, null);
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                String district = cursor.getString(1);
                double latitude = cursor.getDouble(2);
                double longitude = cursor.getDouble(3);
                long imgId = cursor.getLong(4);
                LocationGroup locationGroup = new LocationGroup(latitude, longitude);
                locationGroup.imgId = imgId;
                locationGroup.district = district;
                return locationGroup;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * 更新地点结果
     *
     * @param latitude
     * @param longitude
     * @param district
     */
    public void updateLocationResult(double latitude, double longitude, String district) {
        ContentValues values = new ContentValues();
        values.put(LocationGroupColumns.DISTRICT, district);
        // The coordinates are bound as Double.toString text; the columns have numeric affinity, so
        // SQLite compares them as numbers and a match needs the exact same double.
        String[] whereLoc = new String[]{latitude + "", longitude + ""};
        Cursor findLgidCur = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            int updateLocation = db.update(Tables.LOCATION_GROUP, values, LocationGroupColumns.LATITUDE + "=? and " + LocationGroupColumns.LONGITUDE + "=?", whereLoc);
            // If no group has these coordinates nothing else runs, so per-image rows are only
            // named through an existing group.
            if (updateLocation > 0) {

                findLgidCur = db.query(
                        Tables.LOCATION_GROUP, //tblName
                        new String[]{LocationGroupColumns._ID, //projection
                        }, LocationGroupColumns.LATITUDE + "=? and " + LocationGroupColumns.LONGITUDE + "=?", //selections
                        whereLoc,// selectionArgs
                        null, null, null);
                if (findLgidCur.moveToFirst()) {
                    do {
                        // The lgid lookup matches lgId without regard to case; the null-or-empty
                        // condition keeps names that are already set.
                        db.execSQL("update " + Tables.LOCATION_MIDD + " set " + LocationMiddColumns.DISTRICT + "=?" + " where "
                                + "lgid=? and(" + LocationMiddColumns.DISTRICT + " is null or " + LocationMiddColumns.DISTRICT + "='')", new String[]{
                                district, findLgidCur.getString(0)
                        });
                    } while (findLgidCur.moveToNext());
                }
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (findLgidCur != null) {
                findLgidCur.close();
                findLgidCur = null;
            }
        }
    }

    /**
     * 清除重复数据
     */
    public void clearMultByPath() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // All four deletes share one transaction, so a failure in any table rolls back all of
            // them.
            db.beginTransaction();
            try {
                // replaceAll puts the real table name in every TABLE_NAME placeholder; the same
                // statement text is reused for all four tables.
                db.execSQL(("delete from TABLE_NAME where _id in (select TABLE_NAME._id from TABLE_NAME" +
                        ", (select max(imgId) as mid, path from TABLE_NAME group by path having count(path)>1) " +
                        "as tempTable where TABLE_NAME.path=tempTable.path and TABLE_NAME.imgId<tempTable.mid)").replaceAll("TABLE_NAME", Tables.SEARCH_MIDD_COMMON));
                db.execSQL(("delete from TABLE_NAME where _id in (select TABLE_NAME._id from TABLE_NAME" +
                        ", (select max(imgId) as mid, path from TABLE_NAME group by path having count(path)>1) " +
                        "as tempTable where TABLE_NAME.path=tempTable.path and TABLE_NAME.imgId<tempTable.mid)").replaceAll("TABLE_NAME", Tables.LOCATION_MIDD));
                db.execSQL(("delete from TABLE_NAME where _id in (select TABLE_NAME._id from TABLE_NAME" +
                        ", (select max(imgId) as mid, path from TABLE_NAME group by path having count(path)>1) " +
                        "as tempTable where TABLE_NAME.path=tempTable.path and TABLE_NAME.imgId<tempTable.mid)").replaceAll("TABLE_NAME", Tables.LOVE_MIDD));
                db.execSQL(("delete from TABLE_NAME where _id in (select TABLE_NAME._id from TABLE_NAME" +
                        ", (select max(imgId) as mid, path from TABLE_NAME group by path having count(path)>1) " +
                        "as tempTable where TABLE_NAME.path=tempTable.path and TABLE_NAME.imgId<tempTable.mid)").replaceAll("TABLE_NAME", Tables.USE_MIDD));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }


        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }


    /**
     * 清空被删除图片的所有数据
     *
     * @param imgId
     */
    public void clearCacheForImg(long imgId) {
        if (imgId < 0) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] whereLoc = new String[]{imgId + ""};
            // One transaction, so either all four deletes apply or none do.
            db.beginTransaction();
            try {
                // LocationGroupColumns.IMGID is the same "imgId" string as
                // LocationMiddColumns.IMGID, so this filters the per-image location table.
                db.delete(Tables.LOCATION_MIDD, LocationGroupColumns.IMGID + "=?", whereLoc);
                db.delete(Tables.SEARCH_MIDD_COMMON, SearchMiddCommonColumns.IMGID + "=?", whereLoc);
                db.delete(Tables.LOVE_MIDD, LoveMiddColumns.IMGID + "=?", whereLoc);
                db.delete(Tables.USE_MIDD, UseMiddColumns.IMGID + "=?", whereLoc);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }

    /**
     * 清空被删除图片的所有数据
     *
     * @param path
     */
    public void clearCacheForImg(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] whereLoc = new String[]{path};
            db.beginTransaction();
            try {
                db.delete(Tables.LOCATION_MIDD, LocationGroupColumns.PATH + "=?", whereLoc);
                db.delete(Tables.SEARCH_MIDD_COMMON, SearchMiddCommonColumns.PATH + "=?", whereLoc);
                db.delete(Tables.LOVE_MIDD, LoveMiddColumns.PATH + "=?", whereLoc);
                db.delete(Tables.USE_MIDD, UseMiddColumns.PATH + "=?", whereLoc);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }

    /**
     * 清空路径以path开头的被删除图片的所有数据
     * 这个和多次clearCacheForImg的效果一样，在于简化代码
     *
     * @param path
     */
    public void clearCacheForImgStartBy(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] whereLoc = new String[]{path + "%"};
            db.beginTransaction();
            try {
                db.delete(Tables.LOCATION_MIDD, LocationGroupColumns.PATH + " like ?", whereLoc);
                db.delete(Tables.SEARCH_MIDD_COMMON, SearchMiddCommonColumns.PATH + " like ?", whereLoc);
                db.delete(Tables.LOVE_MIDD, LoveMiddColumns.PATH + " like ?", whereLoc);
                db.delete(Tables.USE_MIDD, UseMiddColumns.PATH + " like ?", whereLoc);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }

    /**
     * 获取所有回忆集合
     *
     * @return
     */
    public ArrayList<LoveGroup> queryLoveGroupWithChildren(boolean isQuerySync) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The select order fixes the positions read below: 0 group _id, 1 title, 2 subTitle, 3
            // dataAdd, 4 dataAddNong, 5 dataType, 6 isSync, 7 member fileMd5, 8 member
            // thumbnailPath, 9 createDate, 10 member imgDate, 11 member imgId, 12 member path, 13
            // member _id, 14 member collectionTag. Adding a column means renumbering.
            cursor =
                    db.rawQuery("select " + "love." + LoveGroupColumns._ID + ", love."

                                    + LoveGroupColumns.TITLE + ", love."

                                    + LoveGroupColumns.SUBTITLE + ", love."

                                    + LoveGroupColumns.DATE_ADD + ", love."

                                    + LoveGroupColumns.DATE_ADD_NONG + ", love."

                                    + LoveGroupColumns.DATETYPE + ", love."

                                    + LoveGroupColumns.ISSYNC + ", midd."

                                    + LoveMiddColumns.FILEMD5 + ", midd."

                                    + LoveMiddColumns.THUMBNAIL_PATH + ", love."

                                    + LoveGroupColumns.CREATEDATE + ", midd."

                                    + LoveMiddColumns.IMGDATE + ", midd."

                                    + LoveMiddColumns.IMGID + ", midd." + LoveMiddColumns.PATH + ", midd."


                                    + LoveMiddColumns._ID + ", midd."

                                    + LoveMiddColumns.COLLECTIONTAG + " from " + Tables.LOVE_GROUP

                                    + " love" + " left join " + Tables.LOVE_MIDD + " midd " + " on love."

                                    + LoveGroupColumns._ID + " = midd." + LoveMiddColumns.LID

                                    + (isQuerySync ? (" where " + "love." + LoveGroupColumns.ISSYNC + "=1 ") : "")

                                    + " order by love." + LoveGroupColumns.CREATEDATE + " desc"

                                    + ", love." + LoveGroupColumns._ID + " desc"

                                    + ", midd." + LoveMiddColumns.IMGDATE + " desc", //
                            null//selectionArgs
                    );

            if (cursor.moveToFirst()) {
                // -1 cannot equal an AUTOINCREMENT _id, which starts at 1, so the first row always
                // opens a group.
                long id = -1;
                ArrayList<LoveGroup> loveGroupList = new ArrayList<LoveGroup>();
                LoveGroup loveGroup = null;
                do {
                    long groupId = cursor.getLong(0);
                    long imgId = cursor.getLong(11);
                    long imgDate = cursor.getLong(10);
                    String path = cursor.getString(12);
                    String fileMD5 = cursor.getString(7);
                    String thumbnailPath = cursor.getString(8);
                    // Because the ORDER BY sorts by group before members, all rows of a group are
                    // adjacent, and a new LoveGroup is built only when the group id changes.
                    if (id != groupId) {
                        id = groupId;
                        String title = cursor.getString(1);
                        String subTitle = cursor.getString(2);
                        long createTime = cursor.getLong(9);
                        int dateAdd = cursor.getInt(3);
                        int dateAddNong = cursor.getInt(4);
                        int dateType = cursor.getInt(5);
                        int isSync = cursor.getInt(6);
                        loveGroup = new LoveGroup(groupId, title, subTitle, createTime, dateAdd, dateAddNong, dateType, isSync);
                        loveGroupList.add(loveGroup);
                    }

                    // The LEFT JOIN gives a group without members one row whose member columns are
                    // NULL; checking the member _id for NULL keeps such a group in the list with
                    // no members.
                    if (!cursor.isNull(13)) {
                        int middId = cursor.getInt(13);
                        if (middId >= 0) {
                            CXLog.d(TAG, "fileMd5 = " + fileMD5 + " thumbnailPath = " + thumbnailPath);
                            LoveMidd loveMidd = new LoveMidd(groupId, imgId, path, imgDate, fileMD5, thumbnailPath);
                            CXLog.d(TAG, "midd.fileMD5= " + loveMidd.fileMD5 + " midd.thumbnailPath = " + loveMidd.thumbnailPath);
                            loveMidd.collectionTag = cursor.getString(14);
                            loveGroup.midds.add(loveMidd);
                        }
                    }
                } while (cursor.moveToNext());
                return loveGroupList;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * 查询是否存在未同步的回忆分组
     *
     * @return true：存在isSync为0的分组，false：不存在或查询异常
     */
    public boolean queryHasUnsyncedLoveGroup() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor =
                    db.rawQuery(//
                            "select * from " + Tables.LOVE_GROUP + " where " + LoveGroupColumns.ISSYNC + "=0 limit 1", //
                            null//selectionArgs
                    );
            int count = cursor.getCount();
            return count > 0;
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return false;
    }

    /**
     * 获取所有分组名
     *
     * @return
     */
    public ArrayList<String> queryLoveGroupTitles() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select " + LoveGroupColumns.TITLE + " from " + Tables.LOVE_GROUP, null//selectionArgs
            );
            if (cursor.moveToFirst()) {
                ArrayList<String> loveGroupList = new ArrayList<String>();
                do {
                    String title = cursor.getString(0);
                    loveGroupList.add(title);
                } while (cursor.moveToNext());
                return loveGroupList;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * 更新是否同步的状态
     *
     * @param id     分组id，为-1时更新所有分组
     * @param issync
     */
    public void updateLoveGroupSync(long id, boolean issync) {
        ContentValues values = new ContentValues();
        values.put(LoveGroupColumns.ISSYNC, issync ? 1 : 0);
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (id != -1) {
                db.update(Tables.LOVE_GROUP, values, LoveGroupColumns._ID + "=?", new String[]{id + ""});
            } else {
                db.update(Tables.LOVE_GROUP, values, null, null);
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }

    /**
     * 获取指定日期(公历或农历)的图片
     *
     * @param mode  2按公历日期，1按农历日期
     * @param value
     * @return
     */
    public GroupSearchMiddCommon queryRecFromMiddCommon(int mode, int value) {
        ArrayList<Integer> arrayList = LunarFormatUtil.parseInt(value);
        String[] whereLoc = null;
        String sql = null;
        if (mode == 2) {
            whereLoc = new String[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                whereLoc[i] = arrayList.get(i).toString();
            }
            // Three or more parts match the year as well; two parts match day and month in every
            // year.
            if (arrayList.size() > 2) {
                sql = SearchMiddCommonColumns.DATE_NUM + "=? and " + SearchMiddCommonColumns.MONTH_NUM + "=? and " + SearchMiddCommonColumns.YEAR_TAG + "=?";
            } else {
                sql = SearchMiddCommonColumns.DATE_NUM + "=? and " + SearchMiddCommonColumns.MONTH_NUM + "=?";
            }
        } else if (mode == 1) {
            whereLoc = new String[]{
                    LunarFormatUtil.convertInt(arrayList.get(1), arrayList.get(0)) + ""
            };
            sql = SearchMiddCommonColumns.LUNAR_TAG + "=? ";
        } else {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Only five columns are read, in the order shown by the index notes, so the reads
            // below use fixed positions.
            cursor = db.query(Tables.SEARCH_MIDD_COMMON, new String[]{
                    SearchMiddCommonColumns.IMGID, //0
                    SearchMiddCommonColumns.PATH, //1
                    SearchMiddCommonColumns.IMGDATE, //2
                    SearchMiddCommonColumns.COLLECTIONTAG,//3
                    SearchMiddCommonColumns.FileMD5//4
            }, sql, whereLoc, null, null, SearchMiddCommonColumns.IMGDATE + " desc"//2
            );
            if (cursor.moveToFirst()) {
                GroupSearchMiddCommon list = new GroupSearchMiddCommon();
                SearchMiddCommon searchMiddCommon;
                do {
                    long imgId = cursor.getLong(0);
                    String path = cursor.getString(1);
                    long imgDate = cursor.getLong(2);
                    String isPrivate = cursor.getString(3);
                    String fileMD5 = cursor.getString(4);
                    searchMiddCommon = new SearchMiddCommon(imgId, path, imgDate, fileMD5);
                    searchMiddCommon.collectionTag = isPrivate;
                    list.add(searchMiddCommon);
                } while (cursor.moveToNext());
                // All matches go into one group, newest first; no match gives null, not an empty
                // group.
                return list;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return null;
    }


    /**
     * 删除一个组的所有数据
     *
     * @param groupId
     */
    public void deleteLoveGroup(long groupId) {
        if (groupId < 0) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            // 删除分组标签
            db.delete(Tables.LOVE_GROUP, "_id=?", new String[]{groupId + ""});
            // 删除分组中标签的照片缓存
            db.delete(Tables.LOVE_MIDD, LoveMiddColumns.LID + "=?", new String[]{groupId + ""});
            // 使用频率表与分组表无关不能删除
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }

    }


    /**
     * 修改分组信息
     *
     * @param id       分组的id值
     * @param title    　新的title值 不能为空
     * @param subTitle 分组的子标题 可为空
     * @return
     */
    public boolean updateLoveGroup(long id, String title, String subTitle) {
        ContentValues values = new ContentValues();
        values.put(LoveGroupColumns.TITLE, title);
        values.put(LoveGroupColumns.SUBTITLE, subTitle);
        try {
            SQLiteDatabase db = getWritableDatabase();
            int result = db.update(Tables.LOVE_GROUP, values, LoveGroupColumns._ID + "=?", new String[]{id + ""});
            return result > 0 ? true : false;
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
            return false;
        }
    }


    /**
     * 修改分组信息
     *
     * @return
     */
    public boolean updateLoveGroup(LoveGroup loveGroup) {
        ContentValues values = new ContentValues();
        values.put(LoveGroupColumns.TITLE, loveGroup.title);
        values.put(LoveGroupColumns.SUBTITLE, loveGroup.subTitle);
        values.put(LoveGroupColumns.CREATEDATE, loveGroup.createDate);
        values.put(LoveGroupColumns.DATETYPE, loveGroup.dateType);
        values.put(LoveGroupColumns.DATE_ADD, loveGroup.dateAdd);
        values.put(LoveGroupColumns.DATE_ADD_NONG, loveGroup.getDateAddNong());
        values.put(LoveGroupColumns.ISSYNC, loveGroup.isSync);
        try {
            SQLiteDatabase db = getWritableDatabase();
            int result = db.update(Tables.LOVE_GROUP, values, LoveGroupColumns._ID + "=?", new String[]{loveGroup.id + ""});
            return result > 0 ? true : false;
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 添加分组标签和照片
     *
     * @param loveGroup         需要添加的标签，注意：id不大于0时为添加标签，正值为更新标签
     * @param searchMiddCommons 需要添加的分组
     * @return 添加标签的id
     */
    public long insertOrUpdateLoveGroupWithChild(LoveGroup loveGroup, ArrayList<GroupSearchMiddCommon> searchMiddCommons) {
        ContentValues values = new ContentValues();
        values.put(LoveGroupColumns.TITLE, loveGroup.title);
        values.put(LoveGroupColumns.SUBTITLE, loveGroup.subTitle);
        values.put(LoveGroupColumns.CREATEDATE, loveGroup.createDate);
        values.put(LoveGroupColumns.DATE_ADD, loveGroup.dateAdd);
        values.put(LoveGroupColumns.DATE_ADD_NONG, loveGroup.getDateAddNong());
        values.put(LoveGroupColumns.DATETYPE, loveGroup.dateType);
        values.put(LoveGroupColumns.ISSYNC, loveGroup.isSync);
        try {
            SQLiteDatabase db = getWritableDatabase();
            long id = loveGroup.id;
            if (id <= 0) {
                id = db.insert(Tables.LOVE_GROUP, null, values);
                if (id < 0) {
                    return id;
                }
            } else {
                // The update result is not checked, so a missing id still goes on to add members
                // under that id.
                db.update(Tables.LOVE_GROUP, values, LoveGroupColumns._ID + "=?", new String[]{id + ""});
            }
            if (searchMiddCommons == null || searchMiddCommons.isEmpty()) {
                return id;
            }
            // Members are added in one transaction, apart from the group insert above, so a
            // failure while adding members rolls back only the members and the group row stays.
            db.beginTransaction();
            try {
                for (GroupSearchMiddCommon groupSearchMiddCommon : searchMiddCommons) {
                    for (SearchMiddCommon searchMiddCommon : groupSearchMiddCommon) {
                        values.clear();
                        values.put(LoveMiddColumns.LID, id);
                        values.put(LoveMiddColumns.IMGDATE, searchMiddCommon.imgDate);
                        values.put(LoveMiddColumns.IMGID, searchMiddCommon.imgId);
                        values.put(LoveMiddColumns.PATH, searchMiddCommon.path);
                        values.put(LoveMiddColumns.COLLECTIONTAG, searchMiddCommon.collectionTag);
                        values.put(LoveMiddColumns.FILEMD5, searchMiddCommon.fileMD5);
                        values.put(LoveMiddColumns.THUMBNAIL_PATH, searchMiddCommon.thumbnailPath);
                        CXLog.d(TAG, "midd.thumbnailPath = " + searchMiddCommon.thumbnailPath);
                        // insert() catches constraint errors and returns -1, so a member that
                        // repeats an entry under the love-member unique index is skipped and the
                        // other members are still added.
                        db.insert(Tables.LOVE_MIDD, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return id;
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            values.clear();
        }
        return -1;
    }

    /**
     * 添加分组标签和照片
     *
     * @param love      需要添加的标签，注意：id不大于0时为添加标签，正值为更新标签
     * @param imgModels 需要添加的照片
     * @return 添加成功后的分组id
     */
    public long insertOrNoneLoveGroupWithModel(LoveGroup love, ArrayList<ImagesModel> imgModels) {
        if (imgModels == null || imgModels.isEmpty() || love == null || TextUtils.isEmpty(love.title)) {
            return -2;
        }
        ContentValues values = new ContentValues();
        try {
            values.put(LoveGroupColumns.TITLE, love.title);
            values.put(LoveGroupColumns.SUBTITLE, love.subTitle);
            values.put(LoveGroupColumns.CREATEDATE, love.createDate);
            // dateType is written only when positive, so an update never resets a stored type to
            // 0.
            if (love.dateType > 0) {
                values.put(LoveGroupColumns.DATETYPE, love.dateType);
            }
            SQLiteDatabase db = getWritableDatabase();
            long id = love.id;
            // The solar date, lunar date and sync flag are set only for a new group; updating an
            // existing group keeps those columns.
            if (id <= 0) {
                values.put(LoveGroupColumns.DATE_ADD, love.dateAdd);
                values.put(LoveGroupColumns.DATE_ADD_NONG, love.getDateAddNong());
                values.put(LoveGroupColumns.ISSYNC, love.isSync);
                id = db.insert(Tables.LOVE_GROUP, null, values);
                if (id < 0) {
                    return id;
                }
            } else {
                db.update(Tables.LOVE_GROUP, values, LoveGroupColumns._ID + "=?", new String[]{id + ""});
            }
            db.beginTransaction();
            try {
                for (ImagesModel imgModel : imgModels) {
                    values.clear();
                    values.put(LoveMiddColumns.LID, id);
                    values.put(LoveMiddColumns.IMGDATE, imgModel.data_added);
                    values.put(LoveMiddColumns.IMGID, imgModel._id);
                    values.put(LoveMiddColumns.PATH, imgModel.getImgPath());
                    values.put(LoveMiddColumns.COLLECTIONTAG, imgModel.is_private);
                    try {
                        // insertWithOnConflict with CONFLICT_NONE throws on a constraint error,
                        // unlike insert(); the catch skips a photo already in the group and leaves
                        // the transaction open for the rest.
                        db.insertWithOnConflict(Tables.LOVE_MIDD, null, values, SQLiteDatabase.CONFLICT_NONE);
                    } catch (SQLiteConstraintException e) {
                        CXLog.v("fan", "分组:" + id + "中已经有" + imgModel._id + "此照片");
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return id;
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
            return -1;
        } finally {
            values.clear();
        }
    }

    /**
     * 增加照片
     *
     * @param groupId
     * @param searchMiddCommons
     */
    public void insertChildToLoveGroup(long groupId, ArrayList<GroupSearchMiddCommon> searchMiddCommons) {
        if (groupId <= 0 || searchMiddCommons == null || searchMiddCommons.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            db.beginTransaction();
            try {
                for (GroupSearchMiddCommon groupSearchMiddCommon : searchMiddCommons) {
                    for (SearchMiddCommon searchMiddCommon : groupSearchMiddCommon) {
                        values.clear();
                        values.put(LoveMiddColumns.LID, groupId);
                        values.put(LoveMiddColumns.IMGDATE, searchMiddCommon.imgDate);
                        values.put(LoveMiddColumns.IMGID, searchMiddCommon.imgId);
                        values.put(LoveMiddColumns.PATH, searchMiddCommon.path);
                        values.put(LoveMiddColumns.COLLECTIONTAG, searchMiddCommon.collectionTag);
                        db.insert(Tables.LOVE_MIDD, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            values.clear();
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }

    /**
     * 删除照片
     *
     * @param groupId
     * @param paths
     */
    public void deleteLoveMiddsByLove(long groupId, ArrayList<String> paths) {
        if (groupId <= 0 || paths == null || paths.size() <= 0) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (String path : paths) {
                    db.delete(Tables.LOVE_MIDD, LoveMiddColumns.PATH + "=? and " + LoveMiddColumns.LID + "=?", new String[]{path, groupId + ""});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }

    }

    /**
     * 查询分组，返回Id,title, createDate, dataAdd, dataAddNong, dataType, isSync;
     *
     * @param title 分组名称
     * @return 查询到返回分组数据，未找到或者异常返回空
     */
    public LoveGroup queryLoveGroup(String title) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(Tables.LOVE_GROUP, new String[]{//
                            LoveGroupColumns._ID, //
                            LoveGroupColumns.TITLE, //
                            LoveGroupColumns.SUBTITLE, //
                            LoveGroupColumns.CREATEDATE, //
                            LoveGroupColumns.DATE_ADD, //
                            LoveGroupColumns.DATE_ADD_NONG, //
                            LoveGroupColumns.DATETYPE, //
                            LoveGroupColumns.ISSYNC, //
                    }, //projection
                    LoveGroupColumns.TITLE + "=? ", //selections
                    new String[]{title},// selectionArgs
                    null, null, null);
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                String titles = cursor.getString(1);
                String subtile = cursor.getString(2);
                int createTime = cursor.getInt(3);
                int dateAdd = cursor.getInt(4);
                int dateAddNong = cursor.getInt(5);
                int dateType = cursor.getInt(6);
                int isSync = cursor.getInt(7);
                return new LoveGroup(id, titles, subtile, createTime, dateAdd, dateAddNong, dateType, isSync);
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * 增加分组照片
     *
     * @param loveMidd
     */
    public void insertLoveMidd(LoveMidd loveMidd) {
        if (loveMidd.lId < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LoveMiddColumns.LID, loveMidd.lId);
        values.put(LoveMiddColumns.IMGID, loveMidd.imgId);
        values.put(LoveMiddColumns.PATH, loveMidd.path);
        values.put(LoveMiddColumns.IMGDATE, loveMidd.imgDate);
        values.put(LoveMiddColumns.COLLECTIONTAG, loveMidd.collectionTag);
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insert(Tables.LOVE_MIDD, null, values);
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }


    /**
     * 根据传入的数据匹配对应的标签
     *
     * @param dateTime
     * @return String list
     */
    public ArrayList<String> queryLoveTitlesByTime(Calendar dateTime) {
        int year_big = dateTime.get(Calendar.YEAR);
        int month = dateTime.get(Calendar.MONTH);
        int day = dateTime.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, hence month + 1 for both solar keys.
        int critreNotBigSolar = LunarFormatUtil.convertInt(year_big, month + 1, day);
        int critreBigSolar = LunarFormatUtil.convertInt(month + 1, day);
        // Lunar receives the 0-based Calendar month, unlike the convertInt calls above.
        Lunar lunar = new Lunar(year_big, month, day);
        int critrelunar = LunarFormatUtil.convertInt(lunar.getLunarMonth(), lunar.getLunarDay());
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(Tables.LOVE_GROUP, new String[]{//
                            LoveGroupColumns.TITLE, //
                    }, //projection
                    LoveGroupColumns.DATE_ADD_NONG + "=? or " + LoveGroupColumns.DATE_ADD + "=? or " + LoveGroupColumns.DATE_ADD + "=? ", //selections
                    new String[]{critrelunar + "", critreNotBigSolar + "", critreBigSolar + ""},// selectionArgs
                    null, null, null);
            if (cursor.moveToFirst()) {
                ArrayList<String> loveGroupList = new ArrayList<>();
                do {
                    loveGroupList.add(cursor.getString(0));
                } while (cursor.moveToNext());
                return loveGroupList;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    public HashMap<Integer, Long> queryLoveGroupTimeByType(int type) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor =
                    db.query(Tables.LOVE_GROUP, //sql
                            new String[]{LoveGroupColumns._ID, type == 1 ? LoveGroupColumns.DATE_ADD_NONG : LoveGroupColumns.DATE_ADD}, //
                            LoveGroupColumns.DATETYPE + "=?", //
                            new String[]{type + ""}, //
                            null,//
                            null,//
                            null//
                    );

            if (cursor.moveToFirst()) {
                HashMap<Integer, Long> loveGroupMap = new HashMap<>();
                do {
                    // Column 1 (the date) is the key and column 0 (the group _id) the value, the
                    // reverse of the projection order.
                    loveGroupMap.put(cursor.getInt(1), cursor.getLong(0));
                } while (cursor.moveToNext());
                return loveGroupMap;
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * 更新所有分组类型
     *
     * @param isSync 是否同步
     */
    public void updateLoveGroupForSync(boolean isSync) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(LoveGroupColumns.ISSYNC, isSync ? 1 : 0);
            db.update(Tables.LOVE_GROUP, values, null, null);
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }

    }

    /**
     * 更新所有表中的collectionTag
     *
     * @param image
     */
    public void updateAllCollection(ImagesModel image) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            Object[] obj = new Object[]{
                    image.is_private, image._id
            };
            // replaceAll changes every "TABLE" in the text; the column names here do not contain
            // that upper-case word, so only the placeholder is replaced.
            db.execSQL(("update TABLE set " + SearchMiddCommonColumns.COLLECTIONTAG + "=? where " + SearchMiddCommonColumns.IMGID + "=?").replaceAll("TABLE", Tables.SEARCH_MIDD_COMMON), obj);

            db.execSQL(("update TABLE set " + LoveMiddColumns.COLLECTIONTAG + "=? where " + LoveMiddColumns.IMGID + "=?").replaceAll("TABLE", Tables.LOVE_MIDD), obj);

            db.execSQL(("update TABLE set " + LocationMiddColumns.COLLECTIONTAG + "=? where " + LocationMiddColumns.IMGID + "=?").replaceAll("TABLE", Tables.LOCATION_MIDD), obj);

            db.execSQL(("update TABLE set " + UseMiddColumns.COLLECTIONTAG + "=? where " + UseMiddColumns.IMGID + "=?").replaceAll("TABLE", Tables.USE_MIDD), obj);
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }

    /**
     * 更新或者插入使用频率表
     *
     * @param imgModel
     */
    public void insertOrUpdateUseMidd(ImagesModel imgModel) {
        Calendar calendar = Calendar.getInstance();
        int timeSmallSolar = LunarFormatUtil.convertInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        try {
            SQLiteDatabase db = getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(UseMiddColumns.COLLECTIONTAG, imgModel.is_private);
                contentValues.put(UseMiddColumns.IMGDATE, imgModel.data_added);
                contentValues.put(UseMiddColumns.PATH, imgModel.getImgPath());
                contentValues.put(UseMiddColumns.IMGID, imgModel._id);
                contentValues.put(UseMiddColumns.LASTSEE, timeSmallSolar);
                contentValues.put(UseMiddColumns.SEECOUNT, 1);
                contentValues.put(UseMiddColumns.UPDATETIME, calendar.getTimeInMillis());
                // insertOrThrow throws on the unique imgId rule, and that exception is how an
                // existing row is detected.
                db.insertOrThrow(Tables.USE_MIDD, null, contentValues);
            } catch (SQLException e) {
                // 已存在则更新查看时间和次数
                db.execSQL("update " + Tables.USE_MIDD + " set " + UseMiddColumns.LASTSEE + "=?, " + UseMiddColumns.UPDATETIME + "=?, " + UseMiddColumns.SEECOUNT + "=(seeCount+1) where " + UseMiddColumns.IMGID + "=?", new String[]{"" + timeSmallSolar, "" + calendar.getTimeInMillis(), "" + imgModel._id});
            }
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }

    }

    /**
     * 更新所有表中的collectionTag
     *
     * @param images
     */
    public void updateAllCollection(ArrayList<ImagesModel> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (ImagesModel image : images) {
                    Object[] obj = new Object[]{
                            image.is_private, image._id
                    };
                    db.execSQL(("update TABLE set " + SearchMiddCommonColumns.COLLECTIONTAG + "=? where " + SearchMiddCommonColumns.IMGID + "=?")
                            .replaceAll("TABLE", Tables.SEARCH_MIDD_COMMON), obj);

                    db.execSQL(("update TABLE set " + LoveMiddColumns.COLLECTIONTAG + "=? where " + LoveMiddColumns.IMGID + "=?")
                            .replaceAll("TABLE", Tables.LOVE_MIDD), obj);

                    db.execSQL(("update TABLE set " + LocationMiddColumns.COLLECTIONTAG + "=? where " + LocationMiddColumns.IMGID + "=?")
                            .replaceAll("TABLE", Tables.LOCATION_MIDD), obj);
                    db.execSQL(("update TABLE set " + ImgBaseColumns.COLLECTIONTAG + "=? where " + ImgBaseColumns.IMGID + "=?")
                            .replaceAll("TABLE", Tables.USE_MIDD), obj);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }
    }

    /**
     * 更新MiddCommon表的MD5列
     *
     * @param searchMiddCommon
     */
    public void updateSearchMiddCommonMD5(SearchMiddCommon searchMiddCommon) {
        if (null == searchMiddCommon)
            return;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE " + Tables.SEARCH_MIDD_COMMON + " SET " + SearchMiddCommonColumns.FileMD5 + "=? WHERE "
                    + SearchMiddCommonColumns.IMGID + "=? and " + SearchMiddCommonColumns.PATH + "=?", new String[]{
                    searchMiddCommon.fileMD5, searchMiddCommon.imgId + "", searchMiddCommon.path
            });
        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }

    }

    /**
     * 更新MiddCommon表的MD5列
     *
     * @param searchMiddCommons
     */
    public void updateSearchMiddCommonMD5(ArrayList<SearchMiddCommon> searchMiddCommons) {
        // Batch form; all updates commit together or not at all.
        if (searchMiddCommons == null || searchMiddCommons.isEmpty())
            return;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (SearchMiddCommon searchMiddCommon : searchMiddCommons) {
                    db.execSQL("UPDATE " + Tables.SEARCH_MIDD_COMMON + " SET " + SearchMiddCommonColumns.FileMD5 + "=? WHERE "
                            + SearchMiddCommonColumns.IMGID + "=? and " + SearchMiddCommonColumns.PATH + "=?", new String[]{
                            searchMiddCommon.fileMD5, searchMiddCommon.imgId + "", searchMiddCommon.path
                    });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            CXLog.v(TAG, e.getMessage());
        }

    }


    /**
     * True when any listed image has this MD5 and a group name equal to the title that
     * SearchMiddCommon.getTagTitle gives for tagIndex; a null list gives false.
     */
    private boolean isPhotoUploaded(String md5, int tagIndex, List<ImagesModel> taggedFiles) {
        boolean matchedUploaded = false;
        if (taggedFiles == null) {
            return matchedUploaded;
        }

        int length = taggedFiles.size();
        String groupName = SearchMiddCommon.getTagTitle(tagIndex);
        for (int i = 0; i < length; i++) {
            ImagesModel image = taggedFiles.get(i);
            if (image.getFileMd5().equals(md5) && image.getGroup().equals(groupName)) {
                matchedUploaded = true;
                break;
            }
        }
        return matchedUploaded;
    }

    /**
     * Marks middCommon rows as uploaded or not for each image, matching by the spathTag index of
     * the image's group plus the file MD5. Every row with that pair changes, so copies with the
     * same MD5 under one tag change together. The refresh event is posted only after the
     * transaction has been marked successful.
     */
    public void updateCommonData(List<ImagesModel> taggedFiles, boolean isUploadSuccess, String userId) {
        if (taggedFiles == null || taggedFiles.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        boolean updated = false;
        try {
            db = getReadableDatabase();
            db.beginTransaction();
            int length = taggedFiles.size();
            for (int i = 0; i < length; i++) {
                ImagesModel image = taggedFiles.get(i);
                // getTagIndex turns the group name into the number stored in spathTag, so the
                // group name and spathTag must agree for any row to match.
                int spathTag = SearchMiddCommon.getTagIndex(image.getGroup());
                ContentValues values = new ContentValues();
                values.put(SearchMiddCommonColumns.IS_UPLOADED, isUploadSuccess ? 1 : 0);
                values.put(SearchMiddCommonColumns.USER_ID, userId);
                db.update(Tables.SEARCH_MIDD_COMMON, values, SearchMiddCommonColumns.SPATH_TAG + "=? and " + SearchMiddCommonColumns.FileMD5 + "=?", new String[]{spathTag + "", image.getFileMd5()});
            }
            db.setTransactionSuccessful();
            updated = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        if (updated) {
            ModuleEvent event = ModuleEventFactory.createNormalNullDataEvent(ModuleEvent.Type.MAIN_REFRESH_DATA);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Resets isUploaded to 0: with forAll, for every row of userId; otherwise for every row whose
     * spathTag belongs to one of the given groups, for any user. The refresh event is posted
     * inside the transaction, before it commits.
     */
    public void clearUploadStatus(boolean forAll, String userId, List<BaseGroup> baseGroups) {
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(SearchMiddCommonColumns.IS_UPLOADED, 0);
            if (forAll) {
                db.update(Tables.SEARCH_MIDD_COMMON, values, SearchMiddCommonColumns.USER_ID + "=?", new String[]{userId});
            } else {
                int length = baseGroups.size();
                String groupName;
                for (int i = 0; i < length; i++) {
                    BaseGroup baseGroup = baseGroups.get(i);
                    groupName = baseGroup.getGroupName();
                    db.update(Tables.SEARCH_MIDD_COMMON,
                            values,
                            SearchMiddCommonColumns.SPATH_TAG + "=?",
                            new String[]{SearchMiddCommon.getTagIndex(groupName) + ""});
                }
            }
            ModuleEvent event = ModuleEventFactory.createNormalNullDataEvent(ModuleEvent.Type.MAIN_REFRESH_DATA);
            EventBus.getDefault().post(event);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Single-image form of updateCommonData without a transaction; the refresh event is posted
     * even when no row matched.
     */
    public void updateCommonData(ImagesModel image, boolean isUploadSuccess, String userId) {
        if (image == null) {
            return;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();
            int spathTag = SearchMiddCommon.getTagIndex(image.getGroup());

            ContentValues values = new ContentValues();
            values.put(SearchMiddCommonColumns.IS_UPLOADED, isUploadSuccess ? 1 : 0);
            values.put(SearchMiddCommonColumns.USER_ID, userId);
            db.update(Tables.SEARCH_MIDD_COMMON, values,
                    SearchMiddCommonColumns.SPATH_TAG + "=? and " + SearchMiddCommonColumns.FileMD5 + "=?",
                    new String[]{spathTag + "", image.getFileMd5()});
            ModuleEvent event = ModuleEventFactory.createNormalNullDataEvent(ModuleEvent.Type.MAIN_REFRESH_DATA);
            EventBus.getDefault().post(event);
            CXLog.d(TAG, "Send message to main ui,photo upload success!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //保存智能相册小助手
    public void insertSecretAssistant(ArrayList<ImagesModel> imagesModels, String photoAlbumName) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ImagesModel imageModel : imagesModels) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SecretAssistantColumns.PATH, imageModel.getPath());
                contentValues.put(SecretAssistantColumns.IMGDATE, imageModel.getAdd_date());
                contentValues.put(SecretAssistantColumns.THUMBNAIL_PATH, imageModel.thumbnailPath);
                contentValues.put(SecretAssistantColumns.FILEMD5, imageModel.getFileMd5());
                contentValues.put(SecretAssistantColumns.PHOTO_ALBUM_NAME, photoAlbumName);
                db.insertWithOnConflict(Tables.SECRECT_ASSISTANT, SecretAssistantColumns._ID, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                CXLog.d(TAG, " imageModel.getPath() = " + imageModel.getPath()
                        + " imageModel.getAdd_date() = " + imageModel.getAdd_date()
                        + " imageModel.thumbnailPath = " + imageModel.thumbnailPath
                        + "  imageModel.getFileMd5() =" + imageModel.getFileMd5());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves one photo; true when insertWithOnConflict returns a row id, false when it returns -1
     * or throws.
     */
    public boolean insertSecretAssistant(ImagesModel imageModel, String photoAlbumName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(SecretAssistantColumns.PATH, imageModel.getPath());
            contentValues.put(SecretAssistantColumns.IMGDATE, imageModel.getAdd_date());
            contentValues.put(SecretAssistantColumns.THUMBNAIL_PATH, imageModel.thumbnailPath);
            contentValues.put(SecretAssistantColumns.FILEMD5, imageModel.getFileMd5());
            contentValues.put(SecretAssistantColumns.PHOTO_ALBUM_NAME, photoAlbumName);
            long res = db.insertWithOnConflict(Tables.SECRECT_ASSISTANT, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            CXLog.d(TAG, "imageModel.getId() = " + imageModel.getId() + " imageModel.getPath() = " + imageModel.getPath()
                    + " imageModel.getAdd_date() = " + imageModel.getAdd_date()
                    + " imageModel.thumbnailPath = " + imageModel.thumbnailPath
                    + "  imageModel.getFileMd5() =" + imageModel.getFileMd5());
            return (res > -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists the photos filed under folderName, newest first, skipping any whose file no longer
     * exists. imgDate is read as text and parsed with Long.parseLong, which throws on a null
     * value, and nothing in this method catches it.
     */
    public ArrayList<ImagesModel> queryAllSecretByFolderName(String folderName) {
        ArrayList<ImagesModel> imagesModels = new ArrayList<>();
        SQLiteDatabase databases = getWritableDatabase();
        Cursor cursor = databases.query(
                Tables.SECRECT_ASSISTANT,//
                new String[]{//
                        SecretAssistantColumns.PATH, //
                        SecretAssistantColumns.IMGDATE,//
                        SecretAssistantColumns.THUMBNAIL_PATH,
                        SecretAssistantColumns.FILEMD5
                }, //
                SecretAssistantColumns.PHOTO_ALBUM_NAME + "=?", //
                new String[]{folderName},
                null, //
                null,//
                SecretAssistantColumns.IMGDATE + " desc");//
        // moveToNext() on a fresh cursor moves to the first row, so this loop also handles an
        // empty result with no extra check.
        while (cursor.moveToNext()) {
            ImagesModel imagesModel = new ImagesModel();
            int pathColumnIndex = cursor.getColumnIndex(SecretAssistantColumns.PATH);
            int imgDateColumnIndex = cursor.getColumnIndex(SecretAssistantColumns.IMGDATE);
            int thumbnailColumnIndex = cursor.getColumnIndex(SecretAssistantColumns.THUMBNAIL_PATH);
            int fileMd5ColumnIndex = cursor.getColumnIndex(SecretAssistantColumns.FILEMD5);
            String path = cursor.getString(pathColumnIndex);
            if (!new File(path).exists()) {
                continue;
            }
            String imgDate = cursor.getString(imgDateColumnIndex);
            String thumbnail = cursor.getString(thumbnailColumnIndex);
            String fileMd5 = cursor.getString(fileMd5ColumnIndex);
            CXLog.d(TAG, " path = " + path
                    + " imgData = " + imgDate
                    + " thumbnailPath = " + thumbnail
                    + "  fileMd5 = " + fileMd5
            );
            imagesModel.setPath(path);
            imagesModel.data_added = Long.parseLong(imgDate);
            imagesModel.thumbnailPath = thumbnail;
            imagesModel.setFileMd5(fileMd5);
            imagesModels.add(imagesModel);
        }
        if (cursor != null) {
            cursor.close();
        }
        return imagesModels;
    }


    /**
     * 根据path删除多条数据
     *
     * @param pathList
     */
    public void deleteSecretPhotos(ArrayList<String> pathList) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            for (String path : pathList) {
                sqLiteDatabase.delete(Tables.SECRECT_ASSISTANT, SecretAssistantColumns.PATH + " = ?",
                        new String[]{path});
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 根据path删除一条数据
     *
     * @param imgPath
     */
    public void deleteSecretPhoto(String imgPath) {
        CXLog.d(TAG, "Test-Data deleteSecretPhoto imgPath=" + imgPath);
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(Tables.SECRECT_ASSISTANT, SecretAssistantColumns.PATH + " = ?",
                new String[]{imgPath});
    }

    /**
     * 根据path更新一条数据
     *
     * @param imagesModel
     */
    public void updateSecretPhoto(ImagesModel imagesModel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SecretAssistantColumns.PATH, imagesModel.getPath());
        values.put(SecretAssistantColumns.FILEMD5, imagesModel.getFileMd5());
        values.put(SecretAssistantColumns.THUMBNAIL_PATH, imagesModel.thumbnailPath);
        values.put(SecretAssistantColumns.IMGDATE, imagesModel.getAdd_date());

        db.update(Tables.SECRECT_ASSISTANT, values,
                SecretAssistantColumns.PATH + " =? ",
                new String[]{imagesModel.getPath()});
    }

    /**
     * 根据pathList更新多条数据
     *
     * @param imageList
     */
    public void updateSecretPhoto(ArrayList<ImagesModel> imageList) {
        // Batch form; all updates commit together, and one failure rolls back all of them.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ImagesModel imagesModel : imageList) {
                ContentValues values = new ContentValues();
                values.put(SecretAssistantColumns.PATH, imagesModel.getPath());
                values.put(SecretAssistantColumns.FILEMD5, imagesModel.getFileMd5());
                values.put(SecretAssistantColumns.THUMBNAIL_PATH, imagesModel.thumbnailPath);
                values.put(SecretAssistantColumns.IMGDATE, imagesModel.getAdd_date());

                db.update(Tables.SECRECT_ASSISTANT, values,
                        SecretAssistantColumns.PATH + " =? ",
                        new String[]{imagesModel.getPath()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 插入手势验证信息，如果已存在则更新
     *
     * @param msgs
     */
    public void insertGestureMsgs(List<GestureMsgBean> msgs) {
        if (msgs == null || msgs.size() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            for (GestureMsgBean msg : msgs) {
                values.put(SecretMsgListColumns.USER_ID, msg.getUserId());
                values.put(SecretMsgListColumns.MSG_ID, msg.getMsgId());
                values.put(SecretMsgListColumns.IS_READ, msg.getIsRead());
                values.put(SecretMsgListColumns.APPLY_DID, msg.getApplyDid());
                values.put(SecretMsgListColumns.APPLY_BRAND, msg.getApplyBrand());
                values.put(SecretMsgListColumns.APPLY_MODEL, msg.getApplyModel());
                values.put(SecretMsgListColumns.IS_VALID, msg.getIsValid());
                values.put(SecretMsgListColumns.APPLY_TIME, msg.getApplyTime());
                values.put(SecretMsgListColumns.END_TIME, msg.getEndTime());
                values.put(SecretMsgListColumns.CURRENT_TIME, msg.getCurrentTime());
                values.put(SecretMsgListColumns.RESULT, msg.getResult());
                values.put(SecretMsgListColumns.LOGIN_TYPE, msg.getLoginType());
                values.put(SecretMsgListColumns.NICKNAME, msg.getNickname());
                values.put(SecretMsgListColumns.HEAD_URL, msg.getHeadUrl());
                values.put(SecretMsgListColumns.TARGET_DID, msg.getTargetDid());
                values.put(SecretMsgListColumns.TARGET_BRAND, msg.getTargetBrand());
                values.put(SecretMsgListColumns.TARGET_MODEL, msg.getTargetModel());
                // The values object is reused for each message and cleared at the end of each
                // pass, so no field carries over to the next one.
                boolean isExisted = false;
                //防止msgId重复插入
                Cursor cursor = getReadableDatabase()
                        .rawQuery("select " + SecretMsgListColumns.MSG_ID
                                + " from " + Tables.SECRET_MSG_LIST
                                + " where " + SecretMsgListColumns.USER_ID + " = ?"
                                + " and " + SecretMsgListColumns.MSG_ID + " = ?;", new String[]{msg.getUserId(), String.valueOf(msg.getMsgId())});
                if (cursor != null) {
                    isExisted = cursor.moveToNext();
                    cursor.close();
                }
                if (isExisted) {
                    db.update(Tables.SECRET_MSG_LIST, values,
                            SecretMsgListColumns.USER_ID + " = ?"
                                    + " and " + SecretMsgListColumns.MSG_ID + " = ?", new String[]{msg.getUserId(), String.valueOf(msg.getMsgId())});
                } else {
                    db.insert(Tables.SECRET_MSG_LIST, null, values);
                }
                values.clear();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Wraps one message in a list so it takes the same upsert path; null is ignored.
     */
    public void insertGestureMsg(GestureMsgBean msg) {
        if (msg == null) {
            return;
        }
        List<GestureMsgBean> list = new ArrayList<>();
        list.add(msg);
        insertGestureMsgs(list);
    }

    /**
     * 根据userId查询未读取的手势消息个数
     *
     * @param userId
     * @return
     */
    public int getUnreadGestureMsgs(String userId) {
        int result = 0;
        if (TextUtils.isEmpty(userId)) {
            return result;
        }
        String sql = "select count(*) as " + "num"
                + " from " + Tables.SECRET_MSG_LIST
                + " where " + SecretMsgListColumns.USER_ID
                + " = ? and " + SecretMsgListColumns.IS_READ + " = ?;";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{userId, String.valueOf(GestureMsgBean.MSG_STATUS_UNREAD)});
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("num"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Returns every stored message for the user, in table order; the userId comes from the
     * argument, not a column. An empty userId or a failed query gives an empty list, never null.
     */
    public List<GestureMsgBean> getGestureMsgBeans(String userId) {
        List<GestureMsgBean> msgs = new ArrayList<>();
        if (TextUtils.isEmpty(userId)) {
            return msgs;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from " + Tables.SECRET_MSG_LIST + " where " + SecretMsgListColumns.USER_ID + " = ?;", new String[]{userId});
            if (cursor != null && cursor.moveToFirst()) {
                int msgIdColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.MSG_ID);
                int isReadColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.IS_READ);
                int applyDidColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.APPLY_DID);
                int applyBrandColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.APPLY_BRAND);
                int applyModelColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.APPLY_MODEL);
                int isValidColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.IS_VALID);
                int applyTimeColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.APPLY_TIME);
                int endTimeColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.END_TIME);
                int currentTimeColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.CURRENT_TIME);
                int resultColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.RESULT);
                int loginTypeColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.LOGIN_TYPE);
                int nicknameColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.NICKNAME);
                int headUrlColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.HEAD_URL);
                int targetDidColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.TARGET_DID);
                int targetBrandColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.TARGET_BRAND);
                int targetModelColumnIndex = cursor.getColumnIndex(SecretMsgListColumns.TARGET_MODEL);
                do {
                    GestureMsgBean msg = new GestureMsgBean();
                    msg.setUserId(userId);
                    msg.setMsgId(cursor.getLong(msgIdColumnIndex));
                    msg.setIsRead(cursor.getInt(isReadColumnIndex));
                    msg.setApplyDid(cursor.getString(applyDidColumnIndex));
                    msg.setApplyBrand(cursor.getString(applyBrandColumnIndex));
                    msg.setApplyModel(cursor.getString(applyModelColumnIndex));
                    msg.setIsValid(cursor.getInt(isValidColumnIndex));
                    msg.setApplyTime(cursor.getLong(applyTimeColumnIndex));
                    msg.setEndTime(cursor.getLong(endTimeColumnIndex));
                    msg.setCurrentTime(cursor.getLong(currentTimeColumnIndex));
                    msg.setResult(cursor.getInt(resultColumnIndex));
                    msg.setLoginType(cursor.getInt(loginTypeColumnIndex));
                    msg.setNickname(cursor.getString(nicknameColumnIndex));
                    msg.setHeadUrl(cursor.getString(headUrlColumnIndex));
                    msg.setTargetDid(cursor.getString(targetDidColumnIndex));
                    msg.setTargetBrand(cursor.getString(targetBrandColumnIndex));
                    msg.setTargetModel(cursor.getString(targetModelColumnIndex));
                    msgs.add(msg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return msgs;
    }

    /**
     * 更新数据库
     *
     * @param imagesModel
     */
    public void updateModel(ImagesModel imagesModel) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        if (imagesModel.tagUpdateTime != 0) {
            contentValues.put(SearchMiddCommonColumns.TAG_LAST_UPDATE_TIME, imagesModel.tagUpdateTime);
        }
        if (contentValues.size() > 0) {
            db.update(Tables.SEARCH_MIDD_COMMON, contentValues, SearchMiddCommonColumns.PATH + "=?", new String[]{
                    imagesModel.getPath()
            });
        }
        if (imagesModel.classifyTags == null || imagesModel.classifyTags.size() <= 0) {
            return;
        }
        db.delete(Tables.CLASSIFYTAG, ClassifyTagColumns.PATH + "=?", new String[]{
                imagesModel.getPath()
        });
        for (ImagesModel.ClassifyTag tag : imagesModel.classifyTags) {
            contentValues = new ContentValues();
            contentValues.put(ClassifyTagColumns.PATH, imagesModel.getPath());
            contentValues.put(ClassifyTagColumns.TAG_NAME, tag.tag);
            contentValues.put(ClassifyTagColumns.TYPE_ID, tag.typeId);
            contentValues.put(ClassifyTagColumns.TYPE, tag.type);
            db.insert(Tables.CLASSIFYTAG, null, contentValues);
        }
    }

    /**
     * Removes a photo's classify tags and its middCommon row by path; unlike clearCacheForImg it
     * leaves the location, love-member and usage tables alone.
     */
    public void deleteOnePhoto(String path) {
        SQLiteDatabase db = getReadableDatabase();
        db.delete(Tables.CLASSIFYTAG, ClassifyTagColumns.PATH + "=?", new String[]{path});
        db.delete(Tables.SEARCH_MIDD_COMMON, SearchMiddCommonColumns.PATH + "=?", new String[]{path});

    }

    /**
     * Reads all classify tags for one path into a new list, empty when there are none or the read
     * fails; called once per row by both ImagesModel list queries.
     */
    private ArrayList<ImagesModel.ClassifyTag> getClassifyTags(String path) {
        Cursor mCursor = null;
        ArrayList<ImagesModel.ClassifyTag> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        mCursor = db.query(Tables.CLASSIFYTAG, null, ClassifyTagColumns.PATH + "=?", new String[]{
                path
        }, null, null, null);
        try {
            if (mCursor != null && mCursor.moveToFirst()) {
                int tagNameIndex = mCursor.getColumnIndex(ClassifyTagColumns.TAG_NAME);
                int typeIdIndex = mCursor.getColumnIndex(ClassifyTagColumns.TYPE_ID);
                int typeIndex = mCursor.getColumnIndex(ClassifyTagColumns.TYPE);
                do {
                    String tag = mCursor.getString(tagNameIndex);
                    String type = mCursor.getString(typeIndex);
                    int typeId = mCursor.getInt(typeIdIndex);
                    ImagesModel.ClassifyTag cTag = new ImagesModel.ClassifyTag(typeId, type, tag);
                    list.add(cTag);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * True as soon as the classify-tag table has any row; it reads only the first row of the
     * cursor.
     */
    public boolean queryHasTags() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor mCursor = db.query(Tables.CLASSIFYTAG, null, null, null, null, null, null);
        try {
            if (mCursor != null && mCursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return false;
    }

}
