/*
 * Keeps an adapter's shown models, the ids the user selected and the size total of that selection
 * in step, and reports changes through a UIListener. The selected-id list belongs to the
 * constructor's caller and is cleared and filled in place, so it must be non-null. selectChanged
 * and refreshData adjust the total step by step, while sizeAll rebuilds it. notifyUI2SelectChanged
 * pushes size, the all-selected flag and count to the listener, and notifyUIDataCountChanged
 * pushes the item count. Subclasses supply the database delete and teardown.
 */
package com.cx.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.cx.base.model.BaseModel;
import com.cx.base.ui.UIListener;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class BaseSelectAdapter<T extends BaseModel> extends BaseAdapter {
	/**
	 * Uses the simple name of the runtime subclass, so log lines name the concrete adapter.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected Context mContext;
	protected List<T> mDataList = new ArrayList<>();
	/**
	 * Shared with the constructor's caller; getSelectedList returns this same list, not a copy.
	 */
	protected ArrayList<Long> mSelectedList = null;
	/**
	 * Sum of getSize over the selected models, kept in step by selectChanged, refreshData and
	 * sizeAll.
	 */
	protected long mSelectedSize = 0;
	protected int mFromFlag = -1;

	protected boolean mIsEdit =   false;
	protected boolean mAnimPlay =   false;

	protected UIListener mUIListener = null;
	protected boolean mIsUISelectedAll = false;
	
	/**
	 * Bound to the main looper, so posted list changes run on the UI thread.
	 */
	protected Handler mUiHandler = new Handler(Looper.getMainLooper());
	
    public BaseSelectAdapter(Context context, ArrayList<Long> selectedlist, int fromFlag, boolean bEdit, UIListener uil) {
        super();
        this.mSelectedList = selectedlist;

		mContext = context;
        mFromFlag = fromFlag;
		this.mIsEdit = bEdit;
		mUIListener = uil;
    }

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null?mDataList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list shifts.
		return position;
	}
	
	public ArrayList<Long> getSelectedList() {
		CXLog.d(TAG, "getSelectedList num="+this.mSelectedList.size());
		return mSelectedList;
	}
	
	public long getSelectedSize() {
		return mSelectedSize;
	}

    public abstract void  onDestroyFollowUi();

	/**
	 * Entering or leaving edit mode always drops the selection and the select-all flag; mAnimPlay
	 * flips only when edit mode is turned on.
	 */
	public void uiEdit(){
		mIsEdit = ! mIsEdit;
		if( mIsEdit ){
			mAnimPlay = !mAnimPlay;
		}
		mSelectedSize = 0;
        mSelectedList.clear();
		mIsUISelectedAll = false;
		notifyDataSetChanged();
		notifyUI2SelectChanged();
	}

	/**
	 * Toggles select-all. When on, every current model id is added and sizeAll recomputes the
	 * total from scratch; when off, the list is emptied and sizeAll yields 0.
	 */
	public void uiSelectedAll(){
		mIsUISelectedAll = !mIsUISelectedAll;
        mSelectedList.clear();
        if (mIsUISelectedAll) {
        	for(T model: mDataList){
        		mSelectedList.add( model._id );
        	}
        }
        sizeAll();
        notifyDataSetChanged();
		notifyUI2SelectChanged();
	}

	public boolean isSelectedAll(){
		return mIsUISelectedAll;
	}

    protected boolean isSelected(long id) {
        return mSelectedList.contains(id);
    }

   // 更新数据，相同路径则更新属性,不同则新添
   protected void refreshData(Map<String, List<T>> dataMaps){

	    // Items are matched by equalsPath against every existing model, so each incoming item
	    // costs a full pass over mDataList.
	    List<T> newAddList = new ArrayList<>();
	    boolean hasNewAdd = false;
    	Collection<List<T>> lists = dataMaps.values();
       	for(List<T> datas: lists){
       		for(T data : datas){
	    		boolean sameNew = false;
	    		for( T model :mDataList){
	    			if (!model.equalsPath(data)) {
						continue;
	    			}
	    			sameNew = true;
	    			// 相同且已选择需要改变所选大小
	    			if (mSelectedList.contains(model._id)) {
						// Keeps the total right when a selected item's size changes: 100
						// previously and 150 now adds 50.
						mSelectedSize += data.getSize() - model.getSize();
						hasNewAdd =true;
					}
	    			model.setAttrs(data);
	    			break;
	    		}
	    		if (!sameNew) {
					// An unmatched item whose id is already in the shared selected list adds its
					// full size.
					if (mSelectedList.contains(data._id)) {
						mSelectedSize += data.getSize();
						hasNewAdd =true;
					}

                    newAddList.add(data);
	    		}
	    	}
       	}

	    if (!newAddList.isEmpty()) {
		    this.mDataList.addAll(newAddList);

		    // 默认选择
		    if (mIsUISelectedAll) {
			    // While select-all is on, new items are selected through selectChanged, so the id
			    // list and the total grow with them.
			    for (T data : newAddList) {
				    selectChanged(data, true);

			    }
			    hasNewAdd = true;
		    }
		    notifyUIDataCountChanged();
	    }
	    // 刷新界面数据
       	notifyDataSetChanged();
	    // The listener hears about selection only when the selected set or total was touched.
	    if( hasNewAdd ){
		    notifyUI2SelectChanged();
	    }

    }
    
    public void setDataList(List<T> dataList){
		if(dataList != null){
			// Replacing the data resets the selection and the total, but mIsUISelectedAll is left
			// as it was; a null list changes nothing.
			mSelectedSize = 0;
			mSelectedList.clear();

			mDataList.clear();
			this.mDataList.addAll(dataList);
			notifyDataSetChanged();
		}
    }


    /////////////////////////notifyUI///////////////////////////////////////////////////////
    protected void notifyUI2SelectChanged(){
        // All-selected is reported when the counts are equal, so an empty list with nothing
        // selected reports true (0 == 0).
        int num = mSelectedList.size();
        mUIListener.selectChanged(mSelectedSize, num==mDataList.size(), num);
    }
    
    protected void notifyUIDataCountChanged(){
        mUIListener.dataCountChanged(mDataList.size());
    }
    
    //////////// proc data//////////////////////////////////////////////////////////////////////
	public void selectChanged(T model,boolean isSelect ){
		// Adjusts the total before the list and makes no duplicate check, so selecting the same
		// model twice adds its id and size twice.
		mSelectedSize +=  isSelect? model.getSize():-model.getSize();
		if(isSelect){
			CXLog.d(TAG, "selectChanged selectedid="+model._id);
			mSelectedList.add( model._id );
		}else{
			mSelectedList.remove( model._id );
		}
		CXLog.d(TAG, "selectChanged isSelected="+isSelect+", num="+mSelectedList.size());
    }

    /**
     * Rebuilds the total from scratch; selected ids with no matching model in mDataList add
     * nothing but stay in the list.
     */
    public long sizeAll(){
		mSelectedSize = 0;
        for(T data : mDataList) {
            if( mSelectedList.contains(data._id) ){
                  mSelectedSize += data.getSize();
            }
        }
		return mSelectedSize;
    }

	public boolean renameMode(T model,String name){
			return model.renameMode(mContext,name);
	}
 
	/**
	 * Removes the model by equals and refreshes on the caller's thread, and only after
	 * deleteModelForSyncDB reports success.
	 */
	public boolean deleteModel(T model){
		 boolean succ =  deleteModelForSyncDB(mContext,model);
		 if(succ){
			 mDataList.remove(model);
			 notifyDataSetChanged();
			 notifyUIDataCountChanged();
		 }
		 return succ;
	}

	/**
	 * Searches a copy of the list. The database delete runs on the caller's thread; only if it
	 * succeeds is the list removal posted to the main thread, so this returns true before the
	 * item leaves the list.
	 */
	public boolean deleteModel( long trueFileId){
		List<T> models = new ArrayList<>();
		models.addAll( mDataList );
		boolean succ = false;
		T findModel = null;
		for(T model: models){
			if( trueFileId == model._id){
				findModel = model;
				break;
			}
		}
		if( findModel != null && deleteModelForSyncDB(mContext, findModel) ){
			succ = true;
			mUiHandler.post(new DeleteRunnable(findModel));
		}
		return succ;
	}


	/**
	 * Removal runs later on the main thread, so the item can still be in mDataList until the
	 * posted run executes.
	 */
	private class DeleteRunnable implements Runnable{
		private T mDelMode = null;

		public DeleteRunnable(T model){
			this.mDelMode = model;
		}

		@Override
		public void run() {
			mDataList.remove(mDelMode);
			notifyDataSetChanged();
			notifyUIDataCountChanged();
		}
	}

	/**
	 * When this returns false, both deleteModel variants leave the list unchanged.
	 */
	public  abstract boolean deleteModelForSyncDB(Context context, T model);

	public  boolean isEdit(){
		return mIsEdit;
	}

	/**
	 * A null type skips the event; the count argument is written under the time key of the
	 * load_begin record.
	 */
	protected final void logLoadStart(String type, String area,long count){
		if( type == null ){
			return;
		}
		JSONObject o = new JSONObject();
		try {
			o.put( "time" , count);
			o.put( "type" , type );
			o.put( "area", area );
			CXMyLog.debugJson( "load_begin", o  );
		} catch (JSONException e) {
			CXLog.e(TAG,"logInfoStart,ex:", e);
		}
	}
	
	/**
	 * Writes a load_end record with elapsed time, type, area and item count; a JSON failure is
	 * logged, not thrown.
	 */
	protected final void logLoadEnd(String type,String area,long useTime,int loadSize){
		
		if( type == null ){
			return;
		}
		JSONObject o = new JSONObject();
		try {
			o.put( "time" , useTime );
			o.put( "type" , type );
			o.put( "area", area );
			o.put( "count", loadSize );
			CXMyLog.debugJson( "load_end", o  );
		} catch (JSONException e) {
			CXLog.e(TAG,"logInfoStart,ex:", e);
		}
	}

}
