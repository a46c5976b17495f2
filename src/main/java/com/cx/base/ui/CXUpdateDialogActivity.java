/*
 * Update prompt shown as an activity; the updatetype extra makes it suggest an update, force a
 * download or force an install. onCreate resolves the cache directory and the APK file, init binds
 * the views, then setdata fills in the message and wires the buttons for the chosen mode.
 * Downloads go to CXUpdateApkService through startUpdateApk, which passes the same APK path that
 * installApk later checks. The back key is consumed, so the prompt closes only through its
 * buttons.
 */
package com.cx.base.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cx.base.CXActivity;
import com.cx.base.R;
import com.cx.base.services.CXUpdateApkService;
import com.cx.base.utils.CXPreferVisitor;
import com.cx.base.utils.CXToastUtil;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CXUpdateDialogActivity extends CXActivity {

    /**
     * The file here is the same path that startUpdateApk sends as DOWNPATH, so installApk checks
     * exactly what the service downloads.
     */
    private File apkpath;
    private Context mContext;
    private String hjpath;
    private String url;

    /**
     * Values of the updatetype extra. Any other value, including the -1 used when the extra is
     * missing, is handled like SHOW_UP_DATA_ADVICE.
     */
    private final int SHOW_UP_DATA_ADVICE = 0;
    private final int SHOW_UP_DATA_MANDATORY = 1;
    private final int SHOW_INSTALL_MANDATORY = 2;

    private Button umeng_update_id_ok;
    private Button umeng_update_id_cancel;
    private TextView umeng_update_content;
    /**
     * Created on the first click and shared by both advice buttons; it formats to day precision
     * only.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_update_dialog);
        mContext = getApplicationContext();
        hjpath = CXStorageUtil.getHjCacheRootPath(mContext);
        // hjpath is joined to the file name with no separator added; startUpdateApk builds its
        // paths the same way.
        apkpath = new File(hjpath + "换机精灵.apk");
        init();
        setdata();
    }

    private void setdata() {
        Bundle extras = getIntent().getExtras();
        String contentmsg = extras.getString("contentmsg");
        umeng_update_content.setText(contentmsg);
        int updatetype = extras.getInt("updatetype", -1);
        url = extras.getString("url");
        switch (updatetype) {
            case SHOW_UP_DATA_ADVICE:
            default: // 未带类型时按建议升级处理，用户仍可取消
                umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startUpdateApk(mContext, url);
                        // Both advice buttons store today's date under "updateCache"/"updatedate"
                        // before closing, whether the user downloads or cancels.
                        if (sdf == null) {
                            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        }
                        String date = sdf.format(new Date());
                        CXPreferVisitor.getInstance(mContext).saveValue("updateCache", "updatedate", date);
                        finish();
                    }
                });
                umeng_update_id_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sdf == null) {
                            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        }
                        String date = sdf.format(new Date());
                        CXPreferVisitor.getInstance(mContext).saveValue("updateCache", "updatedate", date);
                        finish();
                    }
                });
                break;
            case SHOW_UP_DATA_MANDATORY:
                // No cancel in this mode. OK starts the download, shows a toast and opens the
                // "com.cx.main" action with CLEAR_TOP and needFinish set; this dialog never calls
                // finish itself.
                umeng_update_id_cancel.setVisibility(View.GONE);
                umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startUpdateApk(mContext, url);
                        CXToastUtil.showToast(mContext, R.string.app_downing_background);
                        Intent mainIntent = new Intent("com.cx.main");
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("needFinish", true);
                        startActivity(mainIntent);
                    }
                });
                break;
            case SHOW_INSTALL_MANDATORY:
                // Install mode relabels the only button; installApk decides between installing and
                // downloading again.
                umeng_update_id_ok.setText(R.string.install);
                umeng_update_id_cancel.setVisibility(View.GONE);
                umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        installApk();
                    }
                });
                break;
        }
    }

    private void init() {
        umeng_update_content = (TextView) findViewById(R.id.umeng_update_content);
        umeng_update_id_ok = (Button) findViewById(R.id.umeng_update_id_ok);
        umeng_update_id_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
    }

    /**
     * 开始下载APK
     */
    public synchronized void startUpdateApk(Context ctx, String updateUrl) {
        Intent intent = new Intent(ctx, CXUpdateApkService.class);
        intent.putExtra("UPDATE_URL", updateUrl);
        // The temporary file name depends on whether the package name contains "tidy". The final
        // DOWNPATH is the same in both cases and equals apkpath.
        if (ctx.getPackageName().contains("tidy")) {
            intent.putExtra("DOWN_TEMP_PATH", hjpath + ctx.getPackageName() + "_" + "松鼠整理" + ".tmp");
        } else {
            intent.putExtra("DOWN_TEMP_PATH", hjpath + ctx.getPackageName() + "_" + "换机精灵" + ".tmp");
        }
        intent.putExtra("DOWNPATH", hjpath + "换机精灵" + ".apk");
        ctx.startService(intent);
    }

    public void installApk() {
        // If the APK is missing, a toast is shown, the download is started again and the main
        // screen is opened, the same steps as in the forced-download mode.
        if (!apkpath.exists()) {
            CXToastUtil.showToast(mContext, R.string.app_install_error_toast);
            startUpdateApk(mContext, url);
            Intent mainIntent = new Intent("com.cx.main");
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("needFinish", true);
            startActivity(mainIntent);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the install activity is started from the application
        // context. The read grant lets the installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".fileprovider"; it must match the FileProvider
        // authority declared for this app, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkpath), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//禁止返回键
            // Returning true consumes the key, so super never handles it and the activity is not
            // finished.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getPageTag() {
        return "activity_update_dialog";
    }
}
