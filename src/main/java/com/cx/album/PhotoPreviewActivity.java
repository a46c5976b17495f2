/*
 * Shows a list of images full screen in a swipeable pager and lets the user act on the image on
 * screen: collect or uncollect it, share it, set it as wallpaper, move it into or out of the
 * secret area, or pick it in choose mode. The images come in through static fields that the
 * create...Intent factories fill; initData copies them into imageList and clears them.
 * finishWithResult hands removed images or the selection back through those same static fields
 * before it finishes, and reset clears them all. Page changes keep currentIndex and currentImage
 * in step, and every menu action reads them. A non-empty secret key makes the pager load images
 * with decrypting options and keep a small bitmap cache for sharing.
 */
package com.cx.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx.base.module.common.event.ModuleEvent;
import com.cx.base.utils.ActivityUtils;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.utils.CXToastUtil;
import com.cx.base.utils.ModuleEventFactory;
import com.cx.base.widgets.CXDialog;
import com.cx.base.widgets.HjLoadingDialog;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.data.group.PhotoSecretManager;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.ui.BaseBankActivity;
import com.cx.module.photo.ui.TitleStyles;
import com.cx.module.photo.utils.CXImageLoaderUtil;
import com.cx.module.photo.utils.DisplayImageOptionsFactory;
import com.cx.module.photo.utils.PDialogManager;
import com.cx.module.photo.utils.PhotoOperationUtils;
import com.cx.tidy.photo.ui.PhotoUICollectionListener;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements ISyncProgressListener so that releaseSecret can pass this activity to
 * PhotoSecretManager, which reports decryption progress back through onSyncProgress and
 * onSyncFinished.
 */
public class PhotoPreviewActivity extends BaseBankActivity implements View.OnClickListener, PhotoSecretManager.ISyncProgressListener {
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    /**
     * Working list behind the pager and shared by reference with the adapter. It is static, so
     * shareListener reads it directly and reset clears it.
     */
    public static ArrayList<ImagesModel> imageList;
    private PhotoPreviewActivity.PageChangeListener pageListener;//页面监听
    /**
     * Index and model of the page on screen. The page listener, removeImage and initData update
     * them, and every option action works on currentImage.
     */
    private int currentIndex;
    private ImagesModel currentImage;
    /**
     * Runs the 12 s loading timeout and carries results from the decryption thread back to the
     * main thread. dismissLoading and onDestroy clear every callback on it.
     */
    private Handler handler = new Handler();
    /**
     * Taken from the "key_intent_secret" extra. When it is non-empty, the adapter loads images
     * through the decrypting loader and fills shareBitmaps.
     */
    private String secretKey = null;
    /**
     * Taken from the "from_secret_index" extra. When it is non-empty, recent-image recording is
     * skipped, the bottom menu is cut down, share uses the cached bitmap, and the secret button
     * releases the image instead of adding it.
     */
    private String secretIndex;
    /**
     * Decrypted bitmaps keyed by the URI they were loaded from, kept in insertion order so the
     * oldest entry can be trimmed first.
     */
    private LinkedHashMap<String, Bitmap> shareBitmaps = new LinkedHashMap<>();
    /**
     * Result of the last uncollect write to the data manager, returned by removeCollection's
     * background step.
     */
    public boolean collectionChanged = false;
	/**
	 * Set from the boolean "from" extra that only createFromIntent supplies. It swaps the collect
	 * and delete buttons for a remove-from-collection button.
	 */
	private boolean fromCollection = false;
    private boolean titleVisible = true;
    private TitleStyles.TitleViews titleViews;
    /**
     * Attached to ll_remove_out only when fromCollection is set. It asks for confirmation first,
     * then uncollects the current image.
     */
    private View.OnClickListener removeListener = new View.OnClickListener() {
        protected CXDialog dialog;

        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.p_title_content_delete, null);
            TextView tv = (TextView) view.findViewById(R.id.info);
            // Fills the confirmation text with a count of 1, since only the current image is
            // affected.
            tv.setText(Html.fromHtml(mContext.getString(R.string.un_collection_info, 1)));
            String title = mContext.getString(R.string.un_collection_text);
            PDialogManager.createDeleteDialog(mContext, title, view, getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeCollection();
                            dialog.dismiss();
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false).show();
        }

        /**
         * 取消收藏操作
         */
        private void removeCollection() {
            // Writes to the data manager off the main thread, then updates the list and tip on the
            // main thread in onPostExecute.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Skips the write if the image has already left the list. collectionChanged
                    // then keeps its previous value.
                    if (imageList.contains(currentImage)) {
                        // Stores the literal string "null". The rest of the class treats only
                        // "private" as collected, so any other value reads as not collected.
                        currentImage.setIsPrivate("null");
                        collectionChanged = dataManager.collectionImages(currentImage);
                    }
                    return collectionChanged;
                }
                @Override
                protected void onPostExecute(Boolean colected) {
                    super.onPostExecute(colected);
                    // Only a successful update removes the image from the list; a failure only shows a tip.
                    if (colected) {
                        removeImage(currentImage, mContext.getString(R.string.un_collection_success_text));
                        // onPostExecute runs on the main thread, so this pauses the UI for 200 ms
                        // after the tip is queued.
                        sleepQuietly(200);
                        if (dialog != null && collectionChanged) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    } else {
                        messageHandler.showTip(mContext.getString(R.string.un_collection_failed_text));
                        sleepQuietly(200);
                        if (dialog != null && collectionChanged) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }
            }.execute();
        }
    };
	private int previewType;

	private ImageView uploadTag;
    private View tipLayout;
    private TextView tipText;
    private View emptyView;
    private ViewStub emptyStub;
    private View optionView;
    private TextView chooseInfoView;
    /**
     * Created only in choose mode and re-attached by setChooseChecked after each programmatic
     * check change.
     */
    private PhotoPreviewActivity.CheckedChangeListener checkListener;

    /**
     * Running total of getSize() over the images in selectedPathList. onChooseChanged adds or
     * subtracts each toggled image.
     */
    private long selectedSize;
    private ArrayList<String> selectedPathList;

    private ImagesDataManager dataManager;

    /**
     * Carries the images in from the factories. When normal browsing ends with removals,
     * finishWithResult puts the removed images here for the caller.
     */
    public static ArrayList<ImagesModel> previewImages;
    /**
     * -1 means no start position is pending. The factories set it, and initData consumes it and
     * sets it back to -1.
     */
    public static int startIndex = -1;
    /**
     * Reset to true by every factory and by reset. When false, the normal-mode menu stays hidden
     * even while the title is shown.
     */
    public static boolean showOptions = true;
    /**
     * In choose mode, selectedPaths and selectionSize carry the earlier selection in and the final
     * selection out.
     */
    public static ArrayList<String> selectedPaths;
    public static long selectionSize = -1;

    /**
     * Read and cleared by finishWithResult. When true, the result Intent carries isDelSuccess.
     */
    public static boolean dataChanged = false;
    /**
     * Every image taken out of the list by removeImage, collected so it can be handed back on
     * finish.
     */
    public static ArrayList<ImagesModel> removedImages;
	/**
	 * From the "key_from_flag" extra. A value of 1 turns on click statistics for the menu buttons.
	 */
	private int fromFlag;

	/**
	 * 普通浏览图片
	 * 
	 * @param context
	 * @param images
	 * @param index
	 *            开始位置
	 * @return
	 */
	public static Intent createIntent(Context context, ArrayList<ImagesModel> images, int index, int type, int fromFlag) {
		// Returns null and leaves every static field untouched when there is nothing to show, so
		// callers must check the result before starting the activity.
		if (images == null || images.isEmpty()) {
			CXLog.e(PhotoPreviewActivity.class.getSimpleName(), "previewImages, no data!");
			return null;
		}
        PhotoPreviewActivity.showOptions = true;
		previewImages = images;
		// Clamps the start position: an index of 5 with 3 images, or an index of -1, starts at 0.
		startIndex = (index >= 0 && index < images.size()) ? index : 0;
		Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("type", type);
		intent.putExtra("key_from_flag", fromFlag);
		return intent;
	}

    /**
     * 浏览私密图片
     *
     * @param context
     * @param images
     * @param index
     *            开始位置
     * @return
     */
    public static Intent createSecretIntent(Context context, ArrayList<ImagesModel> images, int index, ArrayList<String> selectedPaths,long selectionSize,PhotoUICollectionListener listener,String secretKey,int fromFlag) {
        // Always uses type 1 (choose mode) and adds the secret key on top of the choose-mode
        // handoff.
        Intent intent = createIntent(context, images, index, 1, fromFlag);
        if(intent!=null){
            PhotoPreviewActivity.selectedPaths = selectedPaths;
            PhotoPreviewActivity.selectionSize = selectionSize;
            intent.putExtra("key_intent_secret",secretKey);
        }
        // The listener is stored even when the intent is null.
        PhotoPreviewActivity.collectionListener=listener;
        return intent;
    }

	public static Intent createSecretFromIndexIntent(Context context, ArrayList<ImagesModel> images, int index, int type, String secretIndex,String secretKey, int fromFlag) {
		Intent intent = createIntent(context, images, index, type, fromFlag);
		// Both secret extras are added only when the key is non-empty and the index is non-null.
		// Otherwise the preview opens without decryption.
		if(intent!=null&&!TextUtils.isEmpty(secretKey)&&secretIndex!=null){
			intent.putExtra("key_intent_secret",secretKey);
			intent.putExtra("from_secret_index", secretIndex);
		}
		return intent;
	}

	/**
	 * 普通浏览图片
	 * 
	 * @param context
	 * @param images
	 * @param index
	 *            开始位置
	 * @return
	 */
	public static Intent createFromIntent(Context context, ArrayList<ImagesModel> images, int index, int type,boolean from) {
		if (images == null || images.isEmpty()) {
			CXLog.e(PhotoPreviewActivity.class.getSimpleName(), "previewImages, no data!");
			return null;
		}
        PhotoPreviewActivity.showOptions = true;
		previewImages = images;
		startIndex = (index >= 0 && index < images.size()) ? index : 0;
		Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
		return intent;
	}

    /**
     * 用于选择图片
     *
     * @param context
     * @param images
     * @param index
     *            开始位置
     * @param selectedPaths
     *            已选择图片
     * @return
     */
    public static Intent createChooseIntent(Context context, ArrayList<ImagesModel> images, int index,
                                            ArrayList<String> selectedPaths,long selectionSize,
                                            PhotoUICollectionListener listener,int fromFlag) {
        // Choose mode is fixed to type 1. The earlier selection and its size are stored only when
        // an intent was actually built.
        Intent intent = createIntent(context, images, index, 1, fromFlag);
        if(intent!=null){
            PhotoPreviewActivity.selectedPaths = selectedPaths;
            PhotoPreviewActivity.selectionSize = selectionSize;
        }
        PhotoPreviewActivity.collectionListener=listener;
        return intent;
    }

    /**
     * Puts every static handoff field back to its starting value, including the listener, so a
     * later preview cannot see leftovers from this one.
     */
    public static void reset() {
        previewImages = null;
        startIndex = -1;
        selectedPaths = null;
        selectionSize = -1;
        imageList = null;
        PhotoPreviewActivity.showOptions = true;
        PhotoPreviewActivity.removedImages = null;
        PhotoPreviewActivity.collectionListener=null;
        PhotoPreviewActivity.dataChanged = false;
    }


    private boolean timeOutClose;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        //添加超时关闭
        final Intent startIntent = getIntent();
        // Read before super.onCreate because the base class receives a new Bundle holding this
        // flag in place of savedInstanceState.
        timeOutClose = startIntent.getBooleanExtra("time_out_close", false);
		fromFlag = startIntent.getIntExtra("key_from_flag", 0);
		// Must be read before initTitle, which decides from it whether the upload tag is visible.
		showUploadTag = startIntent.getBooleanExtra("isShowUploadTag", false);
        Bundle args = new Bundle();
        args.putBoolean("isTimeoutClose",timeOutClose);
        super.onCreate(args);
		setContentView(R.layout.act_photo_preview);
        Intent intent = getIntent();
        previewType = intent.getIntExtra("type", 0);
        secretKey = intent.getStringExtra("key_intent_secret");
        secretIndex = intent.getStringExtra("from_secret_index");
        hasRemove = intent.getBooleanExtra("hasRemove",false);
        loveId = intent.getLongExtra("loveId",-1);
		fromCollection = intent.getBooleanExtra("from",false);
        // Must run before setOptionsVisible and updateChooseCount, because both use titleViews.
        initTitle(previewType);
        emptyStub = (ViewStub) findViewById(R.id.viewstub_show_empty);
        setOptionsVisible(true);
        // Runs before initData on purpose: initData consumes previewImages and startIndex, and
        // this method needs both still in place.
        updateCollectedState();// 更新收藏状态
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        
        // 初始化数据管理
        dataManager = (ImagesDataManager) BusinessCenter.getDataManager(mContext, BusinessCenter.DataArea.SDCARD,
                ImagesDataManager.class);
        // Needs viewPager and dataManager to be assigned first, because it sets the adapter and
        // menu actions use the data manager.
        initData();
        new IntentFilter().addAction(Intent.ACTION_WALLPAPER_CHANGED);
        this.destroyed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a share intent also closes the loading dialog that was shown when
		// sharing started.
		ActivityUtils.closeSoftKeyboard(viewPager, this);
        dismissLoading();
        CXLog.d(TAG," onResume mIsClickShare = "+ clickedShare);
        // Only secret-mode sharing sets clickedShare, so the temporary decrypted share file is
        // deleted once the user returns.
        if(clickedShare){
            String tempFilePath = CloudUtils.getPhotoSecretShareFileName(this);
            CXLog.d(TAG," showStartDialog  tempFilePath = "+ tempFilePath);
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()){
                CXLog.d(TAG," showStartDialog  tempFile.exists() = "+ tempFile.exists());
                tempFile.delete();
            }
            clickedShare = false;
        }
	}

    private void initData() {
        // Registers before the empty check. The empty path still ends in finish, and onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        imageList = new ArrayList<>();
        PhotoPreviewActivity.removedImages = new ArrayList<>();
        // The caller's list is copied, and the static reference is dropped so a later preview
        // cannot pick it up again.
        if (previewImages != null) {
            imageList.addAll(previewImages);
            previewImages = null;
        }
        // imageList was just created, so only the empty case can be true here. It shows the empty
        // view and closes at once.
        if (imageList == null || imageList.isEmpty()) {
            showEmpty();
            finish();
            return;
        }
        int size = imageList.size();
		// Clamps again, then marks the start position as consumed.
		currentIndex = (startIndex >= 0 && startIndex < size) ? startIndex : 0;
        startIndex = -1;
        //选择模式下记录当前已选择的图片列表信息
        if (previewType == 1) {
            selectedPathList = new ArrayList<>();
            if (selectedPaths != null) {
                selectedPathList.addAll(selectedPaths);
                selectedPaths = null;
            }
            // In choose mode selectionSize carries the summed size of the images already selected.
            // -1 means none was passed, so counting starts from 0.
            if(PhotoPreviewActivity.selectionSize != -1){
               this.selectedSize = PhotoPreviewActivity.selectionSize;
            }else {
                this.selectedSize = 0;
            }
        }
        currentImage = imageList.get(currentIndex);
        recordRecentImage(currentImage);

        // The adapter holds the same list object, so removals in removeImage appear after
        // notifyDataSetChanged.
        adapter = new PhotoPagerAdapter(mContext,imageList,new PhotoTapListener());
        viewPager.setAdapter(adapter);
        // Jumps to the start page without a scroll animation.
        viewPager.setCurrentItem(currentIndex,false);
        //初始化ViewPager相关监听事件
        pageListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageListener);
        updateTitle(currentIndex,imageList.size());

        //初始化相关View属性
        if (previewType == 1) {
            checkListener = new CheckedChangeListener();
            // The box is checked before the listener is attached, so restoring the earlier
            // selection does not count as a new choice.
            if (currentImage != null) {
                setChooseChecked(isSelected(currentImage));
            }
            updateChooseCount(selectedPathList.size());
            titleViews.chooseSetOnCheckedChangeListener(checkListener);
        }
        // Created last. secretListener checks for null, so a tap that arrives before this point
        // falls back to the add-to-secret path.
        secretManager = new PhotoSecretManager(this);
        updateUploadTag(currentImage);
    }

    /**
     * Records each viewed image on a new background thread, which means one thread per page
     * change. Previews opened from the secret index are not recorded.
     */
    private void recordRecentImage(final ImagesModel model) {
        if (TextUtils.isEmpty(secretIndex)) {
			new Thread(){

				@Override
				public void run() {
					NewImgSearchDbHelper.getInstance().insertOrUpdateUseMidd(model);
				}
			}.start();
        }
    }

	private void updateTitle(int index ,int total){
		// Shows a one-based position: index 0 of 5 images shows "1/5".
		titleViews.setTitle(String.format(Locale.getDefault(),"%d/%d", index+1, total));
	}

    /**
     * Detaches the listener while setting the box, so paging onto an image that is already
     * selected does not add its path and size a second time.
     */
    private void setChooseChecked(boolean checked) {
        titleViews.chooseSetOnCheckedChangeListener(null);
        titleViews.chooseSetChecked(checked);
        titleViews.chooseSetOnCheckedChangeListener(checkListener);
    }

    //更新选择图片数量
    private void updateChooseCount(int size) {
        if(chooseInfoView == null){
            chooseInfoView = optionView != null ? ((TextView)optionView.findViewById(R.id.opt_chooseinfo)) : null;
            if(chooseInfoView == null)return;
        }
        chooseInfoView.setText(String.valueOf(size));
    }

    /**
     * Selection is tracked by file path, so two models with the same path count as one.
     */
    private boolean isSelected(ImagesModel image) {
        return image != null ? selectedPathList.contains(image.getPath()) : false;
    }

    /**
     * In a worked case, a selection totalling 3000 that adds a 500-size image gives 3500.
     * Unchecking subtracts the size again and removes the first matching path.
     */
    private void onChooseChanged(ImagesModel image,boolean add,int position){
        if (add) {
            selectedPathList.add(image.getPath());
            selectedSize += image.getSize();
        } else {
            selectedPathList.remove(image.getPath());
            selectedSize -= image.getSize();
        }
        // Tells the listener whether the toggled image is collected ("private") and passes its
        // image path, the choice and its pager position.
        if (collectionListener != null) {
            if (!CXUtil.isEmpty(image.is_private) && image.is_private.equals("private")) {
                collectionListener.isCollection(true, image.getImgPath(), add, position, image);
            } else {
                collectionListener.isCollection(false, image.getImgPath(), add, position, image);
            }
        }
    }

	/**
	 * The menu is inflated the first time it is shown. Hiding it removes both the title and the
	 * menu from view, and a tap on the photo calls this with the opposite state.
	 */
	private void setOptionsVisible(boolean show) {
		titleVisible = show;
        if (titleVisible) {
            titleViews.setVisibility(View.VISIBLE);
            if(optionView == null){
                initOptionView();
            }
            if(PhotoPreviewActivity.showOptions){
                optionView.setVisibility(View.VISIBLE);
            }
        } else {
            titleViews.setVisibility(View.GONE);
            if (optionView != null) {
                optionView.setVisibility(View.GONE);
            }
        }
	}

    /**
     * Collects the title, tip and upload-tag views that later methods rely on. Choose mode also
     * sets up the checkbox in the title.
     */
    private void initTitle(int type) {
        titleViews = new TitleStyles.TitleViews(findViewById(R.id.title_content));
        titleViews.setOnBack(this);
        tipLayout = findViewById(R.id.title_content_tip);
        tipText = (TextView) findViewById(R.id.tip);
        uploadTag = ((ImageView) findViewById(R.id.iv_big_upload_tag));
		if (showUploadTag) {
			uploadTag.setVisibility(View.VISIBLE);
		}
        if (type == 1) {
            titleViews.chooseInit();
        }
    }

    /**
     * Fires only for user taps, because setChooseChecked detaches it around programmatic changes.
     * It updates the selection for the current image and then the counter.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (currentImage != null) {
                onChooseChanged(currentImage, isChecked, currentIndex);
            }
            updateChooseCount(selectedPathList.size());
        }
    }
    /**
     * Keeps the current index, title, check state, collect icon and upload tag in step with the
     * visible page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
			// Guards against positions that are no longer valid after the list has shrunk.
			if(imageList == null || position >= imageList.size()){
				return;
			}
			currentIndex = position;
			currentImage = imageList.get(currentIndex);
			int total = imageList.size();
			updateTitle(currentIndex,total);
			if (previewType == 1) {
				//选择模式
				setChooseChecked(isSelected(currentImage));
			} else if (previewType == 0) {
				// In normal mode the collect icon shows the collected state of the new page.
				if (!CXUtil.isEmpty(currentImage.is_private) && currentImage.is_private.equals("private")) {
					if (optionView != null) {
						optionView.findViewById(R.id.img_opt_collection).setBackgroundResource(R.drawable.img_opt_collectioned_selector);
					}
				} else {
					if (optionView != null) {
						optionView.findViewById(R.id.img_opt_collection).setBackgroundResource(R.drawable.img_opt_collection_black_selector);
					}
				}
			}
			recordRecentImage(currentImage);
			//隐藏提示
			messageHandler.hideTip();
			CXLog.i(TAG, "onPageSelected,mIndex=", currentIndex, ",curImage:", currentImage);

			updateUploadTag(currentImage);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

	}

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Does something only while the dialog is showing. It also removes the pending 12 s timeout
     * and any other callbacks on handler.
     */
    private void dismissLoading() {
        if (loadingDialog != null&&loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    private HjLoadingDialog loadingDialog;
    /**
     * Does nothing once the activity is finishing or destroyed, so no dialog is attached to a dead
     * window.
     */
    private void showLoading() {
        if (isFinishing()||destroyed) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new HjLoadingDialog(this);
        }
        loadingDialog.show();
        if (handler == null) {
            handler = new Handler();
        }
        // Closes the dialog by itself after 12000 ms if onResume has not closed it first.
        handler.postDelayed(new Runnable() {
			@Override
            public void run() {
                dismissLoading();
            }
        }, 12000);
    }

	/**
	 * 设置底部菜单的文字颜色、图标及显示项
	 */
	private void tintBottomOptions(View view){
		((TextView)view.findViewById(R.id.text_bottom_opt_share)).setTextColor(Color.WHITE);
		((TextView)view.findViewById(R.id.text_bottom_opt_collection)).setTextColor(Color.WHITE);
		((TextView)view.findViewById(R.id.text_bottom_opt_delete)).setTextColor(Color.WHITE);
		((TextView)view.findViewById(R.id.text_add_to)).setTextColor(Color.WHITE);
		((TextView)view.findViewById(R.id.text_bottom_opt_secret)).setTextColor(Color.WHITE);
		((TextView)view.findViewById(R.id.text_bottom_opt_cloud)).setTextColor(Color.WHITE);

		view.findViewById(R.id.img_bottom_opt_share).setBackgroundResource(R.drawable.img_opt_share_black_selector);
		view.findViewById(R.id.img_bottom_opt_delete).setBackgroundResource(R.drawable.img_opt_delete_black_selector);
		view.findViewById(R.id.img_opt_collection).setBackgroundResource(R.drawable.img_opt_collection_black_selector);
		view.findViewById(R.id.iv_add_to).setBackgroundResource(R.drawable.img_opt_add_love_black_selector);
		view.findViewById(R.id.img_bottom_opt_secret).setBackgroundResource(R.drawable.img_opt_set_secret_selector);
		view.findViewById(R.id.img_bottom_opt_cloud).setBackgroundResource(R.drawable.img_opt_cloud_selector);
		view.findViewById(R.id.hs_bottom_opt_rd_bg).setBackgroundResource(R.drawable.bg_black);
		view.findViewById(R.id.ll_wallpager).setVisibility(View.VISIBLE);
		view.findViewById(R.id.ll_cloud).setVisibility(View.VISIBLE);
		if(fromCollection){
			view.findViewById(R.id.ll_collection).setVisibility(View.GONE);
			view.findViewById(R.id.ll_delete).setVisibility(View.GONE);
			TextView removeOutTxt = (TextView) view.findViewById(R.id.text_remove_opt);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_up);
			String remove_out = mContext.getResources().getString(R.string.un_collection_text);
			removeOutTxt.setText(remove_out);
			removeOutTxt.setTextColor(Color.WHITE);
			imageView.setBackgroundResource(R.drawable.img_opt_collectioned_selector);
			// Looked up on the activity rather than on view. It is the same inflated menu, so the
			// click still reaches removeListener.
			findViewById(R.id.ll_remove_out).setOnClickListener(removeListener);
		}else if (!TextUtils.isEmpty(secretIndex)) {
			view.findViewById(R.id.ll_collection).setVisibility(View.GONE);
			view.findViewById(R.id.ll_add_to).setVisibility(View.GONE);
			view.findViewById(R.id.ll_remove_out).setVisibility(View.GONE);
			view.findViewById(R.id.ll_delete).setVisibility(View.GONE);
			view.findViewById(R.id.ll_wallpager).setVisibility(View.GONE);
			view.findViewById(R.id.ll_cloud).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.text_bottom_opt_secret)).setText(getString(R.string.photo_secret_release_secrets));
		}else{
			view.findViewById(R.id.ll_remove_out).setVisibility(View.GONE);
		}
	}
    /**
	 * 初始化普通浏览、选择模式下底部浮动菜单
       */
	private void initOptionView() {
		// Inflates the menu stub that matches previewType. Other types get no menu, and optionView
		// stays null.
		switch (previewType) {
            case 0: //普通图片浏览模式
                optionView = ((ViewStub) findViewById(R.id.viewstub_opt)).inflate();
                if (!PhotoPreviewActivity.showOptions) {
                    optionView.setVisibility(View.GONE);
                }
				// This local listener has the same name as the static collectionListener field and
				// hides it inside this block.
				View.OnClickListener collectionListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentImage == null) {
							return;
						}
						if (v.getId() == R.id.ll_collection) {
							// Toggles according to the current state: an image marked "private" is
							// uncollected, and any other image is collected.
							if (!CXUtil.isEmpty(currentImage.is_private) && "private".equals(currentImage.is_private)) {
								//取消收藏
								new AsyncTask<Void, Void, Boolean>() {

									@Override
									protected Boolean doInBackground(Void... params) {
										// Marks the in-memory model first, then writes it. The
										// icon changes back only when the write reports success.
										currentImage.setIsPrivate("null");
										return dataManager.collectionImages(currentImage);
									}

									@Override
									protected void onPostExecute(Boolean colected) {
										super.onPostExecute(colected);
										if (colected) {
											CXToastUtil.showToast(mContext, getString(R.string.collection_cancel));
											optionView.findViewById(R.id.img_opt_collection).setBackgroundResource(R.drawable.img_opt_collection_black_selector);
										}
									}

								}.execute();

							} else {
								//加入收藏
								if (1 == fromFlag) {
									CXMyLog.debugClickKeyValue("grid_photo_preview_collect");
								}
								new AsyncTask<Void, Void, Integer>() {
									@Override
									protected Integer doInBackground(Void... params) {
										// A one-element list, because collectionPhotos takes a
										// list.
										ArrayList<ImagesModel> imageList = new ArrayList<>();
										imageList.add(currentImage);
										return PhotoOperationUtils.collectionPhotos(mContext, imageList);
									}

									@Override
									protected void onPostExecute(Integer ret) {
										super.onPostExecute(ret);
										// Adding counts as successful only when collectionPhotos
										// returns COLLECTION_PHOTOS_STATE_SUCCESS.
										if (ret == PhotoOperationUtils.COLLECTION_PHOTOS_STATE_SUCCESS) {
											optionView.findViewById(R.id.img_opt_collection).setBackgroundResource(R.drawable.img_opt_collectioned_selector);
										}
									}
								}.execute();
							}
						}
					}
				};

				// Secret previews share the decrypted bitmap already in memory. Other previews
				// share only the file path.
				View.OnClickListener shareListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentImage == null) {
							return;
						}
						if (v.getId() == R.id.ll_share) {
							if (!TextUtils.isEmpty(secretIndex)) {
								CXMyLog.debugClickKeyValue("gesture-wechat-share");
								ArrayList<ImagesModel> imageList = PhotoPreviewActivity.imageList;
								if(imageList!=null){
									CXLog.d(TAG,"Test-Date shareOptClick  curImage.getPath() = "+currentImage.getPath()+ " mIndex = "+currentIndex+" mImageList.size() = "+imageList.size());
								}
								ArrayList<String> paths = new ArrayList<String>();
								paths.add(currentImage.getPath());
								Bitmap bitmap = shareBitmaps.get("file://"+currentImage.getPath());
								if(bitmap == null){
									return;
								}
								ArrayList<Bitmap> shareBitmaps = new ArrayList<Bitmap>();
								shareBitmaps.add(bitmap);
								PhotoOperationUtils.sharePhotos(PhotoPreviewActivity.this, paths, shareBitmaps, new PhotoOperationUtils.SharePhotoLisener() {

									@Override
									public void onStartShare(boolean started) {
										//开始分享
										clickedShare = started;
										showLoading();
									}
								});

							} else {
								if (1 == fromFlag) {
									CXMyLog.debugClickKeyValue("grid_photo_preview_send");
								}
								ArrayList<String> paths = new ArrayList<String>();
								paths.add(currentImage.getPath());
								PhotoOperationUtils.sharePhotos(PhotoPreviewActivity.this, paths, null, new PhotoOperationUtils.SharePhotoLisener() {

									@Override
									public void onStartShare(boolean started) {
										//开始分享
										showLoading();
									}
								});
							}
						}

					}
				};

				// The statistics click is logged before the null check, so it is counted even when
				// no image is on screen.
				View.OnClickListener wallpagerListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (1 == fromFlag) {
							CXMyLog.debugClickKeyValue("grid_photo_preview_wallpaper");
						}
						if (currentImage == null) {
							return;
						}
						if (v.getId() == R.id.ll_wallpager) {
							PhotoOperationUtils.setWallPager(currentImage.getImgPath(), PhotoPreviewActivity.this);
						}

					}
				};
				View.OnClickListener secretListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentImage == null) {
							return;
						}
						// Outside the secret index, the button adds the image to the secret area.
						// Inside it, with a manager available, the button releases the image.
						if (TextUtils.isEmpty(secretIndex) || secretManager == null) {
							// The "add_secret_next_time_hint" preference, which the dialog's
							// checkbox sets, skips the confirmation dialog on later taps.
							if(CXPreferencesHelper.readBoolean(mContext, "add_secret_next_time_hint", false)) {
								addToSecret();
							} else {
								if (1 == fromFlag) {
									CXMyLog.debugClickKeyValue("grid_photo_preview_private");
								}
								CXDialog cxDialog = PDialogManager.createAddSecretDialog(mContext, mContext.getString(R.string.dialog_title_add_secret),
										1, mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												addToSecret();
												dialog.dismiss();
											}
										}, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}, true, new CompoundButton.OnCheckedChangeListener() {
											@Override
											public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
												CXPreferencesHelper.saveBoolean(mContext, "add_secret_next_time_hint", isChecked);
											}
										});

								cxDialog.setCancelable(true);
								cxDialog.setCanceledOnTouchOutside(false);
								cxDialog.show();
							}

						} else {
							// The release confirmation is filled with a count of 1 for the single
							// current image.
							View view = LayoutInflater.from(mContext).inflate(R.layout.p_title_content_delete, null);
							TextView tv = (TextView) view.findViewById(R.id.info);
							tv.setText(Html.fromHtml(mContext.getString(R.string.photo_secret_release_text, 1)));
							CXDialog dialog = PDialogManager.createSecretDialog(mContext, view, getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											releaseSecret();
											dialog.dismiss();
										}
									}, getString(R.string.cancel), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(true);
							dialog.show();
						}

					}
				};
				// Only these four buttons are wired here. Remove-out is wired in
				// tintBottomOptions, which must run after inflation.
				optionView.findViewById(R.id.ll_collection).setOnClickListener(collectionListener);
				optionView.findViewById(R.id.ll_share).setOnClickListener(shareListener);
				optionView.findViewById(R.id.ll_wallpager).setOnClickListener(wallpagerListener);
				optionView.findViewById(R.id.ll_secret).setOnClickListener(secretListener);
				tintBottomOptions(optionView);
                break;
            case 1: //选择模式浏览模式
                // Choose mode has only a finish button, which returns the selection through
                // finishWithResult.
                optionView = ((ViewStub) findViewById(R.id.viewstub_opt_choose)).inflate();
                View.OnClickListener finshLivener= new View.OnClickListener() {
                    @SuppressLint("InflateParams")
					@Override
                    public void onClick(View v) {
                        if (currentImage == null) {
                            return;
                        }
                        if (v.getId() == R.id.opt_finish) {
                            finishWithResult();
                        }
                    }
                };
                optionView.findViewById(R.id.opt_finish).setOnClickListener(finshLivener);
                break;
        }
    }

	/**
	 * Hands the single current image to the secret assistant screen. That screen later posts
	 * SET_PHOTO_SECRET_REFRESH, which onEvent handles.
	 */
	private void addToSecret() {
		ArrayList<ImagesModel> imagesModels = new ArrayList<>();
		imagesModels.add(currentImage);
		PhotoSecretAssistantActivity.start(mContext, null, imagesModels, "value_start_assistant_from_me");
	}

	/**
	 * Starts decryption of the current image, with this activity as the progress listener.
	 */
	private void releaseSecret(){
        if (currentImage == null) {
            return;
        }
        ArrayList<ImagesModel> dataList = new ArrayList<>();
        dataList.add(currentImage);
        CXLog.d(TAG, "realeseSecret dataList.size()  ="+dataList.size());
        secretManager.decryptSyncScan(dataList,this);
    }

    /**
     * Replaces the pager content with the empty view, inflated from its stub only once. Choose
     * mode also hides the checkbox.
     */
    private void showEmpty() {
        if (previewType == 1) {
            titleViews.chooseGetCheckBox().setVisibility(View.GONE);
        }
        findViewById(R.id.content).setVisibility(View.GONE);
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }
	/**
	 * Built while the activity is constructed on the main thread, so its messages touch views on
	 * that thread.
	 */
	private PreviewMessageHandler messageHandler = new PreviewMessageHandler();

	/**
	 * 从列表中移除图片并显示提示
	 *
	 * @param image
	 * @param tip
	 */
	public void removeImage(ImagesModel image,String tip){
        //放入已移除集合，返回时回传
        if (removedImages != null) {
            removedImages.add(image);
        } else {
            removedImages = new ArrayList<>();
            removedImages.add(image);
        }
        if (imageList != null && !imageList.isEmpty()) {
            imageList.remove(image);
        }
        adapter.notifyDataSetChanged();// 更新适配器数据
		messageHandler.showTip(tip);// 显示提示信息
        if (imageList == null || imageList.isEmpty()) {// 如果已经删完,就退出界面
            finishWithResult();
            return;
        }
        if (currentIndex >= imageList.size()) {// 删除了末尾的一张
            currentIndex = imageList.size() - 1;
        }
		currentImage = imageList.get(currentIndex);
		if (currentImage != null && !CXUtil.isEmpty(currentImage.is_private) && currentImage.is_private.equals("private")) {
			optionView.findViewById(R.id.img_opt_collection).setBackgroundResource(R.drawable.img_opt_collectioned_selector);
		} else {
			optionView.findViewById(R.id.img_opt_collection).setBackgroundResource(R.drawable.img_opt_collection_black_selector);
		}
		// 更新标题
		int total = imageList.size();
		updateTitle(currentIndex,total);
		updateUploadTag(currentImage);
    }

	@Override
	public void onClick(View view) {
		// Only the back button in the title is routed here, and it returns the result just as the
		// system back key does.
		if (view.getId() == R.id.back) {//返回键
			finishWithResult();
		}
	}



	/**
	 * Builds a fresh PhotoView for every page, loading plain files directly or secret files
	 * through decrypting options.
	 */
	@SuppressLint("ViewTag")
	private class PhotoPagerAdapter extends PagerAdapter {

		private ArrayList<ImagesModel> images;
		private ImageLoader imageLoader = CXImageLoaderUtil.getInstance(PhotoPreviewActivity.this).getImageLoader();
		private DisplayImageOptions displayOptions = null;
        private PhotoViewAttacher.OnViewTapListener tapListener;
        private Context context;
		public PhotoPagerAdapter(Context context, ArrayList<ImagesModel> images,PhotoViewAttacher.OnViewTapListener tapListener) {
			this.context = context;
            this.tapListener = tapListener;
            // Caches in memory only, decodes at a power-of-two downsample in RGB_565 to save
            // memory, and shows a fallback image when loading fails.
            displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)// 是否内存缓存
					.cacheOnDisk(false)// 是否硬盘缓存
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnFail(R.drawable.j_iv_loading_fail_large)
					.build();
            setImages(images);
		}

		public void setImages(ArrayList<ImagesModel> images){
			this.images = images;
            notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 after onDestroy clears the list.
			return (images == null)? 0 : images.size() ;
		}


		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			final PhotoView imageView = new PhotoView(context);
			ImagesModel image = images.get(position);
			imageView.setOnViewTapListener(tapListener);
			// For type 2 the stored path is already a full URI and is used as it is.
			String pathUrl = "file://" + image.getPath();
			if (previewType == 2) {
					pathUrl =image.getPath();
			}
			CXLog.d(TAG," mSecretKey = "+ secretKey);
			if (!TextUtils.isEmpty(secretKey)) {
				boolean isThumb = false;
				boolean isOriginal = false;
				if(!CXUtil.isEmpty(image.thumbnailPath)&&image.thumbnailPath.startsWith("http://")){
					isThumb = true;
					pathUrl = image.thumbnailPath;
					if(image.isSkipHead()){
						isOriginal = image.thumbnailPath.equals(image.getPath());
					}
				}
				DisplayImageOptions options = null;
				if (isThumb) {
					options = DisplayImageOptionsFactory.getCloudImageOptions(secretKey, isOriginal, false);
				}else{
					options = DisplayImageOptionsFactory.getLocalSecretImageOptions(secretKey, true, false);
				}
                CXLog.d(TAG,"Test-Date displayImage  pathUrl = "+pathUrl);
				CXImageLoaderUtil.getInstance(mContext).displayImage(imageView, pathUrl, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						CXLog.d(TAG,"Test-Date displayImage  s = "+s + " bitmap = "+bitmap);
						if(bitmap!=null){
							imageView.setImageBitmap(bitmap);
						}
						// Every completed load is cached, even when the bitmap is null.
						shareBitmaps.put(s, bitmap);
						CXLog.d(TAG, "onLoadingComplete  s=" + s + " bitmap = " + bitmap + " mShareBitmap.size()=" + shareBitmaps.size());
						// Keeps about three entries. With keys A, B, C, D where D is new, A is
						// dropped. If A is the page on screen, nothing is removed and the map
						// stays at four.
						if (shareBitmaps.size() > 3) {
							//超过3张时移除最早缓存的非当前图片的bitmap
							Iterator<String> iterator = shareBitmaps.keySet().iterator();
							String firstKey = "";
							if (iterator.hasNext()) {
								firstKey = iterator.next();
								CXLog.d(TAG, "onLoadingComplete  firstKey = " + firstKey);
							}
							if (!"".equals(firstKey) && !(("file://" + currentImage.getPath())).equals(firstKey)) {
								shareBitmaps.remove(firstKey);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
					}
				});

			} else {
				// Loads without decryption through the shared loader and the options built in the
				// constructor.
				imageLoader.displayImage(pathUrl, imageView, displayOptions);
			}
			CXLog.d(TAG, "instantiateItem,position=",position, ", pathUrl=", pathUrl, ", image:", image+",isUpload:"+image.isUploaded());
			view.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}


		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page. Without it, a removed
			// image would stay visible.
			return POSITION_NONE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


	}

	private class PhotoTapListener implements PhotoViewAttacher.OnViewTapListener {
		@Override
		public void onViewTap(View view, float x, float y) {
			// Each tap on the photo flips the title and menu between shown and hidden.
			setOptionsVisible(!titleVisible);
		}
	}
	/**
	 * Shows a tip in the title area and hides it 3000 ms later. A new tip removes the pending hide
	 * first, so two tips 2 s apart stay visible until 3 s after the second.
	 */
	@SuppressLint("HandlerLeak")
	private class PreviewMessageHandler extends Handler{
		public static final int WHAT_SHOW_TIP = 0;
		public static final int WHAT_HINT_TIP = 1;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_SHOW_TIP:
				String message = (String) msg.obj;
				tipText.setText(message);
				if(tipLayout.getVisibility()!=View.VISIBLE){
					tipLayout.setVisibility(View.VISIBLE);
				}
				messageHandler.removeMessages(WHAT_HINT_TIP);
				messageHandler.sendEmptyMessageDelayed(WHAT_HINT_TIP, 3000);
				break;
			case WHAT_HINT_TIP:
				if(tipLayout.getVisibility()!=View.GONE){
					tipLayout.setVisibility(View.GONE);
				}
				break;
			}
		}

		/**
		 * Queues the tip instead of touching views directly, so the text is set on the handler's
		 * thread.
		 */
		public void showTip(String message){
			messageHandler.obtainMessage(WHAT_SHOW_TIP, message).sendToTarget();
		}

		public void hideTip(){
			messageHandler.obtainMessage(WHAT_HINT_TIP).sendToTarget();
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns the result too, so removals and choices are not lost.
		finishWithResult();
	}
    /**
     * Set by the choose and secret factories and cleared by reset. It receives every selection
     * change.
     */
    private static PhotoUICollectionListener collectionListener;
    @Override
	protected void onDestroy() {
		// Hides the tip, stops the bus, cancels pending handler work, then drops the pager adapter
		// and its list reference.
		messageHandler.hideTip();
        EventBus.getDefault().unregister(this);
		super.onDestroy();
        this.destroyed = true;
		if (this.shareTask != null)
			this.shareTask.cancel(true);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        if(viewPager!=null){
            viewPager.setAdapter(null);
        }
		if(adapter!=null){
			adapter.setImages(null);
		}
		PhotoOperationUtils.clear();
	}

	//完成事件触发--返回来源Activity
    private void finishWithResult() {
        Intent i;
        switch (previewType) {
            case 0:
                // Removed images go back to the caller through the static previewImages rather
                // than the result Intent. When dataChanged is set, the result is replaced by an
                // Intent carrying isDelSuccess.
                if(removedImages != null && !removedImages.isEmpty()){
                    previewImages = removedImages;
                    setResult(RESULT_OK);
                }
                if(PhotoPreviewActivity.dataChanged){
                    i = new Intent();
                    i.putExtra("isDelSuccess",deleteSuccess);
                    setResult(RESULT_OK,i);
                }
                PhotoPreviewActivity.dataChanged = false;
                break;
            case 1:
                // Choose mode hands the selection back through the static fields, with
                // selectionSize carrying selectedSize, the summed getSize() of the selection. Types
                // other than 0 and 1 finish without setting a result.
                selectedPaths = selectedPathList;
                selectionSize = selectedSize;
                setResult(RESULT_OK);
                break;
        }
        // Any running share task is cancelled before finishing, so it does not outlive the screen.
        if (this.shareTask != null){
            this.shareTask.cancel(true);
            this.shareTask = null;
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModuleEvent event) {
        if (event != null && event.type == ModuleEvent.Type.SET_PHOTO_SECRET_REFRESH) {
            CXLog.d(TAG, "event.type --->" + event.type);
            if (currentImage != null) {
				removeImage(currentImage,"设置专属成功");
            }
        }
    }

    /**
     * 更新收藏状态
     */
    private void updateCollectedState() {
        if (previewType == 0 && previewImages != null && startIndex > -1) {
            if (previewImages.size() > startIndex) {
                ImagesModel curImage = previewImages.get(startIndex);
                if (!TextUtils.isEmpty(curImage.is_private) && curImage.is_private.equals("private")
                        && optionView != null) {
                    optionView.findViewById(R.id.img_opt_collection).setBackgroundResource(R.drawable.img_opt_collectioned_selector);
                }
            }
        }
    }
    private PhotoSecretManager secretManager;
    @Override
    public void onVerifyUser(boolean success) {

    }

    @Override
    public void onSyncProgress(int progress, int total, String path, String decryptPath) {
        CXLog.d(TAG, "progress = " + progress + " total = " + total + " sourcePath = " + path);
        if(currentImage!=null&&secretManager!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NewImgSearchDbHelper.getInstance().deleteSecretPhoto(currentImage.getPath());
                    secretManager.deleteSecretForImgModel(currentImage);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            removeImage(currentImage, getString(R.string.photo_secret_decoding_finished));
                            ModuleEvent event = ModuleEventFactory.createNormalEvent(true, ModuleEvent.Type.START_ACTIVITY);
                            EventBus.getDefault().post(event);
                        }

                    });
                }
            }).start();
        }
    }

    @Override
    public void onSyncError(int code, String errorMsg) {

    }

    @Override
    public void onSyncInterrupt() {

    }

    @Override
    public void onSyncFinished() {
       // Finishes without going through finishWithResult, so no result is set here.
       finish();
    }

    /**
     * A null image leaves the tag unchanged. Otherwise the tag shows the uploaded or not-uploaded
     * icon.
     */
    private void updateUploadTag(ImagesModel image) {
        if(image!=null){
            if (image.isUploaded()) {
                uploadTag.setBackgroundResource(R.drawable.img_big_uploaded);
            } else {
                uploadTag.setBackgroundResource(R.drawable.img_big_not_upload);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    private AsyncTask<Void, Void, Boolean> shareTask;
    private boolean destroyed;
    private boolean deleteSuccess;
    private boolean hasRemove;
    private long loveId;
    private boolean showUploadTag;

    /**
     * Sleeps on the calling thread. An interrupt only prints the stack trace and cuts the wait
     * short.
     */
    private void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean clickedShare = false;

    @Override
    public void onUseTimeOut() {
        if(timeOutClose){
            Intent intent = new Intent();
            intent.putExtra("isTimeoutClose", true);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

	@Override
	public String getPageTag() {
		return "activity_photo_preview";
	}
}
