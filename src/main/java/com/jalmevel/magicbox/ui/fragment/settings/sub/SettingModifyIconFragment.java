/*
 * A screen whose modify button starts an update check through CheckUpdateUtils and handles the
 * answer in returnBundle. A non-null bundle opens CXUpdateDialogActivity with those extras, and a
 * null bundle shows a not-found toast. The button stays unclickable from the press until
 * returnBundle runs, so a second press can't start a parallel check. A TipsDialog built in
 * onCreateView sends its close button to the same onClick as the fragment's own button.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.dialog.CXUpdateDialogActivity;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TipsDialog;
import com.jalmevel.magicbox.util.CheckUpdateUtils;
import com.jalmevel.magicbox.util.Utils;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * 修改应用图标
 */
public class SettingModifyIconFragment extends CustomToolbarFragment implements View.OnClickListener, CheckUpdateUtils.CheckUpdateUtilsListener {

    private ImageView appIconView;
    private TextView appNameView;
    private Button modifyButton;
    /**
     * Built once per view creation in onCreateView; its close button is dispatched by id in
     * onClick.
     */
    private TipsDialog iconDialog;

    public static SettingModifyIconFragment newInstance(String param1, String param2) {
        SettingModifyIconFragment fragment = new SettingModifyIconFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        setTitle(R.string.modify_privacy_appearance);

        iconDialog = new TipsDialog(getActivity());
        iconDialog.setClickListener(this, R.id.btn_close);
        iconDialog.setTitle(R.string.hint);
        iconDialog.setContentText(R.string.content_hint_mod_icon);
        iconDialog.setLayoutParams(0.8, 0.5);

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        appNameView = view.findViewById(R.id.tv_app_name);
        appIconView = view.findViewById(R.id.img_app_icon);

        modifyButton =  view.findViewById(R.id.btn_modify);
        modifyButton.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_modify_icon;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id belongs to the dialog's layout, not the fragment's, which is why one onClick
            // serves both.
            case R.id.btn_close:
                iconDialog.dismiss();
                break;
            case R.id.btn_modify:
                Log.i("loguser", "onClick: ");
                // Re-enabled only in returnBundle; if the callback never arrives, the button stays
                // unclickable.
                modifyButton.setClickable(false);
                CheckUpdateUtils instance = CheckUpdateUtils.getInstance();
                // init gets the host activity before checkAppUpdate runs, so the utility has a
                // context for the check.
                instance.init(_mActivity);
                // This fragment is passed as the listener, so the result comes back through
                // returnBundle.
                instance.checkAppUpdate(2, this);
                break;

        }
    }

    /**
     * Runs as the CheckUpdateUtils callback; a null bundle is taken to mean no new file was found.
     */
    @Override
    public void returnBundle(Bundle bundle) {
        modifyButton.setClickable(true);
        Log.i("loguser", "returnBundle: " + bundle);
        if (bundle != null) {
            Intent intent = new Intent(_mActivity, CXUpdateDialogActivity.class);
            // All of the returned bundle's entries become the extras of the update dialog
            // activity.
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _mActivity.startActivity(intent);
        }else {
            Utils.showToast(_mActivity, R.string.not_find_new_file);
        }
    }
}
