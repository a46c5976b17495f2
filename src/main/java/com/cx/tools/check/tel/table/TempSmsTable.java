/*
 * Maps TempSms objects to rows of the temp_sms SQLite table and back, using the shared database
 * from TelSqlAdapter. Every write goes through createContentValues and every full-row read goes
 * through createTempSms, which reads columns by the position fixed in the CREATE statement. The
 * query helpers run SQL supplied by the caller and return null rather than an empty list when
 * nothing matches. The three TelTableString methods supply the table name, create statement and
 * version.
 */
package com.cx.tools.check.tel.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.cx.tools.check.tel.TelUtils;
import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.db.TelTableString;
import com.cx.tools.check.tel.entry.TempSms;

import java.util.ArrayList;

public class TempSmsTable implements TelTableString
{
	public interface TempSmsColumns
	{
		public String _ID = "_id";
		public String THREAD_ID = "thread_id";
		public String ADDRESS = "address"; // 本地号码
		public String DATE = "date";
		public String OPERATION_TYPE = "operation_type"; // 操作类型
		public String DATA_TYPE = "data_type"; // 数据状态
	}

	public static final String TABLE_NAME = "temp_sms";
	/**
	 * Column order here is the order createTempSms reads by index (0 is _id through 5 is
	 * data_type), so adding or moving a column means changing those indexes too.
	 */
	private static final String TEMP_SMS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + TempSmsColumns._ID + " INTEGER PRIMARY KEY,"
			+ TempSmsColumns.THREAD_ID + " INTEGER," + TempSmsColumns.ADDRESS
			+ " TEXT," + TempSmsColumns.DATE + " INTEGER,"
			+ TempSmsColumns.OPERATION_TYPE + " INTEGER,"
			+ TempSmsColumns.DATA_TYPE + " INTEGER);";

	private static ContentValues createContentValues(TempSms tempSms)
	{
		ContentValues values = new ContentValues();
		// _id is written along with the other fields, so inserting an object whose _id already
		// exists breaks the primary key and SQLiteDatabase.insert returns -1.
		values.put(TempSmsColumns._ID, tempSms._id);
		values.put(TempSmsColumns.THREAD_ID, tempSms.thread_id);
		// The address is stored after TelUtils.formatNullStr rather than as given.
		values.put(TempSmsColumns.ADDRESS, TelUtils.formatNullStr(tempSms.address));
		values.put(TempSmsColumns.DATE, tempSms.date);
		values.put(TempSmsColumns.OPERATION_TYPE, tempSms.operationtype);
		values.put(TempSmsColumns.DATA_TYPE, tempSms.datatype);
		return values;
	}

	private static TempSms createTempSms(Cursor cursor)
	{
		TempSms tempSms = new TempSms();
		// Reading by index assumes the query returns the columns in table order, as SELECT * does.
		tempSms._id = cursor.getInt(0);
		tempSms.thread_id = cursor.getInt(1);
		tempSms.address = cursor.getString(2);
		tempSms.date = cursor.getLong(3);
		tempSms.operationtype = cursor.getInt(4);
		tempSms.datatype = cursor.getInt(5);
		return tempSms;
	}

	public static ArrayList<TempSms> getTempSmssBySql(String sql)
	{
		ArrayList<TempSms> tempSmss = new ArrayList<TempSms>();
		Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb()
				.rawQuery(sql, null);
		// An empty result gives null rather than an empty list, so callers must check for null.
		if (cursor.getCount() <= 0)
		{
			cursor.close();
			return null;
		}
		for (cursor.moveToFirst(); !cursor.isAfterLast();)
		{
			TempSms tempSms = createTempSms(cursor);
			cursor.moveToNext();
			tempSmss.add(tempSms);
		}
		cursor.close();
		return tempSmss;
	}

	public static void insert(ArrayList<TempSms> tempSmss)
	{
		// The loop runs in one transaction, so the rows are committed together instead of one
		// statement at a time; null entries are skipped.
		TelSqlAdapter.getInstance().getSqliteDb().beginTransaction();
		for (TempSms tempSms : tempSmss)
			if (tempSms != null)
				insert(tempSms);
		TelSqlAdapter.getInstance().getSqliteDb().setTransactionSuccessful();
		TelSqlAdapter.getInstance().getSqliteDb().endTransaction();
	}

	public static long insert(TempSms tempSms)
	{
		ContentValues initialValues = createContentValues(tempSms);
		// Returns the new row id, or -1 if the insert fails.
		return TelSqlAdapter.getInstance().getSqliteDb()
				.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * Rows are matched by address and date, not by _id. The match uses the formatted address, as
	 * the stored value does.
	 */
	public static int update(TempSms tempSms)
	{
		ContentValues args = createContentValues(tempSms);
		// Every column, including _id, is overwritten from the object; the returned value is the
		// number of rows changed.
		return TelSqlAdapter.getInstance().getSqliteDb()
				.update(TABLE_NAME, args, "address=? and date=?", new String[]{TelUtils.formatNullStr(tempSms.address), String.valueOf(tempSms.date)});
	}

	/**
	 * The statement runs as given, and execSQL returns nothing, so the caller cannot tell how many
	 * rows it changed.
	 */
	public static void update(String sql)
	{
		TelSqlAdapter.getInstance().getSqliteDb().execSQL(sql);
	}
	
	/**
	 * Only operation_type and data_type are set, on the rows picked by the raw where clause; with
	 * a null clause SQLiteDatabase.update changes every row. Returns the number of rows changed.
	 */
	public static long updateByWhere(String where,int operationType,int dataType)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(TempSmsColumns.OPERATION_TYPE, operationType);
		contentValues.put(TempSmsColumns.DATA_TYPE, dataType);
        return TelSqlAdapter.getInstance().getSqliteDb()
        		.update(TABLE_NAME, contentValues, where, null);
	}

	public static void delete(String sql)
	{
		TelSqlAdapter.getInstance().getSqliteDb().execSQL(sql);
	}

	/**
	 * Collects the first column of each row as an int, so the query must select the id first;
	 * returns null when there are no rows.
	 */
	public static ArrayList<Integer> getTempSmsIdsBySql(String sql)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb()
				.rawQuery(sql, null);
		if (cursor.getCount() <= 0)
		{
			cursor.close();
			return null;
		}
		for (cursor.moveToFirst(); !cursor.isAfterLast();)
		{
			ids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		return ids;
	}

	@Override
	public int getTableVersion() 
	{
		return 0;
	}

	@Override
	public String getCreateTableString() 
	{
		return TEMP_SMS;
	}

	@Override
	public String getTableName() 
	{
		return TABLE_NAME;
	}

}
