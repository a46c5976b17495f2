package standin;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.Backend.Call;

import static standin.Backend.json;

/**
 * Stand-in of the maker's app services that com.cx.tools calls, part of Backend: device activation
 * and daily actives (http://au.appservice.example/, activation.ClientActivation), the policy of a
 * package (http://cnf.appservice.example/detect/, policy.CXPolicyUpdate), festival data and tidy
 * cards (http://api.example/, CXJieRiDataUpdate and TidyCardUpdate) and the log upload
 * (http://tj0..2.logs.example/sdklogup/, logupload.UpLoadTask). It keeps the activated devices
 * and a digest of every zip received, so a zip sent again is answered "2" (a duplicate) instead
 * of its size.
 */
public final class ToolsService {

    public static final String ACTIVATE = "au.appservice.example/sdkactivate/";
    public static final String DAY_ACTIVE = "au.appservice.example/sdkdau/";
    public static final String POLICY_VERSION = "cnf.appservice.example/detect/version/";
    public static final String POLICY = "cnf.appservice.example/detect/policy/";
    public static final String FESTIVALS = "api.example/photo/listAll/";
    public static final String CARDS = "api.example/card/config/card/";
    /** Operate, industry and transport logs go to tj0, tj1 and tj2. */
    public static final String LOG_UPLOAD = "tj0.logs.example/sdklogup/";

    /** The newer policy that the server holds for this app than the one it ships. */
    private static final Map<String, Object> POLICY_DOC = json("versionCode", 2,
            "telChecked", json("findCount", 6),
            "photoChecked", json("unUseLevel", 3, "screenShotLevel", 5, "similarLevel", 2),
            "shortCuts", json("main_create_icon", 0, "create_photos", 1, "create_mydata", 1));
    private static final Map<String, Object> FESTIVAL_DOC = json("verCode", 2, "list", Arrays.asList(
            json("labelType", 1, "calendarType", 2, "dateInt", 101, "title", "元旦"),
            json("labelType", 1, "calendarType", 1, "dateInt", 101, "title", "春节"),
            json("labelType", 1, "calendarType", 1, "dateInt", 707, "title", "七夕节")));
    private static final Map<String, Object> CARD_DOC = json("code", "1", "version", 2, "list", Arrays.asList(
            json("flag", "photo_tidy", "optTitle", "整理照片", "subTitle", "相似照片与截图", "squenceno", 1, "cycle", 0)));

    private static final Map<String, String> USERS = new ConcurrentHashMap<>();
    private static final Set<String> ZIPS = ConcurrentHashMap.newKeySet();
    private static final AtomicLong NEXT_USER = new AtomicLong(10000);

    private ToolsService() {
    }

    static void register() {
        Backend.handle(ACTIVATE, ToolsService::activate);
        Backend.handle(DAY_ACTIVE, ToolsService::dayActive);
        Backend.handle(POLICY_VERSION, call -> json("code", POLICY_DOC.get("versionCode")));
        Backend.handle(POLICY, call -> POLICY_DOC);
        Backend.handle(FESTIVALS, call -> FESTIVAL_DOC);
        Backend.handle(CARDS, call -> CARD_DOC);
        for (int type = 0; type < 3; type++) {
            Backend.handle("tj" + type + ".logs.example/sdklogup/", ToolsService::upload);
        }
    }

    /** One user id per device (uuid), the same again when the device asks again. */
    private static Object activate(Call call) {
        String uuid = call.param("uuid");
        if (uuid.isEmpty() || call.param("pkg").isEmpty()) {
            return json("code", 0);
        }
        return json("code", 1, "user_id", USERS.computeIfAbsent(uuid, d -> "u" + NEXT_USER.incrementAndGet()));
    }

    /** A day's activity of a user the server knows. */
    private static Object dayActive(Call call) {
        if (!USERS.containsValue(call.param("usr")) || !call.param("date").matches("\\d{8}")) {
            return json("code", 0);
        }
        return json("code", 1);
    }

    /** The size received, "2" for a zip received before, "0" from an unknown user. */
    private static Object upload(Call call) throws Exception {
        if (!USERS.containsValue(call.param("usr"))) {
            return "0";
        }
        return ZIPS.add(Backend.md5(call.body)) ? String.valueOf(call.body.length) : "2";
    }
}
