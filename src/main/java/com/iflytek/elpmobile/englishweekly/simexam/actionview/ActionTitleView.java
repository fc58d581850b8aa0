/*
 * Shows a section's title text in a scrollable view and plays its audio, advancing the exam flow
 * when playback ends. initContent inflates the layout into the container and hides the media title
 * status, then showTitle and play fill and voice it.
 */
package com.iflytek.elpmobile.englishweekly.simexam.actionview;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.weeklyframework.exam.examcenter.BaseActionView;

public class ActionTitleView extends BaseActionView{
    //题目
    private TextView titleView;


    public ActionTitleView(Context context, ViewGroup container) {
        super(context, container);
    }


    @Override
    protected final void initContent() {
        bodyView = inflate(context, R.layout.action_view_title_layout, null);
        titleView = (TextView) bodyView.findViewById(R.id.title_content);
        // Lets a long title scroll inside the fixed-size TextView.
        titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
        container.addView(bodyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ucMedia.setTitleStatus(null, View.GONE);
    }
    public void showTitle(String title) {
        // A null or empty title leaves the text already shown in place.
        if(!TextUtils.isEmpty(title)) {
            // Markup breaks become newlines, so "A</br>B" shows on two lines.
            String text = title.replaceAll("</br>", "\n");
            titleView.setText(text);
        }
    }

    public void play(String url) {
        ucMedia.playAudio(commonPath(url));
        sendBoolMessage(true);
    }

    @Override
    public void onPlayEnd() {
        // Playback end is what moves the flow past the title.
        sendNextMessage();
    }
}
