/*
 * Base for list-picking dialogs. Items are gathered in mItems and passed to a SelectItemAdapter
 * when the dialog is first created. They are shown in a FastRecyclerView, with each row labelled
 * by the subclass's getDataName. Tapping a row dismisses the dialog and reports the item to the
 * OnSelectListener. Any dismissal, including the one after a tap, also reports null. So items must
 * be added before onCreate, and the title set only after it.
 */
package com.yc.cbaselib.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cxjs.recycler.FastRecyclerView;
import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;
import com.yc.cbaselib.R;
import com.yc.cbaselib.ui.base.SelectItemAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SelectDialog<T> extends AlertDialog {
    private static final String TAG = "SelectDialog";

    private TextView mTitleTextView;
    private FastRecyclerView mItemRecyclerView;
    private SelectItemAdapter<T> mSelectItemAdapter;

    private List<T> mItems;
    private OnSelectListener<T> mOnSelectListener;

    public interface OnSelectListener<T> {
        void onItemSelected(T item);
    }

    public abstract String getDataName(T data);

    public SelectDialog(Context context, OnSelectListener<T> onSelectListener) {
        super(context);
        mItems = new ArrayList<>();
        mOnSelectListener = onSelectListener;
    }

    /**
     * Keeps the caller's list itself, so later addItem or addAll calls also change that list.
     */
    public SelectDialog(Context context, List<T> items, OnSelectListener<T> onSelectListener) {
        super(context);
        mItems = items;
        mOnSelectListener = onSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Back cancels the dialog but touches outside it do not; a cancel still ends in dismissal
        // and so in a null selection.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_select_dialog);

        mTitleTextView = (TextView) findViewById(R.id.title);
        mItemRecyclerView = (FastRecyclerView) findViewById(R.id.item_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mSelectItemAdapter = new SelectItemAdapter<T>(context) {
            @Override
            public String getDataName(T data) {
                return SelectDialog.this.getDataName(data);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };
        mSelectItemAdapter.addAll(mItems);
        mSelectItemAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BaseViewHolder holder) {
                // Dismissing here also fires OnDialogDismissListener, so the listener sees both
                // the picked item and a null for the same tap.
                dismiss();
                if(mOnSelectListener != null){
                    mOnSelectListener.onItemSelected(mSelectItemAdapter.getItem(position));
                }
            }
        });
        mItemRecyclerView.setLayoutManager(layoutManager);
        mItemRecyclerView.setAdapter(mSelectItemAdapter);

        setOnDismissListener(new OnDialogDismissListener());
    }

    /**
     * Only changes mItems; the adapter is filled from mItems in onCreate, so items must be added
     * before the dialog is first shown.
     */
    public void addItem(T item) {
        mItems.add(item);
    }

    public void addAll(Collection<T> items){
        mItems.addAll(items);
    }

    /**
     * mTitleTextView is assigned in onCreate, so both setTitle overloads work only after it has
     * run.
     */
    protected void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleTextView.setText(titleId);
    }

    private class OnDialogDismissListener implements OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            if(mOnSelectListener != null){
                mOnSelectListener.onItemSelected(null);
            }
        }
    }
}
