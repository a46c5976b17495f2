/*
 * Fetches an encrypted private-album key from a server through Volley and keeps it in preferences.
 * getPrivateAlbumKey reads that stored value, AES-CBC decrypts it, pulls out the privateKey field
 * and caches the result in a static field. A successful fetch also sets an upload flag and posts a
 * GESTURE_KEY ModuleEvent on the EventBus. The class also holds the gesture endpoint URLs as
 * mutable static strings.
 */
package com.cx.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cx.base.CXApplication;
import com.cx.base.module.common.event.ModuleEvent;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXAESUtil;
import com.cx.tools.utils.VolleyDataReturnListener;
import com.cx.tools.utils.VolleyNetUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GestureUtils {
	/**
	 * Holds the decrypted key for the process. An empty value means it is not loaded yet or
	 * decoding failed, so the next read tries the preferences again.
	 */
	private static String mPrivateAlbumKey;
	private static final String KEY_PRIVATE_ALBUM_KEY="key_private_album_key";
	public static String URL_FOR_GET_PRLOADINGRES = "http://bs.cloudphoto.example/preload/resources/";

	//加密箱秘钥
	public static String URL_PRIVATE_CRYPT_KEY = "http://yun.cloudphoto.example/cloud/api/V1.0/photo/gesture/getprikey/";
	//同步手势
	public static String URL_SYNC_GESTURE_CONFIG = "http://yun.cloudphoto.example/cloud/api/V1.0/photo/gesture/setpwd/";
	//获取所有的手势信息
	public static String URL_GET_SERVER_GESTURE_CONFIGS = "http://yun.cloudphoto.example/cloud/api/V1.0/photo/gesture/getkeylist/";
	//修改手势或者邮箱
	public static String URL_MODIFY_GESTURE_OR_EMAIL = "http://yun.cloudphoto.example/cloud/api/V1.0/photo/gesture/modifykey/";
	//验证手势或者邮箱
	public static String URL_VALIDATE_BACK_DOOR_DOTS = "http://yun.cloudphoto.example/cloud/api/V1.0/photo/gesture/checksecretkey/";
	//向邮箱发送手势图片
	public static String URL_SEND_GESTURE_TO_POSTBOX = "http://yun.cloudphoto.example/cloud/api/V1.0/photo/gesture/sendkeymail/";
	
	private static void initTestUrl(){
		URL_FOR_GET_PRLOADINGRES = "http://bs.test.cloudphoto.example/preload/resources/";
		URL_PRIVATE_CRYPT_KEY = "http://yun.test.cloudphoto.example/cloud/api/V1.0/photo/gesture/getprikey/";
		URL_SYNC_GESTURE_CONFIG = " http://yun.test.cloudphoto.example/cloud/api/V1.0/photo/gesture/setpwd/";
		URL_GET_SERVER_GESTURE_CONFIGS =  "http://yun.test.cloudphoto.example/cloud/api/V1.0/photo/gesture/getkeylist/";
		URL_MODIFY_GESTURE_OR_EMAIL = "http://yun.test.cloudphoto.example/cloud/api/V1.0/photo/gesture/modifykey/";
		URL_VALIDATE_BACK_DOOR_DOTS = "http://yun.test.cloudphoto.example/cloud/api/V1.0/photo/gesture/checksecretkey/";
		URL_SEND_GESTURE_TO_POSTBOX = "http://yun.test.cloudphoto.example/cloud/api/V1.0/photo/gesture/sendkeymail/";
	}
	/**
	 * Uses the application context held by CXApplication.
	 */
	public static void getServerPrivateAlbumKey(){
		getServerPrivateAlbumKey(CXApplication.mAppContext);
	}
	
	public static void getServerPrivateAlbumKey(final Context context){
		// A request goes out when no usable key is stored or the upload flag is unset. Once both
		// hold, the call does nothing.
		if(TextUtils.isEmpty(getPrivateAlbumKey(context)) || !CXPreferencesHelper.readBoolean(context, "do_upload_did_params",false)){
			CXLog.i("aba", "get server private album key called");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("deviceId", CXDidUtil.getInstance().getDidMD5(context));
			params.put("deviceParam", CXDidUtil.getInstance().getDid(context));
			VolleyNetUtils.request(context, params, URL_PRIVATE_CRYPT_KEY, new VolleyDataReturnListener() {
				@Override
				public void onResponse(JSONObject response) {
					CXLog.i("aba", "get server private album key respond--->"+ (response == null?"null":response.optString("code")));
					// Only code "200" counts. A null response or any other code leaves the stored
					// state unchanged, so the next call asks again.
					if(response != null && "200".equals(response.optString("code"))){
						// The data string is stored still encrypted; decryption happens on read.
						CXPreferencesHelper.saveString(context, KEY_PRIVATE_ALBUM_KEY, response.optString("data"));
						CXPreferencesHelper.saveBoolean(context, "do_upload_did_params", true);
						// The event has no payload. A value already cached in mPrivateAlbumKey is
						// not reset here.
						ModuleEvent<?> event = new ModuleEvent<>();
						event.type = ModuleEvent.Type.GESTURE_KEY;
						EventBus.getDefault().post(event);
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					CXLog.i("aba", "get server private album key error--->"+error);
					error.printStackTrace();
				}
			});
		}
	}

	
	/**
	 * 读取保存的加密结果集，解密后取出其中的 privateKey
	 */
	public static String getPrivateAlbumKey(Context context){
		// The preferences are read only while the cache is empty. Once a key is cached, it is
		// returned without rereading.
		if(TextUtils.isEmpty(mPrivateAlbumKey)){
			mPrivateAlbumKey = CXPreferencesHelper.readString(context, KEY_PRIVATE_ALBUM_KEY,"");
			CXLog.i("#########", "stored private album key length=" + mPrivateAlbumKey.length());
			if(mPrivateAlbumKey.length() != 0){
				try {
					// The stored text is a JSON object. optString gives "" when privateKey is
					// absent.
					mPrivateAlbumKey = new JSONObject(CXAESUtil.decrypt_cbc("YOUR_AES_KEY_16B",mPrivateAlbumKey)).optString("privateKey");
				} catch (Exception e) {
					e.printStackTrace();
					// Any decrypt or parse failure resets the cache to "", so callers see no key
					// and the next call retries.
					mPrivateAlbumKey = "";
				}
			}
		}
		return mPrivateAlbumKey;
	}
	
	public static String getPrivateAlbumKey(){
		
		return getPrivateAlbumKey(CXApplication.mAppContext);

	}
}
