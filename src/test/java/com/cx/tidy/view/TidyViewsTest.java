/*
 * Builds each tidy view in a bare Robolectric activity: attribute sets from buildAttributeSet feed
 * the constructors, the breath score is polled, the pager gets a synthetic move, and a card laid
 * out by hand is flung while the main looper runs, so the listener's callbacks collect in one
 * list.
 */
package com.cx.tidy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cx.module.data.DataTestEnv;
import com.cx.module.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tidy views as a layout uses them: their attributes, the score counter, the still pager and a
 * card thrown out to the top left.
 */
@RunWith(RobolectricTestRunner.class)
public class TidyViewsTest {

    @Test
    public void viewsTakeTheirAttributesCountScoresAndThrowCardsOut() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RattanView rattan = new RattanView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rattanColor, "#ff43a047").addAttribute(R.attr.rattanOrientation, "vertical")
                .addAttribute(R.attr.aboveShow, "true").build());
        assertTrue(rattan.isAboveShow());
        // belowShow is left out of the attribute set and reads false.
        assertFalse(rattan.isBelowShow());
        // There is no assertion here: the step passes as long as reading progress_color and
        // setProgress(40) do not throw.
        new JProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress_color, "#ff1e88e5").build()).setProgress(40);

        BreathView breath = new BreathView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startColor, "#ffe53935").addAttribute(R.attr.endColor, "#ff43a047").build());
        breath.resetData();
        breath.addScore(-20);
        // The score is polled rather than read once: after resetData, adding -20 has to settle at
        // 80.
        DataTestEnv.await(() -> breath.getScore() == 80);

        NoSlideViewPager pager = new NoSlideViewPager(activity);
        // A move to x 300, y 10 with zero down and event times; the pager must neither intercept
        // nor consume it.
        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 10, 0);
        assertFalse(pager.onInterceptTouchEvent(swipe));
        assertFalse(pager.onTouchEvent(swipe));

        FrameLayout stack = new FrameLayout(activity);
        View card = new View(activity);
        stack.addView(card, new FrameLayout.LayoutParams(300, 400));
        stack.layout(0, 0, 800, 1000);
        // Bounds are set by hand because nothing measures these views: the card spans x 250 to 550
        // and y 300 to 700 in an 800 by 1000 parent.
        card.layout(250, 300, 550, 700);
        final List<Object> exits = new ArrayList<>();
        new FlingCardListener(card, "card", 15f, new FlingCardListener.FlingListener() {
            public void onCardExited() {
                exits.add("exited");
            }

            public void leftTopExit(Object dataObject) {
                exits.add(dataObject);
            }

            public void leftBottomExit(Object dataObject) {
            }

            public void onScroll(float scrollProgressPercent, float xProgressPercent) {
            }
        }, 10).checkViewFling(true, 100);
        // Advancing the main looper by one second lets the posted exit run and deliver its
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, exits.size());
        assertEquals("card", exits.get(1));
        // The card is 300 px wide, so a shift past -300 puts its right edge left of where its left
        // edge began.
        assertTrue(card.getTranslationX() < -300);
    }
}
