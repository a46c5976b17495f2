/*
 * Serves music entries from the media database to the data center layer, keeping only entries that
 * pass mDataFilter. loadData picks a subpath, inbox or full MusicDbDao query, doQuery looks up one
 * segment, and getRepeatData, getRubbishData and onTidyItem scan the full list for duplicate or
 * small tracks. getRepeatData also refreshes mAllMusicList, which isExsisMusic reads, so
 * isExsisMusic reports false until getRepeatData has run. Deletion removes both the file and its
 * database row, and recordInfos writes the filtered list to a cache file when the cache policy
 * asks for it.
 */
package com.cx.module.data.center;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cx.base.conf.CXConfig;
import com.cx.base.conf.PolicyCacheConfig;
import com.cx.module.data.media.MusicDbDao;
import com.cx.module.data.model.MediaModel;
import com.cx.module.data.model.MusicModel;
import com.cx.module.data.model.TidyItemID;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDataManager extends MediaDataManager<MusicModel> {
	
	/**
	 * Size threshold in bytes, 100*1024 = 102400; tracks strictly smaller than this whose path
	 * lies outside the inbox root count as rubbish.
	 */
	public static final long RubbishDataSize=100*1024;

	/**
	 * Snapshot of the last full query made by getRepeatData; no other method here fills it.
	 */
	ArrayList<MusicModel> mAllMusicList = new ArrayList<MusicModel>();

	/**
	 * Rejects null models, empty paths, paths whose file no longer exists on disk and zero-size
	 * entries; every DAO query in this class passes it in.
	 */
	protected final DataFilter<MusicModel> mDataFilter = new DataFilter<MusicModel>() {
		@Override
		public boolean isValid(MusicModel data) {
			if (data == null) {
				return false;
			}
			String aPath = data.getPath();
			if (TextUtils.isEmpty(aPath)) {
				return false;
			}
			if (!new File(aPath).exists()) {
				return false;
			}
			if (data.getSize() == 0) {
				return false;
			}

			return true;
		}
	};

	protected MusicDataManager(Context context, BusinessCenter.DataArea area) {
		super(context, area, CXConfig.MUSICETYPES);
	}

	@Override
	protected boolean isDealModel(File f) {
		if (!super.isDealModel(f)) {
			return false;
		}
		// A file needs handling unless the database already has a row for its path with the same
		// byte length and modification time; the row holds seconds, so File.lastModified()
		// milliseconds are divided by 1000, e.g. 5999 ms compares equal to 5.
		MediaModel mediaModel = MusicDbDao.queryMusic(contentResolver,
				f.getAbsolutePath());
		if (mediaModel != null && mediaModel.getSize() == f.length()
				&& mediaModel.getLastModified() == f.lastModified() / 1000) {
			return false;
		}
		return true;
	}

	@Override
	public Map<String, List<MusicModel>> loadData(BusinessModel model) {

		ArrayList<MusicModel> list = null;
		// An explicit subPath wins over the data area; otherwise the inbox area queries under the
		// cache root and every other area queries all music.
		if (model != null && !TextUtils.isEmpty(model.subPath)) {
			list = MusicDbDao.queryBySubPath(contentResolver, model.subPath,
					mDataFilter);
		} else if (getDataArea() == BusinessCenter.DataArea.INBOX) {
			String inboxPath = CXStorageUtil.getHjCacheRoot(mContext)
					.getAbsolutePath();
			// Below API level 14 with the cache root under /data/data, the inbox sits in internal
			// storage, so queryInternal replaces the subpath query.
			if (Build.VERSION.SDK_INT < 14
					&& inboxPath.startsWith("/data/data")) {
				list = MusicDbDao.queryInternal(contentResolver, inboxPath,
						mDataFilter);
				CXLog.d(TAG, "NO SDCARD, MUSIC IN SDCARD." + list.size());
			} else {
				list = MusicDbDao.queryBySubPath(contentResolver, inboxPath,
						mDataFilter);
				CXLog.d(TAG, "HAS SDCARD, MUSIC IN SDCARD." + list.size());
			}
		} else {
			list = MusicDbDao.queryAllMusic(contentResolver, mDataFilter);
		}

		// Callers read the result under the single key "data".
		Map<String, List<MusicModel>> maps = new HashMap<String, List<MusicModel>>();
		maps.put("data", list);
		return maps;
	}

	@Override
	protected Map<String, List<MusicModel>> doQuery(String segment) {
		Map<String, List<MusicModel>> maps = new HashMap<String, List<MusicModel>>();
		List<MusicModel> list = new ArrayList<MusicModel>();
		// Yields a map with one model under "data", or null when no row matches the segment.
		MusicModel md = MusicDbDao.queryMusicBySegment(contentResolver, segment);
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
	public boolean renameModel(MusicModel model, String newPath) {
		if (model == null) {
			return false;
		}
		// Times the DAO rename and logs the elapsed milliseconds; the returned flag is the DAO
		// result unchanged.
		long t1 = System.currentTimeMillis();
		boolean result = MusicDbDao.renameMusic(contentResolver, model, newPath);
		long t2 = System.currentTimeMillis();
		CXLog.d(TAG, "renameModel time used:" + (t2 - t1) + "ms.");
		return result;
	}

	public boolean isExsisMusic() {
		if (mAllMusicList == null || mAllMusicList.isEmpty()) {
			return false;
		}
		return true;
	}

	public Map<String, List<MusicModel>> getRepeatData() {
		CXLog.d(TAG, "getRepeatData..");
		Map<String, List<MusicModel>> repeatMusics = new HashMap<String, List<MusicModel>>();
		// Reloads the full filtered list on each call and copies it into mAllMusicList before
		// grouping.
		ArrayList<MusicModel> musics = MusicDbDao.queryAllMusic(mContext.getContentResolver(), mDataFilter);
		if (mAllMusicList == null) {
			mAllMusicList = new ArrayList<MusicModel>();
		}
		mAllMusicList.clear();
		mAllMusicList.addAll(musics);
		// Each track is compared with every other and joins a group at its first match only,
		// because of the break; the key is size + the contained title + artist, so both sides of a
		// pair share it. Example: size 5000, artist "A", titles "Song" and "Song (Live)": for
		// "Song" name is name1 "Song", for "Song (Live)" name is name2 "Song", so both get key
		// "5000SongA". Unmatched tracks are left out.
		for (int i = 0; i < musics.size(); i++) {
			MusicModel musicModel = musics.get(i);
			long size1 = musicModel.getSize();
			String artist1 = musicModel.getArtist();
			String name1 = musicModel.getTitle();
			for (int j = 0; j < musics.size(); j++) {
				if (j == i) {
					continue;
				}
				MusicModel musicModel2 = musics.get(j);
				long size2 = musicModel2.getSize();
				String name2 = musicModel2.getTitle();
				String artist2 = musicModel2.getArtist();
				// same size and artist, and one title contains the other
				if (size1 == size2
					&& (name1.contains(name2) || name2.contains(name1))
					&& artist1.equals(artist2)) {
					String name;
					if (name1.contains(name2)) {
						name = name2;
					} else {
						name = name1;
					}
					String key = "" + size1 + name + artist2;
					if (repeatMusics.containsKey(key)) {
						List<MusicModel> list = repeatMusics.get(key);
						list.add(musicModel);
					} else {
						List<MusicModel> list = new ArrayList<MusicModel>();
						list.add(musicModel);
						repeatMusics.put(key, list);
					}
					break;
				}
			}
		}
		return repeatMusics;
	}

	public ArrayList<MusicModel> getRubbishData() {
		ArrayList<MusicModel> rubbishMusics = new ArrayList<MusicModel>();
		ArrayList<MusicModel> musics = MusicDbDao.queryAllMusic(mContext.getContentResolver(), mDataFilter);
		String inboxPath = CXStorageUtil.getHjCacheRoot(mContext).getAbsolutePath();
		// Same rule as the rubbish check in onTidyItem: under RubbishDataSize bytes and a path not
		// containing the inbox root.
		for (int i = 0; i < musics.size(); i++) {
			MusicModel musicModel = musics.get(i);
			if (musicModel.getSize() < RubbishDataSize && !musicModel.getPath().contains(inboxPath)) {
				rubbishMusics.add(musicModel);
			}
		}
		return rubbishMusics;
	}

	@Deprecated
	public List<Long> deleteModelByIds(ArrayList<Long> mids) {
		if (mids == null || mids.isEmpty()) {
			return null;
		}
		// Each model is looked up before its row is deleted so its path is still known; the
		// returned list holds only ids whose database delete failed, and null stands for null or
		// empty input.
		ArrayList<Long> failedDel = new ArrayList<Long>();
		for (Long mid : mids) {
			MusicModel musicModel = MusicDbDao.queryMusic(mContext, mid);
			boolean isok = MusicDbDao.delete(mContext, mid);
			if (!isok) {
				failedDel.add(mid);
			}
			if (musicModel != null) {
				new File(musicModel.getPath()).delete();
			}
		}
		return failedDel;
	}
	
	@Override
	public boolean delete(MusicModel model) {
		if(model == null){
			return false;
		}
		// The file removal result is ignored; the return value reflects only the database delete.
		File file = new File(model.getPath());
		if(file.exists()){
			file.delete();
		}
		return MusicDbDao.delete(contentResolver, model);
	}
	
	@Override
	public boolean delete(long id) {
		// Queried first because the path cannot be found once the row is gone; the result here is
		// the file delete, the database delete result is ignored, and an unknown id gives false.
		MusicModel musicModel = MusicDbDao.queryMusic(mContext, id);
		boolean ret = false;
		if (musicModel != null) {
			ret = new File(musicModel.getPath()).delete();
			MusicDbDao.delete(mContext, id);
		}

		return ret;
	}

	@Override
	protected synchronized SparseArray<List<MusicModel>> onTidyItem() {
		SparseArray<List<MusicModel>> datas = new SparseArray<List<MusicModel>>();
		ArrayList<MusicModel> repeatMusics = new ArrayList<MusicModel>();
		Map<String, List<MusicModel>> musicSet = new HashMap<String, List<MusicModel>>();
		MusicModel model;
		ArrayList<MusicModel> rubbish = new ArrayList<MusicModel>();

		// The rubbish check runs first, so a rubbish track never enters the repeat list, though it
		// can still be the partner that matches another track.
		String inboxPath = CXStorageUtil.getHjCacheRoot(mContext).getAbsolutePath();
		ArrayList<MusicModel> musics = MusicDbDao.queryAllMusic(
				mContext.getContentResolver(), mDataFilter);
		for (int i = 0; i < musics.size(); i++) {
			model = musics.get(i);
			long size1 = model.getSize();
			String name1 = model.getTitle();
			String artist1 = model.getArtist();
			String path1 = model.getPath();
			// small files outside the inbox count as rubbish
			if(size1 < RubbishDataSize && !path1.contains(inboxPath)){
				rubbish.add(model);
			} else {
				for (int j = 0; j < musics.size(); j++) {
					if (j == i) {
						continue;
					}
					MusicModel musicModel2 = musics.get(j);
					long size2 = musicModel2.getSize();
					String name2 = musicModel2.getTitle();
					String artist2 = musicModel2.getArtist();
					if (size1 == size2&&(name1.contains(name2) || name2.contains(name1))
						&& artist1.equals(artist2)) {
						String name;
						if (name1.contains(name2)) {
							name = name2;
						} else {
							name = name1;
						}
						// The first track seen with a key stays in musicSet as the kept copy; each
						// later track with that key is marked "REPEAT" and listed, so of a
						// matching pair only the second is offered.
						String key = size1 + name + artist2;
						if (musicSet.containsKey(key)) {
							model.setNote("REPEAT");
							repeatMusics.add(model);
						} else {
							List<MusicModel> list = new ArrayList<MusicModel>();
							list.add(model);
							musicSet.put(key, list);
						}
						break;
					}
				}				
			}
		}
		// Results are keyed by TidyItemID ids, and both lists are stored even when empty.
		datas.put(TidyItemID.ITEM_REPEAT_MUSIC_ID, repeatMusics);
		datas.put(TidyItemID.ITEM_RUBBISH_MUSIC_ID, rubbish);
		return datas;
	}
	
	@Override
	protected void recordInfos() {
		super.recordInfos();
		String name = "music";
		// The cache policy key differs for the inbox area, while the file is always written under
		// the name "music".
		if (BusinessCenter.DataArea.INBOX == getDataArea()) {
			name = "music_inbox";
		}
		if (!PolicyCacheConfig.getInstance(mContext).isNeedCache(name)) {
			return;
		}
		ArrayList<MusicModel> music = MusicDbDao.queryBySubPath(contentResolver, "", mDataFilter);
		// The policy is marked finished only when writing succeeds, so a failed write leaves it
		// unmarked.
		if (recordInfosTofile(mContext, "music", music)) {
			PolicyCacheConfig.getInstance(mContext).hasCacheFinished(name);
		}
	}
}
