/*
 * Fills up to four fixed image slots from a url list and hides the whole view when the list is
 * empty; a null list leaves everything unchanged.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;

import java.util.List;

public class HorizontalImagesView extends LinearLayout {

	private Context mContext;
	private RoundSquareImageView imaView1;
	private RoundSquareImageView imaView2;
	private RoundSquareImageView imaView3;
	private RoundSquareImageView imaView4;

	private LinearLayout girdImageLayout;

	public HorizontalImagesView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public HorizontalImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_images_view_layout, null);

		imaView1 = (RoundSquareImageView) view.findViewById(R.id.imageView1);
		imaView2 = (RoundSquareImageView) view.findViewById(R.id.imageView2);
		imaView3 = (RoundSquareImageView) view.findViewById(R.id.imageView3);
		imaView4 = (RoundSquareImageView) view.findViewById(R.id.imageView4);
		girdImageLayout = (LinearLayout) view.findViewById(R.id.grid_layout);

		// Leaves the inflated layout as the only child.
		removeAllViews();
		addView(view);
	}

	/**
	 * 显示最多四张图片,列表为空时隐藏
	 */
	public void showImages(List<String> urls) {
		// A null list changes nothing, so the view keeps whatever it last showed.
		if (urls != null) {
			int len = urls.size();

			if (len > 0) {
				setVisibility(View.VISIBLE);
				// Each case shows its own slot and makes the later slots INVISIBLE, which keeps
				// their space, so the last case run decides the result. For two urls, case 0 shows
				// slot 1 and hides 2 to 4, then case 1 shows slot 2 while 3 and 4 stay hidden.
				// Indices past 3 fall to default and are ignored.
				for (int i = 0; i < urls.size(); i++) {
					switch (i) {
						case 0:
							ImageLoadUtil.displayImage(urls.get(0), imaView1, ImageLoadUtil.getOptions(R.drawable.ic_forum_pic_pre));
							imaView1.setVisibility(View.VISIBLE);
							imaView2.setVisibility(View.INVISIBLE);
							imaView3.setVisibility(View.INVISIBLE);
							imaView4.setVisibility(View.INVISIBLE);
							break;
						case 1:
							ImageLoadUtil.displayImage(urls.get(1), imaView2, ImageLoadUtil.getOptions(R.drawable.ic_forum_pic_pre));
							imaView2.setVisibility(View.VISIBLE);
							imaView3.setVisibility(View.INVISIBLE);
							imaView4.setVisibility(View.INVISIBLE);
							break;
						case 2:
							ImageLoadUtil.displayImage(urls.get(2), imaView3, ImageLoadUtil.getOptions(R.drawable.ic_forum_pic_pre));
							imaView3.setVisibility(View.VISIBLE);
							imaView4.setVisibility(View.INVISIBLE);
							break;
						case 3:
							ImageLoadUtil.displayImage(urls.get(3), imaView4, ImageLoadUtil.getOptions(R.drawable.ic_forum_pic_pre));
							imaView4.setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
				}
			} else {
				// An empty list collapses the view with GONE, unlike the INVISIBLE used for unused
				// slots.
				setVisibility(View.GONE);
			}
		}
	}
}
