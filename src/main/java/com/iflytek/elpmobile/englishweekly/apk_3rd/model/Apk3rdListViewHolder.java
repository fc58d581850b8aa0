/*
 * Holds the image, download button and two text views of one list row, so the row's widgets can be
 * reached from one object.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd.model;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项视图持有类
 */
public class Apk3rdListViewHolder{

    public ImageView mImage;

    public Button mBtnDownload;

    public TextView mTitle;

    public TextView mContent;

    public Apk3rdListViewHolder()
    {

    }

    /**
     * 复制构造函数
     * @param holder 源元素
     */
    public Apk3rdListViewHolder(Apk3rdListViewHolder holder)
    {
        // Only references are copied, so both holders point at the same views; a null source
        // holder throws NullPointerException.
        mImage = holder.mImage;
        mBtnDownload = holder.mBtnDownload;
        mTitle = holder.mTitle;
        mContent = holder.mContent;
    }
}
