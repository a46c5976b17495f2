/*
 * Keeps one replaceable SoundPool instance that holds a single raw sound resource. context() must
 * be called before get(), which otherwise throws NoContextException.
 */
package com.yc.cbaselib.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.yc.cbaselib.R;
import com.yc.cbaselib.utils.exception.NoContextException;

public class SoundUtil {
	
	private static final String TAG = "SoundUtil";

	private SoundPool mSoundPool;
	
	private static SoundUtil sInstance;
	
	public static void context(Context c){
		// The earlier pool is released before it is replaced.
		if (sInstance != null) sInstance.mSoundPool.release();
		sInstance = new SoundUtil(c);
	}
	
	public static SoundUtil get() {
		if (sInstance == null) throw new NoContextException();
		return sInstance;
	}
	
	private SoundUtil(Context c) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mSoundPool = new SoundPool.Builder().build();
		} else {
			// Before API 21 the legacy constructor is used, allowing up to 10 streams on the
			// notification stream.
			mSoundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);
		}
		
		mSoundPool.load(c, R.raw.hammer, 1);
	}
	
	public void play() {
		// Plays sound ID 1 at full volume on both channels, with priority 0, no loop and normal
		// rate.
		mSoundPool.play(1, 1, 1, 0, 0, 1);
	}
}
