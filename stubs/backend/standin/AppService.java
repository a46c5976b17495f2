package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.Backend.Call;

import static standin.Backend.json;

/**
 * Stand-in of com.cx.base's own endpoints on the appservice hosts (com.cx.base.conf.CXUrlConfig),
 * part of Backend:
 * - update check (cnf.appservice.example/update/check/, CXUpdateDialogService): it keeps the
 *   newest version of each package and the lowest one still supported; an older ver gets
 *   {update,code,forced,md5,size,url,tips}, forced when ver is below the lowest supported one.
 * - pre-download list (bs.appservice.example/predownload/list/, PreDownloadResourceMgr): it keeps
 *   a catalogue of apps and offers those the phone has neither installed nor downloaded at that
 *   version (jsondata.list), as {success,list:[...]}.
 * - data report (tj0.appservice.example/datareport/, CXDataReport): it takes each report in.
 * The APKs it names it serves itself: each is made once with aapt (package, version code, an
 * empty application), so that the phone's package parser reads it.
 */
final class AppService {

    static final String UPDATE = "cnf.appservice.example/update/check/";
    static final String UPDATE_APK = "cnf.appservice.example/update/apk/";
    static final String PRE_DOWNLOAD = "bs.appservice.example/predownload/list/";
    static final String PRE_DOWNLOAD_APK = "bs.appservice.example/predownload/apk/";
    static final String DATA_REPORT = "tj0.appservice.example/datareport/";
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /** Newest version of each package: version code, version name, tips, lowest supported code. */
    private static final Map<String, Object[]> LATEST = new LinkedHashMap<>();
    /** Apps offered for pre-download: package, name, version code, only on Wi-Fi. */
    private static final Object[][] CATALOGUE = {
            {"com.example.notes", "便签", 3, true},
            {"com.example.weather", "天气", 5, false},
    };
    private static final Map<String, byte[]> APKS = new ConcurrentHashMap<>();

    static {
        LATEST.put("com.jalmevel.magicbox", new Object[] {2, "1.1", "新版本：修复已知问题", 1});
    }

    private AppService() {
    }

    static void register() throws Exception {
        Backend.handle(UPDATE, AppService::update);
        Backend.handle(PRE_DOWNLOAD, AppService::preDownload);
        Backend.handle(DATA_REPORT, call -> json("code", 200));
        for (Map.Entry<String, Object[]> latest : LATEST.entrySet()) {
            String pkg = latest.getKey();
            int code = (Integer) latest.getValue()[0];
            Backend.handle(UPDATE_APK + pkg + ".apk", call -> apk(pkg, code));
        }
        for (Object[] app : CATALOGUE) {
            Backend.handle(PRE_DOWNLOAD_APK + app[0] + ".apk", call -> apk((String) app[0], (Integer) app[2]));
        }
    }

    private static Object update(Call call) throws Exception {
        Object[] latest = LATEST.get(call.param("pkg"));
        int ver = call.param("ver").isEmpty() ? 0 : Integer.parseInt(call.param("ver"));
        if (latest == null || ver >= (Integer) latest[0]) {
            return json("update", false);
        }
        String pkg = call.param("pkg");
        byte[] apk = apk(pkg, (Integer) latest[0]);
        return json("update", true, "code", latest[0], "forced", ver < (Integer) latest[3],
                "md5", Backend.md5(apk), "size", apk.length, "url", "http://" + UPDATE_APK + pkg + ".apk",
                "tips", latest[2]);
    }

    private static Object preDownload(Call call) throws Exception {
        Map<String, Integer> has = new HashMap<>();
        if (!call.param("jsondata").isEmpty()) {
            JsonArray list = new Gson().fromJson(call.param("jsondata"), JsonObject.class).getAsJsonArray("list");
            for (JsonElement app : list == null ? new JsonArray() : list) {
                JsonObject held = app.getAsJsonObject();
                has.merge(held.get("pkg_name").getAsString(), held.get("ver_code").getAsInt(), Math::max);
            }
        }
        List<Object> offers = new ArrayList<>();
        for (Object[] app : CATALOGUE) {
            String pkg = (String) app[0];
            if (has.getOrDefault(pkg, -1) >= (Integer) app[2]) {
                continue;
            }
            byte[] apk = apk(pkg, (Integer) app[2]);
            offers.add(json("id", offers.size() + 1, "pkgName", pkg, "appName", app[1],
                    "apkUrl", "http://" + PRE_DOWNLOAD_APK + pkg + ".apk", "apkMd5", Backend.md5(apk),
                    "verName", app[2] + ".0", "verCode", app[2], "size", apk.length, "iswifi", app[3]));
        }
        return json("success", true, "list", offers);
    }

    /** The APK of a package at a version, made with aapt the first time it is asked for. */
    private static byte[] apk(String pkg, int code) throws Exception {
        String key = pkg + "_" + code;
        byte[] made = APKS.get(key);
        if (made != null) {
            return made;
        }
        File dir = Files.createTempDirectory("standin-apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        File apk = new File(dir, key + ".apk");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + code + "\" android:versionName=\"" + code
                + ".0\"><application /></manifest>").getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                "-F", apk.getPath()).redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt: " + output);
        }
        made = Files.readAllBytes(apk.toPath());
        APKS.put(key, made);
        return made;
    }
}
