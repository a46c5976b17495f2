/*
 * Lists the device's images in a grid that opens in selection mode, and passes the chosen ones to
 * PhotoSecretManager.setSecretPhoto together with the gesture path taken from the launching
 * intent. Images are queried on a worker thread only after the first layout pass has fixed the
 * cell width, then handed to a PhotoCollectionAdapter whose selection callbacks drive the
 * select-all label and the add button. Adding runs on its own thread; its progress, stop and
 * completion callbacks are posted back through mainHandler, and mCanRefresh and isAddingSecret
 * stay set for the length of the run. Returning from the preview screen with request code 4113
 * copies the selection made there back into the adapter.
 */
package com.cx.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cx.base.CXActivity;
import com.cx.base.conf.CXLocConfig;
import com.cx.base.module.common.event.ModuleEvent;
import com.cx.base.ui.UIListener;
import com.cx.base.ui.UIListenerAgent;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.utils.CXToastUtil;
import com.cx.base.utils.CXUIThreadManager;
import com.cx.base.widgets.CXDialog;
import com.cx.base.widgets.HjLoadingDialog;
import com.cx.base.widgets.LoadingDataLayout;
import com.cx.module.data.center.DataFilterHJImage;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.data.group.PhotoSecretManager;
import com.cx.module.photo.ui.TitleStyles;
import com.cx.module.photo.ui.adapter.BasePhotoGroupAdapter;
import com.cx.module.photo.ui.adapter.PhotoCollectionAdapter;
import com.cx.module.photo.utils.OnItemClick;
import com.cx.module.photo.utils.PDialogManager;
import com.cx.tidy.photo.ui.PhotoUICollectionListener;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click handler for the title's back and cancel views, registered through
 * titleStyles.setOnBack; the group-change callbacks it implements do nothing here.
 */
public class PhotoSecretAddActivity extends CXActivity implements View.OnClickListener, BasePhotoGroupAdapter.IUiGroupChangedListener {

    private GridView photoGridView;
    private LoadingDataLayout loadingLayout;
    private RelativeLayout emptyLayout;
    private PhotoCollectionAdapter photoAdapter;
    /**
     * Written only by collectionListener, which stores the adapter's whole data list here, not
     * just the selected images.
     */
    ArrayList<ImagesModel> selectedImages;
    /**
     * Created while the activity is constructed on the main thread, so LoadImagesTask can post
     * through it to reach the main thread from its worker.
     */
    private Handler uiHandler = new Handler();
    private int columnCount;
    // 图片宽度
    private int itemWidth = -1;

    private View titleView;
    public TitleStyles.MenuTitleViews titleStyles;

    private View bottomBarView;
    private ViewStub optBarStub;
    private TextView selectAllView;
    private Button addSecretButton;
    /**
     * Null when the intent carries no "gesturePath" extra; it is passed unchanged to
     * setSecretPhoto.
     */
    private String gesturePath = null;
    private PhotoSecretManager secretManager; // 加密逻辑类
    private boolean flag = false;
    /**
     * Set on the main thread before the worker starts and cleared by the worker once
     * setSecretPhoto returns; while it is set, startAddSecret still shows the progress dialog but
     * starts no second run.
     */
    public AtomicBoolean isAddingSecret = new AtomicBoolean(false); // 避免重复连续点击添加密文按钮

    /**
     * Serves the add flow and onActivityResult the same way uiHandler serves LoadImagesTask:
     * background code posts UI work through it.
     */
    private Handler mainHandler = new Handler();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.photo_secret_add_layout );
        // Must run before initData, which registers a layout listener on photoGridView and
        // therefore needs the view already looked up.
        initViews();
        initData();
    }

    private void initViews() {
        titleView = findViewById( R.id.title_content );
        titleStyles = TitleStyles.transformViewMenu( mContext, titleView );
        titleStyles.setTitle( R.string.photo_secret_add_title_text );
        titleStyles.showCancel( backClickListener, false );
        titleStyles.setOnBack( this );
        titleStyles.hideCancle();
        titleStyles.setCancelTextColor( getResources().getColor( R.color.title_txt_color ) );

        photoGridView = (GridView) findViewById( R.id.my_photo_gridview );
        loadingLayout = (LoadingDataLayout) findViewById( R.id.animationIV );
        optBarStub = (ViewStub) findViewById( R.id.viewstub_photo_opt_bar );
        selectAllView = (TextView) findViewById( R.id.tv_select_all );
        selectAllView.setOnClickListener( selectAllClickListener );
        // Stays hidden until toggleEditMode finds the adapter in edit mode.
        selectAllView.setVisibility( View.GONE );
    }

    private void initData() {
        gesturePath = getIntent().getStringExtra( "gesturePath" );
        CXLog.d( TAG, "  mGesturePath = " + gesturePath );

        final Resources resources = getResources();
        // Number of grid columns, used only to divide the usable screen width into equal cells.
        columnCount = resources.getInteger( R.integer.tidy_columns );
        photoGridView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each margin is doubled because it applies on both sides of an edge or cell.
                float leftMargin = resources.getDimension( R.dimen.tidy_list_item_tb_space ) * 2;
                float rightMargin = resources.getDimension( R.dimen.tidy_list_item_tb_space ) * 2;
                float cellMargin = resources.getDimension( R.dimen.img_listview_item_iv_space ) * 2;
                // Example: with a 1080-pixel screen, side margins of 16 each, a cell margin of 4
                // and 4 columns, the result is floor((1080 - 16 - 16) / 4 - 4) = 258.
                itemWidth = (int) Math.floor( (CXLocConfig.ScreenWidthPixels - leftMargin - rightMargin) / columnCount - cellMargin );
                // Removing the listener keeps later layout passes from recomputing the width and
                // starting another load.
                photoGridView.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                // Posting defers the load until after this layout pass, so the width computed
                // above is the one given to the adapter.
                photoGridView.post( new Runnable() {
                    @Override
                    public void run() {
                        loadPhotos();
                    }
                } );
            }
        } );
        secretManager = new PhotoSecretManager(this);
    }

    private void loadPhotos() {
        LoadImagesTask task = new LoadImagesTask( mContext );
        // Each call starts a new unmanaged thread; nothing stops it if the activity finishes
        // first.
        new Thread( task ).start();
    }


    private void showEmptyView() {
        photoGridView.setVisibility( View.GONE );
        if (emptyLayout == null)
            emptyLayout = (RelativeLayout) findViewById( R.id.viewstub_show_empty );
        emptyLayout.setVisibility( View.VISIBLE );
        TextView tvEmpty = (TextView) emptyLayout.findViewById( R.id.empty_msg );
        tvEmpty.setVisibility( View.VISIBLE );
        tvEmpty.setText( getString( R.string.empty_msg ) );
        // Hides the title actions, select-all and the bottom bar so nothing can act on an empty
        // list.
        titleStyles.hideMenu();
        titleStyles.hideCancel();
        selectAllView.setVisibility( View.GONE );
        optBarStub.setVisibility( View.GONE );
    }

    @Override
    public void dataCountChanged(
            int count ) {
    }

    @Override
    public void selectChanged( long currentSelect, boolean isSelectAll, long selectedCount, boolean isUser, ImagesModel selectModel, boolean isAdded, boolean inEditModel ) {

    }

    @Override
    public void onClick( View v ) {
        // Closes the screen even if the image load has not finished.
        if (v.getId() == R.id.back) {
            finish();
        }
        else if (v.getId() == R.id.cancel) {
            toggleEditMode();
        }
    }

    /**
     * Brings the title text and the select-all view in line with the adapter's current edit state
     * instead of flipping that state. It calls photoAdapter.isEdit() right away, so photoAdapter
     * must already exist.
     */
    private void toggleEditMode() {

        if (!photoAdapter.isEdit()) {
            titleStyles.setCancelText( R.string.tv_select );
            selectAllView.setVisibility( View.GONE );
        }
        else {
            if (bottomBarView == null) {
                // A ViewStub can be inflated only once, so bottomBarView doubles as the marker
                // that this already happened.
                inflateOptBar();
            }
            photoAdapter.setEdit( true );
            selectAllView.setVisibility( View.VISIBLE );
            selectAllView.setText( getString( R.string.tv_select_all ) );
            titleStyles.setCancelText( R.string.cancel_check_all_ok_tianyi );
        }
    }

    private void inflateOptBar() {
        bottomBarView = optBarStub.inflate();
        // The add button exists only after this inflation; uiListener.selectChanged writes to it.
        addSecretButton = (Button) bottomBarView.findViewById( R.id.btn_photo_secret_add );
        addSecretButton.setOnClickListener( addClickListener );
        optBarStub.setVisibility( View.VISIBLE );
    }

    /**
     * Holds the state of one add run: the worker thread writes count and interrupted, and UI
     * runnables read them, which is why both are volatile. progressDialog is set to null after
     * each dismissal, so the next run builds a new dialog and a new infoView.
     */
    @SuppressLint("InflateParams")
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        protected volatile boolean interrupted = false;
        protected volatile int count = 0;
        protected int totalCount = 0;
        protected TextView infoView;
        protected boolean secretSuccess;
        public CXDialog progressDialog;

        @Override
        public void onClick( final View v ) {
            final int checkCount = photoAdapter.getSelectedList().size();
            CXLog.d( TAG, " checkCount = " + checkCount );
            // With nothing selected, only a toast is shown and no dialog or thread is started.
            if (checkCount < 1) {
                CXToastUtil.showToast( mContext, getString( R.string.main_unselected_photo ) );
                return;
            }

            // True once the user has ticked the checkbox in the confirm dialog; it then skips the
            // dialog and starts adding straight away.
            boolean isAgain = CXPreferencesHelper.readBoolean( mContext, "add_secret_next_time_hint", false );
            if (isAgain) { // 不再提示
                startAddSecret( v, checkCount );
            }
            else {
                final CXDialog tipDialog = PDialogManager.createAddSecretDialog( mContext, mContext.getString( R.string.dialog_title_add_secret ), checkCount, mContext.getString( R.string.confirm ), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        startAddSecret( v, checkCount );
                        dialog.dismiss();
                    }
                }, mContext.getString( R.string.cancel ), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.dismiss();
                    }
                }, true, new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                        // Saved as soon as the box is toggled, so the choice persists even if the
                        // dialog is then cancelled.
                        CXPreferencesHelper.saveBoolean( mContext, "add_secret_next_time_hint", isChecked );
                    }
                } );
                tipDialog.setCancelable( true );
                tipDialog.setCanceledOnTouchOutside( false );
                tipDialog.show();
            }
        }

        // Shows or reuses the progress dialog, blocks adapter refreshes, then starts at most one
        // worker that encrypts a copy of the current selection. Each callback from the manager is
        // posted to mainHandler before it touches views.
        private void startAddSecret( View v, int checkCount ) {
            uiListener.isLoading();
            /*添加等待进度条对话框*/
            if (progressDialog == null) {
                // Inflated without a parent because the dialog supplies the container, hence the
                // InflateParams suppression.
                View customView = LayoutInflater.from( mContext ).inflate( R.layout.p_title_content_delete_progress, null );
                infoView = (TextView) customView.findViewById( R.id.info );
                progressDialog = PDialogManager.createTipDialog( mContext, customView, mContext.getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // The worker reads this flag after setSecretPhoto returns, so a cancel
                        // also suppresses the failure toast.
                        interrupted = true;
                        secretManager.setAddSecretInterrupt( interrupted );
                    }

                } );
                progressDialog.setCanceledOnTouchOutside( false );
                progressDialog.setCancelable( false );
            }
            // Resets the local flag, and the manager's, for each new run.
            interrupted = false;
            secretManager.setAddSecretInterrupt( interrupted );
            // Starts the display at 0 of checkCount. updateUiProgress later replaces both numbers
            // with the manager's own counts.
            infoView.setText( Html.fromHtml( getString( R.string.photo_secret_add_progress_text, 0, checkCount ) ) );
            if (!progressDialog.isShowing())
                progressDialog.show();

            // Blocks adapter refreshes until refreshAfterAdd sets this back to true.
            photoAdapter.mCanRefresh.set( false );

            if (!isAddingSecret.get()) {
                isAddingSecret.set( true );
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<ImagesModel> addSecretData = new ArrayList<ImagesModel>();
                        // Copying the selection into a new list means the manager iterates over a
                        // fixed snapshot even if the adapter's list changes during the run.
                        ArrayList<ImagesModel> selectedModels = new ArrayList<ImagesModel>();
                        selectedModels.addAll(photoAdapter.getSelectedModelList());
                        if (secretManager != null) {
                            secretSuccess = secretManager.setSecretPhoto(selectedModels, false, mContext, gesturePath,
                                    new PhotoSecretManager.SecretPhotoListener() {

                                        @Override
                                        public void updateUiProgress( ImagesModel model, int countNum, int totalAdd ) {
                                            count = countNum;
                                            totalCount = totalAdd;
                                            // Collects each image the manager reports, so only
                                            // those are removed from the grid afterwards.
                                            addSecretData.add( model ); // 用于加密刷新
                                            CXLog.d( TAG, "Test-Data updateUiProgress addSecretData.size() = " + addSecretData.size() + " count = " + count + " totalDelete" + totalCount );
                                            // Reads count and totalCount when the runnable
                                            // executes, so a late post shows the newest progress
                                            // rather than the value at posting time.
                                            mainHandler.post( new Runnable() {
                                                @Override
                                                public void run() {
                                                    infoView.setText( Html.fromHtml( getString( R.string.photo_secret_add_progress_text, count, totalCount ) ) );
                                                }
                                            } );
                                        }

                                        @Override
                                        public void updateStop() {
                                            mainHandler.post( new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                    // After a stop the activity stays open and only the
                                                    // images already added leave the grid.
                                                    refreshAfterAdd( addSecretData );
                                                }
                                            } );
                                        }

                                        @Override
                                        public void addSercretComplete() {
                                            mainHandler.post( new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                    // After completion the grid is updated the same way
                                                    // and the activity closes.
                                                    completeAdd( addSecretData );
                                                }
                                            } );
                                        }
                                    } );
                            // A run that was not cancelled and did not add every image failed.
                            if (!secretSuccess && !interrupted) {
                                mainHandler.post( new Runnable() {
                                    @Override
                                    public void run() {
                                        CXToastUtil.showToast( mContext, getString( R.string.photo_secret_add_failed_hint ) );
                                    }
                                } );
                            }
                        }
                        // Cleared even when secretManager is null, so a later click can start
                        // another run.
                        isAddingSecret.set( false );
                    }
                };

                new Thread( runnable ).start();
            }
        }


        /*关闭进度对话框*/
        private void dismissProgressDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Set to null so that startAddSecret builds a fresh dialog and infoView next time.
                progressDialog = null;
            }
        }

        /*加密完成回调后的逻辑，主要完成UI的逻辑更新*/
        private void completeAdd( ArrayList<ImagesModel> addSecretData ) {
            refreshAfterAdd( addSecretData );
            finish();
        }

        /*加密完成后刷新数据*/
        private void refreshAfterAdd( ArrayList<ImagesModel> addSecretData ) {
            CXLog.d( TAG, "Test-Data count == totalDelete addSecretData.size() = " + addSecretData.size() );
            // Removes only the images the manager reported, then re-enables the refreshes that
            // startAddSecret blocked.
            photoAdapter.removeSelectDataOnUI( addSecretData );
            photoAdapter.mCanRefresh.set( true );
            ModuleEvent<Object> event = new ModuleEvent<>();
            event.type = ModuleEvent.Type.START_ACTIVITY;
            // Posts a START_ACTIVITY ModuleEvent on the default EventBus so its subscribers learn
            // that a run has ended.
            EventBus.getDefault().post( event );
            uiListener.loadFinished();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            // Ignores back until the first image load has created the adapter.
            if (photoAdapter == null)
                return;
            finish();
        }
    };

    private UIListener uiListener = new UIListener() {

        @Override
        public void isLoading() {
        }

        @Override
        public void loadFinished() {
        }

        @Override
        public void dataCountChanged(
                int count ) {
        }

        @Override
        public void selectChanged( long selectedSize, boolean isSelectedAll, int selectedNum ) {
            CXLog.d(TAG, "selectChanged,size=", selectedSize, ",isSelectedAll=", isSelectedAll,",selectedNum=", selectedNum);

            // Shows "unselect all" while everything is selected and "select all" otherwise.
            if (isSelectedAll) {
                selectAllView.setText( getString( R.string.tv_unselect_all ) );
            }
            else {
                selectAllView.setText( getString( R.string.tv_select_all ) );
            }
            // Example: with 3 selected, the button shows the count text formatted with 3 and is
            // enabled with the blue background; with 0, it is disabled and grey.
            if (selectedNum > 0) {
                String addFormat = String.format( getString( R.string.photo_secret_sure_add_num_text ), selectedNum );
                addSecretButton.setText( addFormat );
                addSecretButton.setEnabled( true );
                addSecretButton.setBackgroundResource( R.drawable.btn_blue_bg_selector );
            }
            else {
                addSecretButton.setText( getString( R.string.photo_secret_comfir_add_text ) );
                addSecretButton.setEnabled( false );
                addSecretButton.setBackgroundResource( R.drawable.btn_gray_bg );
            }

        }

    };

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            if (photoAdapter == null)
                return;
            // The adapter decides whether this selects or clears everything; its result comes back
            // through selectChanged.
            photoAdapter.uiSelectedAll(PhotoSecretAddActivity.this);
        }
    };

    private OnItemClick itemClickListener = new OnItemClick() {

        @Override
        public void onItemClick( int position, int rawPosition ) {
            Intent intent;
            ArrayList selectedImages = photoAdapter.getSelectedList();
            // A null selection list counts as 0 selected.
            long selectedNum = selectedImages == null ? 0l : selectedImages.size();

            if (photoAdapter.isEdit()) {
                // In edit mode the preview is opened for choosing, seeded with the current
                // selection; otherwise it just shows the images starting at the tapped position.
                intent = PhotoPreviewActivity.createChooseIntent( mContext, photoAdapter.getDataList(), position, selectedImages, selectedNum, null, 0 );
            }
            else {
                intent = PhotoPreviewActivity.createFromIntent( mContext, photoAdapter.getDataList(), position, 0, true );
            }
            // Request code 4113 is the value onActivityResult checks for.
            startActivityForResult( intent, 4113 );
        }
    };
    private HjLoadingDialog loadingDialog;

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // A selection from the preview is applied only while the adapter is in edit mode.
        if (Activity.RESULT_OK == resultCode && requestCode == 4113) {
            if (photoAdapter != null && photoAdapter.isEdit()) {
                showLoadingDialog();
                CXUIThreadManager.submit( new Runnable() {
                    @Override
                    public void run() {
                        // The preview screen leaves its choices in a static field; it is read here
                        // and reset below once the adapter has copied them.
                        ArrayList chooseList = PhotoPreviewActivity.selectedPaths;
                        CXLog.d( TAG, "onActivityResult chooseList.size() = " + chooseList.size() );
                        // 先只更新数据，再回到主线程刷新界面
                        photoAdapter.updateSelectListNoUI( chooseList );
                        mainHandler.post( new Runnable() {

                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                photoAdapter.notifySelectChange();
                            }
                        } );
                        // Resetting after the post is fine because the posted runnable does not
                        // read selectedPaths.
                        PhotoPreviewActivity.reset();
                    }
                } );
            }
        }
    }

    private void showLoadingDialog() {
        // Created on first use and not cancellable, so the user waits for the selection copy to
        // finish.
        if (loadingDialog == null) {
            loadingDialog = new HjLoadingDialog( PhotoSecretAddActivity.this );
            loadingDialog.setCancelable( false );
            loadingDialog.setCanceledOnTouchOutside( false );
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Set to null so the next showLoadingDialog builds a fresh dialog.
            loadingDialog = null;
        }
    }

    private PhotoUICollectionListener collectionListener = new PhotoUICollectionListener() {

        @Override
        public void isCollection(
                boolean isCollection, String imgPath, boolean isChecked, int position, ImagesModel imagesModel ) {
            // Only records the adapter's data list and logs the event; the collection state is not
            // changed here.
            selectedImages = photoAdapter.getDataList();
            CXLog.d( TAG, " isCollection = " + isCollection + "   imgPath = " + imgPath + "   isChecked =" + isChecked + " position=" + position );
        }


    };

    class LoadImagesTask implements Runnable {
        private ArrayList<ImagesModel> results;
        private Context context;

        public LoadImagesTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Returns before querying if no context was supplied; the loading view then stays on
            // screen.
            if (context == null)
                return;
            // The query runs on the worker thread, but the adapter is only touched inside the
            // runnable posted below.
            results = ImagesDbDao.queryAll( mContext.getContentResolver(), new DataFilterHJImage(), true);
            uiHandler.post( new Runnable() {

                @Override
                public void run() {
                    CXLog.d( TAG, "uiHandler run" );
                    loadingLayout.setVisibility( View.GONE );
                    photoGridView.setVisibility( View.VISIBLE );
                    // A null result and an empty result both end in the empty view.
                    if (results == null) {
                        showEmptyView();
                        return;
                    }
                    // The first load builds the adapter with itemWidth as both item width and
                    // height; later loads only replace its data.
                    if (photoAdapter == null) {
                        photoAdapter = new PhotoCollectionAdapter( mContext, null, -1, false, new UIListenerAgent( uiListener ), itemClickListener, results, itemWidth, itemWidth, collectionListener );
                        photoGridView.setAdapter( photoAdapter );
                    }
                    else {
                        photoAdapter.setDataList( results );
                    }
                    if (photoAdapter != null) {
                        // Puts the adapter into edit mode before toggleEditMode reads that state,
                        // so the screen opens ready for selection with the bottom bar inflated.
                        photoAdapter.uiEdit();
                        toggleEditMode();
                    }

                    if (results.size() > 0) {
                        // The title's cancel action appears only when there is at least one image.
                        titleStyles.showCancle();
                    }
                    else if (results.size() == 0) {
                        showEmptyView();
                    }

                }
            } );
        }
    }

    @Override
    public String getPageTag(){
        // Fixed tag that identifies this page to the base activity.
        return "activity_photo_secret_add_activity";
    }
}
