/*
 * Host-side operations that a gesture fragment calls: reading, setting and syncing gesture
 * configurations, passing a number list to validateBackDoor, sending a gesture string, switching
 * fragments by tag with a Bundle, and registering a listener for sync completion.
 */
package com.cx.module.photo.safebox.ui;

import android.os.Bundle;

import com.cx.module.photo.safebox.bean.GestureConfigBean;

import java.util.List;

public interface IGestureFragmentCallback {
    void validateBackDoor(List<Integer> numbers);

    GestureConfigBean getGestureConfig();

    void syncGestureConfig(GestureConfigBean gestureConfigBean);

    void syncModifiedGestureConfig();

    void setGestureConfig(GestureConfigBean gestureConfigBean);

    void sendGesture2Postbox(String md);

    void switchFragment(String tag, Bundle arg);

    List<GestureConfigBean> getGestureConfigs();

    Bundle getArgs();

    void setOnSyncCompleteListener(OnSyncCompleteListener listener);

    interface OnSyncCompleteListener {
        void onSyncCompleteListener();
    }
}
