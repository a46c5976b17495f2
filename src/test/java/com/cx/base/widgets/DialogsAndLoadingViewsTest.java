/*
 * Drives the app's dialog factory and loading widgets on a Robolectric activity. Each test builds
 * a dialog or view and, where it needs one, shows it. It then reaches child views by resource id
 * and checks the callback values, visibility and window gravity that result.
 */
package com.cx.base.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx.base.R;
import com.cx.base.utils.CXDialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dialog factory (CXDialogManager and the CXDialog / CXGameSpalishDialog builders) and the
 * loading views that other parts show while they work.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndLoadingViewsTest {

    /**
     * setup() takes the activity to the resumed state, so dialogs have a live window to attach to.
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The empty braces create an anonymous subclass of the factory, constructed with a bottom
     * locationer.
     */
    private final CXDialogManager manager = new CXDialogManager(new CXDialog.CXBottomLocationer()) {
    };

    @Test
    public void factoryDialogsHandBackInputAndChoices() {
        // A one-element array lets the listener lambda store the confirmed text where the test can
        // read it afterwards, since a lambda can only capture effectively final locals.
        String[] typed = {null};
        CXDialog input = manager.createInputDialog(activity, -1, "新建相册", "请输入名称", "确定",
                text -> typed[0] = text, "取消", null, new CXDialog.CXBottomLocationer(), true);
        // The dialog is shown before findViewById, so its content views exist to look up.
        input.show();
        ((EditText) input.findViewById(R.id.input)).setText("旅行");
        // Clicking confirm hands the EditText's current text to the listener and closes the
        // dialog, as the next two asserts check.
        input.findViewById(R.id.btn_confirm).performClick();
        assertEquals("旅行", typed[0]);
        assertFalse(input.isShowing());

        boolean[] noMore = {false};
        // The count argument 5 is what appears in the info text checked below. The last argument
        // receives the checkbox state.
        CXDialog add = manager.createAddSecretTipsDialog(activity, -1, "提示", 5, "加入", null, "取消", null,
                null, false, (button, checked) -> noMore[0] = checked);
        add.show();
        assertEquals("确定将选中的5张照片加入私密相册吗？", ((TextView) add.findViewById(R.id.info)).getText().toString());
        ((CheckBox) add.findViewById(R.id.cb_next_time)).performClick();
        assertTrue(noMore[0]);
        assertEquals(View.VISIBLE, add.findViewById(R.id.btn_confirm_neutral).getVisibility());

        TextView tips = new TextView(activity);
        // This overload takes any content view and returns a game dialog. The game bottom
        // locationer is what puts its window at Gravity.BOTTOM.
        CXGameSpalishDialog game = manager.createDialog(activity, -1, tips, new CXGameSpalishDialog.CXGameBottomLocationer());
        game.show();
        assertTrue(game.isShowing());
        assertEquals(Gravity.BOTTOM, game.getWindow().getAttributes().gravity);
    }

    @Test
    public void waitDialogLeavesOnBackOnlyWhenAllowedAndLoadingViewStopsWhenHidden() {
        DelWaitDialog wait = new DelWaitDialog(activity);
        wait.show();
        // The count is read back from the view with id iv_loading_logo, cast to TextView.
        wait.setCount("3/10");
        TextView count = wait.findViewById(R.id.iv_loading_logo);
        assertEquals("3/10", count.getText().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Before setBackKeyEvent(true) the back key is not consumed and the dialog stays up.
        assertFalse(wait.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(wait.isShowing());
        boolean[] told = {false};
        wait.setBackKeyEvent(true);
        wait.setOnBackPressListener(() -> told[0] = true);
        // With back allowed, the same event is consumed, the listener runs and the dialog closes.
        assertTrue(wait.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(told[0]);
        assertFalse(wait.isShowing());

        // Built with a null AttributeSet. The spinner's animation is already set right after
        // construction, before the layout is attached anywhere.
        LoadingDataLayout loading = new LoadingDataLayout(activity, null);
        ImageView spinner = loading.findViewById(R.id.iv_loading_bg);
        assertNotNull(spinner.getAnimation());
        // Hiding clears the spinner's animation and showing again sets it anew, so a hidden layout
        // carries no animation.
        loading.setVisibility(View.GONE);
        assertNull(spinner.getAnimation());
        loading.setVisibility(View.VISIBLE);
        assertNotNull(spinner.getAnimation());
    }

    /** Cleanup code may close a loading dialog, or hide a loading view, that never got shown. */
    @Test
    public void loadingDialogsAndViewsCloseBeforeTheyWereEverShown() {
        // Each line closes a dialog that was never shown; the test passes as long as none of them
        // throws.
        new CXLoadingDialog(activity).cancel();
        new HjLoadingDialog(activity).dismiss();
        new HjLoadingDialog(activity).cancel();
        DelWaitDialog wait = new DelWaitDialog(activity);
        wait.cancel();
        assertFalse(wait.isShowing());
        // The one-argument constructor, unlike the (context, attrs) one above; hiding it right
        // after construction must not throw.
        LoadingDataLayout plain = new LoadingDataLayout(activity);
        plain.setVisibility(View.GONE);
        assertEquals(View.GONE, plain.getVisibility());
    }
}
