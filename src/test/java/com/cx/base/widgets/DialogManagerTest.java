/*
 * Builds the centre dialog on a plain Activity and clicks its controls. The dialog is shown twice,
 * so that each closing control, the text button and then the close icon, is tried on a dialog that
 * is showing.
 */
package com.cx.base.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The centre dialog that CXActivity shows when a permission was refused for good. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @Test
    public void centerDialogShowsItsTextsAndEachButtonCallsBackAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds the which value each listener receives; an array is used because a lambda can
        // change an array's contents but not a captured local.
        int[] which = {0, 0};
        // The two null button texts leave confirm and neutral hidden, and 去设置 labels the cancel
        // button.
        CXDialog dialog = DialogManager.createCenterDialog(activity, "权限申请失败", "请开启<b>存储</b>权限",
                null, null, "去设置", (d, w) -> which[0] = w, (d, w) -> which[1] = w);
        dialog.show();

        assertEquals("权限申请失败", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView message = (TextView) ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0);
        // The message is parsed as HTML, so the bold tags vanish from the shown text.
        assertEquals("请开启存储权限", message.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_confirm).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_confirm_neutral).getVisibility());
        TextView settings = (TextView) dialog.findViewById(R.id.btn_cancel);
        assertEquals("去设置", settings.getText().toString());

        // The labelled button reports BUTTON_NEGATIVE to the first listener and dismisses the
        // dialog.
        settings.performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, which[0]);
        assertFalse(dialog.isShowing());

        dialog.show();
        View close = dialog.findViewById(R.id.iv_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The close icon reports BUTTON_NEGATIVE to the second listener and also dismisses the
        // dialog.
        close.performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, which[1]);
        assertFalse(dialog.isShowing());
    }
}
