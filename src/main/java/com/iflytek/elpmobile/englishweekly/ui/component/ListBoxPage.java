/*
 * An abstract page that shows a list of resource groups. Each row gets its icon, title and
 * description from the questionType of its group's first resource. Subclasses provide
 * initListData, which the constructor calls first, and loadData, which runs at construction and on
 * each tap of the error view. Subclasses report results through setResList and the show methods,
 * which switch between loading, error and list views. A row tap passes the row's group to the
 * listener and sets clickLock. Later taps are ignored until setClickLock(false).
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBoxPage extends LinearLayout {
    public static final String TAG = "ListBoxPage";
    private ListView listBox;
    private BaseAdapter adapter;
    public Context mContext;
    private List<List<BaseResourceInfo>> mList;
    private OnBoxItemClickListener mItemClickListener;
    public View mLoadingView, mErrorView;
    /**
     * Set just before the click listener is called and cleared only through setClickLock. While it
     * is true, itemClick does nothing.
     */
    private boolean clickLock = false;

    public ListBoxPage(Context context) {
        this(context, null);
    }

    public ListBoxPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs before mContext and mList are assigned. Subclass code here sees both as null.
        initListData();
        mContext = context;
        mList = new ArrayList<List<BaseResourceInfo>>();
        initView();
        showLoadingView();
        loadData();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        View child = LayoutInflater.from(mContext).inflate(R.layout.listpage_box, null);
        LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.addView(child, chilidLp);
        listBox = (ListView) findViewById(R.id.list_box);
        mErrorView = findViewById(R.id.loading_error);
        mLoadingView = findViewById(R.id.list_loading);
        // The spinner animation is started in a runnable posted to the loading view, not straight
        // away during construction.
        final AnimationDrawable loadingCircle = (AnimationDrawable) ((ImageView) mLoadingView.findViewById(R.id.circle)).getBackground();
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingCircle.start();
            }
        });
        // Tapping the error view retries: it shows the loading view and calls loadData again.
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                loadData();
            }
        });
    }

    public abstract void loadData();

    public abstract void initListData();

    /**
     * The adapter exists only after setResList, so before that this does nothing.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showLoadingView() {
        listBox.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void showErrorView() {
        listBox.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void showBoxPage() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        listBox.setVisibility(View.VISIBLE);
    }

    /**
     * Empty lists are dropped, so setResList(a of 2, b of 0, c of 1) makes 2 rows. Each call
     * builds a new adapter. The list is not made visible here; showBoxPage does that.
     */
    public void setResList(List<BaseResourceInfo>... list) {
        mList.clear();
        for (List<BaseResourceInfo> resList : list) {
            if (resList.size() > 0)
                mList.add(resList);
        }
        initAdapter();
        listBox.setAdapter(adapter);
    }

    public void setOnBoxItemClickListener(OnBoxItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void initAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ListBoxPage.inflate(getContext(), R.layout.listpage_box_item, null);
                }
                // The tag carries the row's group to itemClick. It is reset on every bind so a
                // recycled view points to its current row.
                convertView.setTag(mList.get(position));
                ImageView img = (ImageView) convertView.findViewById(R.id.type_img);
                TextView title = (TextView) convertView.findViewById(R.id.type_title);
                TextView des = (TextView) convertView.findViewById(R.id.type_des);
                // Values outside the listed cases use the generic "other" icon and text.
                int resType = mList.get(position).get(0).questionType;
                switch (resType) {
                    case 0: {
                        img.setImageResource(R.drawable.ic_resource_listening);
                        title.setText(R.string.listen_title);
                        des.setText(R.string.listen_des);
                        break;
                    }
                    case 1: {
                        img.setImageResource(R.drawable.ic_resource_essay);
                        title.setText(R.string.oral_title);
                        des.setText(R.string.oral_des);
                        break;
                    }
                    case 2: {
                        img.setImageResource(R.drawable.ic_resource_oraltest);
                        title.setText(R.string.simexam_title);
                        des.setText(R.string.simexam_des);
                        break;
                    }
                    case 3000: {

                        img.setImageResource(R.drawable.ic_resource_hottopic);

                        title.setText(R.string.hottopic_title);

                        des.setText(R.string.hottopic_des);

                        break;
                    }
                    case 4000: {

                        img.setImageResource(R.drawable.ic_resource_answer);

                        title.setText(R.string.answer_title);

                        des.setText(R.string.answer_des);

                        break;
                    }
                    case 7000: {

                        img.setImageResource(R.drawable.ic_resource_composition);

                        title.setText(R.string.composition_title);

                        des.setText(R.string.composition_des);

                        break;
                    }
                    case 8000: {

                        img.setImageResource(R.drawable.ic_resource_video);

                        title.setText(R.string.video_title);

                        des.setText(R.string.video_des);

                        break;
                    }
                    case 9000: {
                        img.setImageResource(R.drawable.ic_resource_words);

                        title.setText(R.string.word_title);

                        des.setText(R.string.word_des);

                        break;
                    }
                    case 11000: {
                        img.setImageResource(R.drawable.ic_resource_translate);
                        title.setText(R.string.translation_title);

                        des.setText(R.string.translation_des);
                        break;
                    }
                    case 12000: {
                        img.setImageResource(R.drawable.ic_resource_gallery);
                        title.setText(R.string.imggrally_title);
                        des.setText(R.string.imggrally_des);
                        break;
                    }
                    default: {
                        img.setImageResource(R.drawable.ic_resource_other);
                        title.setText(R.string.other_title);
                        des.setText(R.string.other_des);
                        break;
                    }
                }

                // The whole row is the click target, rather than the ListView item click.
                convertView.setOnClickListener(itemClick);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        };
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            // Besides the lock, the tag must be a non-empty list whose first element is a
            // BaseResourceInfo. The lock is set before the callback, so a second tap during the
            // callback is ignored.
            if (!clickLock && obj != null && obj instanceof List) {
                if (mItemClickListener != null) {
                    List<BaseResourceInfo> temp = (List<BaseResourceInfo>) obj;
                    if (temp.size() > 0 && temp.get(0) instanceof BaseResourceInfo) {
                        clickLock = true;
                        mItemClickListener.onBoxItemClickListener((List<BaseResourceInfo>) obj);
                    }
                }
            }
        }
    };

    public interface OnBoxItemClickListener {
        public void onBoxItemClickListener(List<BaseResourceInfo> list);
    }

    public void setClickLock(boolean lock) {
        this.clickLock = lock;
    }
}
