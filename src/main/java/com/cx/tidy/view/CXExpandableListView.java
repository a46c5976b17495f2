/*
 * Draws a pinned header for the group of the first visible row over an ExpandableListView, and
 * treats taps on that header as either expand/collapse or an all-select action. The view registers
 * itself as its own scroll and group-click listener. onScroll and onLayout turn the first visible
 * flat position into a group/child pair and pass it to configureHeaderView, which asks the adapter
 * for a header state and then places the header. The adapter given to setAdapter must also
 * implement HeaderAdapter, because it is cast to it. Expansion state lives in the adapter, 0 for
 * collapsed and 1 for expanded.
 */
package com.cx.tidy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cx.module.photo.R;

public class CXExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Never added as a real child: it is measured in onMeasure, laid out by hand and painted by
	 * dispatchDraw.
	 */
	private View mHeaderView;

	/**
	 * Set only by configureHeaderView; it gates both drawing the header and handling taps on it.
	 */
	private boolean mHeaderViewVisible = false;

	private int mHeaderViewWidth;

	private int mHeaderViewHeight;

	private HeaderAdapter mAdapter;

	/**
	 * mDownX and mDownY hold the ACTION_DOWN point, which handleActionUp compares with the up
	 * point against the touch slop.
	 */
	private float mDownX;

	private float mDownY;
  
	/**
	 * Width of the right strip of the header that acts as the all-select area; while it is 0 the
	 * dimension resource is used instead.
	 */
	private float mAllSelectWidth;
	
	private static final int MAX_ALPHA = 255;
	
	/**
	 * Last header state for which onLayout reset the header to the top. It starts at -1, so the
	 * first real state (0 to 2) always triggers that layout.
	 */
	private int mOldState = -1;

	public interface HeaderAdapter {
		
		/**
		 * 每一个group对应一个header. 当此group折叠时, header是Gone<br/>
		 * 当此group展开，如果其第一个child已显示在屏幕上, <br/>
		 * 则应将其显示在滑头位置, 状态设为Visible <br/>
		 * 否则应从屏幕上消失(第一个child移到上面，<br/>
		 * 状态由Visible变成PushedUp), 状态设为PushedUp
		 */

		int PINNED_HEADER_GONE = 0;

		int PINNED_HEADER_VISIBLE = 1;

		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * 由group和child所在的位置,返回值是这三个常量之一:<br/>
		 * PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or PINNED_HEADER_PUSHED_UP
		 */
		int getHeaderState(int groupPosition, int childPosition);

		/**
		 * 1. 根据状态设置header的内容 <br/>
		 * 2. 最后一个参数是header的透明度(0~255)
		 */
		void configureHeader(View header, int groupPosition, int childPosition, int pushedDistance);

		/**
		 * 用户点击全选checkbox逻辑处理
		 * 
		 * @param groupPosition
		 */
		void onAllSelectClick(int groupPosition);

		/**
		 * 设置group点击的状态 0：折叠；1：展开
		 */
		void setGroupClickStatus(int groupPosition, int status);

		/**
		 * 获取group点击状态 0：折叠；1：展开
		 */
		int getGroupClickStatus(int groupPosition);
	}
	public CXExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerListener();
	}

	public CXExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerListener();
	}

	public CXExpandableListView(Context context) {
		super(context);
		registerListener();
	}

	/**
	 * Removes the fading edge and requests layout so that onMeasure measures the new header and
	 * caches its size.
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	private void registerListener() {
		setOnScrollListener(this);
		this.setOnGroupClickListener(this);
	}
	
	/**
	 * Toggles the group that owns the first visible row, the one the header stands for, and keeps
	 * the adapter status in step. setSelectedGroup then scrolls that group's row to the top.
	 */
	private void headerViewClick(){
		int firstVisiblePosition = getFirstVisiblePosition();
		long pos = getExpandableListPosition(firstVisiblePosition);
		int group = ExpandableListView.getPackedPositionGroup(pos);
		if (mAdapter.getGroupClickStatus(group) == 1) {
			// 折叠
			this.collapseGroup(group);
			mAdapter.setGroupClickStatus(group, 0);
		} else {
			// 展开
			this.expandGroup(group);
			mAdapter.setGroupClickStatus(group, 1);
		}
		// 设置header 跟着group 自动滚动
		this.setSelectedGroup(group);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Checks taps only while the header is shown; returning true on ACTION_UP takes the event
		// from the rows lying under the header.
		if (mHeaderViewVisible) {

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (handleActionUp(ev)) {
					return true;
				}
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 
	 * 处理事件抬起
	 * 
	 * @param ev
	 * @return
	 */
	private boolean handleActionUp(MotionEvent ev) {
		float upX = ev.getX();
		float upY = ev.getY();

		float distanceX = Math.abs(upX - mDownX);
		float distanceY = Math.abs(upY - mDownY);

		// Example: header width 1080 and a strip width of 150 give a split at 930. A tap at x ≤
		// 930 toggles the group, a tap at 930 < x ≤ 1080 selects all, and any tap below the header
		// height returns false.
		float rightItemWidth = mAllSelectWidth > 0 ? mAllSelectWidth : this.getResources().getDimension(R.dimen.view_cxexpandablelistview_headview_allselect_width);
		int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();


		if (upX <= mHeaderViewWidth - rightItemWidth && upY <= mHeaderViewHeight) {
			// 点击header部分，折叠或展开父组
			if (distanceX <= touchSlop && distanceY <= touchSlop) {
				if (mHeaderView != null) {
					
					// 获取父组的位置
					headerViewClick();
				}
				// The tap is consumed even when there is no header view, so rows under the header
				// never see it.
				return true;
			}
		} else if (upX > mHeaderViewWidth - rightItemWidth && upX <= mHeaderViewWidth && upY <= mHeaderViewHeight) {
			// 点击全选部分
			if (distanceX <= touchSlop && distanceY <= touchSlop) {

				// 获取父组的位置
				int firstVisiblePosition = getFirstVisiblePosition();
				long pos = getExpandableListPosition(firstVisiblePosition);
				int group = ExpandableListView.getPackedPositionGroup(pos);

				if (mHeaderView != null) {

					// 回调全选事件
					mAdapter.onAllSelectClick(group);
				}
				return true;
			}

		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Both touch paths record the down point, so handleActionUp has a start point whichever
		// path receives the gesture.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mHeaderViewVisible && handleActionUp(ev)) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws ClassCastException if the adapter does not implement HeaderAdapter.
		mAdapter = (HeaderAdapter) adapter;
	}
 
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		// A status other than 0 or 1 leaves the group as it is. Returning true stops the default
		// expand/collapse, so the adapter status stays the single source of truth.
		int groupClickStatus = mAdapter.getGroupClickStatus(groupPosition);
		if (groupClickStatus == 0) {
			mAdapter.setGroupClickStatus(groupPosition, 1);
			parent.expandGroup(groupPosition);
		} else if (groupClickStatus == 1) {
			mAdapter.setGroupClickStatus(groupPosition, 0);
			parent.collapseGroup(groupPosition);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs; the cached size is used for layout and for hit
			// tests in handleActionUp.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();

		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);

		int state = -1;
		if(mAdapter != null){
			state = mAdapter.getHeaderState(groupPosition, childPosition);
		}
		// Moves the header back to the origin only when the state changes, not on every layout
		// pass.
		if (mHeaderView != null && mAdapter != null && state != mOldState) {
			mOldState = state;
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		}
		configureHeaderView(groupPosition, childPosition);
	}

	/**
	 * Sets mHeaderViewVisible and positions the header from the adapter state. An unknown state
	 * leaves the previous visibility unchanged.
	 */
	public void configureHeaderView(int groupPosition, int childPosition) {
		// With no groups there is nothing to show, so the header is hidden.
		if (mHeaderView == null || mAdapter == null || ((ExpandableListAdapter) mAdapter).getGroupCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}

		int state = -1;
		if (mAdapter != null) {
			state = mAdapter.getHeaderState(groupPosition, childPosition);
		}

		switch (state) {
		case HeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;

		case HeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
			// Lays out again only when the header has moved, for example after a push-up.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			// Example: headerHeight 100 and a first-row bottom of 40 give y = -60 and alpha =
			// 255*40/100 = 102. The header slides up 60 pixels and fades; a bottom of 100 or more
			// gives y = 0 and full alpha.
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}

			mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	/**
	 * Drawn after the rows so the header covers them.
	 */
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Same group/child mapping as onLayout, so the header follows the scroll.
		long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
		configureHeaderView(groupPosition, childPosition);

	}
	
	public void setAllSelectWidth(int width){
		mAllSelectWidth = width;
	}

}
