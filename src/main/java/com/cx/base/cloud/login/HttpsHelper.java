package com.cx.base.cloud.login;

import android.os.AsyncTask;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The utils about request server by Https.
 *
 */
public class HttpsHelper {
    private static final String TAG = "HttpsHelper";
    
    /**
     * The connect time out .
     */
    private static final int CON_TIME_OUT = 10 * 1000;
    
    /**
     * The callback of request Https by async mothed.
     */
    private IHttpResponseListener mHttpResponseListener = null;
    
    /**
     * The Http request type.
     */
    public enum HttpRequestType {
        /**
         * The Http request GET request type.
         */
        GET, 
        /**
         * The Http request POST request type.
         */
        POST;
    };
    
    /**
     * Set callback about get result from server.
     * @param listener The observer.
     */
    public void setHttpResponseListener(IHttpResponseListener listener) {
        mHttpResponseListener = listener;
    }
    
    /**
     * Request server asynchronously.
     * The callback of result is {@link IHttpResponseListener#onResponse}
     * @param url The http url.
     * @param type The request type. {@link HttpRequestType}
     * @param params The request params.
     */
    public void requestServer(String url, HttpRequestType type, Map<String, String> params) {
        if (type == HttpRequestType.POST) {
            // not support now, if need, we realize it further.
        } else if (type == HttpRequestType.GET) {
            // Only the URL reaches the task; the result arrives later on the main thread through
            // the listener.
            new RequestTask().execute(url);
        }
    }
    
    /**
     * The async task that will request server and connection.
     *
     */
    class RequestTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // "timeout" and "request_error" are sentinel results that onPostExecute maps to error
            // codes, so a server body equal to either, in any case, is reported as an error rather
            // than a response.
            String result = "request_error";
            String url = params[0];

            // Only URLs starting with "https" are requested, which also keeps the cast to
            // HttpsURLConnection below from failing.
            if (!CXUtil.isEmpty(url) && url.startsWith("https")) {
                HttpsURLConnection httpsConnection = null;
                try {
                    URL requestUrl = new URL(url);
                    httpsConnection = (HttpsURLConnection) requestUrl.openConnection();
                    httpsConnection.setDoOutput(false);
                    httpsConnection.setDoInput(true);
                    httpsConnection.setConnectTimeout(CON_TIME_OUT);
                    httpsConnection.setReadTimeout(CON_TIME_OUT);
                    
                    httpsConnection.connect();
                    // Any status other than 200 keeps "request_error" and ends as ERROR_UNKNOW.
                    if (httpsConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        InputStream inputStream = httpsConnection.getInputStream();
                        result = dealResponseResult(inputStream);
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    result = "timeout";
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "request_error";
                } finally {
                    if (httpsConnection != null) {
                        httpsConnection.disconnect();
                    }
                }
            } else {
                result = "request_error";
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CXLog.d(TAG, "Request resut: " + result);
            if ("timeout".equalsIgnoreCase(result)) {
                if (mHttpResponseListener != null) {
                    mHttpResponseListener.onErrorResponse(IHttpResponseListener.ERROR_TIME_OUT);
                }
            } else if ("request_error".equalsIgnoreCase(result)) {
                if (mHttpResponseListener != null) {
                    mHttpResponseListener.onErrorResponse(IHttpResponseListener.ERROR_UNKNOW);
                }
            } else {
                if (mHttpResponseListener != null) {
                    mHttpResponseListener.onResponse(result);
                }
            }
        }
    }
    
    /**
     * Reads the whole stream in 1 KB chunks and decodes it as UTF-8. An IOException mid-read is
     * passed on, so a body cut short is never returned; null comes back only if decoding fails.
     */
    public static String dealResponseResult(InputStream inputStream) throws IOException {
        String resultData = null;      
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();   
        byte[] data = new byte[1024];   
        int count = -1;   
        try {
            while((count = inputStream.read(data, 0, 1024)) != -1) { 
                byteArrayOutputStream.write(data, 0, count);   
            }
        } catch (IOException e) {
            throw e;
        }
        
        try {
            resultData = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return resultData;
    }   
    
    /**
     * Builds key=value pairs joined by '&', URL-encoding only the values, in the map's iteration
     * order; e.g. {name: "a b"} gives "name=a+b". An empty map gives an empty buffer, since
     * removing the last '&' then fails and is caught.
     */
    public static StringBuffer getRequestData(Map<String, String> paramsMap, String encodeType) {  
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {   
            for(Map.Entry<String, String> entry : paramsMap.entrySet()) { 
                stringBuffer.append(entry.getKey())   
                    .append("=")   
                    .append(URLEncoder.encode(entry.getValue(), encodeType))  
                    .append("&");   
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"   
        } catch (Exception e) {   
            e.printStackTrace();   
        }
        
        return stringBuffer;  
    } 
    
    /**
     * The call back of Https.
     * 
     *
     */
    public interface IHttpResponseListener {
        
        /**
         * ok response callback. 
         * @param result Http response.
         */
        void onResponse(String result);
        
        /**
         * The task error code. Time out.
         */
        public static final int ERROR_TIME_OUT = 701;
        /**
         * The task error code. Unknown.
         */
        public static final int ERROR_UNKNOW = 700;
        
        /**
         * Error response callback. 
         * @param errorCode {@link #ERROR_TIME_OUT}; {@link #ERROR_UNKNOW}
         */
        void onErrorResponse(int errorCode);
    }
}
