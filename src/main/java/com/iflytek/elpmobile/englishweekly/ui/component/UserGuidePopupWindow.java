/*
 * A full-screen overlay that shows one guide image, picked by a type constant, and closes when the
 * image is tapped. create() passes a bare placeholder View to the private constructor, and
 * genBaseGuide then replaces it with the inflated base_user_guide layout before that layout
 * becomes the content. The key listener consumes every key, so tapping the image is the only way
 * the code closes the guide. dismiss() recycles the loaded bitmap, so each showing should use a
 * fresh instance from create().
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class UserGuidePopupWindow extends PopupWindow {

    /**
     * Type values run consecutively from 0 to 7. The derived ones are dialog test 3, paragraph
     * test 4, add collection 5, simulated exam 6 and QR code 7. Each one selects one drawable in
     * genBaseGuide.
     */
    public final static int GUIDE_TYPE_LISTEN = 0;
    public final static int GUIDE_TYPE_ORAL_EXERCISE_SCORES = 1;
    public final static int GUIDE_TYPE_ORAL_EXERCISE_BUTTONS = 2;
    public final static int GUIDE_TYPE_ORAL_DIALOG_TEST = GUIDE_TYPE_ORAL_EXERCISE_BUTTONS + 1;
    public final static int GUIDE_TYPE_ORAL_PARAGRAPH_TEST = GUIDE_TYPE_ORAL_DIALOG_TEST + 1;
    public final static int GUIDE_TYPE_ADD_COLLECTION = GUIDE_TYPE_ORAL_PARAGRAPH_TEST + 1;
    public final static int GUIDE_TYPE_EXERCISE_SIMEXAM = GUIDE_TYPE_ADD_COLLECTION + 1;
    public final static int GUIDE_TYPE_QRCODE = GUIDE_TYPE_EXERCISE_SIMEXAM + 1;

    private ImageView guideImg;
    private View mLayout;
    private Context mContext;
    private List<Bitmap> mImageViewBitmaps;

    /**
     * The order is required. The bitmap list must exist before genBaseGuide adds to it, and
     * genBaseGuide swaps mLayout, so the focus settings and setContentView below apply to the
     * inflated layout, not to contentView.
     */
    private UserGuidePopupWindow(View contentView, Context _context, int type) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.mContext = _context;
        this.setTouchable(true);
        // Disabling clipping lets the window extend beyond the screen bounds, so the overlay can
        // cover the full display.
        this.setClippingEnabled(false);
        this.setWindowLayoutMode(0, 0);
        mLayout = contentView;
        mImageViewBitmaps = new ArrayList<Bitmap>();
        genBaseGuide(type);
        mLayout.setFocusable(true);
        mLayout.setFocusableInTouchMode(true);
        this.setContentView(mLayout);
    }

    void genBaseGuide(int type) {
        // Uses mContext, so the constructor must set it before this is called.
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.base_user_guide,null);
        guideImg = (ImageView) mLayout.findViewById(R.id.guide_img);

        guideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Returning true for every key swallows back and all other keys while the guide is shown.
        mLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){

                }

                return true;
            }
        });

        // Each known type adds exactly one bitmap, so it sits at index 0. An unknown type leaves
        // the list empty and the image unset.
        switch (type) {
            case GUIDE_TYPE_LISTEN:
                mImageViewBitmaps.add(BitmapUtils.readBitmap(mContext, R.drawable.guide_listen));
                guideImg.setImageBitmap(mImageViewBitmaps.get(0));
                break;
            case GUIDE_TYPE_ORAL_EXERCISE_SCORES:
                mImageViewBitmaps.add(BitmapUtils.readBitmap(mContext,R.drawable.guide_oral_exercise_scores));
                guideImg.setImageBitmap(mImageViewBitmaps.get(0));
                break;
            case GUIDE_TYPE_ORAL_EXERCISE_BUTTONS:
                mImageViewBitmaps.add(BitmapUtils.readBitmap(mContext,R.drawable.guide_oral_exercise_buttons));
                guideImg.setImageBitmap(mImageViewBitmaps.get(0));
                break;
            case GUIDE_TYPE_ORAL_DIALOG_TEST:
                mImageViewBitmaps.add(BitmapUtils.readBitmap(mContext,R.drawable.guide_oral_dialog_test));
                guideImg.setImageBitmap(mImageViewBitmaps.get(0));
                break;
            case GUIDE_TYPE_ORAL_PARAGRAPH_TEST:
                mImageViewBitmaps.add(BitmapUtils.readBitmap(mContext,R.drawable.guide_oral_para_test));
                guideImg.setImageBitmap(mImageViewBitmaps.get(0));
                break;
            case GUIDE_TYPE_ADD_COLLECTION:
                mImageViewBitmaps.add(BitmapUtils.readBitmap(mContext,R.drawable.guide_add_collection));
                guideImg.setImageBitmap(mImageViewBitmaps.get(0));
                break;
            case GUIDE_TYPE_EXERCISE_SIMEXAM:
                mImageViewBitmaps.add(BitmapUtils.readBitmap(mContext,R.drawable.guide_exercise_simexam));
                guideImg.setImageBitmap(mImageViewBitmaps.get(0));
                break;
            case GUIDE_TYPE_QRCODE:
                mImageViewBitmaps.add(BitmapUtils.readBitmap(mContext,R.drawable.guide_qrcode));
                guideImg.setImageBitmap(mImageViewBitmaps.get(0));
                break;
            default:
                break;
        }
    }
    public static UserGuidePopupWindow create(Context context,int type) {

        // The placeholder only satisfies the superclass constructor; genBaseGuide replaces it.
        View contentView = new View(context);

        return new UserGuidePopupWindow(contentView, context, type);
    }

    @Override
    public void dismiss() {
        // The window is removed first, then each loaded bitmap is recycled, skipping null entries.
        super.dismiss();
        for (Bitmap bmp : mImageViewBitmaps){
            if (bmp != null){
                bmp.recycle();
            }
        }
    }
}
