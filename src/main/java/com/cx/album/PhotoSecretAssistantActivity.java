/*
 * Hosts the private-album gesture screens in one activity, swapping five fragments into
 * fl_private_content by tag and sharing config state with them through the
 * IGestureFragmentCallback methods. Gesture configs are loaded and written on a HandlerThread:
 * WorkerHandler does the file work and posts results to UiHandler on the main thread, which owns
 * the gestureConfigs list and picks the next step. A full pass runs load, then a save of beans
 * whose sync flag is FLAG_SYNC_NO, then a write of beans with a modify flag set. The save and
 * write steps each hand the worker a copy of the list, but the beans in it are the same objects,
 * so flags changed on the worker are seen by the main thread. The activity finishes when the
 * system closes dialogs for the home key or lock, and it clears the static image list and the
 * TextLine cache on destroy.
 */
package com.cx.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.cx.base.CXFragment;
import com.cx.base.CXFragmentActivity;
import com.cx.base.utils.CXDidUtil;
import com.cx.base.utils.GestureUtils;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.safebox.ui.IGestureFragmentCallback;
import com.cx.module.services.PhotoSecretUpdateService;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXAESUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PhotoSecretAssistantActivity extends CXFragmentActivity implements IGestureFragmentCallback {

    private Bundle extras;
    private FragmentManager fragmentManager;
    /**
     * Tag of the last switchFragment call, null until the first one; showFragment uses that null
     * to skip the enter animation, and onBackPressed uses the tag to pick which fragment to ask.
     */
    private String currentTag;
    /**
     * Main-thread list of all known configs, replaced wholesale when UiHandler receives a loaded
     * list; only copies of it go to the worker.
     */
    private List<GestureConfigBean> gestureConfigs;
    /**
     * The config the fragments currently work on; UiHandler messages 3 and 5 adjust its flags
     * after each worker step.
     */
    private GestureConfigBean gestureConfig;

    /**
     * Static hand-off of the images from start(), set before the activity launches and cleared and
     * nulled in onDestroy.
     */
    public static ArrayList<ImagesModel> secretImages;

    /**
     * Called when a loaded list arrives while the gesture page is showing.
     */
    private IGestureFragmentCallback.OnSyncCompleteListener syncCompleteListener;
    private GestureFragment gestureFragment;
    private GestureMailFragment mailFragment;
    private PhotoSecretAssistantFragment secretFragment;
    private GestureSettingsFragment settingsFragment;
    private GestureModifyFragment modifyFragment;

    /**
     * uiHandler is created in onCreate, so it is bound to the main looper; workerHandler is bound
     * to workerThread's looper.
     */
    private UiHandler uiHandler;
    private WorkerThread workerThread;
    private WorkerHandler workerHandler;

    private BroadcastReceiver closeDialogReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_secret_assistant);
        extras = this.getIntent().getExtras();
        // Must run before the workerHandler call below, which would otherwise hit a null field.
        initWorkers();
        // index .hz files already in the safe (once), then load the gesture config list on the worker thread
        PhotoSecretUpdateService.getInstance().setContext(getApplicationContext()).doSecretUpdateAnalyse();
        // Message 1 starts the load, save and write chain traced in UiHandler.
        workerHandler.sendEmptyMessage(1);
        fragmentManager = this.getSupportFragmentManager();
        // currentTag is still null here, so the gesture fragment appears without the enter
        // animation.
        switchFragment("gesture", null);
        closeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                CXLog.i("aba", reason == null ? "null" : reason);
                // Only these two reasons close the screen; any other reason, or none, leaves it
                // open.
                if ("homekey".equals(reason) || "lock".equals(reason)) {
                    finish();
                }
            }
        };
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Only whether a key exists is logged, not its value.
        CXLog.i("aba", "key--->" + (GestureUtils.getPrivateAlbumKey(this) == null ? "null" : "<hidden>"));
        CXLog.i("aba", "did--->" + CXDidUtil.getInstance().getDidMD5(this));
    }

    @Override
    protected void onDestroy() {
        // Queued messages on both handlers are dropped and the worker looper quits before the
        // receiver is removed.
        releaseWorkers();
        unregisterReceiver(closeDialogReceiver);
        // The list is cleared as well as nulled; since start() stored the caller's own list
        // object, a caller still holding it sees it empty too.
        if (secretImages != null) {
            secretImages.clear();
            secretImages = null;
        }
        clearTextLayoutCache();
        super.onDestroy();
    }

    @Override
    public Bundle getArgs() {
        return extras;
    }

    @Override
    public GestureConfigBean getGestureConfig() {
        // Creates an empty bean on the first call so fragments never get null; that new bean then
        // becomes the shared one.
        return gestureConfig == null ? (gestureConfig = new GestureConfigBean()) : gestureConfig;
    }

    @Override
    public void setGestureConfig(GestureConfigBean gestureConfigBean) {
        // A null argument is ignored and the current config is kept.
        if (gestureConfigBean != null) {
            this.gestureConfig = gestureConfigBean;
        }
    }

    @Override
    public List<GestureConfigBean> getGestureConfigs() {
        return gestureConfigs == null ? (gestureConfigs = new ArrayList<GestureConfigBean>()) : gestureConfigs;
    }

    @Override
    public String getPageTag() {
        return "activity_photo_secret_assistant";
    }

    @Override
    public void sendGesture2Postbox(String s) {

    }

    @Override
    public void validateBackDoor(List<Integer> list) {

    }

    @Override
    public void switchFragment(String tag, Bundle bundle) {
        // Each known tag reuses its fragment after first use. For an existing fragment a non-null
        // bundle replaces its arguments, copied into the fragment's own Bundle in place when it
        // has one and set as its arguments otherwise; a null bundle keeps the old arguments.
        if ("gesture".equals(tag)) {
            if (gestureFragment == null) {
                // The gesture fragment takes no arguments, so bundle is ignored for this tag.
                gestureFragment = new GestureFragment();
            }
            showFragment(gestureFragment);
        } else if ("email".equals(tag)) {
            if (mailFragment == null) {
                mailFragment = GestureMailFragment.newInstance(bundle);
            } else if (bundle != null) {
                Bundle args = mailFragment.getArguments();
                if (args == null) {
                    mailFragment.setArguments(bundle);
                } else {
                    args.clear();
                    args.putAll(bundle);
                }
            }
            showFragment(mailFragment);
        } else if ("secret".equals(tag)) {
            if (secretFragment == null) {
                secretFragment = PhotoSecretAssistantFragment.newInstance(bundle);
            } else if (bundle != null) {
                Bundle args = secretFragment.getArguments();
                if (args == null) {
                    secretFragment.setArguments(bundle);
                } else {
                    args.clear();
                    args.putAll(bundle);
                }
            }
            showFragment(secretFragment);
        } else if ("settings".equals(tag)) {
            if (settingsFragment == null) {
                settingsFragment = GestureSettingsFragment.newInstance(bundle);
            } else if (bundle != null) {
                Bundle args = settingsFragment.getArguments();
                if (args == null) {
                    settingsFragment.setArguments(bundle);
                } else {
                    args.clear();
                    args.putAll(bundle);
                }
            }
            showFragment(settingsFragment);
        } else if ("gesture_modify".equals(tag)) {
            if (modifyFragment == null) {
                modifyFragment = GestureModifyFragment.newInstance(bundle);
            } else if (bundle != null) {
                Bundle args = modifyFragment.getArguments();
                if (args == null) {
                    modifyFragment.setArguments(bundle);
                } else {
                    args.clear();
                    args.putAll(bundle);
                }
            }
            showFragment(modifyFragment);
        }
        // Set after showFragment so that showFragment still sees the previous tag. An unknown tag
        // changes no fragment but is stored anyway; onBackPressed then matches nothing and
        // finishes.
        currentTag = tag;
    }

    private void showFragment(CXFragment fragment) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        if (currentTag != null) {
            // Only an enter animation is set; 0 means no exit animation for the fragment being
            // replaced.
            transaction.setCustomAnimations(R.anim.fragment_scale_enter, 0);
        }
        // A finishing activity gets no transaction. commitAllowingStateLoss lets the switch go
        // through even after state has been saved, without it being restored later.
        if (!this.isFinishing()) {
            transaction.replace(R.id.fl_private_content, fragment);
            transaction.commitAllowingStateLoss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is forwarded, and only once the secret fragment has been created.
        if (requestCode == 4113 && secretFragment != null) {
            secretFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void syncGestureConfig(GestureConfigBean gestureConfigBean) {
        // A new bean joins the list and message 2 saves it if its sync flag is FLAG_SYNC_NO; a
        // null argument instead reloads the whole list from disk.
        if (gestureConfigBean != null) {
            // The field is used directly, so the list must already exist, either from UiHandler
            // message 1 or from getGestureConfigs.
            gestureConfigs.add(gestureConfigBean);
            uiHandler.sendEmptyMessage(2);
        } else {
            workerHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void syncModifiedGestureConfig() {
        // Enters the chain at the modify step, skipping load and save.
        uiHandler.sendEmptyMessage(4);
    }

    @Override
    public void setOnSyncCompleteListener(OnSyncCompleteListener listener) {
        syncCompleteListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Only the fragment matching currentTag is asked, and it exists because switchFragment
        // created it before storing the tag. Evaluation stops at the first true result, so at most
        // one handler runs; if it consumes the press, the activity stays open.
        if (("gesture".equals(currentTag) && gestureFragment.handleBackPressed()) ||
                ("email".equals(currentTag) && mailFragment.handleBackPress()) ||
                ("secret".equals(currentTag) && secretFragment.handleBackPressed()) ||
                ("settings".equals(currentTag) && settingsFragment.handleBackPress()) ||
                ("gesture_modify".equals(currentTag) && modifyFragment.handleBackPress())) {
            return;
        }
        this.finish();
    }

    public static void start(Context context, Bundle bundle, ArrayList<ImagesModel> secretDatas, String startFrom) {
        // Nothing starts when startFrom is null or empty, and the image list is stored only when
        // it does.
        if (!TextUtils.isEmpty(startFrom)) {
            Intent i = new Intent(context, PhotoSecretAssistantActivity.class);
            if (bundle != null) {
                i.putExtras(bundle);
            }
            i.putExtra("key_start_assistant_from", startFrom);
            // The list travels through the static field rather than the intent, so the activity
            // sees the same object the caller passed.
            secretImages = secretDatas;
            context.startActivity(i);
        }
    }

    private void initWorkers() {
        // The thread is started before getLooper, which waits for the looper of a running
        // HandlerThread and returns null for one not yet started.
        uiHandler = new UiHandler(this);
        workerThread = new WorkerThread(this);
        workerThread.start();
        workerHandler = new WorkerHandler(this, workerThread.getLooper());
    }

    private void releaseWorkers() {
        // A null token removes every pending callback and message.
        uiHandler.removeCallbacksAndMessages(null);
        workerHandler.removeCallbacksAndMessages(null);
        // quit discards messages still queued on the worker, but a message already being handled
        // runs to its end.
        workerThread.quit();
    }

    /**
     * Runs on the main thread: keeps the config list and decides which
     * configs the worker thread has to write.
     */
    private static class UiHandler extends Handler {

        /**
         * Weak, so a queued message does not keep a destroyed activity alive; messages arriving
         * after it is collected are dropped.
         */
        WeakReference<PhotoSecretAssistantActivity> activityRef = null;

        public UiHandler(PhotoSecretAssistantActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            PhotoSecretAssistantActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Chain: 1 stores the loaded list, 2 sends unsaved beans to worker 3, 3 marks the
            // result and goes to 4, 4 sends modified beans to worker 5, 5 clears the current
            // modify flag. Example: two beans, one at FLAG_SYNC_NO, makes 2 send both, saveConfigs
            // writes the one, then 3 and 4 follow.
            switch (msg.what) {
                case 1:
                    // Replaces the list rather than merging, so beans added to the old list before
                    // this message are not carried over.
                    activity.gestureConfigs = new ArrayList<GestureConfigBean>();
                    activity.gestureConfigs.addAll((List<GestureConfigBean>) msg.obj);
                    // Message 2 is queued before the listener runs, so the listener sees the new
                    // list before any save starts.
                    sendEmptyMessage(2);
                    if (activity.syncCompleteListener != null && "gesture".equals(activity.currentTag)) {
                        activity.syncCompleteListener.onSyncCompleteListener();
                    }
                    break;
                case 2:
                    boolean needToSave = false;
                    // An empty list, or one with no bean at FLAG_SYNC_NO, needs no save.
                    if (activity.gestureConfigs.size() != 0) {
                        for (GestureConfigBean gestureConfig : activity.gestureConfigs) {
                            if (gestureConfig.getSyncFlag() == GestureConfigBean.FLAG_SYNC_NO) {
                                needToSave = true;
                                break;
                            }
                        }
                    }
                    if (needToSave) {
                        // The worker iterates a copy the main thread never adds to; the beans
                        // themselves are shared.
                        List<GestureConfigBean> saving = new ArrayList<GestureConfigBean>();
                        saving.addAll(activity.gestureConfigs);
                        Message write = activity.workerHandler.obtainMessage(3, saving);
                        activity.workerHandler.sendMessage(write);
                    } else {
                        CXLog.i("aba", "need not to sync gesture configs");
                        // With nothing to save, goes straight to the modify check.
                        sendEmptyMessage(4);
                    }
                    break;
                case 3:
                    // The worker's result holds the same beans as the list, their flags already
                    // set, so the list is left as is and beans added meanwhile stay. Only
                    // gestureConfig is marked here, unless the worker wrote (or failed) it itself.
                    if (activity.gestureConfig != null && !((List<GestureConfigBean>) msg.obj).contains(activity.gestureConfig)) {
                        activity.gestureConfig.setSyncFlag(GestureConfigBean.FLAG_SYNC_YES);
                    }

                    // Saving always continues into the modify check.
                    sendEmptyMessage(4);
                    break;
                case 4:
                    boolean needToPost = false;
                    // Any value other than FLAG_SYNC_MODIFY_NO triggers a post, while
                    // writeModifiedConfigs writes only beans at FLAG_SYNC_MODIFY_YES.
                    if (activity.gestureConfigs.size() != 0) {
                        for (GestureConfigBean gestureConfig : activity.gestureConfigs) {
                            if (gestureConfig.getSyncModifyFlag() != GestureConfigBean.FLAG_SYNC_MODIFY_NO) {
                                needToPost = true;
                                break;
                            }
                        }
                    }
                    if (needToPost) {
                        List<GestureConfigBean> saving = new ArrayList<GestureConfigBean>();
                        saving.addAll(activity.gestureConfigs);
                        Message write = activity.workerHandler.obtainMessage(5, saving);
                        activity.workerHandler.sendMessage(write);
                    } else {
                        CXLog.i("aba", "need not to post modified gesture configs");
                    }
                    break;
                case 5:
                    if (activity.gestureConfig != null) {
                        // The worker already cleared the flag on each bean it wrote; this also
                        // clears it on the current config.
                        activity.gestureConfig.setSyncModifyFlag(GestureConfigBean.FLAG_SYNC_MODIFY_NO);
                    }
                    break;
            }
        }
    }

    private static class WorkerThread extends HandlerThread {

        WeakReference<PhotoSecretAssistantActivity> activityRef = null;


        public WorkerThread(PhotoSecretAssistantActivity activity) {
            // The thread is named after the class's simple name.
            super(WorkerThread.class.getSimpleName());
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Runs on the worker thread: loads and writes the config files and
     * reports the results back to the UiHandler.
     */
    private static class WorkerHandler extends Handler {

        WeakReference<PhotoSecretAssistantActivity> activityRef = null;

        /**
         * handleMessage runs on the given looper, here the worker thread's.
         */
        public WorkerHandler(PhotoSecretAssistantActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            PhotoSecretAssistantActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    List<GestureConfigBean> gestureConfigs = GestureConfigManager.loadConfigs(activity);
                    // The reference is read again after the file work, so no result is posted if
                    // the activity was collected meanwhile.
                    if (activityRef != null) {
                        activity = activityRef.get();
                        if (activity != null) {
                            activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(1, gestureConfigs));
                        }
                    }
                    break;
                case 3:
                    List<GestureConfigBean> gestureConfigsSaved = activity.saveConfigs((List<GestureConfigBean>) msg.obj);
                    if (activityRef != null) {
                        activity = activityRef.get();
                        if (activity != null) {
                            // Only a non-null result is passed on; without a reply UiHandler never
                            // reaches messages 3 and 4 for this pass.
                            if (gestureConfigsSaved != null) {
                                activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(3, gestureConfigsSaved));
                            }
                        }
                    }
                    break;
                case 5:
                    // Same shape as message 3, but the reply leads to UiHandler message 5.
                    gestureConfigsSaved = activity.writeModifiedConfigs((List<GestureConfigBean>) msg.obj);
                    if (activityRef != null) {
                        activity = activityRef.get();
                        if (activity != null) {
                            if (gestureConfigsSaved != null) {
                                activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(5, gestureConfigsSaved));
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the worker thread. Each bean with sync flag 0 is set to 1 and written to its own
     * file, chosen by getDir(). The file is truncated and rewritten with the AES-encrypted JSON in
     * UTF-8. Write errors are printed and the flag is set back to 0 so a later save retries it.
     * The bean is still returned.
     */
    private List<GestureConfigBean> saveConfigs(List<GestureConfigBean> configs) {
        for (GestureConfigBean gestureConfigBean : configs) {
            if (gestureConfigBean.getSyncFlag() == GestureConfigBean.FLAG_SYNC_NO) {
                // Set before writing so the bean the UI later receives counts as synced; the catch
                // below puts it back on failure.
                gestureConfigBean.setSyncFlag(GestureConfigBean.FLAG_SYNC_YES);
                File photoConfig = new File(CloudUtils.getPhotoSecretCongfigPath(this, gestureConfigBean.getDir()));
                BufferedWriter bw = null;
                try {
                    // A missing file is created first; FileOutputStream then truncates any
                    // existing content before the write.
                    if (!photoConfig.exists()) {
                        photoConfig.createNewFile();
                    }
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(photoConfig), "UTF-8"));
                    // The whole bean is turned to JSON and encrypted with the private album key,
                    // and an exception from either step counts as a failed write, like one from
                    // the writer.
                    bw.write(CXAESUtil.encrypt(GestureUtils.getPrivateAlbumKey(), gestureConfigBean.parse2Json().toString()));
                    bw.flush();
                } catch (Exception e) {
                    gestureConfigBean.setSyncFlag(GestureConfigBean.FLAG_SYNC_NO);
                    e.printStackTrace();
                } finally {
                    if (bw != null) {
                        try {
                            // Closing is attempted whenever the writer was opened, including after
                            // a failed write.
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return configs;
    }

    /**
     * Runs on the worker thread for message 5. Each bean at FLAG_SYNC_MODIFY_YES is set to
     * FLAG_SYNC_MODIFY_NO, gets getGesture() copied into gesture0 and is rewritten to its file as
     * saveConfigs does. A failed write only prints the error and the flag stays
     * FLAG_SYNC_MODIFY_NO, so message 4 no longer picks that bean up.
     */
    private List<GestureConfigBean> writeModifiedConfigs(List<GestureConfigBean> configs) {
        for (GestureConfigBean gestureConfigBean : configs) {
            if (gestureConfigBean.getSyncModifyFlag() == GestureConfigBean.FLAG_SYNC_MODIFY_YES) {
                gestureConfigBean.setSyncModifyFlag(GestureConfigBean.FLAG_SYNC_MODIFY_NO);
                // The copy is made before parse2Json, so the written JSON is built from the bean
                // as it is after the copy.
                gestureConfigBean.setGesture0(gestureConfigBean.getGesture());
                File photoConfig = new File(CloudUtils.getPhotoSecretCongfigPath(this, gestureConfigBean.getDir()));
                BufferedWriter bw = null;
                try {
                    if (!photoConfig.exists()) {
                        photoConfig.createNewFile();
                    }
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(photoConfig), "UTF-8"));
                    bw.write(CXAESUtil.encrypt(GestureUtils.getPrivateAlbumKey(), gestureConfigBean.parse2Json().toString()));
                    bw.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return configs;
    }


    /**
     * Clears the static TextLine cache through reflection so that it
     * no longer holds cached instances.
     */
    public static void clearTextLayoutCache() {
        Field field = null;
        Object fieldInstance = null;
        try {
            // sCached is looked up by name; if the class or field cannot be found or made
            // accessible, the error is printed and the method returns without changes.
            field = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (field == null) {
            return;
        }
        try {
            // get(null) reads the value because the field is static.
            fieldInstance = field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fieldInstance != null) {
            // Array works on the array without knowing its element type; each slot is set to null
            // while the array itself stays in place.
            int len = Array.getLength(fieldInstance);
            for (int i = 0; i < len; i++) {
                Array.set(fieldInstance, i, null);
            }
        }
    }
}
