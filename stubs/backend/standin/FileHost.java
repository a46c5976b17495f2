package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Backend.Call;
import standin.Backend.Reply;

import static standin.Backend.json;

/**
 * Stand-ins of the outside servers that the libraries' own download, upload and geocoding code
 * calls, part of Backend (test path only):
 * - a file server on files.example: POST upload/ takes a multipart file (com.yc.cbaselib's
 *   HttpUploader) and answers {"msg": its url}; GET files/NAME serves a kept file, a byte range of
 *   it when the request asks "Range: bytes=N-" (HttpDownloader, xUtils' auto-resume). It starts
 *   with one file of its own, files/sample.bin. A test may hold the next transfer of a file after
 *   some bytes (holdAfter) until it lets it go on (release), to catch a download half-way.
 * - the reverse geocoder that com.cx.module.photo's QueryGeocode asks (api.map.baidu.com
 *   geocoder/v2/): the city and district of the nearest of a few places it knows, within 50 km.
 */
public final class FileHost {

    static final String HOST = "files.example";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> HOLDS = new ConcurrentHashMap<>();
    private static volatile CountDownLatch gate = new CountDownLatch(0);
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    /** Places the geocoder knows: city, district, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"北京市", "东城区", 39.93, 116.42},
            {"广州市", "天河区", 23.13, 113.36},
            {"深圳市", "南山区", 22.53, 113.93},
            {"杭州市", "西湖区", 30.26, 120.13},
    };

    private FileHost() {
    }

    static void register() {
        byte[] sample = new byte[40 * 1024];
        new Random(15).nextBytes(sample);
        keep("sample.bin", sample);
        Backend.handle(HOST + "/upload/", FileHost::upload);
        Backend.handle("api.map.baidu.com/geocoder/v2/", FileHost::geocode);
    }

    /** The bytes the file server keeps under files/NAME, or null. */
    public static byte[] stored(String name) throws Exception {
        if (!Backend.atHome()) {
            return (byte[]) Backend.home(FileHost.class, "stored", name);
        }
        return FILES.get(name);
    }

    /** The next transfer of files/NAME stops after the given number of bytes until release(). */
    public static void holdAfter(String name, Integer bytes) throws Exception {
        if (!Backend.atHome()) {
            Backend.home(FileHost.class, "holdAfter", name, bytes);
            return;
        }
        gate = new CountDownLatch(1);
        HOLDS.put(name, bytes);
    }

    /** Lets a held transfer go on; a hold that no transfer has met yet is dropped. */
    public static void release() throws Exception {
        if (!Backend.atHome()) {
            Backend.home(FileHost.class, "release");
            return;
        }
        HOLDS.clear();
        gate.countDown();
    }

    private static void keep(String name, byte[] data) {
        FILES.put(name, data);
        Backend.handle(HOST + "/files/" + name, call -> serve(call, name));
    }

    private static Object upload(Call call) {
        String type = call.headers.getFirst("Content-Type");
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        Matcher filename = FILENAME.matcher(body);
        if (type == null || !type.contains("boundary=") || !filename.find()) {
            return json("code", 400, "msg", "no file");
        }
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        int start = body.indexOf("\r\n\r\n", filename.end()) + 4;
        int end = body.indexOf(boundary, start);
        String name = filename.group(1).substring(filename.group(1).lastIndexOf('/') + 1);
        keep(name, Arrays.copyOfRange(call.body, start, end));
        return json("code", 0, "msg", "http://" + HOST + "/files/" + name);
    }

    private static Object serve(Call call, String name) {
        byte[] data = FILES.get(name);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Accept-Ranges", "bytes");
        String range = call.headers.getFirst("Range");
        Matcher from = RANGE.matcher(range == null ? "" : range);
        int start = from.find() ? Integer.parseInt(from.group(1)) : 0;
        int status = 200;
        if (start > 0) {
            if (start >= data.length) {
                headers.put("Content-Range", "bytes */" + data.length);
                return new Reply(416, headers, new ByteArrayInputStream(new byte[0]), -1);
            }
            status = 206;
            headers.put("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        }
        Integer hold = HOLDS.remove(name);
        InputStream body = new ByteArrayInputStream(data, start, data.length - start);
        if (hold != null) {
            body = held(body, hold, gate);
        }
        return new Reply(status, headers, body, data.length - start);
    }

    /** Gives the first bytes of the stream, then waits for the gate before the rest. */
    private static InputStream held(InputStream in, int first, CountDownLatch gate) {
        return new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (sent == first) {
                    try {
                        gate.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                int n = in.read(buffer, offset, sent < first ? Math.min(length, first - sent) : length);
                sent += Math.max(n, 0);
                return n;
            }
        };
    }

    private static Object geocode(Call call) {
        String[] location = call.param("location").split(",");
        double lat = Double.parseDouble(location[0]);
        double lon = Double.parseDouble(location[1]);
        String city = "";
        String district = "";
        double nearest = 50;
        for (Object[] place : PLACES) {
            double km = distanceKm(lat, lon, (Double) place[2], (Double) place[3]);
            if (km < nearest) {
                nearest = km;
                city = (String) place[0];
                district = (String) place[1];
            }
        }
        return json("status", 0, "result", json("location", json("lat", lat, "lng", lon),
                "addressComponent", json("city", city, "district", district)));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
