/*
 * Exercises parts of the news library under Robolectric. ApkHelper's singleton starts installer
 * and uninstaller activities and relays package broadcasts to its registered listeners. Two
 * BaseItemAnimator subclasses are driven through a real RecyclerView, using a small local adapter
 * whose rows are either plain or animate themselves. WebAdHolder loads ad HTML into a WebView and
 * sends show and click reports, which the tests read back through Backend.received while polling
 * with until. The singleton field is cleared after each test, so no helper state carries over to
 * the next one.
 */
package com.jalmevel.news;

import static com.cx.base.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cx.base.TestEnv;
import com.jalmevel.magicbox.R;
import com.jalmevel.news.model.HandleUrlModel;
import com.jalmevel.news.model.NewsModel;
import com.jalmevel.news.recyclerview.adapters.itemholder.WebAdHolder;
import com.jalmevel.news.recyclerview.animators.BaseItemAnimator;
import com.jalmevel.news.recyclerview.animators.SlideInRightAnimator;
import com.jalmevel.news.recyclerview.animators.SlideInUpAnimator;
import com.jalmevel.news.recyclerview.animators.holder.AnimateViewHolder;
import com.jalmevel.news.utils.ApkHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Backend;

/**
 * The news library's APK helper (installer and uninstaller screens, package listeners, opening an
 * app), its item animators, which slide rows in and out and let a row animate itself, and the web ad card
 * with its show and click reports.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsLibraryPartsTest {

    /** The helper keeps the test's application and listeners: none is left set. */
    @After
    public void tearDown() throws Exception {
        // setAccessible lets the test write the field whatever its access is, and nulling it makes
        // the next getInstance build a new helper with the next test's application.
        Field single = ApkHelper.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
    }

    @Test
    public void apkHelperOpensTheSystemScreensAndTellsPackageChanges() throws Exception {
        Application app = TestEnv.start();
        ApkHelper helper = ApkHelper.getInstance(app);
        List<String> heard = new ArrayList<>();
        ApkHelper.InstallListener installed = pkg -> heard.add("+" + pkg);
        helper.registListener(installed);
        // The same listener is registered twice, yet the list heard at the end holds only one
        // +com.example.notes entry, so the second registration adds no second call.
        helper.registListener(installed);
        helper.registUninstallListener(pkg -> heard.add("-" + pkg));

        // The file is never created; only the intent's uri, which is built from this path, gets
        // compared.
        helper.installApp(new File(Environment.getExternalStorageDirectory(), "Download/notes.apk").getPath(), 0, "便签", "com.example.notes");
        // Idling the main looper runs whatever the helper posted, before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected uri replaces the external storage directory with the provider's external
        // segment and keeps Download/notes.apk after it.
        assertEquals("content://com.jalmevel.magicbox.fileprovider/external/Download/notes.apk", install.getDataString());
        // Comparing the whole flag set means that no further flag may be added to the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());

        // The package travels as a package: uri, and the helper must take the bare name out of it
        // to produce the +com.example.notes entry.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        ShadowLooper.idleMainLooper();
        helper.uninstallAppByPackageName("com.example.notes");
        ShadowLooper.idleMainLooper();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        // The removal broadcast has to reach the uninstall listener in the same way, which gives
        // the -com.example.notes entry.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("+com.example.notes", "-com.example.notes"), heard);

        // com.example.notes counts as not installed despite the added broadcast above, so this
        // answer does not come from those broadcasts.
        assertTrue(helper.isAppInstalled(app.getPackageName()));
        assertFalse(helper.isAppInstalled("com.example.notes"));
        assertFalse(helper.openApp("com.example.notes"));
        assertTrue(helper.openApp(app.getPackageName()));
        // Opening the app's own package starts an intent that carries showDialog set to true.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("showDialog", false));
    }

    /**
     * An adapter of fixed-height text rows. Items that start with self get view type 1 and a
     * SelfAnimated holder, and every such holder logs into the one shared selfAnimated list.
     */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        final List<String> selfAnimated = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // A fixed 50 px height keeps all the rows inside the 800 px list, so every child gets
            // laid out.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return viewType == 0 ? new RecyclerView.ViewHolder(view) {
            } : new SelfAnimated(view, selfAnimated);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).startsWith("self") ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Implements AnimateViewHolder, so the animators hand the add and remove steps to this holder.
     * Each step logs its name, and the main steps fade alpha while passing on the animator's
     * listener, so the animator hears when the fade ends.
     */
    private static class SelfAnimated extends RecyclerView.ViewHolder implements AnimateViewHolder {
        private final List<String> calls;

        SelfAnimated(View view, List<String> calls) {
            super(view);
            this.calls = calls;
        }

        public void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
            calls.add("preRemove");
        }

        public void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
            calls.add("preAdd");
            // Alpha starts at 0, so the add step's fade to 1 has something to animate.
            holder.itemView.setAlpha(0);
        }

        public void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener) {
            calls.add("remove");
            android.support.v4.view.ViewCompat.animate(holder.itemView).alpha(0).setListener(listener).start();
        }

        public void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener) {
            calls.add("add");
            android.support.v4.view.ViewCompat.animate(holder.itemView).alpha(1).setListener(listener).start();
        }
    }

    /**
     * Attaches the given animator, sets the list as the activity's content at 400 by 800, and
     * idles the looper so the first two rows are laid out before the test changes the data.
     */
    private static RecyclerView list(Activity activity, Rows rows, BaseItemAnimator animator) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(animator);
        list.setAdapter(rows);
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void addedRowSlidesInFromTheRightAndSettles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rows rows = new Rows();
        RecyclerView list = list(activity, rows, new SlideInRightAnimator());
        rows.items.add("c");
        rows.notifyItemInserted(2);
        // Measuring and laying out by hand runs the pending insert at once, so the new row can be
        // read before its animation moves it.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        View added = list.getChildAt(2);
        // SlideInRightAnimator starts the added row one root-view width to the right, and the
        // delta of 0 makes the match exact.
        assertEquals(added.getRootView().getWidth(), added.getTranslationX(), 0);
        assertTrue(list.getItemAnimator().isRunning());
        // Two seconds of looper time must be enough for the slide to end, which the isRunning
        // check then confirms.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, added.getTranslationX(), 0);
        assertFalse(list.getItemAnimator().isRunning());
    }

    @Test
    public void rowThatAnimatesItselfIsLeftToDoSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rows rows = new Rows();
        RecyclerView list = list(activity, rows, new SlideInUpAnimator());
        rows.items.add("self");
        rows.notifyItemInserted(2);
        // The add has to finish before the remove starts, so the recorded calls keep the add and
        // remove steps apart.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        rows.items.remove(2);
        rows.notifyItemRemoved(2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // This order shows that SlideInUpAnimator called the holder's own pre step before each
        // main step, for both the add and the remove.
        assertEquals(Arrays.asList("preAdd", "add", "preRemove", "remove"), rows.selfAnimated);
        assertFalse(list.getItemAnimator().isRunning());
        // After the removed row has finished animating out, only the two original rows remain.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void webAdCardShowsTheAdsHtmlInItsFirstWebView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebAdHolder card = new WebAdHolder(R.layout.web_ad_holder_layout, new FrameLayout(activity), 2, activity);
        NewsModel ad = new NewsModel();
        // An anchor tag serves as the ad HTML, and its href is later passed through the WebView
        // client to act as a click.
        ad.imageOne = "<a href=\"https://ad.example/\">广告</a>";
        card.refreshData(ad, 0);
        WebView first = card.itemView.findViewById(R.id.wb_view1);
        // The shadow keeps the last loadDataWithBaseURL call, whose data must be the HTML
        // unchanged.
        assertEquals(ad.imageOne, shadowOf(first).getLastLoadDataWithBaseURL().data);
        assertTrue(first.getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, card.itemView.findViewById(R.id.wb_view2).getVisibility());
    }

    /** The ad's show and click report urls, here on the stand-in feed host, which keeps each request. */
    private static NewsModel reportedAd(int source, String show, String click) {
        NewsModel ad = new NewsModel();
        ad.imageOne = "<a href=\"https://ad.example/\">广告</a>";
        // cateId comes from the source, so 907 or 910 here, and each report test removes that key
        // from NewsContext.reportUrls when it ends.
        ad.cateId = 900 + source;
        ad.fromSource = source;
        // Handle type 1 holds the show url and type 2 the click url, each in its own list of one
        // item.
        ad.handleUrls.add(new HandleUrlModel(1, new ArrayList<>(Arrays.asList(show))));
        ad.handleUrls.add(new HandleUrlModel(2, new ArrayList<>(Arrays.asList(click))));
        return ad;
    }

    /**
     * Wraps Backend.received so it can be used inside until's lambda, rethrowing any exception as
     * an IllegalStateException.
     */
    private static List<Map<String, String>> received(String hostAndPath) {
        try {
            return Backend.received(hostAndPath);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void adShownAgainAfterScrollingBackIsReportedOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebAdHolder card = new WebAdHolder(R.layout.web_ad_holder_layout, new FrameLayout(activity), 2, activity);
        // The show url has a ts query value, but requests are counted by host and path only, so
        // that value does not affect the check.
        NewsModel ad = reportedAd(7, "http://ky.feed.example/ad7/show/?ts=.UTC_TS.", "http://ky.feed.example/ad7/click/");
        card.refreshData(ad, 0);
        // Binding the same ad a second time mirrors scrolling back to it, and it may still produce
        // at most one show report.
        card.refreshData(ad, 0);
        // the click, sent after both shows, marks when the shows have gone out
        WebView first = card.itemView.findViewById(R.id.wb_view1);
        // Passing the ad's href to shouldOverrideUrlLoading acts as a tap on the link.
        shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "https://ad.example/");
        until(() -> received("ky.feed.example/ad7/click/").size() == 1);
        // The extra 300 ms gives any duplicate show report time to arrive before the count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, received("ky.feed.example/ad7/show/").size());
        // Removes the ad's key so that later tests start without it.
        NewsContext.reportUrls.remove(ad.cateId);
    }

    @Test
    public void clickOnSource10AdIsReportedWithThePointItWasTouchedAt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebAdHolder card = new WebAdHolder(R.layout.web_ad_holder_layout, new FrameLayout(activity), 2, activity);
        NewsModel ad = reportedAd(10, "http://ky.feed.example/ad10/show/", "http://ky.feed.example/ad10/click/?c=ad");
        card.refreshData(ad, 0);
        // a point whose encoded form runs past one 76-character line
        card.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 123.45f, 67.89f, 0));
        WebView first = card.itemView.findViewById(R.id.wb_view1);
        shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "https://ad.example/");
        until(() -> received("ky.feed.example/ad10/click/").size() == 1);
        String point = received("ky.feed.example/ad10/click/").get(0).get("c");
        // The first five characters, the length of "ad.05", are skipped, and the rest is decoded
        // as Base64 into a JSON object; the DEFAULT flag accepts the line break in a long value.
        JSONObject sent = new JSONObject(new String(Base64.decode(point.substring("ad.05".length()), Base64.DEFAULT)));
        // A tolerance of 0.01 allows for the rounding of the float touch coordinates into doubles.
        assertEquals(123.45, sent.getDouble("down_x"), 0.01);
        assertEquals(67.89, sent.getDouble("down_y"), 0.01);
        NewsContext.reportUrls.remove(ad.cateId);
    }
}
