/*
 * Robolectric tests that drive one screen or view each and check its text, images, drawn state and
 * the screen it hands over to. Tests that need the private space call open(), which builds
 * PrivateActivity and keeps it and its SafeMainFragment in the two fields. option() and top() idle
 * the main looper and then take the front fragment from either the main fragment's child manager
 * or the activity's manager. click() presses a view on the current option screen and idles again,
 * so the next option() call sees where the click led. The view tests build a bare Activity and use
 * none of this state.
 */
package com.jalmevel.magicbox.ui.fragment;

import static android.os.Looper.getMainLooper;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static com.cx.base.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.activity.FirstActivity;
import com.jalmevel.magicbox.ui.activity.PrivateActivity;
import com.jalmevel.magicbox.ui.fragment.options.OptionAppliedFragment;
import com.jalmevel.magicbox.ui.fragment.options.OptionApplyingFragment;
import com.jalmevel.magicbox.ui.fragment.options.ValidTimeOptionFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyAutoCleanFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyOptionAppliedFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyOptionFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.StartPrivacyOptionFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingInstructionFragment;
import com.jalmevel.magicbox.ui.bean.PluApp;
import com.jalmevel.magicbox.ui.fragment.settings.SingleAppSettingFragment;
import com.jalmevel.magicbox.ui.view.GearAnimView;
import com.jalmevel.magicbox.ui.view.IconProgressView;
import com.jalmevel.magicbox.ui.view.PluAppView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens that nothing in the app opens, each shown from its own entry: FirstActivity as declared,
 * the option screens in the private space's option container, the instruction page started there.
 */
@RunWith(RobolectricTestRunner.class)
public class SpareScreensTest {

    private ActivityController<PrivateActivity> controller;
    private SafeMainFragment main;

    @Test
    public void firstActivityButtonSweepsTheMask() throws Exception {
        // setup() takes FirstActivity through create, start and resume, so its views are laid out
        // before the mask is read.
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        View mask = first.get().findViewById(R.id.maskProgress);
        IconProgressView icon = mask.findViewById(R.id.icon_progress);
        // progress 0 masks the whole icon
        assertEquals(-360f, maskSweep(icon), 0f);
        ((ViewGroup) mask.getParent()).getChildAt(1).performClick();
        // The clicked view is the second child of the mask's parent. The sweep only has to leave
        // -360, so any progress at all passes.
        until(() -> maskSweep(icon) > -360f);
        // the view, detached, ends its sweep and frees its TaskExecutor thread
        first.pause().stop().destroy();
    }

    @Test
    public void applyingScreenGivesWayToTheAppliedOne() throws Exception {
        open();
        // The applying screen reads these four arguments: param1 ends up as the applied screen's
        // title and param2 as its content, as the checks below show.
        OptionApplyingFragment applying = new OptionApplyingFragment();
        Bundle args = new Bundle();
        args.putString("param1", "done");
        args.putString("param2", "applied");
        args.putInt("param3", 2);
        args.putInt("param4", 1000);
        applying.setArguments(args);
        main.loadOptionFragment(applying);
        assertTrue(option() == applying);

        // One second of looper time is enough for the hand-over: afterwards the applying screen is
        // no longer added and its successor is in front.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment applied = option();
        assertTrue(applied instanceof OptionAppliedFragment);
        assertFalse(applying.isAdded());
        assertEquals("applied", text(applied, R.id.content));
        // The title is read only after five more seconds of looper time, while the content check
        // above needs none.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("done", text(applied, R.id.title));
    }

    @Test
    public void validTimeOptionKeepsTheWindowAndShowsItApplied() throws Exception {
        open();
        main.loadOptionFragment(new ValidTimeOptionFragment());
        Fragment option = option();
        assertEquals(main.getString(R.string.title_valid_time_option), text(option, R.id.title));
        ((EditText) option.getView().findViewById(R.id.start_time)).setText("08:30");
        ((EditText) option.getView().findViewById(R.id.end_time)).setText("22:00");
        // Both fields are filled before enabling, so the saved window is 08:30 to 22:00.
        click(R.id.enable_setting);

        assertTrue(option() instanceof OptionAppliedFragment);
        assertEquals(main.getString(R.string.content_valid_time_option_done), text(option(), R.id.content));
        // kept as times of day in ms (in a zone with the offset it had in 1970, as UTC)
        String config = DataManager.getInstance().getConfig().toString();
        // 08:30 is 8 × 3,600,000 + 30 × 60,000 = 30,600,000 ms, and 22:00 is 22 × 3,600,000 =
        // 79,200,000 ms. The check reads them from the config's toString, so it depends on that
        // text's field names and order.
        assertTrue(config, config.contains("mValidStartTime=30600000, mValidEndTime=79200000"));
    }

    @Test
    public void privacyOptionAnswersLaterAtOnceAndNowThroughItsAppliedScreen() throws Exception {
        open();
        // A fresh screen from privacyOption() is loaded for each branch: here for "later", and
        // below for "now".
        main.loadOptionFragment(privacyOption());
        Fragment option = option();
        assertEquals("Lightning", text(option, R.id.title));
        assertEquals("Back home at a tap", text(option, R.id.content));
        // param3 is a drawable resource id, so the image view must end up with a drawable set.
        assertNotNull(((ImageView) option.getView().findViewById(R.id.image)).getDrawable());
        // "later" answers the start step: the private space goes on to its first privacy screen
        click(R.id.set_later);
        assertTrue(option() instanceof StartPrivacyOptionFragment);

        main.loadOptionFragment(privacyOption());
        click(R.id.set_now);
        // "now" leads through PrivacyOptionAppliedFragment, whose content is param4 of the
        // arguments.
        assertTrue(option() instanceof PrivacyOptionAppliedFragment);
        assertEquals("Switched on", text(option(), R.id.content));
        click(R.id.confirm_button);
        assertTrue(option() instanceof PrivacyAutoCleanFragment);
    }

    @Test
    public void instructionPageShowsItsTitleAndGoesBack() throws Exception {
        open();
        // start() pushes a page from the main fragment, so top() reads the activity's manager
        // rather than the option container.
        main.start(new SettingInstructionFragment());
        Fragment page = top();
        assertTrue(page instanceof SettingInstructionFragment);
        assertEquals(main.getString(R.string.about_instruction), text(page, R.id.titleText));
        Toolbar toolbar = page.getView().findViewById(R.id.toolbar);
        // Each ImageButton child of the toolbar is clicked, which covers the navigation button
        // that a Toolbar adds as an ImageButton.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(top() instanceof SafeMainFragment);
    }

    @Test
    public void singleAppSettingPageIsShownInThePrivateSpace() throws Exception {
        open();
        // The page goes straight into the activity's fl_container with commitNow, so it is
        // attached by the time top() runs.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, new SingleAppSettingFragment()).commitNow();
        Fragment page = top();
        assertTrue(page instanceof SingleAppSettingFragment);
        // isShown is true only when the view and every ancestor are visible and the view is
        // attached to a window.
        assertTrue(page.getView().isShown());
    }

    @Test
    public void gearsTurnTheMiddleOneBackwardsAndStopWhenDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        GearAnimView gears = new GearAnimView(activity);
        content.addView(gears);
        GearAnimView detached = new GearAnimView(activity);
        content.addView(detached);
        // The second view is attached and removed again before any looper time passes, which
        // leaves a view that has been detached.
        content.removeView(detached);
        // Robolectric plays an endless animation once more, then ends it: whole turns
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The big and little gears end one full turn forward and the middle one a full turn back.
        assertEquals(360f, gears.findViewById(R.id.img_gear_big).getRotation(), 0f);
        assertEquals(-360f, gears.findViewById(R.id.img_gear_mid).getRotation(), 0f);
        assertEquals(360f, gears.findViewById(R.id.img_gear_lit).getRotation(), 0f);
        assertEquals(0f, detached.findViewById(R.id.img_gear_big).getRotation(), 0f);
    }

    @Test
    public void pluAppViewShowsTheAppsIconAndName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluAppView view = new PluAppView(activity);
        PluApp app = new PluApp();
        app.setAppName("Notes");
        Drawable icon = new ColorDrawable(Color.BLUE);
        app.setAppIcon(icon);
        view.setData(app);
        assertEquals("Notes", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
        // This checks identity, not equality: the image view must hold the very Drawable taken
        // from the PluApp.
        assertTrue(((ImageView) view.findViewById(R.id.app_icon)).getDrawable() == icon);
    }

    @After
    public void leave() {
        // Skips tests that never opened the private space, since controller stays null there, and
        // skips an activity that is already destroyed.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private void open() throws Exception {
        // A fresh user with all initial options done is set up before the activity is built.
        newUser().setAllInitOptionsDone(true);
        controller = Robolectric.buildActivity(PrivateActivity.class).setup();
        main = controller.get().findFragment(SafeMainFragment.class);
        shadowOf(getMainLooper()).idle();
    }

    /** The angle of the mask that the progress view draws. */
    private static float maskSweep(View progress) {
        // A Canvas with no bitmap is enough, because Robolectric's shadow records the drawing
        // calls rather than pixels.
        Canvas canvas = new Canvas();
        progress.draw(canvas);
        // Only the first recorded arc is read, and it is taken to be the mask.
        return shadowOf(canvas).getDrawnArc(0).sweepAngle;
    }

    private static PrivacyOptionFragment privacyOption() {
        PrivacyOptionFragment option = new PrivacyOptionFragment();
        Bundle args = new Bundle();
        // param1 to param4 fill the title, the content, the image resource and the applied
        // screen's text, as the test checks them.
        args.putString("param1", "Lightning");
        args.putString("param2", "Back home at a tap");
        args.putInt("param3", R.drawable.icon_default_wechat);
        args.putString("param4", "Switched on");
        option.setArguments(args);
        return option;
    }

    /** The screen shown in the private space's option container. */
    private Fragment option() {
        shadowOf(getMainLooper()).idle();
        Fragment front = null;
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            // The last fragment in list order that is added and not hidden wins. If none qualifies
            // the result is null, and a caller's getView() then throws NullPointerException.
            if (f.isAdded() && !f.isHidden()) front = f;
        }
        return front;
    }

    private Fragment top() {
        shadowOf(getMainLooper()).idle();
        Fragment front = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) front = f;
        }
        return front;
    }

    private void click(int id) {
        // Finds the view on whichever option screen is in front now, then idles so that the screen
        // the click leads to is loaded.
        option().getView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
