/*
 * Feeds contact, SMS and call-log rows to the content resolver, runs TelDataChecked and waits on
 * the main looper for the boolean it reports. TelConfig.mInstance is cleared and CHECKED_COUNT is
 * set to 5 before each test. The check database and its adapter are closed afterwards, so each
 * test opens them anew. The second test drives the weekly cycle through the cx_tel_checked stamp,
 * which is kept in seconds.
 */
package com.cx.tools.check;

import static com.cx.tools.ToolsTestEnv.await;
import static com.cx.tools.ToolsTestEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.cx.tools.ToolsTestEnv;
import com.cx.tools.check.tel.TelConfig;
import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.utils.CXUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The contacts/SMS/call-log tidy check copies the phone's data into check.db, counts empty,
 * repeated and unclassified rows, and tells its listener whether at least findCount were found.
 */
@RunWith(RobolectricTestRunner.class)
public class TelDataCheckedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        TelConfig.mInstance = null;
        TelDataChecked.CHECKED_COUNT = 5;
        ToolsTestEnv.roomyStorage();
        ToolsTestEnv.offline(context);
    }

    @After
    public void closeCheckDb() {
        TelDataChecked.CHECKED_COUNT = 5;
        // Closes the database handle that the adapter returns from getSqliteDb, then the adapter
        // itself.
        TelSqlAdapter.getInstance().getSqliteDb().close();
        TelSqlAdapter.getInstance().close();
    }

    @Test
    public void fiveFindsAcrossSmsAndCallLogAreEnoughUnlessThePolicyAsksForSix() throws Exception {
        // Both contacts' numbers reappear in the SMS and call rows in other forms, with a +86
        // prefix and spaces.
        rows(context, ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                ContactsContract.Data._ID}, new Object[][]{
                {1, StructuredName.CONTENT_ITEM_TYPE, "Li Lei", null, 10},
                {1, Phone.CONTENT_ITEM_TYPE, "138 0013 8000", "2", 11},
                {2, StructuredName.CONTENT_ITEM_TYPE, "Han Meimei", null, 12},
                {2, Phone.CONTENT_ITEM_TYPE, "139 0013 9000", "2", 13},
        });
        // One repeated and one empty SMS, one from a number no rule or contact knows (95555);
        // 10086 is classified by smsclassifyconfig.json, 137... is a stranger's mobile.
        rows(context, Uri.parse("content://sms/"), new String[]{"_id", "thread_id", "address", "date"}, new Object[][]{
                {1, 1, "+86 138 0013 8000", 1700000000000L},
                {2, 1, "13800138000", 1700000000000L},
                {3, 2, null, 1700000100000L},
                {4, 3, "10086", 1700000200000L},
                {5, 4, "95555", 1700000300000L},
                {6, 5, "13700137000", 1700000400000L},
        });
        // One repeated and one empty call.
        rows(context, CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                CallLog.Calls.DATE, CallLog.Calls.TYPE}, new Object[][]{
                {5, "+86 138 0013 8000", 1700000000000L, CallLog.Calls.INCOMING_TYPE},
                {6, "13800138000", 1700000000000L, CallLog.Calls.INCOMING_TYPE},
                {7, null, 1700000100000L, CallLog.Calls.MISSED_TYPE},
        });

        // Three SMS finds (repeated, empty, unclassified) plus two call finds (repeated, empty)
        // make 5, which meets the default count of 5.
        assertTrue(check());

        TelDataChecked.init(new JSONObject("{\"telChecked\":{\"findCount\":6}}"));
        // With findCount 6 the same 5 finds fall one short; the After step puts CHECKED_COUNT back
        // to 5.
        assertFalse(check());
    }

    @Test
    public void aWeekAfterTheLastFindTheCheckAnswersYesWithoutScanning() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Eight days before now, in seconds, which is past the one-week cycle.
        CXUtil.saveLong(context, "cx_tel_checked", now - 8 * 24 * 3600);

        // No rows are seeded here, yet the answer is true because the stamp is more than a week
        // old; the stamp then moves to at least now.
        assertTrue(check());
        long cycleStart = CXUtil.readLong(context, "cx_tel_checked", 0);
        assertTrue(cycleStart >= now);

        // Within the new cycle the empty phone is scanned and has nothing to tidy.
        assertFalse(check());
        // A negative answer inside the cycle leaves the stamp where the previous yes put it.
        assertEquals(cycleStart, CXUtil.readLong(context, "cx_tel_checked", 0));
    }

    /**
     * Waits until notifyToUI has stored a value; false is non-null, so a negative answer also ends
     * the wait.
     */
    private boolean check() throws Exception {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        new TelDataChecked(context, new ICheckedCallbackListener() {
            @Override
            public void notifyToUI(boolean found) {
                result.set(found);
            }
        }).doChecked();
        return await(result::get);
    }
}
