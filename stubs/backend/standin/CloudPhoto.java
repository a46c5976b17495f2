package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.Backend.Call;

import static standin.Backend.json;

/**
 * Stand-in of the cloud photo server's gesture endpoints (http://yun.cloudphoto.example/cloud/api/
 * V1.0/photo/gesture/, com.cx.base.utils.GestureUtils), part of Backend. getprikey/ makes a private
 * album key once per device id and keeps it; it sends it as {"privateKey": key} encrypted the way
 * GestureUtils.getPrivateAlbumKey decrypts it (CXAESUtil.decrypt_cbc: AES/CBC/PKCS5Padding, zero
 * IV, the client's key, hex). getkeylist/ lists the gesture configs kept for a known device.
 */
final class CloudPhoto {

    static final String GESTURE = "yun.cloudphoto.example/cloud/api/V1.0/photo/gesture/";
    /** The key with which the client decrypts the reply (GestureUtils.getPrivateAlbumKey). */
    private static final String CLIENT_KEY = "YOUR_AES_KEY_16B";
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    /** Gesture configs of each device; nothing that the code calls adds one. */
    private static final Map<String, List<Object>> GESTURES = new ConcurrentHashMap<>();

    private CloudPhoto() {
    }

    static void register() {
        Backend.handle(GESTURE + "getprikey/", CloudPhoto::privateKey);
        Backend.handle(GESTURE + "getkeylist/", CloudPhoto::keyList);
    }

    private static Object privateKey(Call call) throws Exception {
        String device = call.param("deviceId");
        if (device.isEmpty()) {
            return json("code", "400", "msg", "deviceId missing");
        }
        String key = KEYS.computeIfAbsent(device, d -> {
            StringBuilder made = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                made.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
            }
            GESTURES.put(d, new ArrayList<>());
            return made.toString();
        });
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CLIENT_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        byte[] sealed = cipher.doFinal(Backend.toJson(json("privateKey", key)).getBytes(StandardCharsets.UTF_8));
        return json("code", "200", "data", Backend.hex(sealed).toUpperCase());
    }

    private static Object keyList(Call call) {
        List<Object> gestures = GESTURES.get(call.param("deviceId"));
        if (gestures == null) {
            return json("code", 200, "result", 1, "msg", "unknown device");
        }
        return json("code", 200, "result", 0, "data", json("key_list", gestures));
    }
}
