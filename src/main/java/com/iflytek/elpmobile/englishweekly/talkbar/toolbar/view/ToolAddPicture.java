/*
 * Lets the user attach up to four pictures to a post, from a picture chooser or the camera, and
 * shows them in a grid with a delete button on each. Clicks start AddContentUtil's chooser or
 * camera for the host Activity, which must pass its results on to onActivityResult. There, request
 * code 200 saves each returned file under a new name, and 201 handles the camera file named by
 * tempName. Names are stored in the PostInfor given through setPostInfor, and the grid reads each
 * one from PostConstants.ADD_PIC_PATH. Messages 202 and 203 go to the tool bar handler when
 * pictures are shown or all removed, so both setters must be called before results arrive.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostInfor;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.AddContentUtil;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.PostConstants;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class ToolAddPicture extends LinearLayout implements View.OnClickListener{
	
	/**
	 * 上下文对象实例
	 */
	private Context mContext;
	
	private View mAddPicLinear = null;
	private View mShowPicRelative = null;
	/**
	 * Holds the camera file name from the click until onActivityResult handles request 201.
	 */
	private String tempName;
	
	private GridView mGridView;

	/**
	 * Only its null state is used, to decide whether choosePicture shows the error toast.
	 */
	private Bitmap mAddBitmap = null;
	
	private PostInfor mPostInfor = null;
	
	/**
	 * 工具栏操作事件接收消息的句柄
	 */
	private Handler mToolBarHandler = null;
	
	public ToolAddPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		initView();
	}

	public ToolAddPicture(Context context) {
		super(context, null);
		
		this.mContext = context;
		initView();
	}
	
	/**
	 * 设置工具栏事件处理接收消息的句柄
	 * @param toolBarHandler
	 */
	public void setToolBarHandler(Handler toolBarHandler){
		
		this.mToolBarHandler = toolBarHandler;
	}
	
	/**
	 * 设置添加内容
	 * @param postInfor 添加内容
	 */
	public void setPostInfor(PostInfor postInfor){
		
		this.mPostInfor = postInfor;
	}
	/**
	 * 选择图片按钮
	 */
	private ImageView choosePic;
	
	/**
	 * 摄像图片按钮
	 */
	private ImageView cammerPic;
	
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		
		View child = LayoutInflater.from(mContext).inflate(R.layout.tool_add_picture, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		this.addView(child, chilidLp);
		mAddPicLinear = findViewById(R.id.tool_add_picture_linear);
		mShowPicRelative = findViewById(R.id.tool_show_relative);
		
		mGridView = (GridView)findViewById(R.id.gridView);
		
		choosePic = (ImageView)findViewById(R.id.tool_choice_picture);
		cammerPic = (ImageView)findViewById(R.id.tool_cammer_picture);
		choosePic.setOnClickListener(this);
		cammerPic.setOnClickListener(this);

	}

	@Override
	public void onClick(View v){
		
		BaseGlobalVariablesUtil.getELPTempPath();
		switch (v.getId()) {
		case R.id.tool_choice_picture:
			// Slots left are 4 minus the stored pictures, e.g. 1 stored gives 3; with no PostInfor
			// the chooser gets 0.
			int num = 0;
			if(mPostInfor != null){
				num = 4 - mPostInfor.getPicture().size();
			}
			// The context is cast to Activity, so this view must be created by an Activity.
			AddContentUtil.choosePicture((Activity)mContext,num);
			break;
		case R.id.tool_cammer_picture:
			// The name is the current time in milliseconds plus ".png" and is kept in tempName for
			// the camera result.
			tempName = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".png").toString();
			AddContentUtil.takePicture((Activity)mContext,
					new StringBuilder(String.valueOf(PostConstants.ADD_PIC_PATH)).append(tempName).toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理回调消息
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Results other than RESULT_OK are ignored, leaving pictures and buttons unchanged.
		if (resultCode == Activity.RESULT_OK) {
            
            switch (requestCode) 
            {
                case 200:                
                    
                	// The chooser result is read as a string list under the key "files".
                	Bundle bundle = data.getExtras();
                	if (bundle != null && bundle.getStringArrayList("files") != null) {
                		List<String> listfile = bundle.getStringArrayList("files"); 
                		if (listfile != null) {
                			for (int i = 0; i < listfile.size(); i++) {
                				// Each chosen file is saved under a new clock-based name, not its
                				// original name; the index keeps names made in one millisecond apart.
                				String fileName = new StringBuilder(String.valueOf(System.currentTimeMillis()))
                						.append('_').append(i).append(".png").toString();
                				choosePicture(listfile.get(i),fileName);
                			}
                		}
                	}
                    // The grid is shown even when no file list came back, so it reflects the
                    // current PostInfor.
                    showPicture();
                    break;
                case 201:
                	// Relies on tempName from the last camera click; the file must exist under
                	// ADD_PIC_PATH.
                	takePicture(tempName);
                    break;
                default:
                    break;
            }
        }
	
	}
	
	/**
	 * 保存选择的图片到本地
	 * @param filPath
	 */
	private void choosePicture(String filPath, String pathName){
		
		try {

			// Reset first so that a failure leaves null and the finally block shows the toast.
			mAddBitmap = null;
			mAddBitmap = AddContentUtil.getChoiceBitmap(mContext, filPath, pathName);
			// The name is recorded only if getChoiceBitmap returned without throwing.
			mPostInfor.addPicturePath(pathName);
		} catch (Exception e) {

			e.printStackTrace();
			// The finally block still runs after this return, so a thrown error also shows the
			// toast.
			return;
		}finally{
			
			if (mAddBitmap == null) {
				CustomToast.showToast(mContext, "获取图像出错，请重试！", 1000);
			}
		}
	}
	
	/**
	 * 保存摄像图片到本地
	 * @param fileName
	 */
	private void takePicture(String fileName){
		
		
		String picturePath = PostConstants.ADD_PIC_PATH +fileName;
		
		if(!FileUtils.fileIsExist(picturePath)){
			
			CustomToast.showToast(mContext, "获取图像出错，请重试！", 1000);
			return;
		}
		
		File pictureFile = new File(picturePath);
		
		// Integer division gives whole kilobytes, e.g. 2560 bytes gives 2.
		long pictureSize = pictureFile.length() / 1024;
		
		AddContentUtil.getShowBitmap(fileName, pictureSize);
		
		mPostInfor.addPicturePath(fileName);
		showPicture();
	}
	
	/**
	 * 展示图片
	 */
	private void showPicture(){
		
		// 202 tells the tool bar handler that pictures are now shown.
		mToolBarHandler.sendEmptyMessage(202);
		mAddPicLinear.setVisibility(View.VISIBLE);
		mShowPicRelative.setVisibility(View.VISIBLE);
		
		// A new adapter is built each time over the list PostInfor returns, so deletes in the grid
		// edit that list directly.
		GridAdapter adapter = new GridAdapter(mContext,
				mPostInfor.getPicture());
		mGridView.setAdapter(adapter);
		// i is the number of slots left. At 0 both buttons stop taking clicks, and a delete in
		// the grid or deletePicture turns them back on.
		int i = 4 - mPostInfor.getPicture().size();
		Toast.makeText(mContext, "你还可以添加" + i + "张图片", 500).show();
		if (i == 0) {
			choosePic.setFocusable(false);
			choosePic.setClickable(false);
			cammerPic.setFocusable(false);
			cammerPic.setClickable(false);
		}
		
	}
	
	/**
	 * 删除图片
	 */
	public void deletePicture(){
		
		// 203 tells the tool bar handler that all pictures were removed.
		mToolBarHandler.sendEmptyMessage(203);
		mPostInfor.clearPicturePath();
		choosePic.setFocusable(true);
		choosePic.setClickable(true);
		cammerPic.setFocusable(true);
		cammerPic.setClickable(true);
		mAddPicLinear.setVisibility(View.VISIBLE);
		mShowPicRelative.setVisibility(View.GONE);
	}
	
	/**
	 * An inner class, so its delete listener can reach the outer PostInfor, buttons and tool bar
	 * handler.
	 */
	class GridAdapter extends BaseAdapter {
		private List<String> paths;

		private Context mContext;

		public GridAdapter(Context mContext,
				List<String> paths) {

			this.mContext = mContext;
			this.paths = paths;
		}

		@Override
		public int getCount() {
			
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on each call; convertView is not reused.
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.show_add_pic_item, null);
			ImageView image = (ImageView) itemView
					.findViewById(R.id.tool_show_picture);
			ImageView delImage = (ImageView) itemView
					.findViewById(R.id.tool_cancal_pic_btn);
			// The list holds bare file names; the full path is ADD_PIC_PATH plus the name.
			final String dir = PostConstants.ADD_PIC_PATH + paths.get(position);
			try {
				// A missing file prints a stack trace and the row shows no image.
				Bitmap bm = BitmapUtils.getBitmap(new FileInputStream(
						new File(dir)));

				image.setImageBitmap(bm);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			delImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is fixed when the row is built; notifyDataSetChanged below rebuilds
					// the rows so later deletes use fresh positions.
					paths.remove(position);
					mPostInfor.setPicture(paths);
					// When the last picture goes, the grid is hidden and 203 is sent.
					if (paths.size() < 1) {
						mShowPicRelative.setVisibility(View.GONE);
						mToolBarHandler.sendEmptyMessage(203);
					}

					GridAdapter.this.notifyDataSetChanged();
					// After a delete at least one slot is free, so both buttons take clicks again.
					choosePic.setFocusable(true);
					choosePic.setClickable(true);
					cammerPic.setFocusable(true);
					cammerPic.setClickable(true);
				}
			});
			return itemView;
		}

	}
}
