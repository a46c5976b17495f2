package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Backend.Call;

import static standin.Backend.json;

/**
 * Stand-in of the news feed server (https://ky.feed.example/, com.jalmevel.news.config.HttpConfig),
 * part of Backend: the categories of a group, the news of a category page by page, the on/off
 * switches, more apps, and the two report endpoints, whose requests Backend keeps. Replies carry
 * err_code 0, or 1 for a group, category, switch or report that it does not know.
 */
final class NewsFeed {

    static final String HOST = "ky.feed.example";
    static final String GROUP = "cx_xyds_coo";
    static final int PAGE_SIZE = 10;
    /** The categories of GROUP: id, name, index. */
    private static final Object[][] CATEGORIES = {{1, "推荐", 0}, {2, "科技", 1}, {3, "娱乐", 2}, {4, "体育", 3}};
    private static final Map<Integer, List<Map<String, Object>>> NEWS = new LinkedHashMap<>();
    private static final Map<String, Integer> SWITCHES = new LinkedHashMap<>();
    private static final List<Map<String, Object>> APPS = new ArrayList<>();

    static {
        long newest = 1700000000000L;
        for (Object[] category : CATEGORIES) {
            List<Map<String, Object>> news = new ArrayList<>();
            for (int i = 1; i <= 25; i++) {
                String id = category[0] + "-" + i;
                news.add(json("_id", id, "type", 3, "cate_id", category[0], "cate_name", category[1],
                        "from_source", 1 + i % 2, "apk_org", "feed_" + id, "title", category[1] + "新闻 " + i,
                        "deta_url", "https://" + HOST + "/detail/" + id + ".html", "original_source", "来源" + (1 + i % 2),
                        "update_time", "2023-11-14", "insert_time", newest - i * 60000L, "images", new ArrayList<>()));
            }
            NEWS.put((Integer) category[0], news);
        }
        SWITCHES.put("news_switch", 1);
        APPS.add(json("type", 1, "pkg_name", "com.example.notes", "title", "便签", "ver_code", 12,
                "icon_url", "https://" + HOST + "/icon/notes.png", "apk_org", "feed_app_1", "intro", "随手记事"));
        APPS.add(json("type", 1, "pkg_name", "com.example.weather", "title", "天气", "ver_code", 7,
                "icon_url", "https://" + HOST + "/icon/weather.png", "apk_org", "feed_app_2", "intro", "今日天气"));
    }

    private NewsFeed() {
    }

    static void register() {
        Backend.handle(HOST + "/headlines/news/cate/", NewsFeed::categories);
        Backend.handle(HOST + "/headlines/news/", NewsFeed::news);
        Backend.handle(HOST + "/dictionary/onoff/", NewsFeed::onOff);
        Backend.handle(HOST + "/headlines/news/moreapp/", NewsFeed::moreApps);
        Backend.handle(HOST + "/stream/news/doreportstreamads/",
                call -> json("err_code", call.param("jsondata").startsWith("{") ? 0 : 1));
        Backend.handle(HOST + "/app/usual/report/", call -> json("err_code", call.params.isEmpty() ? 1 : 0));
    }

    private static Object categories(Call call) {
        if (!GROUP.equals(call.param("destGrpCode"))) {
            return json("err_code", 1);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] category : CATEGORIES) {
            list.add(json("id", category[0], "name", category[1], "index", category[2]));
        }
        return json("err_code", 0, "cate_list", list);
    }

    /** One page (pageIndex, from 1) of the category's news, newest first; past the last page, none. */
    private static Object news(Call call) {
        List<Map<String, Object>> news = NEWS.get(Integer.valueOf(call.param("cate_id")));
        if (news == null) {
            return json("err_code", 1);
        }
        int from = Math.min(news.size(), (Integer.parseInt(call.param("pageIndex")) - 1) * PAGE_SIZE);
        return json("err_code", 0, "news", news.subList(from, Math.min(news.size(), from + PAGE_SIZE)));
    }

    private static Object onOff(Call call) {
        Integer on = SWITCHES.get(call.param("code"));
        return on == null ? json("err_code", 1) : json("err_code", 0, "on-off", on);
    }

    /** The apps it offers, less those that the request names as installed. */
    private static Object moreApps(Call call) {
        List<String> installed = Arrays.asList(call.param("installed_pkgs").split(","));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> app : APPS) {
            if (!installed.contains(app.get("pkg_name"))) {
                list.add(app);
            }
        }
        return json("err_code", 0, "list", list);
    }
}
