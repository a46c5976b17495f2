package com.cx.tools.net;

import com.cx.tools.loglocal.CXLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 同步 GET 请求，返回 JSON
 */
public class CXSimpleHttpClient {
    private static final String TAG = "CXSimpleHttpClient";

    /**
     * Blocks until the reply is read. null when the request fails, the status is not 2xx or the
     * body is not a JSON object.
     */
    public static JSONObject getNetJSON(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            CXLog.d(TAG, "getNetJSON " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
