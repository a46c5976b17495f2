/*
 * Loads a call-log classification config from JSON, stores it as a flat table of numbers in
 * SQLite, and reads call-log rows back joined against that table. getTelList turns the JSON into a
 * three-level structure of categories, subcategories and number strings. insertTelClassifyToDb
 * flattens that structure into temp_own_phone_type_calllog, giving each number its own ctype code,
 * so creatTableTempOwnPhoneTypeCallLog must run first. getTempTelList then returns the
 * temp_calllog rows whose data_type equals one of these ctype codes, and isMobileNO is a
 * standalone format check on a number string.
 */
package com.cx.tools.check.tel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.TelFirstClassifyItem;
import com.cx.tools.check.tel.entry.TelSecondClassifyItem;
import com.cx.tools.check.tel.entry.TempCalllog;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogClassifyManager {

    public static final String ITEM = "item";
    public static final String CLASSIFY = "classify";
    public static final String NUMS = "nums";
    public static final String NAME = "name";
    public static final String CALLLOG_CLASSIFY_JSON = "calllogclassifyconfig.json";
    /**
     * Columns: pname holds the category name, ptype its position in the config list, cname the
     * subcategory name, vtype one number, and ctype the code that temp_calllog.data_type is joined
     * against.
     */
    private static final String CREATE_TEMP_OWN_PHONE_TYPE_TABLE_CALLLOG = "CREATE TABLE IF NOT EXISTS [temp_own_phone_type_calllog] ([pname] CHAR, [ctype] INT NOT NULL, "
            + "[vtype] CHAR, [cname] CHAR, [ptype] INT);";
    public static final String TABLE_NAME = "temp_own_phone_type_calllog";
    public static final String TAG = "CallLogClassifyManager";

    /**
     * Expects an array of objects, each with a classify string and an item array whose entries
     * have a name and a nums array. A JSONException in one category, such as a missing item array,
     * is printed, and that category is still added with whatever fields were set before the
     * failure.
     */
    public ArrayList<TelFirstClassifyItem> getTelList(JSONArray jsonArray) {
        ArrayList<TelFirstClassifyItem> telClassifyItems = new ArrayList<TelFirstClassifyItem>();
        for (int index = 0; index < jsonArray.length(); index++) {
            // 总分类
            TelFirstClassifyItem telClassifyItem = new TelFirstClassifyItem();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                telClassifyItem.classify = jsonObject.optString(CLASSIFY);
                JSONArray jsonItem = jsonObject.getJSONArray(ITEM);
                // 子分类
                List<TelSecondClassifyItem> telSecondClassifyItems = new ArrayList<TelSecondClassifyItem>();
                for (int j = 0; j < jsonItem.length(); j++) {
                    TelSecondClassifyItem telSecondClassifyItem = new TelSecondClassifyItem();
                    JSONObject jsonSecondItem = jsonItem.optJSONObject(j);
                    telSecondClassifyItem.name = jsonSecondItem.optString(NAME);
                    // 子分类成员
                    JSONArray jsonNums = jsonSecondItem.optJSONArray(NUMS);
                    ArrayList<String> sArrayList = new ArrayList<String>();
                    for (int k = 0; k < jsonNums.length(); k++) {
                        // optLong yields 0 for an element that cannot be read as a number, so such
                        // an entry becomes the string "0"; valid numbers are re-rendered in
                        // decimal, e.g. 95555 becomes "95555".
                        long temLong = jsonNums.optLong(k);
                        String str = temLong + "";
                        sArrayList.add(str);
                        Log.i(TAG, "Long=" + temLong);
                    }
                    telSecondClassifyItem.numberList = sArrayList;
                    telSecondClassifyItems.add(telSecondClassifyItem);
                }
                telClassifyItem.telClassifyItems = telSecondClassifyItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            telClassifyItems.add(telClassifyItem);
        }

        return telClassifyItems;

    }

    public void creatTableTempOwnPhoneTypeCallLog() {
        SQLiteDatabase sqliteDb = TelSqlAdapter.getInstance().getSqliteDb();
        // Without an open database nothing is created; IF NOT EXISTS makes repeated calls
        // harmless.
        if (sqliteDb != null) {
            sqliteDb.execSQL(CREATE_TEMP_OWN_PHONE_TYPE_TABLE_CALLLOG);
        }
    }

    /**
     * Writes one row per number inside a single transaction on the adapter's database, marked
     * successful and ended only after every loop finishes.
     */
    public void insertTelClassifyToDb(ArrayList<TelFirstClassifyItem> telClassifyItems, SQLiteDatabase sqLiteDatabase) {

        TelSqlAdapter.getInstance().getSqliteDb().beginTransaction();
        long start = System.currentTimeMillis();
        // Starts at 12 and is incremented before each insert, so the first number gets ctype 13.
        // Example: a first category with one subcategory of two numbers gives ctype 13 and 14 with
        // ptype 0, and the first number of the next category gets 15 with ptype 1.
        int numberCount = 12;
        Log.i(TAG, "size1 = " + telClassifyItems.size());

        for (int i = 0; i < telClassifyItems.size(); i++) {
            TelFirstClassifyItem telClassifyItem = telClassifyItems.get(i);
            int size2 = telClassifyItem.telClassifyItems.size();
            Log.i(TAG, "i=" + i + ", size2 = " + size2);
            for (int j = 0; j < size2; j++) {
                int size3 = telClassifyItem.telClassifyItems.get(j).numberList.size();
                Log.i(TAG, "j=" + j + ", size3 = " + size3);
                for (int l = 0; l < size3; l++) {
                    numberCount++;
                    ContentValues initialValues = new ContentValues();
                    // ptype is the category's index in the list rather than a value read from the
                    // JSON, so reordering the config changes it.
                    initialValues.put("ptype", i);
                    initialValues.put("pname", telClassifyItems.get(i).classify);
                    initialValues.put("vtype", telClassifyItems.get(i).telClassifyItems.get(j).numberList.get(l));
                    initialValues.put("cname", telClassifyItems.get(i).telClassifyItems.get(j).name);
                    // 这里使用入库的顺序id作为分类id，为后续查询正常视图做编码
                    initialValues.put("ctype", numberCount);
                    Log.d(TAG, "ContentValues " + (System.currentTimeMillis() - start));
                    TelSqlAdapter.getInstance().getSqliteDb().insert(TABLE_NAME, null, initialValues);
                }
            }
        }
        Log.d(TAG, "list used Time:" + (System.currentTimeMillis() - start));
        TelSqlAdapter.getInstance().getSqliteDb().setTransactionSuccessful();
        TelSqlAdapter.getInstance().getSqliteDb().endTransaction();
    }

    /**
     * Returns every row of the classification table; ctype and ptype are read as strings even
     * though they are stored as integers. The cursor is closed in finally even if reading throws.
     */
    public ArrayList<TempOwnPhoneTypeItem> getTempOwnPhoneTypeCallLogList() {
        ArrayList<TempOwnPhoneTypeItem> tempOwnPhoneTypeItems = new ArrayList<TempOwnPhoneTypeItem>();
        String sql = "select * from temp_own_phone_type_calllog";
        Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb().rawQuery(sql, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TempOwnPhoneTypeItem tempOwnPhoneTypeItem = new TempOwnPhoneTypeItem();
                    int pnameIndex = cursor.getColumnIndex("pname");
                    int ctypeIndex = cursor.getColumnIndex("ctype");
                    int vtypeIndex = cursor.getColumnIndex("vtype");
                    int cnameIndex = cursor.getColumnIndex("cname");
                    int ptypeIndex = cursor.getColumnIndex("ptype");
                    tempOwnPhoneTypeItem.pname = cursor.getString(pnameIndex);
                    tempOwnPhoneTypeItem.ctype = cursor.getString(ctypeIndex);
                    tempOwnPhoneTypeItem.vtype = cursor.getString(vtypeIndex);
                    tempOwnPhoneTypeItem.cname = cursor.getString(cnameIndex);
                    tempOwnPhoneTypeItem.ptype = cursor.getString(ptypeIndex);

                    CXLog.d(TAG, "delSpecTempSms  tempOwnPhoneTypeItem" + tempOwnPhoneTypeItem.toString());
                    tempOwnPhoneTypeItems.add(tempOwnPhoneTypeItem);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return tempOwnPhoneTypeItems;
    }

    public ArrayList<TempCalllog> getTempTelList() {
        // The inner join drops call-log rows whose data_type matches no ctype, grouping by _id
        // folds any repeated join matches for one call-log row into a single row with num counting
        // them, and results come newest _id first.
        String sql = "select * , count(*) as num from temp_calllog inner join temp_own_phone_type_calllog  on temp_own_phone_type_calllog.[ctype] =  temp_calllog.[data_type] group by _id order by _id desc" ;
        Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb().rawQuery(sql, null);
        ArrayList<TempCalllog> tempCalllogArrayList = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TempCalllog tempCallLog = new TempCalllog();
                    int idIndex = cursor.getColumnIndex("_id");
                    int contactIdIndex = cursor.getColumnIndex("contactid");
                    int dateIndex = cursor.getColumnIndex("date");
                    int operationtypeIndex = cursor.getColumnIndex("operation_type");
                    int numberIndex = cursor.getColumnIndex("number");
                    int typeIndex = cursor.getColumnIndex("type");
                    int datatypeIndex = cursor.getColumnIndex("data_type");
                    int pnameIndex = cursor.getColumnIndex("pname");
                    int cnameIndex = cursor.getColumnIndex("cname");
                    int vtypeIndex = cursor.getColumnIndex("vtype");
                    int ptypeIndex = cursor.getColumnIndex("ptype");
                    int numCountIndex = cursor.getColumnIndex("num");

                    tempCallLog._id = cursor.getInt(idIndex);
                    tempCallLog.date = cursor.getInt(dateIndex);
                    tempCallLog.number = cursor.getString(numberIndex);
                    tempCallLog.date = cursor.getLong(dateIndex);
                    tempCallLog.operationtype = cursor.getInt(operationtypeIndex);
                    tempCallLog.datatype = cursor.getInt(datatypeIndex);
                    tempCallLog.contactid = cursor.getInt(contactIdIndex);
                    tempCallLog.type = cursor.getInt(typeIndex);
                    // pname and cname come from the joined classification row, giving the category
                    // and subcategory this call was matched to.
                    tempCallLog.pname = cursor.getString(pnameIndex);
                    tempCallLog.cname = cursor.getString(cnameIndex);
                    CXLog.d(TAG, "tempCallLog.address : and tempSms.pname " + tempCallLog.number + ": and tempCallLog.pname " + tempCallLog.pname);
                    tempCalllogArrayList.add(tempCallLog);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return tempCalllogArrayList;
    }
    public boolean isMobileNO(String mobiles) {
        // Accepts an optional +86 or 86 prefix, then 1, a second digit from 3 to 9, and nine more
        // digits. Example: "8613912345678" matches, while "12912345678" fails on its second digit
        // and any number with spaces or dashes fails outright.
        Pattern p = Pattern
                .compile("^((\\+86)|(86))?[1][3456789][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
