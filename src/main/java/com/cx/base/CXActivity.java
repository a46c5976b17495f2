/*
 * Base activity that runs a runtime-permission flow centred on storage access before subclasses
 * load data, and logs each lifecycle step under a page tag. On Android M and later, onStart asks
 * CXPermissionChecker for the permissions the callback needs. The answer arrives through
 * onRequestPermissionsResult, or through onActivityResult after a trip to the app settings screen,
 * and both paths feed handlePermissionResult. When read-storage is granted, shared caches load on
 * a worker thread before the callback's onPermissionResult runs; otherwise the callback is told at
 * once. The activity is its own callback by default, so granted storage ends in
 * loadDataMayPermission and denial ends in showPermissionDeny.
 */
package com.cx.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PermissionCallback itself and onCreate registers this instance, so subclasses change
 * the flow by overriding getNeedPermissions, resumeCheckPermission and the two hooks, or by
 * passing another callback to setPermissionCallback.
 */
@TargetApi(Build.VERSION_CODES.M)
public abstract class CXActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionCallback {
    /**
     * Starts as the runtime simple class name and is replaced in onCreate by getPageTag(), or by
     * the text "null" when that returns null.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Stays null below Android M, because setPermissionCallback ignores the value there.
     */
    protected PermissionCallback mPermissionCallback;
    protected CXPermissionChecker mPermissionChecker;
    /**
     * Set true in onCreate and cleared on the first request, so permissions are requested once per
     * activity instance rather than on every onStart.
     */
    protected boolean mIsFirst;
    /**
     * Built on first use by showPermissionDialog and reused afterwards, so its message reflects
     * the permissions passed on the first call.
     */
    protected CXDialog mPermissionDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getPageTag() == null ? "null" : getPageTag();
        mContext = this;
        mPermissionChecker = CXPermissionChecker.getsInstance();
        mIsFirst = true;
        CXMyLog.debugKeyValue("page-begin", "page", TAG);
        // Registration happens after mIsFirst is set and before onStart, whose request depends on
        // it; below M the call has no effect.
        setPermissionCallback(this);
    }

    @Override
    protected void onStart() {
        CXMyLog.debugKeyValue("page-start", "page", TAG);
        super.onStart();
        // Below M no runtime request is made, and loadDataMayPermission runs on every onStart, not
        // only the first.
        if (PermissionUtils.isAndroidM()) {
            if (mPermissionCallback != null && mPermissionCallback.resumeCheckPermission() && mIsFirst) {
                mIsFirst = false;
                mPermissionChecker.requestPermission(this, mPermissionCallback.getNeedPermissions(), mPermissionCallback);
            }
        } else {
            loadDataMayPermission();
        }
    }

    @Override
    protected void onDestroy() {
        CXMyLog.debugKeyValue("page-end", "page", TAG);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        CXMyLog.debugKeyValue("page-stop", "page", TAG);
        super.onStop();
    }

    @Override
    protected void onResume() {
        CXMyLog.debugKeyValue("page-resume", "page", TAG);
        super.onResume();
    }

    /**
     * 获取当前页面的Tag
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

    /**
     * 显示吐司
     *
     * @param stringId 字符串资源id
     */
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
        // The returned map must be non-null, because handlePermissionResult reads it and the loop
        // below iterates it.
        Map<String, Boolean> res = mPermissionChecker.getDealGrantResult(this, requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, res);
        // Denied permissions for which PermissionUtils.checkSingleNeedShow returns false are
        // recorded through saveUnRemindPermissions; granted ones and those it reports true for are
        // left out, and the list may be empty.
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

    /**
     * 权限处理
     *
     * @param requestCode 请求码
     * @param res
     */
    private void handlePermissionResult(int requestCode, Map<String, Boolean> res) {
        // Only read-storage decides the branch, and a missing entry counts as not granted. When it
        // is granted, the callback waits until loadCommonData's thread has done its work;
        // otherwise it is called on the current thread.
        Boolean granted = res.get(Manifest.permission.READ_EXTERNAL_STORAGE);
        CXLog.d(TAG, "Storage permission granted load common data!" + granted);
        if (granted != null && granted) {
            CXLog.d(TAG, "Storage permission granted load common data!");
            loadCommonData(requestCode, res);
        } else if (mPermissionCallback != null) {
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
            // Keeps the text before the last slash, e.g. "A/B/" becomes "A/B"; a tips string with
            // no slash makes lastIndexOf return -1 and substring throw.
            names = names.substring(0, names.lastIndexOf("/"));
            String msgText = String.format(getString(R.string.activity_permission_tip), names);
            mPermissionDialog = DialogManager.createCenterDialog(CXActivity.this, getText(R.string.permission_failed),
                    msgText, null, null, getString(R.string.goto_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoAppPermissionSetting();
                            mPermissionDialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPermissionDeny();
                        }
                    });
            // Back presses and outside touches do not close the dialog, so the user must answer
            // through one of its buttons.
            mPermissionDialog.setCancelable(false);
            mPermissionDialog.setCanceledOnTouchOutside(false);
        }
        mPermissionDialog.show();
    }

    /**
     * 跳到权限页面
     */
    protected void gotoAppPermissionSetting() {
        // The "package:" URI selects this app's details page in system settings, and the request
        // code makes onActivityResult re-check permissions when the user returns.
        Uri uri = Uri.parse("package:" + mContext.getApplicationInfo().packageName);
        //接收授权结果
        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), REQUEST_APP_PERMISSION_SETTING);
        CXLog.d(TAG, "gotoAppPermissionSetting():" + getPackageName() + "," + mContext.getApplicationInfo() + "," + mContext.getApplicationContext().getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: any return from settings re-evaluates every permission in
        // getNeedPermissions, passing null grantResults because there is no system result array on
        // this path.
        if (requestCode == REQUEST_APP_PERMISSION_SETTING && mPermissionCallback != null) {
            //授权之后重新计算权限授权结果
            String[] permissions = mPermissionCallback.getNeedPermissions().toArray(new String[mPermissionCallback.getNeedPermissions().size()]);
            Map<String, Boolean> res = mPermissionChecker.getDealGrantResult(this, REQUEST_APP_PERMISSION_SETTING, permissions, null);
            handlePermissionResult(requestCode, res);
            CXLog.d(TAG, "onActivityResult==>" + res.size());
        }
    }

    /**
     * 公共数据加载，加载完成后回调权限结果
     *
     * @param requestCode
     * @param res
     */
    protected void loadCommonData(final int requestCode, final Map<String, Boolean> res) {
        // Loads the device cache and creates the policy config first, then calls
        // onPermissionResult from this worker thread with res, or with an empty map when res is
        // null. With the default onPermissionResult, loadDataMayPermission therefore also runs on
        // this thread, not on the main thread.
        Thread commonDataThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // 加载磁盘数据到内存
                OldDevicesCache.getInstance(getApplicationContext()).loadDevices();
                PolicyCacheConfig.getInstance(getApplicationContext());
                mPermissionCallback.onPermissionResult(requestCode, res == null ? new HashMap<String, Boolean>() : res);
            }
        };
        commonDataThread.setName("Sync load common data thread");
        commonDataThread.start();
    }

    @Override
    public List<String> getNeedPermissions() {
        // By default only read-storage is requested, which is the permission the whole flow keys
        // on.
        List<String> ps = new ArrayList<>();
        ps.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        return ps;
    }

    @Override
    public void onPermissionResult(int requestCode, Map<String, Boolean> res) {
        // A null map is ignored, so neither hook runs; a missing or false read-storage entry leads
        // to showPermissionDeny.
        if (res != null) {
            Boolean storageGranted = res.get(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storageGranted != null && storageGranted) {
                CXLog.d(TAG, "Storage permission granted load common data!");
                loadDataMayPermission();
            } else {
                showPermissionDeny();
            }
        }

    }

    @Override
    public boolean resumeCheckPermission() {
        // 每次界面重新请求权限, Special Case 需要在子类中重新实现
        return true;
    }

    @Override
    public void onShowPermissionRationale(int requestCode, List<String> permissions) {
        showPermissionDialog(permissions);
    }

    /**
     * 权限申请被拒绝，可以进行相关的提示或者其他的后续操作
     */
    protected void showPermissionDeny() {

    }

    /**
     * 数据加载接口
     */
    protected void loadDataMayPermission() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
