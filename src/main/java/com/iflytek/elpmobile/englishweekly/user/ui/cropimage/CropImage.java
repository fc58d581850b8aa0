package com.iflytek.elpmobile.englishweekly.user.ui.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;

/**
 * Crops the picture given as the intent's data Uri (a content/file Uri, or a plain file path
 * with no scheme) and returns it as the Bitmap extra "data". With crop "true" the largest centred
 * part of ratio aspectX:aspectY is kept; with scale it is then scaled to outputX x outputY, but
 * only scaled up when scaleUpIfNeeded is set. An unreadable picture gives RESULT_CANCELED and no
 * data.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bitmap src = decode(intent.getData());
		if (src == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Bitmap bmp = src;
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		if ("true".equals(intent.getStringExtra("crop")) && aspectX > 0 && aspectY > 0) {
			int w = src.getWidth();
			int h = src.getHeight();
			// Width 400, height 300 at 1:1 keeps the middle 300 x 300.
			if (w * aspectY > h * aspectX) {
				w = h * aspectX / aspectY;
			} else {
				h = w * aspectY / aspectX;
			}
			bmp = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
		}
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0
				&& (intent.getBooleanExtra("scaleUpIfNeeded", false) || (bmp.getWidth() >= outputX && bmp.getHeight() >= outputY))) {
			bmp = Bitmap.createScaledBitmap(bmp, outputX, outputY, true);
		}
		setResult(RESULT_OK, new Intent().putExtra("data", bmp));
		finish();
	}

	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return BitmapFactory.decodeFile(uri.getPath());
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
