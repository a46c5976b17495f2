/*
 * Writes a red JPEG under DCIM, encrypts it to a .hz file whose header is the image path and a
 * time field, then checks the stored layout and the decrypt that restores the image. The stored
 * file starts with one length byte followed by the raw header bytes. decryptFileHasHeader parses
 * that header back, and because red.jpg still exists, it writes the image to a free name beside
 * it. A 256-byte header is refused before any output file appears.
 */
package com.cx.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The .hz format of the photo safe: header, AES body, release beside a taken path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecretFileRulesTest {
    /**
     * Sixteen characters, the same length HomeActivityTest requires of the app's own AESKEY.
     */
    private static final String KEY = "k3y0fth3album16b";

    @Test
    public void headerComesBackAndTheImageIsReleasedBesideATakenPathButAnOverlongHeaderIsRefused() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File original = new File(dir, "red.jpg");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(original);
        red.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // The header is the original path, a semicolon, then the field read back as add_dateTime;
        // its UTF-8 length must fit in the single length byte checked below.
        byte[] header = (original.getPath() + ";1700000000").getBytes("UTF-8");
        File hz = new File(dir, "red.jpg.hz");
        assertEquals(hz, CXAESUtil.encryptFile(original, hz, KEY, header));
        byte[] stored = Files.readAllBytes(hz.toPath());
        // Masking with 0xFF reads the length byte as unsigned, so lengths from 128 to 255 compare
        // as themselves instead of going negative.
        assertEquals(header.length, stored[0] & 0xFF);
        assertTrue(Arrays.equals(header, Arrays.copyOfRange(stored, 1, 1 + header.length)));

        // the original path is taken, so the image comes back beside it as red_0.jpg
        CXAESUtil.ImgFileHeader read = CXAESUtil.decryptFileHasHeader(hz, KEY, false, null);
        assertEquals("1700000000", read.add_dateTime);
        assertEquals(new File(dir, "red_0.jpg").getPath(), read.imgDecryptPath);
        // Byte equality shows the decrypted body is the JPEG exactly as written, not a re-encoded
        // image.
        assertTrue(Arrays.equals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(read.imgDecryptPath).toPath())));

        // a header longer than its one length byte can hold is refused
        assertNull(CXAESUtil.encryptFile(original, new File(dir, "long.hz"), KEY, new byte[256]));
        assertFalse(new File(dir, "long.hz").exists());
    }
}
