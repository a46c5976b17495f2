/*
 * Turns an image file into a 64-character average-hash fingerprint and decides whether two
 * fingerprints are close enough to count as similar. getFingerprint decodes the file at a reduced
 * sample size and scales the result to 8x8. It converts each pixel to a gray level and marks the
 * pixel '1' when it is at or above the mean gray, '0' below it. isSimilarFingerprint compares two
 * such arrays position by position and accepts them while no more than mSimilarDegree positions
 * differ. In debug mode the 8x8 bitmap is also written to external storage under a name carrying
 * its fingerprint.
 */
package com.cx.tools.check.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;

import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 用 ImgSimilarUnit做图片指纹,按平均灰度生成8x8指纹并比较汉明距离
 */
public final class ImgSimilarUnit {
    private static final String TAG = ImgSimilarUnit.class.getSimpleName();
    /**
     * Largest number of differing fingerprint positions still treated as similar; with 64
     * positions, 10 mismatches pass and an 11th rejects.
     */
    private final int mSimilarDegree = 10;
    /**
     * 图片指纹长宽
     */
    public final static int Fingerprint_Width = 8;
    public final static int Fingerprint_Height = 8;
    /**
     * When true, getFingerprint saves each reduced bitmap for inspection; it is fixed for the
     * lifetime of the instance.
     */
    private final boolean Debug;
    /**
     * 相似度建议值
     */
    public final static int SimilarProposedDegree = 10;

    public ImgSimilarUnit(boolean debug) {
        this.Debug = debug;
        CXLog.d(TAG, "ImgSimilarUnit init! Debug:", this.Debug);
    }

    public ImgSimilarUnit() {
        this(false);
    }

    public boolean isSimilarFingerprint(final String fingerprint1, final String fingerprint2) {
        return isSimilarFingerprint(fingerprint1.toCharArray(), fingerprint2.toCharArray());
    }

    public boolean isSimilarFingerprint(final char[] fingerprint1, final char[] fingerprint2) {
        return calcSimilarDegree(fingerprint1, fingerprint2);
    }

    /**
     * 返回指纹的汉明距离是否在可接收的范围内
     */
    private boolean calcSimilarDegree(final char[] fingerprint1, final char[] fingerprint2) {
        // A null array on either side counts as not similar rather than throwing.
        if (fingerprint1 == null || fingerprint2 == null) {
            return false;
        }
        // 指纹已经确保长宽一致
        if (fingerprint1.length != fingerprint2.length) {
            return false;
        }
        int count = 0;
        // Stops at the first mismatch that pushes the count past the limit, so the whole array is
        // walked only for pairs that turn out similar; if the 11th difference sits at index 40,
        // false is returned there.
        for (int i = 0; i < fingerprint1.length; i++) {
            if (fingerprint1[i] != fingerprint2[i]) {
                count++;
                if (count > mSimilarDegree) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null when the file cannot be decoded or any step throws; both intermediate bitmaps
     * are recycled in every case, so the char array is the only result that survives.
     */
    public char[] getFingerprint(final String localPhoto) {
        char[] t = null;
        Bitmap tempP = null;
        Bitmap tempB = null;
        try {
            // Decoding with a sample size first keeps a large photo from being loaded at full
            // resolution before the exact 8x8 scale.
            tempP = reducePreCeil(localPhoto, Fingerprint_Width, Fingerprint_Height);// 预读取bitmap
            if (tempP == null) {
                CXLog.e(TAG, "getFingerprint,bitmapp is null!");
                return null;
            }
            tempB = reduce(tempP);// 在预读取基础上进行压缩
            byte[] gray = reduceColor(tempB);
            byte avg = calcAverage(gray);
            // The fingerprint length equals the pixel count of the reduced bitmap, 64 for an 8x8
            // result.
            t = computeBits(gray, avg);
            if (Debug) {
                saveTempPhonoToFile(new File(localPhoto), t, tempB);
            }
        } catch (Exception ex) {
            CXLog.e(TAG, "getFingerprint,ex:", ex);
        } finally {
            if (tempB != null) {
                tempB.recycle();
            }
            if (tempP != null) {
                tempP.recycle();
            }
        }

        return t;
    }

    /**
     * 预缩放bitmap,用于解决OOM问题
     *
     * @param localPhoto       　图片路径
     * @param calculateWidth   　算法指定的宽
     * @param calculateHeight 　算法指定高
     */
    private static Bitmap reducePreCeil(String localPhoto, int calculateWidth, int calculateHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding no pixels are allocated; only outWidth and outHeight are
        // filled in for the ratio calculation.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPhoto, options);

        // Calculate inSampleSize
        int inSampleSize = calculateSizeForCeil(calculateWidth, calculateHeight, options);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        return BitmapFactory.decodeFile(localPhoto, options);

    }

    /**
     * 计算预读取时的缩小倍数,以避免OOM的问题
     */
    private static int calculateSizeForCeil(int calculateWidth, int calculateHeight,
                                            BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only images larger than the target in both dimensions are subsampled. Example: 4000x3000
        // gives width ratio 500 and height ratio 375, and since width is greater the height ratio
        // 375 is used, so the shorter side is divided down to the target rather than below it.
        if (height > calculateHeight && width > calculateWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = (int) Math.floor((double) height / (double) calculateHeight);
            final int widthRatio = (int) Math.floor((double) width / (double) calculateWidth);

            // Use the ratio of the shorter side as inSampleSize value
            inSampleSize = width > height ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * 图像降质
     */
    private static Bitmap reduce(final Bitmap src) {
        // Scale factors map any size to 8x8 regardless of aspect ratio, so a portrait and a
        // landscape photo both end up as 64 pixels; the literal 8 matches the fingerprint width
        // and height constants.
        float fWidth = 8.0f / src.getWidth();
        float fHeight = 8.0f / src.getHeight();
        Matrix m = new Matrix();
        m.postScale(fWidth, fHeight);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
    }

    private static byte[] reduceColor(final Bitmap bitmap) {
        // Pixels are stored column by column at index x * height + y, so for 8x8 the pixel at x=2,
        // y=5 lands at index 21; fingerprints are only comparable position by position because
        // each one is built in this same layout.
        byte gray[] = new byte[bitmap.getWidth() * bitmap.getHeight()];
        // 列
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // 行
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                gray[x * bitmap.getHeight() + y] = getGray(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
            }
        }
        return gray;
    }

    private static byte getGray(int r, int g, int b) {
        // Weighted luminance in 0..255; values above 127 wrap to negative bytes, which is why
        // readers mask with 0xFF. Example: r=g=b=200 gives 200, stored as -56.
        return (byte) ((r * 30 + g * 59 + b * 11) / 100);
    }

    private static byte calcAverage(final byte[] gray) {
        byte avg = 0;
        int sum = 0;
        for (int i = 0; i < gray.length; i++) {
            // Masking restores the unsigned gray level before summing; 64 values of at most 255
            // stay far inside int range.
            sum += gray[i] & 0xFF;
        }
        // Integer division truncates the mean, and gray must be non-empty because a zero length
        // would divide by zero.
        avg = (byte) (sum / gray.length);
        return avg;
    }

    private static char[] computeBits(final byte[] gray, final byte avg) {
        char[] t = new char[gray.length];
        for (int i = 0; i < gray.length; i++) {
            // Pixels equal to the mean become '1', so a uniform image yields all ones.
            if ((gray[i] & 0xFF) < (avg & 0xFF)) {
                t[i] = '0';
            } else {
                t[i] = '1';
            }
        }
        return t;
    }

    /**
     * 保存调试模式下的临时图片,供debug时比较
     *
     * @param src      　源图
     * @param phono    　指纹
     * @param tempSrcB 　指纹对应的bitmap
     */
    private static void saveTempPhonoToFile(final File src, final char[] phono, final Bitmap tempSrcB) {
        // Without mounted external storage the debug copy is skipped without any log.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        OutputStream out = null;
        try {
            File basePath = Environment.getExternalStorageDirectory();
            // Name is the fingerprint text, a dash, then the source file name, inside a .photo
            // directory at the storage root; an existing file with that name is deleted and
            // recreated.
            File f = new File(basePath, ".photo/" + String.valueOf(phono) + "-" + src.getName());
            if (f.exists()) {
                f.delete();
            }
            f.getParentFile().mkdirs();
            f.createNewFile();
            out = new FileOutputStream(f);
            // Full-quality JPEG of the 8x8 bitmap; this has to run before getFingerprint recycles
            // tempB in its finally block.
            tempSrcB.compress(Bitmap.CompressFormat.JPEG, 100, out);
            CXLog.d(TAG, "saveTempPhonoToFile,tempBitmap file:", f.getAbsoluteFile());
        } catch (Exception ex) {
            CXLog.e(TAG, "saveTempPhonoToFile,ex:", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    CXLog.e(TAG, "saveTempPhonoToFile,ex:", ex);
                }
            }
        }
    }

    private boolean isInSimilarRange(int count) {
        return count <= SimilarProposedDegree;
    }
}
