/*
 * A dialog that wraps a single-column wheel of strings and returns the chosen one. The constructor
 * inflates the wheel layout and attaches the adapter and the end-of-fling listener. prepareData
 * then turns the strings into TextInfo rows and selects the row equal to the preselected value.
 * Each time a fling stops on a different row, that row becomes mCurData and is recoloured while
 * the others are greyed. OK passes mCurData to the OnDateSetListener, and both buttons dismiss the
 * dialog.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.wheel.TosGallery;
import com.iflytek.elpmobile.englishweekly.ui.base.wheel.WheelView;
import com.iflytek.elpmobile.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 单列选择Dialog
 */
public class SinglePickerDialog extends AlertDialog {
    private OnDateSetListener mCallBack = null;
    private View view = null;
    private WheelView mWheel;
    /**
     * −1 matches no row, so the first fling that stops is always handled.
     */
    private int prePosition = -1;
    /**
     * Starts as the caller's selected string, even if that string is not in the list. OK reports
     * this value until a fling lands.
     */
    String mCurData;
    private ArrayList<TextInfo> mAllData = new ArrayList<TextInfo>();
    /**
     * colorS is the colour of the highlighted row and colorN the colour of every other row. Both
     * are parsed with Color.parseColor.
     */
    String colorS = "#4e4e4e";
    String colorN = "#bebebe";

    public SinglePickerDialog(Context context, int theme,
                              final OnDateSetListener callBack,
                              String selected,
                              ArrayList<String> all) {
        super(context, theme);

        mCallBack = callBack;
        view = ((LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheel_normal, null);
        mWheel = (WheelView) view.findViewById(R.id.wheel);

        mWheel.setOnEndFlingListener(mListener);
        mWheel.setSoundEffectsEnabled(true);
        // Must come before prepareData, which casts mWheel.getAdapter() to WheelTextAdapter.
        mWheel.setAdapter(new WheelTextAdapter(getContext()));
        prepareData(selected, all);
        setButton();
    }

    public SinglePickerDialog(Context context,
                              final OnDateSetListener callBack,
                              String selected,
                              ArrayList<String> all) {
        this(context, R.style.MyDialog, callBack, selected, all);
    }

    @Override
    public void show() {
        super.show();
        // AlertDialog installs its own content during the first show, so the custom view is set
        // after super.show() to replace it.
        this.setContentView(view);
    }

    private void prepareData(String selected, ArrayList<String> all) {
        mCurData = selected;
        int selectPos = 0;
        // If several entries equal selected, each one gets the highlight colour and the last match
        // becomes the initial selection.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).equals(selected)) {
                mAllData.add(new TextInfo(i, all.get(i), true));
                selectPos = i;
            } else {
                mAllData.add(new TextInfo(i, all.get(i), false));
            }
        }
        ((WheelTextAdapter) mWheel.getAdapter()).setData(mAllData);
        mWheel.setSelection(selectPos);
    }

    private void setButton() {
        view.findViewById(R.id.date_picker_ok).setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            // Reports mCurData even if the wheel never moved, in which case it is
                            // the initial selected string.
                            mCallBack.onDateSet(mCurData);
                        }
                        SinglePickerDialog.this.dismiss();
                    }
                });

        view.findViewById(R.id.date_picker_cancel).setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        SinglePickerDialog.this.dismiss();
                    }
                });
    }

    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
        public void onEndFling(TosGallery v) {
            int pos = v.getSelectedItemPosition();
            if (prePosition != pos) {
                // Clamps to the last index: with 5 rows, position 7 becomes 4.
                if (pos >= mAllData.size()) {
                    pos = mAllData.size() - 1;
                }
                prePosition = pos;

                TextInfo info = mAllData.get(pos);
                mCurData = info.mText;
                // Only the row at pos gets colorS. The adapter refresh below repaints the visible
                // rows with the new colours.
                for (int i = 0; i < mAllData.size(); ++i) {
                    if (i == pos) {
                        mAllData.get(i).mColor = Color.parseColor(colorS);
                    } else {
                        mAllData.get(i).mColor = Color.parseColor(colorN);
                    }
                }
                ((WheelTextAdapter) mWheel.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    //选中回调接口 返回选中的文本
    public interface OnDateSetListener {
        public void onDateSet(String selected);
    }

    /**
     * Field initializers run before the constructor body, so mColor starts as colorN and the
     * selected case then overrides it with colorS.
     */
    protected class TextInfo {
        public TextInfo(int index, String text, boolean selected) {
            mIndex = index;
            mText = text;
            mIsSelected = selected;
            if (selected) {
                mColor = Color.parseColor(colorS);
            }
        }

        public int mIndex;
        public String mText;
        public boolean mIsSelected = false;
        public int mColor = Color.parseColor(colorN);
    }

    protected class WheelTextAdapter extends BaseAdapter {
        ArrayList<TextInfo> mData = null;
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int mHeight = 0;
        Context mContext = null;

        public WheelTextAdapter(Context context) {
            mContext = context;
            // Row height is a dimension resource in pixels, and the width defaults to
            // MATCH_PARENT.
            mHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.px60);
        }

        public void setData(ArrayList<TextInfo> data) {
            mData = data;
            this.notifyDataSetChanged();
        }

        public void setItemSize(int width, int height) {
            mWidth = width;
            // Passes the height through DensityUtil.px2dip, while the constructor stores the
            // dimension unconverted.
            mHeight = DensityUtil.px2dip(mContext, height);
        }

        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // New rows are plain centred 16dip TextViews, and recycled rows are reused as they
            // are. Both paths then take text and colour from the row's TextInfo, which overwrites
            // the initial colorS.
            if (convertView == null) {
                convertView = new TextView(mContext);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                textView = (TextView) convertView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Color.parseColor(colorS));
            }

            if (textView == null) {
                textView = (TextView) convertView;
            }

            TextInfo info = (TextInfo) mData.get(position);
            textView.setText(info.mText);
            textView.setTextColor(info.mColor);

            return convertView;
        }
    }
}
