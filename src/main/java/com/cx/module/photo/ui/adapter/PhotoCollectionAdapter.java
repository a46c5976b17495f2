/*
 * Backs a grid of collected photos. getView reuses each cell through a ViewHolder stored under the
 * R.id.iv tag, and refreshView loads the thumbnail, matches the checkbox to the inherited
 * selection state, and wires the click and check listeners. In edit mode a checkbox change calls
 * check on the base class, tells the PhotoUICollectionListener whether the model is private, then
 * calls notifyUI2SelectChanged. The two delete methods save models through collectionImages on the
 * SDCARD ImagesDataManager and then trim mSelectedList or mSelectedSize; list removal is posted to
 * mUiHandler.
 */
package com.cx.module.photo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.cx.base.ui.UIListener;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.utils.CXImageLoaderUtil;
import com.cx.module.photo.utils.DisplayImageOptionsFactory;
import com.cx.module.photo.utils.OnItemClick;
import com.cx.module.photo.view.CoverImageView;
import com.cx.tidy.photo.ui.PhotoUICollectionListener;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoCollectionAdapter extends BasePhotoSelectorAdapter<ImagesModel> {


    private static final String TAG = PhotoCollectionAdapter.class.getSimpleName();
    private Context mContext;
    private UIListener mUIListener;
    private LayoutInflater mLayoutInflater;
    private CXImageLoaderUtil mImageLoaderUtil;
    private DisplayImageOptions mPhotoOtions;
    private int imgWidth;
    private int imgHeight;
    private OnItemClick mOnItemClick;
    private final boolean clickShowBigImage;
    private ImagesDataManager mImagesDataManager;
    private PhotoUICollectionListener collectionListener;

    public PhotoCollectionAdapter(Context context, ArrayList<String> selecteList,
                                  int fromFlag, boolean isEdit, UIListener
                                          uiListener,
                                  OnItemClick itemClick, ArrayList<ImagesModel> dataList, int itemWidth, int itemheight,
                                  PhotoUICollectionListener collectionListener) {

        // The base class gets the application context, while mContext keeps the caller's context
        // for the inflater and the data manager lookup.
        super(context.getApplicationContext(), selecteList, fromFlag, isEdit,
                uiListener);

        clickShowBigImage = true;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mUIListener = uiListener;
        // The loader is a process-wide singleton; the first call anywhere builds the global
        // ImageLoader configuration.
        mImageLoaderUtil = CXImageLoaderUtil.getInstance(mContext);
        // setImgSize takes height before width; each cell ends up itemWidth wide and itemheight
        // tall.
        imgWidth = itemWidth;
        imgHeight = itemheight;
        mOnItemClick = itemClick;
        // The caller's list reference is kept, not copied, so the caller's later changes to it
        // show up on the next redraw.
        mDataList = dataList;
        // Memory-only caching with power-of-two downsampling; these local files are not copied
        // into the disk cache.
        mPhotoOtions = DisplayImageOptionsFactory.shrinkDisplayImageOptions();

        mImagesDataManager = (ImagesDataManager) BusinessCenter.getDataManager(mContext, BusinessCenter.DataArea
                        .SDCARD,
                ImagesDataManager.class);
        this.collectionListener = collectionListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        if (mDataList != null) {
            return mDataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }


    @Override
    public ImagesModel getItem(int position) {
        if (mDataList != null) {
            return mDataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder inflates its own cell and is stored on it under R.id.iv so a recycled view
        // returns it; the image view reuses the same key for its loaded path, but on a different
        // view, so the two tags don't collide.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.getItemView(mLayoutInflater);
            holder.coverImageView = (CoverImageView) convertView.findViewById(R.id.iv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(R.id.iv, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.iv);
        }
        // Reads mDataList directly, unlike getItem, and relies on getCount having returned zero
        // when the list is null.
        holder.refreshView(position, mDataList.get(position));
        return convertView;
    }

    /**
     * 重新设置图片大小
     */
    private void setImgSize(ImageView imageView, int layoutH, int layoutW) {
        // Only width and height are overwritten, so margins and other fields from the layout XML
        // are kept.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = layoutW;
        layoutParams.height = layoutH;
        imageView.setLayoutParams(layoutParams);
    }


    /**
     * Holds one cell's views; curView is inflated once per holder and returned on every later
     * getItemView call.
     */
    class ViewHolder {


        public View getItemView(LayoutInflater layoutInflater) {

            if (curView == null) {
                curView = inflateView(layoutInflater);
            }

            return curView;
        }

        protected View inflateView(LayoutInflater layoutInflater) {

            View view = layoutInflater.inflate(R.layout.ch_img_list_item_iv, null);
            coverImageView = (CoverImageView) view.findViewById(R.id.iv);
            checkBox = (CheckBox) view.findViewById(R.id.check);

            // Arguments go height first, matching setImgSize's signature.
            setImgSize(coverImageView, imgHeight, imgWidth);
            return view;
        }

        public void refreshView(final int position, final ImagesModel model) {
            // The path tag avoids reloading when a recycled cell already shows this photo: if the
            // tag is "/a.jpg" and the model path is "/a.jpg" the load is skipped, and for "/b.jpg"
            // it runs again.
            String loadedPath = (String) coverImageView.getTag(R.id.iv);
            if (loadedPath == null || !loadedPath.equals(model.getPath()))
            {
                // The thumbnail is used only when its path is non-empty and the file exists;
                // otherwise the full image loads. The tag still records model.getPath(), so the
                // skip check compares full paths.
                boolean isLoadThumImage = !TextUtils.isEmpty(model.thumbnailPath) && new File(model.thumbnailPath).exists();
                String thumImagePath ;
                if (isLoadThumImage) {
                    thumImagePath = model.thumbnailPath;
                } else {
                    thumImagePath = model.getPath();
                }
                mImageLoaderUtil.displayImage(coverImageView, "file://" + thumImagePath, mPhotoOtions);
                // 将iv与当前图片路径绑定
                coverImageView.setTag(R.id.iv, model.getPath());
            }
            // The old listener must go before setChecked, or restoring a recycled cell's state
            // would fire the previous item's callback and change its selection.
            checkBox.setOnCheckedChangeListener(null);

            // Outside edit mode the checkbox is hidden and unchecked and the cover is turned off,
            // so no selection state from a recycled cell shows.
            if (!isEdit()) {
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
                coverImageView.setCoverShow(false);
            } else {
                checkBox.setVisibility(View.VISIBLE);

                // Selection is looked up by getPath, while the collection listener below receives
                // getImgPath.
                boolean isAdd = isSelected(model.getPath());
                checkBox.setChecked(isAdd);
                coverImageView.setCoverShow(isAdd);

                coverImageView.setTag(model);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The cover follows check's return value, not the new checkbox state b.
                        if (check(model, b)) {
                            coverImageView.setCoverShow(true);
                        } else {

                            coverImageView.setCoverShow(false);
                        }
                        // Only the exact string "private" counts as private; null, empty or any
                        // other value takes the false branch.
                        if (!CXUtil.isEmpty(model.is_private) && model.is_private.equals("private")) {
                            CXLog.d(TAG, " isCollection true");
                            collectionListener.isCollection(true, model.getImgPath(), b, position, model);
                        }else{
                            CXLog.d(TAG, " isCollection false");
                            collectionListener.isCollection(false, model.getImgPath(), b, position, model);
                        }
                        notifyUI2SelectChanged();
                    }
                });
            }

            // Set on each refresh so a recycled cell reports its current position; -1 is always
            // passed as the second argument.
            curView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClick != null) {
                        mOnItemClick.onItemClick(position, -1);
                    }
                }
            });


        }


        public View curView;
        public CoverImageView coverImageView;
        public CheckBox checkBox;

    }


    @Override
    public void onDestroyFollowUi() {

    }

    @Override
    public boolean deleteModelForSyncDB(Context c, ImagesModel model) {

        // is_private becomes the literal string "null", not a null reference, before the model is
        // saved; the imgPath is also dropped from the selection, and the save result is returned.
        model.is_private = "null";
        if (mSelectedList.contains(model.getImgPath())) {
            mSelectedList.remove(model.getImgPath());
        }
        return mImagesDataManager.collectionImages(model);
    }

    /**
     * The whole list is saved first, even when empty. Each model's size is then subtracted: sizes
     * 300 and 500 lower mSelectedSize by 800. UI removal is posted to mUiHandler and runs later,
     * and the method returns true whatever collectionImages reports.
     */
    public boolean deleteListModels(final List<ImagesModel> doneList) {

        mImagesDataManager.collectionImages(doneList);
        if(doneList.size()>0) {
            for (ImagesModel model : doneList) {
                mSelectedSize -= model.getSize();
            }

            mUiHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeSelectDataOnUI(doneList);
                }

            });

        }
        return true;
    }
}
