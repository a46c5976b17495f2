package com.cx.tools.check.tel.sysapi;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cx.tools.check.tel.TelUtils;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempSms;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class LocalSystemSmsApi {
    private final static String TAG = LocalSystemSmsApi.class.getSimpleName();
    /**
     * The four columns createTempSms reads by name; a column read there but missing here makes
     * getColumnIndex return -1.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "thread_id",
            "address",
            "date",
    };

    /**
     * 获取手机短信的数目
     */
    public static int getLocalSmsCount(final Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null)
            return 0;
        Cursor cursor = null;
        try {
            // All columns are queried only to count rows; any exception from the provider is
            // logged and the method falls through to 0.
            cursor = resolver.query(
                    Uri.parse("content://sms/"), null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                return cursor.getCount();
            }

        } catch (Exception e) {
            Log.i("Exception_Sms", "" + e);
        } finally {
            // The finally block runs after the return above, so the count has already been read
            // when the cursor is closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns an open cursor that the caller owns and must close, or null when there is no
     * resolver, the query fails or it finds no rows; an empty cursor is closed before null is
     * returned.
     */
    public static Cursor getArrangeCursor(final Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;
        Cursor cursor = null;
        try{
            cursor = contentResolver.query(
                    Uri.parse("content://sms/"), PROJECTION, null, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            return null;
        }
        return cursor;
    }

    public static ArrayList<TempSms> getTempSmss(final Context context) {
        ArrayList<TempSms> smss = new ArrayList<TempSms>();
        Cursor cursor = getArrangeCursor(context);
        // A null cursor means no messages, so callers get null here rather than an empty list; an
        // empty list comes only from a failed moveToFirst, and an exception mid-loop leaves a
        // partial list.
        if (cursor == null || cursor.getCount() <= 0)
            return null;
        try {
            if (!cursor.moveToFirst()) {
                return smss;
            }
            do {
                TempSms tempSms = createTempSms(cursor);
                if (tempSms != null)
                    smss.add(tempSms);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed here because getArrangeCursor hands ownership of the cursor to this method.
            if (cursor != null)
                cursor.close();
        }
        return smss;
    }

    /**
     * Matches zero or more digits, so "" passes while "-5" or "1.5" fail; createTempSms rejects
     * empty strings before calling this, because the pattern alone accepts them.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static TempSms createTempSms(Cursor cursor) {
        TempSms entry = new TempSms();
        final int id = cursor.getColumnIndex("_id");
        final int thread_id = cursor.getColumnIndex("thread_id");
        final int address = cursor.getColumnIndex("address");
        final int date = cursor.getColumnIndex("date");
        // The date is read as text first so it can be checked before getLong parses it.
        String dateStr = cursor.getString(date);
        if (TextUtils.isEmpty(dateStr) || !isNumeric(dateStr))
            return null;
        entry._id = cursor.getInt(id);
        entry.thread_id = cursor.getInt(thread_id);
        String phoneNumbler = cursor.getString(address);
        // Example: "+86 138 0000 0000" loses its spaces to "+8613800000000", then every "+86" is
        // removed, giving "13800000000"; "-1" is kept unchanged and null or empty becomes "".
        if (!TelUtils.isNullOrEmpty(phoneNumbler) && !phoneNumbler.equals("-1")) {
            phoneNumbler = phoneNumbler.replaceAll(" ", "");
            phoneNumbler = phoneNumbler.replace("+86", "");
        } else if (TelUtils.isNullOrEmpty(phoneNumbler)) {
            phoneNumbler = "";
        }
        entry.address = phoneNumbler;
        entry.date = cursor.getLong(date);
        // Each new record starts with the DEFAULT operation and data types.
        entry.operationtype = ArrangeOperationType.TYPE.DEFAULT.toInt();
        entry.datatype = TempSms.ARRANGETYPE.DEFAULT.toInt();
        return entry;
    }

    /**
     * Returns null when there is no resolver, no threads or no messages for them; if an exception
     * is thrown before getThreadId returns, the empty map created above is returned instead.
     */
    public static HashMap<String, Integer> getAllAddresssByThreadId(final Context context) {
        ArrayList<Integer> thread_ids = new ArrayList<Integer>();
        HashMap<String, Integer> addressMap = new HashMap<String, Integer>();
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null)
            return null;
        try {
            // the projection carries raw SQL; the trailing "--" comments out the rest of the generated query
            cursor = resolver.query(
                    Uri.parse("content://sms/"), new String[]{
                            "* from threads --"
                    }, null, null, " date desc");
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    // Ids are collected in the newest-first order set by the " date desc" sort.
                    thread_ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
            }
            addressMap = getThreadId(context, thread_ids);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return addressMap;
    }

    private static HashMap<String, Integer> getThreadId(Context context, final ArrayList<Integer> thread_ids) {
        if (thread_ids == null || !(thread_ids.size() > 0))
            return null;

        // Joins the ids with commas for the IN list, e.g. [3, 7, 12] becomes "3,7,12".
        StringBuffer buffer = new StringBuffer("");
        int length = thread_ids.size();
        for (int index = 0; index < length; index++) {
            if (index == 0)
                buffer.append(thread_ids.get(index));
            else
                buffer.append("," + String.valueOf(thread_ids.get(index)));
        }
        Cursor cursor = null;
        HashMap<String, Integer> addressMap = new HashMap<String, Integer>();
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://sms/"), new String[]{
                            "distinct " + "thread_id, address from sms where thread_id in(" + buffer + ") --"
                    }, null, null, " date desc");
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    int thread_id = cursor.getInt(cursor.getColumnIndex("thread_id"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    // Spaces are stripped as in createTempSms, but "+86" is not removed, so keys
                    // here can keep the country prefix.
                    if (!TelUtils.isNullOrEmpty(address) && !address.equals("-1")) {
                        address = address.replaceAll(" ", "");
                    } else if (TelUtils.isNullOrEmpty(address)) {
                        address = "";
                    }
                    // Keyed by address, so when one address appears in several threads, the row
                    // read later overwrites the earlier thread id.
                    addressMap.put(address, thread_id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached only after the query has returned rows or after a caught exception; an empty
        // result already returned null inside the try.
        CXLog.d(TAG, "addressMap size :" + addressMap.size());

        return addressMap;
    }

}
