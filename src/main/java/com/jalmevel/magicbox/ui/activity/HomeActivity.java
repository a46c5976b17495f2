/*
 * Entry screen that picks its content from the string extra "code", both on first creation and
 * when a new intent reaches an existing instance. The value "lightning" loads a search-result
 * fragment for a fixed query URL as the root; any other value, including null, shows a splash
 * fragment with a search fragment loaded behind it, the search layout being chosen by the
 * configured home style. A runnable posted on the shared handler runs two seconds later and either
 * swaps the splash for the search fragment or, when setup options are not all done, finishes and
 * opens PrivateActivity. onDestroy clears pending handler work so that step never runs after
 * destruction.
 */
package com.jalmevel.magicbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.fragment.HomeSearchInBottomFragment;
import com.jalmevel.magicbox.ui.fragment.HomeSearchInMiddleFragment;
import com.jalmevel.magicbox.ui.fragment.SearchResultFragment;
import com.jalmevel.magicbox.ui.fragment.SplashFragment;
import com.jalmevel.magicbox.ui.view.FloatingButton;

import cn.pelvanor.clog.LogFacade;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;

/**
 * 主页面.<br>
 * <p>
 * 1.code为lightning时直接显示搜索结果页.<br>
 * 2.否则显示启动页和搜索框页面.<br>
 */
public class HomeActivity extends SupportActivity {
    private static final String TAG = "HomeActivity";

    private Handler handler = new Handler();

    private SupportFragment splashFragment;
    private SupportFragment searchFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Intent intent = getIntent();
        // The same extra is read again in onNewIntent, so both launch paths go through routeCode.
        String code = intent.getStringExtra("code");
        LogFacade.info(TAG, "onCreate code=" + code);
        setFragmentAnimator(new DefaultVerticalAnimator());
        routeCode(code);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String code = intent.getStringExtra("code");
        LogFacade.info(TAG, "onNewIntent code=" + code);
        routeCode(code);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogFacade.debug(TAG, "void onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogFacade.debug(TAG, "void onResume()");
        FloatingButton.get().invisible();
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed runnable posted by showHomeFragments, so it cannot call finish or
        // showHideFragment on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 根据code选择要显示的界面
     *
     * @param code 启动参数
     */
    private void routeCode(String code) {
        // TextUtils.isEmpty guards null before equals; null, empty or any other value falls
        // through to the home fragments.
        if (!TextUtils.isEmpty(code) && code.equals("lightning")) {
            String url = "https://www.baidu.com/s?wd=今日热点";
            SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(url, null);
            loadRootFragment(R.id.fragment_container, searchResultFragment);
        } else {
            showHomeFragments(code);
        }
    }

    /**
     * 处理展示的，显示首页，搜索框界面
     *
     * @param code 启动参数
     */
    private void showHomeFragments(String code) {
        // A non-null result means the fragments were loaded earlier, for example before
        // onNewIntent, so they are looked up instead of added twice.
        splashFragment = findFragment(SplashFragment.class);
        // Reset so a reference from an earlier call is not kept if the lookup below finds nothing.
        searchFragment = null;
        if (splashFragment == null) {
            //首次
            splashFragment = SplashFragment.newInstance(null, null);
            // Home style 2 selects the middle-search fragment and every other value, for example 0
            // or 1, selects the bottom-search one; the else branch repeats this rule so its lookup
            // matches the type that was loaded.
            if (DataManager.getInstance().getConfig().getHomeStyle() != 2) {
                searchFragment = HomeSearchInBottomFragment.newInstance(code, null);
            } else {
                searchFragment = HomeSearchInMiddleFragment.newInstance(code, null);
            }
            // Index 0 makes the splash fragment the shown one; the search fragment is added but
            // stays hidden until the delayed step.
            loadMultipleRootFragment(R.id.fragment_container, 0, splashFragment,
                    searchFragment);
        } else {
            //非首次
            if (DataManager.getInstance().getConfig().getHomeStyle() != 2) {
                searchFragment = findFragment(HomeSearchInBottomFragment.class);
            } else {
                searchFragment = findFragment(HomeSearchInMiddleFragment.class);
            }
        }
        // Each call posts a new runnable, so onCreate followed quickly by onNewIntent queues two,
        // each running 2000 ms after its own call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The config is read when the runnable runs, not when it is posted.
                if (!DataManager.getInstance().getConfig().isAllInitOptionsDone()) {
                    openPrivateActivity();
                } else {
                    // Reads the fields at run time, so a later showHomeFragments call changes what
                    // an earlier queued runnable shows and hides.
                    showHideFragment(searchFragment, splashFragment);
                }
            }
        }, 2000);
    }

    /**
     * 打开隐私空间页面
     */
    private void openPrivateActivity() {
        // Finishing first removes this activity from the back stack, so leaving PrivateActivity
        // does not return to the splash.
        finish();
        Intent intent=new Intent(this, PrivateActivity.class);
        Bundle bundle = new Bundle();
        // PrivateActivity hands this whole bundle to SafeMainFragment.newInstance; 0 is the value
        // set on this automatic path.
        bundle.putInt("isManstart", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
