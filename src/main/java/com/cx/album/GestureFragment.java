/*
 * Shows the private albums, one per gesture config held by the hosting Activity, and lets the user
 * create, multi-select and delete them. The Activity, reached through IGestureFragmentCallback,
 * owns the config list and its syncing. This fragment copies that list into an AlbumAdapter,
 * changes configs through GestureConfigManager, then asks for a sync and redraws when the
 * sync-complete listener fires. A tapped album is handed to the Activity, which switches to the
 * "secret" page.
 */
package com.cx.album;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.cx.base.CXFragment;
import com.cx.base.utils.CXDialogManager;
import com.cx.base.utils.CXToastUtil;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.safebox.ui.IGestureFragmentCallback;
import com.cx.module.photo.safebox.ui.adapter.AlbumAdapter;
import com.cx.module.photo.ui.TitleStyles;
import com.cx.module.photo.utils.PDialogManager;
import com.cx.tools.loglocal.CXLog;
import com.cxjs.recycler.FastRecyclerView;
import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 私密相册列表页面
 */
public class GestureFragment extends CXFragment implements View.OnClickListener {

	private static final String TAG = "GestureFragment";

	private AlbumAdapter adapter;
	private FastRecyclerView recyclerView;
	private Handler handler = new Handler();
	private Runnable refreshTask;
	private View contentView;
	private IGestureFragmentCallback callback;
	private Button addButton, removeButton;
	private TextView selectButton;
	private boolean isReady;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations; it is detached from its old parent
		// first, because a view that already has a parent cannot be added to another one.
		if (contentView != null){
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		} else {
			contentView = inflater.inflate(R.layout.fragment_gesture, null);
			View titleView = contentView.findViewById(R.id.title_content);
			TitleStyles.TitleViews titleViews = TitleStyles.transformView(getActivity(), titleView);
			titleViews.setTitle(getString(R.string.secret_album));
			titleViews.setOnBack(this);
			View rightSearchView = contentView.findViewById(R.id.title_right_imgview);
			rightSearchView.setVisibility(View.GONE);
			rightSearchView.setOnClickListener(this);

			ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.viewsutb_cancel);
			viewStub.inflate();
			selectButton = (TextView) contentView.findViewById(R.id.cancel);
			selectButton.setVisibility(View.VISIBLE);
			selectButton.setText(R.string.tv_select);
			selectButton.setOnClickListener(this);

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView = (FastRecyclerView)contentView.findViewById(R.id.photoAlbumRecyclerView);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		}

		// Buttons and adapter are set up on every call, including reuse, so a new AlbumAdapter
		// replaces any earlier one.
		addButton = (Button) contentView.findViewById(R.id.addAlbum);
		addButton.setOnClickListener(this);
		removeButton = (Button) contentView.findViewById(R.id.removeAlbum);
		removeButton.setOnClickListener(this);

		adapter = new AlbumAdapter(getActivity());
		recyclerView.setAdapter(adapter);

		// Loads the list 500 ms after creation and, if it is still empty, tries once more 500 ms
		// later, with no further retries. The delay also lets onViewCreated set callback, which
		// refreshAlbums needs, before the first run.
		refreshTask = new Runnable() {
			@Override
			public void run() {
				if (!refreshAlbums()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshAlbums();
						}
					}, 500);
				}
			}
		};
		handler.postDelayed(refreshTask, 500);

		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, BaseViewHolder holder) {
				GestureConfigBean configBean = adapter.getItem(position);
				// Looks the tapped item up again by gesture in the Activity's current configs, so
				// nothing happens if that album has gone since the list was drawn.
				GestureConfigBean findBean = GestureConfigManager.findByGesture(configBean.getGesture(), callback.getGestureConfigs());
				if (findBean != null) {
					callback.setGestureConfig(findBean);
					callback.switchFragment("secret", callback.getArgs());
				}
			}
		});
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only the first call binds the Activity, which must implement IGestureFragmentCallback or
		// the cast throws ClassCastException; the sync listener is registered once with it.
		if (callback == null) {
			this.callback = (IGestureFragmentCallback) getActivity();//用于与Activity通信
			callback.setOnSyncCompleteListener(new IGestureFragmentCallback.OnSyncCompleteListener() {

				@Override
				public void onSyncCompleteListener() {
					CXLog.i(TAG, "onSyncCompleteListener");
					refreshAlbums();
				}
			});
		}

		isReady = false;
	}

	/**
	 * 刷新相册列表，列表非空时返回 true
	 */
	private boolean refreshAlbums() {
		CXLog.i(TAG, "refreshAlbums");
		List<GestureConfigBean> gestureConfigBeans = callback.getGestureConfigs();
		// Clearing first means a null or empty config list leaves the list empty; with 3 configs
		// the list scrolls to position 2, the last album, and returns true.
		adapter.clear();
		if (gestureConfigBeans != null && gestureConfigBeans.size() > 0) {
			CXLog.i(TAG, "refreshAlbums gestureConfigs.size=" + gestureConfigBeans.size());
			adapter.addAll(gestureConfigBeans);

			recyclerView.scrollToPosition(adapter.getCount() - 1);
			return true;
		}
		return false;
	}

	/**
	 * 同步手势配置
	 */
	private void syncGestureConfigs() {
		// Only starts the sync; the list is redrawn by the sync-complete listener set in
		// onViewCreated, not here.
		callback.syncGestureConfig(null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {//返回
			getActivity().onBackPressed();
		} else if (id == R.id.addAlbum) {//创建相册
			// The limit counts the albums currently in the adapter: with 6 shown, a toast appears
			// and no input dialog opens.
			if (adapter.getCount() >= 6) {
				CXToastUtil.showToast(getActivity(), "私密相册最多只能创建6个");
				return;
			}
			PDialogManager.createInputDiaLog(
					getActivity(), "请输入相册名称", "", new CXDialogManager.OnConfirmInputListener() {
								@Override
								public void onConfirmInputListener(String inputText) {
									// A null result from createUniqueConfig means nothing was
									// created, so no sync is requested.
									if (GestureConfigManager.createUniqueConfig(
											getActivity(), inputText, callback.getGestureConfigs()) == null) {
										CXToastUtil.showToast(getActivity(), "创建相册失败");
										return;
									}
									syncGestureConfigs();
								}
							}, null)
					.show();
		} else if (id == R.id.removeAlbum) {//删除相册
			PDialogManager.createTipsDialog(getActivity(), "删除私密相册",
					"将为您删除选中的私密相册，相册中的所有照片也会被删除且无法恢复，是否确认删除？", getString(R.string.delete),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ArrayList<GestureConfigBean> delBeans = adapter.getSelectedItems();
							// A null selection returns at once, deleting nothing and leaving
							// select mode on.
							if (delBeans == null) {
								return;
							}
							// Each selected album is deleted before a single sync is requested for
							// all of them.
							for (GestureConfigBean delBean : delBeans) {
								GestureConfigManager.deleteConfigAlbum(getActivity(), delBean);
							}
							exitSelectMode();
							syncGestureConfigs();
						}
					}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											exitSelectMode();
										}
									}).show();
		} else if (id == R.id.cancel) {//取消/多选
			if (adapter.isSelectMode()) {
				exitSelectMode();
			} else {
				enterSelectMode();
			}
		} else if (id == R.id.title_right_imgview) {//搜索，暂未实现
		}
	}

	/**
	 * contentView is kept here, so the next onCreateView reuses it rather than inflating again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Returns true when back has been handled here, either while isReady is set or by leaving
	 * select mode; false lets the caller go back normally.
	 */
	public boolean handleBackPressed() {
		if (isReady) {
			return true;
		}
		if (adapter.isSelectMode()) {
			exitSelectMode();
			return true;
		}
		return false;
	}

	/**
	 * Swaps the add button for the remove button and relabels the toggle as cancel; exitSelectMode
	 * reverses each of these steps.
	 */
	private void enterSelectMode() {
		selectButton.setText(R.string.cancel);
		addButton.setVisibility(View.GONE);
		removeButton.setVisibility(View.VISIBLE);

		adapter.setSelectMode(true);
	}

	private void exitSelectMode() {
		selectButton.setText(R.string.tv_select);
		addButton.setVisibility(View.VISIBLE);
		removeButton.setVisibility(View.GONE);

		adapter.setSelectMode(false);
	}

	@Override
	public String getPageTag() {
		return "fragment_gesture";
	}
}
