/*
 * Bundles the seven text widgets of one resource-list row so an adapter can rebind them when the
 * row is reused; the copy constructor hands the same widget references to a new holder, and the
 * empty one leaves all seven null.
 */
package com.iflytek.elpmobile.englishweekly.common.data.viewholder;

import android.widget.TextView;

public class ResourceListViewHolder {

    public TextView resName;// 资源名

    public TextView audioSize;// 音频大小

    public TextView resArea;// 地区

    public TextView resGrade;// 年级

    public TextView resVersion;// 版本

    public TextView resAddName;// 添加人

    public TextView resPublish;// 入库时间

    public ResourceListViewHolder(ResourceListViewHolder viewHolder) {
        resName = viewHolder.resName;
        audioSize = viewHolder.audioSize;
        resArea = viewHolder.resArea;
        resGrade = viewHolder.resGrade;
        resVersion = viewHolder.resVersion;
        resAddName = viewHolder.resAddName;
        resPublish = viewHolder.resPublish;
    }

    public ResourceListViewHolder() {
    }
}
