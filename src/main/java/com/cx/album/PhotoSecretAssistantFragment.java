/*
 * Shows a gesture-protected private album: it loads the encrypted photos stored in the current
 * gesture folder through PhotoSecretManager, sorts them newest first, groups them by calendar day
 * and hands the groups to a BasePhotoGroupAdapter. On start it can first encrypt a pending batch
 * of images handed over through the static list on PhotoSecretAssistantActivity, showing progress,
 * and then reloads the list. In edit mode, selected photos can be deleted on a worker thread or
 * released (decrypted) through the manager's sync scan. Release progress callbacks collect the
 * released models in deletedMap, and those models are removed from the adapter when the scan
 * completes. Worker threads reach the views through the handler and uiHandler, and an EventBus
 * subscription reloads the list on START_ACTIVITY events.
 */
package com.cx.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cx.base.CXFragment;
import com.cx.base.module.common.event.ModuleEvent;
import com.cx.base.utils.CXToastUtil;
import com.cx.base.utils.CXUIThreadManager;
import com.cx.base.utils.GestureUtils;
import com.cx.base.utils.ModuleEventFactory;
import com.cx.base.widgets.CXDialog;
import com.cx.base.widgets.HjLoadingDialog;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.data.group.ImgTimeGroup;
import com.cx.module.photo.data.group.PhotoSecretManager;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.safebox.ui.IGestureFragmentCallback;
import com.cx.module.photo.safebox.ui.view.BankLoadingLayout;
import com.cx.module.photo.ui.adapter.BasePhotoGroupAdapter;
import com.cx.module.photo.utils.CXImageLoaderUtil;
import com.cx.module.photo.utils.PDialogManager;
import com.cx.module.photo.utils.PhotoOperationUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXAESUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the click listener for its own views, as the release progress listener for
 * PhotoSecretManager and as the adapter's selection listener. The hosting activity must implement
 * IGestureFragmentCallback, because onActivityCreated casts it to that type.
 */
public class PhotoSecretAssistantFragment extends CXFragment implements View.OnClickListener, PhotoSecretManager.ISyncProgressListener, BasePhotoGroupAdapter.IUiGroupChangedListener {
    private View rootView;
    private Button addSecretButton;
    private TextView titleText;
    private TextView selectAllText;
    private BankLoadingLayout loadingLayout;
    private HjLoadingDialog loadingDialog;
    private View emptyView;

    private ViewStub optBarStub;
    private View deleteOptBar;
    /**
     * Created lazily by releaseSecrets and set back to null in onSyncComplete, so each release run
     * builds a new dialog.
     */
    public CXDialog releaseProgressDialog;
    /**
     * The host activity, set in onActivityCreated. It supplies the arguments bundle and the
     * gesture config, and it performs fragment switching.
     */
    private IGestureFragmentCallback callback;
    /**
     * A three-thread pool created in init, used by selectAll for large lists and shut down in
     * onDestroyView.
     */
    private ExecutorService executor;
    /**
     * Pending images to encrypt, aliased from the static PhotoSecretAssistantActivity list.
     * Non-null selects the add flow in addSecretPhotos, and it also decides which dialog
     * loadSecretData dismisses.
     */
    private ArrayList<ImagesModel> secretModels = null;
    /**
     * Read from the "need_exif_date" argument and passed unchanged to setSecretPhoto.
     */
    private boolean needExifDate = false;
    /**
     * Created lazily by loadSecretData. onActivityCreated calls loadSecretData before init, so the
     * manager exists before addSecretPhotos or any delete or release uses it.
     */
    PhotoSecretManager secretManager;
    /**
     * Written by loadSecretData on whichever thread calls it, then read by the runnable that
     * method posts to the handler.
     */
    public ArrayList<ImgTimeGroup> groups = null;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView editText;

    /**
     * Guards the delete worker, so only one delete loop runs at a time; while it is set, a second
     * confirm only re-shows the progress dialog.
     */
    public AtomicBoolean deleting = new AtomicBoolean(false);
    private HjLoadingDialog waitDialog;
    private LinearLayout addSecretLayout;
    private HjLoadingDialog startingDialog;
    /**
     * The add progress dialog. It is dismissed and set to null by the manager's stop or completion
     * callbacks, so showAddProgressDialog rebuilds it next time.
     */
    CXDialog addProgressDialog;
    TextView addProgressText;
    /**
     * Reset to false on every showAddProgressDialog and set to true by that dialog's cancel
     * button, which also forwards it to the manager.
     */
    boolean addSecretInterrupted;

    /**
     * Its dir names the folder that is queried, encrypted into and passed to the add activity; its
     * name becomes the title.
     */
    public GestureConfigBean gestureConfig;
    /**
     * Keyed by group title like the adapter's data map. It accumulates models released during one
     * decrypt sync and is cleared in onSyncComplete after they are removed from the adapter.
     */
    private HashMap<String, ArrayList<ImagesModel>> deletedMap = new HashMap<>();

    /**
     * With a null bundle no arguments are set, and getArguments stays null.
     */
    public static PhotoSecretAssistantFragment newInstance(Bundle bundle) {
        PhotoSecretAssistantFragment fragment = new PhotoSecretAssistantFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.photo_secret_assistant_layout, null);
        initViews();
        return rootView;
    }

    /**
     * Binds the title bar, list, empty view and action buttons. It builds the adapter in
     * encrypted-image mode with the private album key, so the adapter is given the key for showing
     * encrypted images.
     */
    private void initViews() {
        loadingLayout = (BankLoadingLayout) rootView.findViewById(R.id.bank_load_view);
        emptyView = rootView.findViewById(R.id.viewstub_show_empty);
        titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setText(getString(R.string.photo_secret_title_text));

        listView = (ListView) rootView.findViewById(R.id.listview);
        // Pauses image loading in the image loader while the list scrolls and while it flings;
        // both flags are true.
        listView.setOnScrollListener(new PauseOnScrollListener(CXImageLoaderUtil.getInstance(getActivity()).getImageLoader(), true, true));
        adapter = new BasePhotoGroupAdapter(getActivity(), false, this, photoItemClickListener);
        adapter.setShowEncryptImage(true, GestureUtils.getPrivateAlbumKey(getActivity()));
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);

        releaseButton = (Button) rootView.findViewById(R.id.bt_secret_release);
        deleteButton = (Button) rootView.findViewById(R.id.bt_secret_delete);
        optBarStub = (ViewStub) rootView.findViewById(R.id.viewstub_photo_opt_bar);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        ViewStub cancelStub = (ViewStub) rootView.findViewById(R.id.viewsutb_cancel);
        cancelStub.inflate();
        selectAllText = (TextView) rootView.findViewById(R.id.tv_select_all);
        selectAllText.setOnClickListener(this);
        selectAllText.setVisibility(View.GONE);
        // The cancel view doubles as the Select/Cancel toggle. It starts hidden and becomes
        // visible once setEmptyState runs.
        editText = (TextView) rootView.findViewById(R.id.cancel);
        editText.setText(R.string.tv_select);
        editText.setVisibility(View.GONE);
        editText.setTag(false);
        editText.setOnClickListener(this);
        editText.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addSecretButton = (Button) rootView.findViewById(R.id.btn_add_secret);
        addSecretButton.setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        addSecretLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_secret);
    }

    /**
     * Order matters: the callback must be set before loadSecretData, which otherwise returns right
     * after creating the manager. Here loadSecretData queries on the main thread; init then
     * registers for events and starts the add-or-reload worker.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement
        // IGestureFragmentCallback.
        callback = (IGestureFragmentCallback) getActivity();
        this.loadSecretData();
        init();
    }

    /**
     * Always returns true, so back is always consumed. In edit mode it only leaves edit mode;
     * otherwise it asks the host to switch to the "gesture" fragment.
     */
    public boolean handleBackPressed() {
        if (adapter != null && adapter.isEdit()) {
            setEditMode(false);
            return true;
        } else {
            callback.switchFragment("gesture", null);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            if (adapter != null && adapter.isEdit()) {
                setEditMode(false);
            } else {
                CXMyLog.debugClickKeyValue("private_photo_select");
                setEditMode(true);
            }
        } else if (id == R.id.tv_select_all) {
            // Select-all is ignored while the label equals photo_secret_setting_text; setEditMode
            // and selectChanged set the label to the select-all or unselect-all strings.
            if (!selectAllText.getText().equals(getString(R.string.photo_secret_setting_text))) {
                selectAll();
            }
        } else if (id == R.id.btn_add_secret) {
            //添加私密
            Intent intent = new Intent(getActivity(), PhotoSecretAddActivity.class);
            // The add activity receives the target folder as "gesturePath", or null when no
            // gesture config has been loaded.
            intent.putExtra("gesturePath", gestureConfig != null ? gestureConfig.getDir() : null);
            startActivity(intent);
        } else if (id == R.id.back) {
            handleBackPressed();
        }
    }

    @SuppressLint("InflateParams")
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int checkCount = adapter.getSelectedList().size();
            CXLog.d(TAG, " checkCount = " + checkCount);
            CXMyLog.debugClickKeyValue("gesture-delete-secret");
            // With nothing selected, only a toast is shown and no dialog opens.
            if (checkCount < 1) {
                CXToastUtil.showToast(getActivity(), getString(R.string.main_unselected_photo));
                return;
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.p_title_content_delete, null);
            TextView infoText = (TextView) view.findViewById(R.id.info);
            infoText.setText(Html.fromHtml(getActivity().getString(R.string.tidy_delete_photo_info, checkCount)));
            CXDialog deleteDialog = PDialogManager.createDeleteDialog(getActivity(),
                    view, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDeleteProgress(v);
                    dialog.dismiss();
                }
            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog can be closed with back but not by touching outside it.
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.setCancelable(true);
            deleteDialog.show();
        }

        // Built on first use and set to null by the worker's final UI post, so the next delete
        // inflates a fresh dialog.
        CXDialog progressDialog;
        // Set by the progress dialog's cancel button on the UI thread and read by the worker
        // between items; volatile makes the change visible across threads.
        protected volatile boolean interrupted = false;
        // Written by the worker and read by the posted progress runnables on the UI thread, hence
        // volatile.
        protected volatile int deletedCount = 0;
        protected int totalCount = 0;
        protected TextView infoText;

        // Reuses or builds the progress dialog, resets the cancel flag and stops adapter
        // refreshes. mCanRefresh stays false until the worker's final UI post sets it back to
        // true.
        final void showDeleteProgress(View v) {
            if (progressDialog == null) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.p_title_content_delete_progress, null);
                infoText = (TextView) view.findViewById(R.id.info);
                progressDialog = PDialogManager.createTipDialog(getActivity(), view,
                        getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        interrupted = true;
                    }
                });
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            interrupted = false;
            infoText.setText(R.string.tidy_delete_photo_dialg_title);

            if (!progressDialog.isShowing()) progressDialog.show();
            adapter.mCanRefresh.set(false);

            // If a delete worker is already running, nothing new starts; the call only re-shows
            // the dialog and resets the flag.
            if (!deleting.get()) {
                deleting.set(true);

                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        // First pass: collects the checked models per group key and counts them,
                        // so the progress text has its total before anything is deleted. For
                        // example, two checked photos in one day group and one in another give
                        // totalCount 3 and two imgMap entries.
                        totalCount = 0;
                        HashMap<String, ArrayList<ImagesModel>> imgMap = new HashMap<>();
                        HashMap<String, ArrayList<ImagesModel>> delMap = new HashMap<>();
                        for (Map.Entry<String, List<ImagesModel>> entry : adapter.getDataMap().entrySet()) {
                            List<ImagesModel> data = entry.getValue();
                            ArrayList<ImagesModel> images = new ArrayList<>();
                            for (ImagesModel model : data) {
                                if (adapter.isCheck(model)) {
                                    images.add(model);
                                    totalCount++;
                                }
                            }
                            if (!images.isEmpty())
                                imgMap.put(entry.getKey(), images);
                        }
                        deletedCount = 0;
                        // Second pass: deletes one model at a time and files each deleted model
                        // under its group key in delMap, so the UI removes exactly what was
                        // deleted. After a cancel, break leaves only the inner loop, but every
                        // later group breaks on its first model, so no further model is deleted.
                        for (Map.Entry<String, ArrayList<ImagesModel>> entry : imgMap.entrySet()) {
                            String key = entry.getKey();
                            ArrayList<ImagesModel> imagesModels = entry.getValue();
                            for (ImagesModel model : imagesModels) {
                                if (interrupted) {
                                    break;
                                }
                                // Counted before the delete call. Each posted update reads the
                                // field when it runs, so it shows the latest count rather than the
                                // count at the time it was posted.
                                deletedCount++;
                                secretManager.deleteSecretForImgModel(model);
                                ArrayList<ImagesModel> imgModels = delMap.get(key);
                                if (imgModels == null) {
                                    imgModels = new ArrayList<>();
                                    delMap.put(key, imgModels);
                                }
                                imgModels.add(model);
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The worker can outlive the fragment's attachment, and
                                        // getActivity would then be null, hence the check.
                                        if (!isAdded()) return;
                                        infoText.setText(Html.fromHtml(getActivity().getString(
                                                R.string.tidy_delete_photo_progress_info, deletedCount, totalCount)));
                                    }
                                });

                            }
                        }
                        // Final UI step. The dialog is dismissed before the isAdded check, so it
                        // closes even when the fragment has been detached.
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                if (!isAdded()) return;
                                adapter.removeSelectDataOnUI(delMap);
                                adapter.mCanRefresh.set(true);
                                // Edit mode is left only when every selected model was deleted.
                                // For example, cancelling after 2 of 5 leaves deletedCount 2
                                // against totalCount 3... against totalCount 5, so edit mode stays
                                // on with the three remaining selections.
                                if (deletedCount == totalCount)
                                    setEditMode(false);
                                // When the list becomes empty, the empty view replaces it, the add
                                // controls return and edit mode ends.
                                if (adapter != null && adapter.getDataList().size() == 0) {
                                    setEmptyState(true, -1);
                                    setOptBarVisible(false);
                                    if (adapter.isEdit()) {
                                        setEditMode(false);
                                    }
                                }
                            }
                        });
                        // Cleared on the worker thread once the loop ends and the final UI post
                        // has been queued.
                        deleting.set(false);
                    }
                };
                // Runs on a plain thread, not on the executor.
                new Thread(r).start();
            }
        }
    };
    private Button releaseButton;
    private Button deleteButton;

    @SuppressLint("InflateParams")
    private View.OnClickListener releaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int checkNum = adapter.getSelectedList().size();
            CXLog.d(TAG, " checkCount = " + checkNum);
            if (checkNum < 1) {
                CXToastUtil.showToast(getActivity(), getString(R.string.main_unselected_photo));
                return;
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.p_title_content_delete, null);
            TextView infoText = (TextView) view.findViewById(R.id.info);
            // The count is substituted into an HTML-formatted string, which Html.fromHtml renders.
            infoText.setText(Html.fromHtml(getActivity().getString(R.string.photo_secret_release_text, checkNum)));
            CXDialog releaseDialog = PDialogManager.createSecretDialog(getActivity(),
                    view, getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //1. 解密取消加密
                            releaseSecrets();
                            dialog.dismiss();
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            releaseDialog.setCanceledOnTouchOutside(false);
            releaseDialog.setCancelable(true);
            releaseDialog.show();
        }
    };

    /**
     * Set when the user cancels a release from the progress dialog.
     */
    protected volatile boolean releaseInterrupted = false;
    protected int syncedCount = 0;
    protected int totalCount = 0;


    /**
     * Re-checks the selection, shows the release progress dialog at zero and hands the selected
     * models to the manager's decrypt scan. Results arrive through onSyncProgress, and then
     * through onSyncFinished or onSyncInterrupt, which both finish the run in onSyncComplete.
     */
    private void releaseSecrets() {
        if (adapter == null) return;
        int releaseCount = adapter.getSelectedList().size();
        if (releaseCount < 1) {
            CXToastUtil.showToast(getActivity(), getString(R.string.main_unselected_photo));
            return;
        }
        if (releaseProgressDialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.p_title_content_delete_progress, null);
            releaseProgressText = (TextView) view.findViewById(R.id.info);
            releaseProgressDialog = PDialogManager.createTipDialog(getActivity(), view,
                    getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消同步
                    releaseInterrupted = true;
                    // Asks the manager to stop; the list is cleaned up when the manager calls back
                    // onSyncInterrupt, which runs onSyncComplete.
                    secretManager.stopDecryptSyncTask();
                }
            });
            releaseProgressDialog.setCanceledOnTouchOutside(false);
            releaseProgressDialog.setCancelable(false);
        }
        releaseProgressText.setText(Html.fromHtml(getActivity()
                .getString(R.string.photo_secret_release_text_ing, 0, releaseCount)));
        if (!releaseProgressDialog.isShowing()) releaseProgressDialog.show();

        // The models are copied out of the selected map's values, so their order follows HashMap
        // iteration, not list order.
        HashMap<String, ImagesModel> selectMap = adapter.getSelectedMap();
        ArrayList<ImagesModel> selectedImgModelList = new ArrayList<>();
        selectedImgModelList.addAll(selectMap.values());
        CXLog.d(TAG, "photoReleaseSecretOpt selectedModelList.size() = " + selectedImgModelList.size());
        secretManager.decryptSyncScan(selectedImgModelList, PhotoSecretAssistantFragment.this);

    }

    /**
     * 设置进入是否是编辑模式
     */
    private void setEditMode(boolean isEdit) {
        CXLog.d(TAG, " setEditMode isEdit = " + isEdit);
        if (isEdit) {
            selectAllText.setVisibility(View.VISIBLE);
            selectAllText.setText(R.string.tv_select_all);
            editText.setText(R.string.cancel);
            showOptBar();
        } else {
            editText.setText(R.string.tv_select);
            selectAllText.setText(R.string.tv_select_all);
            selectAllText.setVisibility(View.GONE);
        }
        // The adapter's mode changes before the opt bar and add controls are swapped.
        adapter.setEditModel(isEdit);
        setOptBarVisible(isEdit);
    }

    /**
     * ViewStub.inflate may be called only once, so the inflated bar is cached in deleteOptBar. The
     * delete and release listeners are rebound on every entry into edit mode.
     */
    private void showOptBar() {
        if (deleteOptBar == null) {
            deleteOptBar = optBarStub.inflate();
        }
        hideOptionItems(deleteOptBar);
        deleteOptBar.findViewById(R.id.ll_delete).setOnClickListener(deleteClickListener);
        deleteOptBar.findViewById(R.id.ll_secret).setOnClickListener(releaseClickListener);
        TextView textView = (TextView) deleteOptBar.findViewById(R.id.text_bottom_opt_secret);
        // The secret slot of the shared opt bar is relabeled as the release action.
        textView.setText(getString(R.string.photo_secret_release_secrets));
    }

    /**
     * Hides six actions of the shared opt bar, so of the items referenced here only delete and the
     * secret/release slot stay visible.
     */
    private void hideOptionItems(View optBar) {
        optBar.findViewById(R.id.ll_add_to).setVisibility(View.GONE);
        optBar.findViewById(R.id.ll_collection).setVisibility(View.GONE);
        optBar.findViewById(R.id.ll_remove_out).setVisibility(View.GONE);
        optBar.findViewById(R.id.ll_wallpager).setVisibility(View.GONE);
        optBar.findViewById(R.id.ll_share).setVisibility(View.GONE);
        optBar.findViewById(R.id.ll_cloud).setVisibility(View.GONE);
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shareSecretPhotos();
        }
    };
    protected ListView listView;

    private void shareSecretPhotos() {
        if (adapter == null) return;

        final ArrayList<String> shareList = new ArrayList<>();
        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        HashMap<String, ImagesModel> imagesModelHashMap = adapter.getSelectedMap();
        final List<ImagesModel> models = new ArrayList<>();
        if (imagesModelHashMap != null) {
            for (Map.Entry<String, ImagesModel> entry : imagesModelHashMap.entrySet()) {
                models.add(entry.getValue());
                shareList.add(entry.getValue().getPath());
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ImagesModel model : models) {
                    File sourceFile = new File(model.getPath());
                    if (sourceFile.exists() && sourceFile.getName().endsWith(".hz")) {
                        CXAESUtil.decryptFileHasHeader(sourceFile, GestureUtils.getPrivateAlbumKey(getActivity()),
                                false, new CXAESUtil.DecryptFileMemoryInfoListener() {
                                    @Override
                                    public void returnMemoryInfo(Bitmap decryptFileBitmap, File decryptFile) {
                                        bitmaps.add(decryptFileBitmap);
                                        ContentResolver contentResolver = getActivity().getContentResolver();
                                        ImagesDbDao.deleteForPath(contentResolver, decryptFile.getAbsolutePath());
                                        boolean isDelete = decryptFile.delete();
                                        CXLog.d(TAG, "sharePhotos returnMemoryInfo "
                                                + " shareList.size() =" + bitmaps.size() + " decryptFileBitmap = " + decryptFileBitmap
                                                + " isDelete = " + isDelete
                                                + " decryptFile.getAbsolutePath() = " + decryptFile.getAbsolutePath());
                                    }
                                });
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmaps.size() == shareList.size()) {
                            PhotoOperationUtils.sharePhotos(getActivity(),
                                    shareList, bitmaps, new PhotoOperationUtils.SharePhotoLisener() {

                                        @Override
                                        public void onStartShare(boolean isSendShareIntent) {
                                            showStartingDialog();
                                        }
                                    });
                        }
                    }
                });
            }
        }).start();
    }

    private void showStartingDialog() {
        if (!isAdded()) return;
        if (startingDialog == null) {
            startingDialog = new HjLoadingDialog(getActivity());
        }
        startingDialog.show();
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideStartingDialog();
            }
        }, 12000);
    }

    /**
     * 隐藏开始对话框
     */
    public void hideStartingDialog() {
        CXLog.d(TAG, "hideStartDialog() mStartingDialog=" + startingDialog);
        if (startingDialog != null && startingDialog.isShowing()) {
            startingDialog.dismiss();
            startingDialog = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Worker threads post progress
     * and completion work to it.
     */
    Handler uiHandler = new Handler();

    @Override
    public void onSyncProgress(final int currentNum, final int total, final String path, final String decryptPath) {
        if (!isAdded()) return;
        if (TextUtils.isEmpty(path)) {
            CXToastUtil.showToast(getActivity(), getString(
                    R.string.photo_secret_release_secrets_exception));
            return;
        }
        updateSyncProgress(currentNum, total, path, decryptPath);
    }

    @Override
    public void onSyncFinished() {
        onSyncComplete();
    }

    @Override
    public void onSyncInterrupt() {
        CXLog.d(TAG, "onSyncInterrupt");
        onSyncComplete();
    }

    @Override
    public void onSyncError(int code, String message) {
        CXLog.d(TAG, "onSyncError errorCode = " + code + " errorMsg = " + message);
    }

    /**
     * 记录已释放的图片并刷新进度
     */
    private void updateSyncProgress(final int currentNum, final int total, final String progressPath, String decryptPath) {
        for (Map.Entry<String, List<ImagesModel>> entry : adapter.getDataMap().entrySet()) {
            String key = entry.getKey();
            List<ImagesModel> data = entry.getValue();
            for (ImagesModel model : data) {
                if (progressPath.equals(model.getPath())) {
                    ArrayList<ImagesModel> imgModels = deletedMap.get(key);
                    if (imgModels == null) {
                        imgModels = new ArrayList<>();
                        deletedMap.put(key, imgModels);
                    }
                    imgModels.add(model);
                }
            }
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isAdded()) return;
                releaseProgressText.setText(Html.fromHtml(getActivity()
                        .getString(R.string.photo_secret_release_text_ing, currentNum, total)));
            }
        });

    }

    protected TextView releaseProgressText;


    public void showAddSecretButton() {
        addSecretButton.setVisibility(View.VISIBLE);
    }

    /**
     * With 50 or more items, the flip runs on the executor behind a loading dialog, and handler
     * message 1 finishes it on the UI thread. Smaller lists are flipped inline. For example, with
     * 60 items of which 10 are selected, isAllSelected is false, so all 60 become selected.
     */
    private void selectAll() {
        if (adapter.getCount() >= 50) {
            // Disabled until handler message 1 arrives, so a second tap cannot start another flip
            // while one is running.
            selectAllText.setEnabled(false);
            showLoadingDialog();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    boolean state = !adapter.isAllSelected();
                    adapter.setSelectAllNoUI(state);
                    Message msg = handler.obtainMessage(1);
                    msg.obj = state;
                    handler.sendMessage(msg);
                }
            });
        } else {
            adapter.setSelectAllNoUI(!adapter.isAllSelected());
            adapter.notifySelectChange();
        }
    }

    /**
     * Created at field initialisation. Message 1 completes a background select-all by re-enabling
     * the label, refreshing the adapter and dismissing the loading dialog. The add and load
     * threads also post their UI work here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    selectAllText.setEnabled(true);
                    adapter.notifySelectChange();
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    /**
     * The opt bar and the add controls are mutually exclusive. setEditMode runs showOptBar before
     * showing the bar, so the stub is inflated through showOptBar and deleteOptBar is cached;
     * after inflation, ViewStub forwards visibility to the inflated bar.
     */
    final void setOptBarVisible(boolean isShow) {
        if (isShow) {
            addSecretLayout.setVisibility(View.GONE);
            addSecretButton.setVisibility(View.GONE);
            optBarStub.setVisibility(View.VISIBLE);
        } else {
            addSecretLayout.setVisibility(View.VISIBLE);
            optBarStub.setVisibility(View.GONE);
            addSecretButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void selectChanged(long selectNum, boolean isAllSelect, long selectedCount, boolean isUser, ImagesModel model,
                              boolean isAdded, boolean inEditModel) {
        CXLog.d(TAG, "  isSelectedAll = " + isAllSelect + " isChecked = " + isAdded + "  selectedNum = " + selectedCount);

        if (adapter != null) {
            CXLog.d(TAG, "mAdapter.isEdit() = " + adapter.isEdit());
        }
        // The label follows the selection only while the adapter is in edit mode.
        if (inEditModel) {
            if (isAllSelect) {
                selectAllText.setText(getString(R.string.tv_unselect_all));
            } else {
                selectAllText.setText(getString(R.string.tv_select_all));
            }
        }
    }

    /**
     * Orders models newest first: the larger data_added sorts earlier. For example, 200 against
     * 100 gives a difference of 100, which is greater than 0, so the result is -1 and 200 comes
     * first. Equal values return 0.
     */
    private static class DateAddedComparator implements Serializable, Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            ImagesModel model1 = (ImagesModel) o1;
            ImagesModel model2 = (ImagesModel) o2;
            return compareDates(model1, model2);
        }

        public int compareDates(ImagesModel left, ImagesModel right) {
            long lhsDate = left.data_added;
            long rhsDate = right.data_added;

            long diff = lhsDate - rhsDate;
            if (0 == diff) {
                return 0;
            }

            return diff > 0 ? -1 : 1;
        }
    }

    /**
     * 初始化赋值
     */
    private void init() {
        EventBus.getDefault().register(this);
        executor = Executors.newFixedThreadPool(3);
        addSecretPhotos();
    }

    /**
     * With a pending list it shows the add progress dialog, otherwise the loading dialog. A worker
     * thread then encrypts the pending images, posts the success handling and calls
     * loadSecretData. The reload happens whether or not encryption succeeded and whether or not
     * there was anything to add.
     */
    private void addSecretPhotos() {
        if (callback != null) {
            Bundle bundle = callback.getArgs();
            // This is an alias, not a copy: clearSharedImages empties this same list object.
            secretModels = PhotoSecretAssistantActivity.secretImages;
            needExifDate = bundle.getBoolean("need_exif_date", false);
            gestureConfig = callback.getGestureConfig();
            if (secretModels != null) {
                showAddProgressDialog();
            } else {
                showLoadingDialog();
            }
            titleText.setText(gestureConfig.getName());
        }

        // The success field belongs to this runnable and is read later by the posted success
        // runnable.
        new Thread(new Runnable() {
            boolean success = false;

            @Override
            public void run() {
                // A detached fragment skips both the add and the reload.
                if (!isAdded()) return;
                if (secretModels != null) {
                    // The manager works on its own copy, so clearing the shared list, as
                    // clearSharedImages does, does not change the list being encrypted.
                    ArrayList<ImagesModel> setImatesModel = new ArrayList<>(secretModels.size());
                    setImatesModel.addAll(secretModels);
                    success = secretManager.setSecretPhoto(setImatesModel,
                            needExifDate, getActivity(), gestureConfig != null ? gestureConfig.getDir() : null, new PhotoSecretManager.SecretPhotoListener() {

                                @Override
                                public void updateUiProgress(final ImagesModel imagesModel, final int current, final int total) {
                                    // Progress arrives from the manager and is posted to the UI
                                    // thread to update the dialog text.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (!isAdded()) return;
                                            addProgressText.setText(Html.fromHtml(getString(R.string.photo_secret_add_progress_text, current, total)));
                                        }
                                    });
                                }

                                @Override
                                public void updateStop() {
                                    // Stop and completion both dismiss the dialog and set it to
                                    // null, so showAddProgressDialog creates a new one next time.
                                    if (addProgressDialog != null && addProgressDialog.isShowing()) {
                                        addProgressDialog.dismiss();
                                        addProgressDialog = null;
                                    }
                                }

                                @Override
                                public void addSercretComplete() {
                                    if (addProgressDialog != null && addProgressDialog.isShowing()) {
                                        addProgressDialog.dismiss();
                                        addProgressDialog = null;
                                    }
                                }
                            });
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // Runs only on success: shows a toast, broadcasts SET_PHOTO_SECRET_REFRESH
                        // and removes the add inputs. Because of that removal, a later run of
                        // addSecretPhotos finds no pending images and no exif flag.
                        if (success) {
                            //成功之后清理数据
                            CXToastUtil.showToast(getActivity(), getString(R.string.photo_secret_add_success_hint));
                            //通知数据变化
                            ModuleEvent moduleEvent = new ModuleEvent();
                            moduleEvent.type = ModuleEvent.Type.SET_PHOTO_SECRET_REFRESH;
                            EventBus.getDefault().post(moduleEvent);
                            //如果成功，要恢复重置数据
                            Bundle bundle;
                            try {
                                bundle = callback.getArgs();
                                bundle.remove("imagesModels");
                                bundle.remove("need_exif_date");
                                if (secretModels != null)
                                    secretModels.clear();
                                clearSharedImages();
                                needExifDate = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                CXLog.d(TAG, "isSuccess = " + success);
                // Called on this worker thread, so the folder query and grouping run off the UI
                // thread; only the adapter update is posted.
                loadSecretData();
            }
        }).start();
    }

    /**
     * Callers are the main thread (onActivityCreated, onEvent) and the add worker. It queries the
     * gesture folder, groups the results by day and posts a runnable that turns the groups into
     * the adapter's ordered map and sets the empty or content state.
     */
    private void loadSecretData() {
        if (secretManager == null) {
            secretManager = new PhotoSecretManager(getActivity());
        }
        // Without a callback there is no gesture config, so only the manager is created.
        if (callback == null) return;
        gestureConfig = callback.getGestureConfig();
        CXLog.d(TAG, " getSecretData gestureConfig.getDir() = " + gestureConfig.getDir());
        ArrayList<ImagesModel> list = secretManager.queryAllSecretByFolderName(gestureConfig.getDir());
        try {
            // On ParseException, groups keeps whatever value it held before.
            groups = groupByDate(list);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isAdded()) return;
                // LinkedHashMap keeps the groups in their newest-first order. Each key joins the
                // year, month and day numbers, each followed by its localized unit string, so
                // items from the same calendar day share one key.
                LinkedHashMap<String, List<ImagesModel>> imgMap = new LinkedHashMap<>();
                if (groups != null && groups.size() > 0) {
                    for (ImgTimeGroup group : groups) {
                        String key = group.getYear()
                                + getResources().getString(R.string.year)
                                + group.getMonth()
                                + getResources().getString(R.string.month)
                                + group.getDay()
                                + getResources().getString(R.string.day);
                        imgMap.put(key, group.getItems());
                    }
                    setEmptyState(false, -1);
                    showAddSecretButton();
                } else {
                    setEmptyState(true, -1);
                    setOptBarVisible(false);
                }
                // A null secretModels means addSecretPhotos showed the loading dialog; otherwise
                // the add flow ran and the wait dialog is targeted.
                if (secretModels == null) {
                    dismissLoadingDialog();
                } else {
                    dismissWaitDialog();
                }

                adapter.setDataList(imgMap);
            }
        });
    }

    /**
     * 按添加日期倒序排列并按天分组
     */
    private ArrayList<ImgTimeGroup> groupByDate(ArrayList<ImagesModel> list) throws ParseException {
        ImgTimeGroup group = null;
        if (list == null) {
            return null;
        }
        Collections.sort(list, new DateAddedComparator());
        Calendar calendar = Calendar.getInstance();
        ArrayList<ImgTimeGroup> result = new ArrayList<>();
        for (ImagesModel model : list) {
            // Every model gets the same fixed group label.
            model.setGroup("\u76f8\u518c");
            // data_added is treated as seconds and converted to milliseconds; the long literal
            // keeps the multiplication in long arithmetic. The calendar uses the default time
            // zone.
            long time = model.data_added * 1000L;
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so adding 1 gives 1–12.
            int month = 1 + calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (group == null || group.getYear() != year || group.getMonth() != month || group.getDay() != day) {
                group = new ImgTimeGroup(time, calendar.getTimeInMillis(), new ArrayList<>(), year, month, day, 0);
                result.add(group);
            }
            group.getItems().add(model);
        }
        return result;
    }

    /**
     * Opens the preview at the tapped position. In edit mode the current selection goes along so
     * the preview can change it. The result comes back as request 4113.
     */
    private BasePhotoGroupAdapter.OnPhotoItemClickListener photoItemClickListener
            = new BasePhotoGroupAdapter.OnPhotoItemClickListener() {

        @Override
        public void onItemClick(int position) {
            ArrayList<String> selectedPaths = adapter.getSelectedList();
            long selectedNum = selectedPaths.size();
            Intent intent = null;
            if (adapter.isEdit()) {
                intent = PhotoPreviewActivity.createSecretIntent(getActivity(), adapter.getDataList(),
                        position, selectedPaths, selectedNum, null, GestureUtils.getPrivateAlbumKey(getActivity()), 0);
            } else {
                intent = PhotoPreviewActivity.createSecretFromIndexIntent(getActivity(),
                        adapter.getDataList(), position, 0,
                        "from_secret_index", GestureUtils.getPrivateAlbumKey(getActivity()), 0);
            }
            // Started from the activity, so the result goes to the activity's onActivityResult
            // first; this fragment's onActivityResult sees it only if the host forwards it.
            getActivity().startActivityForResult(intent, 4113);
        }

    };

    BasePhotoGroupAdapter adapter;

    @Override
    public String getPageTag() {
        return "fragment_photo_secret_assistant";
    }

    @SuppressWarnings("unused")
    @SuppressLint("InflateParams")
    final void setEmptyState(boolean isEmpty, final int errorCode) {
        if (!isAdded())
            return;
        if (isEmpty) {
            editText.setVisibility(View.VISIBLE);
            editText.setTextColor(getResources().getColor(R.color.gray));
            editText.setEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
            if (errorCode == 99) {
                emptyText.setText(getString(R.string.network_connect_error));
                emptyImage.setBackgroundResource(R.drawable.cloud_network_time_out);
            } else {
                emptyText.setText(getString(R.string.photo_secret_empty_msg));
                emptyImage.setBackgroundResource(R.drawable.cloud_main_empty_bg);
            }
        } else {
            editText.setTextColor(getResources().getColor(R.color.title_txt_color));
            editText.setEnabled(true);
            editText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 释放完成后刷新列表并通知数据变化
     */
    private void onSyncComplete() {
        if (!isAdded()) return;
        if (releaseProgressDialog != null && releaseProgressDialog.isShowing()) {
            releaseProgressDialog.dismiss();
            releaseProgressDialog = null;
        }
        CXLog.d(TAG, "Test-Data onSyncFinished mDeletedMap.size() = " + deletedMap.size());
        adapter.removeSelectDataOnUI(deletedMap);
        boolean changed = !deletedMap.isEmpty();
        deletedMap.clear();
        if (adapter != null && adapter.getDataList().size() == 0) {
            setEmptyState(true, -1);
            setOptBarVisible(false);
        }
        if (adapter.isEdit()) {
            setEditMode(false);
        }
        clearSharedImages();
        if (changed) {
            ModuleEvent moduleEvent = new ModuleEvent();
            moduleEvent.type = ModuleEvent.Type.SET_PHOTO_SECRET_REFRESH;
            EventBus.getDefault().post(moduleEvent);
            ModuleEvent analyseEvent = ModuleEventFactory.createNormalNullDataEvent(ModuleEvent.Type.REQUEST_ANAYLISE_DATA);
            EventBus.getDefault().post(analyseEvent);
        }
    }

    /**
     * Reuses the current instance, which cannot be cancelled by the user. dismissLoadingDialog
     * sets it to null, so a fresh dialog is built after each dismissal.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new HjLoadingDialog(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * Requires a non-null secretModels, whose size is the initial total. The cancel button passes
     * the interrupt flag to the manager; it does not close the dialog itself.
     */
    private void showAddProgressDialog() {
        if (addProgressDialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.p_title_content_delete_progress, null);
            addProgressText = (TextView) view.findViewById(R.id.info);
            addProgressDialog = PDialogManager.createTipDialog(getActivity(), view,
                    getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addSecretInterrupted = true;
                    secretManager.setAddSecretInterrupt(addSecretInterrupted);
                }
            });
            addProgressDialog.setCanceledOnTouchOutside(false);
            addProgressDialog.setCancelable(false);
        }
        addSecretInterrupted = false;
        addProgressText.setText(Html.fromHtml(
                getString(R.string.photo_secret_add_progress_text, 0, secretModels.size())));
        if (!addProgressDialog.isShowing()) addProgressDialog.show();
    }

    /**
     * Dismisses the wait dialog, if one exists, and drops the reference.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Left empty; count changes need no handling here.
     */
    @Override
    public void dataCountChanged(int dataTotal) {
    }

    @Subscribe
    public void onEvent(ModuleEvent event) {
        if (event == null) return;
        if (event.type == ModuleEvent.Type.START_ACTIVITY) {
            CXLog.d(TAG, " ModuleEvent.Type.START_ACTIVITY --->" + ModuleEvent.Type.START_ACTIVITY);
            loadSecretData();
            setEditMode(false);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 4113:
                    if (adapter != null && adapter.isEdit()) {
                        showLoadingDialog();
                        CXUIThreadManager.submit(new Runnable() {

                            @Override
                            public void run() {

                                ArrayList<String> preSelected = PhotoPreviewActivity.selectedPaths;
                                adapter.updateSelectListNoUI(preSelected);
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        adapter.notifySelectChange();
                                    }
                                });
                                // Reset after the notify runnable is posted; the selection was
                                // already read into preSelected.
                                PhotoPreviewActivity.reset();
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Empties the shared pending list and then drops the static reference. Since secretModels
     * aliases that list, secretModels is left empty but non-null.
     */
    private void clearSharedImages() {
        if (PhotoSecretAssistantActivity.secretImages != null) {
            PhotoSecretAssistantActivity.secretImages.clear();
            PhotoSecretAssistantActivity.secretImages = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSharedImages();
        CXUIThreadManager.stop();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
