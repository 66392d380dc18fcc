package com.galtenex.plus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 图片压缩工具
 * 
 * 
 */
public class ImageUtils {

	private static Random random = new Random();
	private static final Object lock = new Object();

	/**
	 * 解析数据
	 * 
	 * @param c
	 * @param id
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeScaleBitmapFromInputStresam(Context c, int id,
			int reqWidth, int reqHeight) {
		// lock serializes decoding and scaling, so only one bitmap is decoded at a time across
		// threads.
		synchronized (lock) {
			InputStream is = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only outWidth and outHeight. The stream is then reopened
			// because the first decode consumed it.
			options.inJustDecodeBounds = true;
			try {
				is = c.getResources().openRawResource(id);
				BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;

			Bitmap bitmap = null;
			try {
				is = c.getResources().openRawResource(id);
				bitmap = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The decode left the sampled bitmap's size in options, so the scale fits that bitmap.
			// A failed decode leaves bitmap null, and scaleBitmap cannot take that.
			double scale = calculateInScaleSize(options, reqWidth, reqHeight);
			bitmap = ImageUtils.scaleBitmap(bitmap, (float) scale);
			return bitmap;
		}
	}

	/**
	 * 计算inSampleSize，用于压缩图片
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// 源图片的宽度
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// Example: 4000x3000 into 800x600. Width is larger, so round(3000/600) gives 5. Then
		// 12,000,000/25 is 480,000, which is within 2*480,000, so 5 is kept. Otherwise the loop
		// raises the factor until the pixels fit in twice the requested area.
		if (width > reqWidth || height > reqHeight) {
			// 计算出实际宽度和目标宽度的比率
			if (width > height) {
				inSampleSize = Math.round(height / (float) reqHeight); // 四舍五入
			} else {
				inSampleSize = Math.round(width / (float) reqWidth); // 四舍五入
			}
			
			float widthHeight = width * height;
			float multiple = reqWidth * reqHeight * 2;
			while (widthHeight / (inSampleSize * inSampleSize) > multiple) {
				inSampleSize += 1;
			}
		}

		return inSampleSize;
	}

	/**
	 * 计算inSampleSize，用于压缩图片
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static double calculateInScaleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// 源图片的宽度
		int width = options.outWidth;
		int height = options.outHeight;
		double inSampleSize = 1;
		// For images larger than the box, this returns 1 over the factor calculateInSampleSize
		// computes, so the image shrinks. For smaller images it returns the lesser ratio, so the
		// image grows until it fits. Example: 200x100 into 400x400 gives min(4.0, 2.0) = 2.0.
		if (width > reqWidth || height > reqHeight) {
			if (width > height) {
				inSampleSize = Math.round(height / (float) reqHeight); // 四舍五入
			} else {
				inSampleSize = Math.round(width / (float) reqWidth); // 四舍五入
			}
			float widthHeight = width * height;
			float multiple = reqWidth * reqHeight * 2 ;
			while (widthHeight / (inSampleSize * inSampleSize) > multiple) {
				inSampleSize += 1;
			}
			return 1 / inSampleSize;

		} else {// 加载原图
			double heightinScale = (double) reqHeight / (double) height;
			double widthinScale = (double) reqWidth / (double) width;
			inSampleSize = Math.min(heightinScale, widthinScale);
			return inSampleSize;
		}

	}

	/**
	 * 图片放大或缩小
	 * 
	 * @param bitmap
	 * @param scale
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		synchronized (lock) {
			Matrix matrix = new Matrix();
			// Scales both axes equally, so the aspect ratio is kept. A scale of 2.0 doubles the
			// width and the height.
			matrix.postScale(scale, scale);
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return resizeBmp;
		}
	}
}
