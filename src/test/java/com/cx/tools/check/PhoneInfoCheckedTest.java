package com.cx.tools.check;

import static com.cx.tools.ToolsTestEnv.await;
import static com.cx.tools.ToolsTestEnv.media;
import static com.cx.tools.ToolsTestEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.cx.tools.ToolsTestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The phone age score weighs six counts (contacts, SMS, calls, camera photos, user apps, days
 * since the build) and tells its listener NEWPHONE, MIDPHONE or OLDPHONE.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneInfoCheckedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void defaultWeights() {
        PhoneInfoChecked.OLD_SCORE = 40;
        PhoneInfoChecked.CONTACT_VALUS = new int[]{25, 20, 100};
        PhoneInfoChecked.SMS_VALUS = new int[]{12, 10, 50};
        PhoneInfoChecked.COLLLOG_VALUS = new int[]{12, 10, 30};
        PhoneInfoChecked.PHOTO_VALUS = new int[]{25, 15, 40};
        PhoneInfoChecked.APP_VALUS = new int[]{17, 5, 10};
    }

    @Test
    public void aPhoneWithLittleDataIsNewUntilThePolicyCallsThatMuchOld() throws Exception {
        rows(context, ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"}, new Object[][]{{1}, {2}});
        rows(context, Uri.parse("content://sms/"), new String[]{"_id"}, new Object[][]{{1}, {2}});
        rows(context, CallLog.Calls.CONTENT_URI, new String[]{"_id"}, new Object[][]{{1}, {2}});
        // Two camera photos; a downloaded image is not counted.
        media(context, "DCIM/Camera/", "IMG_1.jpg");
        media(context, "DCIM/Camera/", "IMG_2.jpg");
        media(context, "Download/", "cat.jpg");
        for (String name : new String[]{"com.example.notes", "com.example.maps"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(app);
        }

        // Two of each and three apps: full weight everywhere but the build age, 91 of 100.
        assertEquals(PhoneInfoChecked.NEWPHONE, score());

        // Each count now reaches its end and scores 0; any count read as 0 would score its weight.
        PhoneInfoChecked.init(new JSONObject("{\"phoneChecked\":{\"oldLevel\":0,\"contactStart\":0,\"contactEnd\":2,"
                + "\"smsStart\":0,\"smsEnd\":2,\"colllogStart\":0,\"colllogEnd\":2,\"photoStart\":0,\"photoEnd\":2,"
                + "\"appStart\":0,\"appEnd\":3}}"));
        assertEquals(PhoneInfoChecked.OLDPHONE, score());
    }

    private int score() throws Exception {
        final AtomicReference<Integer> result = new AtomicReference<>();
        ToolsTestEnv.offline(context);
        new PhoneInfoChecked(context, new IPhoneInfoListener() {
            @Override
            public void notifyToUI(int age) {
                result.set(age);
            }
        }).startChecked();
        return await(result::get);
    }
}
