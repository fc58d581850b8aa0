/*
 * Draws each ReplyInfo as a two-part row. The upper part comes from its top thread and the lower
 * part from its second post. A row's child views are looked up once, kept in a VIewHolder stored
 * as the view's tag, and reused when the list recycles the row. The adapter keeps the list
 * reference its owner passes in, so changes the owner makes appear after notifyDataSetChanged.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.faceicon.FaceIconTextView;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ReplyInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.ThreadTimerUtils;
import com.iflytek.elpmobile.englishweekly.ui.base.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class MyThreadAdapter extends BaseAdapter {
    private List<ReplyInfo> threadList;
    private Context context;
    private TYPE_REPLY type;

    /**
     * The list is raw-typed, but every element must be a ReplyInfo. Otherwise reading top or
     * second in getView throws ClassCastException.
     */
    public MyThreadAdapter(List threadList, TYPE_REPLY type, Context context) {
        super();
        this.threadList = threadList;
        this.context = context;
        this.type = type;
    }


    @Override
    public int getCount() {
        return threadList.size();
    }

    @Override
    public Object getItem(int position) {
        return threadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a freshly inflated row looks up its views. A recycled row gets its holder back from
        // the tag below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.talkbar_posts_list_double_item, null);
            VIewHolder holder = new VIewHolder();
            holder.topAuthor = (TextView) convertView.findViewById(R.id.post_author_name);
            holder.topTime = (TextView) convertView.findViewById(R.id.post_posttime);
            holder.topPhoto = (CircularImage) convertView.findViewById(R.id.post_author_photo);
            holder.topImgs = (ImagesView) convertView.findViewById(R.id.post_list_image);
            holder.topAudio = (AudioPlayView) convertView.findViewById(R.id.post_list_audioplayer);
            holder.topContent = (FaceIconTextView) convertView.findViewById(R.id.post_list_txtcontent);

            holder.secondAuthor = (TextView) convertView.findViewById(R.id.child_author_name);
            holder.secondTime = (TextView) convertView.findViewById(R.id.child_posttime);
            holder.secondImgs = (ImagesView) convertView.findViewById(R.id.child_list_image);
            holder.secondAudio = (AudioPlayView) convertView.findViewById(R.id.child_list_audioplayer);
            holder.secondContent = (FaceIconTextView) convertView.findViewById(R.id.child_list_txtcontent);
            convertView.setTag(holder);
        }
        VIewHolder holder = (VIewHolder) convertView.getTag();

        // Both modes fill the row the same way. Either way, top and second must be non-null or the
        // setters throw NullPointerException.
        switch (type) {
            case TYPE_MYREPLY:
                setTopContent(holder, threadList.get(position).top);
                setSecondContent(holder, threadList.get(position).second);
                break;
            case TYPE_BEREPLY:
                setTopContent(holder, threadList.get(position).top);
                setSecondContent(holder, threadList.get(position).second);
                break;
        }
        return convertView;
    }

    private void setTopContent(VIewHolder holder, ReplyInfo.ThreadReplyInfo thread) {
        holder.topAuthor.setText(thread.nickName);
        try {
            // Passes the current time in epoch seconds to ThreadTimerUtils.getTime with the post's
            // dateline; for example, 1,500,000,000,123 ms becomes 1,500,000,000 s. A
            // NumberFormatException is caught, and the time view keeps its existing text.
            holder.topTime.setText(ThreadTimerUtils.getTime(Calendar.getInstance().getTimeInMillis() / 1000, thread.dateline));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        ImageLoader.getInstance().displayImage(thread.headimage, holder.topPhoto);
        // Visibility is set in both branches because a recycled row may still show the images or
        // audio of the post it held before.
        if (thread.image != null && thread.image.size() > 0) {
            holder.topImgs.setVisibility(View.VISIBLE);
            holder.topImgs.showImages(thread.image);
        } else {
            holder.topImgs.setVisibility(View.GONE);
        }

        holder.topContent.setText(thread.message);

        // The player is shown only for a non-null, non-empty audio URL, with that URL and its
        // duration.
        if (thread.audio != null && !thread.audio.equals("")) {
            holder.topAudio.setVisibility(View.VISIBLE);
            holder.topAudio.setAudioParam(thread.audio, thread.audio_duration);
            holder.topAudio.setViewByUrl(thread.audio);
        } else {
            holder.topAudio.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the lower part the same way as the top, but with no author photo. Message and audio
     * come from accessors rather than fields.
     */
    private void setSecondContent(VIewHolder holder, ReplyInfo.PostReplyInfo post) {
        holder.secondAuthor.setText(post.nickName);
        try {
            holder.secondTime.setText(ThreadTimerUtils.getTime(Calendar.getInstance().getTimeInMillis() / 1000, post.dateline));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (post.image != null && post.image.size() > 0) {
            holder.secondImgs.setVisibility(View.VISIBLE);
            holder.secondImgs.showImages(post.image);
        } else {
            holder.secondImgs.setVisibility(View.GONE);
        }
        holder.secondContent.setText(post.getMessage());
        if (post.getAudio() != null && !post.getAudio().equals("")) {
            holder.secondAudio.setVisibility(View.VISIBLE);
            holder.secondAudio.setAudioParam(post.getAudio(), post.audio_duration);
            holder.secondAudio.setViewByUrl(post.getAudio());
        } else {
            holder.secondAudio.setVisibility(View.GONE);
        }
    }

    public enum TYPE_REPLY {
        TYPE_MYREPLY,
        TYPE_BEREPLY
    }


    /**
     * Caches the child views of one row so they are not looked up on every bind.
     */
    class VIewHolder {

        CircularImage topPhoto;
        TextView topAuthor;
        TextView topTime;
        ImagesView topImgs;
        AudioPlayView topAudio;
        FaceIconTextView topContent;


        TextView secondAuthor;
        TextView secondTime;
        ImagesView secondImgs;
        AudioPlayView secondAudio;
        FaceIconTextView secondContent;
    }


}
