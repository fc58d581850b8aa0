/*
 * Same rounded-corner masking and tap-to-view behaviour as RoundImageView, built on
 * SquareImageView instead of ImageView. All constructors funnel into the three-argument one, which
 * reads the radius attribute and calls init; onLayout then sizes the clip rectangle that draw
 * uses. On tap the current bitmap is written as JPEG to a private file and PhotoViewActivity is
 * started, while a missing bitmap or a write error both end in a toast.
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

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.PhotoViewActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;

import java.io.FileOutputStream;
import java.io.IOException;

public class RoundSquareImageView extends SquareImageView {

	private final Paint imagePaint = new Paint(); 
	private final Paint shapePaint = new Paint();
	private final RectF rectf = new RectF();
	private boolean isCircle = false;
	
	private Context mContext;
	private float radius = 6.0f;

	public RoundSquareImageView(Context context) {
		// Chains through the two-argument constructor with null attributes, so the 6.0 default
		// radius is kept and then scaled by density.
		this(context, null);
	}

	public RoundSquareImageView(Context context, AttributeSet attrs) {
		// A defStyle of 0 means no default style attribute is applied.
		this(context, attrs, 0);
	}

	public RoundSquareImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		if (attrs != null) {
			TypedArray a = mContext.obtainStyledAttributes(attrs,R.styleable.RoundImage);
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
		// Runs after the attribute read, so both the default and the XML value are multiplied by
		// density exactly once here.
		radius *= getResources().getDisplayMetrics().density;
		
		this.setOnClickListener(mCLickListener);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.saveLayer(rectf, shapePaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rectf, radius, radius, shapePaint);
		// Image drawing goes into this SRC_IN layer, so restoring it keeps only the parts that
		// overlap the white rounded shape.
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
		// Circle mode swaps in the width as radius on every layout, discarding values from
		// setRectAdius.
		if (isCircle) radius = width;
	}
	
	public void setRectAdius(float radius) {
		// Taken as raw pixels, with no density scaling.
		this.radius = radius;
		invalidate();
	}
	
	private View.OnClickListener mCLickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), PhotoViewActivity.class);
			// A non-bitmap drawable, a null drawable and a BitmapDrawable holding no bitmap all
			// end in flag false, which shows the failure toast instead of returning silently.
			BitmapDrawable bitmapDrawable = getDrawable() instanceof BitmapDrawable ? (BitmapDrawable)getDrawable() : null;
			Bitmap bitmap = bitmapDrawable == null ? null : bitmapDrawable.getBitmap();
			boolean flag = bitmap != null;
			if (flag) {
				try {
					// Overwrites the private "img" file each tap; the intent carries no extras.
					FileOutputStream fileOutputStream = mContext.openFileOutput("img", Context.MODE_PRIVATE);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();  
				} catch (IOException e) {
					e.printStackTrace();
					flag = false;
				}
			}
			
			if (flag) {
				// Requires an Activity context because of the cast for the zoom transition.
				getContext().startActivity(intent);
				((Activity)getContext()).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			} else {
				CustomToast.showToast(mContext, "查看图片失败", 1000);
			}
		}
	};
}
