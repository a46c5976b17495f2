/*
 * Runs the home screen's search box and hosts a news list in a child container. submitSearch reads
 * and clears the input and compares it to the configured safe code. Only a match inside the
 * configured time window opens PrivateActivity. Every other non-empty input is URL-encoded by
 * search and opened in a search result screen. initNewsFragment uses fragmentManager, which
 * onCreateView sets, so it must run after onCreateView.
 */
package com.jalmevel.magicbox.ui.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.activity.PrivateActivity;
import com.jalmevel.magicbox.ui.fragment.SearchResultFragment;
import com.jalmevel.news.fragment.BaseFragment;
import com.jalmevel.news.fragment.NewsMainFragment;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseHomeFragment extends CustomToolbarFragment {
    /**
     * Typed as the news library's BaseFragment but always holds a NewsMainFragment, registered
     * under the tag "news" in the child manager.
     */
    private BaseFragment newsFragment;
    private int selectedTab = 1;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        // The child manager keeps the news fragment inside this fragment's container, so it is
        // restored together with this fragment.
        fragmentManager = getChildFragmentManager();
    }

    protected void submitSearch(EditText input) {
        String searchKeyword = input.getText().toString();
        // Empty input returns here without clearing the field.
        if (TextUtils.isEmpty(searchKeyword)) return;
        // Entering the safe code opens the private screen instead of a web search
        if (searchKeyword.equals(DataManager.getInstance().getConfig().getSafeCode())) {
            // A correct safe code entered outside the window falls through to an ordinary search,
            // like any other keyword.
            if (DataManager.getInstance().isInTimeWindow()) {
                openPrivateActivity();
            } else {
                search(searchKeyword);
            }
        } else {
            search(searchKeyword);
        }
        // Cleared after both branches, so a matched safe code does not stay visible in the box.
        input.setText("");
    }
    
    protected void openPrivateActivity() {
        Intent intent = new Intent(_mActivity, PrivateActivity.class);
        startActivity(intent);
    }

    protected void search(String keyword) {
        String query;
        try {
            // For example "a b" becomes "a+b". Java always supports UTF-8, so the raw-keyword
            // fallback below is only the checked-exception path.
            query = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = keyword;
        }
        SearchResultFragment fragment = SearchResultFragment.newInstance("https://www.baidu.com/s?wd=" + query, null);
        start(fragment);
    }

    protected void initNewsFragment(Bundle savedInstanceState) {
        selectedTab = 1;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Looks up the tag first so that after recreation the restored fragment is reused, instead
        // of a second one being added to fl_container.
        newsFragment = (NewsMainFragment) fragmentManager.findFragmentByTag("news");
        if (newsFragment == null) {
            newsFragment = new NewsMainFragment();
            transaction.add(R.id.fl_container, newsFragment, "news");
        }
        transaction.show(newsFragment);
        // Marks the news fragment visible at once, since show() alone does not set the hint.
        newsFragment.setUserVisibleHint(true);
        transaction.commit();
    }
}
