/*
 * Loads, downloads, saves and reshapes Bitmaps. Both getBitmap overloads obey a process-wide size
 * limit set by setSize. The path version first decodes only the bounds to pick a power-of-two
 * inSampleSize. Both then pass the result through fitSize, which scales it down to fit. The limit
 * is static and shared, so it stays in force for every caller until reset. Saving compresses into
 * memory first, then writes the bytes after FileUtils has created the parent directories.
 */
package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类名称：BitmapUtils
 * 类描述：图片读取、保存与处理
 */
public final class BitmapUtils {

	/**
	 * 20 seconds, used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 20 * 1000;

	/**
	 * Largest width and height of the bitmaps that getBitmap returns; 0 means no limit. setSize
	 * sets them for the following calls and reset clears them.
	 */
	private static int sMaxWidth = 0;

	private static int sMaxHeight = 0;

	private BitmapUtils() {
	}

	public static void setSize(int width, int height) {
		sMaxWidth = width;
		sMaxHeight = height;
	}

	public static void reset() {
		sMaxWidth = 0;
		sMaxHeight = 0;
	}

	/**
	 * 读取图片文件，失败返回null
	 */
	public static Bitmap getBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (sMaxWidth > 0 && sMaxHeight > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Doubles the sample while the halved image still covers both limits, so subsampling
			// never drops below the limit. Example: 4000x3000 with a 1000x1000 limit stops at
			// sample 2, because 3000/4 is under 1000. fitSize then scales the 2000x1500 result to
			// 1000x750.
			while (opts.outWidth / (sample * 2) >= sMaxWidth && opts.outHeight / (sample * 2) >= sMaxHeight) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
		}
		// decodeFile returns null for a file it cannot decode, and fitSize passes that null
		// through.
		return fitSize(BitmapFactory.decodeFile(path, opts));
	}

	public static Bitmap getBitmap(InputStream is) {
		if (is == null) {
			return null;
		}
		// The stream is not closed here; the caller keeps ownership of it.
		return fitSize(BitmapFactory.decodeStream(is));
	}

	/**
	 * Reads a drawable resource with 2 bytes per pixel.
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 has no alpha channel, so transparency in the resource is lost.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			FileUtils.closeCloseable(is);
		}
	}

	/**
	 * Fetches the image at url over HTTP on the calling thread; null on failure.
	 */
	public static Bitmap returnBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			// The request runs on the caller's thread; on Android this must not be the main
			// thread.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			// Any status other than 200 yields null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeCloseable(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static Bitmap getImageFromNet(String url) {
		return returnBitmap(url);
	}

	/**
	 * Saves as PNG when the path ends with ".png", otherwise as JPEG.
	 */
	public static boolean saveFile(Bitmap bm, String path) {
		if (bm == null || path == null) {
			return false;
		}
		// Only the extension decides the format; PNG ignores the quality value of 90.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(format, 90, bos);
		return write(bos.toByteArray(), path);
	}

	/**
	 * Saves as JPEG, lowering the quality until the file is at most sizeKB kilobytes (or the
	 * quality reaches 10). sizeKB <= 0 keeps quality 90.
	 */
	public static boolean saveFile(Bitmap bm, String path, long sizeKB) {
		if (bm == null || path == null) {
			return false;
		}
		int quality = 90;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		// Each pass lowers quality by 10 and compresses again. The lowest quality tried is 10, and
		// the result is written even if it is still too large. Example: for sizeKB 100, qualities
		// 90, 80 and so on are tried until the output is at most 102400 bytes.
		while (sizeKB > 0 && bos.size() > sizeKB * 1024 && quality > 10) {
			quality -= 10;
			bos.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}
		return write(bos.toByteArray(), path);
	}

	/**
	 * 裁剪为圆形（取中间的正方形）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Centre-crops the source to its shorter side; for example, a 300x200 image uses columns
		// 50 to 250.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears to transparent, so the area outside the oval stays see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		// SRC_IN keeps the bitmap's pixels only where the oval was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	private static Bitmap fitSize(Bitmap bm) {
		if (bm == null || sMaxWidth <= 0 || sMaxHeight <= 0) {
			return bm;
		}
		// Uses the smaller ratio, so both sides fit and the aspect ratio is kept. Images already
		// within the limit come back unchanged and are never enlarged.
		float scale = Math.min((float) sMaxWidth / bm.getWidth(), (float) sMaxHeight / bm.getHeight());
		if (scale >= 1) {
			return bm;
		}
		// Math.max keeps a very thin image from getting a zero width or height, which
		// createScaledBitmap rejects.
		return Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)),
				Math.max(1, (int) (bm.getHeight() * scale)), true);
	}

	private static boolean write(byte[] data, String path) {
		FileOutputStream fos = null;
		try {
			// Parent directories are made first, so FileOutputStream does not fail on a missing
			// folder. Opening the stream truncates any existing file.
			FileUtils.createNewFile(path);
			fos = new FileOutputStream(path);
			fos.write(data);
			fos.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtils.closeCloseable(fos);
		}
	}
}
