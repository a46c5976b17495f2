/*
 * Plants fake cursors on Robolectric's content resolver for the contacts data URI and the call-log
 * URI, runs the "ready" steps that copy those rows into the temp tables, and reads the tables back
 * with SQL. Each test starts by building TelConfig anew for the current application. Each test
 * ends by closing the SQLite database and the TelSqlAdapter, so the next test's setup opens its
 * own database.
 */
package com.cx.tools.check.tel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.TempCalllog;
import com.cx.tools.check.tel.entry.TempContact;
import com.cx.tools.check.tel.table.TempCalllogTable;
import com.cx.tools.check.tel.table.TempContactTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * ReadyContactStrategy and ReadyCalllogStrategy copy the system contacts and call log into
 * check.db, where the tidy strategies then mark rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadyStrategyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openCheckDb() {
        // Clears the static instance so that getInstance builds a new config instead of returning
        // the previous test's config.
        TelConfig.mInstance = null;
        TelConfig.getInstance(context);
    }

    @After
    public void closeCheckDb() {
        // The raw SQLite database is closed first, then the adapter that wraps it.
        TelSqlAdapter.getInstance().getSqliteDb().close();
        TelSqlAdapter.getInstance().close();
    }

    @Test
    public void contactsFillTheTempTableOneRowPerNumber() {
        // The data rows mix name rows and phone rows out of order. Contact 2's phone row comes
        // after contact 3's name row, and contact 3 has no phone row at all.
        RoboCursor data = new RoboCursor();
        data.setColumnNames(Arrays.asList(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data._ID));
        data.setResults(new Object[][]{
                {1, StructuredName.CONTENT_ITEM_TYPE, "Li Lei", null, 10},
                {1, Phone.CONTENT_ITEM_TYPE, "138 0013 8000", "2", 11},
                {2, StructuredName.CONTENT_ITEM_TYPE, "Han Meimei", null, 12},
                {1, Phone.CONTENT_ITEM_TYPE, "+86 139 0000 0000", "1", 13},
                {3, StructuredName.CONTENT_ITEM_TYPE, "No Phone", null, 14},
                {2, Phone.CONTENT_ITEM_TYPE, "010-1234", "3", 15},
        });
        shadowOf(context.getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, data);

        ReadyContactStrategy.readyContactsData(context);

        // Ordering by _id makes the checks stable. Each phone row is stored under that phone row's
        // own _id (11, 13, 15), and the phoneless contact is stored under its name row's _id, 14.
        ArrayList<TempContact> rows = TempContactTable.getTempContactsBySql("select * from temp_contact order by _id");
        assertEquals(4, rows.size());
        // Spaces are removed from names and numbers, while a leading plus and country code are
        // kept, for example "+86 139 0000 0000" becomes "+8613900000000". A dash, as in
        // "010-1234", survives.
        assertContact(rows.get(0), 11, "LiLei", "13800138000");
        assertContact(rows.get(1), 13, "LiLei", "+8613900000000");
        assertContact(rows.get(2), 14, "NoPhone", "");
        assertContact(rows.get(3), 15, "HanMeimei", "010-1234");

        // Of the four rows, only the phoneless contact has an empty number, so exactly one is
        // counted.
        DelNullContactStrategy.delNullContact();
        assertEquals(1, DelNullContactStrategy.getNullNum());
    }

    @Test
    public void contactWithASpaceInItsNameIsUpdatedByThatName() {
        TempContact contact = new TempContact();
        contact._id = 11;
        contact.displayname = "Li Lei";
        contact.phonenumber = "13800138000";
        TempContactTable.insert(contact);
        contact.operationtype = TempContact.ARRANGETYPE.REPEAT.toInt();
        // update matches the stored row even though its display name contains a space. It returns
        // the number of rows changed, which is 1 here.
        assertEquals(1, TempContactTable.update(contact));
        assertEquals(TempContact.ARRANGETYPE.REPEAT.toInt(),
                TempContactTable.getTempContactsBySql("select * from temp_contact").get(0).operationtype);
    }

    @Test
    public void callLogFillsTheTempTableWithoutCountryCode() {
        RoboCursor calls = new RoboCursor();
        calls.setColumnNames(Arrays.asList(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.TYPE));
        // One number has a country code and spaces; the other is null.
        calls.setResults(new Object[][]{
                {5, "+86 138 0013 8000", 1700000000000L, CallLog.Calls.INCOMING_TYPE},
                {6, null, 1700000100000L, CallLog.Calls.MISSED_TYPE},
        });
        shadowOf(context.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, calls);

        ReadyCalllogStrategy.readyCalllogsData(context);

        ArrayList<TempCalllog> rows = TempCalllogTable.getTempCalllogsBySql("select * from temp_calllog order by _id");
        assertEquals(2, rows.size());
        // The +86 prefix and the spaces are dropped, leaving the bare eleven digits. The date is
        // stored unchanged in milliseconds.
        assertEquals("13800138000", rows.get(0).number);
        assertEquals(1700000000000L, rows.get(0).date);
        // A null number is stored as an empty string, which is the one row the null-call-log step
        // then counts.
        assertEquals("", rows.get(1).number);
        DelNullCalllogStrategy.delNullCalllog();
        assertEquals(1, DelNullCalllogStrategy.getNullNum());
    }

    private static void assertContact(TempContact row, int id, String name, String number) {
        assertEquals(id, row._id);
        assertEquals(name, row.displayname);
        assertEquals(number, row.phonenumber);
    }
}
