package com.jalmevel.magicbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Apps on the test phone, each with a real APK (made with aapt) at data/app/<package>/base.apk
 * under a temporary root, and a launcher activity.
 */
public final class PhoneApps {

    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    private PhoneApps() {
    }

    /** An APK of the package, made with aapt; its path contains "/data/app/". */
    public static String apk(String pkg) throws Exception {
        File dir = new File(Files.createTempDirectory("phone").toFile(), "data/app/" + pkg);
        dir.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"1\" android:versionName=\"1.0\">"
                + "<application /></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "base.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                "-F", apk.getPath()).redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt: " + output);
        }
        return apk.getPath();
    }

    /** Installs the package on the phone from its APK, with a launcher activity; returns the APK path. */
    public static String install(String pkg) throws Exception {
        String apk = apk(pkg);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk, 0);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk;
        ShadowPackageManager phone = shadowOf(pm);
        phone.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        phone.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        phone.addIntentFilterForActivity(main, launcher);
        return apk;
    }
}
