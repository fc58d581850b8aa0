/*
 * Shows a post's image links either as one large rounded image or as a row of up to four smaller
 * ones. Each constructor calls initView, which inflates the layout once and keeps references to
 * the five image views and the grid container. showImages then picks the display mode from the
 * list size and hands each link to ImageLoadUtil for loading.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.RoundAngleImageView;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;

import java.util.List;

public class ImagesView extends LinearLayout {
    /**
     * Context used for inflating the layout; it is stored by whichever constructor ran.
     */
    private Context mContext;// 上下文
    // 九宫格布局的iv
    private RoundAngleImageView imaView1, imaView2, imaView3, imaView4;
    // 单个显示的imageview
    private RoundAngleImageView imaView0;
    // 九宫格显示的layout
    private LinearLayout girdImageLayout;

    public ImagesView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The layout is inflated without a parent and then added below as the only child.
        // removeAllViews first drops any children the LinearLayout already had.
        View view = LayoutInflater.from(mContext).inflate(R.layout.images_view_layout, null);
        imaView0 = (RoundAngleImageView) view.findViewById(R.id.imageView0);
        imaView1 = (RoundAngleImageView) view.findViewById(R.id.imageView1);
        imaView2 = (RoundAngleImageView) view.findViewById(R.id.imageView2);
        imaView3 = (RoundAngleImageView) view.findViewById(R.id.imageView3);
        imaView4 = (RoundAngleImageView) view.findViewById(R.id.imageView4);
        girdImageLayout = (LinearLayout) view.findViewById(R.id.grid_layout);
        removeAllViews();
        addView(view);
    }

    /**
     * 传入图片链接list
     * @param picLists
     */
    public void showImages(List<String> picLists) {
        // A null or empty list changes nothing, so whatever an earlier call showed stays on
        // screen.
        if (picLists != null) {
            // With exactly one link, the single view is shown with the forum placeholder and the
            // grid is hidden.
            if (picLists.size() == 1) {
                imaView0.setVisibility(VISIBLE);
                girdImageLayout.setVisibility(GONE);
                ImageLoadUtil.displayImage(picLists.get(0), imaView0, ImageLoadUtil.getOptions(R.drawable.ic_forum_pic_pre));
            }
            else if (picLists.size() > 1) {
                imaView0.setVisibility(GONE);
                girdImageLayout.setVisibility(VISIBLE);
                // Each case shows its own view and hides the views after it. After the loop, only
                // the first min(size, 4) grid views are visible; for example, three links leave
                // imaView4 hidden by case 2. Indexes 4 and above match no case, so those links are
                // not shown.
                for (int i=0; i<picLists.size(); i++) {
                    switch (i) {
                        case 0:
                            // Grid images use bg_head as their placeholder, unlike the single
                            // view.
                            ImageLoadUtil.displayImage(picLists.get(0), imaView1, ImageLoadUtil.getOptions(R.drawable.bg_head));
                            imaView1.setVisibility(VISIBLE);
                            imaView2.setVisibility(GONE);
                            imaView3.setVisibility(GONE);
                            imaView4.setVisibility(GONE);
                            break;
                        case 1:
                            ImageLoadUtil.displayImage(picLists.get(1), imaView2, ImageLoadUtil.getOptions(R.drawable.bg_head));
                            imaView2.setVisibility(VISIBLE);
                            imaView3.setVisibility(GONE);
                            imaView4.setVisibility(GONE);
                            break;
                        case 2:
                            ImageLoadUtil.displayImage(picLists.get(2), imaView3, ImageLoadUtil.getOptions(R.drawable.bg_head));
                            imaView3.setVisibility(VISIBLE);
                            imaView4.setVisibility(GONE);
                            break;
                        case 3:
                            ImageLoadUtil.displayImage(picLists.get(3), imaView4, ImageLoadUtil.getOptions(R.drawable.bg_head));
                            imaView4.setVisibility(VISIBLE);
                            break;
                    }
                }
            }
        }
    }
}
