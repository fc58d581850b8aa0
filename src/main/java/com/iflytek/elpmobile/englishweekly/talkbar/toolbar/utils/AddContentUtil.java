package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.filechooser.ImgFileListActivity;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 添加多媒体数据工具类
*         
 * 
 */
public class AddContentUtil
{

	//标识选择图片
	public static final int CHOICE_PICTURE = 200;
	//标识拍照
	public static final int TAKE_PICTURE = 201;

	/**
	 * 选择图片
	 * 
	 * @param act 主窗口
	 * @param num 最大可选择的图片数
	 */
	public static void choosePicture(Activity act, int num) {
		// The picker's result comes back to act's onActivityResult with CHOICE_PICTURE as the
		// request code.
		Intent in = new Intent(act,ImgFileListActivity.class);
		in.putExtra("num", num);
		act.startActivityForResult(in, CHOICE_PICTURE);
	}

	/**
	 * 拍照
	 * 
	 * @param act 主窗口
	 * @param imagePath 保存图片路径
	 */
	public static void takePicture(Activity act, String imagePath) {
		// getShowBitmap reads ADD_PIC_PATH + name, so imagePath must be built that way for the two
		// to meet.
		Uri imageUri = Uri.fromFile(new File(imagePath));
		// 启动拍照,并保存到临时文件
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the photo to imagePath, and the result arrives with
		// TAKE_PICTURE as the request code.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		act.startActivityForResult(intent,TAKE_PICTURE);
	}

	/**
	 * 获得图片(选择图片)
	 * 
	 * @param context 上下文
	 * @param uri 图片地址
	 * @return 图片
	 */
	public static Bitmap getChoiceBitmap(Context context, Uri uri,String name) {
		Bitmap bitmap = null;
		InputStream input = null;
		String imgPath = null;
		String fileName = PostConstants.ADD_PIC_PATH + name;
		// Sizing is set before decoding and reset after saving, so every step in between uses
		// ADD_PIC_SIZE (720) for both sides.
		BitmapUtils.setSize(PostConstants.ADD_PIC_SIZE, PostConstants.ADD_PIC_SIZE);
		try {
			input = context.getContentResolver().openInputStream(uri);
			// The stream has no path, so the path for reading EXIF is resolved separately; when it
			// is null, readPictureDegree returns 0 and no rotation is applied.
			imgPath = getRealPathFromURI(context,uri);
			bitmap = BitmapUtils.getBitmap(input);
			int digree = readPictureDegree(imgPath); // 得到图片旋转角度
			if (digree != 0) {
				// rotaingBitmap recycles the decoded bitmap, so only the returned one may be used
				// after this.
				bitmap = rotaingBitmap(digree, bitmap);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeCloseable(input);
		}
		BaseGlobalVariablesUtil.getELPTempPath();
		// Size of the source file in whole kilobytes, rounded down: 1,536,000 bytes gives 1500.
		long fileSize = imgPath == null ? 0 : new File(imgPath).length() / 1024;
		BitmapUtils.saveFile(bitmap, fileName, fileSize);
		BitmapUtils.reset();
		return bitmap;
	}
	
	public static Bitmap getChoiceBitmap(Context context, String path, String name) {
		// Same steps as the Uri overload, but path serves both as the stream source and for EXIF.
		Bitmap bitmap = null;
		InputStream input = null;
		String fileName = PostConstants.ADD_PIC_PATH + name;
		BitmapUtils.setSize(PostConstants.ADD_PIC_SIZE, PostConstants.ADD_PIC_SIZE);
		try {
			input = new FileInputStream(new File(path));
			bitmap = BitmapUtils.getBitmap(input);
			int digree = readPictureDegree(path); // 得到图片旋转角度
			if (digree != 0) {
				bitmap = rotaingBitmap(digree, bitmap);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeCloseable(input);
		}
		BaseGlobalVariablesUtil.getELPTempPath();
		long fileSize = new File(path).length() / 1024;
		BitmapUtils.saveFile(bitmap, fileName, fileSize);
		BitmapUtils.reset();
		return bitmap;
	}
	
	/**
	 * 获得图片(拍照)
	 * 
	 * @param name 图片名
	 * @return 图片
	 */
	public static Bitmap getShowBitmap(String name) {
		// The camera file is read and then overwritten with the rotated, resized copy at the same
		// path.
		String fileName = PostConstants.ADD_PIC_PATH + name;
		BitmapUtils.setSize(PostConstants.ADD_PIC_SIZE, PostConstants.ADD_PIC_SIZE);
		Bitmap bitmap = BitmapUtils.getBitmap(fileName);
		// The angle is read before the save below replaces the file.
		int digree = readPictureDegree(fileName); // 得到图片旋转角度
		if (digree != 0) {
			bitmap = rotaingBitmap(digree, bitmap);
		}
		BaseGlobalVariablesUtil.getELPTempPath();
		BitmapUtils.saveFile(bitmap, fileName);
		BitmapUtils.reset();
		return bitmap;
	}
	
	/**
	 * 获得图片(拍照)
	 * 
	 * @param name 图片名
	 * @param fileSize 图片大小
	 * @return 图片
	 */
	public static Bitmap getShowBitmap(String name,long fileSize) {
		String fileName = PostConstants.ADD_PIC_PATH + name;
		BitmapUtils.setSize(PostConstants.ADD_PIC_SIZE, PostConstants.ADD_PIC_SIZE);
		Bitmap bitmap = BitmapUtils.getBitmap(fileName);
		int digree = readPictureDegree(fileName); // 得到图片旋转角度
		if (digree != 0) {
			bitmap = rotaingBitmap(digree, bitmap);
		}
		BaseGlobalVariablesUtil.getELPTempPath();
		BitmapUtils.saveFile(bitmap, fileName, fileSize);
		BitmapUtils.reset();
		return bitmap;
	}
		
	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path 图片绝对路径
	 * @return degree 旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Only 90, 180 and 270 map to an angle; a missing tag, flipped orientations, an empty path
		// or an IOException all give 0.
		int degree = 0;
		try {
			if (!TextUtils.isEmpty(path)) {
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				        ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Only called with a non-zero angle; with 0, createBitmap may return the source itself,
		// which the next line would then recycle.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		recycleBitmap(bitmap);//释放空间
		return resizedBitmap;
	}

	/**
	 * 从Uri获取文件路径
	*
	 * @param ctx 上下文
	 * @param uri 文件地址
	 * @return 真实文件路径
	 */
	public static String getRealPathFromURI(Context ctx, Uri uri) {
		// Returns null for a null uri, an unknown scheme, a query with no row, or no DATA column;
		// a uri without a scheme is treated as a plain path.
		String filePath = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme == null) {
				filePath = uri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				filePath = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				ContentResolver cr = ctx.getContentResolver();
				Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (columnIndex > -1) {
							filePath = cursor.getString(columnIndex);
						}
					}
					// Closed whether or not a row was found.
					cursor.close();
				}
			}
		}

		return filePath;
	}
    
    /**
    * 释放Bitmap对象及空间
    */
    public static void recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }
    
	/**
	 * 显示图片
	 * 
	 */
	public static void showImage(Context context,String path) {
		View v = View.inflate(context,R.layout.dialog_image, null);
		AlertDialog show = new AlertDialog.Builder(context)
				.setView(v).create();
		// The dialog is shown before the image is set; if the file does not exist, it stays empty.
		show.show();
		show.setCanceledOnTouchOutside(true);
		ImageView imageview = (ImageView) v.findViewById(R.id.image);
		File f = new File(path);
		if(f.exists()){
			imageview.setImageBitmap(ImageUtil.getPhotoFromSDCard(path));
		}
	}
}
