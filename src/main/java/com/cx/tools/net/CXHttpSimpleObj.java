/*
 * Sends a request on a background thread and delivers the JSON result to a listener on the main
 * thread. request saves the request code and builds the full URL into instance fields, then starts
 * a new Thread that runs this object. run fetches through CXSimpleHttpClient.getNetJSON and posts
 * a Runnable to a Handler on the context's main looper, which calls parseNetWorkData. Success is
 * reported only as whether the result is non-null, and the error argument passed is null in every
 * call here.
 */
package com.cx.tools.net;

import android.content.Context;
import android.os.Handler;

import com.cx.tools.loglocal.CXLog;

import java.util.Map;

import org.json.JSONObject;

public class CXHttpSimpleObj implements Runnable {

    private static final String TAG = CXHttpSimpleObj.class.getSimpleName();

    private IResponseListener mResponseListener;
    private Context mContext;
    private int mReqCode;
    private String mURL;
   private JSONObject mResultJSON;

    public CXHttpSimpleObj(Context context, IResponseListener listener) {
        this.mContext = context;
        mResponseListener = listener;
    }
    public void request(String mUrl, Map<String, String> map, int requestCode, String tag) {
        CXLog.d(TAG, "request  url=" + mUrl);
        mReqCode = requestCode;
        mURL = buildUrl(mUrl, map);
        CXLog.d(TAG, "request mURL=" + mURL);
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Pairs are joined as key=value with '&' between them, in the map's iteration order; no '?' is
     * inserted, so url must already end where the first key begins. Example: url "a?" with entries
     * x=1, y=2 gives "a?x=1&y=2".
     */
    private String buildUrl(String url, Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        int count = 0;
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (++count == 1) {
                    builder.append(entry.getKey() + "=" + entry.getValue());
                } else {
                    builder.append("&" + entry.getKey() + "=" + entry.getValue());
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void run() {
        // Runs on the worker thread; the result is kept in a field so the posted Runnable can read
        // it later on the main thread.
        mResultJSON = CXSimpleHttpClient.getNetJSON(mURL);
        
        // Posting to the context's main looper means the listener always runs on the UI thread,
        // never on this worker.
        Handler handler = new Handler(mContext.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                CXLog.d(TAG, "onResponse  response=" + mResultJSON);
                if (mResponseListener != null) {
                    // ok is true exactly when the fetch returned a JSON object, so a null result
                    // arrives as ok=false with responseObj null.
                    mResponseListener.parseNetWorkData(mResultJSON != null, mResultJSON, null, mReqCode);
                }
            }
        };
        handler.post(myRunnable);
    }

    public interface IResponseListener {
        public void parseNetWorkData(boolean ok, JSONObject responseObj, MyResponseError error, int requestCode);
    }
}
