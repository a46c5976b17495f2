/*
 * Groups image models by date into ListView rows and tracks which images are selected. setDataList
 * flattens a LinkedHashMap from date to images into mSourcePhotoList, numbering each image as it
 * goes. It also builds mPhotoGroupList: a header row (style 4) for each date, followed by picture
 * rows whose style depends on how many images that date has. The picture rows are one image, two
 * images, one big plus two small for three, or rows of up to three small for four or more. getView
 * picks a holder by row style, and SinglePicHolder loads each picture and, in edit mode, connects
 * its checkbox to mSelectedMap. Selection and deletion methods change mSelectedMap or the source
 * map, report through IUiGroupChangedListener, and redraw or rebuild the list; the two delete
 * methods post their rebuild through uiHandler.
 */
package com.cx.module.photo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cx.base.conf.CXLocConfig;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.PhotoGroup;
import com.cx.module.photo.R;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.utils.CXImageLoaderUtil;
import com.cx.module.photo.utils.DisplayImageOptionsFactory;
import com.cx.module.photo.view.CoverImageView;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 图片组适配器基类  (依赖于UniversalImageLoader库)
 * 
 */
public class BasePhotoGroupAdapter extends BaseAdapter{
    /** 默认一行最多显示几个图片. */
    private final int MAX_COUNT_ITEMS = 3;
    /** 是否允许点击后，直接显示查看大图. */
    private final boolean mClickShowBigImage = true;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /** 选择状态、数据变化的回调监听. */
    private IUiGroupChangedListener mUiGroupChangedListener;
    /** 图片总数.*/
    private int mDataTotal;
    /** 是否处于编辑状态 */
    private boolean mIsEdit;
    /** 图片的组数据. */
    private List<PhotoGroup> mPhotoGroupList = new ArrayList<PhotoGroup>();
    /** 原始图片数据 */
    private ArrayList<ImagesModel> mSourcePhotoList = new ArrayList<>();
    /** 原始图片数据--每日期的图片集合 */
    private LinkedHashMap<String, List<ImagesModel>> mSourcePhotoMap = new LinkedHashMap<String, List<ImagesModel>>();
    /** 被选择的图片 */
    private HashMap<String, ImagesModel> mSelectedMap = new HashMap<String, ImagesModel>();


    /**
     * Twice the item spacing dimension, in pixels. initViewHolderWidth subtracts it from widths,
     * and SinglePicHolder uses it as the tolerance for deciding whether a picture view is
     * rectangular.
     */
    private float mSideMargin;
    /**
     * Shared loader used for plain loads; encrypted loads fetch the instance again on each call.
     */
    private CXImageLoaderUtil mImageLoaderUtil;
    /**
     * Used for views whose width and height differ by at most mSideMargin; mPectanglePhotoOption
     * covers the rest.
     */
    private DisplayImageOptions mPhotoOption;
    /** 1 big 2 small box*/
    private DisplayImageOptions mPectanglePhotoOption; 
    /**
     * Performs the file delete inside delete() when deleteFromDisk is true; releaseData sets it to
     * null.
     */
    private ImagesDataManager mImagesDataManager;
    /**
     * Receives the image's index in mSourcePhotoList when a picture is tapped, in both edit and
     * normal mode; may be null.
     */
    private OnPhotoItemClickListener onItemClickListener;
    private static final String TAG = BasePhotoGroupAdapter.class.getSimpleName();
    /**
     * Pixel sizes of the picture views for each row style; the constructor fills them once through
     * initViewHolderWidth, and -1 only marks the time before that.
     */
    private int mViewHolderPic1Width = -1;
    private int mViewHolderPic1Height = -1;
    private int mViewHolder2PicWidth = -1;
    private int mViewHolder2PicHeight = -1;
    private int mViewHolder3BigPicWidth = -1;
    private int mViewHolder3BigPicHeight = -1;
    private int mViewHolder3SmallPicWidth = -1;
    private int mViewHolder3SmallPicHeight = -1;
    private int mViewHolder4PicWidth = -1;
    private int mViewHolder4PicHeight = -1;
    /** 数据的区别 mIsDataFromNet true 来自网络  .*/
    private boolean mIsDataFromNet;
    /** 主线程Handler */
    private Handler uiHandler = new Handler();    
    public AtomicBoolean mCanRefresh = new AtomicBoolean(true);
    
    /**
     * 设置是否显示加密图片
     * @param isShowEncryptImage true显示
     * @param secretKey 密钥
     */
    public void setShowEncryptImage(boolean isShowEncryptImage,String secretKey){
        // Nothing is refreshed here; SinglePicHolder reads both fields the next time it starts
        // loading an image.
        this.mIsShowEncryptImage=isShowEncryptImage;
        this.mSecretKey = secretKey;
    }
    
    /**
     * Sizes come from CXLocConfig.ScreenWidthPixels, not from the ListView, so rows assume the
     * list spans the screen width. The default uiHandler is built by new Handler() at field setup,
     * so it posts to the Looper of the thread that constructs the adapter.
     */
    public BasePhotoGroupAdapter(Context context, boolean isDataFromNet, IUiGroupChangedListener uiGroupChangedListener,OnPhotoItemClickListener onItemClickListener) {
        this.mContext=context;
        this.mIsDataFromNet = isDataFromNet;
        this.mUiGroupChangedListener = uiGroupChangedListener;
        this.onItemClickListener = onItemClickListener;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        //两侧的间距
        mSideMargin = mContext.getResources().getDimension(
                R.dimen.img_listview_item_iv_space) * 2.0F;
        mImageLoaderUtil = CXImageLoaderUtil.getInstance(mContext);
        mPhotoOption = DisplayImageOptionsFactory.shrinkDisplayImageOptions();
        mPectanglePhotoOption = DisplayImageOptionsFactory.rectanglesHrinkDisplayImageOptions();

        //根据屏幕宽度，确定各图片的宽高
        initViewHolderWidth(CXLocConfig.ScreenWidthPixels);
        // Looked up once; delete uses it only when files are removed from disk.
        mImagesDataManager = (ImagesDataManager) BusinessCenter.getDataManager(mContext, BusinessCenter.DataArea.SDCARD, ImagesDataManager.class);
    }

    /**
     * Instantiates a new base photo group adapter.
     *
     * @param context the context
     * @param isDataFromNet the is data from net
     * @param uiGroupChangedListener the ui group changed listener
     * @param onItemClickListener the on item click listener
     * @param uiHandler the parent activity's handler, not must need it.
     */
    public BasePhotoGroupAdapter(Context context, boolean isDataFromNet, IUiGroupChangedListener uiGroupChangedListener,
            OnPhotoItemClickListener onItemClickListener,Handler uiHandler) {
        this(context,isDataFromNet,uiGroupChangedListener,onItemClickListener);
        // A null handler keeps the default one built at field setup.
        if(uiHandler!=null){
            this.uiHandler=uiHandler;
        }
    }
    
    /**
     * Read at bind time by SinglePicHolder; changed only through setShowEncryptImage.
     */
    private boolean mIsShowEncryptImage;
    private String mSecretKey;
    /**
     * 计算各种样式下图片显示控件的宽高
     * @param viewWidth
     */
    private void initViewHolderWidth(float viewWidth) {
        // A width of zero or less, for example a screen size not yet known, falls back to 300
        // pixels.
        if (viewWidth <= 0.0F) {
            viewWidth = 300.0F;
        }
        // Example with ScreenWidthPixels 1080 and mSideMargin 8: viewWidth becomes 1072. The
        // single picture is 1072 x 428, each of two is 528 x 520, the small ones of
        // one-big-two-small are 349 x 341 with the big one 715 x 690, and each of three small is
        // 349 x 349.
        viewWidth -= mSideMargin;//两侧留间距
        //一张图片
        mViewHolderPic1Width = ((int) Math.floor(viewWidth));
        // A 2.5 to 1 ratio makes the lone picture a wide strip.
        mViewHolderPic1Height = ((int) Math.floor(viewWidth / 2.5));

        //两张图片
        mViewHolder2PicWidth = ((int) Math.floor(viewWidth / 2.0F - mSideMargin));
        // Height is one margin less than width. When mSideMargin is a whole number the difference
        // equals it exactly, so SinglePicHolder treats these views as squares.
        mViewHolder2PicHeight = ((int) Math.floor(mViewHolder2PicWidth - mSideMargin));

        //1大两个小对应的图片的 宽高
        float thirdWidth = viewWidth / 3.0F;
        mViewHolder3SmallPicWidth = ((int) Math.floor(thirdWidth - mSideMargin));
        mViewHolder3SmallPicHeight = ((int) Math.floor(mViewHolder3SmallPicWidth - mSideMargin));
        mViewHolder3BigPicWidth = ((int) Math.floor(
                viewWidth - mViewHolder3SmallPicWidth - mSideMargin));
        // The big picture spans two small heights plus the gap between them, so it lines up with
        // the two stacked small pictures.
        mViewHolder3BigPicHeight = ((int) Math.floor((mViewHolder3SmallPicHeight * 2 + mSideMargin)));
        //三个小图
        mViewHolder4PicWidth = ((int) Math.floor(thirdWidth - mSideMargin));
        // Square cells: one third of the width, less one margin.
        mViewHolder4PicHeight = ((int) Math.floor(mViewHolder4PicWidth));
    }

    /**
     * 设置页面是否支持编辑，
     * 变化时，对于界面 全选 选择的个数 都有影响，所以调用
     * @param isEidt  true为编辑状态.
     */
    public void setEditModel(boolean isEidt){
        // Only a real change clears the selection. setSelectAll(false) already notifies once with
        // the old mIsEdit, so a change produces two selectChanged calls, the second one carrying
        // the new mode.
        if(isEidt!=mIsEdit){
            //和之前不同,清理掉选择的数据，刷新
            setSelectAll(false);
            mIsEdit=isEidt;
        }
        //刷新一下
        notifySelectChange();
        CXLog.d(TAG, "mIsEdit = " + mIsEdit+" isEidt = "+isEdit());
    }

    /**
     * Checks if is all selected.
     * 判断在选择状态时，当前选择的个数与所有图片总数相等，表示全选
     *
     * @return true, if is all selected
     */
    public boolean isAllSelected() {
        // Compares against mDataTotal from the last setDataList. With no data and nothing selected
        // this is true (0 == 0). Models that share an image path occupy one key, so they can keep
        // this false after setSelectAll(true).
        return mSelectedMap.size() == mDataTotal;
    }

    /**
     * 回调选择变化.
     */
    private void sendUiSelectChanged(boolean isUser, ImagesModel model, boolean isSelected) {
        if (mUiGroupChangedListener != null) {
            // currentSelect is always 0 here; isUser is true only when the call comes from the
            // checkbox listener in SinglePicHolder.
            mUiGroupChangedListener.selectChanged(0L, isAllSelected(), mSelectedMap.size(), isUser,model,isSelected,mIsEdit);
        }
    }

    /**
     * 回调数据总数变化.
     */
    private void sendUiTotalChanged() {
        if (mUiGroupChangedListener != null) {
            mUiGroupChangedListener.dataCountChanged(mDataTotal);
        }
    }

    /**
     * 是否全选
     * @param select
     */
    public void setSelectAll(boolean select) {
        // Selection keys are getImgPath values, and selecting fills the map from mSourcePhotoList,
        // which holds every image of the current data.
        if (null == mSourcePhotoList) {
            return;
        }
        mSelectedMap.clear();// 先清理保存的选择的数据，再决定是否全选

        if (select) {
            for (ImagesModel model : mSourcePhotoList) {
                mSelectedMap.put(model.getImgPath(), model);
            }
        }
        notifySelectChange();
    }
    
    /** 不刷新UI，选择所有或者全部不全选 */
    public void setSelectAllNoUI(boolean select) {
        // Same as setSelectAll, but neither the listener nor the ListView is told; the UI catches
        // up only on a later notifySelectChange.
        if (null == mSourcePhotoList) {
            return;
        }
        mSelectedMap.clear();// 先清理保存的选择的数据，再决定是否全选
        if (select) {
            for (ImagesModel model : mSourcePhotoList) {
                mSelectedMap.put(model.getImgPath(), model);
            }
        }
    }

    /**
     * Notify select change.
     */
    public void notifySelectChange(){
        // isUser false and a null model tell the listener this is a bulk change rather than one
        // checkbox.
        sendUiSelectChanged(false,null,false);
        // Rebinding the visible rows lets SinglePicHolder redraw checkboxes and covers from
        // mSelectedMap.
        notifyDataSetChanged();
    }

    /**
     * Gets the selected list.
     * 获取选择的数据，返回值是 图片的path,所以，被删除后，path不存在的话，就过滤了。
     *
     * @return the selected list
     */
    public ArrayList<String> getSelectedList() {
        // Returns a new list of the keys, so the caller may change it; the order follows HashMap
        // iteration and is unspecified.
        ArrayList<String> selectList = new ArrayList<String>();
        if (!mSelectedMap.isEmpty()) {
            Iterator<String> iter = mSelectedMap.keySet().iterator();
            while (iter.hasNext()) {
                selectList.add(iter.next());
            }
        }
        return selectList;
    }

    /**
     * Gets the selected map.
     * 获取选择的数据，返回值是 图片的model，该类中包含了 相关参数
     * 包括日期
     * @return the selected map
     */
    public HashMap<String, ImagesModel> getSelectedMap() {
        // Returns the live map, not a copy, so changes made by the caller alter what the adapter
        // shows as selected.
        return mSelectedMap;
    }

    /**
     * 根据model的路径，判断在选择的数据中，是否存在
     */
    public boolean isCheck(ImagesModel model) {
        // Looks up by getPath, the same key that the checkbox listener and delete use.
        return mSelectedMap.containsKey(model.getPath());
    }

    /**
     * 获取源数据
     * @return
     */
    public ArrayList<ImagesModel> getDataList() {
        // Live list rebuilt by each setDataList; index i holds the model whose otherAttribute is
        // i.
        return mSourcePhotoList;
    }

    /**
     * 获取源数据
     * @return
     */
    public LinkedHashMap<String, List<ImagesModel>> getDataMap() {
        // Live map; removeSelectDataOnUI and the delete methods change the lists inside it.
        return mSourcePhotoMap;
    }

    /**
     * 更新选择的集合
     * @param pathList
     */
    public void updateSelectList(List<String> pathList) {
        // The old selection is always dropped first, so a null or empty list clears everything and
        // still notifies.
        mSelectedMap.clear();
        if (pathList == null || pathList.isEmpty()) {
            //更新后，无论如何，全部都刷新到ui层
            notifySelectChange();
            return;
        }
        int totalSize = pathList.size();
        int excuteCount = 0;
        // With a null source list the selection stays cleared and no notification is sent.
        if (mSourcePhotoList == null) {
            return;
        }
        // Each model is compared with every path, and each match counts. Example: paths [a, b] and
        // models a, c, b select a and b; the listener is notified on the match of b and any later
        // models are not visited.
        for (ImagesModel model : mSourcePhotoList) {
            for (String path : pathList) {
                if (path.equals(model.getImgPath())) {
                    mSelectedMap.put(path, model);
                    excuteCount++;
                    // The listener is notified as soon as the match count reaches the number of
                    // paths. If a path matches no model, the listener is notified after the loop.
                    if (excuteCount == totalSize) {
                        //已经更新完毕
                        notifySelectChange();
                        return;//ui在异步方式下，不能保证全部完了再刷新，所以只要完了，就刷新
                    }
                }
            }
        }
        // Reached when fewer matches than paths were found.
        notifySelectChange();
    }

    
    /**
    * 不刷新UI，更新选择的数据
    * @param pathList
    */
    public void updateSelectListNoUI(List<String> pathList) {
        // Like updateSelectList but with no listener call and no redraw; a null or empty list just
        // leaves the selection cleared.
        mSelectedMap.clear();
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        int totalSize = pathList.size();
        int excuteCount = 0;

        if (mSourcePhotoList == null) {
            return;
        }
        for (ImagesModel model : mSourcePhotoList) {
            Iterator<String> it = pathList.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (path.equals(model.getImgPath())) {
                    mSelectedMap.put(path, model);
                    // Matched paths are removed from the caller's pathList, which therefore must
                    // be modifiable. Afterwards it holds only the paths that matched no model.
                    it.remove(); //减少 循环
                    excuteCount++;
                    if (excuteCount == totalSize) {
                        //已经更新完毕
                        return;
                    }
                    // Stops at the first matching path, so each model is added once and each path
                    // removal pairs with one model.
                    break;
                }
            }
        }
    }
    /**
     * 删除掉选择的
     * @param deleteFromDisk false 仅更新ui，true，从磁盘和界面都删除.
     */
    public void deleteSelectList(List<String> pathList, boolean deleteFromDisk) {
        // Works on a shallow copy of mSourcePhotoMap: the date keys are copied but the image lists
        // are the same objects. Removals inside delete therefore change mSourcePhotoMap's lists at
        // once; only the regrouping waits for the posted setDataList.
        if (pathList == null || mSourcePhotoMap == null) {
            return;
        }
        final LinkedHashMap<String, List<ImagesModel>> temp = new LinkedHashMap<String, List<ImagesModel>>();
        temp.putAll(mSourcePhotoMap);
        //复制一份路径列表再遍历
        List<String> mathPathList = new ArrayList<String>();
        mathPathList.addAll(pathList);
        for (String path : mathPathList) {
            delete(temp, path, deleteFromDisk);
        }
        
        // The rebuild is posted so that setDataList, which notifies the ListView, runs on
        // uiHandler's thread even if the deletes above ran on another thread.
        uiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                setDataList(temp);
            }
        });
    }

    /**
     * 删除掉选择的
     * @param path 1张图片，
     * @param deleteFromDisk false 仅更新ui，true，从磁盘和界面都删除.
     */
    public void deleteSelectPath(String path, boolean deleteFromDisk) {
        // Single-path form of deleteSelectList, with the same copy-delete-post order.
        if (path == null ||  mSourcePhotoMap == null) {
            return;
        }
        final LinkedHashMap<String, List<ImagesModel>> temp = new LinkedHashMap<String, List<ImagesModel>>();
        temp.putAll(mSourcePhotoMap);

        delete(temp, path, deleteFromDisk);

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                setDataList(temp);
            }
        });
    }

    /**
     * 仅删除选择源图片数据中的对应数据
     * @param selectMap
     */
    public void removeSelectDataOnUI(HashMap<String, ArrayList<ImagesModel>> selectMap) {
        // Each key must be a date key in mSourcePhotoMap, because its list is used without a null
        // check; removeAll matches models by equals.
        if (selectMap.isEmpty()) {
            return;
        }
        //遍历选择的数据Map的键值，循环编辑 源集合
        Iterator<Map.Entry<String, ArrayList<ImagesModel>>> iterator = selectMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<ImagesModel>> _entry = iterator.next();
            String _key = _entry.getKey();
            List<ImagesModel> sourceList = mSourcePhotoMap.get(_key);
            // This edits mSourcePhotoMap directly; mSelectedMap is not changed here.
            sourceList.removeAll(_entry.getValue());
            if (sourceList.isEmpty()) {
                //当日的数据全部删除，去掉这个时间列表
                mSourcePhotoMap.remove(_key);
            }
        }
        // Passing the map itself skips the copy branch in setDataList and only regroups it.
        setDataList(mSourcePhotoMap); //已经去掉了这些数据，所以作此操作
    }
    
    /**
     * Delete.
     *
     * @param temp the temp
     * @param path the path
     * @param deleteFromDisk the delete from disk
     */
    public void delete(LinkedHashMap<String, List<ImagesModel>> temp, String path, boolean deleteFromDisk) {
        //遍历map，找到满足path的ImageModel
        Iterator<Map.Entry<String, List<ImagesModel>>> it = temp.entrySet().iterator();

        // The path leaves the selection even when no model matches it.
        mSelectedMap.remove(path);
        while (it.hasNext()) {
            Map.Entry<String, List<ImagesModel>> entry = it.next();
            List<ImagesModel> singleDate = entry.getValue();
            Iterator<ImagesModel> iter = singleDate.iterator();
            while (iter.hasNext()) {
                ImagesModel model = iter.next();
                // Every model with this path is removed, across all dates, not just the first one
                // found.
                if (model.getPath().equals(path)) {
                    // Only with deleteFromDisk is the file deleted and the model dropped from
                    // mSourcePhotoList. The search cache entry is cleared only when the disk
                    // delete reports success. Without deleteFromDisk, only the grouping lists lose
                    // the model until setDataList rebuilds the flat list.
                    if (deleteFromDisk) {
                        if (mImagesDataManager.delete(model)) {
                            NewImgSearchDbHelper.getInstance().clearCacheForImg(model.getImgPath());
                        }
                        mSourcePhotoList.remove(model);
                    }
                    // Removing through the iterator allows removal while the list is being walked.
                    iter.remove();
                }
            }
            //当日的数据，已经全部删除，去掉这个时间列表
            if (entry.getValue().size() == 0) {
                // Emptied dates are dropped, so no header row is built for them.
                it.remove();
            }
        }
    }

    /**
     * 按照map数组结合存入数据，重新定义 组列表.
     *
     * @param mDataArray 所有的图片数据，有key
     */
    public void setDataList(LinkedHashMap<String, List<ImagesModel>> mDataArray) {
        if (mDataArray == null) {
            return;
        }
        //重新数组的时候，需要重新计数
        mDataTotal = 0;
        // When called with mSourcePhotoMap itself, clearing it would wipe the input, so the copy
        // is skipped.
        if (mDataArray != mSourcePhotoMap) {
            //如果传过来的，不是原集合，就应该把自己的这个清理掉
            mSourcePhotoMap.clear();//清理掉
            mSourcePhotoMap.putAll(mDataArray);
        }
        // The flat list and the row list are always rebuilt from scratch; mSelectedMap is kept, so
        // entries for images no longer present stay until the selection is changed.
        mSourcePhotoList.clear();//清理原集合
        mPhotoGroupList.clear();
        String currentDateStr;
        
        // LinkedHashMap keeps insertion order, so dates appear in the order the caller added them.
        for (Map.Entry<String, List<ImagesModel>> entry : mDataArray.entrySet()) {
            currentDateStr = entry.getKey();
            List<ImagesModel> caches = entry.getValue();
            /** 创建日期组，并被加入图片组列表 */
            PhotoGroup photoGroup = new PhotoGroup();
            photoGroup.setGroupName(currentDateStr);
            photoGroup.setOnlyGroup(true);
            // Style 4 is the header type; createViewHolder maps it to GroupViewHolder.
            photoGroup.setViewStyle(4);//组标题
            mPhotoGroupList.add(photoGroup);
            CXLog.d(TAG, "setDataList==>" + currentDateStr + "," + caches.size());

            List<ImagesModel> photoItems = new ArrayList<ImagesModel>();
            //遍历这天的数据
            int itemCount = caches.size();
            for (int i = 0; i < itemCount; i++) {
                ImagesModel model = caches.get(i);
                // Stores the running index. It equals the image's position in mSourcePhotoList and
                // is what the click listeners report.
                model.setOtherAttribute(mDataTotal);//这个抽象，为记录过滤所用.
                photoItems.add(model);

                mDataTotal++;//记录一下，统计图片个数
                mSourcePhotoList.add(caches.get(i));//重新添加到原数据集合
                //一行展示不同的图片数量，位置敏感，下面的有了1、2、3，4种不同的情况
                switch (itemCount) {
                    case 3: //如果当前一组图片 的数量=3 张，那么，如果遍历到 第三张图片的位置，该存入组列表了
                        if (i == 2) {
                            //一大两小
                            PhotoGroup threeGroupItem = createGroupItem(photoItems, 2, currentDateStr);
                            mPhotoGroupList.add(threeGroupItem);
                            // A fresh list is needed because the finished row keeps a reference to
                            // the old one.
                            photoItems = new ArrayList<ImagesModel>();//清理数据
                        }
                        break;
                    case 2:
                        if (i == 1) {
                            //图片两张的情况
                            PhotoGroup twoGroupItem = createGroupItem(photoItems, 1,currentDateStr);
                            mPhotoGroupList.add(twoGroupItem);
                            photoItems = new ArrayList<ImagesModel>();//清理数据
                        }
                        break;
                    case 1:
                        //只有一张时，直接存入
                        PhotoGroup oneGroupItem = createGroupItem(photoItems, 0,currentDateStr);
                        mPhotoGroupList.add(oneGroupItem);
                        photoItems = new ArrayList<ImagesModel>();
                        break;
                    default:
                        //每行三张小图
                        if ((i + 1) % MAX_COUNT_ITEMS == 0 || i == itemCount - 1) {
                            PhotoGroup galleryItem = createGroupItem(photoItems, 3,currentDateStr);
                            mPhotoGroupList.add(galleryItem);
                            photoItems = new ArrayList<ImagesModel>();//清理数据
                        }
                        break;
                }
            }
        }
        CXLog.d(TAG, "setDataList==>" + mPhotoGroupList.size());
        // The listener gets the new total first, then a selection callback whose isAllSelected is
        // computed against that total.
        sendUiTotalChanged();
        //set后，也要刷新，万一当前有选择数据，那么，就要立即更新一下
        notifySelectChange();
    }

    /**
     * 创建 子组.
     *
     * @param photoItems     包含的图片
     * @param groupViewStyle 显示的风格
     * @param groupName      组名
     * @return 组对象
     */
    private PhotoGroup createGroupItem(List<ImagesModel> photoItems, int groupViewStyle, String groupName) {
        // The row keeps the photoItems list itself, which is why setDataList starts a new list
        // after each call.
        PhotoGroup viewItem = new PhotoGroup();
        viewItem.setGroupName(groupName);
        viewItem.setViewStyle(groupViewStyle);
        viewItem.setChildItems(photoItems);
        return viewItem;
    }

    /**
     * 释放数据管理对象。
     */
    public void releaseData() {
        // Drops the data manager reference.
        this.mImagesDataManager = null;
    }

    /**
     * 根据路径匹配数据，返回源数据的model 
     * @param path the path
     */
    public ImagesModel getModelFormPath(String path) {
        // Linear scan by getPath; returns the first match, or null if none matches.
        for (ImagesModel model : mSourcePhotoList) {
            if (model.getPath().equals(path)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Creates the view holder.
     *
     * @param position the position
     * @return the base view holder
     */
    private BaseViewHolder createViewHolder(int position) {
        BaseViewHolder holder = null;
        // Returns null for any style outside 0 to 4, including the -1 that getItemViewType gives
        // past the end.
        switch (getItemViewType(position)) {
            // 组标题
            case 4:
                holder = new GroupViewHolder();
                break;
            //只有1张图片
            case 0:
                holder = new OnePicViewHolder();
                break;
            //只有2张图片
            case 1:
                holder = new TwoPicViewHolder();
                break;
            //3张图片，正常一大两个小
            case 2:
                holder = new OneBigTwoSmallViewHolder();
                break;
            //3张图片，都是小
            case 3:
                holder = new ThreePicViewHolder();
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * 清理掉选择的数据，并刷新界面
     */
    public void clearSelectDataNoUI() {
        // Clears the selection, then notifies both the listener and the ListView.
        if(null!=mSelectedMap){
            mSelectedMap.clear();
            notifySelectChange();
        }
    }
    
    
    /** ListView 对于的几个方法. */
    @Override
    public int getCount() {
        return mPhotoGroupList != null ? mPhotoGroupList.size() : 0;
    }

    @Override
    public PhotoGroup getItem(int position) {
        // Returns null for a position at or past the end.
        return (mPhotoGroupList != null && mPhotoGroupList.size() > position) ? mPhotoGroupList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder baseViewHolder = null;
        if (convertView == null) {
            baseViewHolder = createViewHolder(position);
            // For an unknown view type no view is created and null is returned.
            if (baseViewHolder == null) {
                return null;
            }
            // The parent's width is passed for both size arguments, but the holders here size
            // their pictures from the initViewHolderWidth fields instead.
            convertView = baseViewHolder.getItemVew(parent.getWidth(), parent.getWidth());
            convertView.setTag(baseViewHolder);
        } else {
            // Recycled views reuse the holder stored in their tag; ListView passes only a
            // convertView of the same view type, so the holder matches the row style.
            baseViewHolder = (BaseViewHolder) convertView.getTag();
        }
        // refreshView runs on every call, for new and recycled views alike.
        baseViewHolder.refreshView(position, getItem(position));
        return convertView;
    }
    
    @Override
    public int getItemViewType(int position) {
        // -1 past the end is ListView's ignore type, so such a view would not be recycled.
        return (mPhotoGroupList != null && mPhotoGroupList.size() > position) ? mPhotoGroupList.get(position).getViewStyle() : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Five types, matching styles 0 to 4 as set by setDataList.
        return 5;
    }
    
    public boolean isEdit() {
        return mIsEdit;
    }

    /**
     * 用于返回选择状态改变，数据变化的接口.
     */
    public interface IUiGroupChangedListener {

        /**
         * Select changed.
         *
         * @param currentSelect the current select
         * @param isSelectAll   the is select all
         * @param selectedCount the number of selected images
         * @param isUser        whether the change comes from the user
         * @param selectModel   the changed model
         * @param isAdded       whether the model was selected
         * @param inEditModel   whether the adapter is in edit mode
         */
        void selectChanged(long currentSelect, boolean isSelectAll, long selectedCount, boolean isUser,ImagesModel selectModel,boolean isAdded,boolean inEditModel);

        /**
         * Data count changed.
         *
         * @param dataTotal the data total
         */
        void dataCountChanged(int dataTotal);
    }

    /**
     * 用于回调单击事件的接口.
     */
    public interface OnPhotoItemClickListener {

        /**
         * On item click.
         *
         * @param position the position
         */
        void onItemClick(int position);
    }

    /* * The Class SinglePicHolder. */
    public class SinglePicHolder {
        /** The pic view. */
        public CoverImageView picView;
        /** The pic check box. */
        public CheckBox picCheckBox;
        /** The parent view. */
        public View parentView;

        /**
         * Instantiates a new single pic holder.
         *
         * @param parentView the parent view
         * @param picWidth   the pic width
         * @param picHeight  the pic height
         */
        public SinglePicHolder(View parentView, int picWidth, int picHeight) {
            // The layout must contain an iv view that is a CoverImageView and a check view that is
            // a CheckBox; the picture size is fixed here, once per inflated row.
            this.parentView = parentView;
            this.picView = (CoverImageView) parentView.findViewById(R.id.iv);
            this.picCheckBox = (CheckBox) parentView.findViewById(R.id.check);

            ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
            layoutParams.width = picWidth;
            layoutParams.height = picHeight;
            picView.setLayoutParams(layoutParams);
        }

        /**
         *  对指定实体子项的数据进行复杂的视图刷新
         *
         * @param childItem the child item
         */
        public void refreshView(final ImagesModel childItem) {
            // A null item clears the image and its tag and hides the cell, so a reused cell shows
            // nothing left over.
            if (null == childItem) {
                this.picView.setImageDrawable(null);
                this.picView.setTag(R.id.iv, null);
                this.picView.setCoverShow(false);
                this.parentView.setVisibility(View.GONE);
                return;
            } else if (this.parentView.getVisibility() != View.VISIBLE) {
                this.parentView.setVisibility(View.VISIBLE);
            }

            String pathUtlDes = null;
            boolean hasHeader = false;
            if (!CXUtil.isEmpty(childItem.thumbnailPath)) {
                if (childItem.thumbnailPath.startsWith("http://")) {
                    pathUtlDes = childItem.thumbnailPath;
                } else if (childItem.thumbnailPath.startsWith("file://")) {
                    //早先就已经有的走这里，以防万一
                    pathUtlDes = childItem.thumbnailPath; 
                } else {
                    //这种情况，应该有结果，那么就是本地截屏的图片了
                    pathUtlDes = "file://" + childItem.thumbnailPath; 
                }
            } else {
                if (childItem.getPath().startsWith("file://")) {//一般走这里 ->
                    pathUtlDes = childItem.getPath();
                } else {
                    pathUtlDes = "file://" + childItem.getPath();
                }
                // hasHeader can be true only on the main-path branch and only when encrypted
                // display is on; a thumbnail never sets it.
                hasHeader = mIsShowEncryptImage;
            }
            
            
            CXLog.d(TAG, "pathUtlDes = " + pathUtlDes + ", hasHeader=" + hasHeader + ", mIsDataFromNet=" + mIsDataFromNet);
            //判断 与之前标记的大图url 是否一致
            String curUrl = (String) this.picView.getTag(R.id.iv);
            // The tag holds the URI last loaded into this view. If it still ends with the same URI
            // the load is skipped, so rebinding rows on selection changes does not reload their
            // pictures.
            if (null == curUrl || !curUrl.endsWith(pathUtlDes)) {
                // Clearing first keeps the previous picture from showing while the new one loads.
                this.picView.setImageDrawable(null);
                //根据 控件的宽高，判断 是用 长方形 短方形。
                ViewGroup.LayoutParams params = this.picView.getLayoutParams();
                // With the example sizes from initViewHolderWidth, the 1072 x 428 and 715 x 690
                // views count as rectangles (difference over 8), while 528 x 520 and 349 x 341 do
                // not.
                boolean isRectangle = Math.abs((params.width - params.height)) > mSideMargin;
                CXLog.d(TAG, "refreshView==>" + isRectangle);
                //目前，网络数据仍可能会在本地看到，所以，一定要增加判断标志
                boolean hasOnlyOne = false;
                // Only network data flagged by isSkipHead can set hasOnlyOne, and only when its
                // thumbnail path equals its main path.
                if (mIsDataFromNet) {
                    if (childItem.isSkipHead()) {
                        hasOnlyOne = childItem.thumbnailPath.equals(childItem.getPath());
                    }
                }
                // Encrypted display uses options built with mSecretKey, cloud or local according
                // to mIsDataFromNet; otherwise the adapter's shared rectangle or square options
                // are used.
                if(mIsShowEncryptImage){
                    CXImageLoaderUtil.getInstance(mContext).displayImage(this.picView, pathUtlDes, 
                            mIsDataFromNet ? 
                                    DisplayImageOptionsFactory.getCloudImageOptions(mSecretKey, hasOnlyOne, isRectangle) 
                                    : DisplayImageOptionsFactory.getLocalSecretImageOptions(mSecretKey, hasHeader, isRectangle));
                }else{
                    mImageLoaderUtil.displayImage(this.picView, pathUtlDes, isRectangle ? mPectanglePhotoOption : mPhotoOption);
                }
                
                // The tag is set after the load call so that the next bind can compare against it.
                this.picView.setTag(R.id.iv, pathUtlDes);
            }
            if (mIsEdit) {
                boolean isCheck = mSelectedMap.containsKey(childItem.getPath());
                // The old listener must be removed before setChecked. Otherwise, setting the state
                // of a recycled checkbox would fire the listener bound to a previous item and
                // change mSelectedMap.
                picCheckBox.setOnCheckedChangeListener(null);//表明要初始化为没有监听的状态 
                picCheckBox.setChecked(isCheck);
                picView.setCoverShow(isCheck);
                if (picCheckBox.getVisibility() != View.VISIBLE) {
                    picCheckBox.setVisibility(View.VISIBLE);
                }
                CXLog.d(TAG, " mIsEdit mSelectedMap.size() = "+mSelectedMap.size());
                // The item is carried in the tag so the listener reads the model this checkbox
                // currently shows.
                picCheckBox.setTag(childItem);
                picCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        Object tag = buttonView.getTag();
                        if (null != tag && tag instanceof ImagesModel) {
                            ImagesModel data = (ImagesModel) tag;
                            String path = data.getPath();
                            if (isChecked) {
                                // Adding only when absent keeps an existing entry; unchecking
                                // removes the entry in every case.
                                if (!mSelectedMap.containsKey(path)) {
                                    mSelectedMap.put(path, data);
                                    picView.setCoverShow(true);
                                }
                            } else {
                                mSelectedMap.remove(path);
                                picView.setCoverShow(false);
                            }
                            
                            // Only the listener is told, with isUser true, the model and its new
                            // state; the ListView is not redrawn because the cover was already
                            // updated on this view.
                            sendUiSelectChanged(true,data,isChecked);
                        }
                    }
                });
                // 编辑状态，点击事件替换掉 整个item的事件，外部传来
                this.picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入编辑状态后，点击图片，非大图交互，
                        //公开接口，让调用者进行处理，默认不做处理
                        if (BasePhotoGroupAdapter.this.onItemClickListener != null) {
                            // getOtherAttribute is the index set in setDataList, so the listener
                            // receives the image's position in getDataList().
                            onItemClickListener.onItemClick(childItem.getOtherAttribute());
                        }
                    }
                });

            } else {
                //不是编辑状态，直接去掉多选框
                picView.setCoverShow(false);
                if (picCheckBox.getVisibility() != View.GONE) {
                    picCheckBox.setVisibility(View.GONE);
                }
                // Outside edit mode, taps are dispatched exactly as in edit mode; only the
                // checkbox and cover are hidden.
                this.picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BasePhotoGroupAdapter.this.onItemClickListener != null) {
                            onItemClickListener.onItemClick(childItem.getOtherAttribute());
                        }
                    }
                });
            }
        }
    }

    /* * The Class BaseViewHolder, 视图缓存基类 */
    private abstract class BaseViewHolder {   
        /** The content view. */
        View contentView; 

        /**
         * Builds the row view; every subclass here takes its picture sizes from the adapter's
         * precomputed fields.
         */
        protected abstract View inflateView(int measuredWidth, int measuredHeight);

        /**
         * Called on every getView with that row's PhotoGroup.
         */
        protected abstract void refreshView(int position, PhotoGroup group);

        /**
         * On create view.
         */
        protected View getItemVew(int meW, int meH){
            // contentView is cached, so a holder inflates at most once; getView creates a new
            // holder for each new convertView.
            if(contentView==null){
        		contentView = inflateView(meW, meH);
        	}
        	return contentView;
        }
    }

    /**
     * 组view 的格式为
     * <h2>—————————</h2>
     * <h2>| 组通知</h2>
     * <h2>—————————</h2>
     */
    private class GroupViewHolder extends BaseViewHolder {
        /** The group name.*/
        private TextView groupName;

        @Override
        protected View inflateView(int measuredWidth, int measuredHeight) {
            // Inflated with a null root, so the root's XML layout_ attributes are not applied.
            View v = mLayoutInflater.inflate(R.layout.base_only_group_title_layout, null);
            groupName = (TextView)v.findViewById(R.id.tv_group_name);
        	return v;
        }
        
        @Override
        protected void refreshView(int position, PhotoGroup object) {
            // Shows the date key that setDataList used as the group name.
            groupName.setText(object.getGroupName());
        }
    }

    /**
     * 组view 显示只有一张图片的样式
     * <h2>—————————</h2>
     * <h2>| view1 ||</h2>
     * <h2>—————————</h2>
     */
    private class OnePicViewHolder extends BaseViewHolder {
        /** The pic holder1. */
        private SinglePicHolder picHolder1;

        @Override
        protected View inflateView(int measuredWidth, int measuredHeight) {
            View v = mLayoutInflater.inflate(R.layout.base_only_one_pic_layout, null);
            View firstLayout = v.findViewById(R.id.first_layout);
            picHolder1 = new SinglePicHolder(firstLayout, mViewHolderPic1Width, mViewHolderPic1Height);
            return v;
        }

        @Override
        protected void refreshView(int position, PhotoGroup object) {
            List<ImagesModel> items = object.getChildItems();
            // Style 0 rows always hold exactly one item, so index 0 exists.
            ImagesModel image = items.get(0);
            picHolder1.refreshView(image);
        }
    }

    /**
     * 组view 显示有两张图片的样式
     * <h2>——————————</h2>
     * <h2>| view1 | view2 |</h2>
     * <h2>——————————</h2>
     */
    private class TwoPicViewHolder extends BaseViewHolder {
        /** The pic holder1. */
        private SinglePicHolder picHolder1;
        /** The pic holder2. */
        private SinglePicHolder picHolder2;

        @Override
        protected View inflateView(int measuredWidth, int measuredHeight) {
            View v = mLayoutInflater.inflate(R.layout.base_two_pic_layout, null);
            View firstLayout = v.findViewById(R.id.first_layout);
            View secondLayout = v.findViewById(R.id.second_layout);
            picHolder1 = new SinglePicHolder(firstLayout, mViewHolder2PicWidth, mViewHolder2PicHeight);
            picHolder2 = new SinglePicHolder(secondLayout, mViewHolder2PicWidth, mViewHolder2PicHeight);
            return v;
        }

        @Override
        protected void refreshView(int position, PhotoGroup object) {
            List<ImagesModel> items = object.getChildItems();
            // Style 1 rows hold exactly two items.
            picHolder1.refreshView(items.get(0));
            picHolder2.refreshView(items.get(1));
        }
    }

    /**
     * 组view 显示1张大图片、2个小图片的样式
     * <h2>——————————————————</h2>
     * <h2>| view1      | view2 |</h2>
     * <h2>|            | view3 |</h2>
     * <h2>——————————————————</h2>
     */
    private class OneBigTwoSmallViewHolder extends BaseViewHolder {
        /** The pic holder1. */
        private SinglePicHolder picHolder1;
        /** The pic holder2. */
        private SinglePicHolder picHolder2;
        /** The pic holder3. */
        private SinglePicHolder picHolder3;

        @Override
        protected View inflateView(int measuredWidth, int measuredHeight) {
            View v = mLayoutInflater.inflate(R.layout.base_one_big_two_small_layout, null);
            View firstLayout = v.findViewById(R.id.first_layout);
            View secondLayout = v.findViewById(R.id.second_layout);
            View thirdLayout = v.findViewById(R.id.third_layout);
            picHolder1 = new SinglePicHolder(firstLayout, mViewHolder3BigPicWidth, mViewHolder3BigPicHeight);
            picHolder2 = new SinglePicHolder(secondLayout, mViewHolder3SmallPicWidth, mViewHolder3SmallPicHeight);
            picHolder3 = new SinglePicHolder(thirdLayout, mViewHolder3SmallPicWidth, mViewHolder3SmallPicHeight);
            return v;
        }

        @Override
        protected void refreshView(int position, PhotoGroup object) {
            List<ImagesModel> items = object.getChildItems();
            // Style 2 rows hold exactly three items; the first goes to the big view.
            picHolder1.refreshView(items.get(0));
            picHolder2.refreshView(items.get(1));
            picHolder3.refreshView(items.get(2));
        }
    }

    /**
     * 组view 显示一行三张小图片的样式
     * <h2>——————————————————</h2>
     * <h2>| view1 | view2 | view3 |</h2>
     * <h2>——————————————————</h2>
     */
    private class ThreePicViewHolder extends BaseViewHolder {
        /** The pic holder1. */
        private SinglePicHolder picHolder1;
        /** The pic holder2. */
        private SinglePicHolder picHolder2;
        /** The pic holder3. */
        private SinglePicHolder picHolder3;

        @Override
        protected View inflateView(int measuredWidth, int measuredHeight) {
            View v = mLayoutInflater.inflate(R.layout.base_three_pic_layout, null);
            View firstLayout = v.findViewById(R.id.first_layout);
            View secondLayout = v.findViewById(R.id.second_layout);
            View thirdLayout = v.findViewById(R.id.third_layout);
            picHolder1 = new SinglePicHolder(firstLayout, mViewHolder4PicWidth, mViewHolder4PicHeight);
            picHolder2 = new SinglePicHolder(secondLayout, mViewHolder4PicWidth, mViewHolder4PicHeight);
            picHolder3 = new SinglePicHolder(thirdLayout, mViewHolder4PicWidth, mViewHolder4PicHeight);
            return v;
        }

        @Override
        protected void refreshView(int position, PhotoGroup object) {
            // Style 3 rows hold one to three items, since the last row of a date may be short.
            if (object == null) {
                return;
            }
            List<ImagesModel> items = object.getChildItems();
            if (items == null || items.size() == 0) {
                return;
            }
            picHolder1.refreshView(items.get(0));
            
            if (items.size() == 2) {
                picHolder2.refreshView(items.get(1));
                // With two items the third cell becomes INVISIBLE, which keeps its space so the
                // two pictures keep the same widths as in full rows.
                picHolder3.parentView.setVisibility(View.INVISIBLE);
            } else if (items.size() == 3) {
                picHolder2.refreshView(items.get(1));
                // A cell hidden on an earlier bind becomes visible again when
                // SinglePicHolder.refreshView gets a non-null item.
                picHolder3.refreshView(items.get(2));
            }else{
                // With one item, the other two cells are GONE.
                picHolder2.parentView.setVisibility(View.GONE);
                picHolder3.parentView.setVisibility(View.GONE);
            }
        }
    }

}
