/*
 * Shared base for app and news items. It holds the common table columns, an image list and handle
 * URL groups, and subclasses report their kind through getModelType. parseHandleUrls turns a JSON
 * array of objects with "type" and "url" keys into HandleUrlModel entries for either subclass.
 */
package com.jalmevel.news.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;

public abstract class BaseModel implements Serializable{

    public enum ModelType{
        APP,
        NEWS,
    }

    @Column(name = "cate_id")
    public int cateId;

    @Column(name = "from_source")
    public int fromSource;

    /**
     * Defaults to 3 for models built without parsing. Both parseJson methods overwrite it with
     * optInt, which gives 0 when "type" is missing.
     */
    @Column(name = "type")
    public int type = 3;

    @Column(name = "apk_org")
    public String apkOrg;

    @Column(name = "title")
    public String title;

    public ArrayList<String> images = new ArrayList<>();
    public ArrayList<HandleUrlModel> handleUrls = new ArrayList<>();

    public abstract ModelType getModelType();

    /**
     * Appends to the handleUrls of the model passed in, not necessarily to this one. Both callers
     * pass the receiver itself.
     */
    public void parseHandleUrls(JSONArray handleUrlsJson, BaseModel appModel) {
        // A null or empty array leaves the list unchanged.
        if (handleUrlsJson == null || handleUrlsJson.length() <= 0) return;

        for(int i = 0; i < handleUrlsJson.length(); i ++) {
            JSONObject urlJsonItem = handleUrlsJson.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (urlJsonItem != null) {
                int type = urlJsonItem.optInt("type");
                JSONArray urlsJson = urlJsonItem.optJSONArray("url");
                // Only groups with a non-empty url array are kept. For example,
                // [{"type":1,"url":[]},{"type":2,"url":["a"]}] yields one HandleUrlModel, with
                // type 2 and the list ["a"].
                if (urlsJson != null && urlsJson.length() > 0) {
                    ArrayList<String> urls = new ArrayList<>();
                    for(int j = 0; j < urlsJson.length(); j ++) {
                        String url = urlsJson.optString(j);
                        urls.add(url);
                    }

                    HandleUrlModel handleUrlModel = new HandleUrlModel(type, urls);
                    appModel.handleUrls.add(handleUrlModel);
                }
            }
        }
    }
}
