/*
 * Describes one music entry with album, artist and duration, and extends the media JSON with those
 * three values. Album art is loaded lazily: getBitmap returns only what the soft reference still
 * holds, and readFirstBitmap fills that cache from the media store on a miss. renameMode changes
 * the name through MusicDbDao and updates this object only when that call succeeds. fillJsonData
 * maps a remote song record onto the same fields.
 */
package com.cx.module.data.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.cx.base.model.FileInfo;
import com.cx.module.data.media.MusicDbDao;

import java.io.File;
import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicModel extends MediaModel {
	private static final long serialVersionUID = -2105900188039752851L;
	public String fromSource;
	public String firstLetter;

	// 专辑封面的缓存，缩略图
	private SoftReference<Bitmap> mBitmapSoftReference;
	// 专辑的ID
	public int album_id;
	// 专辑封面缩略图的高度
	public static int Thumbnail_HE = 60;
	// 专辑封面缩略图的宽度
	public static int Thumbnail_WH = 80;

	protected String album;
	protected String artist;
	protected long duration;

    public MusicModel() {
        super(FileInfo.Type.MUSIC);
    }

    public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("duration", duration);
		json.put("album", album);
		json.put("artist", artist);
		return json;
	}

	@Override
	public String toString() {
		return "MusicModel [artist=" + artist + ", title=" + title + ", mPath=" + mPath + ", mSize="
				+ mSize + "]";
	}
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAttrs(MusicModel model) {
		super.setAttrs(model);
		this.album = model.album;
		this.artist = model.artist;
		this.duration =model.duration;
	}
	/**
	 * 获取缩略图Bitmap对象
	 */
	public Bitmap getBitmap() {
		// The garbage collector may clear the reference, so a non-null reference can still yield
		// null.
		if (this.mBitmapSoftReference != null) {
			return mBitmapSoftReference.get();
		}
		return null;
	}

	/**
	 * 读取专辑Bitmap资源
	 * 
	 * @param context
	 */
	public Bitmap readFirstBitmap(Context context) {
		Bitmap b = this.getBitmap();
		if (b == null) {
			String album_art = null;
			ContentResolver res = context.getContentResolver();
			// Queries the album_art column for this album_id; with no row or no column the path
			// stays null and the method returns null.
			Cursor cur = res.query(Uri.parse("content://media/external/audio/albums/" + Integer.toString(album_id)),
					new String[] { "album_art" }, null, null, null);
			if (cur != null) {
				int count = cur.getCount();
				if (count > 0 && cur.getColumnCount() > 0) {
					// Only the first row is read, and the cursor is closed before any decoding
					// starts.
					cur.moveToNext();
					album_art = cur.getString(0);
				}
				cur.close();
			}

			if (album_art != null && new File(album_art).exists()) {
				b = BitmapFactory.decodeFile(album_art);
				if (b != null) {
					// Scales to Thumbnail_WH by Thumbnail_HE, 80 by 60 by default, recycling the
					// full-size decoded bitmap; only the scaled result is cached.
					b = ThumbnailUtils.extractThumbnail(b, Thumbnail_WH, Thumbnail_HE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					mBitmapSoftReference = new SoftReference<Bitmap>(b);
				}
			}
		}

		return b;
	}



	@Override
	public boolean renameMode(Context context, String newName) {

		final String path = getPath();
		// Keeps the directory part through the last separator: "/sdcard/Music/a.mp3" renamed to
		// "b.mp3" gives "/sdcard/Music/b.mp3"; with no separator lastIndex is -1 and the new path
		// is just newName.
		final int lastIndex = path.lastIndexOf(File.separator);
		final String newPath = path.substring(0,lastIndex + 1) + newName;
		boolean result = false;
		// File name and path change here only after the database rename reports success; otherwise
		// this object keeps its old values.
		if(MusicDbDao.renameMusic(context.getContentResolver(), getPath(), getTitle(), newName, newPath)){
			result = true;
			setFileName(newName);
			setPath(newPath);
		}

		return result;
	}
	/**
	 * jsonObject must not be null; the song URL goes into mPath and the icon URL into iconPath.
	 */
	public void fillJsonData(JSONObject jsonObject){
	    //图片
        iconPath = jsonObject.optString("iconUrl");
        //艺术家
        artist = jsonObject.optString("singerName");
        //名称
        title = jsonObject.optString("songName");
        //播放地址
        mPath = jsonObject.optString("songUrl");
        //类型
        mimeType = jsonObject.optString("tag");
    }
	
}
