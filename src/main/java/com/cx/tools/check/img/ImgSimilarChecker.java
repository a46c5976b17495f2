/*
 * Groups images whose fingerprints look alike. checkSimilarGroup reuses each cached fingerprint
 * whose stored file length and modification time still match the file, and submits every other
 * image to a thread pool whose listener computes, caches and records the result; both paths add to
 * the shared mCheckInfos list. After waiting on all jobs it sorts that list by creation time and
 * hands it to the ContrastImgSimilarChecker analyser, which compares each entry with later entries
 * from the same day and writes the group ids back to the cache. stopChecker sets a flag that every
 * loop checks, and since that flag is never cleared, each later check returns null.
 */
package com.cx.tools.check.img;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImgSimilarChecker<T extends ImgCheckAble> {

	private static final String TAG = "ImgSimilarChecker";
	private final boolean Debug;
	int mTotal;
	int mProgress;
	private ImgSimilarUnit mSimilarPhoto;
	private ImgSimilarCache mSimilarPhotoCache;
	private ImgSimilarAnalyser mImgSimilarAnalyser;
	/**
	 * Fingerprint jobs run on this pool, which has one thread per processor; stopChecker shuts it
	 * down and nothing recreates it.
	 */
	private ExecutorService mExeService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	/**
	 * The calling thread adds cache hits here while pool threads add results through
	 * mFingerprintLisener, hence the synchronized blocks around clear and add.
	 */
	ArrayList<CheckInfo<T>> mCheckInfos = new ArrayList<CheckInfo<T>>();
	ICheckInfoProgress mCheckInfoProgress = null;
	/**
	 * Set only by stopChecker; once true, entry points return null and loops stop early.
	 */
	private AtomicBoolean mForceStopChecked = new AtomicBoolean(false);
	private AtomicBoolean mCheckedFinished = new AtomicBoolean(false);
	/**
	 * When true, the submit loop stops and the listener drops its results.
	 */
	private AtomicBoolean mCheckedFinishedShow = new AtomicBoolean(false);

	public ImgSimilarChecker(Context context) {
		this(context, false);
	}

	public ImgSimilarChecker(Context context, boolean debug) {
		Debug = debug;
		mSimilarPhoto = new ImgSimilarUnit(Debug);
		mSimilarPhotoCache = ImgSimilarCache.getInstance(context);
		// The analyser is an inner class so it can read mForceStopChecked and mSimilarPhoto
		// directly.
		mImgSimilarAnalyser = new ContrastImgSimilarChecker(context);
	}


	public boolean isCheckedFinished() {
		return mCheckedFinished.get();
	}

	public void stopChecker() {
		mForceStopChecked.set(true);
		// shutdownNow interrupts running jobs, so pending Future.get calls in checkSimilarGroup
		// throw and are only logged.
		mExeService.shutdownNow();
	}

	/**
	 * Flattens the groups into plain image lists, keeping both the group order and the order
	 * inside each group.
	 */
	public ArrayList<ArrayList<T>> checkSimilarToList(ArrayList<T> photosList) {
		if (null == photosList) {
			return null;
		}
		ArrayList<ImgSimilarGroup<T>> mGroups = checkSimilarGroup(photosList);
		ArrayList<ArrayList<T>> items = new ArrayList<ArrayList<T>>();
		for (ImgSimilarGroup<T> iGroup : mGroups) {
			items.add(iGroup.getImgCheckAbles());
		}
		return items;
	}

	public ArrayList<ImgSimilarGroup<T>> checkSimilarGroup(ArrayList<T> photosList) {
		return checkSimilarGroup(photosList, null);
	}

	public ArrayList<ImgSimilarGroup<T>> checkSimilarGroup(ArrayList<T> photosList,
			ICheckInfoProgress iCheckInfoDeal) {
		if (null == photosList) {
			return null;
		}
		mCheckInfoProgress = iCheckInfoDeal;
		if (mForceStopChecked.get()) {
			return null;
		}
		mTotal = photosList.size();
		mProgress = 0;
		synchronized (mCheckInfos) {
			mCheckInfos.clear();
		}
		// The whole cache is loaded once; entries are removed as they are matched, so each path is
		// looked up at most once per run.
		HashMap<String, ImgSimilarCache.FingerprintInfo> allQuery = mSimilarPhotoCache.queryAll();
		ArrayList<Future<Boolean>> fingerprints = new ArrayList<Future<Boolean>>();
		for (T imgCheckAble : photosList) {
			if (mForceStopChecked.get()) {
				break;
			}
			if (mCheckedFinishedShow.get()) {
				break;
			}
			String imgPath = imgCheckAble.getImgPath();
			if (TextUtils.isEmpty(imgPath)) {
				continue;
			}
			File file = new File(imgPath);
			if (!file.exists()) {
				continue;
			}
			ImgSimilarCache.FingerprintInfo info = allQuery.remove(imgPath);
			// A cached entry is reused only while its length and modification time match the file;
			// otherwise isValid deletes it and the image is fingerprinted again.
			if (null != info && isValid(file, info)) {
				char[] fingerprint = info.getFingerprint();
				// Any group id of 0 or more marks an entry that has been through grouping before;
				// fresh entries carry -1.
				boolean fromCache = info.getGroupid() > -1L;
				if (null != fingerprint) {
					CheckInfo<T> checkInfo = new CheckInfo<T>(imgCheckAble, file, fingerprint, fromCache);
					checkInfo.groupId = info.getGroupid();
					checkInfo.createTime = info.imgcreatetime;
					synchronized (mCheckInfos) {
						mCheckInfos.add(checkInfo);
					}
				}
			} else {
				// New or changed images get their fingerprint on the pool; the listener caches it.
				fingerprints.add(mExeService.submit(new FingerprintCallable<ImgCheckAble>(null, imgPath,
						imgCheckAble, mSimilarPhoto, mFingerprintLisener)));
			}
		}
		// Waiting on every job ensures all listener additions to mCheckInfos are done before
		// sorting; a failed or interrupted job is logged and its image is simply absent from the
		// result.
		for (Future<Boolean> fingerprint : fingerprints) {
			try {
				fingerprint.get();
			} catch (Exception e) {
				CXLog.d(TAG, "fingerprint stopped " + e);
			}
		}
		if (mForceStopChecked.get()) {
			return null;
		} else {
			// Sorts ascending by createTime in seconds so the analyser can end its inner scan at
			// the first image from a later day; for example 300, 100, 200 becomes 100, 200, 300.
			Collections.sort(mCheckInfos, new Comparator<CheckInfo<T>>() {
				@Override
				public int compare(CheckInfo<T> lhs, CheckInfo<T> rhs) {
					if (lhs.createTime - rhs.createTime > 0) {
						return 1;
					} else if (lhs.createTime - rhs.createTime < 0) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		}
		if (mForceStopChecked.get()) {
			return null;
		}

		CXLog.d(TAG, "指纹相似分析 开始 -- >" + mCheckInfos.size());
		ArrayList<ImgSimilarGroup<T>> mGroups = mImgSimilarAnalyser.checkSimilarGroupByCheckInfo(mCheckInfos, mCheckInfoProgress);
		CXLog.d(TAG, "指纹相似分析 完成");
		// Set only on the path that finishes the analysis.
		mCheckedFinished.set(true);
		return mGroups;
	}

	/**
	 * On a mismatch the stale cache row is deleted as a side effect, so a later run will not find
	 * it either.
	 */
	private boolean isValid(File file, ImgSimilarCache.FingerprintInfo info) {
		if (null != info.getFingerprint() && file.length() == info.getLength()
				&& file.lastModified() == info.getLastmodified()) {
			return true;
		}
		// the cached entry no longer matches the file, so it is dropped
		mSimilarPhotoCache.delete(file.getAbsolutePath());
		return false;
	}

	protected interface ImgSimilarAnalyser {
		<T extends ImgCheckAble> ArrayList<ImgSimilarGroup<T>> checkSimilarGroupByCheckInfo(
				ArrayList<CheckInfo<T>> mCheckInfos, ICheckInfoProgress mCheckInfoProgress);
	}

	/**
	 * Greedy clustering over the time-sorted list: each entry collects the later entries that
	 * match it, those entries and the anchor are removed from the list and form a group with the
	 * anchor first, and removed entries are kept in updateinfo so they can be appended again for
	 * the cache update.
	 */
	protected class ContrastImgSimilarChecker implements ImgSimilarAnalyser {
		private final String TAG = ContrastImgSimilarChecker.class.getSimpleName();
		private int unit_index = 0;
		private Context mContext;

		public ContrastImgSimilarChecker(Context context) {
			this.mContext = context;
		}

		@Override
		public <T extends ImgCheckAble> ArrayList<ImgSimilarGroup<T>> checkSimilarGroupByCheckInfo(
				ArrayList<CheckInfo<T>> iCheckAbles, ICheckInfoProgress iCheckInfoDeal) {
			if (null == iCheckAbles) {
				return null;
			}
			if (mForceStopChecked.get()) {
				return null;
			}
			return checkSimilarGroup(iCheckAbles, iCheckAbles.size(), 0, iCheckInfoDeal);
		}

		private <T extends ImgCheckAble> ArrayList<ImgSimilarGroup<T>> checkSimilarGroup(
				ArrayList<CheckInfo<T>> iCheckAbles, int totals, int index, ICheckInfoProgress iCheckInfoDeal) {
			if (null == iCheckAbles) {
				return null;
			}
			if (mForceStopChecked.get()) {
				return null;
			}
			ArrayList<ImgSimilarGroup<T>> mGroups = new ArrayList<ImgSimilarGroup<T>>();
			ArrayList<CheckInfo<T>> updateinfo = new ArrayList<CheckInfo<T>>();
			for (int i = 0; i < iCheckAbles.size(); i++) {
				if (mForceStopChecked.get()) {
					break;
				}
				CheckInfo<T> iInfo = iCheckAbles.get(i);
				// createTime is in seconds; the multiplication gives milliseconds for Date, and a
				// negative value means the entry is skipped without a progress callback and never
				// anchors a group.
				long iCreateTime = iInfo.createTime * 1000;
				// Turning -1 into 0 makes groupId < 1 the single test for an entry without a
				// group.
				if (iInfo.groupId == -1L) {
					iInfo.groupId = 0;
				}
				index++;
				if (iCreateTime < 0) {
					CXLog.d(TAG, "checkSimilarGroupByCheckInfo 001  iInfo path=" + iInfo.imgCheckAble.getImgPath());
					continue;
				}
				// Wall-clock milliseconds serve as the id of a new group; a positive id already
				// held by the anchor takes precedence.
				long groupId = System.currentTimeMillis();
				ArrayList<CheckInfo<T>> mAbles = new ArrayList<CheckInfo<T>>();
				for (int j = i + 1; j < iCheckAbles.size(); j++) {
					if (mForceStopChecked.get()) {
						break;
					}
					CheckInfo<T> jInfo = iCheckAbles.get(j);
					long jCreateTime = jInfo.createTime * 1000;
					if (jInfo.groupId == -1L) {
						jInfo.groupId = 0;
					}
					if (jCreateTime < 0) {
						continue;
					}
					// both cached: grouped only by their stored group id
					if (jInfo.fromCache && iInfo.fromCache) {
						if (jInfo.getGroupId() > 0 && jInfo.getGroupId() == iInfo.getGroupId()) {
							mAbles.add(jInfo);
							iCheckAbles.remove(jInfo);
							// Removal shifts later elements left, so j-- makes the next pass look
							// at the element that moved into slot j.
							j--;
							updateinfo.add(jInfo);
						}
					} else {
						if (isSameExtension(iInfo.imgCheckAble.getImgPath(), jInfo.imgCheckAble.getImgPath())) {
							// As the list is sorted by time, the first same-extension image from
							// another day ends the scan for this anchor, while images with other
							// extensions are passed over without ending it.
							if (!isSameDay(iCreateTime, jCreateTime)) {
								break;
							}
							if (mSimilarPhoto.isSimilarFingerprint(iInfo.fingerprint, jInfo.fingerprint)) {
								CXLog.d(TAG, "相似 I path -->" + iInfo.imgCheckAble.getImgPath() + ",J path -->" + jInfo.imgCheckAble.getImgPath());
								// A match joins the anchor's existing group id when there is one,
								// so cached groups grow instead of being renamed.
								if (iInfo.groupId > 0) {
									jInfo.groupId = iInfo.groupId;
								} else {
									jInfo.groupId = groupId;
								}
								mAbles.add(jInfo);
								iCheckAbles.remove(jInfo);
								j--;
								updateinfo.add(jInfo);
							}
						}
					}
				}
				if (!mAbles.isEmpty()) {
					// An anchor without a positive id takes the new id that its matches already
					// received.
					if (iInfo.groupId < 1) {
						iInfo.groupId = groupId;
					}
					mAbles.add(0, iInfo);
					iCheckAbles.remove(iInfo);
					updateinfo.add(iInfo);
					// The group time is the anchor's time in milliseconds, and groups from this
					// analyser are always marked new.
					ImgSimilarGroup<T> newImgSimilarGroup = new ImgSimilarGroup<T>(iInfo.groupId, iCreateTime, mAbles, true);
					CXLog.d(TAG, "相似分组 -->" + newImgSimilarGroup.getGroupId() + ",size=" + newImgSimilarGroup.getItems().size());
					mGroups.add(newImgSimilarGroup);
					// The anchor was removed, so i-- keeps the loop on the element that slid into
					// its place.
					i--;
				}
				if (null != iCheckInfoDeal) {
					iCheckInfoDeal.checkInfoProgress(iInfo.imgCheckAble, iInfo.fingerprint, iInfo.fromCache, totals, index, true);
				}
			}
			// Grouped entries are appended back so the cache update covers every entry, grouped or
			// not; the returned groups keep their own lists.
			iCheckAbles.addAll(updateinfo);
			CXLog.d(TAG, "checkInfos size == " + iCheckAbles.size());
			ImgSimilarCache.getInstance(mContext).update(iCheckAbles);
			return mGroups;
		}

		/**
		 * Compares calendar dates in the default time zone, so 23:59 and 00:01 of the next day
		 * count as different days even though they are two minutes apart.
		 */
		protected boolean isSameDay(long firstcreatetime, long secondcreatetime) {
			SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String format1 = sim.format(new Date(firstcreatetime));
			String format2 = sim.format(new Date(secondcreatetime));
			if (format1.equals(format2)) {
				return true;
			}
			return false;
		}

		/**
		 * Compares the suffix from the last dot, dot included and case-sensitive, and a path
		 * without a dot never matches; for example a.jpg and b.jpg match, while a.jpg and b.JPG do
		 * not.
		 */
		protected boolean isSameExtension(String firstImgPath, String secondImgPath) {
			int firstIndexOf = firstImgPath.lastIndexOf(".");
			int secondIndexOf = secondImgPath.lastIndexOf(".");
			if (firstIndexOf < 0 || secondIndexOf < 0) {
				return false;
			}
			String first = firstImgPath.substring(firstIndexOf);
			String second = secondImgPath.substring(secondIndexOf);
			if (first.equals(second)) {
				return true;
			} else {
				return false;
			}
		}
	}

	@SuppressWarnings("unused")
	protected class OldAndNewImgSimilarChecker implements ImgSimilarAnalyser {
		private final String TAG = OldAndNewImgSimilarChecker.class.getSimpleName();
		private int unit_index = 0;

		@Override
		public <T extends ImgCheckAble> ArrayList<ImgSimilarGroup<T>> checkSimilarGroupByCheckInfo(
				ArrayList<CheckInfo<T>> mCheckInfos, ICheckInfoProgress mCheckInfoProgress) {
			if (null == mCheckInfos) {
				return null;
			}
			if (mForceStopChecked.get()) {
				return null;
			}
			ArrayList<CheckInfo<T>> newUnitInfo = new ArrayList<CheckInfo<T>>();
			ArrayList<CheckInfo<T>> oldUnitInfo = new ArrayList<CheckInfo<T>>();
			for (CheckInfo<T> info : mCheckInfos) {
				if (mForceStopChecked.get()) {
					break;
				}
				if (info.fromCache) {
					oldUnitInfo.add(info);
				} else {
					newUnitInfo.add(info);
				}
			}
			if (mForceStopChecked.get()) {
				return null;
			}
			int totals = newUnitInfo.size() + oldUnitInfo.size();
			int index = 0;
			ArrayList<ImgSimilarGroup<T>> arrayList = new ArrayList<ImgSimilarGroup<T>>();
			ArrayList<ImgSimilarGroup<T>> checkSimilarGroupByCheckInfo = checkSimilarGroupByCheckInfo(newUnitInfo, true, totals,
					index, mCheckInfoProgress);
			if (checkSimilarGroupByCheckInfo != null) arrayList.addAll(checkSimilarGroupByCheckInfo);
			index += newUnitInfo.size();
			ArrayList<ImgSimilarGroup<T>> checkSimilarGroupByCheckInfo2 = checkSimilarGroupByCheckInfo(oldUnitInfo, false, totals,
					index, mCheckInfoProgress);
			if (checkSimilarGroupByCheckInfo2 != null) arrayList.addAll(checkSimilarGroupByCheckInfo2);
			return arrayList;
		}

		private <T extends ImgCheckAble> ArrayList<ImgSimilarGroup<T>> checkSimilarGroupByCheckInfo(
				ArrayList<CheckInfo<T>> iCheckAbles, boolean isNewImg, int totals, int index,
				ICheckInfoProgress mCheckInfoProgress) {
			if (null == iCheckAbles) {
				return null;
			}
			if (mForceStopChecked.get()) {
				return null;
			}
			ArrayList<ImgSimilarGroup<T>> mGroups = new ArrayList<ImgSimilarGroup<T>>();
			final int size = iCheckAbles.size();
			for (int i = 0; i < size; i++) {
				if (mForceStopChecked.get()) {
					break;
				}
				CheckInfo<T> iInfo = iCheckAbles.get(i);
				// Times here come from getAdd_date instead of the createTime used by the contrast
				// analyser.
				long iCreateTime = iInfo.imgCheckAble.getAdd_date() * 1000L;
				index++;
				if (iCreateTime < 0) {
					CXLog.d(TAG, "checkSimilarGroupByCheckInfo 001  iInfo path=" + iInfo.imgCheckAble.getImgPath());
					continue;
				} else if (iInfo.groupId > 0L) {
					continue;
				}
				long groupId = System.currentTimeMillis();
				ArrayList<CheckInfo<T>> mAbles = new ArrayList<CheckInfo<T>>();
				for (int j = i + 1; j < size; j++) {
					if (mForceStopChecked.get()) {
						break;
					}
					CheckInfo<T> jInfo = iCheckAbles.get(j);
					long jCreateTime = jInfo.imgCheckAble.getAdd_date() * 1000L;
					if (jCreateTime < 0) {
						continue;
					}
					if (jInfo.groupId > 0L) {
						continue;
					}
					if (!isSameDay(iCreateTime, jCreateTime)) {
						break;
					}
					if (mSimilarPhoto.isSimilarFingerprint(iInfo.fingerprint, jInfo.fingerprint)) {
						jInfo.groupId = groupId;
						mAbles.add(jInfo);
					}
				}
				if (!mAbles.isEmpty()) {
					iInfo.groupId = groupId;
					mAbles.add(0, iInfo);
					// The group is flagged new only when it was built from the half of entries
					// that did not come from the cache.
					mGroups.add(new ImgSimilarGroup<T>(groupId, iCreateTime, mAbles, isNewImg));
				}
				if (null != mCheckInfoProgress) {
					mCheckInfoProgress.checkInfoProgress(iInfo.imgCheckAble, iInfo.fingerprint, iInfo.fromCache, totals, index, true);
				}

			}
			return mGroups;
		}

		protected boolean isSameDay(long firstcreatetime, long secondcreatetime) {
			SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String format1 = sim.format(new Date(firstcreatetime));
			String format2 = sim.format(new Date(secondcreatetime));
			if (format1.equals(format2)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Orders newest file first by modification time; equal times compare as 0.
	 */
	private class CheckInfoComparatorByTimeDesc<T extends ImgCheckAble> implements Comparator<CheckInfo<T>> {
		@Override
		public int compare(CheckInfo<T> lhs, CheckInfo<T> rhs) {
			long leftTime = lhs.file.lastModified();
			long rightTime = rhs.file.lastModified();
			long subVal = leftTime - rightTime;
			if (0L == subVal) {
				return 0;
			}
			return subVal > 0L ? -1 : 1;
		}
	};

	/**
	 * Holds the analysis state of one image: its fingerprint, whether it came from the cache, its
	 * creation time in seconds and its group id.
	 */
	protected static class CheckInfo<T extends ImgCheckAble> {
		protected T imgCheckAble;
		protected File file;
		protected char[] fingerprint;
		protected boolean fromCache;
		/**
		 * -1 means never grouped; the contrast analyser turns it into 0 on first visit and into a
		 * positive id when a group is formed.
		 */
		protected long groupId = -1L;
		protected long createTime;

		public long getGroupId() {
			return groupId;
		}

		public File getFile() {
			return file;
		}

		public char[] getFingerprint() {
			return fingerprint;
		}

		@Deprecated
		public CheckInfo(T imgCheckAble, File file, char[] fingerprint) {
			this(imgCheckAble, file, fingerprint, false);
		}

		public CheckInfo(T imgCheckAble, File file, char[] fingerprint, boolean fromCache) {
			this.imgCheckAble = imgCheckAble;
			this.file = file;
			this.fingerprint = fingerprint;
			this.fromCache = fromCache;
		}

		@Override
		public String toString() {
			return String.format("{file:%s, fingerprint:%s}", file, null != fingerprint ? new String(fingerprint) : null);
		}

	}

	/**
	 * Runs on pool threads, once for each image that needs a new fingerprint; a null fingerprint
	 * adds nothing.
	 */
	private FingerprintCallable.IFingerprintLisener<ImgCheckAble> mFingerprintLisener = new FingerprintCallable.IFingerprintLisener<ImgCheckAble>() {

		@Override
		public void callBackFingerprint(ImgSimilarCache.FingerprintInfo info, String filePath, ImgCheckAble imgCheckAble,
				char[] fingerprint) {
			if (mCheckedFinishedShow.get()) {
				return;
			}
			if (null != fingerprint) {
				File file = new File(filePath);
				boolean isNewInfo = null == info;
				if (isNewInfo) {
					// Rows created here carry group id -1, so the entry is not treated as cached
					// until grouping has assigned an id.
					info = new ImgSimilarCache.FingerprintInfo(file, fingerprint, imgCheckAble.getAdd_date(), -1L);
				}
				try {
					// An EXIF DateTime that is present and parses replaces the creation time,
					// stored in seconds and parsed in the default time zone; any failure keeps the
					// earlier value.
					ExifInterface exif = new ExifInterface(filePath);
					String str = exif.getAttribute(ExifInterface.TAG_DATETIME);
					if (!TextUtils.isEmpty(str)) {
						SimpleDateFormat sim = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
						Date date = sim.parse(str);
						info.imgcreatetime = date.getTime() / 1000;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isNewInfo) {
					// The insert comes after the EXIF step so that the stored row already holds
					// the EXIF time.
					mSimilarPhotoCache.insert(info);
				}
				CheckInfo checkInfo = new CheckInfo<ImgCheckAble>(imgCheckAble, file, fingerprint, false);
				checkInfo.groupId = info.getGroupid();
				checkInfo.createTime = info.imgcreatetime;
				synchronized (mCheckInfos) {
					mCheckInfos.add(checkInfo);
				}
			}
		}

	};

	/**
	 * Called once for each entry an analyser visits, with totals as the entry count and index as
	 * the running position.
	 */
	public interface ICheckInfoProgress {
		public <T extends ImgCheckAble> void checkInfoProgress(T iCheckAble, char[] fingerprint, boolean fromCache, int totals,
				int index, boolean isNewImg);
	}

	public interface ICheckInfoExsit {
		public void checkIsExsit(int total);
	}

}
