/*
 * Groups the five text widgets of one downloaded-list row for reuse by a list adapter; the copy
 * constructor shares the same view references, and the empty constructor leaves every field null
 * until it is assigned.
 */
package com.iflytek.elpmobile.englishweekly.common.data.viewholder;

import android.widget.TextView;

public class DownloadedListViewHolder {

    public TextView mGradeView;// 年級

    public TextView mPressView;// 出版社

    public TextView mAreaView;// 地區

    public TextView mAddView;// 添加者

    public TextView mIssueNumView;// 期數

    public DownloadedListViewHolder(DownloadedListViewHolder viewHolder) {
        mGradeView = viewHolder.mGradeView;
        mPressView = viewHolder.mPressView;
        mAreaView = viewHolder.mAreaView;
        mAddView = viewHolder.mAddView;
        mIssueNumView = viewHolder.mIssueNumView;
    }

    public DownloadedListViewHolder() {
    }
}
