/*
 * Saves objects with Java serialization, and turns maps of Bitmaps into maps of PNG byte arrays
 * and back, so a saved file holds only keys and PNG bytes. writeHashMap and readHashMap(String)
 * undo each other. readHashMap(Object) and readByteMap do the same conversions without any file
 * I/O.
 */
package com.cx.base.fsystem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SerializableUtil {
    public static final String SERIALIZABLE_FILENAME = "huanji.report";

    public static void writeObject(String filepath, Object object) throws IOException {
        File file = new File(filepath);
        // This replaces any existing file. The outer finally closes fos even when building the
        // ObjectOutputStream or writing fails.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
        } finally {
            fos.close();
        }
    }

    public static Object readObject(String filepath) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(filepath);
        try {
            // The ObjectInputStream constructor reads the stream header, so an empty or
            // non-serialized file fails here with an IOException.
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } finally {
            fis.close();
        }
    }

    public static void writeHashMap(String filepath, HashMap<String, Bitmap> hashMap)
            throws IOException {
        HashMap<String, byte[]> map = new HashMap<String, byte[]>(hashMap.size());

        for (Map.Entry<String, Bitmap> entry : hashMap.entrySet()) {
            map.put(entry.getKey(), getBytes(entry.getValue()));
        }
        writeObject(filepath, map);
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Bitmap> readHashMap(String filepath) throws IOException,
            ClassNotFoundException {
        // The generic cast is unchecked: a file holding a non-HashMap fails here, but values of
        // the wrong type fail only when the loop reads them as byte[].
        HashMap<String, byte[]> map = (HashMap<String, byte[]>) readObject(filepath);

        HashMap<String, Bitmap> hashMap = new HashMap<String, Bitmap>(map.size());
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            hashMap.put(entry.getKey(), getBitmap(entry.getValue()));
        }
        return hashMap;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Bitmap> readHashMap(Object object) {

        // Expects the object made by readByteMap or read from a writeHashMap file; a null argument
        // throws at map.size().
        HashMap<String, byte[]> map = (HashMap<String, byte[]>) object;

        HashMap<String, Bitmap> hashMap = new HashMap<String, Bitmap>(map.size());
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            hashMap.put(entry.getKey(), getBitmap(entry.getValue()));
        }
        return hashMap;
    }

    public static HashMap<String, byte[]> readByteMap(HashMap<String, Bitmap> hashMap) {

        HashMap<String, byte[]> map = new HashMap<String, byte[]>(hashMap.size());

        for (Map.Entry<String, Bitmap> entry : hashMap.entrySet()) {
            map.put(entry.getKey(), getBytes(entry.getValue()));
        }

        return map;
    }

    public static Bitmap getBitmap(byte[] bits) {
        // decodeByteArray returns null for bytes it cannot decode, so that key then maps to null.
        return BitmapFactory.decodeByteArray(bits, 0, bits.length);
    }

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality hint, so 0 does not lower image quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        return baos.toByteArray();
    }
}
