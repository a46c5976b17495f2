/*
 * Drives storage permission requests through two page types with Robolectric. A first page makes
 * the request and gets a denied answer. A second page of the same class then asks nothing and
 * shows the rationale dialog instead, and that dialog's button starts the app details settings
 * screen for a result. Granting the permission on the shadow application and then delivering
 * RESULT_OK ends the flow: Page loads its data, and FragmentPage gets TRUE in its result map.
 * setUp resets the shared statics, so each test starts as a new process would.
 */
package com.cx.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.cx.base.permission.PermissionCallback;
import com.cx.base.widgets.CXDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The runtime permission flow of CXActivity and CXFragmentActivity with CXPermissionChecker: the
 * request, the denied result, the rationale dialog that leads to the app's settings page once the
 * user said "don't ask again", and the result read back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** A page on CXActivity, which is its own permission callback. */
    public static class Page extends CXActivity {
        /**
         * Volatile because TestEnv.until polls loaded in a loop, so a write made on another thread
         * is seen by that loop.
         */
        volatile boolean denied;
        volatile boolean loaded;

        public String getPageTag() {
            return "page";
        }

        /**
         * The first test asserts that this hook ran on the denied answer and that
         * loadDataMayPermission did not.
         */
        protected void showPermissionDeny() {
            denied = true;
        }

        protected void loadDataMayPermission() {
            loaded = true;
        }
    }

    /** A page on CXFragmentActivity, which asks only once a callback is set. */
    public static class FragmentPage extends CXFragmentActivity implements PermissionCallback {
        Map<String, Boolean> result;

        /**
         * The callback is set here in onCreate, before setup() reaches onResume, because this
         * activity asks only once a callback exists.
         */
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setPermissionCallback(this);
        }

        public String getPageTag() {
            return "fragment_page";
        }

        /**
         * Returns a new mutable list on each call, holding only the storage permission.
         */
        public List<String> getNeedPermissions() {
            return new java.util.ArrayList<>(Collections.singletonList(STORAGE));
        }

        /**
         * Hands the rationale to the base class's dialog, which goToSettings then inspects and
         * clicks.
         */
        public void onShowPermissionRationale(int requestCode, List<String> deniedList) {
            showPermissionDialog(deniedList);
        }

        public void onPermissionResult(int requestCode, Map<String, Boolean> result) {
            this.result = result;
        }

        public boolean resumeCheckPermission() {
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
    }

    /**
     * Checks that the last request used the multi-permission code and asked for storage, then
     * feeds back a DENIED grant result as the system would.
     */
    private static void deny(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionCallback.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    /** The rationale dialog: it names the permission, and its button opens the app's settings page. */
    private static Intent goToSettings(Activity activity) {
        CXDialog dialog = (CXDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message text is the first child of the dialog's content container.
        TextView message = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0);
        assertTrue(message.getText().toString().contains("存储权限"));
        // In this dialog, btn_cancel is the button that leads to the settings screen, so the next
        // started activity is expected to be the settings intent.
        dialog.findViewById(R.id.btn_cancel).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The data URI "package:" plus this app's package name targets this app's own details
        // screen.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(PermissionCallback.REQUEST_APP_PERMISSION_SETTING, settings.requestCode);
        return settings.intent;
    }

    @Test
    public void deniedStorageIsReportedThenTheSettingsPageGrantsItAndDataLoads() throws Exception {
        Page first = Robolectric.buildActivity(Page.class).setup().get();
        deny(first);
        assertTrue(first.denied);
        assertFalse(first.loaded);

        // Refused for good: the next page explains and sends the user to the settings page.
        Page second = Robolectric.buildActivity(Page.class).setup().get();
        // Storage was refused earlier, so this page makes no new request and explains instead.
        assertEquals(null, shadowOf(second).getLastRequestedPermission());
        Intent settings = goToSettings(second);
        // The grant must come before the result, so that the check run on the result already sees
        // the permission.
        shadowOf(second.getApplication()).grantPermissions(STORAGE);
        shadowOf(second).receiveResult(settings, Activity.RESULT_OK, null);
        // loaded is set after work on the main looper, so the test polls instead of asserting at
        // once.
        TestEnv.until(() -> second.loaded);
    }

    @Test
    public void fragmentActivityAsksOnResumeAndHandsEachResultToItsCallback() throws Exception {
        FragmentPage first = Robolectric.buildActivity(FragmentPage.class).setup().get();
        deny(first);
        // The denied answer reaches the callback as FALSE for the storage permission.
        assertEquals(Boolean.FALSE, first.result.get(STORAGE));

        FragmentPage second = Robolectric.buildActivity(FragmentPage.class).setup().get();
        Intent settings = goToSettings(second);
        shadowOf(second.getApplication()).grantPermissions(STORAGE);
        shadowOf(second).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, second.result.get(STORAGE));
    }
}
