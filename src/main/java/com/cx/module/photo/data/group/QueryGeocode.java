/*
 * Resolves a "lat:lon" key to a readable place name by calling a reverse-geocoding web service,
 * stores the name for that coordinate through NewImgSearchDbHelper, and sends it to the handler
 * kept by GroupWork. doWork does blocking network I/O, so it must run off the main thread, and IO
 * and JSON errors propagate to its caller.
 */
package com.cx.module.photo.data.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cx.module.photo.db.NewImgSearchDbHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryGeocode extends GroupWork {
    private String key;

    public QueryGeocode(String key, Handler handler) {
        super(handler);
        this.key = key;
    }

    @Override
    public void doWork() throws IOException, JSONException {
        String district = null;
        // The key must be "lat:lon", so "31.2:121.5" gives lat 31.2 and lon 121.5. A key without a
        // colon throws ArrayIndexOutOfBoundsException, and a part that is not a number throws
        // NumberFormatException.
        String[] ll = key.split(":");
        double lat = Double.valueOf(ll[0]);
        double lon = Double.valueOf(ll[1]);
        // Locale.US keeps a dot as the decimal point in the coordinates whatever the device locale
        // is.
        String queryUrl = String.format(Locale.US, "http://api.map.baidu.com/geocoder/v2/?" +
                "ak=%1$s&output=json&coordtype=wgs84ll&location=%2$f,%3$f", "YOUR_BAIDU_MAP_AK", lat, lon);
        URL url = new URL(queryUrl);
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        uc.setRequestProperty("Accept-Charset", "utf-8");
        uc.setConnectTimeout(6000);
        uc.setReadTimeout(6000);
        uc.setDoInput(true);
        uc.connect();
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = uc.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                String buffer;
                while ((buffer = in.readLine()) != null) {
                    builder.append(buffer);
                }
            } finally {
                in.close();
            }
        } finally {
            uc.disconnect();
        }
        String s = builder.toString();
        JSONObject json = new JSONObject(s);
        json = json.getJSONObject("result").getJSONObject("addressComponent");
        district = json.getString("city") + " " + json.getString("district");
        // When city and district are both empty the joined string is a single space, so the trim
        // catches it and the raw coordinates are used instead.
        if (TextUtils.isEmpty(district.trim())) {
            district = String.format("%1$s° N, %2$s° E", lat, lon);
        }
        NewImgSearchDbHelper.getInstance().updateLocationResult(lat, lon, district);
        // The handler is held weakly, so the result is sent only while it is still reachable. The
        // message has what 0 and carries the key and the district in its bundle.
        if (weakHandler.get() != null) {
            Handler handler = weakHandler.get();
            Message msg = handler.obtainMessage(0);
            Bundle bundle = msg.getData();
            bundle.putString("query_model", key);
            bundle.putSerializable("query_district", district);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
