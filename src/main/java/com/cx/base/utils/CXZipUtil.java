/*
 * Extracts a zip archive into a directory, streaming each entry through one shared 8 KB buffer.
 * The archive is deleted only after every entry has been written; if any step throws, the archive
 * stays on disk.
 */
package com.cx.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class CXZipUtil {

    /**
     * Extracts every entry of zipFile into destDir, then deletes zipFile.
     */
    public static void unZipFileAndDel(File zipFile, File destDir) throws IOException {
        destDir.mkdirs();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            String destPath = destDir.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                String outPath = out.getCanonicalPath();
                // Canonical paths resolve .. and symbolic links, so an entry named ../x lands
                // outside destDir and ends extraction with an IOException; entries already written
                // stay.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An entry may come before its directory entry, or with none at all, so each
                // file's parent directories are created here.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zis.close();
        }
        zipFile.delete();
    }
}
