/*
 * Process-wide holder for news settings. Creating the singleton asks ServerAdApi for the category
 * list and the on-off switch. Replies come back through onSuccess, keyed by the request flag. A
 * category reply replaces the stored TitleCategory rows, and an on-off reply sets the static
 * newSwitch. init only forces the instance to be created.
 */
package com.jalmevel.news;

import com.jalmevel.news.admanager.ServerAdApi;
import com.jalmevel.news.config.HttpConfig;
import com.jalmevel.news.listener.XutilRequestListener;
import com.jalmevel.news.model.TitleCategory;
import com.jalmevel.news.utils.XDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class NewsContext implements XutilRequestListener {
    /**
     * Holder idiom: the JVM initializes the nested class on first access, so the instance is
     * created lazily and only once.
     */
    private static class Holder {
        public static final NewsContext newsContext = new NewsContext();
    }

    public static HashMap<Integer, HashSet<String>> reportUrls = new HashMap<Integer, HashSet<String>>();
    public DbManager db;

    /**
     * Initialized before the constructor body, so api exists when the requests are sent.
     */
    private ServerAdApi api = new ServerAdApi(this);

    public static boolean newSwitch;

    public static NewsContext getInstence() {
        return Holder.newsContext;
    }

    private NewsContext() {

        api.getCate();
        api.getOnOff();

        // The category branch of onSuccess writes through this db handle.
        db = XDbOpenHelper.getDb();

    }

    public static void init() {
        getInstence();
    }

    @Override
    public void onSuccess(int flag, String result) {
        switch (flag) {
            case HttpConfig.POST_CATE_DATA_TYPE:
                try {
                    JSONObject js = new JSONObject(result);
                    JSONArray jsonArray = js.optJSONArray("cate_list");
                    // A reply without cate_list changes nothing in the database.
                    if (jsonArray != null) {
                        List<TitleCategory> categories = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String name = jo.optString("name");
                            int id = jo.optInt("id");
                            int index = jo.optInt("index");
                            TitleCategory titleCategory = new TitleCategory(id, name, index);
                            categories.add(titleCategory);
                        }
                        // The whole list is parsed before delete, so malformed JSON leaves the old
                        // rows in place. A save failure after the delete is only printed.
                        db.delete(TitleCategory.class);
                        db.save(categories);
                    }
                } catch (JSONException | DbException e) {
                    e.printStackTrace();
                }
                break;
            case HttpConfig.GET_ONOFF_DATA_TYPE:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // True only when err_code is 0 (a missing one counts as -1) and on-off is 1.
                    // For example, {"err_code":0,"on-off":0} gives false. An unparsable reply
                    // keeps the previous value.
                    newSwitch = jsonObject.optInt("err_code", -1) == 0 && jsonObject.optInt("on-off") == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Errors are ignored, so newSwitch keeps its previous value, false if no reply succeeded.
     */
    @Override
    public void onError(int flag, Throwable ex) {

    }
}
