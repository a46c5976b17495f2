/*
 * Runs TipsDialog.showConfirm under Robolectric and reads each shown dialog back through
 * ShadowDialog.getLatestDialog. The first test checks the title and content views, that a second
 * call while a dialog shows opens no new one, and that the confirm and close buttons each dismiss
 * the dialog and reach the callback in that order. The second test tears down the activity that
 * owns an open dialog and checks that a call on a new activity still shows its own dialog.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.jalmevel.magicbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** showConfirm shows one dialog at a time and reports which of its two buttons was pressed. */
@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    @Test
    public void showsOneConfirmAtATimeAndCallsBackForConfirmAndClose() {
        // setup() takes the activity to resumed, so a dialog can attach to its window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback appends its own tag, so the final string records both which methods ran
        // and the order they ran in.
        StringBuilder calls = new StringBuilder();
        TipsDialog.Callback2 callback = new TipsDialog.Callback2() {
            @Override
            public void onConfirm() {
                calls.append("confirm;");
            }

            @Override
            public void onCancel() {
                calls.append("cancel;");
            }
        };

        TipsDialog.showConfirm(activity, "Title", "Content", callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Content", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // While the first dialog shows, this call must create nothing, so the latest dialog is
        // still the very same object.
        TipsDialog.showConfirm(activity, "Second", "ignored while one shows", callback);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());

        // After confirm has dismissed the first dialog, a new call must open a fresh dialog, which
        // shows the one-at-a-time guard was released.
        TipsDialog.showConfirm(activity, "Again", "Content", callback);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.btn_close).performClick();
        assertFalse(again.isShowing());
        // Exactly one confirm and then one cancel, with no call at all coming from the ignored
        // second showConfirm.
        assertEquals("confirm;cancel;", calls.toString());
    }

    @Test
    public void aConfirmLeftOpenOnAClosedScreenBlocksNoLaterOne() {
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        // A null callback is passed, and the close click at the end of this test runs with that
        // null callback too.
        TipsDialog.showConfirm(closed.get(), "Title", "Content", null);
        // The owning activity is paused, stopped and destroyed without its dialog ever being
        // closed through a button.
        closed.pause().stop().destroy();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog.showConfirm(next, "Next", "Content", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Next", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_close).performClick();
    }
}
