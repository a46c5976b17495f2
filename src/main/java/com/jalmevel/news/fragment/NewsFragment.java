/*
 * Shows one category's paged feed and its loading, empty and error states. The first load runs
 * once the view exists and the tab is visible, from whichever of onCreateView or
 * setUserVisibleHint comes second. Replies come back to onSuccess and onError, which parse the
 * items, update the per-source cursors and pass the list to MainAdapter. Pull-to-refresh and
 * load-more call ServerAdApi directly, and an idle scroll may add an ad.
 */
package com.jalmevel.news.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmevel.magicbox.App;
import com.jalmevel.magicbox.R;
import com.jalmevel.news.admanager.ServerAdApi;
import com.jalmevel.news.listener.XutilRequestListener;
import com.jalmevel.news.model.AppModel;
import com.jalmevel.news.model.BaseModel;
import com.jalmevel.news.model.NewsModel;
import com.jalmevel.news.recyclerview.adapters.MainAdapter;
import com.jalmevel.news.recyclerview.animators.ScaleInTopAnimator;
import com.jalmevel.news.utils.CXLog;
import com.jalmevel.news.view.LoadingFootView;
import com.jalmevel.news.view.LoadingHeardView;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news tab for category mCateId. It loads on first visibility, pages with per-source cursors,
 * and inserts an ad item when scrolling stops.
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener, XutilRequestListener {

    public static final String ARGS_CATE_ID = "args_page";
    private int mCateId;
    private RecyclerView recyclerView;
    private ServerAdApi api;
    private ArrayList<BaseModel> models;
    private PullToRefreshLayout layout;
    private MainAdapter adapter;
    /**
     * Set only after initView has built the adapter, so setUserVisibleHint does not touch a null
     * adapter.
     */
    private boolean isCreate;
    /**
     * Checked only by loadData and cleared in both callbacks.
     */
    private boolean isLoading;
    /**
     * Passed to setModels, and checked by showNoDate to decide whether an empty reply means the
     * end of the list.
     */
    private boolean isRefresh;
    // last _id and insert time per source, sent with the next page request
    private HashMap<Integer, String[]> curPageLastData = new HashMap<>();

    /**
     * cateId becomes cate_id in every feed request made by this tab.
     */
    public static NewsFragment newInstance(int cateId) {
        Bundle args = new Bundle();
        args.putInt(ARGS_CATE_ID, cateId);
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCateId = getArguments().getInt(ARGS_CATE_ID);
        api = new ServerAdApi(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null model list means nothing has loaded yet; otherwise the adapter is only asked to
        // update its download items.
        if (getUserVisibleHint() && isCreate) {
            if (adapter.getModels() == null) {
                loadData(true);
            } else {
                adapter.notifyDownLoadItem();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        initView(view);
        isCreate = true;
        if (adapter.getModels() == null && getUserVisibleHint()) {
            loadData(true);
        }
        return view;
    }

    private void initView(View view) {
        layout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        layout.setHeaderView(new LoadingHeardView(mContext));
        layout.setFooterView(new LoadingFootView(mContext));
        layout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                //download data
                isRefresh = true;
                // These calls skip loadData, so they neither check nor set isLoading.
                api.getMainData(true, mCateId, curPageLastData);
            }

            @Override
            public void loadMore() {
                //down load data
                isRefresh = false;
                api.getMainData(false, mCateId, curPageLastData);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.news_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MainAdapter(null, mContext);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new ScaleInTopAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    //通过LayoutManager找到当前显示的最后的item的position
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                        int lastPosition = llm.findLastVisibleItemPosition();
                        int firstPosition = llm.findFirstVisibleItemPosition();
                        // Midpoint of the visible range, and the position where an ad is inserted;
                        // for example, first 4 and last 9 give 4 + 5/2 = 6.
                        int center = firstPosition + (lastPosition - firstPosition) / 2;
                        final ArrayList<BaseModel> adModels = adapter.getAdModel();
                        if (adModels != null && adModels.size() > 0) {
                            // The checked window reaches 3 items past each visible edge and is
                            // clamped to the list. For example, first 1 becomes 0, and last 20
                            // with 18 items becomes 18, which is the exclusive end for subList.
                            firstPosition -= 3;
                            int startPositon = firstPosition < 0 ? 0 : firstPosition;
                            lastPosition += 3;
                            int endPositon = lastPosition > adapter.getItemCount() ? adapter.getItemCount() : lastPosition;
                            List<BaseModel> baseModels = adapter.getModels().subList(startPositon, endPositon);
                            boolean noAdCurrent = true;
                            for (BaseModel model : baseModels) {
                                // Any type 3 model in the window blocks insertion, which keeps
                                // inserted items at least that far apart.
                                if (!noAd(model)) {
                                    noAdCurrent = false;
                                    break;
                                }
                            }
                            if (noAdCurrent) {
                                Random random = new Random();
                                // The ad is picked uniformly from all available ad models.
                                int nextInt = random.nextInt(adModels.size());
                                adapter.addAdItem(center, adModels.get(nextInt));
                            }
                        }
                    }
                }

            }
        });
    }

    private boolean noAd(BaseModel baseModel) {
        // Returns true only for type 3.
        if (baseModel.type == 3) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The "what" tag is ignored here, because this fragment sends only feed requests. A missing
     * err_code reads as -1 and is handled as an error.
     */
    @Override
    public void onSuccess(int what, String result) {
        CXLog.debugTraceLog(App.getInstance(), "数据返回成功--- " + result);
        isLoading = false;
        layout.finishRefresh();
        layout.finishLoadMore();
        // Content view 0 is restored before parsing, so an earlier empty or error view is
        // replaced.
        layout.showView(0);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int err_code = jsonObject.optInt("err_code", -1);
            if (err_code == 0) {
                JSONArray newsArray = jsonObject.optJSONArray("news");
                if (newsArray != null && newsArray.length() > 0) {
                    // A fresh list is built for each reply. It holds only type 1 items that have a
                    // package name and non-type-1 items whose type is not 0.
                    models = new ArrayList();
                    //NewsModel
                    for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject object = newsArray.optJSONObject(i);
                        //appmodel
                        if (object.optInt("type") == 1) {
                            AppModel appModel = AppModel.parseJson(object);
                            if (!TextUtils.isEmpty(appModel.pkgName)) {
                                models.add(appModel);
                            }
                        } else {
                            NewsModel model = NewsModel.parseJson(object);
                            if (model.type != 0) {
                                if (!TextUtils.isEmpty(model._id) && model.insertTime > 0) {
                                    String[] values = new String[]{model._id, model.insertTime + ""};
                                    // A later item from the same source overwrites the earlier
                                    // one, so the cursor ends up at the last item of that source
                                    // in reply order; for example, ids a then b from source 5
                                    // store b.
                                    curPageLastData.put(model.fromSource, values);
                                }
                                models.add(model);
                            }
                        }
                    }
                    // A reply that arrives while the tab is hidden is still added, since
                    // curPageLastData was already updated above.
                    adapter.setModels(models, isRefresh);
                    // Load-more is re-enabled after every non-empty reply, because showNoDate may
                    // have turned it off.
                    layout.setCanLoadMore(true);
                } else {
                    showNoDate(false);
                }
            } else {
                showNoDate(true);
            }
        } catch (JSONException e) {
            showNoDate(true);
            e.printStackTrace();
        }
    }


    @Override
    public void onError(int what, Throwable ex) {
        isLoading = false;
        if (layout != null) {
            layout.finishRefresh();
            layout.finishLoadMore();
        }
        Log.i("NewsFragment", "onError: " + what + " " + ex.toString());
        showNoDate(true);
    }

    /**
     * With no data yet, an error shows view 3 with a retry click and an empty reply shows view 2.
     * With data already shown, only an empty load-more reply shows the end toast and disables
     * loading more. An error, or an empty refresh, leaves the screen as it is.
     */
    private void showNoDate(boolean isError) {
        if (adapter == null) {
            return;
        }
        if (adapter.getModels() == null) {
            if (isError) {
                layout.showView(3);
                layout.getView(3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //重新加载
                        loadData(true);
                        // loadData may drop the retry while isLoading is still set; the view is
                        // switched back either way.
                        layout.showView(0);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                layout.showView(2);
            }
        } else {
            if (!isError && !isRefresh) {
                Toast.makeText(mContext, R.string.load_over_text, Toast.LENGTH_SHORT).show();
                layout.setCanLoadMore(false);
            }
        }
    }

    /**
     * Shows view 1 only while the adapter holds no items.
     */
    private void showLoading() {
        if (adapter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            layout.showView(1);
        }
    }

    private void loadData(boolean isRefresh) {
        // Drops the call while a request from loadData is outstanding; the flag is cleared only by
        // onSuccess or onError.
        if (isLoading) {
            return;
        }
        this.isRefresh = isRefresh;
        isLoading = true;
        api.getMainData(isRefresh, mCateId, curPageLastData);
    }

    public void gotoTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroy() {
        // api.destroy clears the listener for later requests; agents already created keep the
        // reference they were given.
        super.onDestroy();
        if (api != null) {
            api.destroy();
            api = null;
        }
    }
}
