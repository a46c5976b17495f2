/*
 * One news item, stored in the xUtils "news" table and keyed by its detail URL. parseJson reads a
 * server JSON object into the shared base fields, the news columns, images and handle URLs. When
 * the detail URL is absent, it builds a key from the category id and apkOrg so the row still has a
 * primary key.
 */
package com.jalmevel.news.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "news")
public class NewsModel extends BaseModel implements Serializable{

    @Column(name = "cate_name")
    public String cateName;

    /**
     * Primary key with autoGen off. parseJson always gives it a non-empty value.
     */
    @Column(name = "deta_url", autoGen = false, isId = true)
    public String detaUrl;

    @Column(name = "ad_domains")
    public String adDomains;

    @Column(name = "image_one")
    public String imageOne;

    @Column(name = "save_time")
    public long saveTime;

    @Column(name = "update_time")
    public String updateTime;

    @Column(name = "stream_news_domains")
    public String streamNewsDomains;

    public String _id;
    public String sourceText;
    public long insertTime;

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    public static NewsModel parseJson(JSONObject obj) {
        // Unlike AppModel.parseJson, there is no null check here, so obj must not be null.
        NewsModel newsModel = new NewsModel();

        newsModel.cateId = obj.optInt("cate_id");

        newsModel.fromSource = obj.optInt("from_source");

        newsModel.type = obj.optInt("type");

        newsModel.cateName = obj.optString("cate_name");

        newsModel.detaUrl = obj.optString("deta_url");

        newsModel.apkOrg = obj.optString("apk_org");

        // 没有详情URL时用分类ID和来源拼出主键
        if (TextUtils.isEmpty(newsModel.detaUrl)) {
            // For example, cate_id 12 with apk_org "abc" gives "12_abc". Two items lacking a
            // detail URL that share both values get the same key.
            newsModel.detaUrl = newsModel.cateId + "_" + newsModel.apkOrg;
        }

        newsModel.title = obj.optString("title");

        newsModel.updateTime = obj.optString("update_time");

        newsModel.sourceText = obj.optString("original_source");

        // These two keys are read in camelCase, unlike the snake_case keys around them.
        newsModel.streamNewsDomains = obj.optString("streamNewsDomains");

        newsModel.adDomains = obj.optString("adDomains");

        newsModel._id = obj.optString("_id");

        // A missing "insert_time" gives 0.
        newsModel.insertTime = obj.optLong("insert_time");

        JSONArray imagesJson = obj.optJSONArray("images");
        if (imagesJson != null) {
            String url;
            for(int i = 0; i < imagesJson.length(); i ++) {
                url = imagesJson.optString(i);
                // Each pass overwrites imageOne, so it ends up holding the last image, or stays
                // null when the array is absent or empty.
                newsModel.imageOne = url;
                newsModel.images.add(url);
            }
        }

        JSONArray handleUrlsJson = obj.optJSONArray("handle_urls");
        newsModel.parseHandleUrls(handleUrlsJson, newsModel);

        return newsModel;
    }

}
