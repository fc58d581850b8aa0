/*
 * Paper list screen: shows a list and a looping loading animation, then asks the exam engine for
 * the paper list, which arrives through PaperListCallback. Tapping an item marks an unread paper
 * as read, both on the server and locally, then opens its content screen. While the screen is
 * visible it points the shared zip download manager at the adapter's listener, and it resets that
 * manager when destroyed.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.impl.ExamSubmitter;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

import java.util.List;

public class GaoKaoAreaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    PaperListAdapter adapter;
    ListView listView;
    List paperList;
    View loadingView;
    AnimationDrawable loadingAnimation;
    private TextView titleText;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaokao_area);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("高考专区");
        listView = (ListView) findViewById(R.id.lv_gaokao);
        listView.setOnItemClickListener(this);
        loadingView = findViewById(R.id.ll_loading);
        loadingAnimation = (AnimationDrawable) ((ImageView) loadingView.findViewById(R.id.iv_load_gif)).getBackground(); 
        // The animation start is posted to the view's queue instead of being called inline, so it
        // runs after onCreate returns.
        loadingView.post(new GaoKaoLoadingRunnable(this));
        loadingView.setVisibility(View.VISIBLE);
        // Engine 1 is cast to ExamSubmitter; the request returns at once and the list is delivered
        // later to PaperListCallback.
        ExamSubmitter es = (ExamSubmitter) EngineProvider.getInstance().getEngine((byte) 1);
        es.requestPaperList(new PaperListCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The adapter is null until one has been set, so the download listener is handed over, and
        // the rows redrawn, only when it exists.
        if (adapter != null) {
            ZipDownLoadManager.getInstance().setListener(
                    adapter.getDownloadListener());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Resets the shared download manager singleton before the activity is torn down.
        ZipDownLoadManager.getInstance().init();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 发送已读请求
        PaperInfo info = (PaperInfo) paperList.get(position);
        if (!info.getReadState()) {
            ExamSubmitter es = (ExamSubmitter) EngineProvider.getInstance().getEngine(
                    (byte) 1);
            es.markPaperRead(UserInfo.getInstance().getUserId(), info.getPaperId(),
                    new ReadStateCallback(this));
            info.setReadState(true);
            PaperViewHolder pvh = (PaperViewHolder) view.getTag();
            pvh.unreadMark.setVisibility(View.INVISIBLE);
        }
        // Opens the paper's content screen and passes the PaperInfo as the "paperInfo" extra.
        if (position < paperList.size()) {
            PaperInfo paperInfo = (PaperInfo) paperList.get(position);
            Intent intent = new Intent(this, PaperContentActivity.class);
            intent.putExtra("paperInfo", paperInfo);
            startActivity(intent);
        }
    }

    @Override
    public byte activityId() {
        return 36;
    }
}
