/*
 * Tests several of com.yc.cbaselib's UI and utility classes one at a time under Robolectric:
 * MenuDialog, PromptDialog, BottomBarTab, ViewVisibilityUtil, SoundUtil, AssetsUtil and
 * InternalPreference. Each test builds its own activity, drives the class directly and runs the
 * main looper where the class posts work. PromptDialog and SoundUtil keep static fields that can
 * hold an activity or a callback, so tearDown nulls both through reflection after every test. The
 * sound test clears SoundUtil again at its start so that it begins with no context.
 */
package com.yc.cbaselib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.yc.cbaselib.ui.dialog.MenuDialog;
import com.yc.cbaselib.ui.dialog.PromptDialog;
import com.yc.cbaselib.ui.view.BottomBarTab;
import com.yc.cbaselib.utils.SoundUtil;
import com.yc.cbaselib.utils.ViewVisibilityUtil;
import com.yc.cbaselib.utils.exception.NoContextException;
import com.yc.cbaselib.utils.file.AssetsUtil;
import com.yc.cbaselib.utils.file.InternalPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * com.yc.cbaselib's dialogs, tab, fly-in helper, sound, asset copy and preferences, from their own
 * entries.
 */
@RunWith(RobolectricTestRunner.class)
public class CbaseLibPartsTest {

    /** The shared prompt and sound player hold the test's screen and callback: none is left set. */
    @After
    public void tearDown() throws Exception {
        clear(SoundUtil.class, "sInstance");
        clear(PromptDialog.class, "sPromptDialog");
    }

    /**
     * Sets a private static field to null and throws NoSuchFieldException if the name is not
     * declared on the type.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field single = type.getDeclaredField(name);
        single.setAccessible(true);
        single.set(null, null);
    }

    @Test
    public void menuDialogListsTheMenuAndHandsOnTheChosenItemThenNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // PopupMenu supplies a real Menu without inflating any XML.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        menu.add("重命名");
        menu.add("删除");
        List<String> chosen = new ArrayList<>();
        // The callback records the chosen item's title, or null when it is called with no item.
        MenuDialog dialog = new MenuDialog(activity, menu, item -> chosen.add(item == null ? null : item.getTitle().toString()));
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.title_select_operation), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ViewGroup list = dialog.findViewById(R.id.item_recycler_view);
        // The list is measured and laid out by hand over a 500 by 500 area so that it creates its
        // rows for the test to read.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        assertEquals(2, list.getChildCount());
        assertEquals("删除", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the second row hands on its item, then the callback receives null; both arrive
        // in that order and the dialog is closed.
        assertEquals(Arrays.asList("删除", null), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void promptAnswersTheLatestCallback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        PromptDialog.show(activity, "清空", "确定清空吗？", new PromptDialog.OnDialogAction() {
            public void onClickOk() {
                answers.add("ok");
            }

            public void onClickCancel() {
                answers.add("cancel");
            }
        });
        // The latest dialog is the prompt just shown, and its positive button runs onClickOk.
        AlertDialog first = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second prompt is shown without an action, so its buttons have no callback of their
        // own.
        PromptDialog.show(activity, "提示", "再试一次");
        AlertDialog second = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The plain prompt has no action: its Cancel does not run the earlier prompt's callback.
        assertEquals(Arrays.asList("ok"), answers);
    }

    @Test
    public void bottomTabTakesTheAccentWhenSelected() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BottomBarTab first = new BottomBarTab(activity, R.drawable.qj_1, "首页");
        BottomBarTab second = new BottomBarTab(activity, R.drawable.qj_2, "我的");
        // Position 0 leaves the first tab selected, as the asserts below require, while position 1
        // leaves the second unselected.
        first.setTabPosition(0);
        second.setTabPosition(1);
        // The title is the second child of the tab's first child layout, and its text colour
        // follows selection.
        TextView title = (TextView) ((ViewGroup) first.getChildAt(0)).getChildAt(1);
        assertTrue(first.isSelected());
        assertFalse(second.isSelected());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), title.getCurrentTextColor());
        // Deselecting the tab switches the title's colour to tab_unselect.
        first.setSelected(false);
        assertEquals(ContextCompat.getColor(activity, R.color.tab_unselect), title.getCurrentTextColor());
    }

    @Test
    public void viewFliesInVisibleAndOutInvisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View bar = new View(activity);
        // The bar starts invisible, so the first fly-in visibly changes it.
        bar.setVisibility(View.INVISIBLE);
        activity.setContentView(bar);
        // The subclass supplies the platform fade animations as the fly-in and fly-out resources.
        ViewVisibilityUtil fly = new ViewVisibilityUtil(activity, bar) {
            public int getFlyInAnimRes() {
                return android.R.anim.fade_in;
            }

            public int getFlyOutAnimRes() {
                return android.R.anim.fade_out;
            }
        };
        fly.showView(true);
        // One second of main-looper time lets each animation end before the visibility is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        fly.showView(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // shown again while it flies out, it stays visible
        fly.showView(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Showing the bar again before the fly-out ends must leave it visible once the looper has
        // run.
        fly.showView(false);
        fly.showView(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void soundPlaysTheHammerOnceGivenAContext() throws Exception {
        // Cleared first, so get() runs with no context whatever an earlier test left.
        clear(SoundUtil.class, "sInstance");
        try {
            SoundUtil.get();
            // Reached only if get() returns instead of throwing NoContextException.
            throw new AssertionError("no context yet");
        } catch (NoContextException expected) {
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoundUtil.context(activity);
        SoundUtil.get().play();
        // The SoundPool is private, and Robolectric's shadow of it records which raw resources
        // were played.
        Field pool = SoundUtil.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(SoundUtil.get())).wasResourcePlayed(R.raw.hammer));
    }

    @Test
    public void assetIsCopiedOutAndPreferencesKeepNumbers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getFilesDir();
        // copyAsset returns the path of the written copy, here dir/area.json, and returns null for
        // an asset that does not exist, as missing.json shows.
        String copied = AssetsUtil.copyAsset(activity, "area.json", dir.getPath());
        assertEquals(new File(dir, "area.json").getPath(), copied);
        // available() gives the asset's length, and the whole asset is read in one call as the
        // expected bytes.
        byte[] asset = new byte[activity.getAssets().open("area.json").available()];
        activity.getAssets().open("area.json").read(asset);
        assertArrayEquals(asset, Files.readAllBytes(new File(copied).toPath()));
        assertNull(AssetsUtil.copyAsset(activity, "missing.json", dir.getPath()));

        // A second InternalPreference with the same name reads what the first wrote; 0 is only the
        // default for when nothing is stored.
        new InternalPreference(activity, "counts").write("opened", 3);
        assertEquals(3, new InternalPreference(activity, "counts").read("opened", 0));
    }
}
