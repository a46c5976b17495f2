/*
 * Stores TempContact records in the temp_contact table of the database held by the TelSqlAdapter
 * singleton. It follows the same pattern as the call log table: objects become ContentValues, rows
 * are read back by column position, and caller-built SQL drives queries, updates and deletes.
 * Display names are stored with every space removed, and update finds rows by name and phone
 * number rather than by id. getCount and deleteByWhere add a row count and a bounded delete.
 */
package com.cx.tools.check.tel.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.cx.tools.check.tel.TelUtils;
import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.db.TelTableString;
import com.cx.tools.check.tel.entry.TempContact;

import java.util.ArrayList;

public class TempContactTable implements TelTableString {

	public static final String TABLE_NAME = "temp_contact";
	/**
	 * Column order _id, displayname, phonenumber, operation_type, data_type is the order
	 * createTempContact reads by position.
	 */
	private static final String TEMP_CONTACT = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+ TempContactColumns._ID + " INTEGER PRIMARY KEY,"
			+ TempContactColumns.DISPLAYNAME + " TEXT,"
			+ TempContactColumns.PHONENUMBER + " TEXT,"
			+ TempContactColumns.OPERATION_TYPE + " INTEGER,"
			+ TempContactColumns.DATA_TYPE+ " INTEGER" +
			");";

	private static ContentValues createContentValues(TempContact contact) {
		ContentValues values = new ContentValues();
		String displayname = TelUtils.formatNullStr(contact.displayname);
		String phonenumber = TelUtils.formatNullStr(contact.phonenumber);
		values.put(TempContactColumns._ID, contact._id);
		// Only the name loses its spaces, e.g. "Li Ming" becomes "LiMing"; the phone number is
		// stored as given.
		values.put(TempContactColumns.DISPLAYNAME, displayname.replace(" ", ""));
		values.put(TempContactColumns.PHONENUMBER, phonenumber);
		values.put(TempContactColumns.OPERATION_TYPE, contact.operationtype);
		values.put(TempContactColumns.DATA_TYPE, contact.datatype);
		return values;
	}

	/**
	 * Positional reads, so the query must return the five columns in table order, as "select *
	 * from temp_contact" does.
	 */
	private static TempContact createTempContact(Cursor cursor) {
		TempContact contact = new TempContact();
		contact._id = cursor.getInt(0);
		contact.displayname = cursor.getString(1);
		contact.phonenumber = cursor.getString(2);
		contact.operationtype = cursor.getInt(3);
		contact.datatype = cursor.getInt(4);
		return contact;
	}

	/**
	 * The argument is a full SQL statement; no rows gives null.
	 */
	public static ArrayList<TempContact> getTempContactsBySql(String where) {
		ArrayList<TempContact> contacts = new ArrayList<TempContact>();
		Cursor cursor = TelSqlAdapter.getInstance()
				.getSqliteDb().rawQuery(where,
						null);
		int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TempContact contact = createTempContact(cursor);
			cursor.moveToNext();
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}
	
	/**
	 * 返回一列tempcontact id
	 */
	public static ArrayList<Integer> getTempContactIdsBySql(String sql) {
		// Only column 0 is read as an int, so the query's first column must be the id.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = TelSqlAdapter.getInstance()
				.getSqliteDb().rawQuery(sql,
						null);
		int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		return ids;
	}

	/**
	 * One transaction around all inserts; null entries are skipped and rows that insert rejects
	 * are dropped while the rest commit.
	 */
	public static void insert(ArrayList<TempContact> contacts) {
		TelSqlAdapter.getInstance()
				.getSqliteDb().beginTransaction();
		for (TempContact contact : contacts) {
			if (contact == null)
				continue;
			insert(contact);
		}
		TelSqlAdapter.getInstance()
				.getSqliteDb().setTransactionSuccessful();
		TelSqlAdapter.getInstance()
				.getSqliteDb().endTransaction();
	}

	public static long insert(TempContact contact) {
		ContentValues values = createContentValues(contact);
		return TelSqlAdapter.getInstance().getSqliteDb()
				.insert(TABLE_NAME, null,
						values);
	}

	/**
	 * Matches on the display name and phone number as they are stored: a null one as the empty
	 * string, and the name without its spaces. Returns the number of rows changed.
	 */
	public static int update(TempContact contact) {
		// The new values come from the same createContentValues as insert, so every column of each
		// matched row is overwritten, _id included.
		ContentValues values = createContentValues(contact);
		return TelSqlAdapter.getInstance().getSqliteDb()
				.update(TABLE_NAME, values,
						TempContactColumns.DISPLAYNAME
								+ "=?" + " and " + TempContactColumns.PHONENUMBER  + "=?",
						new String[] {
								TelUtils.formatNullStr(contact.displayname).replace(" ", ""),
								TelUtils.formatNullStr(contact.phonenumber)
								
						});
	}
	
	/**
	 * Counts the rows the statement returns: a select giving 3 contacts yields 3, but "select
	 * count(*) ..." yields 1, its single result row.
	 */
	public static int getCount(String sql) {
		Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb().rawQuery(sql, null);
		int count = 0;
		if (cursor != null && cursor.getCount() > 0) {
			count = cursor.getCount();
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}
	
	public static void update(String sql) {
		TelSqlAdapter.getInstance().getSqliteDb().execSQL(sql);
	}
	
	
	/**
	 * The where text is used raw with no bound arguments, and null updates every row.
	 */
	public static long updateByWhere(String where, int operationType, int datatype) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(TempContactColumns.OPERATION_TYPE, operationType);
        updateValues.put(TempContactColumns.DATA_TYPE, datatype);
        return TelSqlAdapter.getInstance().getSqliteDb().update(TABLE_NAME, updateValues, where, null);
    }
	
	

	public static void delete(String sql) {
		TelSqlAdapter.getInstance().getSqliteDb().execSQL(sql);
	}

	/**
	 * Returns the number of rows deleted; a null where clause deletes every row.
	 */
	public static int deleteByWhere(String where) {
		return TelSqlAdapter.getInstance().getSqliteDb().delete(TABLE_NAME, where, null);
	}

	/**
	 * Column names of the {@code temp_contact} table.
	 */
	public interface TempContactColumns {

		/**
		 * The primary key.
		 * <P>Type: INTEGER</P>
		 */
		String _ID = "_id";

		/**
		 * The contact's name.
		 * <P>Type: TEXT</P>
		 */
		String DISPLAYNAME = "displayname";

		/**
		 * <P>Type: INTEGER</P>
		 */
		String OPERATION_TYPE = "operation_type";

		/**
		 * Stored as INTEGER from TempContact.datatype.
		 */
		String DATA_TYPE = "data_type";
		/**
		 * The contact's phone number.
		 * <P>Type: TEXT</P>
		 */
		String PHONENUMBER = "phonenumber";

	}

	/**
	 * Reports version 0 for this table through TelTableString.
	 */
	@Override
	public int getTableVersion() {
		return 0;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateTableString() {
		return TEMP_CONTACT;
	}

	

}
