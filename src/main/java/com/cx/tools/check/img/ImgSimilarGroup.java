/*
 * Holds one group of similar images: its id, its time, whether it came from a new analysis, and
 * the CheckInfo list whose first element is the entry that the others matched. getImgCheckAbles
 * and getItems both build a fresh list of the images in that order.
 */
package com.cx.tools.check.img;

import java.util.ArrayList;

public class ImgSimilarGroup<T extends ImgCheckAble> {
	protected long groupId;
	protected ArrayList<ImgSimilarChecker.CheckInfo<T>> checkInfos;
	protected long lastTime;
	protected boolean isNew;

	@Deprecated
	public ImgSimilarGroup(long groupId, long lastTime, ArrayList<ImgSimilarChecker.CheckInfo<T>> checkInfos) {
		this(groupId, lastTime, checkInfos, true);
	}

	public ImgSimilarGroup(long groupId, long lastTime, ArrayList<ImgSimilarChecker.CheckInfo<T>> checkInfos, boolean isNew) {
		super();
		this.groupId = groupId;
		this.lastTime = lastTime;
		// The list is stored as given, not copied, so later changes to it show up in the group.
		this.checkInfos = checkInfos;
		this.isNew = isNew;
	}

	public ArrayList<T> getImgCheckAbles() {
		ArrayList<T> t = new ArrayList<T>();
		for (ImgSimilarChecker.CheckInfo<T> iInfo : checkInfos) {
			t.add(iInfo.imgCheckAble);
		}
		return t;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getGroupTime() {
		return lastTime;
	}

	public ArrayList<T> getItems() {
		return getImgCheckAbles();
	}

	public boolean getIsNew() {
		return isNew;
	}

}
