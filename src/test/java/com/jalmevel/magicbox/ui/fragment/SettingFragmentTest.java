/*
 * Robolectric tests for the settings screens, each reached the way a user does: through the
 * private space's settings button and then the rows on each screen. The tests reuse a
 * SafeMainFragmentTest instance to open PrivateActivity and to use its started(), tile(), tips()
 * and top() helpers. view() reads from whichever fragment is in front at the time of the call, so
 * each click moves later lookups onto the new screen. Saved values are checked by reloading with
 * newUser() and DataManager. The update tests register a signed package archive and an installer
 * activity, wait for the update dialog's intent, then build CXUpdateDialogActivity from it and tap
 * its OK button.
 */
package com.jalmevel.magicbox.ui.fragment;

import static android.os.Looper.getMainLooper;
import static com.jalmevel.magicbox.StartEnv.clock;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static com.cx.base.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.StartEnv;
import com.jalmevel.magicbox.config.AppSettings;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.config.Settings2;
import com.jalmevel.magicbox.ui.dialog.CXUpdateDialogActivity;
import com.jalmevel.magicbox.ui.fragment.settings.PayFragment;
import com.jalmevel.magicbox.ui.fragment.settings.PrivacySettingFragment;
import com.jalmevel.magicbox.ui.fragment.settings.SettingFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingAppPrivacyFragment;
import com.jalmevel.magicbox.ui.view.timewheel.WheelView;
import com.jalmevel.magicbox.util.CXStorageUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The settings, each screen reached from the private space's settings button as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * The app's own package, which also appears in the overlay permission URI, the package manager
     * entries and the file provider authority.
     */
    private static final String PKG = "com.jalmevel.magicbox";
    private static final String QQ = "com.tencent.mobileqq";

    /**
     * One helper instance per test; its activity, main and controller fields are filled by
     * space.open() and torn down by leave().
     */
    private final SafeMainFragmentTest space = new SafeMainFragmentTest();

    @Test
    public void safetyCodeChangeWantsTheOldCodeAndFourMatchingCharacters() throws Exception {
        // The stored old code is "1234", and save() writes it so the screen reads it back.
        newUser().setAllInitOptionsDone(true).setSafeCode("1234").save();
        open(R.id.privacy_settings, R.id.privacy_safe_code_option);
        // A wrong old code is rejected before the new entries are looked at.
        assertEquals("旧口令错误!", change("4321", "5678", "5678"));
        assertEquals("两次输入新口令不一致!", change("1234", "5678", "5687"));
        // Three and five characters are both refused, so a new code must be exactly four
        // characters.
        assertEquals("请输入4位口令!", change("1234", "567", "567"));
        assertEquals("请输入4位口令!", change("1234", "56789", "56789"));
        // None of the refused attempts changed the stored code.
        assertEquals("1234", newUser().getSafeCode());

        assertEquals(space.activity.getString(R.string.prompt_set_safety_code_success), change("1234", "5678", "5678"));
        // After a success the screen returns to the privacy settings once two seconds of looper
        // time have passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(space.top() instanceof PrivacySettingFragment);
        assertEquals("5678", newUser().getSafeCode());
    }

    @Test
    public void homeStyleChosenHereIsTheSearchHomeThatOpens() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open(R.id.privacy_settings, R.id.privacy_home_option);
        assertEquals(View.GONE, view(R.id.tv_using_left).getVisibility());
        click(R.id.rll_left_seyle);
        // The "using" mark on the chosen style appears after a short delay, hence the 500 ms idle.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, view(R.id.tv_using_left).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_using_right).getVisibility());

        // The left style is stored as home style 1.
        assertEquals(1, newUser().getHomeStyle());
        // A home opened afterwards reads the stored style and puts HomeSearchInBottomFragment in
        // front.
        assertTrue(StartEnv.front(StartEnv.home(null).get()) instanceof HomeSearchInBottomFragment);
    }

    @Test
    public void validTimeWindowsAreAddedUpToThreeDeletedAndHonoured() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open(R.id.privacy_settings, R.id.privacy_valid_time_option);
        CompoundButton enabled = view(R.id.switch_button_pricacy_space_time);
        // The switch starts off with the add button disabled.
        assertFalse(enabled.isChecked() || view(R.id.btn_add).isEnabled());
        // switched on with no window, the add dialog opens; closed empty, the switch goes off again
        enabled.performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        assertTrue(times.isShowing());
        SafeMainFragmentTest.tips(R.id.btn_close);
        assertFalse(times.isShowing() || enabled.isChecked());

        enabled.performClick();
        // 9:00 to 8:00 is refused because the start hour is later.
        assertEquals("开始时间不能大于结束时间", window(9, 0, 8, 0));
        // 8:30 to 8:10 is refused too, so the minutes are compared when the hours are equal.
        assertEquals("开始时间不能大于结束时间", window(8, 30, 8, 10));
        assertTrue(times.isShowing());
        // A valid window is saved and closes the dialog.
        window(8, 0, 12, 0);
        assertFalse(times.isShowing());
        click(R.id.btn_add);
        window(13, 0, 14, 0);
        click(R.id.btn_add);
        window(20, 0, 22, 30);
        // A fourth add is refused with a toast, and no dialog opens.
        click(R.id.btn_add);
        assertEquals("只可添加三项！", ShadowToast.getTextOfLatestToast());
        assertFalse(times.isShowing());

        RecyclerView rows = view(R.id.rcy_privacy_time);
        // Deleting row 1 (13:00 to 14:00) moves 20:00 to 22:30 up to row 1, leaving two windows.
        SafeMainFragmentTest.tile(rows, 1).findViewById(R.id.bt_delete).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("20:00 - 22:30", ((TextView) SafeMainFragmentTest.tile(rows, 1).findViewById(R.id.tv_time)).getText());

        // The default zone is put back in finally, so the clock set below leaves no zone change
        // for other tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            newUser();
            DataManager data = DataManager.getInstance();
            assertEquals(2, data.getTimeWindows().size());
            // 13:30 falls between 8:00–12:00 and 20:00–22:30, so it is outside every window; 21:00
            // is inside the second.
            clock(13, 30);
            assertFalse(data.isInTimeWindow());
            clock(21, 0);
            assertTrue(data.isInTimeWindow());
            // switched off, the windows stay but no longer bar the code
            enabled.performClick();
            clock(13, 30);
            // Reloaded after the switch was turned off, 13:30 counts as inside a window, since
            // with the switch off the windows no longer apply.
            newUser();
            assertTrue(DataManager.getInstance().isInTimeWindow());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void modifyIconOffersTheServersPackageAndInstallsItOnceDownloaded() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open(R.id.privacy_settings, R.id.privacy_appearance_option);
        // The archive and installer are registered before the tap, so the update flow finds a
        // matching package to install.
        File apk = signedUpdate();
        click(R.id.btn_modify);
        // From this screen the update dialog arrives with isManstart 2 and the affirm button.
        Button ok = dialog(awaitStarted(update(2)));
        assertEquals(space.activity.getString(R.string.UMUpdate_affirm), ok.getText().toString());
        ok.performClick();

        // once downloaded, the dialog comes back to install it
        ok = dialog(awaitStarted(update(4)));
        assertEquals(space.activity.getString(R.string.action_ok_install), ok.getText().toString());
        ok.performClick();
        // The install intent's content URI points at the downloaded file, and the file is not
        // empty.
        assertInstallerGets(space.started(installer()), apk);
    }

    @Test
    public void aboutShowsVersionHelpAndPrivacyPagesAndInstallsAnUpdate() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open(R.id.about);
        // The version row shows the installed version name.
        assertEquals("1.0", ((TextView) view(R.id.tv_version)).getText().toString());
        click(R.id.settingabouts_instruction);
        // page() also opens the asset, so the test fails if the app does not ship that file.
        assertEquals("file:///android_asset/product.html", page());
        // Back returns from the web screen to the about page before the next row is tapped.
        space.activity.onBackPressed();
        click(R.id.settingabouts_agreement);
        assertEquals("file:///android_asset/privacy.html", page());
        space.activity.onBackPressed();

        File apk = signedUpdate();
        click(R.id.settingabouts_checkupdate);
        // From the about page the dialog arrives with isManstart 3 and the update-now button.
        Button ok = dialog(awaitStarted(update(3)));
        assertEquals(space.activity.getString(R.string.UMUpdateNow), ok.getText().toString());
        ok.performClick();
        assertInstallerGets(awaitStarted(installer()), apk);
    }

    @Test
    public void checkUpdateWithTheNewestVersionInstalledSaysSo() throws Exception {
        newUser().setAllInitOptionsDone(true);
        // Raising the installed version code to 2 makes the check find nothing newer.
        phone().getInternalMutablePackageInfo(PKG).versionCode = 2;
        open(R.id.about);
        click(R.id.settingabouts_checkupdate);
        String none = space.activity.getString(R.string.not_find_newversion);
        until(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        // With nothing newer, only a toast appears and the update dialog is never started.
        assertNull(space.started(SafeMainFragmentTest.of(CXUpdateDialogActivity.class.getName())));
    }

    @Test
    public void weChatSwitchesAreSavedAndLightningAsksForTheOverlay() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open(R.id.privacy_app_wx);
        view(R.id.switch_button_automatic_cleaning).performClick();
        view(R.id.switch_button_information_replace).performClick();
        // Without the overlay permission, turning lightning on shows a prompt whose confirm opens
        // the overlay settings for this package.
        view(R.id.switch_button_lightning_switch).performClick();
        SafeMainFragmentTest.tips(R.id.btn_confirm);
        Intent ask = space.started(i -> Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction()));
        assertEquals("package:" + PKG, ask.getDataString());
        // Reloading shows the three switches were saved under WX only, with QQ untouched.
        newUser();
        AppSettings wx = DataManager.getInstance().getWeChatSettings();
        assertTrue(wx.isAutoClean() && wx.isMessageWrapper() && wx.isLightningSwitch());
        AppSettings qq = DataManager.getInstance().getQqSettings();
        assertFalse(qq.isAutoClean() || qq.isMessageWrapper() || qq.isLightningSwitch());
    }

    @Test
    public void qqSubPagesSaveToQqAndItsPageReadsThemBack() throws Exception {
        newUser().setAllInitOptionsDone(true);
        ShadowSettings.setCanDrawOverlays(true);
        open(R.id.privacy_app_qq);
        // Each pair is a QQ sub-page row and the switch on that page, and saved holds the matching
        // getter at the same index.
        int[][] pages = {{R.id.ll_auto_clear, R.id.switch_button_automatic_cleaning},
                {R.id.ll_information_replace, R.id.switch_button_information_replace},
                {R.id.ll_lightning_switch, R.id.switch_button_lightning_switch}};
        List<Predicate<AppSettings>> saved = Arrays.asList(AppSettings::isAutoClean, AppSettings::isMessageWrapper,
                AppSettings::isLightningSwitch);
        for (int n = 0; n < pages.length; n++) {
            click(pages[n][0]);
            view(pages[n][1]).performClick();
            // Each toggle is reloaded from the database before the next page, so each save is
            // checked on its own.
            newUser();
            assertTrue(saved.get(n).test(DataManager.getInstance().getAppSettings(QQ)));
            // Back returns to SettingAppPrivacyFragment, whose switch must show the value just
            // saved.
            space.activity.onBackPressed();
            shadowOf(getMainLooper()).idle();
            assertTrue(space.top() instanceof SettingAppPrivacyFragment);
            assertTrue(((CompoundButton) view(pages[n][1])).isChecked());
        }
        // the overlay was allowed, so lightning asked for nothing
        assertNull(space.started(i -> Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction())));

        // Switches on QQ's pages left WX's settings off.
        AppSettings wx = DataManager.getInstance().getWeChatSettings();
        assertFalse(wx.isAutoClean() || wx.isMessageWrapper() || wx.isLightningSwitch());
    }

    @Test
    public void feedbackIsSentWithItsContactAndEmptyContentIsRefused() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open(R.id.feedback);
        // Requests counted before the form is filled, so the new one can be found by index later.
        int sent = Backend.received("bs.portal.example/opinion/feedback/").size();
        // Empty content is refused first, then a missing contact, and neither attempt reaches the
        // backend.
        click(R.id.feedback_commit);
        assertEquals("请填写反馈内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.feedback_advise)).setText("希望能隐藏更多应用");
        click(R.id.feedback_commit);
        assertEquals("请填写联系方式!", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Backend.received("bs.portal.example/opinion/feedback/").size());

        ((EditText) view(R.id.feedback_qqorphone)).setText("13800000000");
        click(R.id.feedback_commit);
        String thanks = space.activity.getString(R.string.prompt_feedback_success);
        until(() -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        // The new request sits at index sent, right after the ones counted before.
        Map<String, String> feedback = Backend.received("bs.portal.example/opinion/feedback/").get(sent);
        assertEquals("希望能隐藏更多应用", feedback.get("content"));
        assertEquals("13800000000", feedback.get("contact_way"));
        assertEquals("official", feedback.get("channel"));
        // After two seconds the screen returns to SettingFragment.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(space.top() instanceof SettingFragment);
    }

    @Test
    public void closingThePrivateSpaceSavesANewTokenAndLeavesIt() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open(R.id.privacy_close);
        click(R.id.btn_close_privicy);
        // Closing the confirm dialog keeps the private space open.
        SafeMainFragmentTest.tips(R.id.btn_close);
        assertFalse(space.activity.isFinishing());
        click(R.id.btn_close_privicy);
        SafeMainFragmentTest.tips(R.id.btn_confirm);
        assertTrue(space.activity.isFinishing());

        // The token field is private, so it is read by reflection from the reloaded settings.
        Field token = Settings2.class.getDeclaredField("token");
        token.setAccessible(true);
        // The saved token is 32 lowercase hex digits.
        assertTrue(((String) token.get(newUser())).matches("[0-9a-f]{32}"));
    }

    @Test
    public void qqGroupRowCopiesItsNumberAndRenewalOpensPay() throws Exception {
        newUser().setAllInitOptionsDone(true);
        open();
        // The title of the privacy settings row is checked first, so the settings screen is the
        // one in front.
        TextView title = view(R.id.privacy_settings).findViewById(R.id.title);
        assertEquals(space.activity.getString(R.string.title_privacy), title.getText().toString());
        click(R.id.qqGroupId);
        ClipboardManager clipboard = (ClipboardManager) space.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The QQ group row puts the group number on the clipboard and says so in a toast.
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("QQ群号已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
        click(R.id.renewal);
        PayFragment pay = space.activity.findFragment(PayFragment.class);
        assertTrue(pay.isAdded() && !pay.isHidden());
        // Opened from renewal, PayFragment gets no package in param1, unlike when it is opened
        // from an app's tile.
        assertNull(pay.getArguments().getString("param1"));
    }

    @After
    public void leave() {
        // Teardown goes through the helper, which owns the activity.
        space.leave();
    }

    /** Opens the private space, its settings, then the given rows in turn. */
    private void open(int... rows) {
        // Rows are tapped in the given order, each on the screen the previous tap brought to the
        // front; with no rows the settings screen stays in front.
        space.open();
        space.main.getView().findViewById(R.id.setting).performClick();
        for (int row : rows) {
            click(row);
        }
    }

    private void click(int id) {
        // Looks the view up again on the current front fragment, then idles so the screen the tap
        // opens is in front.
        view(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        // The cast to T is unchecked, so a wrong id or type fails only where the caller uses the
        // view.
        return space.top().getView().findViewById(id);
    }

    /**
     * Fills the three code fields, confirms, and returns the newest toast, which is the screen's
     * verdict on this attempt.
     */
    private String change(String old, String code, String again) {
        ((EditText) view(R.id.et_old_pwd)).setText(old);
        ((EditText) view(R.id.et_new_pwd)).setText(code);
        ((EditText) view(R.id.et_new_pwd_confirm)).setText(again);
        click(R.id.btn_confirm);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sets the open time dialog's wheels and confirms; returns the latest toast. */
    private static String window(int startH, int startM, int endH, int endM) {
        // Sets the four wheels on the newest dialog, then confirms through tips(), which idles
        // before the toast is read.
        Dialog times = ShadowDialog.getLatestDialog();
        ((WheelView) times.findViewById(R.id.wv_start_time_h)).setValue(startH);
        ((WheelView) times.findViewById(R.id.wv_start_time_m)).setValue(startM);
        ((WheelView) times.findViewById(R.id.wv_end_time_h)).setValue(endH);
        ((WheelView) times.findViewById(R.id.wv_end_time_m)).setValue(endM);
        SafeMainFragmentTest.tips(R.id.btn_confirm);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The page that the web screen in front shows, a file that the app ships. */
    private String page() throws Exception {
        Fragment web = space.top();
        assertTrue(web instanceof BaseWebviewFragment);
        String url = shadowOf((WebView) web.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        space.activity.getAssets().open(url.replace("file:///android_asset/", "")).close();
        return url;
    }

    private static ShadowPackageManager phone() {
        // The shadow of the application's package manager, whose entries persist for the rest of
        // the test.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * The file that an update is downloaded to, which the phone reads as this app signed like the
     * installed one (Robolectric can't read an APK's signatures), and an installer for it.
     */
    private static File signedUpdate() throws Exception {
        // The download cache root plus magicbox.apk is where the app saves the update, which the
        // URI check in assertInstallerGets also expects.
        File apk = new File(CXStorageUtil.getDLCacheRoot(RuntimeEnvironment.getApplication()), "magicbox.apk");
        Signature key = new Signature("30820122");
        // The installed package and the archive carry the same signature, so a signature
        // comparison between them matches.
        phone().getInternalMutablePackageInfo(PKG).signatures = new Signature[] {key};
        PackageInfo update = new PackageInfo();
        update.packageName = PKG;
        update.signatures = new Signature[] {key};
        phone().setPackageArchiveInfo(apk.getAbsolutePath(), update);

        // The installer activity accepts ACTION_VIEW with a content: URI of the APK type, so the
        // app's install intent resolves to it.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        phone().addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addDataScheme("content");
        apks.addDataType("application/vnd.android.package-archive");
        phone().addIntentFilterForActivity(installer, apks);
        // FileProvider keeps the folders of the phone that the first test to use it had
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return apk;
    }

    private static Predicate<Intent> update(int mode) {
        // Matches the update dialog only when its isManstart extra equals mode; intents without
        // the extra get -1 and never match.
        return i -> SafeMainFragmentTest.of(CXUpdateDialogActivity.class.getName()).test(i)
                && i.getIntExtra("isManstart", -1) == mode;
    }

    private static Predicate<Intent> installer() {
        // Matches the install intent by its action and the APK mime type.
        return i -> Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType());
    }

    private Intent awaitStarted(Predicate<Intent> which) throws InterruptedException {
        // A one-slot array carries the match out of the lambda; each poll drains started(), so
        // non-matching intents seen while waiting are lost.
        Intent[] found = new Intent[1];
        until(() -> (found[0] = space.started(which)) != null);
        return found[0];
    }

    /** The update dialog that the intent starts; returns its OK button. */
    private static Button dialog(Intent intent) {
        // The dialog activity is built from the intent the app started, so it sees the same
        // extras.
        return Robolectric.buildActivity(CXUpdateDialogActivity.class, intent).setup().get()
                .findViewById(R.id.change_dialog_llbt_ok);
    }

    private static void assertInstallerGets(Intent install, File apk) {
        // The "external" root maps to the Download folder, and the authority is the package name
        // plus ".fileprovider".
        assertEquals("content://" + PKG + ".fileprovider/external/Download/magicbox.apk", install.getDataString());
        // A non-empty file shows the download wrote bytes before the installer was started.
        assertTrue(apk.length() > 0);
    }
}
