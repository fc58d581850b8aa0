/*
 * A row of three label TextViews that acts as a single-choice toggle. Tapping a label selects and
 * highlights it, and tapping the selected label again clears the choice. After each tap,
 * OnSelectListener gets the chosen LabelInfo's id, or "0" when nothing is selected or no labels
 * were given. setLabels puts label names on the slots and hides the slots it does not need.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.model.LabelInfo;

import java.util.ArrayList;
import java.util.List;

public class PostLabelsView extends LinearLayout implements View.OnClickListener{
    private TextView labelTxt1,labelTxt2,labelTxt3;
    private Context mContext;
    private int label = -1;// -1 when nothing is selected, otherwise 0, 1 or 2
    private List<LabelInfo> mLabelInfos;
    private OnSelectListener mListener;
    /**
     * Slot order matches the label values 0 to 2 and the indexes into mLabelInfos.
     */
    private List<TextView> textViews;

    public void setmListener(OnSelectListener mListener) {
        this.mListener = mListener;
    }

    public PostLabelsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PostLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView(){
        textViews = new ArrayList<TextView>();
        // Inflated without a parent and added with this layout's default params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.post_label_layout, null);
        labelTxt1 = (TextView)view.findViewById(R.id.label1);
        labelTxt2 = (TextView)view.findViewById(R.id.label2);
        labelTxt3 = (TextView)view.findViewById(R.id.label3);
        labelTxt1.setOnClickListener(this);
        labelTxt2.setOnClickListener(this);
        labelTxt3.setOnClickListener(this);
        textViews.add(labelTxt1);
        textViews.add(labelTxt2);
        textViews.add(labelTxt3);

        addView(view);

    }

    /**
     * labelInfos must be non-null. Labels past the third are ignored, and slots without a label
     * are hidden. For example, 2 labels leave i at 2, so label3 is hidden; 5 labels leave i at 5,
     * so none are hidden; 0 labels hide all three.
     */
    public void setLabels(List<LabelInfo> labelInfos){
        mLabelInfos = labelInfos;
        int i = 0;
        for (i = 0; i < labelInfos.size(); i++) {
            if (i < textViews.size())
                textViews.get(i).setText(mLabelInfos.get(i).getLabelName());
        }
        for(int j = i;j < textViews.size();j++){
            textViews.get(j).setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.label1:
                // Tapping an unselected label selects it and gives only it the selected border.
                // Tapping the already selected label sets label back to -1 and gives all three the
                // plain border.
                if (label != 0){
                    label = 0;
                    labelTxt1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_select_border));
                    labelTxt2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));

                }
                else{
                    label = -1;
                    labelTxt1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                }
                break;
            case R.id.label2:
                if (label != 1){
                    label = 1;
                    labelTxt1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_select_border));
                    labelTxt3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));

                }
                else{
                    label = -1;
                    labelTxt1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                }
                break;
            case R.id.label3:
                if (label != 2){
                    label = 2;
                    labelTxt1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_select_border));
                }
                else{
                    label = -1;
                    labelTxt1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                    labelTxt3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.post_label_border));
                }
                break;
        }
        // Runs after every tap. "0" stands for no selection, and also for a selection when no
        // label list has been set.
        if (mListener != null){
            if (label == -1)
                mListener.onSelected("0");
            else {
                if (mLabelInfos != null && mLabelInfos.size() > 0)// 有标签列表
                    mListener.onSelected(mLabelInfos.get(label).getId());
                else {// 默认添加标签
                    mListener.onSelected("0");
                }
            }
        }
    }

    public interface OnSelectListener{
        public void onSelected(String id);
    }

}
