/*
 * Shows the "option applied" screen shared by the privacy wizard steps, then reports completion
 * with an OptionEvent carrying the caller's result code and R.id.set_now. After a randomized wait
 * the title switches to the success text, and 2.5 seconds later the event is posted; the confirm
 * button posts the same event at once. Both delayed runnables go through one Handler, whose queue
 * is cleared when the view is destroyed.
 */
package com.jalmevel.magicbox.ui.fragment.privacy;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvanor.clog.LogFacade;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.OptionEvent;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class PrivacyOptionAppliedFragment extends BaseOptionFragment implements View.OnClickListener {
    private static final String TAG = "PrivacyOptionAppliedFragment";
    private String title;
    private String message;
    private int resultCode;
    private int duration;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    private Button confirmButton;
    /**
     * Holds both delayed runnables, so a single removeCallbacksAndMessages(null) cancels the
     * pending title change and the pending event together.
     */
    private Handler handler = new Handler();

    public PrivacyOptionAppliedFragment() {
        // Required empty public constructor
    }

    /**
     * The four values go under "param1" to "param4", the keys onCreate reads back, with the two
     * ints stored via putInt.
     */
    public static PrivacyOptionAppliedFragment newInstance(String title, String message, int resultCode, int duration) {
        PrivacyOptionAppliedFragment fragment = new PrivacyOptionAppliedFragment();
        Bundle args = new Bundle();
        args.putString("param1", title);
        args.putString("param2", message);
        args.putInt("param3", resultCode);
        args.putInt("param4", duration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("param1");
            message = getArguments().getString("param2");
            resultCode = getArguments().getInt("param3");
            duration = getArguments().getInt("param4");
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        contentView.setText(message);

        // A non-positive duration picks a wait of 2000 to 5000 ms; otherwise the wait is drawn
        // from 1000 ms below to 2000 ms above the given value.
        if (duration <= 0) {
            // For example, nextInt(5000) gives 0 to 4999, modulo 3001 maps that to 0 to 3000, and
            // adding 2000 gives 2000 to 5000 ms.
            duration = randomInt(2000, 5000);
        } else {
            duration = randomInt(duration - 1000, duration + 2000);
        }
        LogFacade.debug(TAG, "mDurationParam=" + duration);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.setText(R.string.option_success);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 2500 ms after the success title appears, so the total wait from
                        // view creation is duration plus 2500 ms, e.g. 3000 + 2500 = 5500 ms.
                        EventBus.getDefault().post(new OptionEvent(resultCode, R.id.set_now));
                    }
                }, 2500);
            }
        }, duration);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A screen left by its confirm button posts nothing more: the wizard has moved on.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initView(View rootView) {
        titleView = rootView.findViewById(R.id.title);
        contentView = rootView.findViewById(R.id.content);
        imageView = rootView.findViewById(R.id.image);
        confirmButton = rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                // Lets the user skip the remaining wait; it posts the same event the timer path
                // would.
                EventBus.getDefault().post(new OptionEvent(resultCode, R.id.set_now));
                break;
        }
    }

    /**
     * 生成[min, max]之间的一个随机整数
     *
     * @param min 最小整数
     * @param max 最大整数
     * @return [min, max]之间的一个随机整数
     */
    int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt(max) % (max - min + 1) + min;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_option_applied;
    }
}
