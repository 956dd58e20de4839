/*
 * Decodes image files into bitmaps, optionally downsampled toward a requested size, and writes
 * bitmaps back to disk. saveCompressedImage chains decodeSampledBitmap into saveBitmap, which uses
 * FileUtils.prepareFile to clear the target path first. A failed decode gives a null bitmap, which
 * saveBitmap turns into a null file.
 */
package com.lormevio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageUtils {

	public static Bitmap decodeFile(String pathname) {
		return StringUtils.isBlank(pathname) ? null : BitmapFactory.decodeFile(pathname);
	}

	/**
	 * Opens the file twice: a bounds-only pass fills outWidth and outHeight, then a second stream
	 * decodes the pixels at the computed sample size. A missing file yields null.
	 */
	public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
		if (file == null || reqWidth <= 0 || reqHeight <= 0) {
			return null;
		}
		
		Bitmap resultBitmap = null;
		
		BufferedInputStream bis = null;
		BufferedInputStream bisMeasure = null;
		
		try {
			bisMeasure = new BufferedInputStream(new FileInputStream(file));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bisMeasure, null, options);
			
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			bis = new BufferedInputStream(new FileInputStream(file));
			resultBitmap = BitmapFactory.decodeStream(bis, null, options);
		} catch (FileNotFoundException e) {
		} finally {
			IoUtils.closeQuietly(bisMeasure);
			IoUtils.closeQuietly(bis);
		}
		
		return resultBitmap;
	}

	/**
	 * Doubles sampleSize while halving both dimensions still stays at or above the request. For
	 * 4000x3000 asked as 1000x700: 1500 and 2000 pass, giving 2; 750 and 1000 pass, giving 4; 375
	 * falls below 700, so it returns 4 and the decode is 1000x750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (reqWidth == 0 || reqHeight == 0) {
			return sampleSize;
		}
		
		int height = options.outHeight;
		int width = options.outWidth;

		do {
			height = (height >> 1);
			if (height < reqHeight) {
				break;
			}
			
			width = (width >> 1);
			if (width < reqWidth) {
				break;
			}
			
			sampleSize = (sampleSize << 1);
		} while (true);
		
		return sampleSize;
	}
	
	/**
	 * True for a null bitmap or one with zero width or height.
	 */
	public static boolean isEmpty(Bitmap bitmap) {
		return bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0 ? false : true;
	}
	
	/**
	 * Compresses into memory first, then writes the bytes; quality outside 1 to 100 becomes 100.
	 * It returns null for an empty bitmap, a blank path, a file that cannot be prepared or a
	 * failed write; any existing file at the path is deleted first.
	 */
	public static File saveBitmap(Bitmap bitmap, String pathname, Bitmap.CompressFormat format, int quality) {
		if (isEmpty(bitmap) || StringUtils.isBlank(pathname)) {
			return null;
		}
		
		File resultFile = FileUtils.prepareFile(pathname);
		if (resultFile == null) {
			return null;
		}
		
		if (quality <= 0 || quality > 100) {
			quality = 100;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		bitmap.compress(format, quality, baos);
		
		byte [] bytes = baos.toByteArray();
		
		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(resultFile);
			fos.write(bytes);
			fos.flush();
		} catch (Exception e) {
			resultFile = null;
		} finally {
			IoUtils.closeQuietly(fos);
			IoUtils.closeQuietly(baos);
		}
		
		return resultFile;
	}
	
	public static File saveCompressedImage(File file, String pathname, int reqWidth, int reqHeight) {
		Bitmap bitmap = decodeSampledBitmap(file, reqWidth, reqHeight);

		// Output is always JPEG at full quality, whatever the source format.
		return saveBitmap(bitmap, pathname, Bitmap.CompressFormat.JPEG, 100);
	}
	
	
}
