/*
 * A bottom popup that lets the user open a spoken resource in exercise mode or test mode, or
 * cancel. The constructor stores the context, anchor view and resource, then calls init, which
 * inflates bottom_pop, wires all three buttons to one shared listener and sizes the window. When
 * the resource's questionType is 1, exercise and test start TalkEntranceActivity with the resource
 * serialized under "info" and an "entertype" flag, then log a StatService event chosen by
 * oralType. Every button press ends by dismissing the popup. show() places it at the bottom of the
 * anchor's window.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.ui.TalkEntranceActivity;
import com.iflytek.elpmobile.utils.OSUtils;

/**
 * @功能说明：底部选择Popupwindow
 */
public class SpokenModeSelectPopWindow extends PopupWindow {

    private Context context;

    private Button exerciseBtn;//口语练习按钮
    private Button testBtn;//口语测试按钮

    private Button cancelBtn;


    private View parentView;

    /**
     * Resource handed to TalkEntranceActivity. It must be non-null whenever exercise or test is
     * tapped, because questionType is read first. For questionType 1 it is cast to
     * SpokeResourceInfo.
     */
    private BaseResourceInfo mInfo;

    public SpokenModeSelectPopWindow(Context context,View parentView, BaseResourceInfo Info) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        this.mInfo = Info;
        init();
    }

    /**
     * One listener serves all three buttons and tells them apart by view id. The cancel button
     * matches no case, so it falls through to the dismiss at the end.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_exercise: {
                    // Only questionType 1 launches anything. Every other type just closes the
                    // popup through the dismiss after this switch.
                    switch (mInfo.questionType) {
                        case 1: {
                            Intent intent = new Intent(context, TalkEntranceActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", mInfo);
                            // entertype 0 marks the exercise entry, while the test button sends 1
                            // for the same resource.
                            intent.putExtra("entertype", 0);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            if (mInfo != null) {
                                // oralType 0 logs the dialog exercise event and 1 logs the
                                // paragraph event. Any other value starts the activity but logs
                                // nothing.
                                if (((SpokeResourceInfo) mInfo).oralType == 0) {
                                    StatService.onEvent(context, "click_dialog_exercise", "default");
                                } else if (((SpokeResourceInfo) mInfo).oralType == 1) {
                                    StatService.onEvent(context, "click_para_exercise", "default");
                                }
                            }
                            dismiss();
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    // Reached after either branch of the inner switch, so the popup also closes
                    // when no activity was started.
                    dismiss();
                    return;
                }

                case R.id.btn_test: {
                    switch (mInfo.questionType) {
                        case 1: {
                            Intent intent = new Intent(context, TalkEntranceActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", mInfo);
                            intent.putExtra("entertype", 1);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            if (mInfo != null) {
                                if (((SpokeResourceInfo) mInfo).oralType == 0) {
                                    StatService.onEvent(context, "click_dialog_test", "default");
                                } else if (((SpokeResourceInfo) mInfo).oralType == 1) {
                                    StatService.onEvent(context, "click_para_test", "default");
                                }
                            }
                            dismiss();
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    dismiss();
                    return;
                }
                default:
                    break;
            }
            // Reached for the cancel button and any other unmatched id.
            dismiss();
        }
    };

    private void init() {
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.bottom_pop, null);

        //点击事件
        exerciseBtn = (Button) layout.findViewById(R.id.btn_exercise);
        testBtn = (Button) layout.findViewById(R.id.btn_test);
        //取消按钮
        cancelBtn = (Button) layout.findViewById(R.id.btn_cancel);
        //设置按钮监听


        exerciseBtn.setOnClickListener(btnClickListener);
        testBtn.setOnClickListener(btnClickListener);
        cancelBtn.setOnClickListener(btnClickListener);


        //获取pop布局宽高
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        cancelBtn.measure(w, h);
        // The window is four cancel-button heights tall. For example, a 120 px button gives 480
        // px.
        int height =  cancelBtn.getMeasuredHeight() * 4;

        //设置pop弹窗的各项属性
        if (height == 0) {
            int tempHeight = OSUtils.getScenceHeight();
            if (tempHeight <= 0){
                AppEngine engine = AppEngine.getInstance();
                // manager id 0 is the activity manager
                ActivityManager activityManager = (ActivityManager) engine.getManager((byte) 0);
                OSUtils.InitOs(activityManager.currentActivity());
                tempHeight = OSUtils.getScenceHeight();
            }
            height = tempHeight / 3;
        }
        // The content must be focusable in touch mode for its key listener to receive the back
        // key.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Back dismisses the popup and consumes the event. Every other key returns false
                // and passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss();
                    flag = true;
                }
                return flag;
            }
        });
        this.setHeight(height);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(layout);
        this.setBackgroundDrawable(null);
        this.setAnimationStyle(R.style.BottomPopAnimation);
        this.update();
    }

    /** 显示popwin*/
    public void show() {
        // Anchored to parentView's window at the bottom with no offset; its width is MATCH_PARENT
        // from init.
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }



    public interface ItemClickListener {
        public void onCLickexErcise();
        public void onCLickTest();
        public void onCLickCancel();
    }
}
