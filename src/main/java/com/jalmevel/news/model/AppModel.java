/*
 * Describes one downloadable app, with download status codes and transient progress fields. It is
 * stored in the xUtils "app" table, keyed by package name. parseJson builds an instance from a
 * server JSON object: it fills the shared base fields, the image list and the handle URL groups,
 * then derives the local APK path from the download directory and the package name.
 */
package com.jalmevel.news.model;

import com.jalmevel.magicbox.App;
import com.jalmevel.news.utils.DeviceUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "app")
public class AppModel extends BaseModel implements Serializable {

    public static final int STATUS_DEFAULT = 0; // 普通默认状态

    // 状态区
    public static final int STATUS_WAITING = 1; // 等待中
    public static final int STATUS_STARTED = 2; // 开始下载
    public static final int STATUS_LOADING = 3; // 下载中
    public static final int STATUS_SUCCESS = 4; // 下载完成
    public static final int STATUS_FINISHED = 5; // 安装完成
    public static final int STATUS_CANCELLED = 6; // 取消下载
    public static final int STATUS_ERROR = 7; // 下载失败(下载失败后可以重新点击下载)


    // 数据库
    public String _id;

    /**
     * Primary key with autoGen off, so pkgName must be set before the model is saved. parseJson
     * fills it from "pkg_name".
     */
    @Column(name = "pkg_name", autoGen = false, isId = true)
    public String pkgName;

    /**
     * Not set by parseJson; it is left at 0 until set elsewhere.
     */
    @Column(name = "save_time")
    public long saveTime;

    @Column(name = "report_urls")
    public String reportUrls;

    @Column(name = "path")
    public String path;

    @Column(name = "icon_url")
    public String iconUrl;

    @Column(name = "deta_url")
    public String detaUrl;

    @Column(name = "apk_desc")
    public String apkDesc;

    @Column(name = "ver_code")
    public int verCode;

    public ArrayList<String> images = new ArrayList<>();
    public String markToneUrl;

    // ------------------
    // 此部分数据非实际数据，仅存一些临时数据
    public int progress;// 包括文件的长度和当前进度信息
    public long current;
    public long length;

    @Override
    public ModelType getModelType() {
        return ModelType.APP;
    }

    public AppModel() {
        handleUrls = new ArrayList<>();
    }

    public static AppModel parseJson(JSONObject obj) {
        // A null object yields null rather than an empty model.
        if (obj == null) return null;

        AppModel appModel = new AppModel();

        // The opt getters never throw. A missing key gives 0 for ints and an empty string for
        // strings.
        appModel.cateId = obj.optInt("cate_id");

        appModel.fromSource = obj.optInt("from_source");

        appModel.type = obj.optInt("type");

        appModel.detaUrl = obj.optString("deta_url");

        appModel.title = obj.optString("title");

        appModel.pkgName = obj.optString("pkg_name");

        appModel.verCode = obj.optInt("ver_code");

        appModel.iconUrl = obj.optString("icon_url");

        appModel.apkOrg = obj.optString("apk_org");

        // JSON keys and fields differ in name here: "intro" feeds apkDesc, and "mark_img_url"
        // feeds markToneUrl.
        appModel.apkDesc = obj.optString("intro");

        appModel.markToneUrl = obj.optString("mark_img_url");

        JSONArray imagesJson = obj.optJSONArray("images");
        if (imagesJson != null) {
            String url;
            for(int i = 0; i < imagesJson.length(); i ++) {
                // Entries are added in array order and are not checked for emptiness.
                url = imagesJson.optString(i);
                appModel.images.add(url);
            }
        }

        JSONArray handleUrlsJson = obj.optJSONArray("handle_urls");
        // The model passes itself as the target, so the parsed groups are appended to its own
        // handleUrls.
        appModel.parseHandleUrls(handleUrlsJson, appModel);

        // The APK file is named after the package. For example, pkgName "com.example.app" gives
        // "com.example.app.apk" inside the directory from DeviceUtil.getDirDownload. The absolute
        // path is stored in the path column.
        File outFile = new File(DeviceUtil.getDirDownload(App.getInstance()), appModel.pkgName + ".apk");
        appModel.path = outFile.getAbsolutePath();

        return appModel;
    }

}
