/*
 * Holds direct references to the widgets of one downloaded-issue row, so an adapter can fill a
 * recycled row without looking its views up again. Callers assign the public fields themselves.
 */
package com.iflytek.elpmobile.englishweekly.common.data.viewholder;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class DownloadedIssueListViewHolder {

    public TextView issueName;// 期刊名
    
    public TextView paperInfo;// 已下资源描述
    
    public TextView addName;// 添加者
    
    public Button delBtn;// 删除按钮

    public ImageView arrow;

    public CheckBox delCheck;

    /**
     * Copies each widget reference from the given holder, so both holders point at the same views.
     * A null argument throws NullPointerException.
     */
    public DownloadedIssueListViewHolder(DownloadedIssueListViewHolder viewHolder) {
        issueName = viewHolder.issueName;
        paperInfo = viewHolder.paperInfo;
        addName = viewHolder.addName;
        delBtn = viewHolder.delBtn;
        arrow = viewHolder.arrow;
        delCheck = viewHolder.delCheck;
    }

    public DownloadedIssueListViewHolder() {
    }
}
