/*
 * Displays the final result of an option flow and reports completion on the default EventBus.
 * onCreate unpacks title, content, image resource and base duration. initView binds the views and
 * the confirm listener. onCreateView then fills the content and image and schedules the timed
 * title reveal and event on one Handler. Both that timer and the button lead to the same
 * OptionDoneEvent, and onDestroyView drops whatever is still queued.
 */
package com.jalmevel.magicbox.ui.fragment.options;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvanor.clog.LogFacade;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.OptionDoneEvent;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

/**
 * Result screen: the title appears only after a delay, then an OptionDoneEvent is posted 2.5 s
 * later. The confirm button posts the same event at once.
 */
public class OptionAppliedFragment extends BaseOptionFragment implements View.OnClickListener {
    private static final String logTag = OptionAppliedFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * The title is held here and shown only when the first delayed runnable fires. The content is
     * shown immediately.
     */
    private String title, content;
    private int imageResId;
    private int durationMs;

    private Button confirmButton;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. Both
     * delayed posts and the removal in onDestroyView use this one instance.
     */
    private Handler handler = new Handler();

    public static OptionAppliedFragment newInstance(String param1, String param2, int param3, int param4) {
        OptionAppliedFragment fragment = new OptionAppliedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, param3);
        args.putInt(ARG_PARAM4, param4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, title and content stay null and both ints stay 0, which later
            // selects the random 2000 to 5000 ms delay.
            this.title = getArguments().getString(ARG_PARAM1);
            this.content = getArguments().getString(ARG_PARAM2);
            this.imageResId = getArguments().getInt(ARG_PARAM3);
            this.durationMs = getArguments().getInt(ARG_PARAM4);
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        // contentView and imageView must already be bound by initView when this runs.
        this.contentView.setText(this.content);
        this.imageView.setImageResource(imageResId);
        // Trace: 0 gives randomBetween(2000, 5000). 5000, as the safe code screen passes, gives
        // nextInt(7000) % 3001 + 4000, that is 4000 to 7000 ms. The result is written back to
        // durationMs, so a later onCreateView on this instance starts from the randomized value.
        if (durationMs <= 0)
            durationMs = randomBetween(2000, 5000);
        else
            durationMs = randomBetween(durationMs - 1000, durationMs + 2000);

        LogFacade.debug(logTag, "mDurationParam=" + durationMs);

        // Nested delays put the event at durationMs + 2500 ms after this call. For example, a
        // delay of 3000 ms posts it at about 5500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OptionDoneEvent());
                    }
                },2500);

            }
        }, durationMs);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A screen left by its confirm button posts nothing more: the wizard has moved on.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_option_applied;
    }

    @Override
    protected void initView(View view) {
        titleView = view.findViewById(R.id.title);
        contentView = view.findViewById(R.id.content);
        imageView = view.findViewById(R.id.image);

        confirmButton = view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Posting here does not cancel the timed runnables. They are removed only when
        // onDestroyView runs.
        if (v.getId() == R.id.confirm_button) {
            EventBus.getDefault().post(new OptionDoneEvent());
        }
    }

    /**
     * The second argument acts as the upper bound. nextInt(5000) % 3001 + 2000 yields 2000 to
     * 5000. max must be positive or nextInt throws.
     */
    int randomBetween(int min, int max) {
        Random random = new Random();
        return random.nextInt(max) % (max - min + 1) + min;
    }


}
