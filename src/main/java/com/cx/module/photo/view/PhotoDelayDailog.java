/*
 * Holds only the listener for an animation's three states: initialised, stopped and destroyed.
 */
package com.cx.module.photo.view;

/**
 * 加解密动画的状态回调
 */
public class PhotoDelayDailog {

    public interface AnimationStateListener {
        void initSuccess();

        void destroy();

        void stop();
    }
}
