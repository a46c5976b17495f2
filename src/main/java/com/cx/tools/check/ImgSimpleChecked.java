/*
 * Decides on a background thread whether the device's images justify a cleanup prompt.
 * startChecked records a start time and runs checkerRunable. That stops on low memory or storage,
 * and sends a default prompt once the weekly cycle stamp kept in preferences has expired.
 * Otherwise it loads MediaStore images and tests three categories against static thresholds that
 * init can override from policy JSON. The screenshot and useless passes remove their matches from
 * the shared list, while the similar pass reads fingerprint groups from ImgSimilarCache.
 * notifyResultToUI stamps the cycle on a positive result and posts the outcome to the listener on
 * the main thread.
 */
package com.cx.tools.check;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cx.tools.check.img.ImgCheckAble;
import com.cx.tools.check.img.ImgSimilarCache;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXLogHelper;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImgSimpleChecked {

	private static final String TAG = "ImgSimpleChecked";

	private static final String CHECKED_CYCLE_KEY = "cx_img_checked";
	/**
	 * Compared against differences in epoch seconds, not milliseconds.
	 */
	private static final int CHECKED_CYCLE = 604800;// 每次检测间隔的时间s, 一周 
	/**
	 * Static and package-visible, so every instance shares these thresholds until init replaces
	 * them.
	 */
	static int sLevel_screenshot = 5, sLevel_similar = 2, sLevel_unuse = 1;	
	
	protected ICheckedImgListener mCheckedCallbackListener;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread did
	 * the check.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	protected Context mContext;

	private long mStartTime;
	public ImgSimpleChecked(Context context, ICheckedImgListener callbackListener) {
		mContext = context;
		mCheckedCallbackListener = callbackListener;
	}

	public void setCallbackListener(ICheckedImgListener callbackListener){
		mCheckedCallbackListener = callbackListener;
	}
	
	/**
	 * Each call starts a new thread and overwrites mStartTime, so overlapping runs share one start
	 * time.
	 */
	public void startChecked() {
		mStartTime = System.currentTimeMillis();
		new Thread(checkerRunable).start();
	}

	private Runnable checkerRunable = new Runnable() {

		@Override
		public void run() {
			// Reports false with type 0 and does not refresh the cycle stamp.
			if (!CXUtil.checkSysMemoryAvalible(mContext) || !CXUtil.checkSysStorageAvalible()) {// 内存或存储不够
				notifyResultToUI(false, 0);
				return;
			}

			long nowSeconds = System.currentTimeMillis() / 1000L;
			long spendTime = System.currentTimeMillis() - mStartTime;
			long checkTime = 0;// 0表示没检测过
			checkTime = CXUtil.readLong(mContext, CHECKED_CYCLE_KEY, 0);
			// The first run only stores the current time and then scans normally. For example,
			// with a stored value of 1000, a run at 605801 gives a difference of 604801, which is
			// more than 604800, so it returns true/DEFAULT without scanning.
			if (checkTime == 0) {
				CXUtil.saveLong(mContext, CHECKED_CYCLE_KEY, nowSeconds);
			} else if (checkTime > 0) {
				if (nowSeconds - checkTime > CHECKED_CYCLE) {
					CXMyLog.debugKeyValues("img-check-result", new String[] { "unUseLevel", "screenshotLevel", "similarLevel", "result", "iscycle", "useTime" },
							new String[] { sLevel_unuse + "", sLevel_screenshot + "", sLevel_similar + "", true + "", true + "", spendTime + "" });
					notifyResultToUI(true, ICheckedImgListener.NOTIFYCATION_TYPE_DEFAULT);
					return;
				}
			}

			boolean result = false;
			// -1表示没有可清理的类型
			int notifyType = -1;
			// Order matters: screenshots are removed before the useless pass, so a small
			// screenshot counts only as a screenshot.
			ArrayList<SimpleImgCheck> paths = queryAll();
			if (paths != null && !paths.isEmpty()) {
				boolean screenShot = haveScreenshot(paths);
				boolean useLess = haveUselessImg(paths);
				boolean similar = haveSimilar(paths);
				int count = 0;
				// notifyType keeps the last matching category in the order unuse, screenshot,
				// similar. Two or more matches become DEFAULT: useless plus similar gives count 2,
				// so type 0; screenshot alone gives 2.
				if(useLess){
					count++;
					notifyType = ICheckedImgListener.NOTIFYCATION_TYPE_UNUSE;
				}
				if(screenShot){
					count++;
					notifyType = ICheckedImgListener.NOTIFYCATION_TYPE_SCREENSHOT;
				}
				if(similar){
					count++;
					notifyType = ICheckedImgListener.NOTIFYCATION_TYPE_SIMILAR;
				}
				result = count > 0? true : false;
				// 在大于等于2种中,通知类型百变成默认
				if(count > 1){
					notifyType = ICheckedImgListener.NOTIFYCATION_TYPE_DEFAULT;
				}
			}
			// Recomputed so the logged time includes the scan.
			spendTime = System.currentTimeMillis() - mStartTime;
			CXMyLog.debugKeyValues("img-check-result", new String[] { "unUseLevel", "screenshotLevel", "similarLevel", "result", "iscycle", "useTime" },
					new String[] { sLevel_unuse + "", sLevel_screenshot + "", sLevel_similar + "", result + "", false + "", spendTime + "" });
			// When no images load or nothing matches, this sends false with -1.
			notifyResultToUI(result, notifyType);
		}
	};

	/**
	 * Static, so the thresholds change for every instance. A key missing inside photoChecked keeps
	 * the current value.
	 */
	public static void init(JSONObject result) {
		if (result == null) {
			return;
		}

		if (!result.isNull("photoChecked")) {
			JSONObject photoChecked = result.optJSONObject("photoChecked");
			sLevel_unuse = photoChecked.optInt("unUseLevel", sLevel_unuse);
			sLevel_screenshot = photoChecked.optInt("screenShotLevel", sLevel_screenshot);
			sLevel_similar = photoChecked.optInt("similarLevel", sLevel_similar);
		}
	}
	
	/**
	 * 50 KiB, which is 51200 bytes; only files strictly smaller than this count.
	 */
	public static final long UESLESS_SIZE = 1024 * 50;
	/**
	 * Removes matches from imgs in place. With the default level of 1, a single file under 51200
	 * bytes makes this true.
	 */
	private boolean haveUselessImg(ArrayList<SimpleImgCheck> imgs) {
		ArrayList<ImgCheckAble> useLessList = new ArrayList<ImgCheckAble>();
		for (ImgCheckAble info : imgs) {
			File f = new File(info.getImgPath());
			if(f.exists() && f.length() <UESLESS_SIZE){
				useLessList.add(info);
			}
		}
		CXLog.d("Test-Data", "Test-Data useLessList.size=" + useLessList.size() + ", paths.size=" + imgs.size());
		imgs.removeAll(useLessList);
		return useLessList.size() >= sLevel_unuse ? true : false;
	}
	
	/**
	 * The screenshot test works on the path through CXUtil. Matches are removed from imgs, and at
	 * least sLevel_screenshot are needed (5 by default).
	 */
	private boolean haveScreenshot(ArrayList<SimpleImgCheck> imgs) {
		ArrayList<SimpleImgCheck> screenShotList = new ArrayList<SimpleImgCheck>();
		for (SimpleImgCheck info : imgs) {
			if(new File(info.getImgPath()).exists() && CXUtil.isScreenshotImage(info.getImgPath())){
				screenShotList.add(info);
			}
		}
		imgs.removeAll(screenShotList);
		CXLog.d("Test-Data", "Test-Data screenShotList.size=" + screenShotList.size() + ", paths.size=" + imgs.size());
		return screenShotList.size() >= sLevel_screenshot ? true : false;
	}
	
	/**
	 * Groups cached fingerprints by group id, ignoring ids below 1. It returns as soon as one
	 * group holds more than sLevel_similar entries, which is strictly greater, unlike the other
	 * two checks. With the default of 2, the third record in the same group returns true.
	 */
	private boolean haveSimilar(ArrayList<SimpleImgCheck> imgs) {
		List<ImgSimilarCache.FingerprintInfo> fingerList = ImgSimilarCache.getInstance(mContext).query();
		List<ImgSimilarCache.FingerprintInfo> ss;
		Map<Long, List<ImgSimilarCache.FingerprintInfo>> groups = new HashMap<Long, List<ImgSimilarCache.FingerprintInfo>>();
		for (int i = 0; i < fingerList.size(); i++) {
			ImgSimilarCache.FingerprintInfo info = fingerList.get(i);
			if(info.getGroupid() >= 1){
				if(groups.containsKey(info.getGroupid())){
					groups.get(info.getGroupid()).add(info);
					if(groups.get(info.getGroupid()).size() > sLevel_similar){
						return true;
					} 
				} else {
					ss = new ArrayList<ImgSimilarCache.FingerprintInfo>();
					ss.add(info);
					groups.put(info.getGroupid(), ss);
				}
			}
		}
		return false;
	}
	
	/**
	 * Holds an image path and a date in seconds. The constructor is protected, so outside this
	 * package only subclasses can create one.
	 */
	public static class SimpleImgCheck implements ImgCheckAble {

		protected SimpleImgCheck(String path, long add_date) {
			this.mPath = path;
			this.add_date = add_date;
		}

		protected String mPath;
		protected long add_date;
		
		@Override
		public String getImgPath() {
			return mPath;
		}
		
		@Override
		public long getAdd_date() {
			return add_date;
		}
	}
	
	/**
	 * 查询所有有效图片及其拍摄时间(秒)
	 */
	private ArrayList<SimpleImgCheck> queryAll() {
		// Reads every external image row, keeping valid paths with a date in seconds. An error
		// partway through keeps the rows already read.
		ContentResolver resolver = mContext.getContentResolver();
		ArrayList<SimpleImgCheck> infos = new ArrayList<SimpleImgCheck>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				final int dateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
				do {
					String path = cursor.getString(dataIndex);
					// continue in a do-while jumps to the condition, so the cursor still advances.
					if (!isValid(path)) {
						continue;
					}
					// Prefers EXIF DateTime, parsed in the default time zone. It falls back to
					// DATE_ADDED when the tag is absent, cannot be parsed, or gives a time before
					// 1970.
					long date = 0l;
					String dateString = null;
					try {
						ExifInterface exif = new ExifInterface(path);
						dateString = exif.getAttribute(ExifInterface.TAG_DATETIME);
					} catch (Exception e) {
						CXLog.e(TAG, "queryImagesAll,exif ex" + e);
					}
					if (TextUtils.isEmpty(dateString)) {
						date = cursor.getLong(dateIndex);
					} else {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
							Date d = sdf.parse(dateString);
							long ms = d.getTime();
							date = ms / 1000;
							if (date < 0) {
								date = cursor.getLong(dateIndex);
							}
						} catch (Exception e) {
							e.printStackTrace();
							date = cursor.getLong(dateIndex);
						}
					}
					infos.add(new SimpleImgCheck(path, date));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			CXLog.e(TAG, "queryImagesAll,ex" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Never null; on failure it is empty or partly filled.
		return infos;
	}
	
	/**
	 * Rejects empty paths, missing or zero-length files, and the two excluded huanji images.
	 */
	public boolean isValid(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		File file = new File(path);
		if (!file.exists() || file.length() == 0l) {
			return false;
		}

		return !(path.contains("huanji/huanji.png")
				|| path.contains("huanji/code2.png")
				);
	}
	
	private void notifyResultToUI(final boolean isTidy, final int notifyType) {
		// Only a positive result refreshes the stamp, so negative scans leave the previous cycle
		// time in place.
		if(isTidy){
			long nowSeconds = System.currentTimeMillis() / 1000L;
			CXUtil.saveLong(mContext, CHECKED_CYCLE_KEY, nowSeconds);
		}
		
		// Log upload starts after every result, including when no listener is set.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCheckedCallbackListener != null) {
					mCheckedCallbackListener.notifyToUI(isTidy, notifyType);
				}
				CXLogHelper.startLogUpload(mContext.getApplicationContext());
			}
		});
	}
}
