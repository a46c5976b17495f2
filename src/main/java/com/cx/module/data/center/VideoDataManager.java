/*
 * Serves video entries from the media database, keeping only entries that pass mDataFilter.
 * loadData chooses a subpath, inbox or full VideoDbDao query, doQuery fetches one segment, and
 * getRepeatData and onTidyItem scan the full list for duplicates matched on size, duration and
 * title containment. Deletions touch both the file on disk and the database row, and recordInfos
 * writes the filtered list to a cache file when the cache policy asks for it. Unlike the music
 * manager, tidying reports only repeated videos, with no rubbish category.
 */
package com.cx.module.data.center;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cx.base.conf.CXConfig;
import com.cx.base.conf.PolicyCacheConfig;
import com.cx.module.data.media.VideoDbDao;
import com.cx.module.data.model.MediaModel;
import com.cx.module.data.model.TidyItemID;
import com.cx.module.data.model.VideoModel;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDataManager extends MediaDataManager<VideoModel> {

	/**
	 * Filled only by getRepeatData, so isExsisVideo reports false until that method has run.
	 */
	ArrayList<VideoModel> mAllVideoList = new ArrayList<VideoModel>();
	/**
	 * Rejects null models, empty paths, paths whose file is gone from disk and zero-size entries;
	 * each DAO query in this class passes it in.
	 */
	protected final DataFilter<VideoModel> mDataFilter = new DataFilter<VideoModel>() {
		@Override
		public boolean isValid(VideoModel data) {
			if (data == null) {
				return false;
			}
			String path = data.getPath();
			if (TextUtils.isEmpty(path)) {
				return false;
			}
			if (!new File(path).exists()) {
				return false;
			}

			if (data.getSize() == 0) {
				return false;
			}

			return true;
		}
	};

	protected VideoDataManager(Context context, BusinessCenter.DataArea area) {
		super(context, area, CXConfig.VIDEOTYPES);
	}

	@Override
	protected boolean isDealModel(File f) {
		CXLog.d(TAG, "isDealModel:" + f);
		if (!super.isDealModel(f)) {
			return false;
		}
		// A file is skipped when its database row already matches its byte length and its
		// modification time in seconds, which is why File.lastModified() milliseconds are divided
		// by 1000 (5999 ms equals 5).
		MediaModel mediaModel = VideoDbDao.queryVideo(contentResolver, f.getAbsolutePath());
		if (mediaModel != null && mediaModel.getSize() == f.length()
				&& mediaModel.getLastModified() == f.lastModified() / 1000) {
			return false;
		}
		return true;
	}

	@Override
	public Map<String, List<VideoModel>> loadData(BusinessModel model) {
		ArrayList<VideoModel> list = null;
		// An explicit subPath wins over the data area; the inbox area queries under the cache root
		// and every other area queries all videos.
		if (model != null && !TextUtils.isEmpty(model.subPath)) {
			CXLog.d(TAG, "model.subPath:" + model.subPath);
			list = VideoDbDao.queryVideo(contentResolver, model.subPath, mDataFilter);
		} else if (getDataArea() == BusinessCenter.DataArea.INBOX) {
			String inboxPath = CXStorageUtil.getHjCacheRoot(mContext)
					.getAbsolutePath();
			// Below API level 14 with the cache root under /data/data, the inbox sits in internal
			// storage and is read with queryInternal.
			if (Build.VERSION.SDK_INT < 14 && inboxPath.startsWith("/data/data")) {
				list = VideoDbDao.queryInternal(contentResolver,
						inboxPath, mDataFilter);
			} else {
				list = VideoDbDao.queryVideo(contentResolver, inboxPath, mDataFilter);
			}
		} else {
			list = VideoDbDao.queryAllVideo(contentResolver, mDataFilter);
		}

		CXLog.d(TAG, "loadData:" + list.size());
		// Callers read the result under the single key "data".
		Map<String, List<VideoModel>> maps = new HashMap<String, List<VideoModel>>();
		maps.put("data", list);
		return maps;
	}

	@Override
	protected Map<String, List<VideoModel>> doQuery(String segment) {
		Map<String, List<VideoModel>> maps = new HashMap<String, List<VideoModel>>();
		List<VideoModel> list = new ArrayList<VideoModel>();
		// Yields one model under "data", or null when no row matches the segment.
		VideoModel md = VideoDbDao.queryVideoBySegment(contentResolver, segment);
		if (md != null) {
			list.add(md);
			maps.put("data", list);
			return maps;
		} else {
			CXLog.e(TAG, "segment:" + segment);
			return null;
		}
	}

	@Override
	public boolean delete(VideoModel model) {
		if(model == null){
			return false;
		}
		// The file removal result is ignored; only the database delete decides the return value.
		File file = new File(model.getPath());
		if(file.exists()){
			file.delete();
		}
		return VideoDbDao.delete(contentResolver, model);
	}
	
	@Override
	public boolean delete(long id) {
		// Queried first so the path is known before the row goes; the result is the file delete,
		// the database delete result is ignored, and an unknown id gives false.
		VideoModel videoModel = VideoDbDao.queryVideo(mContext.getContentResolver(), id);
		boolean ret = false;
		if (videoModel != null) {
			ret = new File(videoModel.getPath()).delete();
			VideoDbDao.delete(mContext, id);
		}

		return ret;
	}

	@Deprecated
	public List<Long> deleteModelByIds(ArrayList<Long> mids) {
		if (mids == null || mids.isEmpty()) {
			return null;
		}
		// The returned list holds only ids whose database delete failed; null stands for null or
		// empty input, and file deletion outcomes are not reported.
		ArrayList<Long> failedDel = new ArrayList<Long>();
		for (Long mid : mids) {
			VideoModel videoModel = VideoDbDao.queryVideo(
					mContext.getContentResolver(), mid);
			boolean isok = VideoDbDao.delete(mContext, mid);
			if (!isok) {
				failedDel.add(mid);
			}
			if (videoModel != null) {
				new File(videoModel.getPath()).delete();
			}
		}
		return failedDel;
	}

	@Override
	public boolean renameModel(VideoModel model, String newPath) {
		if (model == null) {
			return false;
		}
		// Times the DAO rename and logs the elapsed milliseconds; the result is the DAO flag
		// unchanged.
		long t1 = System.currentTimeMillis();
		boolean result = VideoDbDao.renameVideo(contentResolver, model, newPath);
		long t2 = System.currentTimeMillis();
		CXLog.d(TAG, "renameModel time used:" + (t2 - t1) + "ms.");
		return result;
	}

	public boolean isExsisVideo() {
		if (mAllVideoList == null || mAllVideoList.isEmpty()) {
			return false;
		}
		return true;
	}

	public Map<String, List<VideoModel>> getRepeatData() {
		Map<String, List<VideoModel>> repeatVideos = new HashMap<String, List<VideoModel>>();
		// Reloads the full filtered list on each call and copies it into mAllVideoList, the only
		// place that list is filled.
		ArrayList<VideoModel> videos = VideoDbDao.queryAllVideo(
				contentResolver, mDataFilter);
		if (mAllVideoList == null) {
			mAllVideoList = new ArrayList<VideoModel>();
		}
		mAllVideoList.clear();
		mAllVideoList.addAll(videos);
		// Each video joins a group at its first match only; numbers are concatenated with no
		// separator, e.g. size 8000, duration 60000 and titles "Clip" and "Clip copy" both give
		// key "800060000Clip". Unmatched videos are left out.
		for (int i = 0; i < videos.size(); i++) {
			VideoModel videoModel = videos.get(i);
			long size1 = videoModel.getSize();
			String name1 = videoModel.getTitle();
			long duration1 = videoModel.getDuration();
			for (int j = 0; j < videos.size(); j++) {
				if (j == i) {
					continue;
				}
				VideoModel videoModel2 = videos.get(j);
				long size2 = videoModel2.getSize();
				long duration2 = videoModel2.getDuration();
				String name2 = videoModel2.getTitle();
				// same size and duration, and one title contains the other
				if (size1 == size2 && duration1 == duration2
						&& (name1.contains(name2) || name2.contains(name1))) {
					String name;
					if (name1.contains(name2)) {
						name = name2;
					} else {
						name = name1;
					}
					String key = "" + size1 + duration1 + name;
					if (repeatVideos.containsKey(key)) {
						List<VideoModel> list = repeatVideos.get(key);
						list.add(videoModel);
					} else {
						List<VideoModel> list = new ArrayList<VideoModel>();
						list.add(videoModel);
						repeatVideos.put(key, list);
					}
					break;
				}
			}
		}
		return repeatVideos;
	}

	@Override
	protected synchronized SparseArray<List<VideoModel>> onTidyItem() {
		SparseArray<List<VideoModel>> datas = new SparseArray<List<VideoModel>>();
		Map<String, List<VideoModel>> videoSet = new HashMap<String, List<VideoModel>>();
		ArrayList<VideoModel> repeatVideos = new ArrayList<VideoModel>();
		VideoModel model;
		ArrayList<VideoModel> videos = VideoDbDao.queryAllVideo(
				contentResolver, mDataFilter);
		// No rubbish check here; the first video seen with a key is kept in videoSet, and each
		// later one with that key is marked "REPEAT" and listed, so of a matching pair only the
		// second is offered.
		for (int i = 0; i < videos.size(); i++) {
			model = videos.get(i);
			long size1 = model.getSize();
			long duration1 = model.getDuration();
			String name1 = model.getTitle();
			for (int j = 0; j < videos.size(); j++) {
				if (j == i) {
					continue;
				}
				VideoModel videoModel2 = videos.get(j);
				long size2 = videoModel2.getSize();
				long duration2 = videoModel2.getDuration();
				String name2 = videoModel2.getTitle();
				if (size1 == size2 && duration1 == duration2
						&& (name1.contains(name2) || name2.contains(name1))) {
					String name;
					if (name1.contains(name2)) {
						name = name2;
					} else {
						name = name1;
					}
					String key = "" + size1 + duration1 + name;
					if (videoSet.containsKey(key)) {
						model.setNote("REPEAT");
						repeatVideos.add(model);
					} else {
						List<VideoModel> list = new ArrayList<VideoModel>();
						list.add(model);
						videoSet.put(key, list);
					}
					break;
				}
			}
		}
		// Only the repeat list is stored, under its TidyItemID key, even when empty.
		datas.put(TidyItemID.ITEM_REPEAT_VIDEO_ID, repeatVideos);
		return datas;
	}

	@Override
	protected void recordInfos() {
		super.recordInfos();
		String name = "video";
		// The cache policy key differs for the inbox area, while the file is always written under
		// the name "video".
		if (BusinessCenter.DataArea.INBOX == getDataArea()) {
			name = "video_inbox";
		}
		if (!PolicyCacheConfig.getInstance(mContext).isNeedCache(name)) {
			return;
		}
		ArrayList<VideoModel> video = VideoDbDao.queryVideo(contentResolver, "", mDataFilter);
		// The policy is marked finished only when writing succeeds.
		if (recordInfosTofile(mContext, "video", video)) {
			PolicyCacheConfig.getInstance(mContext).hasCacheFinished(name);
		}
	}

}
