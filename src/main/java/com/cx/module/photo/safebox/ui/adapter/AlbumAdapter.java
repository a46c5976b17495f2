/*
 * Binds a list of GestureConfigBean albums to RecyclerView rows, each showing the album name, a
 * photo count and up to three thumbnails. Each bind asks PhotoSecretManager for the photos in the
 * album's directory. It then arranges one, two or three image views by the count and loads each
 * picture with image options built from the private album key. In select mode, rows show check
 * boxes whose states are kept by data position in mCheckBoxMap, and getSelectedItems maps checked
 * positions back to items. Thumbnails that finish loading can get a random tilt from runRandAnim.
 */
package com.cx.module.photo.safebox.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cx.base.utils.GestureUtils;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.R;
import com.cx.module.photo.data.group.PhotoSecretManager;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.utils.CXImageLoaderUtil;
import com.cx.module.photo.utils.DisplayImageOptionsFactory;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;
import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

public class AlbumAdapter extends RecyclerArrayAdapter<GestureConfigBean> {
    private static final String TAG = AlbumAdapter.class.getSimpleName();
    /**
     * Every bind reads this to choose between the check box and the photo count. Change it through
     * setSelectMode so that rows are rebound.
     */
    private boolean mSelectMode = false;
    /**
     * Keys are data positions, not items. They are cleared when select mode ends.
     */
    private HashMap<Integer, Boolean> mCheckBoxMap = new HashMap<>();
    private final CXImageLoaderUtil mImageLoaderUtil;
    private final DisplayImageOptions displayImageOptions;
    private Context mContext;
    /**
     * Passed to each load listener to decide whether a finished thumbnail gets the random tilt;
     * the shown code never changes it from true.
     */
    private boolean mIsNeedAnim = true;
    /**
     * Default decode options for thumbnail files, built once from the album key. Full files get
     * separate options built on each load.
     */
    private final DisplayImageOptions mDisplayOption;
    private final String mSecretKey;


    public AlbumAdapter(Context context) {
        super(context);
        this.mContext = context;
        mImageLoaderUtil = CXImageLoaderUtil.getInstance(context);
        displayImageOptions = DisplayImageOptionsFactory.shrinkDisplayImageOptions();
        // The key is read once here, so both option sets use the key that was in effect when the
        // adapter was built.
        mSecretKey = GestureUtils.getPrivateAlbumKey(mContext);
        mDisplayOption = DisplayImageOptionsFactory.getLocalSecretImageOptions(mSecretKey, false, true);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new GestureConfigViewHolder(parent);
    }


    class GestureConfigViewHolder extends BaseViewHolder<GestureConfigBean> {
        TextView mAlbumNameTextView = $(R.id.albumName);
        TextView mPhotoNumTextView = $(R.id.photoNum);
        ImageView mAlbumThumbnailImageView1 = $(R.id.albumImage);
        ImageView mAlbumThumbnailImageView2 = $(R.id.albumImage2);
        ImageView mAlbumThumbnailImageView3 = $(R.id.albumImage3);
        CheckBox mCheckBox = $(R.id.checkBox);

        public GestureConfigViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_photo_album);

            // Records each change under the row's current data position. Because setData also
            // calls setChecked, a recycled row whose box flips while it is rebound writes that
            // restored state back here, so the map can hold false entries.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckBoxMap.put(getDataPosition(), isChecked);
                }
            });
        }

        @Override
        public void setData(GestureConfigBean gestureConfig) {
            mAlbumNameTextView.setText(gestureConfig.getName());
            mAlbumThumbnailImageView1.setImageResource(R.drawable.cloud_anim_box_out);

            // A missing entry means the row was never checked, so it shows unchecked.
            Boolean isCheck = mCheckBoxMap.get(getDataPosition());
            mCheckBox.setChecked(isCheck != null && isCheck);
            if (mSelectMode) {
                mCheckBox.setVisibility(View.VISIBLE);
                mPhotoNumTextView.setVisibility(View.GONE);
            } else {
                mCheckBox.setVisibility(View.GONE);
                mPhotoNumTextView.setVisibility(View.VISIBLE);
            }

            // The same query that fills the thumbnails also supplies the count, so an empty or
            // missing album shows 0.
            int photoNumber = showThumbnails(gestureConfig);
            mPhotoNumTextView.setText(photoNumber + "张");
        }

        /**
         * Runs a new folder query on every bind and returns the total number of photos, not the
         * number drawn.
         */
        private int showThumbnails(GestureConfigBean gestureConfig) {
            PhotoSecretManager manager = new PhotoSecretManager(mContext);
            CXLog.d(TAG, " getSecretData gestureConfig.getDir() = " + gestureConfig.getDir());
            ArrayList<ImagesModel> imagesModels = manager.queryAllSecretByFolderName(gestureConfig.getDir());

            if (imagesModels == null || imagesModels.size() == 0) {
                mAlbumThumbnailImageView1.setVisibility(View.VISIBLE);
                mAlbumThumbnailImageView2.setVisibility(View.GONE);
                mAlbumThumbnailImageView3.setVisibility(View.GONE);
                // Rows are recycled, so rules left by a three-photo bind must be undone: a rule
                // value of 0 removes ALIGN_PARENT_TOP before the view is centered. The placeholder
                // set in setData stays as the image.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAlbumThumbnailImageView1
                        .getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                mAlbumThumbnailImageView1.setLayoutParams(params);
                mAlbumThumbnailImageView1.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            } else {
                // One photo: only the first view shows, centered, and its placeholder is replaced
                // by the loaded picture.
                if (imagesModels.size() == 1) {
                    mAlbumThumbnailImageView1.setVisibility(View.VISIBLE);
                    mAlbumThumbnailImageView2.setVisibility(View.GONE);
                    mAlbumThumbnailImageView3.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAlbumThumbnailImageView1
                            .getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    mAlbumThumbnailImageView1.setLayoutParams(params);
                    showImageWithAnimation(imagesModels.get(0), mAlbumThumbnailImageView1);
                } else if (imagesModels.size() == 2) {
                    // Two photos: the first view is hidden and the other two show the photos, each
                    // centered with any bottom alignment removed.
                    mAlbumThumbnailImageView1.setVisibility(View.GONE);
                    mAlbumThumbnailImageView2.setVisibility(View.VISIBLE);
                    mAlbumThumbnailImageView3.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAlbumThumbnailImageView2
                            .getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mAlbumThumbnailImageView3
                            .getLayoutParams();
                    params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    mAlbumThumbnailImageView2.setLayoutParams(params);
                    mAlbumThumbnailImageView3.setLayoutParams(params1);
                    showImageWithAnimation(imagesModels.get(0), mAlbumThumbnailImageView2);
                    showImageWithAnimation(imagesModels.get(1), mAlbumThumbnailImageView3);
                } else {
                    // Three or more photos: only the first three are drawn, with the first view
                    // pinned to the top and the other two to the bottom. Example: an album of 5
                    // photos fills all three views, and the row reads 5.
                    mAlbumThumbnailImageView1.setVisibility(View.VISIBLE);
                    mAlbumThumbnailImageView2.setVisibility(View.VISIBLE);
                    mAlbumThumbnailImageView3.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAlbumThumbnailImageView1
                            .getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mAlbumThumbnailImageView2
                            .getLayoutParams();
                    params1.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mAlbumThumbnailImageView3
                            .getLayoutParams();
                    params2.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    mAlbumThumbnailImageView1.setLayoutParams(params);
                    mAlbumThumbnailImageView2.setLayoutParams(params1);
                    mAlbumThumbnailImageView3.setLayoutParams(params2);
                    showImageWithAnimation(imagesModels.get(0), mAlbumThumbnailImageView1);
                    showImageWithAnimation(imagesModels.get(1), mAlbumThumbnailImageView2);
                    showImageWithAnimation(imagesModels.get(2), mAlbumThumbnailImageView3);
                }
            }

            return imagesModels.size();
        }
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    public void setSelectMode(boolean mSelectMode) {
        this.mSelectMode = mSelectMode;
        // Checks belong to one select session, so a deleted album's slot starts unchecked.
        if (!mSelectMode) {
            mCheckBoxMap.clear();
        }
        // Rebinds every row so the check boxes appear or disappear at once.
        notifyDataSetChanged();
    }

    /**
     * Returns null when the map has no entries, but an empty list when every entry is false, so
     * callers can see either. Example: {0:true, 2:false, 3:true} gives the items at positions 0
     * and 3, in the map's key order and not by position.
     */
    public ArrayList<GestureConfigBean> getSelectedItems() {
        Set<Integer> keys = mCheckBoxMap.keySet();
        if (keys != null && keys.size() != 0) {
            ArrayList<GestureConfigBean> items = new ArrayList<>();
            for (Integer i : keys) {
                if (mCheckBoxMap.get(i)) {
                    // Keys are data positions, so the item list must be unchanged since the boxes
                    // were checked for getItem to return the albums that were ticked.
                    items.add(getItem(i));
                }
            }
            return items;
        }
        return null;
    }

    private void showImageWithAnimation(ImagesModel mediaBean, ImageView imageView) {
        if (imageView != null) {
            String showPath = null;
            DisplayImageOptions options = mDisplayOption;
            if (!CXUtil.isEmpty(mediaBean.thumbnailPath)) {
                if (!(mediaBean.thumbnailPath.startsWith("http://")
                        || mediaBean.thumbnailPath.startsWith("file://"))) {
                    showPath = "file://" + mediaBean.thumbnailPath;
                } else {
                    showPath = mediaBean.thumbnailPath;
                }
            } else {
                String path = mediaBean.getPath();
                // The full .hz file starts with its header, unlike a thumbnail.
                options = DisplayImageOptionsFactory.getLocalSecretImageOptions(mSecretKey, true, true);
                if (!path.startsWith("file://"))
                    showPath = "file://" + path;
                else
                    showPath = path;
            }
            // A new listener is built for each load and captures the value of mIsNeedAnim at this
            // moment.
            CXImageLoaderUtil.getInstance(mContext).displayImage(imageView, showPath,
                    options, new ThumbnailLoadingListener(mIsNeedAnim));
        }
    }

    /**
     * Puts the bitmap on the view itself and, when asked, tilts it; the view passed in must be an
     * ImageView.
     */
    private static class ThumbnailLoadingListener extends SimpleImageLoadingListener {

        private boolean needAmin;

        public ThumbnailLoadingListener(boolean needAmin) {
            this.needAmin = needAmin;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(loadedImage);
            if (needAmin) {
                // Clearing first drops any rotation left on a recycled view before a new one is
                // set.
                imageView.clearAnimation();
                runRandAnim(imageView);
            }
        }

    }

    /**
     * Tilts a view by a random angle about its center and keeps it there. A null view is ignored.
     */
    public static void runRandAnim(View view) {
        if (view == null)
            return;
        Random random = new Random();
        int reverse = random.nextInt(10);
        int i = 1;
        // Five of the ten values from nextInt(10) are even, so the tilt goes either way with equal
        // odds.
        if(reverse%2==0){
            i = -1;
        }
        // The size of the tilt falls in [10, 40) degrees. Example: if nextInt gives 4 (even, so
        // the sign is -1) and nextFloat gives 0.5, the view turns from 0 to -25 degrees.
        float degree = random.nextFloat()*30+10;
        RotateAnimation rotateAnimation = new RotateAnimation(0, degree*i,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        // Fill-after keeps the final tilt once the 500 ms turn ends, so the thumbnail stays
        // rotated.
        rotateAnimation.setFillAfter(true);
        view.setAnimation(rotateAnimation);
        // The turn begins 100 ms after the animation starts.
        rotateAnimation.setStartOffset(100);
        rotateAnimation.start();
    }

}
