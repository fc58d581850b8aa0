/*
 * Lets the user attach one picture, taken from the gallery or the camera. Each picture ends up
 * stored at RecordPaths.picturePath, where it is shown as a preview. The toolbar handler and the
 * shared PostInfo are told when a picture is added or removed. The host activity must pass its
 * results back through onActivityResult, which ToolBar forwards here. setToolBarHandler and
 * setPostInfor must be called before a picture is shown or deleted, since those paths use both
 * without null checks. The context must be an Activity for the add buttons to work.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.FileValidator;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.ImageCache;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.ImageUtils;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.util.RecordPaths;
import com.iflytek.elpmobile.englishweekly.utils.ActionLogger;
import com.iflytek.elpmobile.englishweekly.utils.ToastUtils;

import java.io.File;

/**
 * Add picture view, with one button for the picture library and one for the camera.
 */
public class ToolAddPicture extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Shown one at a time: the add area while there is no picture, the delete area with its
	 * preview once there is one.
	 */
	private View 
		addPictureView = null,
		deletePictureView = null;
	private ImageView pictureView = null;
	
	private Bitmap picture = null;
	private PostInfo postInfo = null;
	private Handler toolBarHandler = null;
	
	private Context context;
	
	public ToolAddPicture(Context context) {
		super(context, null);
		this.context = context;
		initView();
	}
	
	public ToolAddPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public void setToolBarHandler(Handler handler) {
		this.toolBarHandler = handler;
	}

	public void setPostInfor(PostInfo	postInfo) {
		this.postInfo = postInfo;
	}
	
	private void initView() {
		View view = LayoutInflater.from(this.context).inflate(R.layout.post_tool_picture, null);
		this.addView(view, new LinearLayout.LayoutParams(-1, -1));
		
		this.addPictureView = findViewById(R.id.add_picture_area);
		this.deletePictureView = findViewById(R.id.delete_picture_area);
		this.pictureView = (ImageView) findViewById(R.id.post_photo);
		pictureView.setOnClickListener(this);
		findViewById(R.id.post_photo_delete).setOnClickListener(this);
		
		findViewById(R.id.btn_add_picture).setOnClickListener(this);
		findViewById(R.id.btn_add_camera).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Every click is logged before it is dispatched.
		ActionLogger.record();
		
		switch (view.getId()) {
		case R.id.post_photo:
			// show bigger picture
			showBigPicture();
			break;
			
		case R.id.post_photo_delete:
			deletePicture();
			break;
			
		case R.id.btn_add_camera:
			// The cast throws if this view was built with a context that is not an Activity.
			openCamera((Activity) this.context);
			break;
			
		case R.id.btn_add_picture:
			openPictureLib((Activity) this.context);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * pick a picture from the library, result comes back with request code 200.
	 */
	private void openPictureLib(Activity activity) {
		// The result goes to the Activity's onActivityResult with request code 200, and it only
		// reaches this view if the Activity forwards it.
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 200);
	}
	
	/**
	 * take a photo into the picture path, result comes back with request code 201.
	 */
	private void openCamera(Activity activity) {
		String imagePath = RecordPaths.picturePath;
		Uri uri = Uri.fromFile(new File(imagePath));
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes the full image to
		// picturePath instead of returning it in the result Intent.
		intent.putExtra("output", uri);
		activity.startActivityForResult(intent, 201);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves any current picture as it is.
		if (resultCode != Activity.RESULT_OK) 
			return;
		
		String imagePath = null;
		File imageFile = null;
		
		switch (requestCode) {
		// picture library
		case 200:
			if (data != null) {
				Uri uri = data.getData();

				try {
					// Cleared first so that, if decoding throws, the finally block sees null and
					// shows the error instead of keeping the previous bitmap.
					picture = null;
					picture = ImageUtils.getBitmapFromUri(context, uri);
					if (picture != null) {
						// The gallery image is copied to picturePath, so posting and the large
						// view read the same file whichever source was used.
						ImageCache.save(picture, RecordPaths.picturePath);
					}
					showPicture(picture);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Covers both a null decode result and an exception.
					if (picture == null) {
						ToastUtils.show(this.context, "获取图像出错，请重试！");
					}
				}
			}
			break;
			
		// camera
		case 201:
			imagePath = RecordPaths.picturePath;
			imageFile = new File(imagePath);
			
			if (!FileValidator.isValid(imageFile)) {
				ToastUtils.show(this.context, "获取图像出错，请重试！");
				
			} else {
				// rotate orientation if need.
				ImageCache.init();
				Bitmap local = ImageCache.load(RecordPaths.picturePath);
				
				// When the reported degree is not zero, for example 90, the bitmap is rotated by
				// that amount before it is saved back over the camera file.
				int degree = ImageUtils.readPictureDegree(RecordPaths.picturePath);
				if (degree != 0) {
					local = ImageUtils.rotateBitmap(degree, local);
				}
				
				ActionLogger.record();
				ImageCache.save(local, RecordPaths.picturePath);
				ImageCache.clear();
				picture = local;
				showPicture(picture);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * show picture to ui.
	 * 
	 * @param picture
	 */
	private void showPicture(Bitmap picture) {
		if (picture != null) {
			// The toolbar turns its camera icon green. This and the PostInfo update happen only
			// for a non-null bitmap.
			toolBarHandler.sendEmptyMessage(ToolBar.ADD_PIC_MSG);
			
			postInfo.setPicturePath(RecordPaths.picturePath);
			
			addPictureView.setVisibility(View.GONE);
			deletePictureView.setVisibility(View.VISIBLE);
			pictureView.setImageBitmap(picture);
		}
	}
	
	/**
	 * show bigger picture
	 */
	private void showBigPicture() {
		// Reads the stored file from disk, not the in-memory bitmap. If the file is missing, the
		// dialog opens with an empty image.
		String imagePath = RecordPaths.picturePath;
		View dialog = View.inflate(context, R.layout.bigger_picture, null);
		
		AlertDialog flowDialog = (new AlertDialog.Builder(context)).setView(
				dialog).create();
		flowDialog.show();
		flowDialog.setCanceledOnTouchOutside(true);
		
		ImageView biggerView = (ImageView) dialog.findViewById(R.id.bigger_picture);
		if (new File(imagePath).exists()) {
			Bitmap bm = BitmapFactory.decodeFile(imagePath);
			biggerView.setImageBitmap(bm != null ? bm : null);
		}
	}
	
	/**
	 * delete current picture.
	 */
	public void deletePicture() {
		// Resets the toolbar icon, clears the picture from PostInfo and swaps the areas back. The
		// picture field and the preview ImageView are left unchanged.
		toolBarHandler.sendEmptyMessage(ToolBar.DEL_PIC_MSG);
		
		this.postInfo.clearPicture();
		
		addPictureView.setVisibility(View.VISIBLE);
		deletePictureView.setVisibility(View.GONE);
	}
}
