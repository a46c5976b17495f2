/*
 * Drives a grouped selection list: mixedData merges a map of group name to items into
 * showGroupList and carries earlier selections over by group name. Each GroupItemData holds its
 * items, selected ids and selected size, while the adapter keeps running totals in
 * mSelectedGroupCount and mSelectedGroupSize; group and item operations adjust these step by step,
 * and reComputeSize rebuilds them from the groups. A ChooseSubAdapter edits one group's lists in
 * place, reports each change through mGroupSubUIListener, and backToGroup merges the group back.
 * Subclasses supply getView, createSubAdapter and the storage delete.
 */
package com.cx.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cx.base.model.BaseModel;
import com.cx.base.ui.UIListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组选择的适配器
 */
public abstract class BaseSelectGroupAdapter<T extends BaseModel> extends BaseAdapter {
    protected Context mContext;
    protected int mFromFlag;//标识从哪里来的
    /**
     * Earlier selections keyed by group name; the constructor replaces this empty map with its
     * argument, which may be null, and mixedData checks for that.
     */
    protected HashMap<String, ArrayList<Long>> lastSelectHashMap = new HashMap<String, ArrayList<Long>>();
    protected ArrayList<GroupItemData<T>> showGroupList = new ArrayList<GroupItemData<T>>();
    public UIGroupListener<T> mUIGroupListener;
    protected boolean mIsEdit;
    protected long mSelectedGroupSize = 0;//选中的总大小
    protected int mSelectedGroupCount = 0;//选中的总条数
    /**
     * Bound to the main looper so posted deletes run on the thread that owns the list views.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * While set, mixedData also selects each new unselected item it adds, so the select-all state
     * holds across reloads.
     */
    private boolean mIsUISelectedAll = false;
    protected boolean mAnimPlay = false;

    public BaseSelectGroupAdapter(Context mContext, HashMap<String, ArrayList<Long>> lastSelectHashMap,
                                  int mFromFlag, boolean mIsEdit, UIGroupListener<T> mUIGroupListener) {
        this.mContext = mContext;
        this.lastSelectHashMap = lastSelectHashMap;
        this.mFromFlag = mFromFlag;
        this.mIsEdit = mIsEdit;
        this.mUIGroupListener = mUIGroupListener;
    }

    @Override
    public int getCount() {
        return showGroupList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when groups are removed or reordered.
        return position;
    }

    @Override
    public GroupItemData<T> getItem(int position) {
        return showGroupList.get(position);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * 将数据按组合并到展示列表中
     */
    protected void mixedData(Map<String, List<T>> dataMap) {
        // New groups take their earlier selection from the current groups, or else from
        // lastSelectHashMap, both keyed by group name, so selections survive a reload.
        HashMap<String, ArrayList<Long>> selectMap = new HashMap<String, ArrayList<Long>>();
        // Entries from current groups are put after the saved map, so for the same name the live
        // selection replaces the saved one.
        if (lastSelectHashMap != null) {
            selectMap.putAll(lastSelectHashMap);
        }
        for (GroupItemData<T> groupItem : showGroupList) {
            selectMap.put(groupItem.groupName, new ArrayList<Long>(groupItem.selectList));
        }
        // Totals restart at zero because the per-item merge below adds each selected item's size
        // and count again.
        showGroupList.clear();
        mSelectedGroupCount = 0;
        mSelectedGroupSize = 0;
        boolean datachange = false;
        for (Map.Entry<String, List<T>> entry : dataMap.entrySet()) {
            String dataMapgroupName = entry.getKey();
            List<T> dataList = entry.getValue();
            // The list was just cleared, so a match here can only be a group added earlier in this
            // same loop.
            GroupItemData<T> content = getGroupItemDataByGroupName(dataMapgroupName);
            if (content == null) {
                content = new GroupItemData<T>();
                content.groupName = dataMapgroupName;
                content.dataList = new ArrayList<T>();
                ArrayList<Long> lastSelect = selectMap.get(content.groupName);
                if (lastSelect != null) {
                    content.selectList.addAll(lastSelect);
                }
                showGroupList.add(content);
            }

            for (int i = 0; i < dataList.size(); i++) {
                boolean change = mixedData(content, dataList.get(i));
                if (!datachange && change) {
                    datachange = true;
                }
            }
            if (datachange) {
                notifyUIDataCountChanged();
                notifyUI2SelectChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 子类可能要复写的数据方法，如判断路径和size
     */
    protected boolean mixedData(GroupItemData<T> content, T model) {
        boolean result = false;
        boolean change = content.selectList.contains(model._id);
        if (change) {
            Iterator<T> it1 = content.dataList.iterator();
            boolean exist = false;
            while (it1.hasNext()) {
                BaseModel bm = it1.next();
                if (!bm.equalsPath(model)) {
                    continue;
                }

                exist = true;
                // Example: an old entry of 100 bytes and a new one of 120 give addSize 20, added
                // to both the adapter total and the group size; the count stays unchanged because
                // the item was already counted.
                long addSize = model.getSize() - bm.getSize();
                mSelectedGroupSize += addSize;
                content.size += addSize;
                bm.setAttrs(model);
                result = true;
                break;
            }
            if (!exist) {
                mSelectedGroupSize += model.getSize();
                mSelectedGroupCount++;
                content.size += model.getSize();
                content.dataList.add(model);
                result = true;
            }
        } else {
            content.dataList.add(model);
            if (mIsUISelectedAll) {
                mSelectedGroupSize += model.getSize();
                mSelectedGroupCount++;
                content.selectList.add(model._id);
                content.size += model.getSize();
                result = true;
            }
        }

        return result;
    }

    /**
     * A group counts as selected when at least one of its items is selected, not only when all
     * are.
     */
    protected boolean isSelectGroupItem(GroupItemData<T> gid) {
        return gid.getCount() > 0;
    }

    /**
     * Selects or clears a whole group and moves the adapter totals by the group's change, then
     * notifies the listener and the list.
     */
    protected void selectGroupItem(GroupItemData<T> groupItemData, boolean sl) {
        if (sl) {
            if (!groupItemData.isAllSelect()) {
                int oldSelectedCount = groupItemData.getCount();
                long oldSelectedgroupSize = groupItemData.size;
                groupItemData.allSelect(sl);
                // Example: totals of 7 items and 1000 bytes, group with 2 selected of 5 at 300
                // bytes, all 5 summing to 900: count becomes 7 - 2 + 5 = 10 and size 1000 - 300 +
                // 900 = 1600.
                mSelectedGroupCount = mSelectedGroupCount - oldSelectedCount + groupItemData.getCount();
                mSelectedGroupSize = mSelectedGroupSize - oldSelectedgroupSize + groupItemData.size;
            }
        } else {
            if (groupItemData.getCount() > 0 || groupItemData.size > 0) {
                mSelectedGroupCount -= groupItemData.getCount();
                mSelectedGroupSize -= groupItemData.size;
                groupItemData.allSelect(sl);
                // Negative totals mean the running counters drifted from the groups, so they are
                // rebuilt from each group's own lists.
                if (mSelectedGroupCount < 0 || mSelectedGroupSize < 0) {
                    reComputeSize();
                }
            }
        }
        notifyUI2SelectChanged();
        notifyDataSetChanged();
    }

    public boolean isSelectedAll() {
        return mIsUISelectedAll;
    }

    /**
     * Toggles the select-all flag and applies it to every group, so calling it twice returns to
     * the cleared state.
     */
    public void uiSelectedAll() {
        mIsUISelectedAll = !mIsUISelectedAll;
        for (GroupItemData<T> item : showGroupList) {
            selectGroupItem(item, mIsUISelectedAll);
        }
    }

    /**
     * Unlike uiSelectedAll, sets the flag to the given value, so repeated calls with the same
     * value do not flip it.
     */
    public void selectAll(boolean isAllSelect) {
        mIsUISelectedAll = isAllSelect;
        for (GroupItemData<T> item : showGroupList) {
            selectGroupItem(item, mIsUISelectedAll);
        }
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    /**
     * Entering edit mode only flips the animation flag; leaving it drops every selection in all
     * groups and resets the totals and the select-all flag.
     */
    public void uiEdit() {
        mIsEdit = !mIsEdit;
        if (mIsEdit) {
            mAnimPlay = !mAnimPlay; // 点击编辑时更新当前动画状态
        } else {
            mSelectedGroupCount = 0;
            mSelectedGroupSize = 0;
            mIsUISelectedAll = false;
            for (GroupItemData<T> groupItemData : showGroupList) {
                groupItemData.size = 0;
                groupItemData.selectList.clear();
            }
        }
        notifyDataSetChanged();
        notifyUI2SelectChanged();
    }

    public void notifyUI2SelectChanged() {
        // Counts come from getSelectCount, which sums the groups directly, not from the running
        // totals; index 1 is the size and index 0 the count.
        mUIGroupListener.selectChanged(getSelectCount()[1], isSelectAllGroup(), getSelectCount()[0]);
    }

    /**
     * 是否全部都选了
     */
    protected boolean isSelectAllGroup() {
        for (GroupItemData<T> groupItem : showGroupList) {
            if (!groupItem.isAllSelect()) {
                return false;
            }
        }
        return true;
    }

    protected void notifyUIDataCountChanged() {
        mUIGroupListener.dataCountChanged(showGroupList.size());
    }

    /**
     * 从子列表返回分组时，更新分组及选中统计
     */
    public void backToGroup(GroupItemData<T> newGroupItem, ChooseSubAdapter<T> adapter, boolean deleteForReAnalyse) {
        if (deleteForReAnalyse) {
            GroupItemData<T> groupItem = adapter.getGroupItemData();
            if (groupItem.dataList.isEmpty()) {
                showGroupList.remove(groupItem);
            }
            reComputeSize();
        } else {

            GroupItemData<T> oldGroupItem = adapter.mGroupItemData;
            int index = showGroupList.indexOf(oldGroupItem);
            if (index < 0) {
                showGroupList.add(newGroupItem);
            } else {
                showGroupList.remove(index);//先移除旧的
                showGroupList.add(index, newGroupItem);//再加入选择后的
            }
            // Example: old group 3 items at 600 bytes, new group 5 items at 800 bytes adds 2 to
            // the count and 200 to the size.
            mSelectedGroupCount += newGroupItem.getCount() - oldGroupItem.getCount();
            mSelectedGroupSize += newGroupItem.size - oldGroupItem.size;
        }
        notifyUI2SelectChanged();
        notifyUIDataCountChanged();
        notifyDataSetChanged();
    }

    /**
     * 重新计算选中的条数和大小
     */
    protected void reComputeSize() {
        mSelectedGroupCount = 0;
        mSelectedGroupSize = 0;
        for (GroupItemData<T> groupItem : showGroupList) {
            // The count uses each group's selected id list size, matching GroupItemData.getCount.
            mSelectedGroupCount += groupItem.selectList.size();
            mSelectedGroupSize += groupItem.size;
        }
    }

    /**
     * Linear scan by name; returns the first match or null when no group has that name.
     */
    public GroupItemData<T> getGroupItemDataByGroupName(String groupName) {
        for (GroupItemData<T> gid : showGroupList) {
            if (gid.groupName.equals(groupName)) {
                return gid;
            }
        }
        return null;
    }


    /*******************
     * getter
     *******************/
    public long getSelectedGroupSize() {
        return mSelectedGroupSize;
    }

    public int getSelectedGroupCount() {
        return mSelectedGroupCount;
    }

    /**
     * The lists placed in the map are the groups' own selectList objects, so later edits to them
     * reach the adapter.
     */
    public HashMap<String, ArrayList<Long>> getSelectedMap() {
        HashMap<String, ArrayList<Long>> result = new HashMap<String, ArrayList<Long>>();
        for (GroupItemData<T> groupItem : showGroupList) {
            if (groupItem.getCount() > 0) {
                result.put(groupItem.groupName, groupItem.selectList);
            }
        }
        return result;
    }

    public List<T> getSelectDataList() {
        List<T> result = new ArrayList<T>();
        for (GroupItemData<T> groupItem : showGroupList) {
            if (groupItem.getCount() > 0) {
                result.addAll(groupItem.getSelectDataList());
            }
        }
        return result;
    }

    public Map<String, List<T>> getSelectMap() {
        // A LinkedHashMap keeps the groups in display order; groups with nothing selected are left
        // out.
        Map<String, List<T>> result = new LinkedHashMap<String, List<T>>();
        for (GroupItemData<T> groupItem : showGroupList) {
            if (groupItem.getCount() > 0) {
                result.put(groupItem.groupName, groupItem.getSelectDataList());
            }
        }
        return result;
    }

    public long[] getSelectCount() {
        long selectedCount = 0, selectSize = 0;
        for (GroupItemData<T> groupItem : showGroupList) {
            selectedCount += groupItem.getCount();
            selectSize += groupItem.size;
        }
        return new long[]{selectedCount, selectSize};
    }

    protected abstract ChooseSubAdapter<T> createSubAdapter(GroupItemData<T> itemData, GroupSubUIListener<T> subUIListener);

    /**
     * One group: its name, all its items, the ids of selected items and the summed size of those
     * items; size must be kept in step with selectList by whoever changes either.
     */
    public static class GroupItemData<T extends BaseModel> {
        public String groupName;
        public long size = 0;//选中的大小
        public ArrayList<Long> selectList = new ArrayList<Long>();//选中的
        public ArrayList<T> dataList = new ArrayList<T>();//总数据

        public int getCount() {
            return selectList.size();
        }

        public boolean isAllSelect() {
            // Compares sizes only, so it is true for an empty group and relies on selectList
            // holding no duplicate or foreign ids.
            return selectList.size() == dataList.size();
        }

        /**
         * Rebuilds selection from dataList, so afterwards size and selectList always match the
         * items; false leaves both empty.
         */
        public void allSelect(boolean sl) {
            size = 0;
            selectList.clear();
            if (sl) {
                for (T data : dataList) {
                    size += data.getSize();
                    selectList.add(data._id);
                }
            }
        }

        /**
         * The new object gets its own selectList but shares dataList, so item changes show in both
         * while selection can be edited apart.
         */
        public GroupItemData<T> copy() {
            GroupItemData<T> result = new GroupItemData<T>();
            result.groupName = this.groupName;
            result.size = this.size;
            result.selectList = new ArrayList<Long>();
            if (this.selectList != null) {
                result.selectList.addAll(this.selectList);
            }
            result.dataList = this.dataList;
            return result;
        }

        /**
         * Results follow dataList order; each item is compared against every selected id, so an id
         * listed twice yields the item twice.
         */
        public List<T> getSelectDataList() {
            List<T> result = new ArrayList<T>();
            for (T data : dataList) {
                int size = selectList.size();
                for (int i = 0; i < size; i++) {
                    if (data._id == selectList.get(i).longValue()) {
                        result.add(data);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Bridge from sub adapters back to this adapter: single item changes move the running totals
     * by one item, a full recompute rebuilds them, and select-all changes are forwarded with the
     * cached totals; the other callbacks are ignored.
     */
    protected GroupSubUIListener<T> mGroupSubUIListener = new GroupSubUIListener<T>() {
        @Override
        public void selectChanged(long selectedSize, boolean isSelectAll, int selectedCount) {
        }

        @Override
        public void isLoading() {
        }

        @Override
        public void loadFinished() {
        }

        @Override
        public void selectChangedToGroup(String groupName, T model, boolean sl) {
            if (sl) {
                mSelectedGroupSize += model.getSize();
                mSelectedGroupCount++;
            } else {
                mSelectedGroupSize -= model.getSize();
                mSelectedGroupCount--;
            }
            notifyUI2SelectChanged();
        }

        @Override
        public void reComputeTotalSize() {
            reComputeSize();
            notifyUI2SelectChanged();
        }

        @Override
        public void dataCountChanged(int count) {
        }

        @Override
        public void subSelectAllChanged(boolean isAllSelect) {
            // Uses the running totals rather than getSelectCount, so it reports whatever the
            // item-by-item updates have accumulated.
            mUIGroupListener.selectChanged(mSelectedGroupSize, isAllSelect, mSelectedGroupCount);
        }
    };

    protected interface GroupSubUIListener<T extends BaseModel> extends UIListener {
        void selectChangedToGroup(String groupName, T model, boolean sl);

        void reComputeTotalSize();

        void subSelectAllChanged(boolean isAllSelect);
    }

    /**
     * Edits one group in place: its data list is the group's own dataList and its size lives in
     * the group, so changes are seen by the group adapter without copying.
     */
    public static abstract class ChooseSubAdapter<T extends BaseModel> extends BaseSelectAdapter<T> {
        protected LayoutInflater mLayoutInflater;
        protected GroupItemData<T> mGroupItemData;
        protected GroupSubUIListener<T> mGroupSubUIListener;

        public ChooseSubAdapter(Context context, GroupItemData<T> groupItemData, int fromFlag, boolean isEdit, GroupSubUIListener<T> uiListener) {
            super(context, groupItemData.selectList, fromFlag, isEdit, uiListener);
            mLayoutInflater = LayoutInflater.from(mContext);
            this.mGroupItemData = groupItemData;
            this.mDataList = mGroupItemData.dataList;
            mGroupSubUIListener = uiListener;
        }

        public GroupItemData<T> getGroupItemData() {
            return mGroupItemData;
        }

        @Override
        public void selectChanged(T model, boolean sl) {
            // The group size moves first, so the group adapter sees the new size when the
            // callbacks below run.
            mGroupItemData.size += sl ? model.getSize() : -model.getSize();
            if (sl) {
                mSelectedList.add(model._id);
            } else {
                mSelectedList.remove(model._id);
            }
            if (mGroupSubUIListener != null) {
                mGroupSubUIListener.selectChangedToGroup(mGroupItemData.groupName, model, sl);
                // Reports whether the group is now fully selected so the outer UI can update its
                // select-all state.
                mGroupSubUIListener.subSelectAllChanged(mGroupItemData.isAllSelect());
            }
        }

        /**
         * Each item selected here also passes through selectChanged, moving the group totals one
         * item at a time; reComputeTotalSize afterwards rebuilds them so the outer totals match
         * the groups whichever way the flag flipped.
         */
        @Override
        public void uiSelectedAll() {
            mIsUISelectedAll = !mIsUISelectedAll;
            mSelectedList.clear();
            mGroupItemData.size = 0;
            if (mIsUISelectedAll) {
                for (T data : mDataList) {
                    selectChanged(data, mIsUISelectedAll);
                }
            }
            if (mGroupSubUIListener != null) {
                mGroupSubUIListener.reComputeTotalSize();
                mGroupSubUIListener.subSelectAllChanged(mIsUISelectedAll);
            }
            notifyDataSetChanged();
        }

        @Override
        public long getSelectedSize() {
            return mGroupItemData.size;
        }

        @Override
        public ArrayList<Long> getSelectedList() {
            return mGroupItemData.selectList;
        }

        /**
         * Recomputes the group's selected size by walking its items and keeping those whose id is
         * selected, and stores the result in the group.
         */
        @Override
        public long sizeAll() {
            mGroupItemData.size = 0;
            for (T data : mDataList) {
                if (mSelectedList.contains(data._id)) {
                    mGroupItemData.size += data.getSize();
                }
            }
            return mGroupItemData.size;
        }


        /**
         * Clears this group's selection and has the outer adapter rebuild its totals before the
         * base class toggles edit mode.
         */
        @Override
        public void uiEdit() {
            mGroupItemData.size = 0;
            mGroupItemData.selectList.clear();
            if (mGroupSubUIListener != null) {
                mGroupSubUIListener.reComputeTotalSize();
            }
            super.uiEdit();
        }
    }

    public interface UIGroupListener<T extends BaseModel> {
        void selectChanged(long selectedSize, boolean isSelectAll, long selectedCount);

        void isLoading();

        void loadFinished();

        void dataCountChanged(int dataSize);
    }

    /**
     * Posted delete: removes the item from its group and drops the group once it is empty, then
     * refreshes the list and the count listener.
     */
    private class DeleteRunnable implements Runnable {
        private GroupItemData<T> groupItem = null;
        private final T model;

        public DeleteRunnable(GroupItemData<T> groupItem, T model) {
            this.groupItem = groupItem;
            this.model = model;
        }

        @Override
        public void run() {
            groupItem.dataList.remove(model);
            if (groupItem.dataList.isEmpty()) {
                showGroupList.remove(groupItem);
            }
            notifyDataSetChanged();
            notifyUIDataCountChanged();
        }
    }

    public abstract boolean deleteModelForSyncDB(Context context, T model);

    /**
     * The storage delete runs first; only on success is the item removed right away from its
     * group, and an emptied group stays in the list.
     */
    public boolean deleteModel(String groupName, T model) {
        boolean result = deleteModelForSyncDB(mContext, model);
        if (result) {
            GroupItemData<T> groupItem = getGroupItemDataByGroupName(groupName);
            groupItem.dataList.remove(model);
            notifyDataSetChanged();
            notifyUIDataCountChanged();
        }

        return result;
    }

    /**
     * Looks the item up by id in the named group; returns false when the group or id is missing or
     * the storage delete fails.
     */
    public boolean deleteModel(String groupName, long _id) {
        GroupItemData<T> groupItem = getGroupItemDataByGroupName(groupName);
        if (groupItem == null) {
            return false;
        }
        T model = null;
        for (T data : groupItem.dataList) {
            if (_id == data._id) {
                model = data;
                break;
            }
        }
        if (model == null) {
            return false;
        }
        // Returns true once the id is found and deleted from storage. The removal from the list is
        // posted, so it happens after this method returns.
        if (!deleteModelForSyncDB(mContext, model)) {
            return false;
        }
        DeleteRunnable task = new DeleteRunnable(groupItem, model);
        mUiHandler.post(task);//需要post一下
        return true;
    }
}
