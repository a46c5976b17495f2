/*
 * Backs a RecyclerView feed with a list of BaseModel items and keeps a second list of the items
 * whose type is 1 or 2. setModels appends new items or, with refresh set, replaces the data, then
 * redraws everything. addAdItem and loadError later insert or drop single items. Every row is
 * built as a NewsHolder, and only type 3 items reach the holder with their data.
 */
package com.jalmevel.news.recyclerview.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalmevel.magicbox.R;
import com.jalmevel.news.listener.SDKLoadCallBack;
import com.jalmevel.news.model.BaseModel;
import com.jalmevel.news.recyclerview.adapters.itemholder.BaseRecyclerHolder;
import com.jalmevel.news.recyclerview.adapters.itemholder.NewsHolder;
import com.jalmevel.news.recyclerview.adapters.itemholder.WebAdHolder;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<BaseRecyclerHolder<BaseModel>> implements SDKLoadCallBack {
    private ArrayList<BaseModel> models;
    private Context mContext;
    /**
     * Items of type 1 or 2 gathered by setModels; it is cleared only on a refresh, so it grows
     * across appended pages, and addAdItem does not add to it.
     */
    private ArrayList<BaseModel> adModel;

    public MainAdapter(ArrayList<BaseModel> models, Context mContext) {
        this.models = models;
        this.mContext = mContext;
        adModel = new ArrayList<>();
        // Ids are not stable, which matches getItemId returning the row position.
        setHasStableIds(false);

    }

    public ArrayList<BaseModel> getModels() {
        return models;
    }

    /**
     * A null list is ignored without a redraw. With refrseh false, items are appended: 20 existing
     * plus 10 new gives 30 rows, and any type 1 or 2 items among the 10 are also added to adModel.
     */
    public void setModels(ArrayList<BaseModel> newModels, boolean refrseh) {
        if (newModels == null) {
            return;
        }
        if (models == null) {
            models = new ArrayList<>();
        }
        if (refrseh) {
            models.clear();
            adModel.clear();
        }
        models.addAll(newModels);
        for (BaseModel baseModel : newModels) {
            if (baseModel.type == 1 || baseModel.type == 2) {
                adModel.add(baseModel);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<BaseModel> getAdModel() {
        return adModel;
    }

    /**
     * pos must lie in 0..size or ArrayList.add throws; only the inserted row is notified, so later
     * rows shift without a full redraw.
     */
    public void addAdItem(int pos, BaseModel baseModel) {
        models.add(pos, baseModel);
        notifyItemInserted(pos);
    }

    /**
     * 通知改变item，用于下载apk
     */
    public void notifyDownLoadItem() {
        // Walks every row and refreshes only the type 1 items, leaving other rows untouched.
        for (int i = 0; i < getItemCount(); i++) {
            BaseModel item = getItem(i);
            if (item != null && item.type == 1) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return models == null ? 10 : models.size();
    }

    @Override
    public BaseRecyclerHolder<BaseModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        return (BaseRecyclerHolder) new NewsHolder(R.layout.news_item_holder_layout, parent, viewType, mContext);
    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder<BaseModel> holder, int position) {
        // Items of any type other than 3 are bound as null, which makes NewsHolder hide its
        // layouts.
        if (models != null && models.get(position).type == 3) {
            holder.refreshData(models.get(position), position);
        } else {
            holder.refreshData(null, position);
        }

    }

    public BaseModel getItem(int position) {
        if (models == null) {
            return null;
        }
        return models.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        BaseModel item = getItem(position);
        // A null item, which happens only when models is null, reports type 3.
        return item == null ? 3 : item.type;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so an item's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public void loadError(BaseModel baseModle) {
        // Removal goes by equality through ArrayList.remove(Object). If the item is absent,
        // nothing is removed but the list is still redrawn. adModel keeps the item.
        models.remove(baseModle);
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        // Only WebAdHolder rows get onDestroy when they leave the window.
        if (holder instanceof WebAdHolder) {
            ((WebAdHolder) holder).onDestroy();
        }
    }

}
