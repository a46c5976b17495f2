/*
 * Shows InputDialog on an activity, types into its input field and presses the positive button,
 * then checks that the callback got the typed text and the dialog closed.
 */
package com.yc.cbaselib.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.yc.cbaselib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The input dialog hands the typed text to its callback when confirmed. */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Test
    public void confirmPassesTheTypedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda store the text it is handed.
        String[] got = {null};
        InputDialog.show(activity, text -> got[0] = text);

        // The dialog is fetched as the platform android.app.AlertDialog, which is what InputDialog
        // shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_edit_text)).setText("my note");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper settles work posted by the click before the asserts.
        ShadowLooper.idleMainLooper();

        assertEquals("my note", got[0]);
        assertFalse(dialog.isShowing());
    }
}
