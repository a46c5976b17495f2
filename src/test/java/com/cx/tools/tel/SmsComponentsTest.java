/*
 * Plays the part of the default SMS app under Robolectric. Before each test an address book is
 * planted on the contacts data URI through ToolsTestEnv.rows. deliver sends SMS_DELIVER broadcasts
 * carrying hex PDUs and then drains the main looper, so the inserts that the shadow content
 * resolver records can be checked right after. Other tests look numbers up through
 * TelDisplayNameUtils and check that the manifest routes compose and MMS intents to the app's
 * components.
 */
package com.cx.tools.tel;

import static com.cx.tools.ToolsTestEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Telephony;

import com.cx.tools.tel.broadcastReceiver.MmsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephony;

import java.math.BigInteger;
import java.util.List;

/**
 * As the default SMS app, the app stores each delivered SMS in the SMS store under its
 * conversation, finds names and conversations by number, and takes compose and MMS intents.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsComponentsTest {

    /** SMS-DELIVER PDUs from +8613800138000 ("Hello") and +8613700137000 ("Hi there"). */
    private static final String FROM_LI_LEI = "00040D91683108108300F000004210112143650005C8329BFD06";
    private static final String FROM_STRANGER = "00040D91683107107300F000004210112143650008C834888E2ECBCB";
    /** One UCS-2 message from +8613800138000 in two parts: "明天下午三点" and "在门口见". */
    private static final String[] IN_TWO_PARTS = {
            "00440D91683108108300F000084210112143650012050003070201660E59294E0B53484E0970B9",
            "00440D91683108108300F00008421011214365000E050003070202572895E853E389C1"};

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void addressBook() {
        // Contact 1's number is stored with spaces and no country code, and contact 2's with +86
        // and spaces, so lookups have to normalise both forms.
        rows(context, ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                ContactsContract.Data._ID}, new Object[][]{
                {1, StructuredName.CONTENT_ITEM_TYPE, "李雷", null, 10},
                {1, Phone.CONTENT_ITEM_TYPE, "138 0013 8000", "2", 11},
                {2, StructuredName.CONTENT_ITEM_TYPE, "韩梅梅", null, 12},
                {2, Phone.CONTENT_ITEM_TYPE, "+86 139 0013 9000", "2", 13},
        });
    }

    @Test
    public void deliveredSmsAreStoredUnreadInTheirConversation() {
        // While this package is the default SMS package, each delivered message is written to the
        // SMS store.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.eshore.ezone");
        shadowOf(context).grantPermissions(Manifest.permission.BROADCAST_SMS);
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());

        // The SMS store is still empty: the message starts a conversation of its own.
        deliver(FROM_LI_LEI);
        ContentValues first = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("+8613800138000", first.getAsString("address"));
        assertEquals("Hello", first.getAsString("body"));
        assertEquals(Integer.valueOf(0), first.getAsInteger("read"));
        assertEquals(Integer.valueOf(1), first.getAsInteger("type"));
        assertEquals(Uri.parse("content://sms/"), resolver.getInsertStatements().get(0).getUri());

        // Plants an SMS row in thread 7 for the stranger's number without its country code.
        rows(context, Uri.parse("content://sms/"), new String[]{"_id", "thread_id", "address", "date"},
                new Object[][]{{1, 7, "13700137000", 1700000000000L}});
        deliver(FROM_STRANGER);
        ContentValues second = resolver.getInsertStatements().get(1).getContentValues();
        assertEquals("Hi there", second.getAsString("body"));
        // The new message joins thread 7, so the conversation lookup matched the number despite
        // the +86 prefix.
        assertEquals(Long.valueOf(7), second.getAsLong("thread_id"));

        // Another app is the default SMS app now: it stores the message, not this one.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        deliver(FROM_LI_LEI);
        // With another package as default, the third delivery adds no insert, so the count stays
        // at the two made earlier.
        assertEquals(2, resolver.getInsertStatements().size());
    }

    @Test
    public void aMessageInTwoPartsIsStoredAsOneRow() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.eshore.ezone");
        shadowOf(context).grantPermissions(Manifest.permission.BROADCAST_SMS);
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // Both parts go out in one broadcast, and their bodies are joined, in order, into a single
        // inserted row.
        deliver(IN_TWO_PARTS);
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals("明天下午三点在门口见", resolver.getInsertStatements().get(0).getContentValues().getAsString("body"));
    }

    @Test
    public void numbersFindTheirNameAndConversationWithOrWithoutCountryCode() {
        // Thread 7 is stored without a country code and thread 8 with one, so each form is looked
        // up against the other.
        rows(context, Uri.parse("content://sms/"), new String[]{"_id", "thread_id", "address", "date"},
                new Object[][]{{1, 7, "13700137000", 1700000000000L}, {2, 8, "+8613900139000", 1700000100000L}});
        TelDisplayNameUtils names = TelDisplayNameUtils.getInstance();
        names.init(context);

        assertEquals("李雷", names.getDisplayName("+86 138 0013 8000"));
        assertEquals("韩梅梅", names.getDisplayName("13900139000"));
        // An unknown number gives an empty name here and thread id -1 below, not null.
        assertEquals("", names.getDisplayName("10086"));
        assertTrue(names.isExist("+8613800138000"));
        // isExist searches only the address book, so a number that appears only in the SMS store
        // is not found.
        assertFalse(names.isExist("13700137000"));
        assertEquals(Integer.valueOf(7), names.getDisplaySmsThreadId("+86 137 0013 7000"));
        assertEquals(Integer.valueOf(8), names.getDisplaySmsThreadId("13900139000"));
        assertEquals(Integer.valueOf(-1), names.getDisplaySmsThreadId("10086"));
        assertTrue(names.isSmsExist("+8613700137000"));
    }

    @Test
    public void composeAndMmsIntentsReachTheirComponents() {
        ResolveInfo compose = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:13800138000")), 0);
        assertEquals(ComposeSmsActivity.class.getName(), compose.activityInfo.name);
        // Started without any intent data, the compose activity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(ComposeSmsActivity.class).setup().get().isFinishing());

        List<ResolveInfo> mms = context.getPackageManager().queryBroadcastReceivers(
                new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message"), 0);
        assertEquals(MmsReceiver.class.getName(), mms.get(0).activityInfo.name);
    }

    private void deliver(String... pdus) {
        Object[] raws = new Object[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            // The leading "1" keeps leading zero bytes that BigInteger would otherwise drop. Its
            // bytes then end with the wanted ones, so the last length/2 bytes are copied out. For
            // example, "00AB" becomes 0x100AB, whose bytes are {0x01, 0x00, 0xAB}, and the last
            // two give {0x00, 0xAB}.
            byte[] bytes = new BigInteger("1" + pdus[i], 16).toByteArray();
            byte[] raw = new byte[pdus[i].length() / 2];
            System.arraycopy(bytes, bytes.length - raw.length, raw, 0, raw.length);
            raws[i] = raw;
        }
        // Each byte array becomes one element of the "pdus" extra, and "3gpp" selects the GSM PDU
        // format.
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", raws).putExtra("format", "3gpp"));
        // Runs the queued broadcast on the main looper, so the receiver has finished before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
