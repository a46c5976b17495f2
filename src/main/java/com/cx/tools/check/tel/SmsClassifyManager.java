/*
 * Turns a two-level SMS classification from JSON into rows of temp_own_phone_type, and uses those
 * rows to label and group messages in temp_sms. getSmSList parses categories, their named
 * sub-items and each sub-item's numbers into SmsFirstClassifyItem objects. insertSmsClassifyToDb
 * writes one row per number, each with its own ctype code. The table must exist first, through
 * creatTableTempOwnPhoneType. getTempSmsList joins temp_sms.data_type to ctype, so only messages
 * whose data_type equals one of those codes come back, grouped by thread. isMobileNO is a separate
 * check on mainland mobile number format.
 */
package com.cx.tools.check.tel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.TempSms;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsClassifyManager {
    public static final String TAG = "SmsClassifyManger";

    /**
     * The columns hold pname for the category name, ptype for its index, cname for the sub-item
     * name, vtype for one number string, and ctype for the per-row code. "IF NOT EXISTS" makes
     * repeat calls harmless.
     */
    private static final String CREATE_TEMP_OWN_PHONE_TYPE_TABLE = "CREATE TABLE IF NOT EXISTS [temp_own_phone_type] ([pname] CHAR, [ctype] INT NOT NULL, [vtype] CHAR, [cname] CHAR, [ptype] INT);";
    public static final String TABLE_NAME = "temp_own_phone_type";

    public static final String SMS_CLASSIFY_JSON = "smsclassifyconfig.json";
    public static final String CLASSIFY = "classify";
    public static final String NUMS = "nums";
    public static final String ITEM = "item";
    public static final String NAME = "name";

    public static interface TempSmsOwnType {
        String PNAME = "pname";
        String CTYPE = "ctype";
        String VTYPE = "vtype";
        String CNAME = "cname";
        String PTYPE = "ptype";
    }

    /**
     * Expects each array element to have a "classify" string and an "item" array. Each item has a
     * "name" and a "nums" array. The output list keeps the JSON order, which insertSmsClassifyToDb
     * later uses as ptype.
     */
    public ArrayList<SmsFirstClassifyItem> getSmSList(JSONArray jsonArray) {
        ArrayList<SmsFirstClassifyItem> smsClassifiesList = new ArrayList<SmsFirstClassifyItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            SmsFirstClassifyItem smsFirstClassifyItem = new SmsFirstClassifyItem();
            JSONObject object;
            // A JSONException from getJSONObject or getJSONArray is only printed. The category is
            // still added, holding whatever fields were set before the failure.
            try {
                object = jsonArray.getJSONObject(i);
                String classify = object.optString(CLASSIFY);
                smsFirstClassifyItem.classify = classify;
                JSONArray itemArray = object.getJSONArray(ITEM);
                List<SmsSecondClassifyItem> smsSecondClassifyItemsList = new ArrayList<SmsSecondClassifyItem>();
                for (int j = 0; j < itemArray.length(); j++) {
                    SmsSecondClassifyItem smsSecondClassifyItem = new SmsSecondClassifyItem();
                    JSONObject itemArrayJSONObject = itemArray.optJSONObject(j);
                    smsSecondClassifyItem.name = itemArrayJSONObject.optString(NAME);
                    JSONArray numsArry = itemArrayJSONObject.optJSONArray(NUMS);
                    ArrayList<String> numberList = new ArrayList<String>();
                    for (int k = 0; k < numsArry.length(); k++) {
                        // optLong turns each number entry into a long and then into a string. For
                        // example, 95555 becomes "95555", and an entry it cannot read as a number
                        // becomes "0".
                        long numjsonInt = numsArry.optLong(k);
                        numberList.add(numjsonInt + "");
                        Log.i(TAG, "Long=" + numjsonInt);
                    }
                    smsSecondClassifyItem.numberList = numberList;
                    smsSecondClassifyItemsList.add(smsSecondClassifyItem);
                }

                smsFirstClassifyItem.smSClassifyItems = smsSecondClassifyItemsList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            smsClassifiesList.add(smsFirstClassifyItem);
        }
        return smsClassifiesList;
    }

    /**
     * Writes every inserted row inside one transaction on the adapter's database. The rows commit
     * together only when setTransactionSuccessful is reached before endTransaction.
     */
    public void insertSmsClassifyToDb(ArrayList<SmsFirstClassifyItem> smsClassifiesList,
            SQLiteDatabase database) {
        int size1;
        int size2;
        int size3;
        TelSqlAdapter.getInstance().getSqliteDb().beginTransaction();

        long startTime = System.currentTimeMillis();
        size1 = smsClassifiesList.size();
        Log.i(TAG, "size1 = " + size1);
        // count goes up before each insert, so ctype starts at 13 and runs on across all
        // categories. Example: if category 0 has sub-items with 2 and 1 numbers, those rows get
        // ctype 13, 14 and 15. The next category starts at 16 with ptype 1.
        int count = 12;
        for (int i = 0; i < size1; i++) {
            SmsFirstClassifyItem smsFirstClassifyItem = smsClassifiesList.get(i);
            size2 = smsFirstClassifyItem.smSClassifyItems.size();
            Log.i(TAG, "i=" + i + ", size2 = " + size2);
            for (int j = 0; j < size2; j++) {
                size3 = smsFirstClassifyItem.smSClassifyItems.get(j).numberList.size();
                Log.i(TAG, "j=" + j + ", size3 = " + size3);
                for (int k = 0; k < size3; k++) {
                    count++;

                    ContentValues initialValues = new ContentValues();
                    // ptype is the category's position in the list, so every number in the first
                    // category gets 0.
                    initialValues.put(TempSmsOwnType.PTYPE, i);
                    initialValues.put(TempSmsOwnType.PNAME, smsClassifiesList.get(i).classify);
                    initialValues.put(TempSmsOwnType.VTYPE,
                            smsClassifiesList.get(i).smSClassifyItems.get(j).numberList.get(k));
                    initialValues.put(TempSmsOwnType.CNAME,
                            smsClassifiesList.get(i).smSClassifyItems.get(j).name);
                    initialValues.put(TempSmsOwnType.CTYPE, count);

                    long endTime = System.currentTimeMillis();
                    Log.d(TAG, "ContentValues " + (endTime - startTime));
                    TelSqlAdapter.getInstance().getSqliteDb()
                            .insert(TABLE_NAME, null, initialValues);
                }
            }
        }
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "list used Time:" + (endTime - startTime));
        TelSqlAdapter.getInstance().getSqliteDb().setTransactionSuccessful();
        TelSqlAdapter.getInstance().getSqliteDb().endTransaction();
    }

    /**
     * Does nothing when the adapter has no database.
     */
    public void creatTableTempOwnPhoneType() {
        SQLiteDatabase mSqLiteDatabase = TelSqlAdapter.getInstance().getSqliteDb();
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.execSQL(CREATE_TEMP_OWN_PHONE_TYPE_TABLE);
        }
    }

    /**
     * Reads every temp_own_phone_type row back as strings. The integer columns ctype and ptype
     * also come back as text through getString. The cursor is closed in finally, even if reading
     * throws.
     */
    public ArrayList<TempOwnPhoneTypeItem> getTempOwnPhoneTypeList() {
        ArrayList<TempOwnPhoneTypeItem> mlTempOwnPhoneTypeItems = new ArrayList<TempOwnPhoneTypeItem>();
        String sql = "select * from " + "temp_own_phone_type";
        Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb().rawQuery(sql, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TempOwnPhoneTypeItem tempOwnPhoneTypeItem = new TempOwnPhoneTypeItem();
                    
                    int pname_index = cursor.getColumnIndex(TempSmsOwnType.PNAME);
                    int ctype_index = cursor.getColumnIndex(TempSmsOwnType.CTYPE);
                    int vtype_index = cursor.getColumnIndex(TempSmsOwnType.VTYPE);
                    int cname_index = cursor.getColumnIndex(TempSmsOwnType.CNAME);
                    int ptype_index = cursor.getColumnIndex(TempSmsOwnType.PTYPE);
                    
                    tempOwnPhoneTypeItem.pname = cursor.getString(pname_index);
                    tempOwnPhoneTypeItem.ctype = cursor.getString(ctype_index);
                    tempOwnPhoneTypeItem.vtype = cursor.getString(vtype_index);
                    tempOwnPhoneTypeItem.cname = cursor.getString(cname_index);
                    tempOwnPhoneTypeItem.ptype = cursor.getString(ptype_index);

                    CXLog.d(TAG, "delSpecTempSms  tempOwnPhoneTypeItem" + tempOwnPhoneTypeItem.toString());
                    mlTempOwnPhoneTypeItems.add(tempOwnPhoneTypeItem);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mlTempOwnPhoneTypeItems;
    }

    /**
     * 
     * 方法描述：从temp_sms中获取根据分类分组之后的短信
     * @return
     */
    public ArrayList<TempSms> getTempSmsList() {
        // The inner join keeps only messages whose data_type matches a ctype, and then group by
        // thread_id produces one row per thread. num is that thread's matching message count. The
        // other columns come from a single row that SQLite picks from the group. The groups are
        // then ordered by that row's _id, largest first.
        String order = " order by _id desc";
        String sql = "select * , count(*) as num from " + "temp_sms" + " inner join "
                + "temp_own_phone_type"
                + "  on temp_own_phone_type.[ctype] =  temp_sms.["
                + "data_type" + "] group by thread_id" + order;

        Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb().rawQuery(sql, null);

        //分割  之后根据线程ID 分组
        ArrayList<TempSms> mlTempSmss = new ArrayList<TempSms>();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TempSms tempSms = new TempSms();
                    int _id_index = cursor.getColumnIndex("_id");
                    int thread_id_index = cursor.getColumnIndex("thread_id");
                    int address_index = cursor.getColumnIndex("address");
                    int person_index = cursor.getColumnIndex("person");

                    int date_index = cursor.getColumnIndex("date");
                    int operation_type_index = cursor.getColumnIndex("operation_type");
                    int body_index = cursor.getColumnIndex("body");
                    int sms_type_index = cursor.getColumnIndex("type");
                    
                    int data_type_index = cursor.getColumnIndex("data_type");
                    int pname_index = cursor.getColumnIndex(TempSmsOwnType.PNAME);
                    int cname_index = cursor.getColumnIndex(TempSmsOwnType.CNAME);
                    int num_index = cursor.getColumnIndex("num");
                    
                    
                    tempSms._id = cursor.getInt(_id_index);
                    tempSms.thread_id = cursor.getInt(thread_id_index);
                    tempSms.address = cursor.getString(address_index);
                    tempSms.person = cursor.getInt(person_index);

                    tempSms.date = cursor.getLong(date_index);
                    tempSms.operationtype = cursor.getInt(operation_type_index);
                    
                    tempSms.datatype = cursor.getInt(data_type_index);
                    tempSms.body = cursor.getString(body_index);
                    
                    tempSms.type = cursor.getInt(sms_type_index);
                    tempSms.cname = cursor.getString(cname_index);
                    tempSms.pname = cursor.getString(pname_index);
                    // count holds how many matching messages the thread has, not a count for the
                    // whole table.
                    tempSms.count = cursor.getInt(num_index);

                    CXLog.d(TAG,  "tempSms.address : and tempSms.pname "+tempSms.address +": and tempSms.pname "  + tempSms.pname );

                    mlTempSmss.add(tempSms);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mlTempSmss;
    }

    /**
     * Matches an optional "+86" or "86", then "1", then a digit from 3 to 9, then nine more
     * digits. "8613812345678" and "13812345678" pass, but "12345678901" fails because its second
     * digit is 2.
     */
    public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^((\\+86)|(86))?[1][3456789][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
