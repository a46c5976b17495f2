/*
 * Drives the photo module's screens, adapters, helpers and views from their own entry points, with
 * no app flow around them. setUp starts the test environment and a plain Activity, which serves as
 * context and parent for the views. The two listeners append to events, so tests read its latest
 * entries to see which count, selection or collection callback an action caused. day builds one
 * date's group of images, each of size 100, whose solar term and festivals come from JieqiUnit and
 * JieriUnit for that date.
 */
package com.cx.module.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cx.base.TestEnv;
import com.cx.base.ui.UIListener;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.IGroup;
import com.cx.module.photo.data.group.QueryGeocode;
import com.cx.module.photo.safebox.ui.FAQActivity;
import com.cx.module.photo.safebox.ui.LicenseActivity;
import com.cx.module.photo.safebox.ui.view.CityHandler;
import com.cx.module.photo.safebox.ui.view.EncryptDialog;
import com.cx.module.photo.safebox.ui.view.PullToRefreshLisView;
import com.cx.module.photo.ui.HYTextView;
import com.cx.module.photo.ui.PhotoTimeAdapter;
import com.cx.module.photo.ui.adapter.PhotoAdapter;
import com.cx.module.photo.utils.ImgJieRiCheckedUtil;
import com.cx.module.photo.utils.JieqiUnit;
import com.cx.module.photo.utils.JieriUnit;
import com.cx.module.photo.view.AutoAssignLinearLayout;
import com.cx.module.photo.view.EncryptDecodePhotoView;
import com.cx.module.photo.view.PhotoDelayDailog;
import com.cx.tidy.photo.ui.PhotoUICollectionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The photo module's parts that the app doesn't reach, from their own entries: the FAQ and licence
 * screens, the day-by-day photo list with its festival and solar-term marks, the photo grid, the
 * reverse geocoding of a photo's place, the province and city lists, the encrypt dialog and
 * animation, and the views' own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoLibraryPartsTest {

    /**
     * Comes from TestEnv.start; the city lists and the festival lookup use it as their context.
     */
    private Application app;
    private Activity activity;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Records selection as "selected <size> <count>" and item counts as "count <n>".
     */
    private final UIListener ui = new UIListener() {
        public void isLoading() {
        }

        public void selectChanged(long size, boolean all, int count) {
            events.add("selected " + size + " " + count);
        }

        public void dataCountChanged(int count) {
            events.add("count " + count);
        }

        public void loadFinished() {
        }
    };
    /**
     * Records the collected flag, whether the image can be collected, and its path.
     */
    private final PhotoUICollectionListener collection = (isCollection, group, canCollect, focusId, img) ->
            events.add("collect " + isCollection + " " + canCollect + " " + img.getPath());

    @Before
    public void setUp() throws Exception {
        app = TestEnv.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** One day's photos, marked with that day's solar term and festivals. */
    private static PhotoTimeAdapter.IImgHolidayGroup day(int year, int month, int dayOfMonth, int count) {
        ArrayList<ImagesModel> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Paths have no zero padding: day(2014, 1, 5, 5) gives "/sdcard/DCIM/201415_0.jpg" up
            // to "/sdcard/DCIM/201415_4.jpg".
            ImagesModel image = new ImagesModel(i, "/sdcard/DCIM/" + year + month + dayOfMonth + "_" + i + ".jpg", 0);
            image.setSize(100);
            items.add(image);
        }
        Calendar time = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1; only the date is set, so the group time
        // keeps the current time of day.
        time.set(year, month - 1, dayOfMonth);
        return new PhotoTimeAdapter.IImgHolidayGroup() {
            public int getYear() { return year; }
            public int getMonth() { return month; }
            public int getDay() { return dayOfMonth; }
            // Calendar's day of the week, where 1 is Sunday.
            public int getWeek() { return time.get(Calendar.DAY_OF_WEEK); }
            public JieqiUnit.JieqiDay getJieqi() { return JieqiUnit.getJieqi(year, month, dayOfMonth); }
            public JieriUnit.JieriDays getJieris() { return JieriUnit.getJieri(year, month, dayOfMonth); }
            public ArrayList<ImagesModel> getItems() { return items; }
            public long getGroupTime() { return time.getTimeInMillis(); }
        };
    }

    @Test
    public void faqShowsItsPageAndLicenceItsTitleEachClosedByBack() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        WebView web = faq.findViewById(R.id.webview);
        // The FAQ page loads from the app's assets; back finishes each screen.
        assertEquals("file:///android_asset/problem/m.html", shadowOf(web).getLastLoadedUrl());
        faq.findViewById(R.id.back).performClick();
        assertTrue(faq.isFinishing());

        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals(licence.getString(R.string.license_title), ((TextView) licence.findViewById(R.id.title)).getText().toString());
        licence.findViewById(R.id.back).performClick();
        assertTrue(licence.isFinishing());
    }

    @Test
    public void photoDaysShowNewestFirstWithTheirMarksAndSelectInEditMode() {
        // The days are given out of order: 5 January (5 photos), 1 October (1 photo) and 3 March
        // (2 photos).
        ArrayList<PhotoTimeAdapter.IImgHolidayGroup> days = new ArrayList<>(Arrays.asList(
                day(2014, 1, 5, 5), day(2014, 10, 1, 1), day(2014, 3, 3, 2)));
        ArrayList<String> checked = new ArrayList<>();
        PhotoTimeAdapter adapter = new PhotoTimeAdapter(activity, 300, days, checked, ui, null, collection);
        // The count reported is 3, the number of days, not the 8 photos.
        assertEquals("count 3", events.get(0));
        FrameLayout parent = new FrameLayout(activity);

        // Position 0 is 1 October, the newest day; it shows the National Day festival and hides
        // the solar-term mark.
        View national = adapter.getView(0, null, parent);
        assertEquals("国庆节", ((TextView) ((ViewGroup) national.findViewById(R.id.jieris_holiday)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, national.findViewById(R.id.jieqi_holiday).getVisibility());
        assertEquals("2014", ((TextView) national.findViewById(R.id.year)).getText().toString());
        assertEquals("10月", ((TextView) national.findViewById(R.id.month)).getText().toString());

        // 3 March has no festival, so that mark is hidden.
        View plain = adapter.getView(1, null, parent);
        assertEquals(View.GONE, plain.findViewById(R.id.jieris_holiday).getVisibility());
        assertEquals(1, adapter.getItemViewType(1));

        // Edit mode is turned on before 5 January is drawn, so its photos carry check boxes; its
        // day shows zero-padded as "05".
        adapter.setEdit(true);
        View cold = adapter.getView(2, null, parent);
        assertEquals("小寒", ((TextView) cold.findViewById(R.id.jieqi_holiday).findViewById(R.id.name)).getText().toString());
        assertEquals("05", ((TextView) cold.findViewById(R.id.day)).getText().toString());
        // Five photos fill two rows, and the second cell of the second row is photo 4, so a row
        // holds three photos.
        LinearLayout rows = (LinearLayout) ((ViewGroup) cold.findViewById(R.id.img_list_item_top_jiri)).getChildAt(6);
        assertEquals(2, rows.getChildCount());
        ((CheckBox) ((ViewGroup) rows.getChildAt(1)).getChildAt(1).findViewById(R.id.check)).setChecked(true);
        // Checking a box adds that photo's path to the list passed to the adapter. The collection
        // callback comes first, then the selection callback with size 100 and count 1.
        assertEquals(Arrays.asList("/sdcard/DCIM/201415_4.jpg"), checked);
        assertEquals("collect false true /sdcard/DCIM/201415_4.jpg", events.get(events.size() - 2));
        assertEquals("selected 100 1", events.get(events.size() - 1));
    }

    @Test
    public void photoGridMarksUploadsAndSelectsInEditMode() {
        ImagesModel sent = new ImagesModel(1, "/sdcard/DCIM/sent.jpg", 0);
        sent.setUploaded(true);
        ImagesModel kept = new ImagesModel(2, "/sdcard/DCIM/kept.jpg", 0);
        ArrayList<String> selected = new ArrayList<>();
        List<Integer> clicks = new ArrayList<>();
        // The click callback records only the type; 80 and 80 are passed as the cell size.
        PhotoAdapter adapter = new PhotoAdapter(activity, selected, 0, false, ui, (type, position) -> clicks.add(type),
                new ArrayList<>(Arrays.asList(sent, kept)), 80, 80, collection);
        FrameLayout parent = new FrameLayout(activity);
        View first = adapter.getView(0, null, parent);
        // The upload tag's drawable follows the model's uploaded flag, and outside edit mode the
        // check box is hidden and a click reports type 0.
        assertEquals(R.drawable.img_uploaded, shadowOf(first.findViewById(R.id.iv_upload_tag).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, first.findViewById(R.id.check).getVisibility());
        first.performClick();
        assertEquals(Arrays.asList(0), clicks);

        adapter.setEdit(true);
        View second = adapter.getView(1, null, parent);
        assertEquals(R.drawable.img_not_upload, shadowOf(second.findViewById(R.id.iv_upload_tag).getBackground()).getCreatedFromResId());
        ((CheckBox) second.findViewById(R.id.check)).setChecked(true);
        assertEquals(Arrays.asList("/sdcard/DCIM/kept.jpg"), selected);
        assertEquals("collect false true /sdcard/DCIM/kept.jpg", events.get(events.size() - 2));
    }

    @Test
    public void gridSelectionSizeFollowsUnchecksDeletesAndNewLists() {
        ImagesModel a = new ImagesModel(1, "/sdcard/DCIM/a.jpg", 0);
        ImagesModel b = new ImagesModel(2, "/sdcard/DCIM/b.jpg", 0);
        a.setSize(100);
        b.setSize(30);
        PhotoAdapter grid = new PhotoAdapter(activity, new ArrayList<>(), 0, true, ui, (type, position) -> { },
                new ArrayList<>(Arrays.asList(a, b)), 80, 80, collection);
        // a is checked and b is left unchecked, so the selected size is a's 100.
        grid.check(a, true);
        grid.check(b, false);
        assertEquals(100, grid.getSelectedSize());
        // Removing a deleted photo also drops it from the selection and its size from the total.
        grid.refreshDeleteData(new ArrayList<>(Arrays.asList(a)));
        assertTrue(grid.getSelectedList().isEmpty());
        assertEquals(0, grid.getSelectedSize());
        // Setting the selection by path recomputes the size from the models: b's 30.
        grid.setSelectedList(new ArrayList<>(Arrays.asList(b.getPath())));
        assertEquals(30, grid.getSelectedSize());
        assertEquals(Arrays.asList(b), grid.getSelectedModelList());
    }

    @Test
    public void photoDaysReloadWithoutDuplicatesAndAreAllSelectedAfterADelete() {
        // Records only the all-selected flag of each selection change.
        List<Boolean> all = new ArrayList<>();
        UIListener allUi = new UIListener() {
            public void isLoading() { }
            public void selectChanged(long size, boolean isAll, int count) { all.add(isAll); }
            public void dataCountChanged(int count) { }
            public void loadFinished() { }
        };
        PhotoTimeAdapter.IImgHolidayGroup first = day(2014, 3, 3, 2), second = day(2014, 3, 4, 1);
        ArrayList<PhotoTimeAdapter.IImgHolidayGroup> days = new ArrayList<>(Arrays.asList(first, second));
        PhotoTimeAdapter adapter = new PhotoTimeAdapter(activity, 300, days, new ArrayList<>(), allUi, null, collection);
        // 3 is 2 photos on the first day plus 1 on the second.
        assertEquals(3, adapter.getImagesModels().size());
        // Showing the same days twice more must not add their photos again.
        adapter.showData(days);
        adapter.showData(days);
        assertEquals(3, adapter.getImagesModels().size());
        HashMap<IGroup<ImagesModel>, ArrayList<ImagesModel>> gone = new HashMap<>();
        gone.put(first, new ArrayList<>(first.getItems().subList(0, 1)));
        // The removal takes the first photo out of the first day's own item list, so
        // first.getItems().get(0) below reads the photo that was second. 200 is therefore the two
        // remaining photos at 100 each, all of them checked.
        adapter.removeSelectedDataOnUI(gone);
        adapter.setCheckList(new ArrayList<>(Arrays.asList(first.getItems().get(0).getPath(), second.getItems().get(0).getPath())));
        assertEquals(200, adapter.getCheckSize());
        assertTrue(all.get(all.size() - 1));
    }

    @Test
    public void placeOfAPhotoIsNamedByTheGeocoderOrByItsCoordinates() throws Exception {
        List<String> districts = new ArrayList<>();
        // Collects "<query_model> <query_district>" from each result message posted to the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                districts.add(msg.getData().getString("query_model") + " " + msg.getData().getSerializable("query_district"));
            }
        };
        new QueryGeocode("22.53:113.93", handler).doWork();
        // This point gets no place name, so the result falls back to its coordinates, "10.0° N,
        // 10.0° E".
        new QueryGeocode("10.0:10.0", handler).doWork();
        // where the locale writes a decimal comma, the place is still found
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the finally block restores the default
        // so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            new QueryGeocode("22.53:113.93", handler).doWork();
        } finally {
            Locale.setDefault(locale);
        }
        // The three results queued on the main looper are delivered here, in order.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("22.53:113.93 深圳市 南山区", "10.0:10.0 10.0° N, 10.0° E",
                "22.53:113.93 深圳市 南山区"), districts);
    }

    @Test
    public void provincesAndTheirCitiesComeFromAreaJson() {
        CityHandler cities = new CityHandler(app);
        // The data must be loaded before any of the queries below.
        cities.loadAllCityData();
        assertEquals(Arrays.asList("北京市", "广东省", "浙江省"), cities.getProvinces());
        // The short name "广东" finds "广东省", index 1.
        int guangdong = cities.getIndexOf("广东");
        assertEquals(1, guangdong);
        assertEquals(Arrays.asList("广州市", "深圳市", "珠海市"), cities.getCity(cities.getProvinceCodeList().get(guangdong)));
        // getCityCodeList takes no province, and after getCity it is expected to hold that
        // province's city codes, so it is read after getCity.
        assertEquals(Arrays.asList("440100", "440300", "440400"), cities.getCityCodeList());
    }

    @Test
    public void festivalsOfADayComeFromThePolicyBySolarOrLunarDate() {
        Calendar national = Calendar.getInstance();
        national.set(2014, Calendar.OCTOBER, 1);
        assertEquals("国庆节", ImgJieRiCheckedUtil.timeOnJieRiConmon(app, national));
        Calendar springFestival = Calendar.getInstance();
        springFestival.set(2014, Calendar.JANUARY, 31);
        // 31 January 2014 has to be found by the lunar date; 1 October by the solar one.
        assertEquals("春节", ImgJieRiCheckedUtil.timeOnJieRiConmon(app, springFestival));
        Calendar plain = Calendar.getInstance();
        plain.set(2014, Calendar.MARCH, 3);
        assertNull(ImgJieRiCheckedUtil.timeOnJieRiConmon(app, plain));
    }

    @Test
    public void encryptDialogTellsTheEndAndLetsBackOnlyWhenAllowed() {
        EncryptDialog dialog = new EncryptDialog(activity, true);
        dialog.show();
        dialog.setShowText("3/10");
        TextView text = dialog.findViewById(R.id.encrypt_anim_view);
        assertEquals("3/10", text.getText().toString());
        List<String> backs = new ArrayList<>();
        dialog.setOnBackPressListener(() -> backs.add("back"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While back is not allowed the key is not consumed and the listener is not called; once
        // it is allowed, both happen.
        assertFalse(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        dialog.setAllowBack(true);
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(Arrays.asList("back"), backs);
        // Dismissing switches the text to "加密完成" and closes the dialog.
        dialog.dimissDialog();
        assertEquals("加密完成", text.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void encryptAnimationStartsOnceMeasuredAndStopsOnRequest() throws Exception {
        EncryptDecodePhotoView view = new EncryptDecodePhotoView(activity, null);
        List<String> states = new ArrayList<>();
        view.setListener(new PhotoDelayDailog.AnimationStateListener() {
            public void initSuccess() { states.add("init"); }
            public void destroy() { states.add("destroy"); }
            public void stop() { states.add("stop"); }
        });
        // The animation is asked for before the view has a size, and half a second later nothing
        // has happened.
        view.setAnimation(EncryptDecodePhotoView.AnimationState.ENCRYPT);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(states.isEmpty());
        activity.setContentView(view, new ViewGroup.LayoutParams(1080, 1200));
        // Once the view is attached and measured, the next idle brings the init callback.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("init"), states);
        // Waits until the view's animation flag is up.
        TestEnv.until(() -> view.isDoingAnimation.get());
        view.setAnimation(EncryptDecodePhotoView.AnimationState.STOP);
        // The stop callback may take a while, so the test sleeps and idles the main looper in
        // turns, giving up after 100 rounds (about five seconds of sleep).
        for (int i = 0; i < 100 && !states.contains("stop"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(Arrays.asList("init", "stop"), states);
        assertFalse(view.isDoingAnimation.get());
    }

    @Test
    public void viewsKeepTheirOwnRules() {
        HYTextView hy = new HYTextView(activity);
        assertNotNull(hy.getTypeface());
        // The view sets its own typeface, not the default one.
        assertNotEquals(Typeface.DEFAULT, hy.getTypeface());

        PullToRefreshLisView list = new PullToRefreshLisView(activity);
        assertTrue(list.canPullDown());
        assertFalse(list.canPullUp());

        AutoAssignLinearLayout bar = new AutoAssignLinearLayout(activity);
        // Three children, 40 pixels wide each; the third is then hidden.
        for (int i = 0; i < 3; i++) {
            bar.addView(new View(activity), new LinearLayout.LayoutParams(40, 40));
        }
        bar.getChildAt(2).setVisibility(View.GONE);
        activity.setContentView(bar);
        ShadowLooper.idleMainLooper();
        int screen = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The two visible children share the screen width, half each, so a 480-pixel display gives
        // 240 each; the hidden child keeps its 40.
        assertEquals(screen / 2, bar.getChildAt(0).getLayoutParams().width);
        assertEquals(screen / 2, bar.getChildAt(1).getLayoutParams().width);
        assertEquals(40, bar.getChildAt(2).getLayoutParams().width);
    }
}
