/*
 * Shows an update, switch or install prompt chosen by the integer extra "isManstart", then either
 * starts a background APK download or opens the system installer for a fixed cache file. onCreate
 * reads the extras through loadIntent before it picks a layout, because the layout and the views
 * bound in initViews both depend on manualStart. The OK button's action is chosen by comparing its
 * current label with string resources, so the label set by the layout or by initViews selects the
 * download, install or close path. installApk can also be reached from a permission result or a
 * return from the settings screen, and it finishes the activity once the file exists.
 */
package com.jalmevel.magicbox.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.util.CXStorageUtil;
import com.jalmevel.magicbox.util.CheckUpdateUtils;
import com.jalmevel.magicbox.util.Utils;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.util.List;

public class CXUpdateDialogActivity extends Activity implements
		View.OnClickListener {
	private final String tag = CXUpdateDialogActivity.class.getSimpleName();
	private Context appContext;
	private LinearLayout dialogLayout;// 对话框布局
	private RelativeLayout titleLayout;// 对话框顶部布局
	private TextView titleView; // 对话框顶部title
	private ImageView closeView;// 关闭Activity
	private LinearLayout buttonLayout;// 对话框底部布局
	private ProgressBar progressBar; // 下载进度条
	private TextView percentView;// 百分比
	private TextView contentView1;// 更新内容或取消时的内容显示
	private TextView contentView2;// 更新内容或取消时的内容显示
	private TextView contentView3;// 更新内容显示
	private Button okButton;
	private Button cancelButton;
	private String contentMsg;
	private String url;
	private String md5;
	private String appName;
	private int size;
	private int onlineCode;

	/**
	 * Selects the layout and texts: 0 and 3 use update_dialog, 1 and 2 use change_dialog, and 4
	 * uses install_dialog. A missing extra gives -1, which matches none of these.
	 */
	private int manualStart;// 是否手动检查
	private final int modeUpdate = 0x0;// 更新
	private final int modeChange = 0x1;// 切换
	private final int modeInstall = 0x2;// 安装
	/**
	 * Read from the extras and only written to the log in this class.
	 */
	private int updateType; // 更新类型

	/**
	 * Set in loadIntent; installApk opens only this path.
	 */
	private String apkPath = null;
	private String appDir = null;

	private CheckUpdateUtils updateUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();

		// Must run after appContext is assigned, because loadIntent builds the cache paths from
		// it. It must also run before setContentView, because the layout choice depends on
		// manualStart.
		loadIntent();
		if (manualStart == modeChange || manualStart == modeInstall) {
			setContentView(R.layout.change_dialog);
		}
		if (manualStart == modeUpdate || manualStart == 3) {
			setContentView(R.layout.update_dialog);
		}
		// Mode 4 is the install prompt: initViews binds a cancel button for it and skips the close
		// icon.
		if (manualStart == 4) {
			setContentView(R.layout.install_dialog);
		}
		initViews();
		// One CheckUpdateUtils per activity instance, initialised with the application context
		// rather than the activity.
		if (updateUtils == null) {
			updateUtils = new CheckUpdateUtils();
			updateUtils.init(appContext);
		}
	}

	private void loadIntent() {
		Bundle bundle = getIntent().getExtras();
		contentMsg = bundle.getString("contentmsg");
		url = bundle.getString("url");
		md5 = bundle.getString("md5");
		appName = bundle.getString("name");
		// Numeric extras fall back to -1 when they are absent.
		size = bundle.getInt("size", -1);
		onlineCode = bundle.getInt("onLineCode", -1);
		manualStart = bundle.getInt("isManstart", -1);
		updateType = bundle.getInt("updatetype", -1);

		// The download cache root plus "/magicbox.apk". For example, a root of /x gives
		// /x/magicbox.apk, the file installApk looks for.
		apkPath = CXStorageUtil.getDLCacheRoot(appContext) + "/" + "magicbox"
				+ ".apk";
		appDir = CXStorageUtil.getDLCacheRoot(appContext)
				+ "/" + "magicbox";

		Utils.writeLog(tag + " contentmsg " + contentMsg);
		Utils.writeLog(tag + " mUpdateType " + updateType);
		Utils.writeLog(tag + " mUrl " + url);
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.change_dialog_rl);
		titleView = (TextView) findViewById(R.id.change_dialog_rl_title);
		dialogLayout = (LinearLayout) findViewById(R.id.change_dialog);
		// The close icon is bound only outside mode 4, so the install layout is never searched for
		// it.
		if (manualStart != 4) {
			closeView = (ImageView) findViewById(R.id.change_dialog_rl_close);
			closeView.setOnClickListener(this);
		}
		contentView1 = (TextView) findViewById(R.id.change_dialog_ll_content1);
		contentView2 = (TextView) findViewById(R.id.change_dialog_ll_content2);
		percentView = (TextView) findViewById(R.id.change_dialog_ll_bar_percent);
		progressBar = (ProgressBar) findViewById(R.id.change_dialog_ll_down_bar);
		buttonLayout = (LinearLayout) findViewById(R.id.change_dialog_llbt);
		okButton = (Button) findViewById(R.id.change_dialog_llbt_ok);
		okButton.setOnClickListener(this);
		if (manualStart == modeUpdate || manualStart == 3) {
			contentView3 = (TextView) findViewById(R.id.change_dialog_ll_content3);
			// A name that already contains a lowercase "v" is shown as is. Otherwise it gets a
			// prefix, so "2.1" becomes "发现新版本 V 2.1".
			if (!CXUtil.isEmpty(appName)) {
				contentView2.setText(appName.contains("v") ? appName
						: "发现新版本 V " + appName);
			}
			if (!CXUtil.isEmpty(contentMsg)) {
				contentView3.setText(contentMsg);
			}
		}
		// Mode 1 replaces the texts and relabels OK with UMUpdate_affirm, which onClick treats as
		// a download trigger. Mode 2 keeps the layout's own texts.
		if (manualStart == modeChange) {
			contentView1.setText(getResources()
					.getString(R.string.UMUpdate_icon_name1));
			contentView2.setText(getResources().getString(
					R.string.UMUpdate_icon_name2));
			okButton.setText(getResources()
					.getString(R.string.UMUpdate_affirm));
		}
		if (manualStart == 4) {
			contentView1.setVisibility(View.GONE);
			contentView2.setText(getResources().getString(
					R.string.UMUpdate_install_name2));
			cancelButton = (Button) findViewById(R.id.change_dialog_llbt_cannel);
			cancelButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The label is read on every click because it decides which branch the OK button takes.
		String buttonString = okButton.getText().toString();
		switch (v.getId()) {
		case R.id.change_dialog_rl_close:
			Utils.writeLog(tag + " 关闭当前页 ");
			finish();
			break;
		case R.id.change_dialog_llbt_ok:
			// Any of these three labels starts the download.
			if (buttonString
					.equals(getResources().getString(R.string.action_ok))
					|| buttonString.equals(getResources().getString(
							R.string.UMUpdateNow))
					|| buttonString.equals(getResources().getString(
							R.string.UMUpdate_affirm))) { // 下载资源
				if (updateUtils != null) {
					// The download runs on its own thread so the UI thread is not blocked. The
					// activity finishes at once while the thread keeps running with the captured
					// url and mode.
					new Thread(new Runnable() {
						@Override
						public void run() {
							updateUtils.startDownloadApk(url, manualStart);
						}
					}).start();
					Utils.showToast(appContext, getResources()
							.getString(R.string.app_downing_background));
					Utils.writeLog(tag + " 正在下载 ");
					finish();
				}
			} else if (buttonString.equals(getResources().getString(
					R.string.action_ok_install))) {
				installApk();
			} else {
				Utils.writeLog(tag + " 取消下载 ");
				finish();
			}
			break;
		case R.id.change_dialog_llbt_cannel:
			Utils.writeLog(tag + " 取消安装 ");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 1001 with a granted first result installs directly. Otherwise, on Android O and
		// later, the unknown-sources settings screen opens with request 2001, and onActivityResult
		// handles the return.
		if (requestCode == 1001) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				installApk();
			} else {
				Intent resultIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					resultIntent = new Intent(android.provider.Settings
							.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
				} else {
					resultIntent = null;
				}
				startActivityForResult(resultIntent, 2001);

			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2001) {
			// The install is retried on return whatever resultCode the settings screen gave.
			installApk();
		}
	}

	public void installApk() {
		File file = new File(apkPath);
		// When nothing has been downloaded to apkPath, this returns without finishing the
		// activity.
		if (!file.exists())
			return;

		Intent promptInstall = new Intent();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		promptInstall.setAction(Intent.ACTION_VIEW);
		// From Android N a FileProvider content URI is used, and read permission is granted to the
		// receiving installer. setFlags clears earlier flags, so NEW_TASK is added again
		// afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
			promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// "com.jalmevel.magicbox.fileprovider"即是在清单文件中配置的authorities
			Uri apkUri = FileProvider.getUriForFile(appContext, "com.jalmevel.magicbox.fileprovider", file);

			promptInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			promptInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		List<ResolveInfo> resolveLists = appContext.getPackageManager().queryIntentActivities(promptInstall, 0);
		// The installer is started only if some activity resolves the intent, which avoids an
		// ActivityNotFoundException; the dialog closes either way.
		if (resolveLists.size() > 0) {
			appContext.startActivity(promptInstall);
		}
		finish();
	}


}
