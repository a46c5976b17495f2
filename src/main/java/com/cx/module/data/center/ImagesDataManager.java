/*
 * Manages the device's image records for one data area: it reads them from the media store through
 * ImagesDbDao, groups them by folder and drops missing, empty or excluded files with mDataFilter.
 * It also builds tidy-up lists of small images, screenshots, similar photos and repeated photos.
 * These lists share the note and noteId fields on each model as a marker: a model that already has
 * a note is skipped by later passes, so the order of the passes decides which list an image ends
 * up in. Deleting removes both the database row and the file. Collecting marks images in the
 * database and then notifies two sets of weakly held listeners, one on the calling thread and one
 * on the main thread. When the cache policy asks for it, recordInfos writes an encrypted log with
 * one summary line per group.
 */
package com.cx.module.data.center;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.cx.base.conf.CXConfig;
import com.cx.base.conf.PolicyCacheConfig;
import com.cx.base.model.BaseModel;
import com.cx.base.utils.CXJSONUtil;
import com.cx.base.utils.CXRSAUtil;
import com.cx.module.data.media.AlbumDbDao;
import com.cx.module.data.media.AlbumFeatureManager;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.model.AlbumUnit;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.data.model.MediaModel;
import com.cx.module.data.model.TidyItemID;
import com.cx.module.data.utils.DataModuleUtils;
import com.cx.module.data.utils.PhotoPhash;
import com.cx.tools.check.img.ImgSimilarChecker;
import com.cx.tools.check.img.ImgSimilarGroup;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXAESUtil;
import com.cx.tools.utils.CXFileHelper;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ImagesDataManager extends MediaDataManager<ImagesModel> {

	/**
	 * Static and never assigned in this class; recordInfosTofile passes it to
	 * CXAESUtil.encrypt2Java for every group line, so it has to be set before recordInfos runs.
	 */
	public static String AESKEY;
	/**
	 * 50 * 1024 = 51,200 bytes; getUselessPhoto lists images strictly smaller than this.
	 */
	public static final long UESLESS_SIZE = 50 * 1024;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which is 24 hours.
	 */
	public static final long PHOTO_TIME_MILLES = 1000 * 60 * 60 * 24;
	public static final String SCREENT_SHOTS = "Screenshots";
	/**
	 * Static, so it is shared by every instance; only deleteByIds raises it, by one for each id
	 * whose database delete succeeds, and nothing here resets it.
	 */
	public static int deleteDataCount; // 删除相册数据条数

	protected ImagesDataManager(Context context, BusinessCenter.DataArea dataArea) {
		super(context, dataArea, CXConfig.IMAGETYPES);
	}

	public MediaModel queryMediaModelByPath(String path) {
		return ImagesDbDao.query(contentResolver, path);
	}

	@Override
	protected boolean isDealModel(File file) {
		if (!super.isDealModel(file)) {
			return false;
		}
		String path = file.getAbsolutePath();
		MediaModel mm = ImagesDbDao.query(contentResolver, path);
		long size = file.length();
		// File.lastModified is in milliseconds while the stored value is compared in seconds, so
		// 12,345,678 ms becomes 12,345 before the check.
		long time = file.lastModified() / 1000;
		if (mm != null && mm.getSize() == size && mm.getLastModified() == time) {
			checkThumbnail(path);
			return false;
		}

		return true;
	}

	@Override
	protected void checkThumbnail(String path) {
		// A thumbnail is inserted only when the helper says one is needed, the path has a media
		// store row, and no thumbnail exists yet for that row's _id; an unknown path does nothing.
		if (!CXFileHelper.isNeedCreateThumb(path)) {
			return;
		}
		ImagesModel imagesModel = ImagesDbDao.query(contentResolver, path);

		String thumbnail = null;
		if (imagesModel != null) {
			thumbnail = ImagesDbDao.hasThumbnail(mContext, imagesModel._id);
		}
		if (imagesModel != null && thumbnail == null) {
			ImagesDbDao.insertThumbnail(mContext, imagesModel);

		}
	}

	@Override
	public Map<String, List<ImagesModel>> loadData(BusinessModel model) {
		Map<String, List<ImagesModel>> map = new HashMap<String, List<ImagesModel>>();
		// The query is chosen by priority: an explicit subPath first, then the inbox cache root
		// for the INBOX area, otherwise every image group. The empty map is replaced in every
		// branch, so the caller gets whatever the DAO returns.
		if (model != null && !TextUtils.isEmpty(model.subPath)) {
			CXLog.d(TAG, "model.subPath:" + model.subPath);
			map = ImagesDbDao.queryGroup(contentResolver, model.subPath, mDataFilter);
		} else if (getDataArea() == BusinessCenter.DataArea.INBOX) {
			String path = CXStorageUtil.getHjCacheRoot(mContext).getAbsolutePath();
			// Below API level 14, a cache root under /data/data goes through queryInternal instead
			// of queryGroup.
			if (Build.VERSION.SDK_INT < 14
					&& path.startsWith("/data/data")) {
				map = ImagesDbDao.queryInternal(contentResolver,
						path, mDataFilter);
			} else {
				map = ImagesDbDao.queryGroup(contentResolver,
						path, mDataFilter);
			}
		} else {
			map = ImagesDbDao.queryAllImagesGroup(contentResolver, mDataFilter);
		}
		return map;
	}

	@Override
	protected Map<String, List<ImagesModel>> doQuery(String segment) {
		CXLog.d(TAG, "Test-Data doQuery segment=" + segment);
		Map<String, List<ImagesModel>> result = new HashMap<String, List<ImagesModel>>();
		List<ImagesModel> list = new ArrayList<ImagesModel>();
		// The result is one image wrapped as a map from its group to a one-element list; no match
		// returns null rather than an empty map, so callers must check for null.
		ImagesModel model = ImagesDbDao.queryImageBySegment(contentResolver, segment);
		if (model != null) {
			list.add(model);
			result.put(model.getGroup(), list);
			checkThumbnail(model.getPath());// 同步校验缩略图
			return result;
		}
		CXLog.e(TAG, "segment:" + segment);
		return null;
	}

	/**
	 * Static and shared by all instances. A model passes only if it is not null, has a non-empty
	 * path, its file exists with non-zero length, and the path does not contain
	 * "huanji/huanji.png".
	 */
	public static final DataFilter<ImagesModel> mDataFilter = new DataFilter<ImagesModel>() {

		@Override
		public boolean isValid(ImagesModel model) {
			if (model == null) {
				return false;
			}

			String path = model.getPath();
			if (TextUtils.isEmpty(path)) {
				return false;
			}
			File file = new File(path);
			if (file.exists() && file.length() != 0) {
				return !path.contains("huanji/huanji.png") ? true : false;
			} else {
				return false;
			}

		}
	};

	@Override
	protected boolean recordInfosTofile(Context context, String tag,
	    ArrayList<? extends BaseModel> list) {
		// An empty path is passed to queryGroup here, and the whole result is summarised into a
		// ".cache" file. That file is renamed to its final ".log" name only when both writing and
		// closing succeed; otherwise it is deleted. The method returns the result of the rename.
		Map<String, List<ImagesModel>> map = ImagesDbDao.queryGroup(context
		    .getContentResolver(),
		    "", mDataFilter);
		File cacheFile = CXStorageUtil.getDirDataLog(context);
		// For example, tag "image" at 1000 ms gives "image-1000.log", which is first written as
		// "image-1000.log.cache".
		String logFileName = String
		    .format(Locale.getDefault(), "%s-%d%s", tag, System.currentTimeMillis(),
		        ".log");
		File file = null;
		FileOutputStream out = null;
		boolean written = false;
		try {
			file = new File(cacheFile, logFileName + ".cache");
			out = new FileOutputStream(file);
			if (!map.isEmpty()) {
				// Every record, header included, ends with CRLF.
				byte[] tempLine = "\r\n".getBytes("UTF-8");
				byte[] headerBytes = CXRSAUtil.encrytData(CXJSONUtil.getInitLogData(mContext), context);
				// If RSA encryption of the header returns null, the header is left out but the
				// group lines are still written.
				if (headerBytes != null) {
					out.write(headerBytes);
					out.write(tempLine);
				}
				for (Map.Entry<String, List<ImagesModel>> entry : map.entrySet()) {
					// Each group is handled on its own: an IOException is rethrown so the outer
					// catch abandons the file with written left false, while any other exception,
					// such as from JSON or encryption, skips only that group.
					try {
						String groupName = entry.getKey();
						List<ImagesModel> groupImages = entry.getValue();
						// The group size is the sum of the image sizes; for example, sizes 100 and
						// 250 give groupSize 350 and groupCount 2.
						long total = 0;
						for (ImagesModel im : groupImages) {
							total += im.getSize();
						}
						JSONObject json = new JSONObject();
						json.put("groupName", groupName);
						json.put("groupSize", total);
						json.put("groupCount", groupImages.size());
						String encryptString = CXAESUtil.encrypt2Java(AESKEY, json.toString());
						byte[] content = encryptString.getBytes("UTF-8");
						if (content != null) {
							out.write(content);
							out.write(tempLine);
						}
					} catch (IOException e) {
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// This is also reached when the map is empty, so an empty file still counts as written
			// and is renamed.
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A failed close marks the output unwritten, so the partial file is deleted
					// below instead of renamed.
					written = false;
					e.printStackTrace();
				}
			}
		}
		boolean b = false;
		if (file != null && file.exists()) {
			if (written) {
				b = file.renameTo(new File(cacheFile, logFileName));
			} else {
				file.delete();
			}
		}
		CXLog.d(TAG, "recordInfosTofile,name=", logFileName, ",b=", b);
		return b;
	}

	public static int getDeleteDataCount() {
		return deleteDataCount;
	}

	@Override
	public boolean delete(ImagesModel model) {
		// The database row is removed first, then the file if it still exists. The return value
		// reflects only the database delete; the outcome of the file delete is just logged.
		if (model == null) {
			return false;
		}
		boolean delete = ImagesDbDao.delete(contentResolver, model);
		File source = new File(model.getPath());
		if (source.exists()) {
			boolean sourceDel = source.delete();// 删除文件
			CXLog.v("fan", model.getPath() + "删除结果" + sourceDel);
		}
		return delete;
	}

	/*
	 * 根据_id删除相册数据
	 */
	@Override
	public boolean delete(long _id) {
		// Here the return value is the file delete result, and the database delete is attempted
		// without checking its result; an id with no row returns false and touches nothing.
		boolean result = false;
		ImagesModel imagesModel = ImagesDbDao.query(mContext.getContentResolver(), _id);
		if (imagesModel != null) {
			result = new File(imagesModel.getPath()).delete();
			ImagesDbDao.delete(mContext, _id);
		}
		return result;
	}

	@Deprecated
	public List<Long> deleteByIds(ArrayList<Long> ids) {
		// Returns the ids whose database delete failed, which is an empty list when all succeed,
		// or null for null or empty input. Each model is read before its row is deleted so its
		// path is still known, and the file is deleted whenever that lookup found a row, whatever
		// the delete result.
		if (ids != null && !ids.isEmpty()) {
			ArrayList<Long> faileList = new ArrayList<Long>();
			for (Long id : ids) {
				ImagesModel model = ImagesDbDao.query(mContext.getContentResolver(), id);
				boolean dela = ImagesDbDao.delete(mContext, id);
				if (!dela) {
					faileList.add(id);
				} else {
					deleteDataCount++;
				}
				if (model != null) {
					new File(model.getPath()).delete(); // 删除执行文件
				}
			}
			return faileList;
		}

		return null;
	}

	@Override
	@Deprecated
	public boolean renameModel(ImagesModel oldModel, String newPath) {
		// Only a new model holding the path, file name and title is passed to renameImages
		// together with the old model. Null input, an empty path or a path without "/" returns
		// false.
		if (oldModel == null || TextUtils.isEmpty(newPath)) {
			return false;
		}

		int index = newPath.lastIndexOf("/");
		if (index < 0) {
			return false;
		}

		String fileName = newPath.substring(index + 1);
		int endIndex = fileName.lastIndexOf(".");
		// The title drops only the last extension: "/a/b.photo.jpg" gives file name "b.photo.jpg"
		// and title "b.photo", while "/a/readme" gives title "readme".
		String title = (endIndex >= 0) ? fileName.substring(0, endIndex) : fileName;
		long start = System.currentTimeMillis();

		ImagesModel newModel = new ImagesModel();
		newModel.setPath(newPath);
		newModel.setFileName(fileName);
		newModel.setTitle(title);
		boolean imagesUpdated = ImagesDbDao.renameImages(contentResolver, newModel, oldModel);
		CXLog.d(TAG, "renameModel time used:" + (System.currentTimeMillis() - start) + "ms.");
		return imagesUpdated;
	}

	@Override
	protected SparseArray<List<ImagesModel>> onTidyItem() {
		SparseArray<List<ImagesModel>> sparseArray = new SparseArray<List<ImagesModel>>();
		ArrayList<ImagesModel> images = ImagesDbDao.queryAll(mContext.getContentResolver(),
		    mDataFilter,
		    false);
		// The order matters: getUselessPhoto sets a note on every small image, and getScreenshot
		// skips noted images, so a small screenshot appears only in the useless list.
		List<ImagesModel> trash = getUselessPhoto(images);
		List<ImagesModel> screenShot = getScreenshot(images);
		sparseArray.put(TidyItemID.ITEM_USELESS_PHOTO_ID, trash);
		sparseArray.put(TidyItemID.ITEM_SCREEN_SHOT_ID, screenShot);
		return sparseArray;
	}

	/**
	 * 相似图片集合
	 */
	public List<AlbumUnit> getSimilarPhoto() {
		// If the feature manager reports that syncing is complete, a new sync is started;
		// otherwise the call waits for the running one. Features are then read from AlbumDbDao,
		// and each image is compared by perceptual hash with the images that follow it on the same
		// day.
		long start = System.currentTimeMillis();
		final AlbumDbDao db = AlbumDbDao.getInstance(mContext);
		AlbumFeatureManager albumFeatureManager = AlbumFeatureManager.getInstance(mContext);
		if (albumFeatureManager.isSyncedComplete()) {
			albumFeatureManager.startSync();
		} else {
			albumFeatureManager.waitSync();
		}

		List<ImagesModel> allFeatures = db.query();
		CXLog.v(TAG, "getSimilarPhoto,find database used time=" +
		    (System.currentTimeMillis() - start) + "ms", ",allFeatures.size:",
		    allFeatures.size());
		List<ImagesModel> images;
		List<AlbumUnit> similars = new ArrayList<AlbumUnit>();
		int ix = 0;
		// Each image with a valid time and no note becomes a seed. The inner scan stops at the
		// first image from another date, so grouping depends on same-day images being next to each
		// other in the queried list.
		for (int i = 0; i < allFeatures.size() - 1; i++) {
			images = null;
			ImagesModel im = allFeatures.get(i);
			long iLastModified = im.getLastModified();
			if (iLastModified < 0) {
				CXLog.e(TAG, "getSimilarPhoto,iLastModified is error! ->",
				    iLastModified);
				continue;
			}

			if (!TextUtils.isEmpty(im.getNote())) {
				continue;
			}
			// For example, 1,000 seconds with ix 3 gives noteId 1,000,003; ix counts the seeds
			// processed, so two seeds with the same timestamp get different ids.
			long noteId = iLastModified * 1000 + ix;
			String note = DateFormat.getDateFormat(mContext)
			    .format(new Date(iLastModified * 1000));
			im.setNoteId(noteId);
			im.setNote(note);
			images = new ArrayList<ImagesModel>();
			for (int j = i + 1; j < allFeatures.size(); j++) {
				ImagesModel fm = allFeatures.get(j);
				long jLastModified = fm.getLastModified();
				if (jLastModified < 0) {
					CXLog.e(TAG, "getSimilarPhoto,jLastModified is error! ->",
					    jLastModified);
					continue;
				}
				if (!isSameDay(iLastModified, jLastModified)) {
					break;
				}
				if (!TextUtils.isEmpty(fm.getNote())) {
					continue;
				}
				boolean same = PhotoPhash.getInstance(mContext)
				    .isSimilarByPhash(im.getFeature(),
				        fm.getFeature());
				CXLog.d(TAG, "getSimilarPhoto,ipath=", im.getPath(), ",jpath=",
				    fm.getPath(),
				    ",same=", same);
				// A matched image takes the seed's note and id, which keeps it out of later seeds
				// and groups.
				if (same) {
					fm.setNoteId(noteId);
					fm.setNote(note);
					images.add(fm);
				}
			}

			// A unit is created only when the seed has at least one match; the seed goes first and
			// the unit title is the seed's date string.
			if (!images.isEmpty()) {
				images.add(0, im);
				AlbumUnit unit = new AlbumUnit();
				unit.setTitle(im.getNote());
				unit.setModels(images);
				similars.add(unit);
			}
			ix++;

		}
		CXLog.v(TAG, "getSimilarPhoto,find similar used total time=" +
		    (System.currentTimeMillis() - start) + "ms, similars:" +
		    similars.size());
		return similars;
	}

	private boolean isSameDay(long lastmodify1, long lastmodify2) {
		// Both second-based timestamps are formatted with the device's date format in the default
		// time zone, and they count as the same day only if the two strings match.
		java.text.DateFormat df = DateFormat.getDateFormat(mContext);
		String date1 = df.format(new Date(lastmodify1 * 1000));
		String date2 = df.format(new Date(lastmodify2 * 1000));
		if (date1.equals(date2)) {
			return true;
		}
		return false;
	}

	/**
	 * 相似图片集合
	 */
	public List<AlbumUnit> getSimilarPhoto2() {
		long start = System.currentTimeMillis();
		// Small images and screenshots are removed from the filtered list before ImgSimilarChecker
		// groups what remains; each group's models then receive that group's id and a date note.
		ArrayList<ImagesModel> images = ImagesDbDao.queryAll(mContext.getContentResolver(),
		    mDataFilter,
		    false);
		List<ImagesModel> trash = getUselessPhoto(images);
		if (trash != null) {
			images.removeAll(trash);
		}

		List<ImagesModel> screenShot = getScreenshot(images);
		if (trash != null) {
			images.removeAll(screenShot);
		}

		List<AlbumUnit> similarUnits = new ArrayList<AlbumUnit>();
		ImgSimilarChecker<ImagesModel> similarChecker = new ImgSimilarChecker<ImagesModel>(mContext);
		ArrayList<? extends ImgSimilarGroup> result = similarChecker.checkSimilarGroup(images);
		for (ImgSimilarGroup similarGroup : result) {
			String note = DateFormat.getDateFormat(mContext)
			    .format(new Date(similarGroup.getGroupTime()));
			AlbumUnit unit = new AlbumUnit();
			unit.setTitle(note);

			images = similarGroup.getImgCheckAbles();
			for (ImagesModel imagesModel : images) {
				imagesModel.setNoteId(similarGroup.getGroupId());
				imagesModel.setNote(note);
			}
			unit.setModels(images);
			similarUnits.add(unit);
		}

		CXLog.v(TAG, "getSimilarPhoto2,find similar used total time=" +
		    (System.currentTimeMillis() - start) + "ms, similars:" +
		    similarUnits.size());
		return similarUnits;
	}

	private List<ImagesModel> getUselessPhoto(List<ImagesModel> searchlist) {
		List<ImagesModel> lightPhotos = new ArrayList<ImagesModel>();
		for (int i = 0; i < searchlist.size(); i++) {
			ImagesModel m = searchlist.get(i);
			if (m.getSize() < UESLESS_SIZE) {
				try {
					// Parsing the formatted date back gives midnight of that day in local time, so
					// every small image from the same day shares one noteId; an image that fails
					// to parse is left out of the list.
					String note = DateFormat.getDateFormat(mContext).
					    format(new Date(m.getLastModified() * 1000));
					long noteId = DateFormat.getDateFormat(mContext)
					    .parse(note).getTime();
					m.setNote(note);
					m.setNoteId(noteId);
					lightPhotos.add(m);
				} catch (ParseException e) {
					CXLog.e(TAG, "getUselessPhoto,ex:", e);
				}

			}
		}
		return lightPhotos;
	}

	private List<ImagesModel> getScreenshot(List<ImagesModel> searchlist) {
		List<ImagesModel> screenshots = new ArrayList<ImagesModel>();
		for (ImagesModel imagesModel : searchlist) {
			// Images already noted by an earlier pass, such as getUselessPhoto in onTidyItem, are
			// skipped.
			if (!TextUtils.isEmpty(imagesModel.getNote())) {
				continue;
			}
			String path = imagesModel.getPath();
			if (DataModuleUtils.isScreenshotImage(mContext, path)) {
				try {
					String note = DateFormat.getDateFormat(mContext).
					    format(new Date(imagesModel.getLastModified() * 1000));
					long noteId = DateFormat.getDateFormat(mContext)
					    .parse(note).getTime();
					imagesModel.setNoteId(noteId);
					imagesModel.setNote(note);
					screenshots.add(imagesModel);
				} catch (ParseException e) {
					CXLog.e(TAG, "getScreenshot,ex:", e);
				}
			}
		}
		return screenshots;
	}

	/**
	 * 获取重复数据
	 */
	public HashMap<String, ArrayList<ImagesModel>> getRepeatTidyItem() {
		// Every pair is compared, so the cost grows with the square of the image count. An image
		// is grouped when another image has the same size and one title contains the other, and it
		// is added at most once because of the break.
		HashMap<String, ArrayList<ImagesModel>> map = new HashMap<String, ArrayList<ImagesModel>>();
		ArrayList<ImagesModel> searchlist = ImagesDbDao.queryAll(mContext.getContentResolver(),
		    mDataFilter,
		    false);
		for (int i = 0; i < searchlist.size(); i++) {
			ImagesModel m = searchlist.get(i);
			long size = m.getSize();
			String title = m.getTitle();

			for (int j = 0; j < searchlist.size(); j++) {
				if (j == i)
					continue;
				ImagesModel n = searchlist.get(j);
				long size_n = n.getSize();
				String title_n = n.getTitle();

				// 大小相同且标题互相包含视为重复
				if (size == size_n
				    && (title.contains(title_n) || title_n.contains(title))) {
					// The key uses the shorter, contained title: for size 2048 with titles "IMG_1"
					// and "IMG_1(1)", both images get the key "2048IMG_1" and land in one group.
					if (title.contains(title_n)) {
						title = title_n;
					}

					ArrayList<ImagesModel> group;
					String key = size + title;
					if (map.containsKey(key)) {
						group = map.get(key);
						group.add(m);
					} else {
						group = new ArrayList<ImagesModel>();
						group.add(m);
						map.put(key, group);
					}

					break;// 跳到i的另一次循环
				}

			}

		}
		return map;
	}

	@Override
	protected void recordInfos() {
		super.recordInfos();
		String tag;
		// The tag decides whether the policy cache wants a record and is what gets marked as
		// finished, but the log file name always uses "image".
		if (BusinessCenter.DataArea.INBOX == getDataArea()) {
			tag = "image_inbox";
		} else {
			tag = "image";
		}
		if (!PolicyCacheConfig.getInstance(mContext).isNeedCache(tag)) {
			return;
		}
		if (recordInfosTofile(mContext, "image", null)) {
			PolicyCacheConfig.getInstance(mContext).hasCacheFinished(tag);
		}
	}

	/**
	 * 收藏指定图片文件
	 */
	public boolean collectionImages(final ImagesModel _model) {
		// On a successful database update, the AfterCollectionListeners run right away on the
		// calling thread, and then the CollectionListener calls are posted to the main thread.
		// References that have been cleared are skipped.
		if (_model == null) {
			return false;
		}
		boolean result = ImagesDbDao.collectionImages(contentResolver, _model);
		if (result) {
			// 刷新实时更新相册ui数据
			synchronized (mAfterCollectionListener) {
				Iterator<WeakReference<AfterCollectionListener>> it = mAfterCollectionListener
				    .iterator();
				while (it.hasNext()) {
					WeakReference<AfterCollectionListener> _r = it.next();
					AfterCollectionListener _l = _r.get();
					if (_l != null) {
						_l.afterNotifyUpdateCollection(_model);
					}
				}
			}

			// 通知被收藏数据监听改变
			synchronized (mCollectionListener) {
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						Iterator<WeakReference<CollectionListener>> it = mCollectionListener
						    .iterator();
						while (it.hasNext()) {
							WeakReference<CollectionListener> _r = it.next();
							CollectionListener _l = _r.get();
							if (_l != null) {
								_l.notifyUpdateCollection(_model);
							}
						}
					}
				});

			}
		}
		return result;
	}

	/**
	 * 收藏指定图片集合文件
	 */
	public void collectionImages(final List<ImagesModel> _modelList) {
		// The database result is not checked, so listeners are notified in any case. Both listener
		// types receive the list cast to ArrayList, so passing any other List implementation
		// throws ClassCastException.
		if (_modelList == null || _modelList.isEmpty()) {
			return;
		}
		ImagesDbDao.collectionImages(contentResolver, _modelList);
		// 刷新实时更新相册ui数据
		synchronized (mAfterCollectionListener) {
			Iterator<WeakReference<AfterCollectionListener>> it = mAfterCollectionListener
			    .iterator();
			while (it.hasNext()) {
				WeakReference<AfterCollectionListener> _r = it.next();
				AfterCollectionListener _l = _r.get();
				if (_l != null) {
					_l.afterNotifyUpdateCollection((ArrayList<ImagesModel>) _modelList);
				}
			}
		}

		// 通知被收藏数据监听改变
		synchronized (mCollectionListener) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					Iterator<WeakReference<CollectionListener>> it = mCollectionListener
					    .iterator();
					while (it.hasNext()) {
						WeakReference<CollectionListener> _r = it.next();
						CollectionListener _l = _r.get();
						if (_l != null) {
							CXLog.v("fan", "通知收藏监听变化：" + _l);
							_l.notifyUpdateCollection((ArrayList<ImagesModel>) _modelList);
						}
					}
				}
			});
		}
	}

	/**
	 * 查询收藏内部数据
	 */
	public ArrayList<ImagesModel> queryCollection(String _group) {
		// Returns the collected images stored for the given group.
		return ImagesDbDao.queryImageByCollection(contentResolver, _group);
	}

	/**
	 * 判断是否被收藏事件
	 */
	public boolean isCollectionImage(ImagesModel _model) {
		return ImagesDbDao.isCollectionImage(contentResolver, _model);
	}

	/**
	 * Listeners are held through WeakReference so that registering does not keep them alive; each
	 * list is also locked explicitly while it is iterated.
	 */
	private final List<WeakReference<CollectionListener>> mCollectionListener = Collections
	    .synchronizedList(new ArrayList<WeakReference<CollectionListener>>());
	private final List<WeakReference<AfterCollectionListener>> mAfterCollectionListener = Collections
	    .synchronizedList(new ArrayList<WeakReference<AfterCollectionListener>>());
	/**
	 * Bound to the main looper, so posted CollectionListener calls run on the main thread whatever
	 * thread calls collectionImages.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Its methods are called on the main thread through mUiHandler.
	 */
	public interface CollectionListener {
		public void notifyUpdateCollection(ImagesModel model);

		public void notifyUpdateCollection(ArrayList<ImagesModel> modelList);
	}

	/**
	 * Its methods are called synchronously on whichever thread calls collectionImages, before the
	 * CollectionListener calls are posted.
	 */
	public interface AfterCollectionListener {
		public void afterNotifyUpdateCollection(ImagesModel model);

		public void afterNotifyUpdateCollection(ArrayList<ImagesModel> modelList);
	}

	/**
	 * 注册被收藏图片数据监听
	 */
	public void registerCollectionListener(CollectionListener _listener) {
		// A listener already registered, compared by identity, is not added a second time.
		if (_listener == null) {
			return;
		}
		synchronized (mCollectionListener) {
			Iterator<WeakReference<CollectionListener>> it = mCollectionListener.iterator();
			while (it.hasNext()) {
				WeakReference<CollectionListener> _r = it.next();
				if (_r.get() == _listener) {
					return;
				}
			}
			WeakReference<CollectionListener> _r = new WeakReference<CollectionListener>(
			    _listener);
			mCollectionListener.add(_r);
		}
	}

	/**
	 * 注销被收藏图片数据监听
	 */
	public void unregisterCollectionListener(CollectionListener _listener) {
		// Only the first matching reference is removed, and the loop stops at once so the iterator
		// is not used after the list has changed.
		if (_listener == null) {
			return;
		}
		synchronized (mCollectionListener) {
			Iterator<WeakReference<CollectionListener>> it = mCollectionListener.iterator();
			while (it.hasNext()) {
				WeakReference<CollectionListener> _r = it.next();
				if (_r.get() == _listener) {
					mCollectionListener.remove(_r);
					break;
				}
			}
		}
	}

	/**
	 * 注册被更新后全部图片数据监听
	 */
	public void registerAfterCollectionListener(AfterCollectionListener _listener) {
		if (_listener == null) {
			return;
		}
		// The duplicate check and the add happen under the same lock, so two threads registering
		// the same listener add it only once.
		synchronized (mAfterCollectionListener) {
			Iterator<WeakReference<AfterCollectionListener>> it = mAfterCollectionListener
			    .iterator();
			while (it.hasNext()) {
				WeakReference<AfterCollectionListener> _r = it.next();
				if (_r.get() == _listener) {
					return;
				}
			}
			WeakReference<AfterCollectionListener> _r = new WeakReference<AfterCollectionListener>(
			    _listener);
			mAfterCollectionListener.add(_r);
		}
	}

	/**
	 * 注销被更新后全部图片数据监听
	 */
	public void unregisterAfterCollectionListener(AfterCollectionListener _listener) {
		if (_listener == null) {
			return;
		}
		// Removal works the same way as unregisterCollectionListener: the first reference matching
		// by identity is dropped and the scan stops.
		synchronized (mAfterCollectionListener) {
			Iterator<WeakReference<AfterCollectionListener>> it = mAfterCollectionListener
			    .iterator();
			while (it.hasNext()) {
				WeakReference<AfterCollectionListener> _r = it.next();
				if (_r.get() == _listener) {
					mAfterCollectionListener.remove(_r);
					break;
				}
			}
		}
	}

}
