/*
 * Encrypts and decrypts short strings with RSA using PKCS#1 padding, Base64-encoding the
 * ciphertext so it can travel as text. The Context variants first load a public key from the X.509
 * certificate cx_sdk.cer in assets and cache it in sPublicKey. They then hand off to encryptData
 * or decryptData with that key. Every failure is logged and turned into a null result rather than
 * thrown.
 */
package com.cx.base.utils;

import android.content.Context;
import android.util.Base64;

import com.cx.tools.loglocal.CXLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/**
 * 功能：提供加密、解密功能<br/>
 */
public class CXRSAUtil {

    private static final String TAG = "CXRSAUtil";

    /**
     * Cipher transformation shared by both directions; with PKCS#1 padding one block holds at most
     * the key size in bytes minus 11, for example 245 bytes for a 2048-bit key.
     */
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /**
     * 从assets证书中读取的公钥，首次使用时加载
     */
    private static PublicKey sPublicKey;

    /** Loads sPublicKey from the asset's certificate unless it is already there; the stream is closed. */
    private static void loadAssetPublicKey(Context cx) throws IOException, CertificateException {
        // Only the first successful call reads the asset; later calls reuse the cached key.
        if(sPublicKey == null) {
            InputStream in = cx.getAssets().open("cx_sdk.cer");
            try {
                sPublicKey = loadPublicKey(in);
            } finally {
                in.close();
            }
        }
    }

    /**
     *  使用assets中证书的公钥加密。
     */
    public static byte[] encrytData(String str,Context cx) {
        try {
            loadAssetPublicKey(cx);
            // A null str throws inside the try and yields null like any other failure.
            return encryptData(str.getBytes("UTF-8"), sPublicKey);
        } catch (IOException e) {
            CXLog.e(TAG, "", e);
        } catch(Exception e)
        {
            CXLog.e(TAG, "", e);
        }
        return null;
    }

    /**
     * 加密函数，提供给外部调用
     * @param data 要加密的数据
     * @return 加密后的数据
     */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) {
        byte[] encryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance(RSA);
            //使用公钥加密
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Input longer than the one-block limit makes doFinal throw, which leaves
            // encryptedData null.
            encryptedData = cipher.doFinal(data);
            // NO_WRAP keeps the Base64 output on one line, matching the NO_WRAP decode in
            // decryptData.
            encryptedData = Base64.encode(encryptedData, Base64.NO_WRAP);

        } catch (Exception e) {
            CXLog.e(TAG, "", e);
        }

        return encryptedData;
    }




    /**
     *  使用assets中证书的公钥解密。
     */
    public static String decrytData(String str,Context cx) {
        try {
            loadAssetPublicKey(cx);
            return decryptData(str.getBytes("UTF-8"), sPublicKey);
        } catch (IOException e) {
            CXLog.e(TAG, "", e);
        } catch(Exception e)
        {
            CXLog.e(TAG, "", e);
        }
        return null;
    }
    /**
     * 解密，外部调用
     * @param data 要解密的数据
     * @return 解密后的数据
     */
    public static String decryptData(byte[] data, PublicKey publicKey) {
        byte[] decryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // The input is Base64 text, as produced by encryptData, and is decoded before the
            // cipher sees it.
            data = Base64.decode(data, Base64.NO_WRAP);
            decryptedData = cipher.doFinal(data);
            return new String(decryptedData, "UTF-8");
        } catch (Exception e) {
            CXLog.e(TAG, "", e);
        }
        return null;
    }
    /**
     * 通过公钥证书得到公钥的PublicKey对象
     */

    public static PublicKey loadPublicKey(InputStream in) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        java.security.cert.Certificate certificate = certificateFactory.generateCertificate(in);
        return certificate.getPublicKey();
    }

    public static String getKeyString(Key key) {
        // Returns the key's standard encoded form as single-line Base64.
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }
}
