/*
 * Opens PrivateActivity for a user who has finished setup, waits for its one licence request to
 * reach the backend, then checks how DataManager.updateLicences and the tile labels react.
 * received() counts the requests logged at the licence path. reply() and licence() build the JSON
 * the licence server would send, and label() reads a tile's expiry text after running the main
 * looper.
 */
package com.jalmevel.magicbox.ui.fragment;

import static android.os.Looper.getMainLooper;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static com.cx.base.TestEnv.until;
import static com.jalmevel.magicbox.ui.fragment.SafeMainFragmentTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.activity.PrivateActivity;
import com.jalmevel.magicbox.ui.bean.LoadAppLicenceResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/** The licences that the private space loads from the licence server, and the tiles' labels. */
@RunWith(RobolectricTestRunner.class)
public class SafeMainFragmentLicenceTest {

    /**
     * The path under which the backend logs licence requests; it is counted before and after the
     * activity starts.
     */
    private static final String LICENCES = "vip.portal.example/vip/applicense/";
    private static final long DAY = 86400000L;

    private ActivityController<PrivateActivity> controller;

    @Test
    public void refusedOrMissingLicencesLeaveTheAppsExpiredAndTheLabelsFollowTheSettings() throws Exception {
        newUser().setAllInitOptionsDone(true);
        // Counted first, since earlier tests in the same JVM may already have logged requests.
        int asked = Backend.received(LICENCES).size();
        controller = Robolectric.buildActivity(PrivateActivity.class).setup();
        SafeMainFragment main = controller.get().findFragment(SafeMainFragment.class);
        // Exactly one new request means the activity asked once.
        until(() -> received() == asked + 1);
        // Allows 500 ms for the reply to be handled before the state is checked.
        long answered = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > answered);
        // refused: no licence, no label (QQ's tile first, then WeChat's)
        DataManager data = DataManager.getInstance();
        RecyclerView tiles = main.getView().findViewById(R.id.shadow_app_recyclerview);
        assertTrue(data.getWeChatSettings().isExpired() && data.getQqSettings().isExpired());
        // With no licence the expiry label is hidden, not shown empty.
        assertEquals(View.GONE, tile(tiles, 0).findViewById(R.id.app_exp_time).getVisibility());
        assertEquals(View.GONE, tile(tiles, 1).findViewById(R.id.app_exp_time).getVisibility());

        // a reply without app_list changes nothing
        data.updateLicences(reply("").getAppLicenceList());
        assertTrue(data.getWeChatSettings().isExpired() && data.getQqSettings().isExpired());

        // an expired licence shows its label; no test makes a licence valid
        long now = System.currentTimeMillis();
        // The expiry was two days ago and the trial ended a day ago, so QQ stays expired and its
        // label reads as expired.
        data.updateLicences(reply(licence("com.tencent.mobileqq", now - 2 * DAY, now - DAY)).getAppLicenceList());
        // Rebinds the tiles so the new licence reaches the label that is read next.
        tiles.getAdapter().notifyDataSetChanged();
        assertEquals("已过期", label(tiles, 0));
        assertTrue(data.getQqSettings().isExpired());
    }

    @After
    public void leave() {
        // Tears down only an activity that a test built and left alive, so a failed setup does not
        // throw here as well.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private static int received() {
        try {
            return Backend.received(LICENCES).size();
        } catch (Exception e) {
            // Any failure from Backend.received is rethrown unchecked so the polling lambda can
            // call this method.
            throw new IllegalStateException(e);
        }
    }

    /** The licence server's reply with the given app_list entries; none: a reply without app_list. */
    private static LoadAppLicenceResult reply(String apps) {
        // server_time is fixed at 1; an empty argument leaves out the app_list key altogether
        // rather than sending an empty array.
        return new Gson().fromJson("{\"success\":true,\"server_time\":1"
                + (apps.isEmpty() ? "" : ",\"app_list\":[" + apps + "]") + "}", LoadAppLicenceResult.class);
    }

    private static String licence(String pkg, long expired, long trialEnd) {
        // expired_time and trial_end are millisecond times, as the callers pass them.
        return "{\"package_name\":\"" + pkg + "\",\"expired_time\":" + expired + ",\"trial_end\":" + trialEnd + "}";
    }

    private static String label(RecyclerView tiles, int position) {
        shadowOf(getMainLooper()).idle();
        return ((TextView) tile(tiles, position).findViewById(R.id.app_exp_time)).getText().toString();
    }
}
