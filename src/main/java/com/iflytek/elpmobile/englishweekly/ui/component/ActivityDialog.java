/*
 * Shows a promotional image in a dialog that can't be cancelled. The constructor builds the dialog
 * once. showBitMap downloads the image on a worker thread and, when a bitmap arrives, posts to a
 * handler that sets the image and shows the dialog. Tapping the image or the close area records
 * the activity id in preferences, and the image also opens its link in a web page when one is set.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.ActivityInfo;
import com.iflytek.elpmobile.englishweekly.ui.BannerWebActivity;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;

public class ActivityDialog implements View.OnClickListener
{
	private Dialog mDialog;
	private Context mContext;
	private LinearLayout closeImage;
	private ImageView activityImage;
	private ActivityInfo mInfo;
	private Bitmap bitmap = null;

	/**
	 * Created in a field initializer, so it runs on the looper of the thread that constructs the
	 * dialog, which must have one. It displays the bitmap that the worker thread stored.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (bitmap != null && mDialog != null)
			{
				activityImage.setImageBitmap(bitmap);
				mDialog.show();
			}
		}
	};

	public ActivityDialog(Context context, ActivityInfo info)
	{
		this.mContext = context;
		this.mInfo = info;
		this.initDialog();
	}

	protected void initDialog()
	{
		// The null check keeps the dialog and its views from being built twice.
		if (this.mDialog == null)
		{
			this.mDialog = new Dialog(mContext, R.style.MyDialog);
			View v = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog_layout, null);
			this.mDialog.setContentView(v);
			this.closeImage = (LinearLayout) v.findViewById(R.id.close_image);
			this.activityImage = (ImageView) v.findViewById(R.id.activity_iamge);
			closeImage.setOnClickListener(this);
			activityImage.setOnClickListener(this);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * If the download yields null, nothing is posted and the dialog never appears.
	 */
	public void showBitMap()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				bitmap = BitmapUtils.returnBitmap(mInfo.getImageURL());
				if (bitmap != null)
				{
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.activity_iamge:
			// The id is stored whether or not the activity has a link.
			PreferencesUtil.commit("activity_id", mInfo.getActId());
			// With an empty link the dialog stays open, and only the close area dismisses it.
			if (!TextUtils.isEmpty(mInfo.getActURL()))
			{
				mDialog.dismiss();
				Intent intent = new Intent(mContext, BannerWebActivity.class);
				intent.putExtra("uri", mInfo.getActURL());
				mContext.startActivity(intent);
			}
			break;
		case R.id.close_image:
			{
				PreferencesUtil.commit("activity_id", mInfo.getActId());
				mDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}
}
