/*
 * Computes a 64-position perceptual fingerprint of an image file and compares fingerprints by
 * Hamming distance. getFingerprint decodes the file at a reduced sample size, scales it to 8x8,
 * converts each pixel to gray, and marks each pixel '1' or '0' against the mean gray. isSimilar
 * fingerprints two files, while isSimilarByPhash takes two stored fingerprint strings. Both pass
 * them to calcSimilarDegree and accept a distance of at most ProposedSimilarRange. The class is a
 * lazily created singleton, though fingerprinting itself is static and keeps no state.
 */
package com.cx.module.data.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;

import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class PhotoPhash {

	private static final String TAG = "PhotoPhash";
	public static final int FingerPrint_Width = 8;
	public static final int FingerPrint_Height = 8;
	/**
	 * 64, the length of every fingerprint that getFingerprint returns.
	 */
	public static final int FingerPrint_BitCounts = FingerPrint_Width
			* FingerPrint_Height;
	/**
	 * The most differing positions two fingerprints may have and still count as similar.
	 */
	public static final int ProposedSimilarRange = 10;

	private static final boolean SaveTempPhotoToFile = false;

	private final Context mContext;
	@SuppressWarnings("UnusedDeclaration")
	private final int mSimilarRange;

	private PhotoPhash(Context paramContext) {
		this.mSimilarRange = ProposedSimilarRange;
		this.mContext = paramContext;
		CXLog.d(TAG, "PhotoPhashTools init!");
	}

	private static volatile PhotoPhash instance;

	/**
	 * Double-checked locking; only the context from the first call is stored.
	 */
	public static PhotoPhash getInstance(Context paramContext) {
		if (instance == null) {
			synchronized (PhotoPhash.class) {
				if (instance == null) {
					instance = new PhotoPhash(paramContext);
				}
			}
		}
		return instance;
	}

	/**
	 * 比较两个照片的相似度的方法
	 */
	public boolean isSimilar(String photoFilePath1, String photoFilePath2) {
		long startG = System.currentTimeMillis();
		char[] phasp1 = getFingerprint(photoFilePath1);
		char[] phasp2 = getFingerprint(photoFilePath2);
		// A file that can't be decoded gives false rather than an exception.
		if (phasp1 == null || phasp2 == null) {
			CXLog.e(TAG, "isSimilar,fingerprint is null!");
			return false;
		}
		int degree = calcSimilarDegree(phasp1, phasp2);
		boolean flag = isInSimilarRange(degree);
        CXLog.d(TAG, "--phasp1=", String.valueOf(phasp1), ",photoFilePath1=", photoFilePath1);
        CXLog.d(TAG, "--phasp2=", String.valueOf(phasp2), ",photoFilePath2=", photoFilePath2);
		long endG = System.currentTimeMillis();
        CXLog.d(TAG, "isSame,costTime:", (endG - startG), ",same=", flag, ",degree=", degree);
		return flag;
	}

	public boolean isSimilarByPhash(String phash1, String phash2) {
		// Both strings must be non-null and built in the same pixel order as getFingerprint.
		int degree = calcSimilarDegree(phash1.toCharArray(), phash2.toCharArray());
		boolean isSame = isInSimilarRange(degree);
		CXLog.d(TAG,"isSimilarByPhash,phasp1=",phash1,",phasp2=",phash2,",degree=",degree,",same=",isSame);
		return isSame;
	}

    /**
     * *根据汉明距离计算相似度 *
     */
    public int calcSimilarDegree(char[] phasp1, char[] phasp2) {
        if (phasp1.length != phasp2.length) {
            // 100 is far beyond ProposedSimilarRange, so fingerprints of different lengths never
            // count as similar.
            return 100;
        }
        int count = 0;
        // Counts differing positions: for example, 1100 against 1010 gives 2.
        for (int i = 0; i < phasp1.length; i++) {
            if (phasp1[i] != phasp2[i]) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * **生成图片的 "DNA"（指纹），相同的图片或只是简单处理过的图片（如压缩），后的图 片DNA是一样的
     * **首先，将图片转换为更小尺寸的图片，如8*8的64个像素值(FingerPrint_BitCounts)，去除了图片的细节， 只保留了图片的结构、明暗等基本信息
     * **其次，将小图片转换成灰度值
     * **再次，计算所有像素的灰度平均值 *
     * **最后，比较每 个像素的灰度，不小于平均值记为1，小于平均值记为0 * *
     * **将上一步的比较结果，组合在一起，就构成了一个64位的整数，这就是这张图片的指纹。组合的次序并不重要， 只要保证所有图片都采用同样次序就行了
     */
    public static char[] getFingerprint(String filePath) {
        Bitmap bitmap = null, small = null;
        char[] chars = null;

        try {
            small = reducePreCeil(filePath, FingerPrint_Width, FingerPrint_Height);
            if (small == null) {
                CXLog.e(TAG, "getFingerprint,bitmapp is null!");
                return null;
            }
            CXLog.d(TAG, "getFingerprint,bitmap-->w:", small.getWidth(), ",h:", small.getHeight());
			// The sampled decode only comes near the target size, so this scales it to exactly
			// 8x8.
			bitmap = reduce(small);
			byte[] grayPixels = reduceColor(bitmap);
			byte grayAverage = calcAverage(grayPixels);
			chars = computeBits(grayPixels, grayAverage);
            CXLog.d(TAG, " getFingerprint:" + bitmap.getWidth() + ", " + bitmap.getHeight());
        } catch (Exception e) {
            CXLog.e(TAG, "getCacheFingerprint,ex:", e);
            return null;
        } finally {
            if (bitmap != null) bitmap.recycle();
            if (small != null) small.recycle();
        }
        return chars;
    }

	/**
	 * 压缩图片
	 *
	 * @param reqWidth  要求的图片大小
	 * @param reqHeight 要求的图片大小
	 */
	private static Bitmap reducePreCeil(String pathName, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int inSampleSize = calculateSampleSizeForCeil(reqWidth, reqHeight, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * 计算getFingerprint解码图片时的采样率
	 */
	private static int calculateSampleSizeForCeil(int reqWidth, int reqHeight,
			BitmapFactory.Options options) {
		final double height = options.outHeight;
		final double width = options.outWidth;
		int inSampleSize = 1;
		// Example: a 4000x3000 photo with the 8x8 target gives floor(3000 / 8) = 375. Using floor
		// keeps the shorter side at 8 pixels or more after sampling, so reduce only shrinks. If
		// either side is already 8 or less, the file is decoded at full size.
		if (height > reqHeight && width > reqWidth) {
			if (width > height) {
				inSampleSize = (int) Math.floor(height / reqHeight);
			} else {
				inSampleSize = (int) Math.floor(width / reqWidth);
			}
		}
		return inSampleSize;
	}

	private static Bitmap reduce(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Each axis gets its own factor, so the aspect ratio is dropped, and filtering is off.
		matrix.postScale(FingerPrint_Width / ((float) bitmap.getWidth()),
				FingerPrint_Height / ((float) bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, false);
	}

	/**
	 * 将每个像素转换为灰度值
	 */
	private static byte[] reduceColor(Bitmap bitmap) {
		byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				int pixel = bitmap.getPixel(i, j);
				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);
				byte gray = getGray(red, green, blue);
				// Pixels are stored column by column (index = height * x + y); fingerprints saved
				// earlier and compared with isSimilarByPhash only match if this order stays the
				// same.
				int index = bitmap.getHeight() * i + j;
				pixels[index] = gray;
			}
		}
		return pixels;
	}

	/**
	 * 计算灰度平均值
	 */
	private static byte calcAverage(byte[] pixels) {
		int _sum = 0;
		for (int i = 0; i < pixels.length; i++) {
			// Gray values above 127 are negative as signed bytes; masking restores the range
			// 0-255, for example turning -56 back into 200.
			_sum = _sum + (pixels[i] & 0xFF);
		}
		// Integer division truncates the mean, and the result fits in a byte because every value
		// is at most 255.
		return (byte) (_sum / pixels.length);
	}

	/**
	 * 将颜色值数组与灰度平均值对比，不低于平均值的为1，低于平均值的为0
	 */
	private static char[] computeBits(byte[] pixels, byte _average) {
		char[] chars = new char[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			// A pixel equal to the average counts as '1'.
			if ((pixels[i] & 0xFF) < (_average & 0xFF)) {
				chars[i] = '0';
			} else {
				chars[i] = '1';
			}
		}
		return chars;
	}

	private static byte getGray(int red, int green, int blue) {
		// The weights add up to 100, so white (255,255,255) gives 255 and pure red (255,0,0) gives
		// 76.
		return (byte) ((red * 30 + green * 59 + blue * 11) / 100);
	}

	@SuppressWarnings("UnusedDeclaration")
	private static void saveTempPhonoToFile(File paramFile,
			char[] phasp, Bitmap bitmap) {

		// Writes the bitmap as a JPEG into a .photo folder on external storage, named by the
		// fingerprint plus the source file name, and replaces any existing file; it returns
		// silently when storage isn't mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			return;
		OutputStream outputStream = null;
		try {
			File sdcardFile = Environment.getExternalStorageDirectory();

			String bitmapPath = ".photo/" + String.valueOf(phasp) + "-" +
					paramFile.getName();
			File tempBitmapFile = new File(sdcardFile, bitmapPath);
			if (tempBitmapFile.exists()) {
				tempBitmapFile.delete();
			}
			tempBitmapFile.getParentFile().mkdirs();
			tempBitmapFile.createNewFile();
			outputStream = new FileOutputStream(tempBitmapFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			CXLog.d(TAG,"saveTempPhonoToFile,tempBitmap file:",tempBitmapFile.getAbsoluteFile());
		} catch (Exception e) {
			CXLog.e(TAG,"saveTempPhonoToFile,ex:",e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					CXLog.e(TAG,"saveTempPhonoToFile,ex:",e);
				}
			}
		}
	}

	private boolean isInSimilarRange(int distance) {
		// Inclusive: a distance of exactly 10 still counts as similar.
		return distance <= ProposedSimilarRange;
	}

    /**
     * Runtime exception carrying an integer code, which is -1 unless set; toString puts the code
     * before the usual text, for example 3: followed by the class name and message.
     */
    public static class PhotoPhashError extends RuntimeException {
		private static final long serialVersionUID = -973229156145182749L;
		public int errorCode = -1;

        public PhotoPhashError(int errorCode) {
            this.errorCode = errorCode;
        }

        public PhotoPhashError(int errorCode, String s) {
            super(s);
            this.errorCode = errorCode;
        }

        @Override
        public String toString() {
            return errorCode + ":" + super.toString();
        }
    }

}
