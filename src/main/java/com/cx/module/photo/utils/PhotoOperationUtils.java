/*
 * Provides static helpers for photo actions: marking selected images as collected, sharing images
 * through a bottom sheet of sharing apps or the system chooser, and setting a wallpaper. Sharing
 * flows from sharePhotos, which checks the count, to getShareData, which builds the dialog, asks
 * getShareApps for an ordered target list and hands it to SharePhotoAdapter. The adapter turns the
 * images into file URIs off the main thread and launches the tapped app. Two static fields are
 * shared: mGridHeight is set by getShareData and read by setPaddingToCenter, and loadingDialog is
 * created by doWallpaperTask and released there or by clear.
 */
package com.cx.module.photo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cx.base.conf.CXLocConfig;
import com.cx.base.utils.ActivityUtils;
import com.cx.base.utils.CXToastUtil;
import com.cx.base.widgets.CXDialog;
import com.cx.base.widgets.HjLoadingDialog;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXBitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoOperationUtils {

    /**
     * Log tag used by every log call in this class and in the adapter.
     */
    public static final String TAG = PhotoOperationUtils.class.getSimpleName();

    //收藏时未选中图片
    public static final int COLLECTION_PHOTOS_STATE_UNSELECT = 0;
    //收藏成功
    public static final int COLLECTION_PHOTOS_STATE_SUCCESS = 1;
    //存在已收藏的图片
    public static final int COLLECTION_PHOTOS_STATE_HAVED = 2;

    /**
     * Static so doWallpaperTask can reuse one loading dialog across calls; onPostExecute and clear
     * both reset it to null.
     */
    private static HjLoadingDialog loadingDialog;

    /**清除dialog, 防止内存泄漏*/
    public static void clear() {
        // Dismissal errors are ignored, and the finally block nulls the field in every case so the
        // dialog and its context are not held.
        try {
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            loadingDialog = null;
        }
    }
    /**
     * 收藏图片
     * @param context
     * @param mImageList
     * @return
     */
    public static int collectionPhotos(Context context, ArrayList<ImagesModel> mImageList) {
        // An empty list shows a hint and returns early without fetching the data manager.
        if (mImageList.size() < 1) {
            showToastOnMain(context, context.getString(R.string.main_unselected_photo));
            return COLLECTION_PHOTOS_STATE_UNSELECT;
        }

        // The manager is looked up once and shared by every image in the loop.
        ImagesDataManager manager = (ImagesDataManager) BusinessCenter.getDataManager(context, BusinessCenter.DataArea.SDCARD,
                ImagesDataManager.class);

        // Stays true only if every image was newly collected, so any already-collected image
        // gives the HAVED state.
        boolean isSuccessed = true;
        for (ImagesModel mImagesModel : mImageList) {
            // Each model is flagged private before it is handed to the manager, whatever the
            // result turns out to be.
            mImagesModel.setIsPrivate("private");
            // The call is placed before the && so that collectionImages still runs for every
            // remaining image after one returns false; reversing the operands would stop
            // collecting at the first already-collected image.
            isSuccessed = manager.collectionImages(mImagesModel) && isSuccessed;
            CXLog.d(TAG, "isSuccessed = " + isSuccessed);
        }

        // Returns one of the three state constants so callers can branch on the outcome as well as
        // the toast.
        if (isSuccessed) {
            showToastOnMain(context, context.getString(R.string.collection_finished));
            return COLLECTION_PHOTOS_STATE_SUCCESS;
        } else {
            showToastOnMain(context, context.getString(R.string.collection_haved));
            return COLLECTION_PHOTOS_STATE_HAVED;
        }
    }

    /**
     * collectionPhotos runs on a worker thread (the preview's AsyncTask), and a toast needs the
     * main looper.
     */
    private static void showToastOnMain(final Context context, final String text) {
        // A new Handler on the main looper is made per call, so the toast shows after this method
        // has already returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CXToastUtil.showToast(context, text);
            }
        });
    }

    /**
     * 分享图片
     * @param activity
     * @param photoPaths
     */
    public static void sharePhotos(Activity activity, ArrayList<String> photoPaths, ArrayList<Bitmap> shareList, final SharePhotoLisener mSharePhotoLisener) {
        // A null activity returns without any toast because there is no context to show one with.
        if(activity == null) {
            return;
        }
        //最多分享10张
        if (photoPaths.size() < 1 ) {
            // Example: 0 paths gives the "unselected" toast, 11 paths gives the count hint, and 1
            // to 10 paths open the share sheet.
            CXToastUtil.showToast(activity, activity.getString(R.string.main_unselected_photo));
            return;
        } else if (photoPaths.size() > 10){
            CXToastUtil.showToast(activity, activity.getString(R.string.main_share_photo_count_hint));
            return;
        } else if(photoPaths.size() > 0 && photoPaths.size() <= 50){
            getShareData(activity, photoPaths, shareList, mSharePhotoLisener);
        }
    }

    //弹出分享选项
    public static void getShareData(final Activity activity, ArrayList<String> photoPaths, ArrayList<Bitmap> shareList, SharePhotoLisener mSharePhotoLisener) {
        // A finishing activity can no longer show a dialog, so the sheet is skipped.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        View bottomLayout = LayoutInflater.from(activity).inflate(R.layout.bottom_opt_share_photo_layout, null);
        GridView shareGridView = (GridView) bottomLayout.findViewById(R.id.gridview);

        //初始化一个 dialog
        final Dialog d = new Dialog(activity, R.style.shareDialogTheme);
        // Padding is cleared and the width set to MATCH_PARENT so the sheet spans the full screen
        // width at the bottom.
        Window w = d.getWindow();
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        w.setGravity(Gravity.BOTTOM); //底部显示
        //把布局填充进去
        d.addContentView(bottomLayout, lp);

        // The layout height is stored before setPaddingToCenter runs, because that method derives
        // its padding from this static value.
        mGridHeight = shareGridView.getLayoutParams().height;
        setPaddingToCenter(shareGridView);
        CXLog.d(TAG, " mGridHeight = " + mGridHeight);

        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        // Cancelling by back press or outside touch simply dismisses the sheet.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        //把我们 dialog显示（相当于普通 dialog的 show函数）
        d.show();

        // The app list and adapter are attached after show, so the sheet appears first and fills
        // once the package query returns.
        List<ResolveInfo> shareAppsList = getShareApps(activity);

        // The adapter keeps the dialog and grid so it can dismiss the sheet after a share and
        // change the grid padding when toggling.
        SharePhotoAdapter shareAdapter = new SharePhotoAdapter(shareAppsList, activity, photoPaths , shareList, d, mSharePhotoLisener, shareGridView);
        shareGridView.setAdapter(shareAdapter);
        shareGridView.setGravity(Gravity.CENTER);
    }

    /**
     * Builds and shows the same bottom sheet as getShareData but attaches no adapter and leaves
     * mGridHeight as it is, returning the dialog for the caller to fill.
     */
    public static Dialog createShareView(final Context context){
        View bottomLayout = LayoutInflater.from(context).inflate(R.layout.bottom_opt_share_photo_layout, null);

        //初始化一个 dialog
        final Dialog d = new Dialog(context, R.style.shareDialogTheme);
        Window w = d.getWindow();
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        w.setGravity(Gravity.BOTTOM); //底部显示
        //把布局填充进去
        d.addContentView(bottomLayout, lp);
        CXLog.d(TAG, " mGridHeight = " + mGridHeight);

        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        //把我们 dialog显示（相当于普通 dialog的 show函数）
        d.show();
        return d;
    }


    //展开全部选项时
    public static void setPaddingToTop(GridView gridView) {
        // Fixed pixel padding is used in the expanded state, and WRAP_CONTENT height lets the grid
        // grow to show every tile.
        gridView.setPadding(0, 35, 0, 20);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        gridView.setLayoutParams(params);
    }

    //首次显示及收起时
    public static void setPaddingToCenter(GridView gridView) {
        // Padding scales with the recorded grid height; for a height of 400 px the top padding is
        // 100 and the bottom 133 (integer division).
        gridView.setPadding(0, mGridHeight / 4, 0, mGridHeight / 3);
    }

    //获取所有可分享的app
    public static List<ResolveInfo> getShareApps(Context context){
        // Start time is taken so the cost of the package query can be logged at the end.
        long statTime = System.currentTimeMillis();
        CXLog.d(TAG, " statTime = " + statTime);
        List<ResolveInfo> mShareApps = new ArrayList<ResolveInfo>();
        List<ResolveInfo> mPickedApps = new ArrayList<ResolveInfo>();
        ResolveInfo mshare = null;
        ResolveInfo mShareTimeLine = null;
        ResolveInfo mShareQQ = null;
        ResolveInfo mShareQZone = null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pManager = context.getPackageManager();
        mShareApps = pManager.queryIntentActivities(intent, 0);
        for(ResolveInfo resolveInfo : mShareApps){
            // Activities whose class name contains this prefix are collected to be removed from
            // the list; the four exact names below are held aside to be moved to the front.
            if (resolveInfo.activityInfo.name.contains("com.qihoo")) {
                mPickedApps.add(resolveInfo);
            }else if(resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")){
                mshare = resolveInfo;
            }else if(resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")){
                mShareTimeLine = resolveInfo;
            }else if(resolveInfo.activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity")){
                mShareQQ = resolveInfo;
            }else if(resolveInfo.activityInfo.name.equals("com.qzonex.module.operation.ui.QZonePublishMoodActivity")){
                mShareQZone = resolveInfo;
            }
        }

        // The excluded entries are removed first. mPickedApps is then cleared so it can be reused
        // as the front list.
        if (mPickedApps.size() > 0) {
            // Removes the excluded activities, then empties mPickedApps so the same list can hold
            // the entries for the front.
            mShareApps.removeAll(mPickedApps);
            mPickedApps.clear();
        }
        if(mshare != null) {
            // Adding at size() appends, so the front order is fixed as the four checks appear,
            // whatever order the query returned.
            mPickedApps.add(mPickedApps.size(), mshare);
        }
        if(mShareTimeLine != null) {
            mPickedApps.add(mPickedApps.size(), mShareTimeLine);
        }
        if(mShareQQ != null) {
            mPickedApps.add(mPickedApps.size(), mShareQQ);
        }
        if(mShareQZone != null) {
            mPickedApps.add(mPickedApps.size(), mShareQZone);
        }
        if (mPickedApps.size() > 0) {
            // The picked entries are taken out of their original places and reinserted at index 0,
            // moving them ahead of all other apps without duplicates.
            mShareApps.removeAll(mPickedApps);
        }
        mShareApps.addAll(0, mPickedApps);

        if(mShareApps.size() > 0) {
            // The last entry object is relabelled with the "more" icon and text and appended a
            // second time, so the list ends with a toggle tile that shares its object with the
            // entry before it; an empty query result gets no toggle.
            ResolveInfo moreResolveInfo = mShareApps.get(mShareApps.size() - 1);
            moreResolveInfo.icon = R.drawable.img_share_more_normal;
            moreResolveInfo.resolvePackageName = "更多";
            mShareApps.add(moreResolveInfo);
        }

        long endTime = System.currentTimeMillis();
        CXLog.d(TAG, " cost Time = " + (endTime - statTime));
        return mShareApps;
    }

    /**
     * 调起系统中可分享图片的主体进行分享
     * @param context
     * @param photoPaths
     * @param photoCount
     */
    public static void doSharePhotos(Context context, ArrayList<String> photoPaths, int photoCount){
        //构造要分享的图片列表
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // Only the first photoCount paths are used, so photoCount must not exceed
        // photoPaths.size() or get throws IndexOutOfBoundsException.
        for (int i = 0; i < photoCount; i++) {
            File tmpFile = new File(photoPaths.get(i));
            // Missing files are skipped; if none exist, no chooser is started.
            if (tmpFile.exists()) {
                imageUris.add(Uri.fromFile(tmpFile));
            }
        }

        if (imageUris.size() > 0) {
            // 启动分享发送的属性
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            //添加需要分享的图片列表
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.setType("image/*");
            // 目标应用选择对话框的标题
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_photo_to)));
        }
    }

    /**
     * Grid adapter that shows either a collapsed set of share targets or the full set, and shares
     * the images with the tapped target. The last tile always toggles between the two sets instead
     * of sharing.
     */
    public static class SharePhotoAdapter extends BaseAdapter {

        /**
         * Entries currently shown; its contents are swapped between mAllList and mFristDisplayList
         * when the toggle is tapped.
         */
        private List<ResolveInfo> mDataList = new ArrayList<>();

        /**
         * Full target list from getShareApps, whose last element is the toggle entry.
         */
        private List<ResolveInfo> mAllList = new ArrayList<>();
        private List<ResolveInfo> mFristDisplayList = new ArrayList<>();
        /**
         * File paths to share when no bitmaps are given.
         */
        private ArrayList<String> mCheckList = new ArrayList<>();
        /**
         * When not empty, these bitmaps are written to files and shared instead of the paths in
         * mCheckList.
         */
        private ArrayList<Bitmap> mShareList = new ArrayList<>();
        private GridView mShareGridView;
        private PackageManager pManager;
        private Context mContext;

        /**
         * Held weakly and cleared after the first dismissal, so later shares from this adapter do
         * not dismiss or notify again.
         */
        private WeakReference<Dialog> mParentDialog = null;

        private SharePhotoLisener mSharePhotoLisener = null;
        private LayoutInflater layoutInflater;
        /**
         * Time of the last accepted share tap, per adapter instance, used for the 3-second
         * throttle.
         */
        private long lastClickTime;
        public SharePhotoAdapter(List<ResolveInfo> appsList, Context context, ArrayList<String> list, ArrayList<Bitmap> shareList, Dialog parentDialog, SharePhotoLisener mSharePhotoLisener, GridView shareGridView){
            layoutInflater = LayoutInflater.from(context);
            pManager = context.getPackageManager();
            this.mContext = context;

            this.mParentDialog = new WeakReference<Dialog>(parentDialog);
            this.mSharePhotoLisener = mSharePhotoLisener;

            mAllList.addAll(appsList);

            // Builds the collapsed set: the first four targets plus the toggle entry taken from
            // the end. Example: 9 apps plus toggle gives 5 tiles; a list of 3 entries is copied
            // whole, its own last entry already being the toggle.
            for (int i = 0; i < appsList.size(); i++) {
                if (i == 4) {
                    //添加更多选项
                    mFristDisplayList.add(appsList.get(appsList.size() - 1));
                    break;
                } else if (i < 4){
                    mFristDisplayList.add(appsList.get(i));
                }
            }

            this.mDataList.addAll(mFristDisplayList);
            mCheckList.addAll(list);
            // A null bitmap list is accepted and leaves mShareList empty, which selects path-based
            // sharing.
            if(shareList != null) {
                mShareList.addAll(shareList);
            }
            mShareGridView = shareGridView;
        }

        @Override
        public int getCount() {
            return this.mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = convertView;
            Drawable icon = null;
            String lableName = "";

            // Views are inflated once and their children cached in a ViewHolder tag; recycled
            // views reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.share_photo_item, null);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_share);
                viewHolder.textView = (TextView) view.findViewById(R.id.tv_share_text);
                viewHolder.ll_share_photo = (LinearLayout) view.findViewById(R.id.rl_share_photo);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ResolveInfo resolveInfo = mDataList.get(position);
            final ActivityInfo activityInfo = resolveInfo.activityInfo;

            // Every tile but the last shows the app's own label and icon; the last shows the
            // drawable resource id and text stored on the toggle entry.
            if(position < mDataList.size() -1) {
                lableName = resolveInfo.loadLabel(pManager).toString();
                // A failing icon load is logged and the tile keeps whatever image it had before.
                try {
                    //获取应用图标
                    icon = activityInfo.loadIcon(pManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(icon != null){
                    viewHolder.imageView.setImageDrawable(icon);
                }
                CXLog.d(TAG, " lableName = " + lableName);
                viewHolder.textView.setText(lableName);
            } else {
                Bitmap bt = BitmapFactory.decodeResource(mContext.getResources(), resolveInfo.icon);
                BitmapDrawable bd = new BitmapDrawable(bt);
                viewHolder.imageView.setImageDrawable(bd);
                viewHolder.textView.setText(resolveInfo.resolvePackageName);
            }

            // The listener is set on every bind because a recycled view may have held a different
            // position.
            viewHolder.ll_share_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Position is checked against the current list size, so the last tile is
                    // always the toggle in both states.
                    if(position < mDataList.size() - 1 ) {
                        //限制点击频率，3秒内只响应一次
                        if(System.currentTimeMillis() - lastClickTime < 3000) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();

                        // File checks and bitmap writes happen in doInBackground; dismissing the
                        // sheet and starting the activity happen in onPostExecute on the main
                        // thread.
                        new AsyncTask<Void, Void, ArrayList<Uri>>(){

                            @Override
                            protected ArrayList<Uri> doInBackground(Void... params) {

                                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                                if(mCheckList != null) {
                                    CXLog.d(TAG, "Test-Data ll_share_photo mCheckList.size() = " + mCheckList.size()
                                            + " mShareList.size() = " + mShareList.size());
                                }
                                if(mShareList.size() == 0) {
                                    //构造要分享的图片列表
                                    for (int i = 0; i < mCheckList.size(); i++) {
                                        File tmpFile = new File(mCheckList.get(i));
                                        if (tmpFile.exists()) {
                                            imageUris.add(Uri.fromFile(tmpFile));
                                        }
                                    }
                                } else {
                                    CXLog.d(TAG, "Test-Data ll_share_photo else  mShareList.size() = " + mShareList.size());
                                    for(int i = 0; i < mShareList.size(); i ++) {
                                        // Each bitmap is saved to a file named by CloudUtils for
                                        // its index, and only files that exist after the write
                                        // become URIs.
                                        String tempFilePath = CloudUtils.getPhotoSecretShareFileName(mContext, i);
                                        CXLog.d(TAG, " ll_share_photo else tempFilePath = " + tempFilePath);
                                        CXBitmapUtils.saveBitmap(mShareList.get(i), tempFilePath);
                                        File tmpFile = new File(tempFilePath);
                                        if (tmpFile.exists()) {
                                            CXLog.d(TAG, " ll_share_photo else tmpFile.exists() = " + tmpFile.exists());
                                            imageUris.add(Uri.fromFile(tmpFile));
                                        }
                                        CXLog.d(TAG, " ll_share_photo else imageUris = " + imageUris.size());
                                    }
                                }
                                return imageUris;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<Uri> uris) {
                                super.onPostExecute(uris);
                                // If no URIs were produced, nothing happens and the sheet stays
                                // open.
                                if(uris.size() > 0) {
                                    Dialog parentDialog = mParentDialog.get();
                                    if (parentDialog != null) {
                                        parentDialog.dismiss();
                                        mParentDialog.clear();
                                        mSharePhotoLisener.onStartShare(true);
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    // An explicit component sends straight to the tapped activity,
                                    // skipping the system chooser.
                                    intent.setComponent(new ComponentName(activityInfo.packageName,activityInfo.name));
                                    intent.setType("image/*");

                                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                    // NEW_TASK lets startActivity run from the stored context
                                    // whether or not it is an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            }
                        }.execute();
                    } else {
                        // A tile showing the "more" icon means the collapsed view, so tapping
                        // expands it. Otherwise it collapses it.
                        if(mDataList.get(mDataList.size() - 1).icon == R.drawable.img_share_more_normal) {
                            // Expanding: the last entry of mAllList is relabelled as the collapse
                            // tile, the full list is shown and the grid switches to top padding.
                            mDataList.clear();
                            if(mAllList.size() > 0) {
                                ResolveInfo toggleInfo = mAllList.get(mAllList.size() - 1);
                                toggleInfo.icon = R.drawable.img_share_closed_normal;
                                toggleInfo.resolvePackageName = "收起";
                            }

                            mDataList.addAll(mAllList);
                            setPaddingToTop(mShareGridView);
                        } else {
                            // Collapsing: the last entry of the collapsed set is relabelled back
                            // to "more" and the grid returns to centred padding; this may be the
                            // same object as mAllList's last entry, so both lists see the change.
                            mDataList.clear();
                            if(mFristDisplayList.size() > 0) {
                                ResolveInfo toggleInfo = mFristDisplayList.get(mFristDisplayList.size() - 1);
                                toggleInfo.icon = R.drawable.img_share_more_normal;
                                toggleInfo.resolvePackageName = "更多";
                            }
                            mDataList.addAll(mFristDisplayList);
                            setPaddingToCenter(mShareGridView);
                        }
                        // Redraws the grid so the new set of tiles and labels appears.
                        notifyDataSetChanged();
                    }
                }
            });
            return view;
        }

        static class ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public LinearLayout ll_share_photo;
        }
    }

    /**
     * Grid layout height recorded by getShareData, in pixels; stays 0 until getShareData first
     * runs.
     */
    private static int mGridHeight = 0;
    /**
     * Callback that the adapter invokes with true once it dismisses the share sheet and starts a
     * share.
     */
    public interface SharePhotoLisener {
        public void onStartShare(boolean isStart);
    }

    /**
     * 设置壁纸
     * @param imgPath
     */
    public static void setWallPager(final String imgPath, final Context context){
        // Taps in quick succession are ignored before any dialog is built.
        if(ActivityUtils.isFastDoubleClick()) return;
        CXDialog alertDialog = PDialogManager.createTipsDialog(context, context.getString(R.string.opt_set_wallpaper), context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is checked again on confirm, so a file deleted while the dialog
                        // was open yields the failure toast.
                        if(!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
                            doWallpaperTask(imgPath, context);
                        } else {
                            CXToastUtil.showToast(context, R.string.opt_set_wallpater_fail);
                        }
                        dialog.dismiss();
                    }
                }, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
        // Back press cancels the dialog, but touches outside it do not.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Synchronized on the class so two calls cannot race on creating loadingDialog.
     */
    private synchronized static void doWallpaperTask(final String imgPath, final Context context){
        if(loadingDialog == null) {
            loadingDialog = new HjLoadingDialog(context);
        }
        loadingDialog.show();
        //调用系统接口设置壁纸
        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // First pass reads only the image size, so the sample size can be chosen
                    // before any pixels are loaded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgPath, options);
                    // The sample size comes from the image bounds and the screen size; a sample
                    // size of 2 turns a 4000x3000 image into 2000x1500.
                    options.inSampleSize = CXBitmapUtils.calculateInSampleSize(options, CXLocConfig.ScreenWidthPixels, CXLocConfig.ScreenHeightPixels);
                    options.inJustDecodeBounds = false;
                    // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving the decoded
                    // size.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeFile(imgPath, options);
                    } catch (OutOfMemoryError e) {
                        // Running out of memory while decoding is reported as a failed wallpaper
                        // rather than crashing.
                        return false;
                    }
                    if(bitmap == null) {
                        return false;
                    }
                    WallpaperManager manager = WallpaperManager.getInstance(context);
                    manager.setBitmap(bitmap);
                    // The bitmap is recycled once the wallpaper manager has been given it.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                try {
                    // The loading dialog is dismissed on completion and always reset to null, so
                    // the next call creates a new one with its own context.
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                } finally {
                    loadingDialog = null;
                }
                if(result) {
                    CXToastUtil.showToast(context, R.string.opt_set_wallpater_suc);
                } else {
                    CXToastUtil.showToast(context, R.string.opt_set_wallpater_fail);
                }
            }

        }.execute();

    }
}
