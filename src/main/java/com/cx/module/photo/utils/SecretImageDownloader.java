/*
 * Wraps every stream the image loader opens, from files or the network. When the extra object is
 * an ExtraParam with a non-empty key, the stream may first lose its header and is then wrapped in
 * a decrypting CipherInputStream. Any other stream is returned untouched.
 */
package com.cx.module.photo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cx.tools.utils.CXAESUtil;
import com.nostra13.universalimageloader.core.ExtraParam;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * 图片下载器：DisplayImageOptions 带有含密钥的 ExtraParam 时，先跳过文件头（1字节长度+头部），
 * 再用私密相册密钥解密图片流；其他图片照常读取。
 */
public class SecretImageDownloader extends BaseImageDownloader {

    public SecretImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
        return decrypt(super.getStreamFromFile(imageUri, extra), extra);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return decrypt(super.getStreamFromNetwork(imageUri, extra), extra);
    }

    private InputStream decrypt(InputStream in, Object extra) throws IOException {
        if (!(extra instanceof ExtraParam) || TextUtils.isEmpty(((ExtraParam) extra).getSecrtImageKey())) {
            return in;
        }
        ExtraParam param = (ExtraParam) extra;
        if (param.isContainHead()) {
            // The first byte gives the header length; -1 at end of stream or 0 means nothing is
            // skipped.
            int headLength = in.read();
            long skipped = 0;
            while (headLength > 0 && skipped < headLength) {
                // skip may return 0 before the end, so one byte is read instead, and a read of -1
                // ends the loop. Example: headLength 5, skip returns 3 and then 0, the read
                // consumes one byte (4), then skip(1) returns 1 and skipped reaches 5.
                long n = in.skip(headLength - skipped);
                if (n <= 0) {
                    if (in.read() < 0) break;
                    n = 1;
                }
                skipped += n;
            }
        }
        Cipher cipher = CXAESUtil.initAESCipher(param.getSecrtImageKey(), Cipher.DECRYPT_MODE);
        // A null cipher means no cipher could be built from the key. The source stream is closed
        // first so its file or connection is released before the loader sees the failure.
        if (cipher == null) {
            in.close();
            throw new IOException("no cipher for the secret image key");
        }
        return new CipherInputStream(in, cipher);
    }
}
