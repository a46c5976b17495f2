/*
 * Keeps a list adapter's data and a selection held as three pieces of state that must move
 * together: the selected path list, a path-to-ImagesModel map and a running total of sizes. The
 * methods that select, deselect, toggle edit mode or select everything change all three, and most
 * then call notifyUI2SelectChanged. That call recomputes the select-all flag by comparing counts
 * and reports size, flag and count to the UIListener. The refreshData overloads merge incoming
 * models into the data list by path, correcting the total for selected items, and
 * refreshDeleteData removes models by path. Subclasses supply the views, database deletion and
 * teardown.
 */
package com.cx.module.photo.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.cx.base.model.BaseModel;
import com.cx.base.ui.UIListener;
import com.cx.base.widgets.HjLoadingDialog;
import com.cx.module.data.model.ImagesModel;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片选择适配器的基类
 */
public abstract class BasePhotoSelectorAdapter<T extends BaseModel> extends BaseAdapter
{

    /** 上下文 */
    protected Context mContext;

    /** 数据源的LIST */
    protected ArrayList<T> mDataList = new ArrayList<T>();

    /** 被选中的路径集合 */
    protected ArrayList<String> mSelectedList = new ArrayList<String>();

    /**
     * Path-to-model map kept in step with mSelectedList; models are cast to ImagesModel on
     * insertion, so every T stored here must be an ImagesModel at runtime or a ClassCastException
     * is thrown.
     */
    protected HashMap<String, ImagesModel> mSelectedModelHashMap = new HashMap<String, ImagesModel>();

    /** 选中的大小 */
    protected long mSelectedSize = 0;

    /** 来自哪个Activity */
    protected int mFromFlag = -1;

    /** 是否是编辑 */
    protected boolean mIsEdit = false;

    /** 动画是否要播放 */
    protected boolean mAnimPlay = false;

    /** 用于通知Activity更新UI的接口 */
    protected UIListener mUIListener = null;

    /** UI是否全选中 */
    protected boolean mIsUISelectedAll = false;

    /** 是否允许刷新 */
    public AtomicBoolean mCanRefresh = new AtomicBoolean(true);

    /** UI线程 */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by uiSelectedAll and set to null once dismissed, so each select-all run
     * builds a fresh dialog from the Context it is given.
     */
    private HjLoadingDialog loadingDialog;

    /** 打印标识 */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 构造
     * 
     * @param context
     *            上下文
     * @param selectedList
     *            被选中的路径集合
     * @param fromFlag
     *            从哪个地方来的
     * @param isEdit
     *            是否是编辑状态
     * @param uiListener
     *            更新UI的监听器
     */
    public BasePhotoSelectorAdapter(Context context,
            ArrayList<String> selectedList, int fromFlag, boolean isEdit,
            UIListener uiListener)
    {
        // A null list keeps the empty default; a non-null list is kept by reference, so the
        // caller's list and this adapter's selection are the same object from here on.
        if (selectedList != null)
        {
            mSelectedList = selectedList;
        }
        mContext = context;
        mFromFlag = fromFlag;
        mIsEdit = isEdit;
        mUIListener = uiListener;
	}

	/**
	 * 获取数据源LIST
	 * 
	 * @return
	 */
	public ArrayList<T> getDataList()
	{
		return mDataList;
	}

	/**
	 * A null argument is ignored. Otherwise the contents are copied into the existing list, and
	 * the selection is left as is, so paths missing from the new data stay selected.
	 */
	public void setDataList(ArrayList<T> dataList)
	{
		if (dataList != null)
		{
			mDataList.clear();
			mDataList.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 返回所有被选中的路径
	 * 
	 * @return
	 */
	public ArrayList<String> getSelectedList()
	{
        // Returns the live list, so changes made by the caller change the selection without
        // updating the map or the size.
        CXLog.d(TAG, "getSelectedList num=" + mSelectedList.size());
		return mSelectedList;
	}
	/**
	 * 返回所有被选中的model
	 * 
	 * @return
	 */
	public ArrayList<ImagesModel> getSelectedModelList()
	{
		// Order follows HashMap iteration, not the order in which items were selected.
		ArrayList<ImagesModel> list=new ArrayList<>();
		for (Map.Entry<String, ImagesModel> entry : mSelectedModelHashMap.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}

	/**
	 * 设置被选中的路径
	 * 
	 * @param selectedList
	 * 
	 */
	public void setSelectedList(ArrayList<String> selectedList)
	{
		if (selectedList == null)
		{
			return;
		}
		// The path list is replaced, and mSelectedModelHashMap and mSelectedSize are rebuilt from
		// the loaded data.
		this.mSelectedList = selectedList;
		mSelectedModelHashMap.clear();
		// Only paths that match a loaded model get a map entry; a path with no model stays in
		// mSelectedList but adds no size.
		for (T model : path2Model(selectedList, mDataList))
		{
			mSelectedModelHashMap.put(model.getPath(), (ImagesModel) model);
		}
		// Sums the sizes of loaded items whose path is selected, e.g. two selected items of 100
		// and 250 give 350.
		selectAllSize(mDataList);
		notifyUI2SelectChanged();
	}

	/**
	 * 取消所有的选择
	 */
	public void clearSelectedAll()
	{
		mSelectedList.clear();
		mSelectedModelHashMap.clear();
		mSelectedSize = 0;
		notifyUI2SelectChanged();
	}

	/**
	 * 获取选中所占的空间大小
	 * 
	 * @return
	 */
	public long getSelectedSize()
	{
		return mSelectedSize;
	}

	/**
	 * 已经在UI线程了做相应的显示隐藏编辑
	 */
	public void uiEdit()
	{
		// Switching edit mode in either direction drops the whole selection; mAnimPlay flips only
		// when entering edit mode.
		mIsEdit = !mIsEdit;
		if (mIsEdit)
		{
			mAnimPlay = !mAnimPlay;
		}
		mSelectedSize = 0;
		mSelectedList.clear();
		mSelectedModelHashMap.clear();
		notifyUI2SelectChanged();
	}

	/**
	 * 将路径转化为model
	 * @param path
	 * @param dataList
	 * @return
	 */
	public ArrayList<T> path2Model(ArrayList<String> path, List<T> dataList)
	{
		// Returns null if either argument is null. Matches follow the order of path, and a path
		// matching several models adds each of them.
		if (path==null || dataList == null)
		{
			return null;
		}
		ArrayList<T> list = new ArrayList<T>();
		for (String p : path)
		{
			for (T t : dataList)
			{
				if (t.getPath().equals(p))
				{
					list.add(t);
				}
			}
		}
		return list;
	}

	/**
	 * 已经在UI线程了
	 */
	public void uiSelectedAll(Context act)
	{
		// Works as a toggle: when everything is already selected it clears the selection,
		// otherwise it selects every loaded item asynchronously.
		if (mIsUISelectedAll)
		{
			clearSelectedAll();
		}
		else
		{
			if (loadingDialog == null)
			{
				loadingDialog = new HjLoadingDialog(act);
			}
			loadingDialog.show();
			//全选期间禁止刷新
			mCanRefresh.set(false);
			// The snapshot keeps the background loop off mDataList while the UI thread may change
			// it; mCanRefresh stays false until onPostExecute so callers can hold off refreshing.
			final ArrayList<T> list = new ArrayList<T>(mDataList);
			new AsyncTask<Void, Void, Void>()
			{
				private final ArrayList<String> allPaths = new ArrayList<String>();
				private final HashMap<String, ImagesModel> allModels = new HashMap<String, ImagesModel>();
				private long allSize = 0;

				@Override
				protected Void doInBackground(Void... voids)
				{
					// Runs off the UI thread and writes only the task's own fields; the shared
					// selection state is written in onPostExecute on the UI thread.
					for (BaseModel baseModel : list)
					{
						allPaths.add(baseModel.getPath());
						ImagesModel imagesModel = (ImagesModel) baseModel;
						allModels.put(baseModel.getPath(), imagesModel);
						allSize = allSize + baseModel.getSize();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoids)
				{
					super.onPostExecute(aVoids);
					// Replaces the whole selection with the snapshot, so items added to mDataList
					// after the snapshot are left out and the count-based select-all flag then
					// comes out false.
					mSelectedList.clear();
					mSelectedList.addAll(allPaths);
					mSelectedModelHashMap.clear();
					mSelectedModelHashMap.putAll(allModels);
					mSelectedSize = allSize;
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					notifyUI2SelectChanged();
					mCanRefresh.set(true);
				}
			}.execute();
		}
	}

	/**
	 * 通知UI和适配器选择状态被改变了
	 */
	public void notifySelectChange()
	{
		notifyDataSetChanged();
		notifyUI2SelectChanged();
	}

	public boolean isSelectedAll()
	{
		return mIsUISelectedAll;
	}

	/**
	 * 是否选中
	 * 
	 * @param info
	 * @return
	 */
	public boolean isSelected(String info)
	{
		return mSelectedList.contains(info);
	}

	/**
	 * 刷新一下表
	 * 
	 * @param listMap
	 */
	protected void refreshData(Map<String, List<T>> listMap)
	{
		// Set when a selected item's size changes or new items are selected; only then is the
		// selection listener notified.
		boolean isNeedMang = false;
		ArrayList<T> addList = new ArrayList<T>();
		for (List<T> list : listMap.values())
		{
			for (T newModel : list)
			{
				boolean isFound = false;
				for (T model : mDataList)
				{
					// The first model with the same path is updated in place and the search stops;
					// if it is selected, the size difference is applied, e.g. a selected item
					// growing from 100 to 150 adds 50.
					if (model.equalsPath(newModel))
					{
						if (mSelectedList.contains(model.getPath()))
						{
							isNeedMang = true;
							mSelectedSize += newModel.getSize() - model.getSize();
						}
						model.setAttrs(newModel);
						isFound = true;
						break;
					}
				}
				if (!isFound)
				{
					// A new model whose path was already selected adds its size, but no map entry
					// is created for it.
					if (mSelectedList.contains(newModel.getPath()))
					{
						mSelectedSize += newModel.getSize();
						isNeedMang = true;
					}
					addList.add(newModel);
				}
			}
		}

		if (!addList.isEmpty())
		{
			mDataList.addAll(addList);
			// While everything is selected, new items are selected too, so the select-all state
			// holds after the merge.
			if (mIsUISelectedAll)
			{
				isNeedMang = true;
				for (T tmpModel : addList)
				{
					selectChanged(tmpModel, true);
				}
			}
			notifyUIDataCountChanged();
		}

		// 刷新一下
		notifyDataSetChanged();

		if (isNeedMang)
		{
			notifyUI2SelectChanged();
		}
	}

	/**
	 * 刷新一下表
	 * 
	 * @param modelList
	 */
	public void refreshData(ArrayList<T> modelList)
	{
		boolean isNeedMang = false;
		ArrayList<T> addList = new ArrayList<T>();
		// Same merge as the Map overload, over a single list.
		for (T newModel : modelList)
		{
			boolean isFound = false;
			for (T model : mDataList)
			{
				if (model.equalsPath(newModel))
				{
					if (mSelectedList.contains(model.getPath()))
					{
						isNeedMang = true;
						mSelectedSize += newModel.getSize() - model.getSize();
					}
					model.setAttrs(newModel);
					isFound = true;
					break;
				}
			}
			if (!isFound)
			{
				if (mSelectedList.contains(newModel.getPath()))
				{
					mSelectedSize += newModel.getSize();
					isNeedMang = true;
				}
				addList.add(newModel);
			}
		}

		if (!addList.isEmpty())
		{
			mDataList.addAll(addList);
			if (mIsUISelectedAll)
			{
				isNeedMang = true;
				for (T tmpModel : addList)
				{
					selectChanged(tmpModel, true);
				}
			}
			notifyUIDataCountChanged();
		}

		// 刷新一下
		notifyDataSetChanged();

		if (isNeedMang)
		{
			notifyUI2SelectChanged();
		}
	}

	/**
	 * 从数据源中移除已删除的数据
	 * 
	 * @param deleteList
	 */
	public void refreshDeleteData(ArrayList<T> deleteList)
	{
		if (deleteList == null || deleteList.size() == 0)
		{
			return;
		}
		// count shrinks with each removal so the bound matches the list. Only the first match per
		// item is removed, and a removed path is dropped from the selection.
		int count = mDataList.size();
		for (T model : deleteList)
		{
			for (int i = 0; i < count; i++)
			{
				// Matches by path string, not by object identity.
				if (model.getPath().equals(mDataList.get(i).getPath()))
				{
					T removed = mDataList.remove(i);
					// List.remove returns true only if the path was selected, so the size is only
					// subtracted for selected items.
					if (mSelectedList.remove(removed.getPath()))
					{
						mSelectedModelHashMap.remove(removed.getPath());
						mSelectedSize = mSelectedSize - removed.getSize();
					}
					count--;
					break;
				}
			}
		}
		// Data, count and selection listeners are all notified, since a removal can change all
		// three.
		notifyDataSetChanged();
		notifyUIDataCountChanged();
		notifyUI2SelectChanged();
	}

	/**
	 * 选中的变化，返回是否新选中
	 * 
	 * @param model
	 * @param isCheck
	 */
	public Boolean check(final T model, boolean isCheck)
	{
		// Returns true only when the path was not selected yet. Every other call removes the path
		// and subtracts the model's size if it was selected.
		if (isCheck && !mSelectedList.contains(model.getPath()))
		{
			mSelectedModelHashMap.put(model.getPath(), (ImagesModel) model);
			mSelectedList.add(model.getPath());
			mSelectedSize = mSelectedSize + model.getSize();
			return true;
		}
		mSelectedModelHashMap.remove(model.getPath());
		// remove returns false when the path was not selected, which keeps the size from being
		// subtracted twice.
		if (mSelectedList.remove(model.getPath()))
		{
			mSelectedSize = mSelectedSize - model.getSize();
		}
		return false;
	}

	/**
	 * [仅改变内部数据,不通知UI]刷新选中的列表，注意，这里不会去刷新UI，需要UI自己刷新
	 * 
	 * @param newSelectedList
	 *            新的选中列表
	 */
	public void updateSelectListNoUI(ArrayList<String> newSelectedList)
	{
		// Rebuilds from scratch; unlike setSelectedList, paths with no loaded model are dropped,
		// and the contains check counts a repeated path once.
		mSelectedList.clear();
		mSelectedModelHashMap.clear();
		mSelectedSize = 0;

		ArrayList<T> modelList = path2Model(newSelectedList, getDataList());
		for (T model : modelList)
		{
			if (!mSelectedList.contains(model.getPath()))
			{
				ImagesModel imagesModel = (ImagesModel) model;
				mSelectedModelHashMap.put(model.getPath(), imagesModel);
				mSelectedList.add(model.getPath());
				mSelectedSize += model.getSize();
			}
		}
	}

	/**
	 * 通知UI更新 已经在UI线程了
	 */
	protected void notifyUI2SelectChanged()
	{
		int selectLen = mSelectedList.size();
		int listLen = mDataList.size();
		// Count-based, not membership-based: with no data and no selection, 0 == 0 makes the flag
		// true.
		mIsUISelectedAll = selectLen == listLen;
		if (mUIListener != null)
		{
			mUIListener.selectChanged(mSelectedSize,
					mSelectedList.size() == mDataList.size(), mSelectedList.size());
		}
		notifyDataSetChanged();
	}

	/**
	 * 通知UI更新 已经在UI线程了
	 */
	protected void notifyUIDataCountChanged()
	{
		if (mUIListener != null)
		{
			mUIListener.dataCountChanged(mDataList.size());
		}
	}

	/**
	 * 改变状态 已经在UI线程了
	 * 
	 * @param model
	 * @param isSelected
	 */
	public void selectChanged(T model, boolean isSelected)
	{
		// No membership test is made, so callers must pass only a model whose state really
		// changes, or the size and the path list drift.
		mSelectedSize = isSelected ? mSelectedSize + model.getSize() : mSelectedSize
			- model.getSize();
		if (isSelected)
		{
            CXLog.d(TAG, "selectChanged selectedid=" + model.getPath());
			mSelectedModelHashMap.put(model.getPath(), (ImagesModel) model);
			mSelectedList.add(model.getPath());
		}
		else
		{
			mSelectedModelHashMap.remove(model.getPath());
			mSelectedList.remove(model.getPath());
		}
        CXLog.d(TAG, "selectChanged isSelected=" + isSelected + ", num=" + mSelectedList.size());
	}


	/**
	 * 计算选中项的总大小
	 */
	public long selectAllSize(ArrayList<T> list)
	{
		// Resets and recomputes the stored total from the given list, and also returns it.
		mSelectedSize = 0;
		for (T model : list)
		{
			if (mSelectedList.contains(model.getPath()))
			{
				CXLog.d(TAG," mode._id = "+model._id);
				mSelectedSize = mSelectedSize + model.getSize();
			}
		}
		return mSelectedSize;
	}

	/**
	 * 重命名 默认实现
	 * 
	 * @param model
	 * @param newName
	 */
	public boolean renameMode(T model, String newName)
	{
		return model.renameMode(mContext, newName);
	}

	/**
	 * 删除了文件删除掉表中数据
	 * 
	 * @return
	 */
	public abstract boolean deleteModelForSyncDB(Context context, T model);

	/**
	 * 不中断UI直接删除
	 * 
	 * @param models
	 */
	public void removeSelectDataOnUI(List<T> models)
	{
		// removeAll relies on the models' equals. The whole selection is cleared, not only the
		// removed items.
		mDataList.removeAll(models);
		mSelectedSize = 0;
		mSelectedList.clear();
		mSelectedModelHashMap.clear();
		notifyUIDataCountChanged();
		notifyUI2SelectChanged();
	}

	public abstract void onDestroyFollowUi();

	/**
	 * 是否是编辑状态
	 * 
	 * @return
	 */
	public boolean isEdit()
	{
		return mIsEdit;
	}

	/**
	 * 标记为编辑
	 * 
	 * @param isEdit
	 *            是否是编辑
	 */
	public void setEdit(Boolean isEdit)
	{
		mIsEdit = isEdit;
	}

	/**
	 * 打印加载开始信息
	 * 
	 * @param type
	 *            文件格式
	 * @param area
	 *            数据所在区域
	 */
	protected final void logLoadStart(String type, String area, long time)
	{
		// A null type skips logging; a null area is still written.
		if (type == null)
		{
			return;
		}
		JSONObject object = new JSONObject();
		try
		{
			object.put("time", time);
			object.put("type", type);
			object.put("area", area);
			CXMyLog.debugJson("load_begin", object);
		}
		catch (JSONException ex)
		{
            CXLog.e(TAG, "logInfoStart,ex:", ex);
		}
	}

	/**
	 * 打印加载结束信息
	 * 
	 * @param type
	 *            文件格式
	 * @param area
	 *            数据所在区域
	 * @param count
	 *            数据所在区域的数量
	 */
	protected final void logLoadEnd(String type, String area, long time, int count)
	{
		if (type == null)
		{
			return;
		}
		JSONObject object = new JSONObject();
		try
		{
			object.put("time", time);
			object.put("type", type);
			object.put("area", area);
			object.put("count", count);
			CXMyLog.debugJson("load_end", object);
		}
		catch (JSONException ex)
		{
            CXLog.e(TAG, "logInfoStart,ex:", ex);
		}
	}

}
