/*
 * Callback that receives a loaded Bitmap together with the ImageView it is meant for.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.filechooser;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载回调
 */
public interface ImgCallBack {
	
	 public void resultImgCall(ImageView imageView,Bitmap bitmap);
}
