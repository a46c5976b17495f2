/*
 * Downloads an update APK over xUtils HTTP to a temporary path, renames it to the final path, and
 * offers it for installation. All progress is reported under one notification id. onStart reads
 * the URL and both paths from the intent, shows the failure notice when offline, and requests a
 * download only when none is in progress. ApkCallback then drives three NotifBar overloads:
 * progress while loading, a failure notice on error or an unparsable package, and a done notice
 * plus installer launch on success. The progress overload builds notif once and then updates it;
 * the other two clear and rebuild it.
 */
package com.cx.base.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.cx.base.CXService;
import com.cx.base.R;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXNetHelper;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 此服务 用户只在下载升级apk时调用
 *
 */
public class CXUpdateApkService extends CXService {

    private File newFile;
    /**
     * apkpath and apktemppath are overwritten by every start intent, even while a download runs;
     * that download's callbacks then use the newest paths.
     */
    private String apkpath;
    private String apktemppath;
    /**
     * The single notification id means each progress, failure or done notice replaces the previous
     * one.
     */
    private final int UpdateNotifId = 1011;
    private static final String CHANNEL_ID = "cx_update_apk";
    private Notification notif;
    private NotificationManager notifiManager;
    /**
     * Non-null while a request is in flight; onStart tests it to avoid a second request, and
     * onFinished clears it.
     */
    private Callback.Cancelable cancelable;
    private SharedPreferences mPreferences;

    public void onCreate() {
        // "isInstall" is written to this file after a download that parses as a package.
        this.mPreferences = getSharedPreferences("updateCache", Context.MODE_APPEND);
        super.onCreate();
        // On API 26+, a notification built with CHANNEL_ID needs the channel to exist; creating it
        // again with the same id only updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0起通知须有渠道
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.str_downloading), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            String updateUrl = intent.getStringExtra("UPDATE_URL");
            this.apktemppath = intent.getStringExtra("DOWN_TEMP_PATH");
            this.apkpath = intent.getStringExtra("DOWNPATH");
            // When offline, the failure notice is shown and no request is made.
            if (!CXNetHelper.isNetworkConnected(this)) {
                NotifBar();
                return;
            }
            if (this.cancelable == null) {
                RequestParams params = new RequestParams(updateUrl);
                // autoResume continues a partial file at apktemppath, and autoRename false keeps
                // that exact file name.
                params.setAutoResume(true);
                params.setAutoRename(false);
                params.setSaveFilePath(apktemppath);
                params.setCancelFast(true);
                // The request runs asynchronously; its results arrive later through ApkCallback.
                cancelable = x.http().get(params,
                        new ApkCallback());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class ApkCallback implements
            Callback.CommonCallback<File>, Callback.ProgressCallback<File> {

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            CXLog.d(TAG, "GetPreLoadingData onError.");
            // Deleting the partial file means the next attempt starts from zero instead of
            // resuming it.
            File file = new File(apktemppath);
            if (file.exists()) {
                file.delete();
            }
            NotifBar();
        }

        @Override
        public void onFinished() {
            // Clearing the handle lets a later onStart issue a new request.
            cancelable = null;
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Percent of bytes received, computed in long before the cast: 3000000 of 12000000
            // gives 25. A total of 0 or less shows 0, which avoids dividing by zero.
            int prog = total > 0 ? (int) (current * 100 / total) : 0;
            NotifBar(prog);
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onSuccess(File result) {
            // Any earlier APK at the final path is removed so the rename can put the new file
            // there.
            newFile = new File(apkpath);
            if (newFile.exists()) {
                newFile.delete();
            }
            result.renameTo(newFile);
            PackageManager mPackageManager = getPackageManager();
            // Parsing the renamed archive checks that it is a readable package; a null result
            // shows the failure notice instead of the install prompt.
            PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(
                    apkpath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                NotifBar(newFile);
                mPreferences.edit().putBoolean("isInstall", true).commit();
            } else {
                NotifBar();
            }

        }

        @Override
        public void onWaiting() {
        }

    }

    /**
     * The first call only builds the notification without posting it; later calls set the bar and
     * text, e.g. 25 gives bar 25/100 and "25%", then post it. The first progress value is
     * therefore never shown.
     */
    private void NotifBar(int prog){
        if (notifiManager == null) {
            notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (this.notif == null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this.mContext, CHANNEL_ID);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setTicker(getString(R.string.str_downloading));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher));
            RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
                    R.layout.base_download_act);
            mRemoteViews.setProgressBar(R.id.down_pb, 100, 0, false);
            mRemoteViews.setTextViewText(R.id.down_tx, "0%");
            mRemoteViews.setTextViewText(R.id.title,
                    getString(R.string.str_downloading));
            mBuilder.setContent(mRemoteViews);
            mBuilder.setAutoCancel(true);
            // Ongoing notifications cannot be swiped away by the user.
            mBuilder.setOngoing(true);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(pendingIntent);
            this.notif = mBuilder.build();
        } else {
            notif.contentView.setProgressBar(R.id.down_pb, 100, prog, false);
            notif.contentView.setTextViewText(R.id.down_tx, prog + "%");
            notifiManager.notify(UpdateNotifId, notif);
        }
    }

    /**
     * Swaps the progress notice for a done notice whose tap opens the package installer for the
     * file, then launches the installer right away through goInstallaction.
     */
    private void NotifBar(File downapkFile) {
        if (notifiManager == null) {
            notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notifiManager.cancel(UpdateNotifId);
        if (this.notif != null) {
            this.notif = null;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                CXUpdateApkService.this.mContext, CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setTicker(getString(R.string.downloadDone));
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher));
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(true);
        Intent mIntent = new Intent();
        // The read-URI grant lets the installer open the FileProvider content URI.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mIntent.setAction("android.intent.action.VIEW");
        mIntent.setDataAndType(apkUri(downapkFile),
                "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        this.notif = mBuilder.build();
        notifiManager.notify(UpdateNotifId, notif);
        goInstallaction(downapkFile);
    }

    // 下载失败时通知栏
    private void NotifBar() {
        // Called when offline at start, on a download error, and when the downloaded file is not a
        // parsable package.
        NotificationCompat.Builder mBuilder;
        if (notifiManager == null) {
            notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notifiManager.cancel(UpdateNotifId);
        if (this.notif != null) {
            this.notif = null;
        }
        mBuilder = new NotificationCompat.Builder(
                CXUpdateApkService.this.mContext, CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setTicker(getString(R.string.downloadfail));
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher));
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(true);
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
                R.layout.base_download_act);
        // The bar is indeterminate here, since a failure has no progress value.
        mRemoteViews.setProgressBar(R.id.down_pb, 100, 0, true);
        mBuilder.setContent(mRemoteViews);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(), PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        this.notif = mBuilder.build();
        notifiManager.notify(UpdateNotifId, notif);
    }

    // 7.0起安装包须经FileProvider交给安装器
    private Uri apkUri(File file) {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException if no matching provider path covers the file.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    private void goInstallaction(File file) {
        if (notif != null) {
            notif = null;
        }
        // Any failure to start the installer, such as no activity handling the intent, is
        // swallowed; the done notification remains as the way to install.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(apkUri(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
