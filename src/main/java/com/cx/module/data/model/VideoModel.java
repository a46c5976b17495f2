/*
 * Describes one video with a duration, adds that duration to the media JSON, and caches a small
 * thumbnail in a soft reference. readFirstBitmap reuses the cached bitmap while it survives and
 * otherwise asks MediaStore for the micro thumbnail of this _id. getOpenIntent builds a view
 * intent for the file. renameMode renames through VideoDbDao and changes this object only on
 * success.
 */
package com.cx.module.data.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cx.base.model.FileInfo;
import com.cx.module.data.media.VideoDbDao;

import java.io.File;
import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoModel extends MediaModel {
	private static final long serialVersionUID = -6241290206997613414L;
	protected long duration;
	// 视频缩略图的缓存
	private SoftReference<Bitmap> mBitmapSoftReference;
	// 缩略图的高度
	public static int Thumbnail_HE = 60;
	// 缩略图的宽度
	public static int Thumbnail_WH = 80;

    public VideoModel() {
        super(FileInfo.Type.VIDEO);
    }

    public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("duration", duration);
		return json;
	}


	/**
	 * 获取缩略图Bitmap对象
	 */
	public Bitmap getBitmap() {
		// The garbage collector may clear the reference, in which case this also returns null.
		if (this.mBitmapSoftReference != null) {
			return mBitmapSoftReference.get();
		}
		return null;
	}
	public Bitmap readFirstBitmap(Context context) {
		Bitmap b = this.getBitmap();
		if (b == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// Requests ARGB_4444 without dithering, a smaller pixel format than the decoder's
			// default ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			// _id is used as the MediaStore video id; if no thumbnail comes back the result is
			// null and nothing is cached.
			b = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), _id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
			if (b != null) {
				// Scaled to 80 by 60 by default, recycling the fetched bitmap so only the small
				// copy is kept.
				b = ThumbnailUtils.extractThumbnail(b, Thumbnail_WH, Thumbnail_HE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				mBitmapSoftReference = new SoftReference<Bitmap>(b);
			}
		}
		return b;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setAttrs(VideoModel model) {
		super.setAttrs(model);
		duration = model.duration;
	}
	
	@SuppressLint("SdCardPath")
	public Intent getOpenIntent() {
		String path = getPath();
		if (TextUtils.isEmpty(path) || !path.startsWith("/data/data/")) {
			final String type = "video/mp4";
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK allows the intent to be started from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + path), type);
			return intent;
		}
		return null;
	}

	@Override
	public boolean renameMode(Context context, String newName) {
		final String path =  getPath();
		final int lastIndex = path.lastIndexOf(File.separator);
		// Same directory-keeping rule as the music rename: "/sdcard/v/a.mp4" renamed to "b.mp4"
		// gives "/sdcard/v/b.mp4".
		final String newPath = path.substring(0,lastIndex + 1) + newName;
		boolean result = false;
		if(VideoDbDao.renameVideo(context.getContentResolver(), getPath(), getTitle(), newName, newPath)){
			result = true;
			setFileName(newName);
			setPath(newPath);
		}

		return result;
	}

	/**
	 * jsonObject must not be null; absent keys become empty strings through optString.
	 */
	public void fillDataFromJson(JSONObject jsonObject){
	    //视频名称
        title = jsonObject.optString("videoName");
        //视频地址
        mPath = jsonObject.optString("videoUrl");
        //类型
        mimeType = jsonObject.optString("tag");
    }


}
