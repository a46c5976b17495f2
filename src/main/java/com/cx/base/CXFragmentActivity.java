/*
 * FragmentActivity base with the same storage-permission flow as the plain activity base, except
 * that it does not register itself as the callback. mPermissionCallback stays null, and no request
 * is made, until a subclass calls setPermissionCallback on Android M or later. The request is made
 * from onResume once per instance, and results from the system dialog or from returning from app
 * settings go through handlePermissionResult. There, granted read-storage starts a background load
 * of shared caches, and the callback is told of the results right away on the current thread,
 * without waiting for that load.
 */
package com.cx.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.cx.base.conf.PolicyCacheConfig;
import com.cx.base.fsystem.OldDevicesCache;
import com.cx.base.permission.CXPermissionChecker;
import com.cx.base.permission.PermissionCallback;
import com.cx.base.utils.CXToastUtil;
import com.cx.base.widgets.CXDialog;
import com.cx.base.widgets.DialogManager;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CXFragmentActivity extends FragmentActivity {
    /**
     * Replaced in onCreate by getPageTag(), or by "null" when that returns null.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected PermissionCallback mPermissionCallback;
    protected CXPermissionChecker mPermissionChecker;
    /**
     * True after onCreate and cleared once the request in onResume runs, so later resumes do not
     * request again.
     */
    protected boolean mIsFirst;
    protected CXDialog mPermissionDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getPageTag() == null ? "null" : getPageTag();
        mContext = this;
        mPermissionChecker = CXPermissionChecker.getsInstance();
        mIsFirst = true;
        CXMyLog.debugKeyValue( "page-begin", "page", TAG);
    }

    @Override
    protected void onDestroy() {
        CXMyLog.debugKeyValue( "page-end", "page", TAG);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        CXMyLog.debugKeyValue( "page-stop", "page", TAG);
        super.onStop();
    }

    @Override
    protected void onResume() {
        CXMyLog.debugKeyValue( "page-resume", "page", TAG);
        super.onResume();
        // Because the request waits for onResume, it runs after any setPermissionCallback call
        // made in a subclass's onCreate.
        if (PermissionUtils.isAndroidM() && mPermissionCallback != null && mPermissionCallback.resumeCheckPermission() && mIsFirst) {
            mIsFirst = false;
            mPermissionChecker.requestPermission(this, mPermissionCallback.getNeedPermissions(), mPermissionCallback);
        }
    }

    /**
     * 获取当前页面的Tag
     *
     * @return Tag
     */
    public abstract String getPageTag();

    /**
     * 显示吐司
     *
     * @param text 吐司文本
     */
    protected void showTips(CharSequence text) {
        CXToastUtil.showToast(mContext, text);
    }

    protected void showTips(int stringId) {
        CXToastUtil.showToast(mContext, getText(stringId));
    }

    /**
     * 设置动态权限回调
     *
     * @param permissionCallback
     */
    protected void setPermissionCallback(PermissionCallback permissionCallback) {
        if (PermissionUtils.isAndroidM()) {
            this.mPermissionCallback = permissionCallback;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map must be non-null, because handlePermissionResult reads it and the loop below
        // iterates it.
        Map<String, Boolean> res = mPermissionChecker.getDealGrantResult(this, requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, res);

        // Denied permissions for which PermissionUtils.checkSingleNeedShow returns false are saved
        // through saveUnRemindPermissions.
        List<String> unRemindPermissions = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : res.entrySet()) {
            String key = entry.getKey();
            if (!entry.getValue() && !PermissionUtils.checkSingleNeedShow(this, key)) {
                unRemindPermissions.add(key);
            }
        }
        if (mPermissionChecker != null) {
            mPermissionChecker.saveUnRemindPermissions(this, unRemindPermissions);
        }
        CXLog.d(TAG, "onRequestPermissionsResult=>" + permissions.length);
    }

    private void handlePermissionResult(int requestCode, Map<String, Boolean> res) {
        Boolean granted = res.get(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both branches can run: starting the shared-data load does not replace the callback call
        // below, which happens without waiting for the load thread.
        if (granted != null && granted) {
            CXLog.d(TAG, "Storage permission granted load common data!");
            loadCommonData();
        }
        if (mPermissionCallback != null) {
            List<String> permissions = mPermissionCallback.getNeedPermissions();
            // When the needed list carries the Settings write-settings action string,
            // checkSystemPermission is called before the callback is told of the results.
            if (permissions.contains(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
                mPermissionChecker.checkSystemPermission(this);
            }
            mPermissionCallback.onPermissionResult(requestCode, res);
        }
    }

    /**
     * 申请权限失败后，弹出dialog引导用户去设置页面
     *
     * @param permissions
     */
    protected void showPermissionDialog(List<String> permissions) {
        if (mPermissionDialog == null) {
            String names = mPermissionChecker.getPermissionTips(this, permissions);
            // Keeps the text before the last slash, e.g. "A/B/" gives "A/B"; with no slash,
            // lastIndexOf returns -1 and substring throws.
            names = names.substring(0, names.lastIndexOf("/"));
            String msgText = String.format(getString(R.string.activity_permission_tip), names);
            // Only the settings button gets a listener; the second listener argument is null.
            mPermissionDialog = DialogManager.createCenterDialog(CXFragmentActivity.this, getText(R.string.permission_failed),
                    msgText, null, null, getString(R.string.goto_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoAppPermissionSetting();
                        }
                    }, null);
            mPermissionDialog.setCanceledOnTouchOutside(false);
            mPermissionDialog.setCancelable(false);
            if (mPermissionDialog != null && !mPermissionDialog.isShowing()) {
                mPermissionDialog.show();
            }
        }

    }

    /**
     * 跳到权限页面
     */
    protected void gotoAppPermissionSetting() {
        // Opens this app's details page in system settings, and the request code routes the return
        // to onActivityResult.
        Uri uri = Uri.parse("package:" + mContext.getApplicationInfo().packageName);
        //接收授权结果
        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), PermissionCallback.REQUEST_APP_PERMISSION_SETTING);
        CXLog.d(TAG, "gotoAppPermissionSetting():" + getPackageName() + "," +
                mContext.getApplicationInfo().packageName +
                "," + mContext.getApplicationContext().getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from settings, whatever resultCode, re-evaluates every permission from
        // getNeedPermissions, passing null grantResults because there is no system result array on
        // this path.
        if (requestCode == PermissionCallback.REQUEST_APP_PERMISSION_SETTING && mPermissionCallback != null) {
            //授权之后重新计算权限授权结果
            String[] permissions = mPermissionCallback.getNeedPermissions().toArray(new String[mPermissionCallback.getNeedPermissions().size()]);
            Map<String, Boolean> res = mPermissionChecker.getDealGrantResult(this, PermissionCallback.REQUEST_APP_PERMISSION_SETTING, permissions, null);
            handlePermissionResult(requestCode, res);
        }
    }

    /**
     * 公共数据加载
     */
    protected void loadCommonData() {
        // Loads the old-devices cache from disk and creates the policy config instance on a named
        // worker thread; unlike the plain activity base, it reports nothing back when it finishes.
        Thread commonDataThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // 加载磁盘数据到内存
                OldDevicesCache.getInstance(getApplicationContext()).loadDevices();
                PolicyCacheConfig.getInstance(getApplicationContext());
            }
        };
        commonDataThread.setName("CommonDataThread");
        commonDataThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
