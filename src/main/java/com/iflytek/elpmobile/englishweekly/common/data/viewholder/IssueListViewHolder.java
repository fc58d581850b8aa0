/*
 * Keeps the five text widgets of one issue-list row; the copy constructor makes a second holder
 * that shares those same views, while the no-argument form starts with all fields null.
 */
package com.iflytek.elpmobile.englishweekly.common.data.viewholder;

import android.widget.TextView;

public class IssueListViewHolder {

    public TextView resArea;// 地區

    public TextView resGrade;// 年級

    public TextView resVersion;// 版本

    public TextView resAddName;// 添加人

    public TextView resPublish;// 入庫時間

    public IssueListViewHolder(IssueListViewHolder viewHolder) {
        resArea = viewHolder.resArea;
        resGrade = viewHolder.resGrade;
        resVersion = viewHolder.resVersion;
        resAddName = viewHolder.resAddName;
        resPublish = viewHolder.resPublish;
    }

    public IssueListViewHolder() {
    }
}
