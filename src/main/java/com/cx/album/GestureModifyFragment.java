/*
 * Lets the user change the current album's unlock pattern in three drawn steps: confirm the old
 * pattern, draw a new one, then draw it again. Each finished gesture from the lock view goes to
 * verifyOldGesture until oldGestureVerified is set, and to saveNewGesture after that. Between the
 * second and third steps, newGesture holds the first drawing of the new pattern. A repeated
 * pattern is written as encrypted JSON to the album's config file, copied into the in-memory
 * config and handed to cloud sync, and a delayed task then returns to the settings screen. Delayed
 * tasks posted on the lock view reset it between attempts, and they are cancelled or reposted
 * around pause, resume, view destruction and back presses.
 */
package com.cx.album;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx.base.CXFragment;
import com.cx.base.utils.CXDisplayUtil;
import com.cx.base.utils.GestureUtils;
import com.cx.base.CXApplication;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.safebox.ui.IGestureFragmentCallback;
import com.cx.module.photo.safebox.ui.view.GestureLockViewGroup;
import com.cx.module.photo.ui.TitleStyles;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXAESUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONObject;

public class GestureModifyFragment extends CXFragment implements View.OnClickListener {
    private IGestureFragmentCallback callback;

    /**
     * Delay before the lock view is reset after each checked gesture, so the user briefly sees the
     * outcome; successDelayMs is how long the success message stays before the switch back to
     * settings.
     */
    private final int resetDelayMs = 380;
    private final int successDelayMs = 1000;
    /**
     * A new pattern needs at least this many points: a three-point pattern such as [1, 2, 3] is
     * refused, while [1, 2, 3, 5] passes on to the first-entry step.
     */
    private final int minPointCount = 4;

    private View rootView;
    private TextView checkHintView;
    private TextView errorHintView;
    private GestureLockViewGroup gestureLockView;

    private Resources resources;
    /**
     * Both tasks are created once and reused, so removeCallbacks can cancel a pending post by
     * passing the same instance.
     */
    private Runnable resetTouchRunnable;
    private Runnable successRunnable;
    /**
     * True from a successful save until the switch back runs; while set, back presses are
     * swallowed and onResume reposts the switch.
     */
    private boolean successShown;
    private boolean oldGestureVerified;
    /**
     * Null means the next long-enough gesture is the first entry of the new pattern; otherwise the
     * next gesture must equal this string.
     */
    private String newGesture;

    public GestureModifyFragment() {
    }

    public static GestureModifyFragment newInstance(Bundle bundle) {
        GestureModifyFragment fragment = new GestureModifyFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so it is detached from its old parent
        // before being returned again, because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            resources = getResources();
            rootView = inflater.inflate(R.layout.fragment_gesture_modify, null);
            View transformView = rootView.findViewById(R.id.title_content);
            TitleStyles.TitleViews titleView = TitleStyles.transformView(getActivity(), transformView);
            titleView.setTitle(getString(R.string.tv_gesture_modify_title));
            titleView.setOnBack(this);

            checkHintView = (TextView) rootView.findViewById(R.id.tv_gesture_modify_check_hint);
            errorHintView = (TextView) rootView.findViewById(R.id.tv_gesture_modify_error_hint);
            errorHintView.setVisibility(View.INVISIBLE);

            gestureLockView = (GestureLockViewGroup) rootView.findViewById(R.id.glvg_gesture_modify_lock);
            gestureLockView.setOnGestureCheckListener(new GestureLockViewGroup.OnGestureCheckListener() {
                @Override
                public void onPointChecked(int id) {
                }

                @Override
                public boolean onGestureDone(List<Integer> checkedList) {
                    if (oldGestureVerified) {
                        return saveNewGesture(checkedList);
                    } else {
                        return verifyOldGesture(checkedList);
                    }
                }
            });
        }
        // Each new view restarts the flow at verifying the old pattern, even when the inflated
        // view is reused.
        oldGestureVerified = false;
        newGesture = null;
        successShown = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement IGestureFragmentCallback, or this cast throws; gestures
        // rely on callback being set here.
        callback = (IGestureFragmentCallback) getActivity();
    }

    /**
     * Compares the drawn pattern with the current config's pattern. A match moves on to the
     * new-pattern step and a mismatch shows the error text, and the lock view is reset in both
     * cases.
     */
    private boolean verifyOldGesture(List<Integer> checkedList) {
        // Patterns are compared as List.toString(), e.g. "[1, 5, 9]", the form in which
        // GestureConfigManager stores them.
        boolean verified = callback.getGestureConfig().getGesture().equals(
                checkedList.toString());
        if (verified) {
            oldGestureVerified = true;
            checkHintView.setText(R.string.tv_gesture_modify_new_hint);
            errorHintView.setVisibility(View.INVISIBLE);
        } else {
            errorHintView.setText(R.string.tv_gesture_modify_error_hint);
            errorHintView.setVisibility(View.VISIBLE);
        }
        scheduleTouchReset();
        return verified;
    }

    /**
     * Handles a drawing of the new pattern and returns true only when a first entry is accepted or
     * a confirmed pattern is saved; short, duplicate, mismatched or unsaved patterns return false.
     */
    private boolean saveNewGesture(List<Integer> checkedList) {
        boolean done = false;
        if (checkedList.size() < minPointCount) {
            // After a mismatch or duplicate message, a too-short pattern puts back the plain
            // create prompt, because those messages no longer describe the current attempt.
            if (checkHintView.getText().equals(getString(R.string.tv_gesture_recheck_modify_hint))
                    || checkHintView.getText().equals(getString(R.string.tv_gesture_modify_error_exist_hint))) {
                checkHintView.setText(R.string.tv_gesture_create_hint);
                checkHintView.setTextColor(resources.getColor(R.color.cloud_service_text_color));
            }
            errorHintView.setText(R.string.tv_gesture_error_hint);
            errorHintView.setVisibility(View.VISIBLE);
            scheduleTouchReset();
        } else {
            // 第一次设置
            if (newGesture == null) {
                // Stored before the duplicate check so it can be compared, and cleared again when
                // any config already uses the same pattern.
                newGesture = checkedList.toString();
                GestureConfigBean gestureConfigBean = null;
                // Checks every config returned by getGestureConfigs, so a pattern already in use
                // by any of them is refused.
                for (GestureConfigBean config : callback.getGestureConfigs()) {
                    if (config.getGesture().equals(newGesture)) {
                        gestureConfigBean = config;
                        break;
                    }
                }
                if (gestureConfigBean == null) {
                    checkHintView.setText(R.string.tv_gesture_modify_new_again_hint);
                    checkHintView.setTextColor(resources.getColor(R.color.cloud_service_text_color));
                    done = true;
                    if (errorHintView.getVisibility() == View.VISIBLE) {
                        errorHintView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    checkHintView.setText(R.string.tv_gesture_modify_error_exist_hint);
                    checkHintView.setTextColor(resources.getColor(R.color.cloud_not_protect_color));
                    if (errorHintView.getVisibility() == View.VISIBLE) {
                        errorHintView.setVisibility(View.INVISIBLE);
                    }
                    newGesture = null;
                }
                scheduleTouchReset();
            } else { // 第二次设置
                // Second entry: the string form must equal the first entry exactly, point order
                // included.
                boolean repeatOk = newGesture.equals(checkedList.toString());
                if (repeatOk) {
                    boolean saveOk = false;
                    GestureConfigBean gestureConfig = callback.getGestureConfig();
                    BufferedWriter writer = null;
                    try {
                        // The file is created if missing and then overwritten in full by the
                        // FileOutputStream below.
                        File file = new File(CloudUtils.getPhotoSecretCongfigPath(getActivity(), gestureConfig.getDir()));
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("syncFlag", gestureConfig.getSyncFlag());
                        // gesture0 keeps the pattern being replaced next to the new one, and
                        // syncModifyFlag marks the record as changed.
                        jsonObject.put("syncModifyFlag", GestureConfigBean.FLAG_SYNC_MODIFY_YES);
                        jsonObject.put("gesture0", gestureConfig.getGesture());
                        jsonObject.put("gesture", newGesture);
                        jsonObject.put("mail", gestureConfig.getMail());
                        jsonObject.put("path", gestureConfig.getPath());
                        jsonObject.put("name", gestureConfig.getName());
                        String data = jsonObject.toString();
                        // The whole JSON text is encrypted with the private album key, and the
                        // file holds only that ciphertext, written as UTF-8.
                        String cipherData = CXAESUtil.encrypt(GestureUtils.getPrivateAlbumKey(), data);
                        writer = new BufferedWriter(
                                new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                        writer.write(cipherData);
                        writer.flush();
                        writer.close();
                        saveOk = true;
                        CXLog.i("aba", "modified gesture");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    } finally {
                        // Closing again here covers failures between opening the stream and the
                        // close in the try block.
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // The in-memory config changes only after the file was written, so the two
                    // stay in step.
                    if (saveOk) {
                        gestureConfig.setSyncFlag(gestureConfig.getSyncFlag());
                        gestureConfig.setSyncModifyFlag(GestureConfigBean.FLAG_SYNC_MODIFY_YES);
                        gestureConfig.setGesture0(gestureConfig.getGesture());
                        gestureConfig.setGesture(newGesture);
                        done = true;
                        checkHintView.setText(R.string.tv_gesture_success_hint);
                        checkHintView.setTextColor(resources.getColor(R.color.cloud_updating_tips));
                        checkHintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_gesture_success_hint, 0, 0, 0);
                        checkHintView.setCompoundDrawablePadding(CXDisplayUtil.dip2px(CXApplication.mAppContext, 5.0F));
                        errorHintView.setVisibility(View.INVISIBLE);
                        successShown = true;
                        if (successRunnable == null) {
                            successRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    resetCheckHint();
                                    resetGestureLock();
                                    Bundle arg = new Bundle();
                                    arg.putString("key_assistant_fragment", "gesture_modify");
                                    callback.switchFragment("settings", arg);
                                    successShown = false;
                                }
                            };
                        }
                        // Removed in onPause and reposted in onResume while successShown is set,
                        // so the switch waits for the screen to be visible.
                        gestureLockView.postDelayed(successRunnable, successDelayMs);
                        //更新成功后，需同步到云端
                        callback.syncModifiedGestureConfig();
                    } else {
                        scheduleTouchReset();
                    }
                } else {
                    // A mismatched repeat discards the first entry, so the next gesture starts the
                    // new pattern over.
                    checkHintView.setText(R.string.tv_gesture_recheck_modify_hint);
                    checkHintView.setTextColor(resources.getColor(R.color.cloud_not_protect_color));
                    errorHintView.setVisibility(View.INVISIBLE);
                    newGesture = null;
                    scheduleTouchReset();
                }
            }
        }
        return done;
    }

    /**
     * Posts the single reused task that, 380 ms later, sends the lock view a synthetic ACTION_DOWN
     * at 0,0, the same event that resetGestureLock sends at once.
     */
    private void scheduleTouchReset() {
        if (resetTouchRunnable == null) {
            resetTouchRunnable = new Runnable() {
                @Override
                public void run() {
                    gestureLockView.onTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, 0, 0, 0));
                }
            };
        }
        gestureLockView.postDelayed(resetTouchRunnable, resetDelayMs);
    }

    private void resetGestureLock() {
        gestureLockView.onTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * Removes the success icon and puts back the starting prompt and color, undoing what a
     * successful save set.
     */
    private void resetCheckHint() {
        checkHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        checkHintView.setText(R.string.tv_gesture_modify_check_hint);
        checkHintView.setTextColor(resources.getColor(R.color.cloud_service_text_color));
        errorHintView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the switch back to settings from running while the fragment is not in the
        // foreground.
        if (successRunnable != null) {
            gestureLockView.removeCallbacks(successRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reposts the switch with the full 1000 ms delay after a pause that happened during the
        // success message.
        if (successShown && successRunnable != null) {
            gestureLockView.postDelayed(successRunnable, successDelayMs);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any pending pattern reset or success switch so it does not fire on a destroyed view.
        gestureLockView.removeCallbacks(resetTouchRunnable);
        gestureLockView.removeCallbacks(successRunnable);
        super.onDestroyView();
    }

    public boolean handleBackPress() {
        // While the success message shows, back does nothing, and the scheduled switch decides
        // where to go.
        if (successShown) return true;
        if (resetTouchRunnable != null) {
            gestureLockView.removeCallbacks(resetTouchRunnable);
        }
        if (successRunnable != null) {
            gestureLockView.removeCallbacks(successRunnable);
        }
        resetCheckHint();
        // Passes null arguments, unlike the success path, which passes "gesture_modify" under
        // key_assistant_fragment.
        callback.switchFragment("settings", null);
        return true;
    }

    @Override
    public String getPageTag() {
        return "fragment_gesture_modify";
    }
}
