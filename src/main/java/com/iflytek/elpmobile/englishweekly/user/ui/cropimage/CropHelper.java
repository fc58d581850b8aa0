/*
 * Drives the avatar-picking flow: a dialog offers camera or album, and each option starts an
 * activity for result, with code 2107 for the camera and 2106 for the album. The host Activity
 * must forward its onActivityResult to handleResult. That method sends the album URI or the
 * camera's temp file to CropImage under code 2108, then saves the cropped bitmap through
 * HeadPortraitBiz and passes it to the optional listener. mContext is cast to Activity whenever an
 * activity is launched, so it must be one.
 */
package com.iflytek.elpmobile.englishweekly.user.ui.cropimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.utils.OSUtils;

import java.io.File;

public class CropHelper  implements View.OnClickListener{
	
	private Context mContext = null;
	
	/**
	 * Its temp file path is shared state. startCamera clears that file and has the camera write to
	 * it, and handleResult checks and reads it.
	 */
	private final HeadPortraitBiz mHeadBiz = HeadPortraitBiz.getInstance();

	/**
	 * Created lazily on the first popSelectDialog and then reused. The title is applied only at
	 * creation, so later calls keep the first title.
	 */
	private Dialog mDialog = null;	

	private HeadBizChangeListener mHeadBizListener;
	
	public CropHelper(Context context){
		mContext = context;
	}
	
	public CropHelper(Context context,HeadBizChangeListener l){
		mContext = context;
		mHeadBizListener = l;
	}
	
	public void popSelectDialog(String title){
    	// Without an SD card, only a toast appears and no dialog is built.
    	if(OSUtils.ExistSDCard()){
			setDialog(title);
			mDialog.show();
		}
		else{
			CustomToast.showToast(mContext, "SD卡不存在，无法设置头像", 1000);
		}    		
	}

	private void setDialog(String title) {
		if(mDialog == null){
			mDialog = new Dialog(mContext, R.style.MyDialog);	
			mDialog.setContentView(R.layout.head_set_choice);
			mDialog.setCanceledOnTouchOutside(true);
			
			TextView titleText = (TextView) mDialog.findViewById(R.id.dialog_setting_head_title);
			titleText.setText(title);
			
			LinearLayout takePicLayout = (LinearLayout) mDialog.findViewById(R.id.take_pictures_layout);
			LinearLayout selectAlbumLayout = (LinearLayout) mDialog.findViewById(R.id.select_photo_layout);
			TextView takePic = (TextView) mDialog.findViewById(R.id.take_pictures);
			TextView selectAlbum = (TextView)mDialog.findViewById(R.id.select_photo);
			Button cancelBtn = (Button)mDialog.findViewById(R.id.select_cancel);
			
			takePicLayout.setOnClickListener(this);
			selectAlbumLayout.setOnClickListener(this);
			takePic.setOnClickListener(this);
			selectAlbum.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
		}	
	}
		
	public Bitmap getBitmap(Intent data) {
		// The crop result carries the bitmap as the "data" parcelable extra. A null intent yields
		// null.
		return data == null ? null : (Bitmap) data.getParcelableExtra("data");
	}
	
	/**
	 * Constructs an intent for image cropping.
	 */
	private void startPhotoCrop(Uri uri, String duplicatePath,int reqCode) {
		// Requests a 1:1 crop from CropImage, scaled to a 150x150 output.
		Intent intent = new Intent();
		intent.setClass(mContext, CropImage.class);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
				
		((Activity) mContext).startActivityForResult(intent, reqCode);
	}

	/**
	 * Routes by request code only, and an unmatched code does nothing. Each stage launches the
	 * next: 2106 or 2107 lead to the crop, and 2108 delivers the bitmap.
	 */
	public void handleResult(Context context, int requestCode, int resultCode, Intent data, int broadmsg) {	
		
		switch (requestCode) {
		
		// album pick
		case 2106:		
			// The album returning no intent is treated as a cancel.
			if(data == null){
				CustomToast.showToast(context,"取消头像设置",1000);
				break;
			}			
			Uri uri = data.getData();
			if (uri != null) {
				startPhotoCrop(uri, null, 2108);
			}
			break;
		// camera capture
		case 2107:			
			File temp = new File(mHeadBiz.getTempFilePath());	
			// startCamera deletes any old temp file before launching, so a missing file here means
			// the camera closed without taking a photo.
			if(!temp.exists()){  //如果退出到相机，不拍照处理	
				CustomToast.showToast(context,"取消头像设置",1000);	
				break;
			}	
			try {		
				uri = Uri.parse(mHeadBiz.getTempFilePath());
				startPhotoCrop(uri, null, 2108);
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
			break;
		// crop result
		case 2108:
			// The bitmap is saved first, then handed to the listener if one was given.
			if (data != null) {
				Bitmap bmp = getBitmap(data);
				mHeadBiz.saveTempFile(bmp);
				if(mHeadBizListener != null)
					mHeadBizListener.onHeadBizChanged(bmp);
			}else{
				CustomToast.showToast(context,"取消头像设置或图片获取失败",1000);	
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the text and its surrounding row trigger the same action, so a tap anywhere in the
		// row works.
		case R.id.take_pictures:
		case R.id.take_pictures_layout:
			clickInCamera();
			break;
		case R.id.select_photo_layout:
		case R.id.select_photo:
			clickInAlbum();
			break;
		case R.id.select_cancel:
			mDialog.dismiss();
			break;
		}
	}
	
	public void clickInCamera() {
		// Guarded because these methods are public and may be called before any dialog exists.
		if(mDialog != null)
			mDialog.dismiss();		
		startCamera();
	}	
	
	public void clickInAlbum() {
		if(mDialog != null)
			mDialog.dismiss();
		startAlbum();
	}
	
	private void startCamera(){
		Intent __intent = new Intent();  
		// If the stock camera package is installed, the intent is pinned to it. Otherwise the
		// system resolves any image-capture handler.
		Intent __camera = mContext.getPackageManager().getLaunchIntentForPackage(  
			"com.android.camera");  
		if (__camera != null) {
			__intent.setPackage("com.android.camera");
		}

		__intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		File temp = new File(mHeadBiz.getTempFilePath());
		// Removing the stale file keeps the existence check in handleResult true only for this
		// capture.
		if(temp.exists()){
			temp.delete();
		}
		// With EXTRA_OUTPUT set, the photo is written to the temp file, which is why case 2107
		// reads that file rather than the result intent.
		__intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));

		((Activity) mContext).startActivityForResult(__intent, 2107);
	}

	private void startAlbum(){
		// Picks from external image storage; the chosen URI comes back in data.getData() under
		// code 2106.
		Intent __intent = new Intent(Intent.ACTION_PICK, null);
		__intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) mContext).startActivityForResult(__intent, 2106);
	}
	
	/**
	 * Called once per successful crop with the cropped bitmap.
	 */
	public interface HeadBizChangeListener{
		public void onHeadBizChanged(Bitmap bmp);
	}
}
