/*
 * Shows an image clipped to a rounded rectangle and opens it full screen when tapped. The
 * constructor reads a corner radius, init scales it by screen density and sets up two paints and
 * the click listener, onLayout sizes the clip rectangle, and draw uses that rectangle and radius
 * to mask the image. A tap writes the bitmap to a private file and starts PhotoViewActivity.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.PhotoViewActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 *圆角图像控件
 *
 */
public class RoundImageView extends ImageView {

	private final Paint imagePaint = new Paint(); 
	private final Paint shapePaint = new Paint();
	private final RectF rectf = new RectF();
	private boolean isCircle = false;
	private Context mContext;
	private float radius = 6.0f;

	public RoundImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RoundImage);
			// Index 0 is the first RoundImage attribute; if it is absent the 6.0 default stays,
			// and in both cases init multiplies the value by density, so 6 at density 2 becomes
			// 12.
			radius = a.getDimension(0, radius);
			a.recycle();
		}
		init();
	}
	
	private void init() {
		imagePaint.setAntiAlias(true);
		imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		shapePaint.setAntiAlias(true);
		shapePaint.setColor(Color.WHITE);
		radius *= getResources().getDisplayMetrics().density;

		this.setOnClickListener(mCLickListener);
	}

	@Override
	public void draw(Canvas canvas) {
		// The outer layer gets the white rounded shape that serves as the mask.
		canvas.saveLayer(rectf, shapePaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rectf, radius, radius, shapePaint);
		// The inner layer is saved with the SRC_IN paint, so on restore the image drawn into it
		// survives only where the rounded shape has pixels.
		canvas.saveLayer(rectf, imagePaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.restore();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		int height = getHeight();
		rectf.set(0, 0, width, height);
		// In circle mode every layout replaces the radius with the width, overriding any value set
		// earlier.
		if (isCircle) radius = width;
	}
	
	/**
	 * Used directly as pixels, without the density scaling the attribute value gets; it shows on
	 * the next redraw.
	 */
	public void setRectAdius(float radius) {
		this.radius = radius;
		invalidate();
	}
	
	private View.OnClickListener mCLickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), PhotoViewActivity.class);
			// Without a BitmapDrawable the tap does nothing and no file is written.
			if (!(getDrawable() instanceof BitmapDrawable)) {
				return;
			}
			BitmapDrawable bitmapDrawable = (BitmapDrawable)getDrawable();
			boolean flag = true;
			try {
				// MODE_PRIVATE overwrites any earlier "img" file; the intent itself carries no
				// image data.
				FileOutputStream fileOutputStream = mContext.openFileOutput("img", Context.MODE_PRIVATE);
				Bitmap bitmap = bitmapDrawable.getBitmap();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();  
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}
			
			if (flag) {
				// The context must be an Activity, since it is cast for the zoom transition.
				getContext().startActivity(intent);
				((Activity)getContext()).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			} else {
				CustomToast.showToast(mContext, "查看图片失败", 1000);
			}
		}
	};
}
