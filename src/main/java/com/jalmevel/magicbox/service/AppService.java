/*
 * Background service that posts a notification leading to HomeActivity. Each start command passes
 * the service to PluginManager.Notification. The service is itself a MasterNotificationListener,
 * and its callback builds and posts the notification. notificationId is shared across posts and is
 * capped, so later notifications reuse one id.
 */
package com.jalmevel.magicbox.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cx.base.CXService;
import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.activity.HomeActivity;
import com.priravia.wanliu.puse.PluginManager;
import com.priravia.wanliu.puse.notification.MasterNotificationInfo;
import com.priravia.wanliu.puse.notification.MasterNotificationListener;

public class AppService extends CXService implements MasterNotificationListener {

    private final String className = AppService.class.getSimpleName();
    private Context context;
    private Notification notification;
    private NotificationManager notificationManager;
    private int notificationId = 1011;

    @Override
    public void onCreate() {
        // super.onCreate() is not called, so CXService.mContext stays unset for this service;
        // use context here.
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PluginManager.Notification(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start commands.
        return null;
    }

    @Override
    public void onResultNotification(MasterNotificationInfo masterNotificationInfo) {
        // The incoming info is not read; every callback shows the same fixed title and text.
        showNotification();
    }

    private void showNotification() {
        // The manager is fetched on first use and reused afterwards.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(notificationId);
        if(notification != null){
            notification = null;
        }
        // From API 26 on a notification shows only on a channel.
        String channelId = "plugin_message";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every call is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.notifition_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setTicker(context.getString(R.string.notifition_title));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setAutoCancel(true);
        // Ongoing keeps the user from swiping it away, while auto-cancel still removes it once
        // tapped.
        mBuilder.setOngoing(true);
        mBuilder.setContentTitle(context.getString(R.string.notifition_title));
        mBuilder.setContentText(context.getString(R.string.notifition_input));

        Intent intent = new Intent(context, HomeActivity.class);
        // HomeActivity receives code=message as an extra when the notification is tapped.
        intent.putExtra("code","message");
        // Ids go 1011, 1012 and 1013, then 1014 on the fourth call and every later one, because
        // the post-increment leaves 1015 and this clamps it back. So at most four are shown at
        // once, and newer ones replace the one under 1014.
        if(notificationId >= 1014){
            notificationId = 1014;
        }
        // The request code equals the notification id, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats; API 31+ needs FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        notification = mBuilder.build();
        notificationManager.notify(notificationId++, notification);
    }
}
