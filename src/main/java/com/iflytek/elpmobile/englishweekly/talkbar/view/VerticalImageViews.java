/*
 * Lays out a row of rounded images from a list of addresses, each loaded asynchronously through
 * the shared Universal Image Loader instance. The orientation is horizontal, and every image gets
 * weight 1 so they share the width. One common listener hides an image whose load fails and, once
 * a bitmap arrives, sets its view's height to the bitmap's aspect ratio. setImg replaces the whole
 * row, clearing the views and the loader's memory cache first.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class VerticalImageViews extends LinearLayout {
    private ImageLoadingListener defaultListener;

    public VerticalImageViews(Context context) {
        this(context, null);
    }

    public VerticalImageViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        defaultListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                resetViewHeight(view, loadedImage.getWidth(), loadedImage.getHeight(), imageUri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
    }

    public void addImg(String addr) {
        RoundImageView img = new RoundImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Equal weights give each image an equal share of the row, less its 20px right margin.
        params.weight = 1;
        params.rightMargin = 20;
        img.setLayoutParams(params);
        addView(img);
        img.setRectAdius(15);
        // FIT_START with adjustViewBounds keeps the aspect ratio and aligns the image to the top
        // left until resetViewHeight sets an exact height.
        img.setScaleType(ImageView.ScaleType.FIT_START);
        img.setAdjustViewBounds(true);
        ImageLoader.getInstance().displayImage(addr, img, defaultListener);
    }

    public void setImg(final List<String> imgList) {
        // Existing images are removed first, so a second call shows only the second list.
        clearImgs();
        for (String uri : imgList) {
            addImg(uri);
        }

    }

    private void resetViewHeight(View view, int imgWidth, int imgHeight, String imageUri) {
        int w = view.getWidth();
        System.out.println(imageUri + "==" + imgWidth + "==" + imgHeight + "==" + w);
        // The height is the width scaled by the bitmap's ratio. For example, a 300px wide view
        // with a 600x400 bitmap gets 300 / 600 * 400 = 200px. A view not yet measured, with width
        // 0, keeps its current height.
        if (w > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            float height = w / (float) imgWidth * imgHeight;
            lp.height = (int) height;
            view.setLayoutParams(lp);
            System.out.println(imageUri + "==" + imgWidth + "==" + imgHeight + "==" + w + "==" + lp.height);
        }
        this.invalidate();
    }

    public void clearImgs() {
        removeAllViews();
        // Empties the loader's whole memory cache, not just this row's images.
        ImageLoader.getInstance().clearMemoryCache();
    }

}
