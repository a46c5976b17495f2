/*
 * Builds one record per viewed web page from page-start, load, scroll, click and back events,
 * keeps the records in a list, and posts them as JSON on a background thread. A single mutable
 * ActionReportModel holds the current page's values. saveActionData classifies that model, copies
 * it into the list and resets its click and stay fields. onActionStart closes the previous page
 * itself when a new page begins; the caller closes the last page with onActionEnd and
 * saveActionData, then calls actionReport. isOpenReport is a static switch shared by every
 * instance.
 */
package com.jalmevel.news.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalmevel.news.config.HttpConfig;
import com.jalmevel.news.model.ActionReportModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Collects the user's actions on web pages and reports them to the server.
 */
public class ActionReportManager {
    /**
     * Static, so turning it off stops saving and posting in every manager at once.
     */
    public static final AtomicBoolean isOpenReport = new AtomicBoolean(true);
    /**
     * Half-width, in pixels, of the band around the expected read-all position that counts as a
     * read-all click; for a target of 2000 the band is 1820 to 2180.
     */
    private static final int READ_ALL_LIMIT = 180;

    /**
     * Guarded by synchronizing on the list itself, because getListJson reads it from an executor
     * thread.
     */
    private List<ActionReportModel> mActionList = new ArrayList<>(); // saved page records
    private ExecutorService excutor = Executors.newFixedThreadPool(3);
    private long mStartTime; // start time of the current page
    private String mCurUrl; // url of the current page
    private String mNextUrl; // url of the page being opened
    private String streamNewsDomains; // comma separated news domains
    private String streamAdsDomains; // comma separated ad domains
    /**
     * Only its size is read: an entry is added for each forward page change and one is removed for
     * each back change, and the count decides between detailStream 1 and 2.
     */
    private List<Boolean> webCaches = new ArrayList<>(); // detail page stack
    /**
     * Fields such as pageIndex, adType, scrollDistance and progressDuration carry over from page
     * to page unless a later event overwrites them.
     */
    private ActionReportModel mActionModel = new ActionReportModel();
    private Context mContext;
    private String mOrg;
    private int adFrom;
    private AtomicBoolean isBack = new AtomicBoolean(false);// back was pressed
    private AtomicBoolean isLoadSuccess = new AtomicBoolean(true);// page loaded without error
    private AtomicBoolean isClickReadAll = new AtomicBoolean(false); // "read all" was clicked
    private AtomicBoolean isClickAd = new AtomicBoolean(false); // an ad was clicked

    public ActionReportManager(Context context) {
        // The context is later cast to Activity to measure the screen for clicks, so onActionClick
        // needs an Activity here.
        if (context == null) {
            throw new RuntimeException("context nust not null");
        }
        mContext = context;
    }

    /**
     * @param apkOrg
     */
    public void setApkOrg(String apkOrg) {
        mOrg = apkOrg;
        Log.d("test-lbb", "apkOrg-" + apkOrg);
    }

    /**
     * @param from
     */
    public void setAdFrom(int from) {
        adFrom = from;
        Log.d("test-lbb", "from-" + adFrom);
    }

    /**
     * Called when the web view starts loading a page.
     *
     * @param url
     */
    public void onActionStart(String url) {
        // mStartTime starts at 0, so the first call always passes the one-second check.
        long curTime = System.currentTimeMillis();
        if ((curTime - mStartTime) > 1000) { // ignore loads within one second, e.g. redirects
            isLoadSuccess.set(true);
            // During a back navigation the read-all flag is kept, so that saveActionData can drop
            // that record.
            if (!isBack.get())
                isClickReadAll.set(false);
            mNextUrl = url;
            // Nothing to close for the very first page, because mCurUrl is still null then.
            if (!TextUtils.isEmpty(mCurUrl)) {
                if (!isBack.get()) {
                    webCaches.add(true);
                    Log.d("test-lbb", "onActionStart-" + webCaches.size() + "-time-" + (curTime - mStartTime));
                }
                // The previous page is closed while mCurUrl still names it; mNextUrl already holds
                // the new url, which setAdType uses to choose between INFO_AD and END_AD.
                onActionEnd();
                saveActionData();
                // On a back change, one entry is removed to undo the push made when that page was
                // entered.
                if (isBack.get() && !webCaches.isEmpty()) {
                    webCaches.remove(0);
                }
                isBack.set(false);
                if (!isClickAd.get() && !isBack.get() && (mActionModel.adType == ActionReportModel.HEAD_AD || mActionModel.adType == ActionReportModel.END_AD)) {
                    isClickAd.set(true);
                }
            }
            // Updated only when the call was accepted, so any load within a second of the last
            // accepted one is folded into the same page.
            mStartTime = curTime;
            mCurUrl = url;
        }
    }

    /**
     * Records the time spent on the current page.
     */
    @SuppressLint("DefaultLocale")
    public void onActionEnd() {
        // Seconds with two decimals, e.g. 3456 ms gives "3.46". Locale.US keeps the decimal
        // separator a point under any locale.
        double stayTime = (System.currentTimeMillis() - mStartTime) / (double) 1000;
        mActionModel.stayDuration = String.format(Locale.US, "%.2f", stayTime);
        Log.d("test-lbb", "onActionEnd-" + mActionModel.stayDuration + "-url-" + mCurUrl);
    }

    /**
     * Records the load time of the current page.
     */
    @SuppressLint("DefaultLocale")
    public void onActionLoaded() {
        // Measured from the last accepted page start, so a redirect within one second counts
        // toward the same load time; 1234 ms gives "1.23".
        double loadTimes = (System.currentTimeMillis() - mStartTime) / (double) 1000;
        mActionModel.progressDuration = String.format(Locale.US, "%.2f", loadTimes);
        if (TextUtils.isEmpty(mActionModel.progressDuration)) {
            mActionModel.progressDuration = "0";
        }
    }

    public void onPageLoadError(int errorCode) {
        // The failed load makes saveActionData drop records until the next accepted page start
        // sets the flag back to true.
        isLoadSuccess.set(false);
        Log.d("test-lbb", "onPageLoadError-onPageLoadError-" + errorCode);
    }

    public void onActionScroll(float tmpDistance) {
        // Casts toward zero, so 12.9 becomes 12; the value replaces the old one because the caller
        // passes a running total.
        mActionModel.scrollDistance = (int) tmpDistance;
    }

    public void onActionClick(float x, float y) {
        mActionModel.clickX = (int) x;
        mActionModel.clickY = (int) y;
        // With a usable height of 1800, readAllVal is 1800*2 + 600 = 4200, and readAllValNew is
        // 1800/4*3 = 1350, dividing first.
        long readAllVal = getRealScreenHeight() * 2 + getRealScreenHeight() / 3; // "read all" position for source 1
        long readAllValNew = getRealScreenHeight() / 4 * 3; // "read all" position for source 11
        // The click's position in the document is scroll distance plus tap y. For source 1 with a
        // target of 4200, a tap at y 300 after scrolling 3800 gives 4100, which lies inside 4020
        // to 4380. That counts as read-all unless the current record's type is already READ_ALL.
        if (adFrom == 1 && (mActionModel.scrollDistance + y) >= readAllVal - READ_ALL_LIMIT && (mActionModel.scrollDistance + y) <= readAllVal + READ_ALL_LIMIT && mActionModel.adType != ActionReportModel.READ_ALL
                || adFrom == 11 && (mActionModel.scrollDistance + y) >= readAllValNew - READ_ALL_LIMIT && (mActionModel.scrollDistance + y) <= readAllValNew + READ_ALL_LIMIT && mActionModel.adType != ActionReportModel.READ_ALL) {
            isClickReadAll.set(true);
            // A read-all click stores the record as READ_ALL at once instead of waiting for the
            // next page start.
            onActionEnd();
            saveActionData();
        } else {
            // Any other click clears the flag, so only the most recent click decides.
            isClickReadAll.set(false);
        }
        Log.d("test-lbb", "onActionClick-x-" + mActionModel.clickX + "-y-" + mActionModel.clickY + "-readAllVal-" + readAllVal + "-scrollDistance-" + mActionModel.scrollDistance);
    }

    public void onActionGoback() {
        // Only sets flags; the record is classified when the page start that follows saves it.
        isBack.set(true);
        isClickAd.set(false);
        Log.d("test-lbb", "onActionGoback-");
    }

    /**
     * Saves the record of the current page.
     */
    public boolean saveActionData() {

        // Each gate returns false without touching the list: reporting is off, the last load
        // failed, no page has started, or a back press follows a read-all click, whose flag is
        // then cleared so that the next save can proceed.
        if (!isOpenReport.get()) {
            return false;
        }

        if (!isLoadSuccess.get()) {
            return false;
        }

        if (TextUtils.isEmpty(mCurUrl)) {
            return false;
        }

        if (isBack.get() && isClickReadAll.get()) {
            isClickReadAll.set(false);
            return false;
        }

        mActionModel.pageUrl = mCurUrl;
        mActionModel.apkOrg = mOrg;
        // A url already in the list reuses its stored index, which isActionExits copies in; a new
        // url gets the current index plus one. After saving A as 1 and B as 2, saving A again
        // resets the current index to 1.
        if (!isActionExits(mCurUrl)) {
            mActionModel.pageIndex++;
        }

        Log.d("test-lbb", "saveActionData-url-" + mCurUrl);

        setAdType();

        // A copy goes into the list, so the resets below and later pages do not change stored
        // records.
        ActionReportModel model = createReportModel();
        Log.d("test-lbb", "saveActionData-x-" + model.toString());

        synchronized (mActionList) {
            mActionList.add(model);
        }
        // Click and stay values are cleared so the next record does not inherit them; scroll,
        // index, type and load time are kept.
        mActionModel.clickY = 0;
        mActionModel.clickX = 0;
        mActionModel.stayDuration = "0";
        mActionModel.apkOrg = null;
        return true;
    }

    /**
     * Reuses the page index if the url was already recorded.
     */
    private boolean isActionExits(String url) {
        // Linear scan that, on the first match, also copies that record's pageIndex into the
        // current record as a side effect.
        boolean isExits = false;
        for (ActionReportModel model : mActionList) {
            if (url.equals(model.pageUrl)) {
                isExits = true;
                mActionModel.pageIndex = model.pageIndex;
                break;
            }
        }
        return isExits;
    }

    /**
     * Sets the click type and the stream type of the current record.
     */
    private void setAdType() {
        // Back records are OLNY_SCROLL with their click cleared, so getListJson keeps them only on
        // scroll distance.
        if (isBack.get()) {
            mActionModel.adType = ActionReportModel.OLNY_SCROLL;
            mActionModel.clickY = 0;
            mActionModel.clickX = 0;
        } else if (isClickReadAll.get()) {
            mActionModel.adType = ActionReportModel.READ_ALL;
        } else {
            // The HEAD_AD scroll threshold grows with the screen height band: 100 for heights over
            // 800 up to 1280, 200 up to 1920, 400 up to 2560, and 50 for any other height. A 1920
            // screen with 150 scrolled gives HEAD_AD; with 250 it gives INFO_AD if the next url
            // matches a news domain, otherwise END_AD.
            if (DeviceUtil.getScreenHeight(mContext) <= 1280 && DeviceUtil.getScreenHeight(mContext) > 800) {
                if (mActionModel.scrollDistance < 100) {
                    mActionModel.adType = ActionReportModel.HEAD_AD;
                } else {
                    if (isHostConfig(streamNewsDomains, mNextUrl))
                        mActionModel.adType = ActionReportModel.INFO_AD;
                    else
                        mActionModel.adType = ActionReportModel.END_AD;
                }
            } else if (DeviceUtil.getScreenHeight(mContext) <= 1920 && DeviceUtil.getScreenHeight(mContext) > 1280) {
                if (mActionModel.scrollDistance < 200) {
                    mActionModel.adType = ActionReportModel.HEAD_AD;
                } else {
                    if (isHostConfig(streamNewsDomains, mNextUrl))
                        mActionModel.adType = ActionReportModel.INFO_AD;
                    else
                        mActionModel.adType = ActionReportModel.END_AD;
                }
            } else if (DeviceUtil.getScreenHeight(mContext) <= 2560 && DeviceUtil.getScreenHeight(mContext) > 1920) {
                if (mActionModel.scrollDistance < 400) {
                    mActionModel.adType = ActionReportModel.HEAD_AD;
                } else {
                    if (isHostConfig(streamNewsDomains, mNextUrl))
                        mActionModel.adType = ActionReportModel.INFO_AD;
                    else
                        mActionModel.adType = ActionReportModel.END_AD;
                }
            } else {
                if (mActionModel.scrollDistance < 50) {
                    mActionModel.adType = ActionReportModel.HEAD_AD;
                } else {
                    if (isHostConfig(streamNewsDomains, mNextUrl))
                        mActionModel.adType = ActionReportModel.INFO_AD;
                    else
                        mActionModel.adType = ActionReportModel.END_AD;
                }
            }
        }
        // detailStream is 3 for ad domains and for urls in neither list; ad domains are checked
        // first, so a url matching both lists counts as ad. Pages on news domains get 1 or 2 from
        // the stack depth.
        if (isHostConfig(streamAdsDomains, mCurUrl) || isHostConfig(streamNewsDomains, mCurUrl)) {
            if (isHostConfig(streamAdsDomains, mCurUrl)) {
                mActionModel.detailStream = 3;
            } else {
                // Forward page starts push before saving, so a stack of size 1 still means the
                // first detail page; back and read-all saves do not push, so for them only an
                // empty stack means first.
                boolean isFirstType = isBack.get() || isClickReadAll.get() ? (webCaches.size() <= 0) : webCaches.size() <= 1;
                Log.d("test-lbb", "isFirstType-x-" + isFirstType + "-cache-" + webCaches.size() + "-back-" + isBack.get());
                if (isFirstType) {
                    mActionModel.detailStream = 1;
                } else {
                    mActionModel.detailStream = 2;
                }
            }
        } else {
            mActionModel.detailStream = 3;
        }
    }

    /**
     * Checks whether the url contains one of the configured domains.
     *
     * @param config comma separated domains
     * @param url
     * @return
     */
    private boolean isHostConfig(String config, String url) {
        boolean isHostConfig = false;
        if (TextUtils.isEmpty(config)) {
            return isHostConfig;
        }
        // Matching is a plain substring test, so "example.com" also matches
        // "a.org/?u=example.com". Entries are not trimmed, so "a.com, b.com" yields " b.com" with
        // a leading space.
        String[] configs = config.split(",");
        for (String conf : configs) {
            if (url.contains(conf)) {
                isHostConfig = true;
                break;
            }
        }
        return isHostConfig;
    }

    /**
     * Copies the current record.
     *
     * @return
     */
    private ActionReportModel createReportModel() {
        // Field-by-field copy: a field added to ActionReportModel must also be copied here, or
        // stored records lose it.
        ActionReportModel model = new ActionReportModel();
        model.pageIndex = mActionModel.pageIndex;
        model.adType = mActionModel.adType;
        model.scrollDistance = mActionModel.scrollDistance;
        model.apkOrg = mActionModel.apkOrg;
        model.clickX = mActionModel.clickX;
        model.clickY = mActionModel.clickY;
        model.stayDuration = mActionModel.stayDuration;
        model.progressDuration = mActionModel.progressDuration;
        model.detailStream = mActionModel.detailStream;
        model.pageUrl = mActionModel.pageUrl;
        return model;
    }

    /**
     * Posts the saved records to the server.
     */
    public void actionReport() {
        if (!isOpenReport.get()) {
            return;
        }
        if (excutor == null) {
            excutor = Executors.newFixedThreadPool(3);
        }
        // The blocking postSync runs on the pool, so the calling thread, the UI thread when called
        // from onDestroy, is not held up. The list is read when the task runs, not when it is
        // queued.
        excutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    // Any exception while building the payload, including in the device lookups,
                    // drops the whole report for this call.
                    jsonObj.put("udid", CXDidUtil.getInstance().getDidMD5());
                    jsonObj.put("osVersion", android.os.Build.VERSION.SDK_INT);
                    jsonObj.put("androidId", DeviceUtil.getAndroidId(mContext));
                    jsonObj.put("imei", DeviceUtil.getPhoneImeiID(mContext));
                    jsonObj.put("packageName", mContext.getPackageName());
                    jsonObj.put("destGrpCode", CXPackageManagerUtil.getCXHZClientChannel(mContext));
                    jsonObj.put("versionId", CXPackageManagerUtil.getPackageVersionName(mContext));
                    jsonObj.put("versioncode_id", CXPackageManagerUtil.getPackageVersionCode(mContext));
                    jsonObj.put("height", DeviceUtil.getScreenHeight(mContext));
                    jsonObj.put("width", DeviceUtil.getScreenWidth(mContext));
                    jsonObj.put("list", getListJson());

                } catch (Exception e) {
                    e.printStackTrace();
                    jsonObj = null;
                }
                if (jsonObj != null) {
                    RequestParams params = new RequestParams(HttpConfig.POST_ACTION_REPORT_DATA);
                    params.addBodyParameter("jsondata", jsonObj.toString());
                    try {
                        // Errors from the post are only printed; the records stay in the list and
                        // nothing retries.
                        JSONObject respons = x.http().postSync(params, JSONObject.class);
                        CXLog.d("test-lbb", "ActionReportManager postReport params == " + params + ",respons == " + respons);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private JSONArray getListJson() throws JSONException {
        JSONArray list = new JSONArray();
        List<ActionReportModel> snapshot;
        // Copies under the lock so that iteration does not race with saves on the UI thread.
        synchronized (mActionList) {
            snapshot = new ArrayList<>(mActionList);
        }
        for (ActionReportModel model : snapshot) {
            JSONObject listObj = new JSONObject();
            listObj.put("detailStream", model.detailStream);
            listObj.put("clickDetail", model.adType);
            listObj.put("stayPageTime", model.stayDuration);
            listObj.put("loadPageTime", model.progressDuration);
            listObj.put("slid_distance", model.scrollDistance);
            listObj.put("clickX", model.clickX);
            listObj.put("clickY", model.clickY);
            // back records need some scrolling, other records need a click position
            if (model.adType == ActionReportModel.OLNY_SCROLL) {
                // 15 dp converted to pixels; at density 3 a back record needs 45 pixels of scroll
                // to be sent.
                if (model.scrollDistance < DensityUtil.dip2px(15)) {
                    continue;
                }
            } else {
                // A record with x or y exactly 0 is skipped, which includes any record saved with
                // no click since the last reset.
                if (model.clickX == 0 || model.clickY == 0) {
                    continue;
                }
            }
            // pageIndex and apk_org are added only after the filter; skipped objects are
            // discarded, not sent.
            listObj.put("pageIndex", model.pageIndex);
            listObj.put("apk_org", model.apkOrg);
            list.put(listObj);
        }
        return list;
    }

    private int getRealScreenHeight() {
        // Usable height is the app display rect minus 48 dp, for example 2000 - 144 = 1856 at
        // density 3; mContext must be an Activity.
        return DeviceUtil.getAppDisplayRect((Activity) mContext).height() - DeviceUtil.dip2px(mContext, 48);
    }

    /**
     * @param newsDomains comma separated news domains
     */
    public void setNewsDomains(String newsDomains) {
        // Read by setAdType both to pick INFO_AD and to choose between detailStream 1, 2 and 3.
        streamNewsDomains = newsDomains;
        Log.d("test-lbb", "setNewsDomains-" + newsDomains);
    }

    /**
     * @param adsDomains comma separated ad domains
     */
    public void setAdsDomains(String adsDomains) {
        streamAdsDomains = adsDomains;
        Log.d("test-lbb", "setAdsDomains-" + adsDomains);
    }
}
