/*
 * Robolectric tests of the search home's box: typed text goes to a web search shown in the front
 * fragment, or to PrivateActivity when it is the safety code and the time window allows it.
 * searchHome() runs before each test: it sets up a user whose safety code is 1234, opens
 * HomeActivity and keeps the activity and its search_key box. The tests idle the main looper after
 * acting, so the fragment change that a search posts has happened before front() and urlOf() are
 * read.
 */
package com.jalmevel.magicbox.ui.fragment.base;

import static android.os.Looper.getMainLooper;
import static com.jalmevel.magicbox.StartEnv.clock;
import static com.jalmevel.magicbox.StartEnv.front;
import static com.jalmevel.magicbox.StartEnv.home;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static com.jalmevel.magicbox.StartEnv.urlOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.config.ValidTime;
import com.jalmevel.magicbox.ui.activity.HomeActivity;
import com.jalmevel.news.fragment.NewsMainFragment;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search box of the search home: a web search, or the private space for the safety code. */
@RunWith(RobolectricTestRunner.class)
public class BaseHomeFragmentTest {

    private HomeActivity home;
    private EditText box;

    @Before
    public void searchHome() throws Exception {
        newUser().setAllInitOptionsDone(true).setSafeCode("1234");
        home = home(null).get();
        box = home.findViewById(R.id.search_key);
    }

    @Test
    public void textIsSearchedOnTheWebFromTheButtonOrTheKeyboard() {
        // A space becomes + in the query, so "hello world" gives wd=hello+world.
        box.setText("hello world");
        home.findViewById(R.id.search_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("https://www.baidu.com/s?wd=hello+world", urlOf(front(home)));
        assertEquals("", box.getText().toString());

        box.setText("天气");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle();
        // Non-ASCII text is percent-encoded as UTF-8 bytes: the two characters give six escapes.
        assertEquals("https://www.baidu.com/s?wd=%E5%A4%A9%E6%B0%94", urlOf(front(home)));
    }

    @Test
    public void aRecreatedSearchHomeKeepsOneNewsList() {
        ActivityController<HomeActivity> again = home(null);
        // recreate() tears the activity down and builds it again with its saved fragments. The two
        // seconds let posted work finish before the news lists are counted.
        again.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        int news = 0;
        for (Fragment f : front(again.get()).getChildFragmentManager().getFragments()) {
            if (f instanceof NewsMainFragment) news++;
        }
        assertEquals(1, news);
    }

    @Test
    public void anEmptyBoxDoesNothing() {
        Fragment searchHome = front(home);
        home.findViewById(R.id.search_button).performClick();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle();
        // assertSame requires the very same search home to still be in front, so nothing was
        // replaced.
        assertSame(searchHome, front(home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theSafetyCodeOpensThePrivateSpaceOnlyInsideItsTimeWindow() {
        box.setText("1234");
        home.findViewById(R.id.search_button).performClick();
        // getNextStartedActivity also takes the intent off Robolectric's queue, so the later
        // assertNull sees only what the second search starts.
        assertEquals("com.jalmevel.magicbox.ui.activity.PrivateActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", box.getText().toString());

        DataManager.getInstance().getConfig().setValidTimeEnabled(true);
        DataManager.getInstance().getTimeWindows().add(new ValidTime(8, 0, 9, 0));
        // The window is 8:00 to 9:00, and clock(10, 30) sets the time to 10:30, outside it. The
        // zone it returns is put back as the default in finally, even if the click throws.
        TimeZone zone = clock(10, 30);
        try {
            box.setText("1234");
            home.findViewById(R.id.search_button).performClick();
        } finally {
            TimeZone.setDefault(zone);
        }
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Outside the window the code is searched on the web like any other text, and the box is
        // still emptied.
        assertEquals("https://www.baidu.com/s?wd=1234", urlOf(front(home)));
        assertEquals("", box.getText().toString());
    }
}
