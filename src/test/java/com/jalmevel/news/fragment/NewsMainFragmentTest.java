/*
 * Starts HomeActivity through StartEnv for a new user whose init options are all done, then checks
 * the news section. The tips view hides when tapped, and the backend's categories become tabs and
 * are saved in the XDb database. The current tab's list loads ten items per page, grows on a pull
 * up at its end and resets on a pull down at its top. The helpers find the current page's
 * RecyclerView through NewsPagerAdapter.currentFragment, fake drag gestures with touch events, and
 * search Backend's recorded report requests, while until waits out the asynchronous loading.
 */
package com.jalmevel.news.fragment;

import static android.os.Looper.getMainLooper;
import static com.jalmevel.magicbox.StartEnv.front;
import static com.jalmevel.magicbox.StartEnv.home;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static com.cx.base.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.activity.HomeActivity;
import com.jalmevel.news.config.HttpConfig;
import com.jalmevel.news.fragment.fragmentAdapter.NewsPagerAdapter;
import com.jalmevel.news.model.NewsModel;
import com.jalmevel.news.model.TitleCategory;
import com.jalmevel.news.recyclerview.adapters.MainAdapter;
import com.jalmevel.news.ui.WebActivity;
import com.jalmevel.news.utils.XDbOpenHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The news feed under the search home of a first start. */
@RunWith(RobolectricTestRunner.class)
public class NewsMainFragmentTest {

    @Test
    public void theBackendsCategoriesBecomeTabsWhoseNewsPagesAndRefreshes() throws Exception {
        newUser().setAllInitOptionsDone(true);
        HomeActivity home = home("first").get();
        View tips = home.findViewById(R.id.infoTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        assertEquals(View.GONE, tips.getVisibility());

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        until(() -> tabs.getTabCount() == 4);
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("体育", tabs.getTabAt(3).getText());
        assertEquals(4, XDbOpenHelper.getDb().findAll(TitleCategory.class).size());

        MainAdapter news = (MainAdapter) list(home).getAdapter();
        until(() -> news.getModels() != null && news.getModels().size() == 10);
        // Titles are the category's name followed by 新闻 and a running number, and the reorder test
        // below relies on that pattern.
        assertEquals("推荐新闻 1", ((NewsModel) news.getModels().get(0)).title);
        list(home).scrollToPosition(9);
        // Idling the main looper lets the scroll settle before the gesture is dispatched.
        shadowOf(getMainLooper()).idle();
        pull(home, -400);  // up at the end: the next page
        // A page adds ten more items, so 10 becomes 20.
        until(() -> news.getModels().size() == 20);
        list(home).scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        pull(home, 400);  // down at the top: the first page again
        // The refresh replaces the list with the first page, which brings it back to 10.
        until(() -> news.getModels().size() == 10);
    }

    @Test
    public void aReorderedCategoryReplyKeepsEachTabWithItsOwnNews() throws Exception {
        newUser().setAllInitOptionsDone(true);
        HomeActivity home = home(null).get();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        ViewPager pager = home.findViewById(R.id.viewPager);
        until(() -> tabs.getTabCount() == 4 && list(home) != null
                && ((MainAdapter) list(home).getAdapter()).getModels() != null);
        NewsMainFragment main = (NewsMainFragment) front(home).getChildFragmentManager().findFragmentByTag("news");
        // The reply puts 体育 first and 推荐 second, swapping them against the tab order shown before.
        main.onSuccess(HttpConfig.POST_CATE_DATA_TYPE, "{\"cate_list\":[{\"id\":4,\"name\":\"体育\",\"index\":0},"
                + "{\"id\":1,\"name\":\"推荐\",\"index\":1},{\"id\":2,\"name\":\"科技\",\"index\":2}]}");
        // The pages are rebuilt after the reply, so the test waits for a list with models again.
        until(() -> list(home) != null && ((MainAdapter) list(home).getAdapter()).getModels() != null);
        NewsModel first = (NewsModel) ((MainAdapter) list(home).getAdapter()).getModels().get(0);
        // The first item's title has to start with the current tab's name, so after the reorder a
        // page never shows another category's news.
        assertEquals(tabs.getTabAt(pager.getCurrentItem()).getText() + "新闻 1", first.title);
    }

    @Test
    public void aTappedNewsItemOpensItsPageAndIsReported() throws Exception {
        newUser().setAllInitOptionsDone(true);
        HomeActivity home = home(null).get();
        until(() -> list(home) != null && list(home).findViewHolderForAdapterPosition(0) != null
                && ((MainAdapter) list(home).getAdapter()).getModels() != null);
        list(home).findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // The tapped model travels as a Serializable extra named data, and WebActivity is then
        // built from that same intent.
        NewsModel model = (NewsModel) open.getSerializableExtra("data");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        // The page must load the model's detaUrl into its web view.
        assertEquals(model.detaUrl, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Waits until a request with this item's apk_org and type 9 has reached the report path.
        until(() -> reported(model.apkOrg));
    }

    /**
     * Returns null until the pager's adapter, its current fragment and that fragment's view all
     * exist, so it can be polled inside until without throwing.
     */
    private static RecyclerView list(HomeActivity home) {
        NewsPagerAdapter pages = (NewsPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter();
        return pages == null || pages.currentFragment == null || pages.currentFragment.getView() == null ? null
                : (RecyclerView) pages.currentFragment.getView().findViewById(R.id.news_list);
    }

    /**
     * Sends a down, two moves and an up to the list's parent, all at x 100 and 10 ms apart; for dy
     * -400 the y values are 300, 100, -100 and -100, which is a drag upward.
     */
    private static void pull(HomeActivity home, int dy) {
        View layout = (View) list(home).getParent();
        long t = SystemClock.uptimeMillis();
        // The last move and the up share their end point, so the release happens exactly where the
        // drag stopped.
        int[] ys = {300, 300 + dy / 2, 300 + dy, 300 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    /**
     * Scans every recorded request on the report path and rethrows any exception from Backend
     * unchecked, so the helper fits inside until.
     */
    private static boolean reported(String apkOrg) {
        try {
            for (Map<String, String> report : Backend.received("ky.feed.example/app/usual/report/")) {
                if (apkOrg.equals(report.get("apk_org")) && "9".equals(report.get("type"))) return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
