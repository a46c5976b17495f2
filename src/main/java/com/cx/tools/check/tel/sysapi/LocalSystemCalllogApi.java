/*
 * Reads the device call log through the content resolver into TempCalllog entries. Each entry
 * copies id, number, date and call type and gets the default operation and arrange types.
 */
package com.cx.tools.check.tel.sysapi;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.cx.tools.check.tel.TelUtils;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempCalllog;

import java.util.ArrayList;

public class LocalSystemCalllogApi {
    private static final String[] PROJECTION = new String[]{
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
    };

    /**
     * Returns null when there is no call log, not an empty list. Numbers lose all spaces and every
     * "+86", as in LocalSystemSmsApi.createTempSms. The cursor is always closed here.
     */
    public static ArrayList<TempCalllog> getTempCalllogs(final Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A missing resolver also gives null.
        if (resolver == null)
            return null;
        ArrayList<TempCalllog> calllogs = new ArrayList<TempCalllog>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, PROJECTION, null, null, null);
            if (cursor == null || !cursor.moveToFirst())
                return null;
            do {
                TempCalllog entry = new TempCalllog();
                entry._id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                // Example: "+86 12 34" becomes "1234". replace removes every "+86", even one
                // inside a number, and a null or empty number becomes "".
                entry.number = TelUtils.isNullOrEmpty(number) ? "" : number.replaceAll(" ", "").replace("+86", "");
                entry.date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                entry.type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                entry.operationtype = ArrangeOperationType.TYPE.DEFAULT.toInt();
                entry.datatype = TempCalllog.ARRANGETYPE.DEFAULT.toInt();
                calllogs.add(entry);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // An exception stops the loop but keeps the entries read so far, so a partial list can
            // be returned; the error is only printed.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return calllogs;
    }
}
