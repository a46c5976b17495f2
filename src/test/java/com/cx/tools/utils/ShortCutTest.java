/*
 * Drives ShortCutUtil and SplashJumpUtil under Robolectric and reads the shadows of the
 * application and package manager to see their effects. The first test requests shortcuts and
 * checks the single INSTALL_SHORTCUT broadcast, the listener callback and the marker that
 * LaunPackUtil reads. It then deletes the shortcut twice and finds exactly one UNINSTALL
 * broadcast. The other tests feed intents tagged with a shortcut type byte to chooseIntentActivity
 * and check which installed package the returned intent opens, using install() to make a package
 * visible.
 */
package com.cx.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Desktop shortcuts are asked of the launcher once each, as the policy allows; a shortcut's
 * intent is later turned into a launch of the sibling app it stands for.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutTest {

    /**
     * Robolectric's application for this test; its shadow records every broadcast the shortcut
     * calls send.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aShortcutIsAskedForOnceAndRemovedWithItsMarker() {
        // Resets the static policy field, since statics outlive each test in the same JVM and a
        // value left by another test could decide which shortcuts are allowed.
        ShortCutUtil.cxShortCutControl = null;
        final List<Byte> created = new ArrayList<>();
        ShortCutUtil.CreateShortCutListener listener = new ShortCutUtil.CreateShortCutListener() {
            @Override
            public void onCreateShortCutResponseListener(byte type) {
                created.add(type);
            }
        };
        // The listener receives the type passed to onCreateShortCut for each shortcut that is
        // actually requested, which is how created ends up holding the manual type exactly once.
        ShortCutUtil.getInstance(context).register(listener);

        // Called twice with the same type: only the first call may reach the launcher.
        ShortCutUtil.onCreateShortCut(context, "我的手机", ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_MANUALLY,
                android.R.drawable.sym_def_app_icon, null, Activity.class);
        ShortCutUtil.onCreateShortCut(context, "我的手机", ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_MANUALLY,
                android.R.drawable.sym_def_app_icon, null, Activity.class);
        // The shipped policy turns the photos shortcut off.
        ShortCutUtil.onCreateShortCut(context, "照片", ShortCutUtil.SHORTCUT_PHOTOS,
                android.R.drawable.sym_def_app_icon, null, Activity.class);

        // One broadcast in all, from the first my-phone request; the repeat and the policy-blocked
        // photos shortcut send none.
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent install = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("我的手机", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The target carries SHORTCUT_TYPE_MY_PHONE under TAG, not the MANUALLY type passed in,
        // while the listener got the MANUALLY type.
        assertEquals(ShortCutUtil.SHORTCUT_TYPE_MY_PHONE, target.getByteExtra(ShortCutUtil.TAG, (byte) 0));
        assertEquals(Activity.class.getName(), target.getComponent().getClassName());
        assertEquals(Collections.singletonList(ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_MANUALLY), created);
        // Creating the shortcut leaves a marker that LaunPackUtil reads back under the plain
        // my-phone type.
        assertTrue(LaunPackUtil.readShortCutToSdCard(context, ShortCutUtil.SHORTCUT_TYPE_MY_PHONE));

        Map<Byte, String> names = Collections.singletonMap(ShortCutUtil.SHORTCUT_TYPE_MY_PHONE, "我的手机");
        Map<Byte, Class<?>> classes = Collections.<Byte, Class<?>>singletonMap(ShortCutUtil.SHORTCUT_TYPE_MY_PHONE, Activity.class);
        // Deleted twice, yet the broadcast count below only rises from one to two, so the repeat
        // call sends nothing once the marker is gone.
        ShortCutUtil.deleteShortCutJson(context, names, classes);
        ShortCutUtil.deleteShortCutJson(context, names, classes);
        assertFalse(LaunPackUtil.readShortCutToSdCard(context, ShortCutUtil.SHORTCUT_TYPE_MY_PHONE));
        sent = shadowOf(context).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(1).getAction());
        assertEquals("我的手机", sent.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void shortcutsOpenTheirSiblingAppOnlyOnceItIsInstalled() {
        Intent mainShortcut = new Intent().putExtra(ShortCutUtil.TAG, ShortCutUtil.SHORTCUT_TYPE_MAIN);
        Intent tidyShortcut = new Intent().putExtra(ShortCutUtil.TAG, ShortCutUtil.SHORTCUT_TYPE_HUANJI_TIDY);
        // With no sibling app installed, chooseIntentActivity returns null rather than an intent
        // to a missing package.
        assertNull(SplashJumpUtil.chooseIntentActivity(context, mainShortcut));

        install("com.cx.huanji");
        // Without the photo app, the photos shortcut opens huanji's photos.
        Intent open = SplashJumpUtil.chooseIntentActivity(context, new Intent().putExtra(ShortCutUtil.TAG, ShortCutUtil.SHORTCUT_PHOTOS));
        assertEquals("com.cx.huanji", open.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The fallback into huanji asks for its full photo view through the tohuanjiphotos extra
        // and marks the jump source as 100.
        assertEquals(SplashJumpUtil.DIRCION_FULL_PHOTOS, open.getIntExtra("tohuanjiphotos", 0));
        assertEquals(100, open.getIntExtra(SplashJumpUtil.INTEN_JUMPSOURCE, 0));

        // Huanji alone does not serve the tidy shortcut; it resolves only after the tidy master
        // package is added.
        assertNull(SplashJumpUtil.chooseIntentActivity(context, tidyShortcut));
        install(LaunPackUtil.TIDY_MASTER_PKG);
        open = SplashJumpUtil.chooseIntentActivity(context, tidyShortcut);
        assertEquals(LaunPackUtil.TIDY_MASTER_PKG, open.getComponent().getPackageName());
        assertEquals(SplashJumpUtil.DIRCION_HUANJI_TIDY, open.getIntExtra("toTidy", 0));
        // Unlike the jump into huanji, the tidy master intent carries no jump source extra.
        assertFalse(open.hasExtra(SplashJumpUtil.INTEN_JUMPSOURCE));
    }

    /**
     * The phone tidy type, unlike HUANJI_TIDY, falls back to a view intent into huanji when only
     * huanji is installed.
     */
    @Test
    public void phoneTidyShortcutOpensHuanjiWhenOnlyHuanjiIsInstalled() {
        install("com.cx.huanji");
        Intent open = SplashJumpUtil.chooseIntentActivity(context,
                new Intent().putExtra(ShortCutUtil.TAG, ShortCutUtil.SHORTCUT_TYPE_PHONE_GENUES_TIDY));
        assertEquals("com.cx.huanji", open.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }

    /**
     * Adds an activity named <package>.MainActivity with a MAIN/LAUNCHER filter to the shadow
     * package manager, so the package looks installed and launchable to the code under test.
     */
    private void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
