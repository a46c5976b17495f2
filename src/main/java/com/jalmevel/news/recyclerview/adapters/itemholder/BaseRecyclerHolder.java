/*
 * Base view holder that inflates an item layout and records where each touch went down and up,
 * both inside the row and on the screen. refreshData is an empty hook for subclasses. reportAdShow
 * and reportAdClick send GET requests to the tracking URLs carried by a model. They fill in
 * timestamps and, for clicks, the recorded touch coordinates, then remember each sent URL in
 * NewsContext.reportUrls under the model's cateId so later calls skip it. The coordinate fields
 * are shared between the touch listener and reportAdClick, so a click report uses the last press
 * recorded on this row.
 */
package com.jalmevel.news.recyclerview.adapters.itemholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalmevel.news.NewsContext;
import com.jalmevel.news.listener.XutilResponsAgent;
import com.jalmevel.news.model.AppModel;
import com.jalmevel.news.model.BaseModel;
import com.jalmevel.news.model.HandleUrlModel;
import com.jalmevel.news.model.NewsModel;
import com.jalmevel.news.utils.CXLog;
import com.jalmevel.news.utils.ReportUtils;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder {


    // 按下时在item内的坐标
    private float downX;
    private float downY;
    // 按下时在屏幕上的坐标
    private float downRowx;
    private float downRowY;
    // 抬起时的坐标
    private float upX;
    /**
     * All coordinates stay at zero until the first matching touch on this row.
     */
    private float upY;
    private float upRowx;
    private float upRowY;

    /**
     * Used for logging here and by subclasses to start activities and load images.
     */
    protected Context mContext;

    /**
     * Inflates the layout against parent without attaching it, as RecyclerView requires; mViewType
     * is accepted but not used here.
     */
    public BaseRecyclerHolder(int layout, ViewGroup parent, int mViewType,
                              Context context) {
        this(((LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, parent, false), context);
    }

    public BaseRecyclerHolder(View itemView, Context mContext) {
        super(itemView);
        this.mContext = mContext;
        // 记录点击坐标，用于点击上报
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        // getX and getY are relative to the row view; getRawX and getRawY are
                        // relative to the screen.
                        downX = event.getX();
                        downY = event.getY();
                        downRowx = event.getRawX();
                        downRowY = event.getRawY();
                        break;
                    // 抬起
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        upRowx = event.getRawX();
                        upRowY = event.getRawY();
                        break;
                    default:
                        break;
                }
                // 不消费事件，点击仍由item处理
                return false;
            }
        });

    }

    /**
     * 数据刷新
     */
    public void refreshData(final T model, final int pos) {

    }

    /**
     * 上报广告的展示
     */
    protected void reportAdShow(BaseModel model) {
        // Holds the URLs already reported for this category; a missing set starts empty and is
        // stored by the put at the end.
        HashSet<String> set = NewsContext.reportUrls.get(model.cateId);
        if (set == null) {
            set = new HashSet<>();
        }
        for (HandleUrlModel handleUrl : model.handleUrls) {
            // Only handleUrls of type 1 are requested here, and entries with a null url list are
            // skipped.
            if (handleUrl.type == 1 && handleUrl.url != null) {
                for (String urlShow : handleUrl.url) {
                    if (!set.contains(urlShow)) {
                        // 记录替换前的url，再次展示时据此不再上报
                        set.add(urlShow);
                        // Sources 7 and 10 use different timestamp placeholders, and both receive
                        // whole seconds, e.g. 1234567 ms becomes 1234; other sources send the URL
                        // unchanged.
                        switch (model.fromSource) {
                            case 7:
                                urlShow = urlShow.replace(".UTC_TS.", "" + System.currentTimeMillis() / 1000);
                                break;
                            case 10:
                                urlShow = urlShow.replace("$TS", "" + System.currentTimeMillis() / 1000);
                                break;
                            default:
                                break;
                        }
                        RequestParams requestPrama = new RequestParams(urlShow);
                        // The request is not awaited and its result goes to XutilResponsAgent, so
                        // the URL stays marked as sent even if the request fails.
                        x.http().get(requestPrama, new XutilResponsAgent(-1, null));
                        CXLog.i("test-lg", "展示上报 -- " + model.fromSource + ", url = " + urlShow);
                        CXLog.debugTraceLog(mContext, "展示上报 -- " + "url = " + urlShow);
                    }
                }
            }
        }
        // Besides the URLs, one report with code 9 is posted per model. It is deduplicated in the
        // same set by package name for APP models and by detaUrl for NEWS models, and each cast
        // assumes the model type matches the runtime class.
        switch (model.getModelType()) {
            case APP:
                AppModel appModel = (AppModel) model;
                if (!set.contains(appModel.pkgName)) {
                    ReportUtils.postReport("com.jalmevel.magicbox", "1.1.3", appModel.apkOrg, 9);
                    set.add(appModel.pkgName);
                }
                break;
            case NEWS:
                NewsModel newsModel = (NewsModel) model;
                if (!set.contains(newsModel.detaUrl)) {
                    ReportUtils.postReport("com.jalmevel.magicbox", "1.1.3", newsModel.apkOrg, 9);
                    set.add(newsModel.detaUrl);
                }
                break;
            default:
                break;
        }
        // Stores the set back so a newly created set is kept; for an existing set, the same object
        // is put again.
        NewsContext.reportUrls.put(model.cateId, set);
    }

    /**
     * 上报广告点击
     */
    protected void reportAdClick(BaseModel model) {
        HashSet<String> set = NewsContext.reportUrls.get(model.cateId);
        if (set == null) {
            set = new HashSet<>();
        }
        // Unlike the show report, this posts code 10 on every call without checking the set.
        ReportUtils.postReport("com.jalmevel.magicbox", "1.1.3", model.apkOrg, 10);
        for (HandleUrlModel handleUrl : model.handleUrls) {
            // Click URLs are the handleUrls of type 2.
            if (handleUrl.type == 2 && handleUrl.url != null) {
                for (String urlClk : handleUrl.url) {
                    if (!set.contains(urlClk)) {
                        // 记录替换前的url，再次点击时据此不再上报
                        set.add(urlClk);
                        // For source 7, each placeholder receives the last touch values as Java
                        // float strings such as 12.5; placeholders missing from the URL are left
                        // as they are.
                        switch (model.fromSource) {
                            case 7:
                                urlClk = urlClk.replace(".UTC_TS.", "" + System.currentTimeMillis() / 1000)
                                        .replace(".AD_CLK_PT_DOWN_X.", "" + downX)
                                        .replace(".AD_CLK_PT_DOWN_Y.", "" + downY)
                                        .replace(".AD_CLK_PT_UP_X.", "" + upX)
                                        .replace(".AD_CLK_PT_UP_Y.", "" + upY)
                                        .replace(".SCRN_CLK_PT_DOWN_X.", "" + downRowx)
                                        .replace(".SCRN_CLK_PT_DOWN_Y.", "" + downRowY)
                                        .replace(".SCRN_CLK_PT_UP_X.", "" + upRowx)
                                        .replace(".SCRN_CLK_PT_UP_Y.", "" + upRowY);
                                break;
                            case 10:
                                // For source 10, the press point and slot size go into JSON, which
                                // is Base64-encoded without line breaks and appended after a dot
                                // and 05. A URL u becomes u.05 followed by the encoded text, and a
                                // JSONException leaves the URL unchanged.
                                JSONObject jb = new JSONObject();
                                try {
                                    jb.put("down_x", downX);
                                    jb.put("down_y", downY);
                                    // Slot height is 60 dp converted to pixels; slot width is the
                                    // full screen width.
                                    jb.put("slot_h", DensityUtil.dip2px(60));
                                    jb.put("slot_w", DensityUtil.getScreenWidth());
                                    urlClk += ("." + "05" + Base64.encodeToString(jb.toString().getBytes(), Base64.NO_WRAP));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }

                        RequestParams requestPrama = new RequestParams(urlClk);
                        x.http().get(requestPrama, new XutilResponsAgent(-1, null));
                        CXLog.debugTraceLog(mContext, "点击上报 -- " + "url = " + urlClk);
                        CXLog.i("test-lg", "点击上报 -- " + model.fromSource + ", url = " + urlClk);
                    }
                }

            }
        }
        // Stores the set back so a newly created set is kept.
        NewsContext.reportUrls.put(model.cateId, set);
    }
}
