/*
 * Bottom-anchored dialog listing ways to earn points or coins, depending on the IntegralType
 * given. The constructor builds the Dialog, makes its window a full-width panel that slides in at
 * the bottom, and fills the title and list from IntegralGetTipInfo; show then only displays it.
 * ListAdapter reads mType from the outer object to pick the row icon, so the type given at
 * construction decides both the tips and the icons.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.integral.IntegralType;
import com.iflytek.elpmobile.englishweekly.integral.model.IntegralGetTipInfo;
import com.iflytek.elpmobile.englishweekly.integral.model.TipInfo;

import java.util.ArrayList;
import java.util.List;

public class IntegralTipDialog {

    Context mContext;
    Dialog mDialog;
    TextView title;
    ListView mListView;
    Button cancelBtn;
    ListAdapter mAdapter;

    IntegralType mType;
    List<BaseResourceInfo> resourceList = new ArrayList<>();

    public IntegralTipDialog(Context context, IntegralType type) {

        mContext = context;
        mType = type;

        if(mDialog == null){
            mDialog = new Dialog(mContext, R.style.MyDialog);
            mDialog.setContentView(R.layout.integral_tip_layout);
            title = (TextView) mDialog.findViewById(R.id.title);
            mListView = (ListView) mDialog.findViewById(R.id.tip_list);
            cancelBtn = (Button) mDialog.findViewById(R.id.cancel);

            // Set after setContentView. Bottom gravity with MATCH_PARENT width and WRAP_CONTENT
            // height gives a full-width panel sized to its list.
            Window window = mDialog.getWindow();
            window.setWindowAnimations(R.style.BottomPopAnimation);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Tapping outside and pressing cancel both dismiss the dialog. The Dialog object is
            // kept, so show can open it again.
            mDialog.setCanceledOnTouchOutside(true);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            // Any type other than SCORE or COIN sets no adapter and leaves the title from the
            // layout.
            if(type == IntegralType.SCORE){
                mAdapter = new ListAdapter(IntegralGetTipInfo.getScoreTipInfos());
                mListView.setAdapter(mAdapter);
                title.setText("积分获取攻略");
            }else if (type == IntegralType.COIN){
                mAdapter = new ListAdapter(IntegralGetTipInfo.getCoinTipInfos());
                mListView.setAdapter(mAdapter);
                title.setText("金币获取攻略");
            }
        }

    }


    public void show(){
        if(mDialog != null){
            mDialog.show();
        }
    }


    /**
     * Adapter over a fixed TipInfo list. getItemId returns the position because entries carry no
     * ids.
     */
    class ListAdapter extends BaseAdapter {

        public ListAdapter(List<TipInfo> tipInfos) {
            this.tipInfos = tipInfos;
        }

        private List<TipInfo> tipInfos;

        @Override
        public int getCount() {
            return tipInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return tipInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a fresh row on every call and ignores convertView, so no row carries an
            // earlier row's icon or text.
            View view = LayoutInflater.from(mContext).inflate(R.layout.integral_tip_item,null);
            TextView tip = (TextView) view.findViewById(R.id.tip);
            TextView score = (TextView) view.findViewById(R.id.score);
            ImageView image = (ImageView) view.findViewById(R.id.type_image);

            // The icon depends on the dialog type, so every row shows the same one.
            if(mType == IntegralType.SCORE){
                image.setImageResource(R.drawable.ic_charts_score_4);
            }else if (mType == IntegralType.COIN){
                image.setImageResource(R.drawable.ic_charts_gold_4);
            }

            tip.setText(tipInfos.get(position).getTip());
            score.setText(tipInfos.get(position).getSocre());
            return view;
        }
    }


}
