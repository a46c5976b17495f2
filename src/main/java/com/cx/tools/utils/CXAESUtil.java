/*
 * Encrypts and decrypts strings and files with AES, keyed by a text key that toMakekey pads or
 * cuts to a length AES accepts. String methods run the cipher on UTF-8 bytes and carry the
 * ciphertext as uppercase hex through toHex and toByte; encrypt pairs with decrypt (ECB), and
 * encrypt2Java pairs with decrypt_cbc (CBC). File methods stream through a CipherInputStream or
 * CipherOutputStream built by initAESCipher, which always uses ECB. encryptFile can put a plain
 * header before the ciphertext: one length byte, then the header bytes. The decryptFileHasHeader
 * overloads read that header back as a semicolon-separated path, time and file name before
 * decrypting the rest.
 */
package com.cx.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cx.tools.loglocal.CXLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members and no shared mutable state, so each call builds its own Cipher.
 */
public class CXAESUtil {
    /**
     * Single pad character that toMakekey appends, one at a time, to keys shorter than keyLenght.
     */
    private static final String defaultV ="0";
    /**
     * Target key length in chars; 16 ASCII chars give a 16-byte AES-128 key.
     */
    private static final int keyLenght = 16;
    /**
     * Digit table indexed by a nibble value from 0 to 15, which makes toHex output uppercase.
     */
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Encrypts the UTF-8 bytes of cleartext in ECB mode and returns hex; with PKCS5 padding a
     * 5-byte text becomes one 16-byte block (32 hex chars), and a 16-byte text gains a whole
     * padding block (64 hex chars).
     */
    public static String encrypt(String key, String cleartext) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        
          byte[] result = encrypt(toMakekey(key, keyLenght, defaultV).getBytes("UTF-8"), cleartext.getBytes("utf-8"));
          return toHex(result);
      }

    /**
     * Same steps as encrypt but in CBC mode; decrypt_cbc undoes it with the same mode and IV.
     */
    public static String encrypt2Java(String key, String cleartext) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] result = encrypt2Java(toMakekey(key, keyLenght, defaultV).getBytes("UTF-8"), cleartext.getBytes("utf-8"));
        return toHex(result);
    }

      /**
       * Reverses encrypt: it parses the hex, decrypts in ECB mode and reads the bytes as UTF-8; a
       * wrong key or damaged text usually ends in BadPaddingException from doFinal.
       */
      public static String decrypt(String key, String encrypted) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
          byte[] enc = toByte(encrypted);
          byte[] result = decrypt(toMakekey(key, keyLenght, defaultV).getBytes("UTF-8"), enc);
          return new String(result, "utf-8");
      }


    /**
     * Reverses encrypt2Java with the same steps as decrypt, but in CBC mode with the same IV.
     */
    public static String decrypt_cbc(String key, String encrypted) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt_cbc(toMakekey(key, keyLenght, defaultV).getBytes("UTF-8"), enc);
        return new String(result, "utf-8");
    }
    /**
     * Length is counted in chars, but callers turn the result into UTF-8 bytes, so the byte count
     * equals keyLength only for ASCII keys; an empty key gives null.
     */
    private static String toMakekey(String strKey, int keyLength,String formart) {
        if(CXUtil.isEmpty(strKey) ){
            return null;
        }
        // Worked cases with keyLength 16: "abc" gains thirteen "0" chars to become
        // "abc0000000000000", a 20-char key keeps its first 16 chars, and a 16-char key is
        // returned as is.
        int strLen = strKey.length();
        // A longer key that AES can't take is cut to keyLength; a 24 or 32 character key stays
        // whole, as data may already be encrypted with it.
        if (strLen > keyLength && strLen != 24 && strLen != 32) {
            strKey = strKey.substring(0, keyLength);
        } else if (strLen < keyLength) {
            StringBuffer buf = new StringBuffer();
            buf.append(strKey);
            
            // Appends formart until the length reaches keyLength; a one-char formart ends exactly
            // at keyLength, while a longer one can go past it.
            while (strLen < keyLength) {
                buf.append(formart);
                strKey = buf.toString();
                strLen = strKey.length();
            }
        }
        return strKey;
    }

    /**
     * raw must be 16, 24 or 32 bytes or init throws InvalidKeyException; ECB takes no IV, so init
     * gets only the key.
     */
    private static byte[] encrypt(byte[] raw, byte[] clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] encrypt2Java(byte[] raw, byte[] clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a new block-sized byte array (16 bytes for AES), built the same way in
        // decrypt_cbc so both sides agree on it.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,new IvParameterSpec(new byte[cipher.getBlockSize()]));
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Uses the same ECB transformation and PKCS5 padding as encrypt; doFinal strips the
        // padding.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }


    private static byte[] decrypt_cbc(byte[] raw, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Builds the IV exactly as encrypt2Java does; a different IV would garble the first
        // decrypted block.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec,new IvParameterSpec(new byte[cipher.getBlockSize()]));
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Hex of the UTF-8 bytes, so "A" gives "41"; if encoding fails, the input comes back
     * unchanged.
     */
    public static String toHex(String txt) {
        try {
            return toHex(txt.getBytes("UTF-8"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return txt;
    }
    /**
     * Inverse of toHex(String), so "41" gives "A"; on any exception the input string itself is
     * returned.
     */
    public static String fromHex(String hex) {
        try {
            return new String(toByte(hex),"UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return hex;
    }

    /**
     * Reads two hex chars per byte; an odd trailing char is dropped ("0A1" gives the single byte
     * 0x0A), and a non-hex pair throws NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // Parsing yields 0 to 255, and byteValue wraps values above 127, so "FF" becomes -1.
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        }
        return result;
    }
    /**
     * Null gives ""; otherwise each byte adds two chars, which is why the buffer is sized 2*length
     * up front.
     */
    public static String toHex(byte[] buf) {
        if (buf == null) return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
        // The masks remove sign extension: for byte -1, b>>4 is -1 and &0x0f gives 15, so the
        // output is "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

    /**
     * 
     * 功能描叙:AES密钥初始化
     * @param key key
     * @param encryptMode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @return initialized cipher, or null on failure
     */
    public static Cipher initAESCipher(String key, int encryptMode) {
        // Same key derivation and ECB transformation as the string encrypt and decrypt; a caught
        // exception is printed and null is returned.
        Cipher cipher = null;
        try {
            byte[] raw = toMakekey(key, keyLenght, defaultV).getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(encryptMode, skeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cipher;
    }
    
    /**
     * 
     * 功能描述：加密文件
     * encrypt file  with aes
     * @param sourceFile 带加密文件
     * @param destFile 加密后文件
     * @param key AES key
     * @param headerByte 头文件信息
     * @return File 加密后文件
     */
    public static File encryptFile(File sourceFile, File destFile, String key,byte[] headerByte) {
        // The header length is stored in one byte, so a longer header could not be read back.
        if (null == sourceFile || null == destFile || (!sourceFile.exists()) || (headerByte != null && headerByte.length > 255)) {
            // A missing source or an over-long header ends the call before destFile is touched.
            return null;
        }
        // Deleting first means a later failure leaves no file at this path, since the catch also
        // deletes.
        if (destFile.exists()) {
            destFile.delete();
        }
        InputStream is = null;
        OutputStream out = null;
        int read;
        try {
            is = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            // write(int) keeps only the low 8 bits, which is why the length is capped at 255
            // above; the header is written unencrypted before the ciphertext, and an empty array
            // writes a single 0 byte.
            if(null != headerByte){//如果头部信息不为空
                out.write(headerByte.length);//保存头部总长度
                out.write(headerByte);//保存头部
            }
            Cipher localCipher = initAESCipher(key, Cipher.ENCRYPT_MODE);
            // Encryption happens while reading: each read takes plain bytes from is and returns
            // cipher bytes, and the final padded block appears when is reaches its end.
            CipherInputStream cis = new CipherInputStream(is, localCipher);
            byte[] buffer = new byte[1024];
            while ((read = cis.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
            // Closing cis also closes is; closeSilently in finally closes it again, which has no
            // further effect on a FileInputStream.
            cis.close();    
        } catch (Exception e) {
            // On any failure the partial output is removed, so a half-written file is never
            // returned.
            if(destFile != null && destFile.exists()){
                destFile.delete();
            }
            e.printStackTrace();
            return null;
        } finally {
            closeSilently(is);
            closeSilently(out);
        }
        return destFile;
    }
    
    /**
     * Decrypts a whole file that has no header byte; a file written by encryptFile with a header
     * must go through decryptFileHasHeader, because here the header bytes would be fed to the
     * cipher.
     */
    public static File decryptFile(File sourceFile, File destFile, String key){
        if (null == sourceFile || null == destFile || (!sourceFile.exists())) {
            return null;
        }
        if (destFile.exists()) {
            destFile.delete();
        }
        CipherOutputStream out = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            Cipher localCipher = initAESCipher(key, Cipher.DECRYPT_MODE);
            is = new FileInputStream(sourceFile);
            File tempFile = null;
            // TextUtils.isEmpty(null) is true, so tempFile is always destFile and the other branch
            // never runs.
            tempFile = TextUtils.isEmpty(null)?destFile:new File((String) null);
            os = new FileOutputStream(tempFile);
            // Decryption happens while writing; the last block and the padding check come when out
            // is closed.
            out = new CipherOutputStream(os, localCipher);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }   
            // out is closed before os, both here and in finally, so the cipher's last bytes reach
            // os before the file stream closes.
            out.close();
        } catch (Exception e) {
            if(destFile != null && destFile.exists()){
                destFile.delete();
            }
            e.printStackTrace();
            return null;
        } finally {
            closeSilently(out);
            closeSilently(is);
            closeSilently(os);
        }
        return destFile;
    }


    

    /**
     * Parsed form of the header that encryptFile writes: the header text split on ';' gives the
     * path, the time and an optional file name, so none of them may contain ';'.
     */
    public static class ImgFileHeader{
        public String imgDecryptPath;//图片真实路径
        public String add_dateTime; //图片添加时间
        public String sourceFileName; //源文件名称

        @Override
        public String toString() {
            return "ImgFileHeader{" +
                    "imgDecryptPath='" + imgDecryptPath + '\'' +
                    ", add_dateTime='" + add_dateTime + '\'' +
                    ", sourceFileName='" + sourceFileName + '\'' +
                    '}';
        }
    }

    /**
     * Receives the decoded bitmap and the decrypted file.
     */
    public static interface DecryptFileMemoryInfoListener{
        /**
         * Called once, synchronously, after a full decryption, with the written file and the
         * decoded image (null if BitmapFactory cannot decode the file).
         */
        public void returnMemoryInfo(Bitmap bitmap,File descryptFile);
    }

    /**
     * 
     * 功能描述：decrypt file and get AES info
     * 
     * @param sourceFile source file
     * @param key AES key
     * @param decryptHeaderOnly flag decrypt all or not
     * @return 文件头信息, 失败时为null
     */
    public static ImgFileHeader decryptFileHasHeader(File sourceFile,String key,boolean decryptHeaderOnly,DecryptFileMemoryInfoListener decryptFileMemoryInfoListener) {
        // Reads the header and may change the decrypt path, then decrypts the rest of sourceFile
        // to that path, unless decryptHeaderOnly is set or a file already exists there.
        if (null == sourceFile || (!sourceFile.exists())) {
            return null;
        }
        ImgFileHeader imgFileHeader = new ImgFileHeader();
        CipherOutputStream cipherOut = null;
        InputStream is = null;
        OutputStream os = null;
        File descryptFile = null;

        try {
            is = new FileInputStream(sourceFile);
            // 读取头部信息: 解密路径;添加时间;源文件名称
            int headLength = is.read();
            // The first byte is the header length, 0 to 255; an empty source file makes read
            // return -1, the negative array size throws, and the catch turns that into null.
            byte[] headInfo = new byte[headLength];
            int len = is.read(headInfo);

            // With "p;t;n" all three fields are set, with "p;t" the name stays null, and with
            // fewer than two parts every field stays null, which the next check rejects.
            String[] headStr = new String(headInfo, "UTF-8").split(";");
            if(headStr.length >= 2){
                imgFileHeader.imgDecryptPath = headStr[0];
                imgFileHeader.add_dateTime = headStr[1];
                if(headStr.length == 3){
                    imgFileHeader.sourceFileName = headStr[2];
                }
            }

            if(TextUtils.isEmpty(imgFileHeader.imgDecryptPath)){
                return null;
            }else {
                File tempFile = new File(imgFileHeader.imgDecryptPath);
                // If a file already exists at the stored path, the path becomes its folder plus
                // the name CXFileHelper.buildFileName returns; indexDivider is positive only when
                // a folder part comes before the name, otherwise the path is kept.
                if(tempFile.exists()){
                    String flieNameFromPath = CXFileHelper.getFlieNameFromPath(imgFileHeader.imgDecryptPath);
                    int indexDivider = imgFileHeader.imgDecryptPath.lastIndexOf(flieNameFromPath);
                    if(indexDivider > 0){
                        String fileFoldPath = imgFileHeader.imgDecryptPath.substring(0,indexDivider);
                        //create new file path
                        String fileNameImg = CXFileHelper.buildFileName(fileFoldPath,flieNameFromPath);
                        imgFileHeader.imgDecryptPath = fileFoldPath+fileNameImg;
                    }
                }
            }
            CXLog.d("CXAESUtil", "Test-Data headPathLength = " + len + " imgPath = " + imgFileHeader.imgDecryptPath+
                    " imgAddTime = " + imgFileHeader.add_dateTime);

            // Header-only mode returns after the path change above, so the returned path is the
            // one a full decryption would write to.
            if (decryptHeaderOnly) { //只返回头部信息即可
                return imgFileHeader;
            }

            descryptFile = new File(imgFileHeader.imgDecryptPath);
            // A file that already exists at the final path is not overwritten; the header is
            // returned without decrypting or calling the listener.
            if(!descryptFile.exists()){
                if(!descryptFile.getParentFile().exists()){
                    descryptFile.getParentFile().mkdirs();
                }
                os = new FileOutputStream(descryptFile);
            }else {
                return imgFileHeader;//已源文件名解密文件
            }

            //init decrypt file
            Cipher localCipher = initAESCipher(key, Cipher.DECRYPT_MODE);
            // What remains in is after the header is ciphertext; it is decrypted as it is written
            // through cipherOut.
            cipherOut = new CipherOutputStream(os, localCipher);
            byte[] buffer = new byte[1024];
            int bytecount = 0;

            while ((bytecount = is.read(buffer)) >= 0) {
                cipherOut.write(buffer, 0, bytecount);
            }

            // Closing here, before the listener runs, writes the last block so the file is
            // complete when BitmapFactory reads it.
            cipherOut.close();
            if(descryptFile.exists() && decryptFileMemoryInfoListener != null){
                Bitmap bitmap = BitmapFactory.decodeFile(descryptFile.getAbsolutePath());
                decryptFileMemoryInfoListener.returnMemoryInfo(bitmap,descryptFile);
                CXLog.e("CXAESUtil","Test-Data decryptFileHasHeader descryptFile.getAbsolutePath()="+descryptFile.getAbsolutePath()+" bitmap = "+bitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
            //异常时删除未解密完全的文件
            if(descryptFile != null && descryptFile.exists()){
                CXLog.e("CXAESUtil","Test-Data decryptFileHasHeader exception. path="+descryptFile.getAbsolutePath());
                descryptFile.delete();
            }
            imgFileHeader = null;
        }finally {
            closeSilently(cipherOut);
            closeSilently(is);
            closeSilently(os);
        }

        return imgFileHeader;
    }

    /**
     *
     * decrypt file and get AES info
     * @param sourceFile source file
     * @param deSourFile decrypted output file
     * @param key AES key
     * @return 文件头信息, 失败时为null
     */
    public static ImgFileHeader decryptFileHasHeader(File sourceFile,File deSourFile ,String key) {
        // Unlike the other overload, the output always goes to deSourFile and the stored path is
        // only reported; a header with fewer than two parts still decrypts and leaves every field
        // null.
        if (null == sourceFile || (!sourceFile.exists())) {
            return null;
        }
        ImgFileHeader imgFileHeader = new ImgFileHeader();
        CipherOutputStream cipherOut = null;
        InputStream is = null;
        OutputStream deOs = null;
        try {
            is = new FileInputStream(sourceFile);
            // 读取头部信息: 解密路径;添加时间;源文件名称
            int headLength = is.read();
            byte[] headInfo = new byte[headLength];
            int len = is.read(headInfo);

            String[] headStr = new String(headInfo, "UTF-8").split(";");
            if(headStr.length >= 2){
                imgFileHeader.imgDecryptPath = headStr[0];
                imgFileHeader.add_dateTime = headStr[1];
                if(headStr.length == 3){
                    imgFileHeader.sourceFileName = headStr[2];
                }
            }
            CXLog.d("CXAESUtil", "Test-Data headPathLength = " + len + " imgPath = " + imgFileHeader.imgDecryptPath+
                    " imgAddTime = " + imgFileHeader.add_dateTime);

            //init decrypt file
            if(deSourFile.exists()){
                deSourFile.delete();
            }

            // An existing deSourFile is deleted just above; a null deSourFile fails at that check,
            // and the catch returns null.
            deOs = new FileOutputStream(deSourFile);
            Cipher localCipher = initAESCipher(key, Cipher.DECRYPT_MODE);
            cipherOut = new CipherOutputStream(deOs, localCipher);
            byte[] buffer = new byte[1024];
            int bytecount = 0;

            // cipherOut is not closed inside the try; its final block and padding are handled when
            // finally closes it before deOs.
            while ((bytecount = is.read(buffer)) >= 0) {
                cipherOut.write(buffer, 0, bytecount);
            }


        }catch (Exception e){
            e.printStackTrace();
            //异常时删除未解密完全的文件
            if(deSourFile != null && deSourFile.exists()){
                deSourFile.delete();
            }
            // On failure the partial deSourFile is removed and null is returned in place of the
            // header.
            imgFileHeader = null;
        }finally {
            closeSilently(cipherOut);
            closeSilently(is);
            closeSilently(deOs);
        }
        return imgFileHeader;
    }

    /**
     * Exceptions from close are printed and swallowed, so one failing stream does not stop the
     * other streams in a finally block from closing.
     */
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
