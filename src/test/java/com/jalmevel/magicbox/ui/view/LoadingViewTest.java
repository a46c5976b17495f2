/*
 * Builds a LoadingView on a resumed Robolectric activity, shows it and finds it as the latest
 * dialog. It then checks that the constructor's text appears in the layout's text view, and that
 * dismiss both hides the dialog and fires the listener.
 */
package com.jalmevel.magicbox.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.jalmevel.magicbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The loading dialog inflates R.layout.loading and shows its text in R.id.tv_laoding. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void showsItsTextFromTheAppLayoutAndCallsBackOnDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView loading = new LoadingView(activity, "switching");
        // A one-element array lets the lambda set a flag that the test reads afterwards, since a
        // captured local variable must be effectively final.
        boolean[] dismissed = {false};
        loading.setOnDismissListener(() -> dismissed[0] = true);

        loading.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.tv_laoding);
        assertEquals("switching", text.getText().toString());

        loading.dismiss();
        assertFalse(dialog.isShowing());
        assertTrue(dismissed[0]);
    }
}
