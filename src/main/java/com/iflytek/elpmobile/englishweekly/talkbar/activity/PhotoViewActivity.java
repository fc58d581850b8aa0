/*
 * Displays a single image full-screen in a zoomable PhotoView. The bitmap is decoded in onCreate
 * from the app-private file named img; if that fails, a toast is shown and the activity finishes.
 * A double tap toggles between normal and 1.5x zoom, and a long press writes the bitmap as a JPEG
 * under the application path. onDestroy recycles the bitmap and cleans up the PhotoView attacher.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.photoview.PhotoView;
import com.iflytek.elpmobile.englishweekly.ui.base.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PhotoViewActivity extends BaseActivity {

	private PhotoView mPhotoView;

	/**
	 * Owned by this activity: decoded in initBitMap, used for display and saving, and recycled in
	 * onDestroy.
	 */
	private Bitmap bitmap;

	private ImageView mBackBtn;

	private TextView mTitle;

	private ImageView saveImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photo);
		mPhotoView = (PhotoView) findViewById(R.id.iv_photo);

		if (!initBitMap()) {
			CustomToast.showToast(this, "查看图片失败", 1000);
			finish();
		}
		mPhotoView.setImageBitmap(bitmap);
		mPhotoView.setOnDoubleTapListener(new DoubleTapListener());

		mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("查看图片");

		saveImg = (ImageView) findViewById(R.id.save_img);
		// The save button stays hidden; in this activity saving is reached only through a long
		// press on the image.
		saveImg.setVisibility(View.GONE);

		mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				saveImg2File();
				return false;
			}
		});
	}

	private void saveImg2File() {
		boolean result = false;
		try {
			// Naming the file by the current milliseconds gives each save a new file rather than
			// overwriting an earlier one, unless two saves fall in the same millisecond.
			File imgFile = new File(EnglishWeeklyApplication.APP_PATH + File.separator
					+ Calendar.getInstance().getTimeInMillis() + ".jpg");
			imgFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imgFile);
			// Quality 100 is the highest JPEG quality; result becomes true only if no IOException
			// is thrown on the way.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		// Picks the success or failure string resource from result.
		CustomToast.showToast(AppEngine.getInstance().getContext(), result ? R.string.save_photo_succ
				: R.string.save_photo_failed, 1000);
	}

	/**
	 * Returns true only when the file opens and decodes to a non-null bitmap; a missing file
	 * throws FileNotFoundException, an IOException, and yields false.
	 */
	private boolean initBitMap() {
		boolean result = false;
		try {
			FileInputStream fis = openFileInput("img");
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			result = bitmap != null;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory; the null and isRecycled checks keep the bitmap from
		// being recycled twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		((PhotoViewAttacher) mPhotoView.getIPhotoViewImplementation()).cleanup();
	}

	@Override
	public byte activityId() {
		return PHOTOVIEW_ID;
	}

	private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Treats any scale more than 0.1 above 1.0 as zoomed. For example, 1.5 snaps back to
			// 1.0, while 1.05 counts as unzoomed and jumps to 1.5.
			if (mPhotoView.getScale() - 1.0f > 0.1f) {
				mPhotoView.setScale(1.0f);
			} else {
				mPhotoView.setScale(1.5f);
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}
}
