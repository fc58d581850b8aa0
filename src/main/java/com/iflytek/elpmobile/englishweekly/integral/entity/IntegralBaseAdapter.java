/*
 * Fills ranking rows for one IntegralType. The first bind of each row view caches its child views
 * in a ViewHolder kept as the view's tag. Every bind then resets the rank marker, the category
 * icon, the name, the score and the avatar.
 */
package com.iflytek.elpmobile.englishweekly.integral.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.integral.IntegralType;
import com.iflytek.elpmobile.englishweekly.integral.RankInfor;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class IntegralBaseAdapter extends BaseAdapterEx<RankInfor>{

    private IntegralType mType;
    private DisplayImageOptions mOptions = null;

    /**
     * The type is fixed per adapter, so every row shows the same category icon.
     */
    public IntegralBaseAdapter(IntegralType type, DisplayImageOptions options){
        mType = type;
        this.mOptions = options;
    }

    @Override
    public void setView(int position, View convertView, RankInfor e) {
        ViewHolder holder;
        // Assumes a tag is either absent or a ViewHolder set here; any other tag would fail the
        // cast.
        if(convertView.getTag() == null){
            holder = new ViewHolder();
            holder.modelImg = (ImageView) convertView.findViewById(R.id.integral_medal_img);
            holder.headImg = (ImageView) convertView.findViewById(R.id.intergral_head_img);
            holder.socreRank = (TextView) convertView.findViewById(R.id.integral_rank_tv);
            holder.username = (TextView) convertView.findViewById(R.id.integral_username);
            holder.score = (TextView) convertView.findViewById(R.id.integral_score);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.type_image);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The background and both visibilities are set on every bind because rows are recycled;
        // otherwise a reused row could keep the medal of a top-three position.
        convertView.setBackgroundResource(R.color.integral_rank_bg);
        holder.socreRank.setText(String.valueOf(position + 1));
        // Positions 0, 1 and 2 show gold, silver and copper medals in place of the number.
        // Position 4 shows the text "5".
        switch (position) {
            case 0:
                holder.modelImg.setImageResource(R.drawable.ic_charts_gold);
                holder.modelImg.setVisibility(View.VISIBLE);
                holder.socreRank.setVisibility(View.GONE);
                break;
            case 1:
                holder.modelImg.setImageResource(R.drawable.ic_charts_silver);
                holder.modelImg.setVisibility(View.VISIBLE);
                holder.socreRank.setVisibility(View.GONE);
                break;
            case 2:
                holder.modelImg.setImageResource(R.drawable.ic_charts_copper);
                holder.modelImg.setVisibility(View.VISIBLE);
                holder.socreRank.setVisibility(View.GONE);
                break;
            default:
                holder.modelImg.setVisibility(View.INVISIBLE);
                holder.socreRank.setVisibility(View.VISIBLE);
                break;
        }

        // Picks the category icon from mType, so each row's icon matches the list category.
        switch (this.mType) {
            case SCORE:
                holder.typeImage.setImageResource(R.drawable.ic_charts_score_3);
                break;
            case COIN:
                holder.typeImage.setImageResource(R.drawable.ic_charts_gold_3);
                break;
            case HOUR:
                holder.typeImage.setImageResource(R.drawable.ic_charts_time_3);
                break;
            case TIMES:
                holder.typeImage.setImageResource(R.drawable.ic_charts_number_3);
                break;
            default:
                break;
        }

        holder.username.setText(e.getName());
        holder.score.setText(e.getRankScore());
        // The avatar is loaded through ImageLoadUtil with the options given to the constructor.
        ImageLoadUtil.displayImage(e.getHeadUrl(), holder.headImg, this.mOptions);
    }

    private final class ViewHolder {
         public ImageView modelImg;
         public TextView socreRank;
        public ImageView headImg;
        public TextView username;
        public TextView score;
        public ImageView typeImage;
    }
}
