/*
 * Shows a dialog anchored to the bottom of the screen that lists resources by name and reports
 * which one was tapped. The constructor builds the dialog and picks the header icon and title from
 * the first resource's questionType. It then attaches an adapter and click handler that read
 * resourceList, and stores the caller's list last. Callers attach listeners, then call show.
 * Tapping a row dismisses the dialog and passes that row's BaseResourceInfo to the
 * ResItemClickListener, if one is set.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源选择对话框
 */
public class ResourceSelectDialog {

    Context mContext;
    Dialog mDialog;
    /**
     * Starts empty and is then replaced by the constructor argument. The adapter and the click
     * handler read this field each time they run, so they use whatever list it holds at that
     * moment.
     */
    List<BaseResourceInfo> resourceList = new ArrayList<>();
    ResItemClickListener itemClickListener;

    ListView mListView;

    /**
     * resInfos must be non-null and non-empty, because get(0) is called on it. An empty list
     * throws IndexOutOfBoundsException.
     */
    public ResourceSelectDialog(Context context, List<BaseResourceInfo> resInfos) {
        mContext = context;
        // mDialog has no initializer, so it is null here and this branch runs on every
        // construction.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.MyDialog);
            mDialog.setContentView(R.layout.simexam_select_dialog);
            Window window = mDialog.getWindow();
            // 设置窗口弹出动画
            window.setWindowAnimations(R.style.BottomPopAnimation);
            // 底部
            window.setGravity(Gravity.BOTTOM);
            // Full screen width, with height following the content. Together with BOTTOM gravity,
            // this places the dialog along the bottom edge.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // 标题和图标按第一个资源的类型决定
            int resType = resInfos.get(0).questionType;

            ImageView img = (ImageView) mDialog.findViewById(R.id.type_img);
            TextView title = (TextView) mDialog.findViewById(R.id.type_title);
            // Each listed questionType selects its own icon and title pair. Any other value,
            // including codes that fall between the listed ones, takes the default pair.
            switch (resType) {
                case 0:
                    img.setImageResource(R.drawable.ic_resource_listening);
                    title.setText(R.string.listen_title);
                    break;
                case 1:
                    img.setImageResource(R.drawable.ic_resource_essay);
                    title.setText(R.string.oral_title);
                    break;
                case 2:
                    img.setImageResource(R.drawable.ic_resource_oraltest);
                    title.setText(R.string.simexam_title);
                    break;
                case 3000:
                    img.setImageResource(R.drawable.ic_resource_hottopic);
                    title.setText(R.string.hottopic_title);
                    break;
                case 4000:
                    img.setImageResource(R.drawable.ic_resource_answer);
                    title.setText(R.string.answer_title);
                    break;
                case 7000:
                    img.setImageResource(R.drawable.ic_resource_composition);
                    title.setText(R.string.composition_title);
                    break;
                case 8000:
                    img.setImageResource(R.drawable.ic_resource_video);
                    title.setText(R.string.video_title);
                    break;
                case 9000:
                    img.setImageResource(R.drawable.ic_resource_words);
                    title.setText(R.string.word_title);
                    break;
                case 11000:
                    img.setImageResource(R.drawable.ic_resource_translate);
                    title.setText(R.string.translation_title);
                    break;
                case 12000:
                    img.setImageResource(R.drawable.ic_resource_gallery);
                    title.setText(R.string.imggrally_title);
                    break;
                default:
                    img.setImageResource(R.drawable.ic_resource_other);
                    title.setText(R.string.other_title);
                    break;
            }

            // Tapping outside closes the dialog without calling the item listener.
            mDialog.setCanceledOnTouchOutside(true);

            mListView = (ListView) mDialog.findViewById(R.id.dialog_exam_list);
            initListView();
        }

        // Assigned after initListView has attached the adapter. The adapter's methods read this
        // field when they run, not when they were created.
        resourceList = resInfos;

    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void setItemClickListener(ResItemClickListener listener) {
        itemClickListener = listener;
    }

    private void initListView() {

        BaseAdapter mAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return resourceList.size();
            }

            @Override
            public Object getItem(int position) {
                return resourceList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ListViewHolder holder;
                // Each row view is inflated once and then recycled. The holder kept in the tag
                // avoids calling findViewById again on reuse.
                if (convertView == null) {
                    holder = new ListViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.res_select_dialog_list_item, null);

                    holder.nameView = (TextView) convertView.findViewById(R.id.name);

                    convertView.setTag(holder);
                } else {
                    holder = (ListViewHolder) convertView.getTag();
                }

                holder.nameView.setText(resourceList.get(position).mResName);
                return convertView;
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dismiss is requested before the callback runs, so anything the listener
                // opens appears while this dialog is closing.
                mDialog.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(resourceList.get(position));
                }
            }

        });
    }

    /**
     * 设置dialog关闭时的回调
     *
     * @param listener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Delegates to the Dialog built in the constructor. The listener also fires after a row
        // tap, because the click handler dismisses the dialog.
        mDialog.setOnDismissListener(listener);
    }

    private class ListViewHolder {
        public TextView nameView;
    }

    /**
     * Receives the element of resourceList at the tapped position.
     */
    public interface ResItemClickListener {
        public void onItemClick(BaseResourceInfo info);
    }

}
