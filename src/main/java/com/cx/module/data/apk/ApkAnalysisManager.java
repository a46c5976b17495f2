/*
 * Connects callers to ApkAnalysisService and offers static helpers for icon file names and
 * signature hashes. The TAG string is the monitor for binding: bindApkAnalysisService waits on it,
 * and the connection callback sets mService and wakes it. getApkInfo, getApkIconPath and
 * finalizeApkAnalysisService lock the manager instance instead, so analysis calls run one at a
 * time.
 */
package com.cx.module.data.apk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;

import com.cx.module.data.model.ApkModel;
import com.cx.tools.loglocal.CXLog;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Application-wide singleton. getApkInfo and getApkIconPath hand the work to ApkAnalysisService,
 * bound on first use; they return null when the service can't be bound.
 */
public class ApkAnalysisManager {
	private static final String TAG = "ApkAnalysisManager";
	protected Context mContext;
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built manager.
	 */
	protected static volatile ApkAnalysisManager instance = null;
	private ApkAnalysisService mService;

	public static class ApkAnalysisResult {
		public static final int Result_ready = 0;
		public static final int Result_Ok = 1;
		public static final int Result_Fail = -1;
	}

	protected ServiceConnection apkAnalysisServiceconn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only an AnalysisBinder is accepted, which holds because the service runs in this
			// process; notifyAll fires either way so the waiter returns.
			synchronized (TAG) {
				// connect success
				if (service instanceof ApkAnalysisService.AnalysisBinder) {
					mService = ((ApkAnalysisService.AnalysisBinder) service).getService();
				}
				TAG.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (TAG) {
				// Clearing it makes the next call bind again.
				mService = null;
			}
		}
	};

	public static ApkAnalysisManager getInstance(Context context) {
		if (instance == null) {
			synchronized (TAG) {
				if (instance == null) {
					instance = new ApkAnalysisManager(context);
				}
			}
		}
		return instance;
	}

	public ApkAnalysisManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Binds ApkAnalysisService once and waits up to ten seconds for the connection, which arrives
	 * on the main thread.
	 */
	private ApkAnalysisService bindApkAnalysisService() {
		synchronized (TAG) {
			// Binds only when not yet connected; if bindService returns false, no wait happens and
			// null comes back.
			if (mService == null && mContext.bindService(new Intent(mContext, ApkAnalysisService.class),
					apkAnalysisServiceconn, Context.BIND_AUTO_CREATE)) {
				try {
					// Callers must be off the main thread: wait frees the TAG lock, but the
					// callback cannot run while the main thread is blocked, so the call would
					// return null after the full timeout.
					TAG.wait(10000);
				} catch (InterruptedException e) {
					CXLog.e(TAG, "bindApkAnalysisService,ex:", e);
				}
			}
			return mService;
		}
	}

	public synchronized void finalizeApkAnalysisService() {
		if (mService != null) {
			mContext.unbindService(apkAnalysisServiceconn);
			mService = null;
		}
	}

	public synchronized ApkModel getApkInfo(String apkPath) {
		ApkAnalysisService service = bindApkAnalysisService();
		return service == null ? null : service._analysisApk(apkPath);
	}

	public synchronized String getApkIconPath(String apkPath) {
		ApkAnalysisService service = bindApkAnalysisService();
		return service == null ? null : service._saveApkIcon(apkPath);
	}

	/**
	 * For example package com.a with version 12 gives com.a-12.png, the same name the service
	 * writes icons under.
	 */
	public static String getApkIconName(String pkg, long version) {
		return String.format(Locale.getDefault(), "%s-%d.png", pkg, version);
	}

	/**
	 * Computes the MD5 of the first signature's char string as 32 lowercase hex digits, two per
	 * byte (0x3c gives 3c). Null info, or any exception such as missing signatures, yields null.
	 */
	public static String getMd5(PackageInfo info) {
		if (info == null)
			return null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			Signature[] signatures = info.signatures;
			md5.update(signatures[0].toCharsString().getBytes("UTF-8"));
			byte[] nativeBytes = md5.digest();
			char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			StringBuilder hexDigest = new StringBuilder(nativeBytes.length * 2);

			for (int i = 0; i < nativeBytes.length; i++) {
				hexDigest.append(DIGITS[(nativeBytes[i] & 0xf0) >>> 4]);
				hexDigest.append(DIGITS[nativeBytes[i] & 0xf]);
			}

			return hexDigest.toString();
		} catch (Exception e) {
			CXLog.e(TAG, "getMd5,ex:", e);
		}
		return null;
	}

	/**
	 * Parses hex characters 8 to 15 and 16 to 23 as two unsigned 32-bit numbers, adds them and
	 * keeps the low 32 bits: ffffffff plus 00000002 is 4294967297, masked to 1. Null or shorter
	 * than 32 characters gives -1, and a non-hex character makes parseInt throw.
	 */
	public static String creatSignInt(String s) {
		if (null == s || s.length() < 32) {
			return "-1";
		}
		String intermdiate = s.substring(8, 24);
		String head = intermdiate.substring(0, 8);
		String tail = intermdiate.substring(8, intermdiate.length());
		long headInt = 0;
		long tailInt = 0;

		for (int i = 0; i < head.length(); i++) {
			headInt = headInt * 16 + Integer.parseInt(head.substring(i, i + 1), 16);
		}

		for (int i = 0; i < tail.length(); i++) {
			tailInt = tailInt * 16 + Integer.parseInt(tail.substring(i, i + 1), 16);
		}

		long ret = ((headInt + tailInt) & 0xFFFFFFFFl);

		return String.valueOf(ret);
	}

}
