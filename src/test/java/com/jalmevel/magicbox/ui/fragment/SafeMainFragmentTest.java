/*
 * Robolectric tests that open PrivateActivity and drive its main fragment, its setup and privacy
 * wizards, its tiles and its floating button the way a user would. Each test first sets up the
 * stored user state with newUser(), then calls open(), which fills the controller, activity and
 * main fields that every helper reads. Views are tapped through click(), tips() and tile(), each
 * of which idles the main looper so posted work has run before the next check. Started activities
 * are drained and matched through started() and of(), and saved settings are read back from the
 * database through newUser() and DataManager. leave() tears the activity down after each test.
 */
package com.jalmevel.magicbox.ui.fragment;

import static android.os.Looper.getMainLooper;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static com.cx.base.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cx.album.GestureConfigManager;
import com.jalmevel.magicbox.PhoneApps;
import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.AppSettings;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.adapter.InstalledAppAdapter;
import com.jalmevel.magicbox.ui.activity.HomeActivity;
import com.jalmevel.magicbox.ui.activity.PrivateActivity;
import com.jalmevel.magicbox.ui.fragment.options.AppearanceOptionFragment;
import com.jalmevel.magicbox.ui.fragment.options.HomeOptionFragment;
import com.jalmevel.magicbox.ui.fragment.options.OptionAppliedFragment;
import com.jalmevel.magicbox.ui.fragment.options.SafetyCodeOptionFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyAutoCleanFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyLightningSwitchFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyMessageWrapperFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.StartPrivacyOptionFragment;
import com.jalmevel.magicbox.ui.fragment.settings.PayFragment;
import com.jalmevel.magicbox.ui.view.FloatingButton;
import com.priravia.wanliu.puse.PluginApplication;
import com.priravia.wanliu.puse.PluginManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import standin.Backend;

/** The private space as PrivateActivity opens it: SafeMainFragment and what its screens start. */
@RunWith(RobolectricTestRunner.class)
public class SafeMainFragmentTest {

    private static final String WX = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    /**
     * "com.example.note" is installed beside NOTES in one test because it is a prefix of NOTES, so
     * a match on part of the name would be caught.
     */
    private static final String NOTES = "com.example.notes";

    /**
     * All three fields are null until open() runs and are replaced on each call; the helpers below
     * and SettingFragmentTest read them directly.
     */
    ActivityController<PrivateActivity> controller;
    PrivateActivity activity;
    SafeMainFragment main;

    @Test
    public void firstRunWizardSetsTheSafetyCodeAndRestartsHomeWithFirst() throws Exception {
        // The baseline count is taken before opening, so the wait below looks only for the two
        // requests that this opening sends.
        newUser();
        int asked = trialsAsked();
        open();
        // on the first run the licence server is asked for both trials (and refuses them)
        until(() -> trialsAsked() == asked + 2);
        // The refused trial shows up as already expired WX settings.
        assertTrue(DataManager.getInstance().getWeChatSettings().isExpired());

        // Four seconds of looper time let the delayed post that shows the first-run wizard run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // dialog_frame hosts the wizard screens, which option() finds among main's child
        // fragments.
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.dialog_frame).getVisibility());
        assertTrue(option() instanceof IntroductionFragment);
        click(R.id.start_setting);
        assertTrue(option() instanceof HomeOptionFragment);
        click(R.id.enable_setting);
        assertTrue(option() instanceof OptionAppliedFragment);
        click(R.id.confirm_button);
        assertTrue(option() instanceof SafetyCodeOptionFragment);
        // the applied screen, left by its button, posts nothing more while the code is typed
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(option() instanceof SafetyCodeOptionFragment);

        // The same SafetyCodeOptionFragment stays in front while codes are typed, so this one
        // button reference shows each validation result.
        View enable = option().getView().findViewById(R.id.enable_setting);
        // Both entries match but have only three characters, so the button stays disabled.
        type("123", "123");
        assertFalse(enable.isEnabled());
        // Both entries have four characters but differ, so the button is still disabled.
        type("1234", "1243");
        assertFalse(enable.isEnabled());
        ((EditText) option().getView().findViewById(R.id.safe_code_again)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(option() instanceof SafetyCodeOptionFragment);
        type("1234", "1234");
        assertTrue(enable.isEnabled());
        click(R.id.enable_setting);
        click(R.id.confirm_button);
        assertTrue(option() instanceof AppearanceOptionFragment);
        click(R.id.enable_setting);
        click(R.id.confirm_button);

        // The last confirm finishes the private space and starts HomeActivity with the extra
        // "first".
        assertTrue(activity.isFinishing());
        assertEquals("first", started(of(HomeActivity.class.getName())).getStringExtra("code"));
        // read back from the database
        assertTrue(newUser().isAllInitOptionsDone());
        assertEquals("1234", DataManager.getInstance().getConfig().getSafeCode());
        // and the photo safe got its three default albums
        until(() -> GestureConfigManager.scanConfigs(activity, null) == 3);
    }

    @Test
    public void clonedTileInstallsThenItsExpiredLicenceLeadsToPay() throws Exception {
        // With the setup wizard already marked done, opening goes straight to the tiles without
        // showing IntroductionFragment.
        newUser().setAllInitOptionsDone(true);
        open();
        RecyclerView tiles = main.getView().findViewById(R.id.shadow_app_recyclerview);
        // Tile 1 belongs to WX and tile 0 to QQ, as the later tests show; a spinner stays on a
        // tile until its app is installed in the engine.
        assertEquals(View.VISIBLE, tile(tiles, 1).findViewById(R.id.maskProgress).getVisibility());

        // the engine copies the phone's WeChat and says so
        PhoneApps.install(WX);
        PluginApplication.getApp().onCreate();
        until(() -> tile(tiles, 1).findViewById(R.id.maskProgress).getVisibility() == View.GONE);
        // Only WX was installed, so QQ's tile keeps its spinner.
        assertEquals(View.VISIBLE, tile(tiles, 0).findViewById(R.id.maskProgress).getVisibility());

        // privacy options done: a tap checks the licence, which the licence server never granted
        AppSettings wx = DataManager.getInstance().getWeChatSettings();
        wx.setAllOptionsDone(true);
        assertTrue(wx.isExpired());
        // With the WX settings still enabled, the expired licence gets the trial-ended message.
        tile(tiles, 1).performClick();
        assertEquals(activity.getString(R.string.prompt_trial_end_need_pay), tipsText());
        tips(R.id.btn_close);
        // Once the settings are disabled, the same tap gets the VIP-ended message instead, so the
        // message depends on the enabled flag.
        wx.setEnabled(false);
        tile(tiles, 1).performClick();
        assertEquals(activity.getString(R.string.prompt_vip_end_need_pay), tipsText());
        tips(R.id.btn_confirm);

        // Confirming the prompt shows PayFragment over a hidden main fragment, with the tile's
        // package passed as param1.
        PayFragment pay = activity.findFragment(PayFragment.class);
        assertTrue(pay.isAdded() && main.isHidden());
        assertEquals(WX, pay.getArguments().getString("param1"));
        // the app itself was not started
        assertNull(started(i -> i.getComponent() != null && WX.equals(i.getComponent().getPackageName())));
    }

    @Test
    public void pluginInstallOfAClonedAppEndsItsTileSpinner() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open();
        RecyclerView tiles = main.getView().findViewById(R.id.shadow_app_recyclerview);
        assertEquals(View.VISIBLE, tile(tiles, 0).findViewById(R.id.maskProgress).getVisibility());
        // the engine installs QQ from its APK as a plugin and says so
        assertTrue(PluginManager.installPluginApp(activity, PhoneApps.apk(QQ)).isSuccess);
        // tile() idles the looper before it looks, so the update posted by the install has already
        // reached the tile.
        assertEquals(View.GONE, tile(tiles, 0).findViewById(R.id.maskProgress).getVisibility());
        assertEquals(View.VISIBLE, tile(tiles, 1).findViewById(R.id.maskProgress).getVisibility());
    }

    @Test
    public void phoneAppIsHiddenStartedAndRemovedInEditMode() throws Exception {
        newUser().setAllInitOptionsDone(true);
        PhoneApps.install(NOTES);
        PhoneApps.install("com.example.note");
        open();
        RecyclerView hidden = main.getView().findViewById(R.id.hide_app_recyclerview);
        // The single item is the add tile, which always sits at the last position, after the
        // hidden apps.
        assertEquals(1, hidden.getAdapter().getItemCount());

        tile(hidden, 0).performClick();
        InstalledAppFragment chooser = (InstalledAppFragment) top();
        RecyclerView phone = chooser.getView().findViewById(R.id.installed_app_recycler_view);
        InstalledAppAdapter apps = (InstalledAppAdapter) phone.getAdapter();
        int row = 0;
        while (!NOTES.equals(apps.getItem(row).getPackageName())) row++;
        tile(phone, row).performClick();
        // The first dialog confirms hiding NOTES.
        tips(R.id.btn_confirm);
        // installed into the engine from its APK, then the original may be uninstalled
        until(() -> PluginManager.isAppInstalled(NOTES) && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top() instanceof SafeMainFragment);
        // Two items now: NOTES and the add tile after it.
        assertEquals(2, hidden.getAdapter().getItemCount());
        // The second dialog offers to uninstall the phone's copy, and confirming it starts
        // ACTION_DELETE with a package: URI.
        tips(R.id.btn_confirm);
        Intent delete = started(i -> Intent.ACTION_DELETE.equals(i.getAction()));
        assertEquals("package:" + NOTES, delete.getDataString());
        // the picker leaves out the hidden app by its whole name, not the one its name is part of
        tile(hidden, 1).performClick();
        apps = (InstalledAppAdapter) ((RecyclerView) top().getView().findViewById(R.id.installed_app_recycler_view)).getAdapter();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < apps.getCount(); i++) listed.add(apps.getItem(i).getPackageName());
        assertTrue(listed.contains("com.example.note") && !listed.contains(NOTES));
        ((InstalledAppFragment) top()).pop();
        shadowOf(getMainLooper()).idle();

        // a tap starts it through the engine
        tile(hidden, 0).performClick();
        // The launch intent names the app's own activity class, NOTES + ".Main".
        assertNotNull(started(of(NOTES + ".Main")));

        // a long press enters edit mode; there a tap removes it
        tile(hidden, 0).performLongClick();
        // In edit mode each tile shows its remove mark, and a tap removes the app instead of
        // starting it.
        assertEquals(View.VISIBLE, tile(hidden, 0).findViewById(R.id.remove).getVisibility());
        tile(hidden, 0).performClick();
        tips(R.id.btn_confirm);
        // Removal happens off the main thread, so the count is polled until it drops back to just
        // the add tile.
        until(() -> hidden.getAdapter().getItemCount() == 1);
        assertFalse(PluginManager.isAppInstalled(NOTES));
        // started() drained the intent matched earlier, so null here means the tap in edit mode
        // launched nothing.
        assertNull(started(of(NOTES + ".Main")));
    }

    @Test
    public void atMostSevenAppsAreHidden() throws Exception {
        newUser().setAllInitOptionsDone(true);
        // Seven apps are installed in the engine before opening, which fills every hidden slot.
        for (int i = 0; i < 7; i++) {
            assertTrue(PluginManager.installPluginApp(RuntimeEnvironment.getApplication(),
                    PhoneApps.apk("com.example.app" + i)).isSuccess);
        }
        open();
        RecyclerView hidden = main.getView().findViewById(R.id.hide_app_recyclerview);
        // 7 hidden apps + 1 add tile = 8 items, with the add tile at position 7.
        assertEquals(8, hidden.getAdapter().getItemCount());
        tile(hidden, 7).performClick();
        // A full list answers the add tile with a toast and pushes no picker.
        assertEquals("最多添加7个隐藏应用", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof SafeMainFragment);
    }

    @Test
    public void privacyWizardSavesNowAndLaterAnswersWithoutStartingTheApp() throws Exception {
        newUser().setAllInitOptionsDone(true);
        PluginManager.installPluginApp(RuntimeEnvironment.getApplication(), PhoneApps.apk(WX));
        open();
        RecyclerView tiles = main.getView().findViewById(R.id.shadow_app_recyclerview);
        // The first tap on an app whose privacy options are not done opens the privacy wizard
        // instead of the app.
        tile(tiles, 1).performClick();
        assertTrue(option() instanceof StartPrivacyOptionFragment);
        click(R.id.enable_setting);
        assertTrue(option() instanceof PrivacyAutoCleanFragment);
        // "now" on auto clean leads to the applied screen, and its confirm button moves on to
        // lightning.
        click(R.id.set_now);
        click(R.id.confirm_button);
        assertTrue(option() instanceof PrivacyLightningSwitchFragment);
        // the applied screen, left by its button, gives no second answer later
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(option() instanceof PrivacyLightningSwitchFragment);
        // lightning needs the overlay permission: "now" asks for it and stays
        click(R.id.set_now);
        // Closing the permission prompt grants nothing, so the lightning screen stays in front.
        tips(R.id.btn_close);
        assertTrue(option() instanceof PrivacyLightningSwitchFragment);
        // "later" skips the applied screen and goes straight to the next step.
        click(R.id.set_later);
        assertTrue(option() instanceof PrivacyMessageWrapperFragment);
        click(R.id.set_now);
        click(R.id.confirm_button);
        // Once the last step is answered, the dialog frame is hidden again.
        assertEquals(View.GONE, main.getView().findViewById(R.id.dialog_frame).getVisibility());

        // newUser() again, so the checks below see the values reloaded from the database and not
        // those still held in memory.
        newUser();
        AppSettings wx = DataManager.getInstance().getWeChatSettings();
        assertTrue(wx.isAllOptionsDone());
        assertTrue(wx.isAutoClean());
        assertFalse(wx.isLightningSwitch());
        assertTrue(wx.isMessageWrapper());
        assertNull(started(i -> i.getComponent() != null && WX.equals(i.getComponent().getPackageName())));
    }

    @Test
    public void secondAppsWizardShowsEveryStepAfterTheFirstAppsNowAnswers() throws Exception {
        newUser().setAllInitOptionsDone(true);
        PluginManager.installPluginApp(RuntimeEnvironment.getApplication(), PhoneApps.apk(WX));
        PluginManager.installPluginApp(RuntimeEnvironment.getApplication(), PhoneApps.apk(QQ));
        open();
        RecyclerView tiles = main.getView().findViewById(R.id.shadow_app_recyclerview);
        // Runs WX's whole wizard: enable, auto clean now and confirm, lightning later, message
        // wrapper now and confirm.
        tile(tiles, 1).performClick();
        click(R.id.enable_setting);
        click(R.id.set_now);
        click(R.id.confirm_button);
        click(R.id.set_later);
        click(R.id.set_now);
        click(R.id.confirm_button);

        // QQ's wizard starts from its first step and shows every step, so WX's answers carry no
        // state over to it.
        tile(tiles, 0).performClick();
        assertTrue(option() instanceof StartPrivacyOptionFragment);
        click(R.id.enable_setting);
        assertTrue(option() instanceof PrivacyAutoCleanFragment);
        click(R.id.set_later);
        assertTrue(option() instanceof PrivacyLightningSwitchFragment);
        click(R.id.set_later);
        assertTrue(option() instanceof PrivacyMessageWrapperFragment);
        click(R.id.set_later);
        assertEquals(View.GONE, main.getView().findViewById(R.id.dialog_frame).getVisibility());

        newUser();
        AppSettings wx = DataManager.getInstance().getWeChatSettings();
        AppSettings qq = DataManager.getInstance().getQqSettings();
        // WX keeps its "now" answers and its skipped lightning stays off.
        assertTrue(wx.isAllOptionsDone() && wx.isAutoClean() && wx.isMessageWrapper());
        assertTrue(qq.isAllOptionsDone());
        // Answering "later" to every step still marks all of QQ's options done, with each option
        // off.
        assertFalse(qq.isAutoClean() || qq.isLightningSwitch() || qq.isMessageWrapper());
    }

    @Test
    public void lightningButtonSendsTheUserHomeThenReopensHomeWithLightning() throws Exception {
        newUser().setAllInitOptionsDone(true);
        // Clearing the singleton by reflection makes FloatingButton.get() build a new instance for
        // this test, not reuse one made under another test's overlay setting.
        Field instance = FloatingButton.class.getDeclaredField("sFloatingButtonInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // without the overlay permission it adds no window, and hiding it is harmless
        FloatingButton.get().visible();
        FloatingButton.get().invisible();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // No window was added, so the shadow window manager holds no views.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());

        // Granting the overlay before open() lets visible() add the button as a window.
        ShadowSettings.setCanDrawOverlays(true);
        open();
        FloatingButton.get().visible();
        View button = null;
        // The button is picked out as the window added with the TYPE_APPLICATION_OVERLAY type.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) button = window;
        }
        assertEquals(View.VISIBLE, button.getVisibility());

        // A tap sends the user to the launcher and hides the button at once; the private space
        // finishes after a one-second delay.
        FloatingButton.get().onClick(button);
        assertNotNull(started(i -> i.hasCategory(Intent.CATEGORY_HOME)));
        assertEquals(View.INVISIBLE, button.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals("lightning", started(of(HomeActivity.class.getName())).getStringExtra("code"));
    }

    @Test
    public void shareAndPhotos() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open();
        // The share row starts an ACTION_SEND intent carrying the subject and text checked here.
        main.getView().findViewById(R.id.share).performClick();
        Intent share = started(i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertEquals("小隐大师-最安全私人空间", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("泡妞不暴露"));

        // The photos row starts the album's activity by class name, with an extra saying where it
        // was started from.
        main.getView().findViewById(R.id.photos).performClick();
        Intent photos = started(of("com.cx.album.PhotoSecretAssistantActivity"));
        assertEquals("value_start_assistant_from_me", photos.getStringExtra("key_start_assistant_from"));
    }

    @Test
    public void leavingHidesThePicturesOfAppsWithAutoClean() throws Exception {
        newUser().setAllInitOptionsDone(true);
        // Only WX has auto clean on, so only the file under its picture folder should be hidden.
        DataManager.getInstance().getWeChatSettings().setAutoClean(true);
        File wxPic = picture("tencent/MicroMsg/WeiXin/a.jpg");
        File qqPic = picture("tencent/QQ_Images/b.png");
        open();
        // Pausing, stopping and destroying the activity is the leave that triggers the sweep; the
        // rename happens off the main thread, hence the wait.
        controller.pause().stop().destroy();
        until(() -> new File(wxPic.getPath() + ".hide").exists());
        assertFalse(wxPic.exists());
        // QQ's picture stays, since auto clean is off for QQ.
        assertTrue(qqPic.exists());
    }

    /**
     * Runs after each test and skips tearing down when open() never ran or when the test already
     * destroyed the activity itself.
     */
    @After
    public void leave() {
        // views off the screen stop their sweeps, so no test leaves TaskExecutor's threads busy
        if (activity != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    void open() {
        // setup() takes PrivateActivity through create, start, resume and visible before the
        // fragment is looked up.
        controller = Robolectric.buildActivity(PrivateActivity.class).setup();
        activity = controller.get();
        main = activity.findFragment(SafeMainFragment.class);
        // Idling runs whatever the fragment posted while starting up, so the first check sees the
        // settled screen.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The first activity that the private space started since the last call and that matches; the
     * update check on opening may start its dialog too.
     */
    Intent started(Predicate<Intent> which) {
        Intent found = null;
        // The whole queue is drained even after a match, so the next call only sees activities
        // started after this one; a second lookup for an intent already found returns null.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (found == null && which.test(next)) found = next;
        }
        return found;
    }

    /**
     * Only intents with an explicit component can match, so implicit ones such as ACTION_SEND or
     * the home intent need their own predicates.
     */
    static Predicate<Intent> of(String className) {
        return i -> i.getComponent() != null && className.equals(i.getComponent().getClassName());
    }

    /**
     * Counts the requests the backend has recorded at the trial path; the checked exception is
     * wrapped so this can run inside until()'s lambda.
     */
    private static int trialsAsked() {
        try {
            return Backend.received("vip.portal.example/vip/startapptrial/").size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen shown in the private space's dialog container. */
    private Fragment option() {
        // Idling first lets pending fragment transactions commit before the children are read.
        shadowOf(getMainLooper()).idle();
        return shown(main.getChildFragmentManager().getFragments());
    }

    /** The screen in front of PrivateActivity. */
    Fragment top() {
        shadowOf(getMainLooper()).idle();
        return shown(activity.getSupportFragmentManager().getFragments());
    }

    /**
     * Returns the last fragment in the list that is added and not hidden, or null when none is.
     */
    private static Fragment shown(List<Fragment> fragments) {
        Fragment front = null;
        for (Fragment f : fragments) {
            if (f.isAdded() && !f.isHidden()) front = f;
        }
        return front;
    }

    private void click(int id) {
        // Each click idles the looper, so transactions and posts it caused are done before the
        // caller checks anything.
        option().getView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sets both code fields without idling, so the caller checks the enable button straight after.
     */
    private void type(String code, String again) {
        ((EditText) option().getView().findViewById(R.id.safe_code)).setText(code);
        ((EditText) option().getView().findViewById(R.id.safe_code_again)).setText(again);
    }

    public static View tile(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        // Measuring at 1080 wide and at most 1920 high and then laying out makes the RecyclerView
        // bind view holders; findViewHolderForAdapterPosition finds a holder only for a position
        // that has been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String tipsText() {
        Dialog tips = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was already dismissed, so a stale dialog's text is never
        // returned.
        assertTrue(tips.isShowing());
        return ((TextView) tips.findViewById(R.id.tv_content)).getText().toString();
    }

    public static void tips(int button) {
        // Taps a button on the newest dialog and idles so its result has been handled.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static File picture(String path) throws Exception {
        // Creates an empty file under external storage, making parent folders; the assert fails if
        // the file already existed.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }
}
