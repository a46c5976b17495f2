/*
 * Starts AppService through Robolectric, hands it an empty MasterNotificationInfo, and inspects
 * the notification it posts under id 1011. The notification's channel must exist, and its content
 * intent must open HomeActivity with the code extra "message".
 */
package com.jalmevel.magicbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalmevel.magicbox.ui.activity.HomeActivity;
import com.priravia.wanliu.puse.notification.MasterNotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notification of an app run by the plugin engine, as AppService posts it. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    @Test
    public void pluginNotificationOpensHomeWithMessage() {
        // create() runs before startCommand(0, 1), which calls onStartCommand with no flags and
        // start id 1.
        AppService service = Robolectric.buildService(AppService.class).create().startCommand(0, 1).get();
        service.onResultNotification(new MasterNotificationInfo());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1011);
        // A notification posted on a channel that was never created would leave this lookup
        // returning null.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The saved intent is the one that the notification's PendingIntent wraps.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("message", open.getStringExtra("code"));
    }
}
