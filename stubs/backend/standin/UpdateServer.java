package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Backend.Call;

import static standin.Backend.json;

/**
 * Stand-in of the app update server (http://update.example/mbapkurl/, util/CheckUpdateUtils), part
 * of Backend. It keeps the newest version of each package and, when the ver sent is older, offers
 * that version's APK, which it serves itself: a small zip made once, not an installable app.
 */
final class UpdateServer {

    static final String BASE = "update.example/mbapkurl/";
    /** The newest version of each package: version code, version name, tips. */
    private static final Map<String, Object[]> LATEST = new LinkedHashMap<>();
    private static final Map<String, byte[]> APKS = new LinkedHashMap<>();

    static {
        LATEST.put("com.jalmevel.magicbox", new Object[] {2, "1.1", "修复已知问题，提升稳定性"});
    }

    private UpdateServer() {
    }

    static void register() throws Exception {
        Backend.handle(BASE, UpdateServer::check);
        for (Map.Entry<String, Object[]> latest : LATEST.entrySet()) {
            String pkg = latest.getKey();
            APKS.put(pkg, apk(pkg, latest.getValue()));
            Backend.handle(BASE + pkg + ".apk", call -> APKS.get(pkg));
        }
    }

    private static Object check(Call call) throws Exception {
        Object[] latest = LATEST.get(call.param("pkg"));
        int ver = Integer.parseInt(call.param("ver"));
        if (latest == null || ver >= (Integer) latest[0]) {
            return json("update", false);
        }
        byte[] apk = APKS.get(call.param("pkg"));
        return json("update", true, "code", latest[0], "name", latest[1], "md5", Backend.md5(apk),
                "size", apk.length, "url", "http://" + BASE + call.param("pkg") + ".apk", "tips", latest[2]);
    }

    private static byte[] apk(String pkg, Object[] version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nPackage: " + pkg + "\nVersion-Code: " + version[0] + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
