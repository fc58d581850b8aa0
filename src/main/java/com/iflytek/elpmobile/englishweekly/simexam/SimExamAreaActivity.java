/*
 * Shows a list of exam branches fetched from the network, each named "area*name" and shown as two
 * columns. Tapping a row opens SimExamListActivity with that branch, and the header button opens
 * MySimExamActivity. On success the branches are written to SimExamListCacher. On failure they are
 * read back from it, so a failed request still shows the last list that was fetched. A looping
 * animation covers the request from showLoading until a callback calls dismissLoading.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamAreaInfo;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamListCacher;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class SimExamAreaActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    private ListView mListView;

    private LinearLayout mEmptyLayout;

    private Button mineBtn;

    /**
     * The adapter reads this field on every call, so the cached list assigned in onFailed is what
     * it shows next.
     */
    private List<SimExamAreaInfo.SimExamBranchInfo> mDatas = new ArrayList<SimExamAreaInfo.SimExamBranchInfo>();

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view recycling: a new row stores its two TextViews in a Holder tag, and
            // reused rows fetch them back instead of calling findViewById again.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(SimExamAreaActivity.this).inflate(R.layout.simexam_area_item, null);
                holder.examAreaView = (TextView) convertView.findViewById(R.id.area);
                holder.examNameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            SimExamAreaInfo.SimExamBranchInfo info = mDatas.get(position);
            // The name is split on a literal '*', so "East*Grade 8" shows "East" and "Grade 8".
            // Any other number of parts leaves both text views unchanged.
            String[] temp = info.examBranchName.split("\\*");
            if (temp.length == 2) {
                holder.examAreaView.setText(temp[0]);
                holder.examNameView.setText(temp[1]);
            }
            return convertView;
        }
    };

    class Holder {
        TextView examAreaView;
        TextView examNameView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list);
        initUI();
        loadData();
    }

    private void initUI() {
        ((TextView) findViewById(R.id.title)).setText("口语模考");
        findViewById(R.id.imageViewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mineBtn = (Button) findViewById(R.id.mine);
        mineBtn.setVisibility(View.VISIBLE);
        mineBtn.setText("管理");
        mineBtn.setPadding(10, 5, 10, 5);
        mineBtn.setTextColor(Color.parseColor("#626262"));
        mineBtn.setTextSize(14.0f);
        mineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMyExam();
            }
        });
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // Also looked up again in showLoading, which runs right after initUI.
        mLoadingView = findViewById(R.id.loading_view);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SimExamAreaInfo.SimExamBranchInfo info = mDatas.get(position);
                gotoExamList(info);
            }
        });
    }

    private void loadData() {
        showLoading();
        ((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).getExamBranchList(new ResponseHandler.commonListHandler() {
            @Override
            public void onSuccess(List list) {
                // Only SimExamBranchInfo entries are added. cacheBranch runs after each element
                // with the list built so far, so the last call stores the full list.
                if (list.size() != 0) {
                    for (Object msg : list) {
                        if (msg instanceof SimExamAreaInfo.SimExamBranchInfo) {
                            mDatas.add((SimExamAreaInfo.SimExamBranchInfo) msg);
                        }
                        SimExamListCacher.cacheBranch(mDatas);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty success shows the empty layout. It does not fall back to the cache,
                    // unlike onFailed.
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                dismissLoading();
            }

            @Override
            public void onFailed(String desc) {
                // Replaces the list with the cached branches. An empty cache gives only a toast,
                // and the list stays empty.
                mDatas = SimExamListCacher.cache2BranchInfo();
                if (mDatas.size() == 0)
                    CustomToast.showToast(SimExamAreaActivity.this, "加载失败", 1000);
                else
                    mAdapter.notifyDataSetChanged();
                dismissLoading();
            }
        });
    }

    private void gotoExamList(SimExamAreaInfo.SimExamBranchInfo info) {
        Intent intent = new Intent(this, SimExamListActivity.class);
        intent.putExtra("bundle_branch_info", info);
        startActivity(intent);
    }

    private void enterMyExam() {
        Intent intent = new Intent(this, MySimExamActivity.class);
        startActivity(intent);
    }

    private View mLoadingView;
    private AnimationDrawable loadingCircle;

    private void showLoading() {
        mLoadingView = findViewById(R.id.loading_view);
        ImageView loadingIcon = (ImageView) mLoadingView.findViewById(R.id.circle);
        loadingCircle = (AnimationDrawable) loadingIcon.getBackground();
        // start() is posted to the view so that it runs later on the UI thread, after onCreate has
        // returned, rather than while the window is still being set up.
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingCircle.start();
            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on showLoading having set loadingCircle. It is only called from the loadData
     * callbacks, and loadData calls showLoading first.
     */
    private void dismissLoading() {
        loadingCircle.stop();
        mLoadingView.setVisibility(View.GONE);
    }


    @Override
    public byte activityId() {
        return 48;
    }
}
