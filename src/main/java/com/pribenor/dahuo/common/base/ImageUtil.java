package com.pribenor.dahuo.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * Decodes a content://, file:// or plain path Uri, scaled down by powers of two to fit
	 * maxW x maxH. Returns null when it cannot be read.
	 */
	public static Bitmap getImage(Uri uri, Context context, int maxW, int maxH) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = open(uri, context);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			int sample = 1;
			while ((maxW > 0 && options.outWidth / (sample * 2) >= maxW)
					|| (maxH > 0 && options.outHeight / (sample * 2) >= maxH)) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			is = open(uri, context);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "读取图片失败 " + uri, e);
			return null;
		}
	}

	private static InputStream open(Uri uri, Context context) throws Exception {
		if ("content".equals(uri.getScheme())) {
			return context.getContentResolver().openInputStream(uri);
		}
		return new FileInputStream(uri.getPath());
	}

	/**
	 * Writes the bitmap as JPEG into the app-private file name (read back with openFileInput).
	 */
	public static boolean storePicForUpload(String name, Bitmap bitmap, Context context, int quality) {
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return ok;
		} catch (Exception e) {
			Log.e(TAG, "保存图片失败", e);
			return false;
		}
	}
}
