/*
 * Backs a ListView timeline of photo groups, one row per group, with the groups sorted newest
 * first by group time. Each row has a date header (year, weekday, month, day, solar-term and
 * holiday markers) that is shown only when the date differs from the row above, and an image area
 * picked from four view holder types by item count. In edit mode the check boxes update shared
 * selection state: the path list checkList, the path-to-model map, the byte total checkSize and
 * imagesModels. Every change is reported through sendUiSelectChanged to UIListener. initIVWH
 * computes the image sizes from the item width, and the holders read them when they inflate.
 */
package com.cx.module.photo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cx.base.ui.UIListener;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.IGroup;
import com.cx.module.photo.R;
import com.cx.module.photo.utils.CXImageLoaderUtil;
import com.cx.module.photo.utils.DisplayImageOptionsFactory;
import com.cx.module.photo.utils.JieqiUnit;
import com.cx.module.photo.utils.JieriUnit;
import com.cx.module.photo.utils.OnItemClick;
import com.cx.module.photo.view.CoverImageView;
import com.cx.tidy.photo.ui.PhotoUICollectionListener;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each list position is one IImgHolidayGroup; images inside a group are laid out by the row's view
 * holder, not by separate list positions.
 */
public class PhotoTimeAdapter extends BaseAdapter{

    private static final String TAG = PhotoTimeAdapter.class.getSimpleName();

    /**
     * Indexed by getWeek as week-1, so a week value of 1 gives Sunday and 7 gives Saturday.
     */
    private static final int[] WeekResIds = new int[]{R.string.week_sunday, R.string.week_monday, R.string.week_tuesday, R.string.week_wednesday, R.string.week_thursday, R.string.week_friday, R.string.week_saturday};
    /**
     * Indexed by getMonth as month-1, so a month value of 1 gives January and 12 gives December.
     */
    private static final int[] MonthResIds = new int[]{R.string.month_january, R.string.month_february, R.string.month_march, R.string.month_april, R.string.month_may, R.string.month_june, R.string.month_july, R.string.month_august, R.string.month_september, R.string.month_october, R.string.month_november, R.string.month_december};

    /**
     * Group type the adapter lists: IGroup supplies getItems and getGroupTime, and the extra
     * getters feed the date header and holiday markers of each row.
     */
    public interface IImgHolidayGroup extends IGroup<ImagesModel>{

        public int getYear();
        public int getMonth();
        public int getDay();
        public int getWeek();
        public JieqiUnit.JieqiDay getJieqi();// 节气
        public JieriUnit.JieriDays getJieris();// 节日
    }

    /**
     * Used only by ViewHolder4 to cap the images it puts into one newly built row; groups of one
     * to three images use fixed layouts instead.
     */
    public final int rowMaxCount = 3;//一行最多显示的图片数

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Sorted in place by showData, and groups are removed from it by removeSelectedDataOnUI when
     * they become empty.
     */
    private ArrayList<? extends IImgHolidayGroup> listData;
    /**
     * Switching it through setEdit clears the whole selection; while true, every image shows a
     * check box and carries a checked-change listener.
     */
    private boolean edit = false;//标识是否是编辑状态
    private final boolean clickShowBigImageInEdit = true;//标识编辑状态是否能点击图片进行缩放
    /**
     * Count of images across all groups, not of groups; sendUiSelectChanged compares it with
     * checkList.size() to decide whether everything is checked.
     */
    private long dataTotalCount = 0;// 数据总数
    private Handler uiHandler = new Handler();
    /**
     * Selected image paths. The constructor and setCheckList store the caller's list object
     * itself, so clearing or adding here changes that caller's list too.
     */
    private ArrayList<String> checkList;
    /**
     * Sum of getSize() of the checked images; the check listener adds and subtracts per image,
     * while showData and setCheckList rebuild it from scratch.
     */
    private long checkSize = 0;// 选中大小
    /**
     * Keyed by image path so getSelectedModelList can return the checked models without searching
     * the groups.
     */
    private HashMap<String, ImagesModel> mSelectedImageModelMap = new HashMap<String, ImagesModel>();

    private UIListener mUIListener;
    private CXImageLoaderUtil mImageLoaderUtil;
    private OnItemClick mOnItemClick;
    /**
     * Set by initIVWH after any fallback, so it holds 300 when a width of zero or less was passed.
     */
    protected float mItemViewWidth = 0; // 图像控件的宽度
    private DisplayImageOptions mPhotoOtions; // 正方形图标缓存策略
	private DisplayImageOptions mPectanglePhotoOtions; // 长方形缓存策略
    private ImagesDataManager mImagesDataManager;// 数据管理--
    /**
     * Twice the item spacing dimension; it is subtracted in every size formula of initIVWH and is
     * also the tolerance IvHolder uses to treat an image as square.
     */
    private float img_listview_item_iv_space_2;// 2*img_listview_item_iv_space

    /** 点距离顶部的距离 */
    private float point_top;
    /**
     * Flat list of the images. showData fills it with every image, and the check listener then
     * adds or removes single models.
     */
    private ArrayList<ImagesModel> imagesModels;

    private PhotoUICollectionListener mUiCollectionListener;
    /**
     * The order of the steps matters: the spacing is read before initIVWH uses it, and checkList
     * and mUIListener are stored before showData reads checkList and calls the listener.
     */
    public PhotoTimeAdapter(Context context, float itemViewWidth, ArrayList<? extends IImgHolidayGroup> listData, ArrayList<String> checkList, UIListener uiListener, OnItemClick onItemClick, PhotoUICollectionListener uiCollectionListener) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        img_listview_item_iv_space_2 = mContext.getResources().getDimension(R.dimen.img_listview_item_iv_space)*2;
        // Runs before showData and before any holder exists, because each IvHolder reads the size
        // fields once when it inflates.
        initIVWH(itemViewWidth);

        this.checkList = checkList;//选中的数据源
        this.mUIListener = uiListener;
        mImageLoaderUtil = CXImageLoaderUtil.getInstance(mContext);
        this.mOnItemClick = onItemClick;
        mImagesDataManager = (ImagesDataManager) BusinessCenter.getDataManager(
                context, BusinessCenter.DataArea.SDCARD,
                ImagesDataManager.class);
        mPhotoOtions = DisplayImageOptionsFactory
                .shrinkDisplayImageOptions();

		mPectanglePhotoOtions = DisplayImageOptionsFactory
				.rectanglesHrinkDisplayImageOptions();
        showData(listData);
        point_top = mContext.getResources().getDimension(R.dimen.point_top);
        // When the groups held no image at all, showData never created the list, so an empty one
        // is made here.
        if (null == imagesModels) {
            imagesModels = new ArrayList<>();
        }
        this.mUiCollectionListener = uiCollectionListener;
    }

    /**
     * Empties the checked paths, the selection map and the size, then reports the new state and
     * redraws so the rows drop their check marks and covers.
     */
    public void clearSelectedAll() {
        checkList.clear();
        mSelectedImageModelMap.clear();
        checkSize = 0;
        sendUiSelectChanged();
        notifyDataSetChanged();
    }

    /**
     * The non-null list given here is sorted in place, newest group first, and kept by reference.
     * The total image count and checked size are then rebuilt from the groups and checkList, and
     * the listener is told the group count and the selection.
     */
    public <T extends IImgHolidayGroup> void showData(ArrayList<T> listData) {
        this.listData = listData;
        if (this.listData == null) {
            this.listData = new ArrayList<T>();
        } else {
            // A null list is replaced by an empty one above, so only caller data reaches the sort.
            Collections.sort(listData, new ImgGroupComparatorByTimeDesc<IImgHolidayGroup>());
        }
        // 计算总数
        dataTotalCount = 0;
        checkSize = 0;
        if (null != imagesModels) {
            imagesModels.clear();
        }
        Iterator<? extends IImgHolidayGroup> groupIter = this.listData.iterator();
        while (groupIter.hasNext()) {
            IImgHolidayGroup group = groupIter.next();
            ArrayList<ImagesModel> child = group.getItems();
            for (ImagesModel childItem : child) {
                // Only the size is rebuilt here; mSelectedImageModelMap is left unchanged.
                if (checkList.contains(childItem.getPath())) {// 选择列表上是否存在此条
                    checkSize += childItem.getSize();// 选中文件大小
                }

                // During the constructor's call this field is still null, so the first image
                // creates the list; the constructor keeps it.
                if (null == imagesModels) {//初始化
                    imagesModels = new ArrayList<>();
                }
                imagesModels.add(childItem);

                dataTotalCount++;
            }
        }
        notifyDataSetChanged();
        // Reports the number of groups, that is list rows, not the number of images held in
        // dataTotalCount.
        mUIListener.dataCountChanged(this.listData.size());
        sendUiSelectChanged();
        mUIListener.loadFinished();
    }

    public boolean isEdit() {
        return edit;
    }

    /**
     * Passing the current mode does nothing; a real switch clears the selection, reports it and
     * redraws so every row adds or drops its check boxes.
     */
    public void setEdit(boolean edit) {
        if(this.edit != edit){
            checkList.clear();
            mSelectedImageModelMap.clear();
            checkSize = 0;

            this.edit = edit;
            sendUiSelectChanged();
            notifyDataSetChanged();
        }
    }

    /**
     * Reports whether every image is checked by count alone. For example, 12 images with 12
     * checked paths reports checkAll true. With no images and nothing checked both counts are 0,
     * so checkAll is also true.
     */
    protected void sendUiSelectChanged(){
        boolean checkAll = false;
        if (dataTotalCount == checkList.size()) {
            checkAll = true;
        }
        mUIListener.selectChanged(checkSize, checkAll,checkList.size());
    }

    public ArrayList<? extends IImgHolidayGroup> getListData() {
        return listData;
    }

    public ArrayList<String> getCheckList() {
        return checkList;
    }

    /**
     * Replaces the selection with the given paths and rebuilds the size and the path-to-model map
     * by scanning every image of every group. A path with no matching image still counts in
     * checkList.size() but adds no size.
     */
    public void setCheckList(ArrayList<String> checkList) {
        this.checkList = checkList;
        checkSize = 0;
        mSelectedImageModelMap.clear();
        for (IImgHolidayGroup group : listData) {
            for (ImagesModel childItem : group.getItems()) {
                if (checkList.contains(childItem.getPath())) {
                    checkSize += childItem.getSize();
                    mSelectedImageModelMap.put(childItem.getPath(), childItem);
                }
            }
        }
        sendUiSelectChanged();
        notifyDataSetChanged();
    }

    public ArrayList<ImagesModel> getImagesModels() {
        return imagesModels;
    }
    /**
     * Copies the given models into the existing list instead of replacing it; a null argument
     * leaves the contents as they are but still triggers a redraw.
     */
    public void setImagesModels(ArrayList<ImagesModel> imagesModels) {
        if(imagesModels != null){
            this.imagesModels.clear();
           this.imagesModels.addAll(imagesModels);
        }
        notifyDataSetChanged();
    }

    public long getCheckSize() {
        return checkSize;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    /**
     * Builds a new list from the selection map each call; the order follows HashMap iteration, not
     * the order of the groups.
     */
    public ArrayList<ImagesModel> getSelectedModelList() {
        ArrayList<ImagesModel> result = new ArrayList<>();
        for(Map.Entry<String, ImagesModel> entry : mSelectedImageModelMap.entrySet()){
            result.add(entry.getValue());
        }
        return result;
    }

    @Override
    public IImgHolidayGroup getItem(int position) {
        return listData.get(position);
    }

    @Override
    @SuppressLint("ViewTag")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IImgHolidayGroup item = getItem(position);
        BaseViewHolder holder;
        CXLog.d(TAG, "getView position="+position);

        View curView;
        // A new view gets a holder of the type getItemViewType chose, stored under the R.id.year
        // tag. A recycled view comes from the same view type, so its stored holder matches this
        // position.
        if (convertView == null) {
            holder = createViewHolder(position, item);
            curView = holder.getItemView();
            curView.setTag(R.id.year, holder);
        } else { // Get viewholder back from view
            curView = convertView;
            holder = (BaseViewHolder) convertView.getTag(R.id.year);
        }
        holder.refreshView(position, item);

        boolean showYear = true;
        boolean showHeader = true;
        // Position 0 always shows both the year and the header. Later rows hide the year when it
        // matches the row above, and hide the whole header when year, month and day all match, for
        // example 2 May after 2 May of the same year.
        if(position > 0){
            IImgHolidayGroup left = getItem(position-1);
            if(item.getYear() == left.getYear()){
                showYear = false;
                if(item.getMonth() == left.getMonth() && item.getDay() == left.getDay()){
                    showHeader = false;
                }
            }else{
                showYear = true;
            }
        }

        if(showHeader){
            holder.img_list_item_left.setVisibility(View.VISIBLE);
            holder.img_list_item_top_jiri.setVisibility(View.VISIBLE);
            holder.point.setVisibility(View.VISIBLE);
            if(showYear){
                holder.year.setVisibility(View.VISIBLE);
    			holder.top_year.setVisibility(View.INVISIBLE);
                // The year label must be measured to learn its height before layout, so the point
                // can be pushed down below it by point_top plus that height.
                holder.year.measure(-1, -1);
                RelativeLayout.LayoutParams point = (RelativeLayout.LayoutParams) holder.point.getLayoutParams();
                point.topMargin = (int) (point_top + holder.year.getMeasuredHeight());
                holder.point.setLayoutParams(point);
            }else{
                holder.year.setVisibility(View.GONE);
                holder.top_year.setVisibility(View.GONE);
                // Without the year above it the point goes back to the plain point_top margin;
                // both branches reset it because recycled views keep the margin from their
                // previous row.
                RelativeLayout.LayoutParams point = (RelativeLayout.LayoutParams) holder.point.getLayoutParams();
                point.topMargin = (int) point_top;
                holder.point.setLayoutParams(point);
            }
        }else{
            // A repeated date keeps the left column's space (INVISIBLE) so the images stay
            // aligned, while the solar-term, holiday area, point and year labels are cleared or
            // removed.
            holder.img_list_item_left.setVisibility(View.INVISIBLE);
            holder.fillViewJieqi(holder.jieqi, null);
            holder.img_list_item_top_jiri.setVisibility(View.GONE);
            holder.point.setVisibility(View.GONE);
            holder.year.setVisibility(View.GONE);
            holder.top_year.setVisibility(View.GONE);
        }

        return curView;
    }

    @Override
    public int getItemViewType(int position) {
        IImgHolidayGroup item = getItem(position);
        if(position > 0){
            IImgHolidayGroup left = getItem(position-1);
            if(item.getYear() == left.getYear() && item.getMonth() == left.getMonth() && item.getDay() == left.getDay()){
                CXLog.d(TAG, "getItemViewType,position=",position,",is same with previous,type=3");
                return 3;
            }
        }
        int type = 0;
        switch (item.getItems().size()) {
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            default:
                type = 3;
        }
        CXLog.d(TAG, "getItemViewType,position=",position,",type=",type);
        return type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Orders groups by descending getGroupTime and returns only the sign. For example, times 100
     * and 200 give a difference of -100, so it returns 1 and the group with time 200 comes first.
     */
    private static class ImgGroupComparatorByTimeDesc<T extends IImgHolidayGroup> implements Serializable, Comparator<T> {
        static final long serialVersionUID = 1L;

        @Override
        public int compare(T imagesGroup1, T imagesGroup2) {
            long time = imagesGroup1.getGroupTime() - imagesGroup2.getGroupTime();// 先按时间逆序排列
            return 0L == time ? 0 : time > 0 ? -1 : 1;
        }
    }

    public boolean isCheck(ImagesModel model){
        return checkList.contains(model.getPath());
    }

    /**
     * Passes the model to the SD-card ImagesDataManager and returns its result; the groups shown
     * on screen are not changed here.
     */
    public <T extends IGroup<ImagesModel>> boolean deleteModelForSyncDB(ImagesModel model){
        return mImagesDataManager.delete(model);
    }

    /**
     * For each group key, removes the listed models from that group's item list and lowers
     * dataTotalCount by the number actually removed. For example, a group of 5 losing 2 lowers it
     * by 2. Groups left empty are dropped from listData, and then the selection is cleared, which
     * also redraws.
     */
    public void removeSelectedDataOnUI(HashMap<IGroup<ImagesModel>, ArrayList<ImagesModel>> mDeleteMap){
        for (Map.Entry<IGroup<ImagesModel>, ArrayList<ImagesModel>> entry : mDeleteMap.entrySet()) {
            IGroup<ImagesModel> listKey = entry.getKey();
            ArrayList<ImagesModel> listDelete = entry.getValue();
            int sizeBefore = listKey.getItems().size();
            listKey.getItems().removeAll(listDelete);
            dataTotalCount -= sizeBefore - listKey.getItems().size();
            if(listKey.getItems().isEmpty()){
                listData.remove(listKey);
            }
        }
        mUIListener.dataCountChanged(listData.size());
        clearSelectedAll();
        mUIListener.loadFinished();
    }

    /**
     * Picks the holder class from the same view type the ListView uses for recycling: type 0 to
     * ViewHolder1, 1 to ViewHolder2, 2 to ViewHolder3, and 3 to ViewHolder4.
     */
    public BaseViewHolder createViewHolder(int position, IImgHolidayGroup item){
        BaseViewHolder viewHolder;
        switch (getItemViewType(position)) {
            case 0:
                viewHolder = new ViewHolder1();
                break;
            case 1:
                viewHolder = new ViewHolder2();
                break;
            case 2:
                viewHolder = new ViewHolder3();
                break;
            default:
                viewHolder = new ViewHolder4();
                break;
        }
        return viewHolder;
    }

    @SuppressLint("ViewTag")
    private abstract class BaseViewHolder{
        public TextView year;
        public TextView week;
        public TextView month;
        public TextView day;
        public View img_list_item_top_jiri;
        public RelativeLayout jieqi;
        public LinearLayout jieris;
        public View content;//内容区

        public ImageView point;//圆点
        private View divider_h;//横向的线
        public View top_year;//圆点旁边的年份
        public View img_list_item_left;//条目的左边区

        protected View curView;
        /**
         * Looks up the header views; year is searched in the whole item, while top_year with the
         * same id is searched only inside the right-hand area.
         */
        protected View inflateView(LayoutInflater inflater){
            View curView = inflater.inflate(R.layout.img_list_item, null);

            year = (TextView) curView.findViewById(R.id.year);
            img_list_item_left = curView.findViewById(R.id.img_list_item_left);
            week = (TextView) img_list_item_left.findViewById(R.id.week);
            month = (TextView) img_list_item_left.findViewById(R.id.month);
            day = (TextView) img_list_item_left.findViewById(R.id.day);
            jieqi = (RelativeLayout) curView.findViewById(R.id.jieqi_holiday);
            View img_list_item_right = curView.findViewById(R.id.img_list_item_right);
            point = (ImageView) img_list_item_right.findViewById(R.id.point);//圆点
            top_year = img_list_item_right.findViewById(R.id.year);//圆点旁的年份
            img_list_item_top_jiri = img_list_item_right.findViewById(R.id.img_list_item_top_jiri);//节日区
            jieris= (LinearLayout) img_list_item_top_jiri.findViewById(R.id.jieris_holiday);//节日网格
            divider_h = img_list_item_top_jiri.findViewById(R.id.divider_h);//横向的线

            return curView;
        }

        /**
         * Inflates on first call only and caches the view in the field, so subclasses' inflateView
         * overrides run exactly once per holder.
         */
        public View getItemView(){
            if(curView == null){
                curView = inflateView(mLayoutInflater);
            }
            return curView;
        }

        public abstract int getType();// viewType index

        public void refreshView(int position, IImgHolidayGroup data){
            int fYear = data.getYear();
            int fWeek = data.getWeek();
            int fMonth = data.getMonth();
            int fDay = data.getDay();

            year.setText(String.valueOf(fYear));
            week.setText(getWeek(fWeek));
            month.setText(getMonth(fMonth));
            // The day is padded to two digits, for example 7 becomes "07".
            day.setText(String.format("%02d", fDay));

            JieqiUnit.JieqiDay todayJieqi = data.getJieqi();// 节气
            fillViewJieqi(jieqi, todayJieqi);
            JieriUnit.JieriDays jieris = data.getJieris();
            // A day with no holiday data, or an ordinary day, hides the holiday strip and uses the
            // plain point image; otherwise the strip is filled and the holiday point image is
            // used.
            if (jieris == null || jieris.isOrdinaryDay()) {// 无节日则隐藏节日条目
            	this.jieris.setVisibility(View.GONE);
                
                divider_h.setVisibility(View.INVISIBLE);
                point.setImageResource(R.drawable.point);
            } else {
            	fillViewJieris(this.jieris, jieris);
                point.setImageResource(R.drawable.point_holiday);
                this.jieris.setVisibility(View.VISIBLE);
                divider_h.setVisibility(View.VISIBLE);
            }
        }

        protected final int getWeek(int week) {
			// Expects 1 to 7; the modulo wraps larger values, so 8 gives index 0, Sunday.
			return WeekResIds[(week - 1) % WeekResIds.length];
		}

		protected final int getMonth(int month) {
			return MonthResIds[(month - 1) % MonthResIds.length];
		}

        /**
         * Reuses the child views already in the strip and only inflates more when there are more
         * holidays than children. For example, 3 existing children and 1 holiday shows the first
         * and passes null to the other two, which hides them.
         */
        protected void fillViewJieris(LinearLayout ll_content, JieriUnit.JieriDays jieris){//填充节日内容
            int viewCount = ll_content.getChildCount();
            int pos = 0;
            JieriUnit.JieriDay[] days = jieris.getJieriDays();

            // 更新已经创建的item
            View child;
            IvHolder child_holder;
            for (int i = 0; i < viewCount; i++) {
                child = ll_content.getChildAt(i);
                child_holder = (IvHolder) child.getTag(R.id.iv);

                child_holder.refreshView(pos < days.length ? days[pos] : null);
                pos++;
            }

            // 创建新的item
            IvHolder holder;
            while(pos < days.length){
                holder = createJiriView();
                holder.curView.setTag(R.id.iv, holder);
                holder.refreshView(days[pos]);

                ll_content.addView(holder.curView);
                pos++;
            }
        }

        /**
         * Uses a holder found under the R.id.icon tag if one is there, otherwise wraps the layout
         * in a new IvHolder. A missing or ordinary solar-term clears it and hides the whole block.
         */
        public void fillViewJieqi(RelativeLayout jieqi, JieqiUnit.JieqiDay todayJieqi){//填充节气内容
            IvHolder holder;
            Object tag = jieqi.getTag(R.id.icon);
            if(tag == null){
                holder = new IvHolder(jieqi, true);// new holder
            }else{
                holder = (IvHolder) tag;
            }
            if(todayJieqi == null || todayJieqi.isOrdinaryDay()){
                holder.refreshView((JieqiUnit.JieqiDay) null);
                jieqi.setVisibility(View.GONE);// 隐藏条目
            }else{
                holder.refreshView(todayJieqi);
                jieqi.setVisibility(View.VISIBLE);// 显示条目
            }
        }

        protected IvHolder createJiriView(){
            View view = mLayoutInflater.inflate(R.layout.img_list_item_top_holiday_iv, null);
            return new IvHolder(view);
        }
    }

    /**
     * Layout for a one-image group: one wide image sized by ViewHolder1_Iv_Width and
     * ViewHolder1_Iv_Height.
     */
    private class ViewHolder1 extends BaseViewHolder {
		private IvHolder imgHolder0;

		@Override
        public View inflateView(LayoutInflater inflater){
            View curView = super.inflateView(inflater);

            ViewStub viewstub = (ViewStub) curView.findViewById(R.id.viewstub_contennt_ivs_1);
            content = viewstub.inflate();

            View view = content.findViewById(R.id.iv_0);
            imgHolder0 = new IvHolder(view, ViewHolder1_Iv_Width, ViewHolder1_Iv_Height);

            return curView;
        }

        @Override
        public void refreshView(int position, IImgHolidayGroup data) {
            super.refreshView(position, data);

            ArrayList<ImagesModel> items = data.getItems();
            // -1 marks a slot with no image, so the holder is given null and hides its view.
            int pos0 = -1;
            if (items.size() > 0) {
                pos0 = 0;
            }

            ImagesModel item0 = pos0 > -1 ? items.get(pos0) : null;
            imgHolder0.refreshView(position, pos0, item0);
        }

        @Override
        public int getType() {
            return 0;
        }
    }

    /**
     * Layout for a two-image group: two side-by-side images sharing the ViewHolder2 size.
     */
    private class ViewHolder2 extends BaseViewHolder{
		private IvHolder imgHolder0;
		private IvHolder imgHolder1;
		
		@Override
        public View inflateView(LayoutInflater inflater){
            View curView = super.inflateView(inflater);

            ViewStub viewstub = (ViewStub) curView.findViewById(R.id.viewstub_contennt_ivs_2);
            content = viewstub.inflate();

            View view = content.findViewById(R.id.iv_0);
            imgHolder0 = new IvHolder(view, ViewHolder2_Iv_Width, ViewHolder2_Iv_Height);

            view = content.findViewById(R.id.iv_1);
            imgHolder1 = new IvHolder(view, ViewHolder2_Iv_Width, ViewHolder2_Iv_Height);

            return curView;
        }

        @Override
        public void refreshView(int position, IImgHolidayGroup data) {
			super.refreshView(position, data);

			ArrayList<ImagesModel> items = data.getItems();
			int pos0 = -1;
			if (items.size() > 0) {
				pos0 = 0;
			}
			int pos1 = -1;
			if (items.size() > 1) {
				pos1 = 1;
			}

            ImagesModel item0 = pos0 > -1 ? items.get(pos0) : null;
            imgHolder0.refreshView(position, pos0, item0);

            ImagesModel item1 = pos1 > -1 ? items.get(pos1) : null;
            imgHolder1.refreshView(position, pos1, item1);
		}

        @Override
        public int getType() {
            return 1;
        }
    }

    /**
     * Layout for a three-image group: one large image using the ViewHolder3_0 size and two small
     * images using the ViewHolder3_1 size.
     */
    private class ViewHolder3 extends BaseViewHolder{
    	
		private IvHolder imgHolder0;
		private IvHolder imgHolder1;
		private IvHolder imgHolder2;
		
		@Override
        public View inflateView(LayoutInflater inflater){
            View curView = super.inflateView(inflater);

            ViewStub viewstub = (ViewStub) curView.findViewById(R.id.viewstub_contennt_ivs_3);
            content = viewstub.inflate();

            View view = content.findViewById(R.id.iv_0);
            imgHolder0 = new IvHolder(view, ViewHolder3_0_Iv_Width, ViewHolder3_0_Iv_Height);

            view = content.findViewById(R.id.iv_1);
            imgHolder1 = new IvHolder(view, ViewHolder3_1_Iv_Width, ViewHolder3_1_Iv_Height);

            view = content.findViewById(R.id.iv_2);
            imgHolder2 = new IvHolder(view, ViewHolder3_1_Iv_Width, ViewHolder3_1_Iv_Height);

            return curView;
        }
        @Override
        public void refreshView(int position, IImgHolidayGroup data) {
			super.refreshView(position, data);

			ArrayList<ImagesModel> items = data.getItems();
			int pos0 = -1;
			if (items.size() > 0) {
				pos0 = 0;
			}
			int pos1 = -1;
			if (items.size() > 1) {
				pos1 = 1;
			}
			int pos2 = -1;
			if (items.size() > 2) {
				pos2 = 2;
			}

            ImagesModel item0 = pos0 > -1 ? items.get(pos0) : null;
            imgHolder0.refreshView(position, pos0, item0);

            ImagesModel item1 = pos1 > -1 ? items.get(pos1) : null;
            imgHolder1.refreshView(position, pos1, item1);

            ImagesModel item2 = pos2 > -1 ? items.get(pos2) : null;
            imgHolder2.refreshView(position, pos2, item2);
		}

        @Override
        public int getType() {
            return 2;
        }
    }

    /**
     * Flexible layout for groups of four or more images, groups with no images, and rows sharing a
     * date with the row above; it builds horizontal rows of up to rowMaxCount images.
     */
    private class ViewHolder4 extends BaseViewHolder{
		public LinearLayout imgs_content;
		
		@Override
        public View inflateView(LayoutInflater inflater){
            View curView = super.inflateView(inflater);

            ViewStub viewstub = (ViewStub) curView.findViewById(R.id.viewstub_contennt_ivs_more);
            imgs_content = (LinearLayout) viewstub.inflate();
            content = imgs_content;

            return curView;
        }

        @Override
        public void refreshView(int position, IImgHolidayGroup data) {
            super.refreshView(position, data);
            fillViewImgs(position, data);
        }

        /**
         * Refills the existing rows in order and hides the rows past the last image, then adds new
         * rows until every image is placed. For example, 7 images and no rows yields rows holding
         * images 0 to 2, 3 to 5, and 6.
         */
        private void fillViewImgs(int position, IGroup<ImagesModel> group) {
            ArrayList<ImagesModel> items = group.getItems();
            CXLog.d(TAG, "group size="+items.size());

            int viewRowCount = imgs_content.getChildCount();
            int position_img = 0;

            // 更新已经创建的item
            LinearLayout viewRow;
            for (int i = 0; i < viewRowCount; i++) {
            	viewRow = (LinearLayout) imgs_content.getChildAt(i);
                if(position_img < items.size()){
                    // fillViewImgRow returns the index after the last child it touched, which can
                    // pass items.size(). That makes every later row take the hiding branch.
                    position_img = fillViewImgRow(position, viewRow,items,position_img);
                }else{
                	viewRow.setVisibility(View.GONE);//隐藏没内容的行
                }
            }
            
            // 创建新的item
            while(position_img < items.size()){
            	viewRow = createViewRow();
                position_img = fillViewImgRow(position, viewRow, items, position_img);

                imgs_content.addView(viewRow, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        
        /**
         * @param viewRow  View whose children will be updated.
         * @param imgs  Images of the group.
    	 * @param startPosition 本行第一张图片的position
    	 * @return 下一行开始的position
         * */
    	private int fillViewImgRow(int position, LinearLayout viewRow,ArrayList<ImagesModel> imgs ,int startPosition ){
    		
    		if (viewRow.getVisibility() != View.VISIBLE) {
				// A row hidden by an earlier, smaller group must be made visible again before it
				// is reused.
				viewRow.setVisibility(View.VISIBLE);// Maybe raw is hidden
			}
    		int firstPosition = startPosition;
    		int childCount = 0;
    		IvHolder holder;
    		View child;
            // 已有的item，超出图片数的隐藏
            while (childCount < viewRow.getChildCount()) {
                child = viewRow.getChildAt(childCount);
                holder = (IvHolder) child.getTag(R.id.iv);
                holder.refreshView(position,startPosition,startPosition < imgs.size() ? imgs.get(startPosition) : null);

                childCount++;
                startPosition++;
            }
            
            // 创建新的item
            while (childCount < rowMaxCount && startPosition < imgs.size()) {
                holder = createViewImg();
                holder.curView.setTag(R.id.iv, holder);
                holder.refreshView(position,startPosition, imgs.get(startPosition));
                viewRow.addView(holder.curView);

                childCount++;
                startPosition++;
            }
            CXLog.d(TAG, "fillViewImgRow,startPosition=",firstPosition,",position=",startPosition);
            return startPosition;
    	}

    	private LinearLayout createViewRow() {
    		// A plain LinearLayout, which is horizontal by default, so the images in a row sit
    		// side by side.
    		return new LinearLayout(mContext);
    	}
    	
    	private IvHolder createViewImg() {
    		RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(
    				R.layout.img_list_item_iv, null);
    		// Every image created here gets the ViewHolder4 size, which initIVWH makes square.
    		return new IvHolder(layout, ViewHolder4_Iv_Width, ViewHolder4_Iv_Height);
    	}

        @Override
        public int getType() {
            return 3;
        }
    }

    /**
     * Wraps one small view in one of three roles, chosen by the constructor: holiday entry (text
     * only), image tile (cover image and check box, given a size), or solar-term block (icon and
     * name). Only the refreshView overload matching that role may be called, since the other
     * fields stay null.
     */
    public class IvHolder{

        public View curView;
        public CoverImageView iv;
        public CheckBox check;
        public TextView tv;
        public ImageView icon;
        public IvHolder(View curView){
            this.curView = curView;
            tv = (TextView) curView.findViewById(R.id.tv);
        }

        public IvHolder(View curView,int width, int height){
            this.curView = curView;
            iv = (CoverImageView) curView.findViewById(R.id.iv);
            check = (CheckBox) curView.findViewById(R.id.check);
            setImgSize(iv, width, height);
        }

        /**
         * The boolean only selects this overload; its value is not read.
         */
        public IvHolder(View curView, boolean isJieqi){
            this.curView = curView;
            icon = (ImageView) curView.findViewById(R.id.icon);
            tv = (TextView) curView.findViewById(R.id.name);
        }

        public void setImgSize(ImageView iv,int width, int height){
            ViewGroup.LayoutParams params = iv.getLayoutParams();
            params.width = width;
            params.height = height;
            iv.setLayoutParams(params);
        }

        public void refreshView(JieriUnit.JieriDay jieri){
            if(jieri == null){
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                curView.setVisibility(View.GONE);
            }else{
                // The holiday icon is drawn above the text as a top compound drawable.
                tv.setCompoundDrawablesWithIntrinsicBounds(0, jieri.iconResId, 0,0);// 设置图片不在底部对齐
                tv.setText(jieri.nameResId);
                curView.setVisibility(View.VISIBLE);
            }
        }

        public void refreshView(JieqiUnit.JieqiDay jieqi){
            if(jieqi == null){
                icon.setImageDrawable(null);
                tv.setText(null);
                curView.setVisibility(View.GONE);
            }else{
                icon.setImageResource(jieqi.iconResId);
                tv.setText(jieqi.nameResId);
                curView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Binds one image tile. A null model clears the image, the stored uri and the cover, and
         * hides the tile. Otherwise it loads the thumbnail when that file exists, else the
         * original path, and wires the check box and click for the current mode.
         */
        public void refreshView(final int position, final int rawPosition, final ImagesModel model){
            if(model == null){
                iv.setImageDrawable(null);
                iv.setTag(R.id.iv, null);
                iv.setCoverShow(false);
                curView.setVisibility(View.GONE);
            }else{
                if(curView.getVisibility() != View.VISIBLE){
                    curView.setVisibility(View.VISIBLE);
                }
                boolean thumbnailImgNull = true;
                if(!TextUtils.isEmpty(model.thumbnailPath)){
                    File thumbnailFile = new File(model.thumbnailPath);
                    if(thumbnailFile.exists()){
                        thumbnailImgNull = false;
                    }
                }
                String iconUri = "file://" + (thumbnailImgNull ? model.getPath() : model.thumbnailPath);
                // The uri last loaded into this view is kept under the R.id.iv tag. A recycled
                // view already showing the same image skips the reload, so scrolling back does not
                // flash an empty image.
                String oldUri = (String) iv.getTag(R.id.iv);
                if(oldUri == null || !oldUri.endsWith(iconUri)){
                    iv.setImageDrawable(null);
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    // A tile counts as square when width and height differ by no more than the
                    // doubled spacing. With a 300 width and a doubled spacing of 10, the one-image
                    // tile is 290 by 145 (rectangle), and the two-image tile is 135 by 125
                    // (square).
                    boolean isSquare = Math.abs(lp.width - lp.height) <= img_listview_item_iv_space_2;
                    mImageLoaderUtil.displayImage(iv, iconUri, isSquare ? mPhotoOtions : mPectanglePhotoOtions);
                    iv.setTag(R.id.iv, iconUri);
                }

                if (edit) {// 编辑功能
                    boolean isCheck = isCheck(model);
                    // The listener is detached before setChecked, so a recycled check box does not
                    // run the previous image's listener and change the selection while being
                    // bound.
                    check.setOnCheckedChangeListener(null);
                    check.setChecked(isCheck);
                    iv.setCoverShow(isCheck);
                    if (check.getVisibility() != View.VISIBLE) {
                        check.setVisibility(View.VISIBLE);
                    }

                    // set listener
                    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                            String path = model.getPath();
                            // Checking a path not yet in checkList adds it to checkList, the
                            // selection map and imagesModels and adds its size; the else branch
                            // removes it from all three and subtracts its size.
                            if (isChecked && !checkList.contains(path)) {
                                checkList.add(path);
                                mSelectedImageModelMap.put(path, model);
                                checkSize += model.getSize();
                                iv.setCoverShow(true);

                                imagesModels.add(model);
                            } else {
                                mSelectedImageModelMap.remove(path);
                                imagesModels.remove(model);

                                checkList.remove(model.getPath());
                                checkSize -= model.getSize();
                                iv.setCoverShow(false);
                            }
                            // Only the exact string "private" in is_private sends true to the
                            // collection listener; the path, checked state and index within the
                            // group are passed either way.
                            if(!CXUtil.isEmpty(model.is_private) && model.is_private.equals("private")){
                                CXLog.d(TAG," isCollection true");
                                mUiCollectionListener.isCollection(true, model.getImgPath(), isChecked, rawPosition, model);
                            }else {
                                CXLog.d(TAG," isCollection false");
                                mUiCollectionListener.isCollection(false, model.getImgPath(), isChecked, rawPosition, model);
                            }
                            sendUiSelectChanged();
                        }
                    });
                    // set listener end
                    curView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClick != null) {
                                // position is the group's row and rawPosition the image's index
                                // inside that group's items; both modes report the pair the same
                                // way.
                                mOnItemClick.onItemClick(position, rawPosition);
                            }
                        }
                    });
                } else {// 普通模式
                    iv.setCoverShow(false);
                    if (check.getVisibility() != View.GONE) {
                        check.setVisibility(View.GONE);
                    }
                    curView.setOnClickListener(new View.OnClickListener() {// preview
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClick != null) {
                                mOnItemClick.onItemClick(position, rawPosition);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Derives every tile size from the item width minus the doubled spacing. With a width of 300
     * and a doubled spacing of 10, the content width is 290, a small three-image tile is 86 by 76,
     * the large one is 194 by 162, and a multi-row tile is 86 by 86. Holders already inflated keep
     * their old sizes.
     */
    public void initIVWH(float itemViewWidth) {
        if (itemViewWidth <= 0) {
            CXLog.d(TAG, "initIVWH,itemViewWidth=",itemViewWidth);
            // A width of zero or less, such as before the list is laid out, falls back to 300 so
            // the sizes stay positive.
            itemViewWidth = 300;//假设值
        }
        CXLog.d(TAG, "initIVWH----|,itemViewWidth=",itemViewWidth);

        float contentWidth = itemViewWidth - img_listview_item_iv_space_2;

        ViewHolder1_Iv_Width = (int) Math.floor(contentWidth);
        ViewHolder1_Iv_Height = (int) Math.floor(contentWidth / 2);
        CXLog.d(TAG, "ViewHolder_1_Width,",ViewHolder1_Iv_Width,",ViewHolder_1_Height=",ViewHolder1_Iv_Height);

        ViewHolder2_Iv_Width = (int) Math.floor(contentWidth / 2 - img_listview_item_iv_space_2);
        ViewHolder2_Iv_Height = (int) Math.floor(ViewHolder2_Iv_Width - img_listview_item_iv_space_2);
        CXLog.d(TAG, "ViewHolder_2_Width,",ViewHolder2_Iv_Width,",ViewHolder_2_Height=",ViewHolder2_Iv_Height);

        ViewHolder3_1_Iv_Width = (int) Math.floor(contentWidth / 3 - img_listview_item_iv_space_2);
        ViewHolder3_1_Iv_Height = (int) Math.floor(ViewHolder3_1_Iv_Width - img_listview_item_iv_space_2);
        ViewHolder3_0_Iv_Width = (int) Math.floor(contentWidth - ViewHolder3_1_Iv_Width - img_listview_item_iv_space_2);
        ViewHolder3_0_Iv_Height = (int) Math.floor((ViewHolder3_1_Iv_Height*2) + img_listview_item_iv_space_2);
        CXLog.d(TAG, "ViewHolder_3_1_Width,",ViewHolder3_0_Iv_Width,",ViewHolder_3_1_Height=",ViewHolder3_0_Iv_Height,",ViewHolder_3_2_Width=",ViewHolder3_1_Iv_Width,",ViewHolder_3_2_Height=",ViewHolder3_1_Iv_Height);

        ViewHolder4_Iv_Width = (int) Math.floor(contentWidth / 3 - img_listview_item_iv_space_2);
        ViewHolder4_Iv_Height = (int) Math.floor(ViewHolder4_Iv_Width);
        CXLog.d(TAG, "ViewHolder_more_Width,",ViewHolder4_Iv_Width,",ViewHolder_more_Height=",ViewHolder4_Iv_Height);

        mItemViewWidth = itemViewWidth;
        CXLog.d(TAG, "initIVWH----|,mItemViewWidth=",mItemViewWidth);
        notifyDataSetChanged();
    }

    /**
     * These -1 defaults are set by field initializers, which Java runs before the constructor
     * body, so the values initIVWH writes from the constructor are not overwritten.
     */
    private int ViewHolder1_Iv_Width = -1;
    private int ViewHolder1_Iv_Height = -1;
    private int ViewHolder2_Iv_Width = -1;
    private int ViewHolder2_Iv_Height = -1;
    private int ViewHolder3_0_Iv_Width = -1;
    private int ViewHolder3_0_Iv_Height = -1;
    private int ViewHolder3_1_Iv_Width = -1;
    private int ViewHolder3_1_Iv_Height = -1;
    private int ViewHolder4_Iv_Width = -1;
    private int ViewHolder4_Iv_Height = -1;
}
