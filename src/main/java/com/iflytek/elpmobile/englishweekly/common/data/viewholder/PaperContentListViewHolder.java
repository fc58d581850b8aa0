/*
 * Caches the title, the type image and the right-hand count text of one paper-content row; copying
 * a holder shares the same three view references.
 */
package com.iflytek.elpmobile.englishweekly.common.data.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class PaperContentListViewHolder {

    public TextView mTitle;//左侧标题

    public ImageView mTypeImage;

    public TextView mTextViewTwo;//右侧未做的题目数量

    public PaperContentListViewHolder(PaperContentListViewHolder viewHolder) {
        mTitle = viewHolder.mTitle;
        mTypeImage = viewHolder.mTypeImage;
        mTextViewTwo = viewHolder.mTextViewTwo;
    }

    public PaperContentListViewHolder() {
    }
}
