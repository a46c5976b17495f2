/*
 * Implements HttpUtil's request methods on one OkHttpClient built in the constructor with a
 * TLSv1.2 context, the platform's default X509 trust manager and a 20-second connect timeout.
 * Every request is built by getGetRequest or getPostRequest, which copy optional headers and, for
 * POST, a multipart form body from the params map. The listener variants enqueue the call and
 * report a status code plus the body or an error text. The String-returning variants block on
 * execute() and return the body, or null on failure.
 */
package com.yc.cbaselib.utils.http;

import cn.pelvanor.clog.LogFacade;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtil extends HttpUtil {
    private static final String TAG = "OkHttpUtil";

    /**
     * Built once per instance and reused by every request, so connections and the dispatcher are
     * shared.
     */
    private OkHttpClient client = null;

    OkHttpUtil() {

        SSLContext sslContext = null;
        try {
            X509TrustManager trustManager = getDefaultTrustManager();
            // init gets no key managers, so no client certificate is offered, and a null
            // SecureRandom, letting the provider choose its default.
            sslContext = SSLContext.getInstance("TLSv1.2");
            // 使用系统默认的信任管理器完成握手校验
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            NoSSLv3SocketFactory noSSLv3SocketFactory = new NoSSLv3SocketFactory(sslContext.getSocketFactory());
            // OkHttp needs the trust manager that backs the socket factory, so the same
            // trustManager given to the context is passed here.
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(noSSLv3SocketFactory, trustManager)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .build();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Initialising with a null KeyStore loads the platform's default trusted CA store, and the
     * first X509TrustManager found is returned. The IllegalStateException thrown when none exists
     * is not among the exceptions the constructor catches, so it propagates to the caller.
     */
    private static X509TrustManager getDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }


    @Override
    public void post(String url, Map<String, String> params, final OnJsonResponse listener) {
        Request req = getPostRequest(url, params);
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers connection, timeout and cancellation errors; the listener gets
                // HTTP_FAIL, the exception text and the URL as hash.
                LogFacade.error(TAG, call.request().url().toString()+" ## "+e.toString());
                listener.onJsonReceived(call.request().url().toString(), HTTP_FAIL, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status reaches the listener as HTTP_FAIL.
                if (!response.isSuccessful()) {
                    LogFacade.warn(TAG, "Unexpected code "+response);
                    listener.onJsonReceived(call.request().url().toString(), HTTP_FAIL, "Unexpected code "+response);
                    // Closing the unread response releases its connection.
                    response.close();
                } else {
                    LogFacade.info(TAG, call.request().url().toString()+" ## return success");
                    response.headers();
                    ResponseBody body = response.body();
                    String responseStr = null;
                    if (body != null){
                        // string() reads the whole body into memory and closes it; a response
                        // without a body reaches the listener as HTTP_SUCCESS with a null string.
                        responseStr = body.string();
                    }
                    listener.onJsonReceived(call.request().url().toString(), HTTP_SUCCESS, responseStr);
                }
            }
        });
    }

    @Override
    public void post(String url, Map<String, String> header, Map<String, String> params, final OnJsonResponse listener) {
        Request req = getPostRequest(url, header, params);
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogFacade.error(TAG, call.request().url().toString()+" ## "+e.toString());
                listener.onJsonReceived(call.request().url().toString(), HTTP_FAIL, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    LogFacade.warn(TAG, "Unexpected code "+response);
                    listener.onJsonReceived(call.request().url().toString(), HTTP_FAIL, "Unexpected code "+response);
                    response.close();
                } else  {
                    LogFacade.info(TAG, call.request().url().toString()+" ## return success");
                    response.headers();
                    ResponseBody body = response.body();
                    String responseStr = null;
                    if (body != null){
                        responseStr = body.string();
                    }
                    listener.onJsonReceived(call.request().url().toString(), HTTP_SUCCESS, responseStr);
                }
            }
        });
    }

    @Override
    public String post(String url, Map<String, String> params) {
        Request req = getPostRequest(url, params);
        Response response = null;
        try {
            // execute() blocks the calling thread until a response or an I/O error, so this
            // overload cannot run on Android's main thread, which rejects network calls.
            response = client.newCall(req).execute();
            // null comes back for a non-2xx status, a missing body or an IOException alike, so
            // callers cannot tell these cases apart.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (null != body) {
                    return body.string();
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogFacade.error(TAG, "Unexpected code " + response);
        }
        return null;
    }

    @Override
    public String post(String url, Map<String, String> header, Map<String, String> params) {
        Request req = getPostRequest(url, header, params);
        Response response = null;
        try {
            response = client.newCall(req).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (null != body) {
                    return body.string();
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogFacade.error(TAG, "Unexpected code " + response);
        }
        return null;
    }

    @Override
    public void get(String url, Map<String, String> header, final OnJsonResponse listener) {
        Request req = getGetRequest(url, header);
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                LogFacade.error(TAG, call.request().url().toString()+" ##"+e.toString());
                listener.onJsonReceived(call.request().url().toString(), HTTP_FAIL, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    LogFacade.warn(TAG, "Unexpected code "+response);
                    listener.onJsonReceived(call.request().url().toString(), HTTP_FAIL, "Unexpected code "+response);
                    response.close();
                } else  {
                    LogFacade.info(TAG, call.request().url().toString()+" ## return success");
                    response.headers();
                    ResponseBody body = response.body();
                    String responseStr = null;
                    if (body != null){
                        responseStr = body.string();
                    }
                    listener.onJsonReceived(call.request().url().toString(), HTTP_SUCCESS, responseStr);
                }
            }
        });
    }

    @Override
    public String get(String url, Map<String, String> header) {
        Request req = getGetRequest(url, header);

        Response response = null;
        try {
            response = client.newCall(req).execute();
            if (response.isSuccessful()){
                ResponseBody body = response.body();
                if (null != body){
                    return body.string();
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void stop() {

    }

    @Override
    public void test() {
    }

    private Request getGetRequest(String url, Map<String, String> header) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .get();
        // A null or empty map adds no headers; addHeader appends, so each map entry becomes its
        // own header line.
        if (header != null && header.size() > 0){
            Set<Map.Entry<String, String>> entrys = header.entrySet();
            for (Map.Entry<String, String> entry : entrys){
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    private Request getPostRequest(String url, Map<String, String> params) {
        // A null header map makes both POST builders share one path with no extra headers.
        return getPostRequest(url, null, params);
    }

    private Request getPostRequest(String url, Map<String, String> header, Map<String, String> params) {
        RequestBody requestBody = getRequestBody(params);
        Request.Builder builder = new Request.Builder()
                .url(url);
        if (header != null && header.size() > 0){
            Set<Map.Entry<String, String>> entrys = header.entrySet();
            for (Map.Entry<String, String> entry : entrys){
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return builder.post(requestBody)
                .build();
    }

    /**
     * Sent as multipart/form-data. OkHttp's build() throws IllegalStateException when no part
     * was added, so params must hold at least one entry.
     */
    private RequestBody getRequestBody(Map<String, String> params) {
        // Each params entry becomes one text part named by its key, added in the map's iteration
        // order.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Set<Map.Entry<String, String>> entrys = null;
        if (params != null && params.size() > 0){
            entrys = params.entrySet();
            for (Map.Entry<String, String> entry : entrys){
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
