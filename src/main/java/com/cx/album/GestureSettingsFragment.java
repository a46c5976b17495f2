/*
 * Shows the album's cloud settings: an upload switch, plus entries that hand off to the
 * gesture-change and mail-change screens through the host activity's callback. The switch state
 * lives in shared preferences under key_gesture_settings_upload as one string of markers, each an
 * album dir followed by '^'; isGestureUploaded reads that string and updateUploadRecord rewrites
 * it. The switch view's tag holds its current Boolean so that a click can flip it.
 */
package com.cx.album;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx.base.CXFragment;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.ui.IGestureFragmentCallback;
import com.cx.module.photo.ui.TitleStyles;
import com.cx.tools.loglocal.CXMyLog;

public class GestureSettingsFragment extends CXFragment implements View.OnClickListener {
    private IGestureFragmentCallback callback;

    private View rootView;
    private ImageView switchView;
    private TextView modifyGestureView;
    private TextView modifyMailView;

    public GestureSettingsFragment() {
    }

    public static GestureSettingsFragment newInstance(Bundle bundle) {
        GestureSettingsFragment fragment = new GestureSettingsFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused across view recreation and detached from its old parent
        // first, since a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_gesture_settings, null);
            View transformView = rootView.findViewById(R.id.title_content);
            TitleStyles.TitleViews mTitleView = TitleStyles.transformView(getActivity(), transformView);
            mTitleView.setTitle(getString(R.string.cloud_setting));
            mTitleView.setOnBack(this);
            switchView = (ImageView) rootView.findViewById(R.id.iv_settings_switch);
            switchView.setOnClickListener(this);
            modifyGestureView = (TextView) rootView.findViewById(R.id.tv_settings_modify_gesture);
            modifyGestureView.setOnClickListener(this);
            modifyMailView = (TextView) rootView.findViewById(R.id.tv_settings_modify_mail);
            modifyMailView.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callback = (IGestureFragmentCallback) getActivity();
        // The host activity must implement IGestureFragmentCallback. The initial state comes from
        // preferences, and updateSwitchState writes that same state back to the record.
        updateSwitchState(isGestureUploaded(getActivity(), callback.getGestureConfig().getDir()));
    }

    private void updateSwitchState(boolean on) {
        updateUploadRecord(callback.getGestureConfig().getDir(), on);
        switchView.setImageResource(on ? R.drawable.cloud_toggle_on : R.drawable.cloud_toggle_off);
        // onClick reads this tag back, so it must be set before the first click, which
        // onActivityCreated does.
        switchView.setTag(on);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().onBackPressed();
        } else if (id == R.id.iv_settings_switch) {
            updateSwitchState(!((Boolean) switchView.getTag()));
        } else if (id == R.id.tv_settings_modify_gesture) {
            CXMyLog.debugClickKeyValue("gesture-modifygesture_click");
            Bundle arg = new Bundle();
            // Tells the target screen that it was opened from settings.
            arg.putString("key_assistant_fragment", "settings");
            callback.switchFragment("gesture_modify", arg);
        } else if (id == R.id.tv_settings_modify_mail) {
            CXMyLog.debugClickKeyValue("gesture-modifymail_click");
            Bundle arg = new Bundle();
            arg.putString("key_assistant_fragment", "settings");
            callback.switchFragment("email", arg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public boolean handleBackPress() {
        // Back always goes to the "secret" screen with the host's stored arguments and reports the
        // press as handled.
        callback.switchFragment("secret", callback.getArgs());
        return true;
    }

    /**
     * For example, with the record "a^b^", dir "b" gives true and dir "c" gives false.
     */
    private static boolean isGestureUploaded(Context context, String dir) {
        String recordStr = CXPreferencesHelper.readString(
                context, "key_gesture_settings_upload", "");
        return recordStr.contains(dir + "^");
    }

    private void updateUploadRecord(String dir, boolean on) {
        // An empty dir leaves the record untouched.
        if (TextUtils.isEmpty(dir)) return;

        String recordStr = CXPreferencesHelper.readString(
                getActivity(), "key_gesture_settings_upload", "");
        String value = dir + "^";
        // Removing the marker and then appending it keeps at most one marker per dir: with "a^b^"
        // and dir "a", on gives "b^a^" and off gives "b^".
        recordStr = recordStr.replace(value, "");
        if (on) recordStr += value;
        CXPreferencesHelper.saveString(
                getActivity(), "key_gesture_settings_upload", recordStr);
    }

    @Override
    public String getPageTag() {
        return "fragment_gesture_settings";
    }
}
