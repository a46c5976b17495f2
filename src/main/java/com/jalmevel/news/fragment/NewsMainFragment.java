/*
 * Hosts the category tabs in a ViewPager. Titles are first read from the local database in
 * ascending index order, and then getCate asks the server for a new list. A category reply
 * replaces the stored rows and the adapter's titles. When this page becomes visible, it forwards
 * that to the current child fragment and so triggers its first load.
 */
package com.jalmevel.news.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmevel.magicbox.R;
import com.jalmevel.news.admanager.ServerAdApi;
import com.jalmevel.news.config.HttpConfig;
import com.jalmevel.news.fragment.fragmentAdapter.NewsPagerAdapter;
import com.jalmevel.news.listener.XutilRequestListener;
import com.jalmevel.news.model.TitleCategory;
import com.jalmevel.news.utils.XDbOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class NewsMainFragment extends BaseFragment implements View.OnClickListener, XutilRequestListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NewsPagerAdapter adapter;
    private List<TitleCategory> titles;
    private ServerAdApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new ServerAdApi(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        View view = inflater.inflate(R.layout.main_news_fragemnt_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The child tab gets no hint of its own when this page is shown, so it is forwarded here
        // to let NewsFragment run its first-load check.
        if (getUserVisibleHint() && adapter != null) {
            //可見就刷新adapter初始化
            if (adapter.currentFragment != null) {
                adapter.currentFragment.setUserVisibleHint(true);
            }
        }
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        try {
            // On a DbException, titles stays null and the adapter is built with null.
            titles = XDbOpenHelper.getDb().selector(TitleCategory.class).orderBy("index", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        adapter = new NewsPagerAdapter(getChildFragmentManager(), titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Requested after the adapter exists, because onSuccess writes the new titles into it.
        api.getCate();
    }

    @Override
    public void onClick(View v) {

    }

    public void newsGotoTop() {
        if (adapter != null && adapter.currentFragment != null) {
            adapter.currentFragment.gotoTop();
        }
    }

    @Override
    public void onSuccess(int what, String result) {
        // Only category replies are handled; a failed request (onError is empty) keeps the cached
        // titles.
        if (what == HttpConfig.POST_CATE_DATA_TYPE) {
            try {
                JSONObject object = new JSONObject(result);
                JSONArray cateArray = object.optJSONArray("cate_list");
                if (cateArray != null) {
                    ArrayList<TitleCategory> categories = new ArrayList<TitleCategory>();
                    for (int i = 0; i < cateArray.length(); i++) {
                        // A non-object entry throws and drops the whole list, so nothing is
                        // stored. Missing fields default to "" for name and 0 for id and index.
                        JSONObject titleObject = cateArray.getJSONObject(i);
                        String name = titleObject.optString("name");
                        int id = titleObject.optInt("id");
                        int index = titleObject.optInt("index");
                        categories.add(new TitleCategory(id, name, index));
                    }
                    // The stored table is replaced, not merged. If save throws after delete, the
                    // table is left empty and the adapter is not updated.
                    XDbOpenHelper.getDb().delete(TitleCategory.class);
                    XDbOpenHelper.getDb().save(categories);
                    adapter.setTitles(categories);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onError(int what, Throwable ex) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (api != null) {
            api.destroy();
            api = null;
        }
    }

    /**
     * Always returns true.
     */
    public boolean onBack() {
        return true;
    }
}
