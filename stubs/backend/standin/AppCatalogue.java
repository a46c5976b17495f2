package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Backend.Call;

import static standin.Backend.json;

/**
 * Stand-in of the app server that com.cx.module.data asks about the apps of a phone, part of
 * Backend: upgrades, unofficial copies, categories, games, recommendations (under
 * http://bs.appservice.example/app/, CXUrlConfig, and http://bs.service.example/app/recomlist/,
 * DataModuleConfig.SERVERIP) and the download and install reports. It keeps a catalogue of apps,
 * each with its category, newest version, the sign value of its official certificate (as the
 * client derives it, ApkAnalysisManager.creatSignInt) and, for a game, the files it carries; it
 * answers each request for the packages that the request's jsondata lists, and serves each newest
 * APK itself: a small zip made once, not an installable app.
 */
public final class AppCatalogue {

    public static final String APP = "bs.appservice.example/app/";
    public static final String RECOMMEND = "bs.service.example/app/recomlist/";
    /** Package: name, category id and name, newest version, official sign value, game files, needed by all. */
    private static final Map<String, Object[]> APPS = new LinkedHashMap<>();
    private static final Map<String, byte[]> APKS = new LinkedHashMap<>();

    static {
        APPS.put("com.example.notes", new Object[] {"便签", 1, "效率", 5, "3521535150", null, false});
        APPS.put("com.example.chess", new Object[] {"象棋", 2, "游戏", 3, "2736660730", "chess/saves", false});
        APPS.put("com.example.reader", new Object[] {"阅读", 3, "电子书", 2, "3549601094", null, false});
        APPS.put("com.example.maps", new Object[] {"地图", 1, "效率", 7, "3605919402", null, true});
    }

    private AppCatalogue() {
    }

    static void register() throws Exception {
        Backend.handle(APP + "querylist/myapp_manage/", call -> json("list", listed(call, null)));
        Backend.handle(APP + "catelist/myapp_add/", AppCatalogue::categories);
        Backend.handle(APP + "discriminate/", call -> json("list", listed(call, "game")));
        Backend.handle(APP + "fastmerge/addons/", call -> json("list", unlisted(call, null)));
        Backend.handle(APP + "installrecommend/", AppCatalogue::installRecommend);
        Backend.handle(RECOMMEND + "download_recoms/", call -> json("list", unlisted(call, null)));
        Backend.handle(RECOMMEND + "ebook_recoms/", call -> json("list", unlisted(call, "电子书")));
        Backend.handle(APP + "downloadpush/", call -> "ok");
        Backend.handle(APP + "installfail/", call -> "ok");
        for (Map.Entry<String, Object[]> app : APPS.entrySet()) {
            String pkg = app.getKey();
            APKS.put(pkg, apk(pkg, app.getValue()[3]));
            Backend.handle(APP + "apk/" + pkg + ".apk", call -> APKS.get(pkg));
        }
    }

    /** The pkg_name, ver_code and state entries of the request's jsondata list. */
    private static List<Map<String, Object>> sent(Call call) {
        Map<String, Object> data = new Gson().fromJson(call.param("jsondata"),
                new TypeToken<Map<String, Object>>() { }.getType());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> list = data == null ? null : (List<Map<String, Object>>) data.get("list");
        return list == null ? new ArrayList<Map<String, Object>>() : list;
    }

    /** The catalogue's entry for an app at version ver in state (0 installed here, as sent). */
    private static Map<String, Object> app(String pkg, int ver, int state) throws Exception {
        Object[] app = APPS.get(pkg);
        byte[] apk = APKS.get(pkg);
        Map<String, Object> entry = json("pkg_name", pkg, "app_name", app[0], "state", state, "ver_code", ver,
                "cate_id", app[1], "cate_name", app[2], "apk_update", ver < (Integer) app[3],
                "apk_ver_code", app[3], "apk_ver_name", app[3] + ".0", "apk_url", "http://" + APP + "apk/" + pkg + ".apk",
                "apk_md5", Backend.md5(apk), "apk_size", apk.length, "sign_md5", app[4], "game", app[5] != null);
        if (app[5] != null) {
            entry.put("storage_files", Arrays.asList(app[5]));
            entry.put("data_files", Arrays.asList("databases/" + pkg + ".db"));
        }
        return entry;
    }

    /** The sent apps that the catalogue knows, or only its games. */
    private static List<Object> listed(Call call, String only) throws Exception {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> sent : sent(call)) {
            String pkg = (String) sent.get("pkg_name");
            if (APPS.containsKey(pkg) && (only == null || APPS.get(pkg)[5] != null)) {
                list.add(app(pkg, ((Number) sent.get("ver_code")).intValue(), ((Number) sent.get("state")).intValue()));
            }
        }
        return list;
    }

    /** The catalogue's apps, or those of one category, that the request does not list. */
    private static List<Object> unlisted(Call call, String category) throws Exception {
        List<String> sent = new ArrayList<>();
        for (Map<String, Object> entry : sent(call)) {
            sent.add((String) entry.get("pkg_name"));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object[]> app : APPS.entrySet()) {
            if (!sent.contains(app.getKey()) && (category == null || category.equals(app.getValue()[2]))) {
                list.add(app(app.getKey(), 0, 1));
            }
        }
        return list;
    }

    private static Object categories(Call call) throws Exception {
        Map<Object, Map<String, Object>> cates = new LinkedHashMap<>();
        for (Object entry : listed(call, null)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> app = (Map<String, Object>) entry;
            Map<String, Object> cate = cates.get(app.get("cate_id"));
            if (cate == null) {
                cate = json("cate_id", app.get("cate_id"), "cate_name", app.get("cate_name"), "list", new ArrayList<>());
                cates.put(app.get("cate_id"), cate);
            }
            @SuppressWarnings("unchecked")
            List<Object> apps = (List<Object>) cate.get("list");
            apps.add(app);
        }
        return json("cates", new ArrayList<>(cates.values()));
    }

    /**
     * To do: the known apps sent with state 1 (waiting to be installed here); needed: the apps all
     * phones need that are not sent as installed here (state 0).
     */
    private static Object installRecommend(Call call) throws Exception {
        List<Object> todo = new ArrayList<>();
        List<String> installed = new ArrayList<>();
        for (Map<String, Object> sent : sent(call)) {
            String pkg = (String) sent.get("pkg_name");
            int state = ((Number) sent.get("state")).intValue();
            if (state == 0) {
                installed.add(pkg);
            } else if (state == 1 && APPS.containsKey(pkg)) {
                todo.add(app(pkg, ((Number) sent.get("ver_code")).intValue(), 1));
            }
        }
        List<Object> need = new ArrayList<>();
        for (Map.Entry<String, Object[]> app : APPS.entrySet()) {
            if ((Boolean) app.getValue()[6] && !installed.contains(app.getKey())) {
                need.add(app(app.getKey(), 0, 1));
            }
        }
        return json("todo_list", todo, "need_list", need);
    }

    private static byte[] apk(String pkg, Object version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("package=" + pkg + " versionCode=" + version).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
