/*
 * Shows ImagesModel items as image tiles with an optional check box, on top of the selection state
 * kept by BasePhotoSelectorAdapter. getView inflates or reuses a row through a ViewHolder tagged
 * on the row. refreshView loads the thumbnail, falling back to the original file, shows the upload
 * badge and in edit mode binds the check box to check(). Check changes are forwarded to the
 * collection listener, and the select-all state is refreshed. Deletion goes through
 * ImagesDataManager and clears the search cache for the image only when the delete succeeds.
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
import com.cx.module.photo.db.NewImgSearchDbHelper;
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

public class PhotoAdapter extends BasePhotoSelectorAdapter<ImagesModel>
{
	/**
	 * Hides the base class's TAG, so logs from this class always use this name.
	 */
	private static final String TAG = PhotoAdapter.class.getSimpleName();
	/* 上下文 */
	private Context mContext;
	/* 레이아웃 인플레이터 */
	private LayoutInflater mLayoutInflater;
	/* UI 콜백 리스너 */
	private UIListener mUIListener;
	/* ImageLoader 유틸리티 클래스 */
	private CXImageLoaderUtil mImageLoaderUtil;
	
	/* 이미지의 높이와 너비 */
	private int imgHeight;
	private int imgWidth;
	
	private OnItemClick mOnItemClick;
	
	private final boolean clickShowBigImage = true;
	
	private DisplayImageOptions mPhotoOtions;
	
	private ImagesDataManager mImagesDataManager;

	private PhotoUICollectionListener collectionListener;

	public PhotoAdapter(Context context,
						ArrayList<String> selectedList, int fromFlag, boolean isEdit,
						UIListener mUIListener, OnItemClick mOnItemClick,
						ArrayList<ImagesModel> mDataList, int imgHeight, int imgWidth, PhotoUICollectionListener collectionListener)
	{
		// The base class gets the application context, while this class keeps the given context
		// for inflating views and for the image loader.
		super(context.getApplicationContext(), selectedList, fromFlag, isEdit, mUIListener);
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mUIListener = mUIListener;
		this.mImageLoaderUtil = CXImageLoaderUtil.getInstance(mContext);
		this.imgHeight = imgHeight;
		this.imgWidth = imgWidth;
		this.mOnItemClick = mOnItemClick;
		// Replaces the base class's list with the caller's list by reference; it may be null,
		// which is why getCount and getItem check for it.
		this.mDataList = mDataList;
		this.mPhotoOtions=DisplayImageOptionsFactory.shrinkDisplayImageOptions();
		this.mImagesDataManager = (ImagesDataManager)BusinessCenter.getDataManager(mContext, BusinessCenter.DataArea.SDCARD, ImagesDataManager.class);
		this.collectionListener = collectionListener;
	}
	
	@Override
	public int getCount()
   	{
	   return mDataList != null ? mDataList.size() : 0;
	}
	
	@Override
	public ImagesModel getItem(int position)
   	{
	   return mDataList != null ? mDataList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		View curView = null;
		// The holder is stored on the row under the R.id.iv key; the image view inside uses the
		// same key on its own tags, which does not clash because they are different views.
		if(convertView == null)
		{
			holder = new ViewHolder();
			curView = holder.getItemView(mLayoutInflater);
			holder.coverImageView = (CoverImageView)curView.findViewById(R.id.iv);
			holder.checkBox = (CheckBox)curView.findViewById(R.id.check);
			curView.setTag(R.id.iv, holder);
		}
		else
		{
			curView = convertView;
			holder = (ViewHolder)curView.getTag(R.id.iv);
		}
		holder.refreshView(position, mDataList.get(position));//새로운 데이터 표시정보 채우는 것.
		return curView;
	}
	
	class ViewHolder
	{
		public CoverImageView coverImageView;
		public CheckBox checkBox;
		public ImageView ivUploadTag;
		public View curView;
		
		/**
		 * Inflates at most once per holder, and each new row gets its own holder.
		 */
		public View getItemView(LayoutInflater inflater)
		{
			if(curView == null)
			{
				curView = inflateView(inflater);
			}
			return curView;
		}
		
		protected View inflateView(LayoutInflater inflater)
		{
			View curView = inflater.inflate(R.layout.ch_img_list_item_iv, null);
			coverImageView = (CoverImageView)curView.findViewById(R.id.iv);
			checkBox = (CheckBox)curView.findViewById(R.id.check);
			ivUploadTag = (ImageView)curView.findViewById(R.id.iv_upload_tag);
			// Every tile gets the fixed height and width given to the constructor.
			setImgSize(coverImageView, imgHeight, imgWidth);
			return curView;
		}
		
		/* 데이터에 따라, 관련 정보의 클릭을 그림에 표시 */
		public void refreshView(final int position, final ImagesModel model)
		{
			String loadedPath = (String)coverImageView.getTag(R.id.iv);
			// Skips reloading when the image view already shows this path, which saves work on
			// rows recycled for the same item.
			if(loadedPath == null || !loadedPath.equals(model.getPath()))//재활용때문에 같은 그림이면 새로로드할 필요가 없다.
			{
				boolean thumbnailIsBad = TextUtils.isEmpty(model.thumbnailPath) || !new File(model.thumbnailPath).exists();
				mImageLoaderUtil.displayImage(coverImageView, "file://" + (thumbnailIsBad ? model.getPath() : model.thumbnailPath), mPhotoOtions);
				coverImageView.setTag(R.id.iv, thumbnailIsBad ? model.getPath(): model.thumbnailPath);
			}

			// The listener is cleared before setChecked so that a recycled row does not fire the
			// previous model's callback.
			checkBox.setOnCheckedChangeListener(null);
			ivUploadTag.setVisibility(View.VISIBLE);
			if(model.isUploaded()){
				ivUploadTag.setBackgroundResource(R.drawable.img_uploaded);
			}else
			{
				ivUploadTag.setBackgroundResource(R.drawable.img_not_upload);
			}

			// Outside edit mode the check box is hidden and unchecked, and the cover is removed.
			if(!isEdit())//非编辑模式
			{
				checkBox.setVisibility(View.GONE);
				checkBox.setChecked(false);
				coverImageView.setCoverShow(false);
			}
			else
			{
				checkBox.setVisibility(View.VISIBLE);
				boolean isSelect = isSelected(model.getPath());
				checkBox.setChecked(isSelect);
				coverImageView.setCoverShow(isSelect);
				coverImageView.setTag(model);
				// The listener captures this row's model and position and is replaced on each
				// bind.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						// check returns true only when the item is newly selected, so the cover
						// follows the new state.
						if(check(model, isChecked))//选中处理，根据状态修改遮罩层显示状态
						{
							coverImageView.setCoverShow(true);
						}
						else
						{
							coverImageView.setCoverShow(false);
						}
						// The first argument is true only when is_private equals "private";
						// collectionListener must be non-null for any check change in edit mode.
						if(!CXUtil.isEmpty(model.is_private)&&model.is_private.equals("private")){
							CXLog.d(TAG, " isCollection true");
							collectionListener.isCollection(true, model.getImgPath(), isChecked, position, model);
						}else{
							CXLog.d(TAG, " isCollection false");
							collectionListener.isCollection(false, model.getImgPath(), isChecked, position, model);
						}
						// Recomputes the select-all flag and reports the new total and count to
						// the UIListener.
						notifyUI2SelectChanged();//改变全选状态
					}
				});
			}

			// 이벤트 클릭 설정
			curView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(mOnItemClick != null)
					{
                        mOnItemClick.onItemClick(position, -1);
					}
				}

			});
		}
	}
	
	private void setImgSize(ImageView img, int height, int width)
	{
		ViewGroup.LayoutParams paras = img.getLayoutParams();
		paras.width = width;
		paras.height = height;
		img.setLayoutParams(paras);
	}
	
	@Override
	public boolean deleteModelForSyncDB(Context context, ImagesModel model)
	{
		// Only the path list is changed here; the base class's map and size total are left as they
		// were.
		if(mSelectedList.contains(model.getImgPath()))
		{
			mSelectedList.remove(model.getImgPath());
		}
		boolean result = mImagesDataManager.delete(model);
		if(result)
		{
			// The search cache is cleared only after the data manager reports a successful delete.
			NewImgSearchDbHelper.getInstance().clearCacheForImg(model.getImgPath());
		}
		return result;
	}
	
	@Override
	public void onDestroyFollowUi()
	{
	}
	
}
