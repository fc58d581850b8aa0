/*
 * A Handler bound to a given Looper that passes each Message it receives to every registered
 * IMessageHandler, in the order they were added, on that Looper's thread. Listeners join and leave
 * through addHandler and removeHandler. Both work on the same LinkedList that handleMessage walks.
 * Null entries met during dispatch are removed from the list rather than called. The integer
 * constants are the codes placed in a Message's what field.
 */
package com.iflytek.elpmobile.englishweekly.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageCenter extends Handler
{
    /**
     * Listeners in add order. A listener added twice is called twice per message, and
     * removeHandler drops only its first entry, as List.remove(Object) does.
     */
    private List<IMessageHandler> mMessageHandler = null;
    
    /** 用户收藏内容变化 */
    public final static int MSG_USER_COLLECTION_CHANGED = 1;
    /** 用户做题状态变化 */
    public final static int MSG_USER_EXERCISE_CHANGED = 2;
    /** 用户头像刷新 */
    public final static int MSG_USER_HEAD_REFRESH = 3;
    /** 用户绑定手机 */
    public final static int MSG_USER_HAS_BIND_PHONE = 4;
    /** 用户登录 */
    public final static int MSG_USER_LOGIN_SUCCESS = 5;
    /** 更新收藏星级*/
    public final static int MSG_DOWNLOAD_COLLECT_STAR = 6;
    /** 资源下载进度*/
    public final static int MSG_DOWNLOAD_COLLECT_PROGRESS = 7;
    /** 收藏下载完成*/
    public final static int MSG_DOWNLOAD_COLLECT_COMPLETE = 8;
    /** 收藏下载失败*/
    public final static int MSG_DOWNLOAD_COLLECT_FAILED = 9;
    public final static int MSG_SEND_SCORE_SUCCESS = 10;
    public final static int MSG_SEND_SCORE_FAIL = 11;
    public final static int MSG_DOWNLOADED_EMPTY = 12;
    /**添加/删除帖子*/
    public final static int MSG_POST_NEW_THREAD = 13;
    /**添加回复帖子*/
    public final static int MSG_ADD_REPLY = 14;
    /** 添加赞*/
    public final static int MSG_ADD_SUPPORT = 15; 
    /** 搜索结果为空*/
    public final static int MSG_SEARCH_RESULT_EMPTY = 16;
    /** 用户成绩变化*/
    public final static int MSG_USER_GRADE_CHANGE = 17;
    /** 删除帖子*/
    public final static int MSG_DELETE_THREAD = 18;
    /**搜索完成*/
    public final static int MSG_SEARCH_RESULT_NOT_EMPTY = 19;
    public final static int MSG_HOME_THREAD_PULL_TO_REFRESH = 20;
    public final static int READ_PALY = 21;
    public final static int SPORKEN_PLAY = 22;
    public final static int SCENCE_PLAY = 23;
    public final static int PLAY_AUDIO_MSG = 24;
    
    public final static int UPDATE_BOOKLIST_ACTIVITY = 50;
    /**
     * 考试插件callback，状态消息
     */
    // 显示View
    public final static int EXAM_PLUGIN_CALLBACK_SHOW_VIEW = 25;
    // 移除View
    public final static int EXAM_PLUGIN_CALLBACK_REMOVE_VIEW = 26;
    // 结束考试
    public final static int EXAM_PLUGIN_CALLBACK_FINISH = 27;
    // 显示MessageBox
    public final static int EXAM_PLUGIN_CALLBACK_SHOW_MSGBOX = 28;
    // 显示Loading
    public final static int EXAM_PLUGIN_CALLBACK_SHOW_LOADING = 29;
    // 隐藏Loading
    public final static int EXAM_PLUGIN_CALLBACK_DISMISS_LOADING = 30;
    // 分享内容, 处理回调
    public final static int EXAM_PLUGIN_CALLBACK_SHARE = 31;

    /**
     * The Looper decides which thread runs handleMessage, and so which thread runs every listener
     * callback.
     */
    public MessageCenter(Looper loop)
    {
        super(loop);
        mMessageHandler = new LinkedList<IMessageHandler>();
    }

    public void addHandler(IMessageHandler msgHandler)
    {
        mMessageHandler.add(msgHandler);
    }

    public void removeHandler(IMessageHandler msgHandler)
    {
        mMessageHandler.remove(msgHandler);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // An explicit Iterator is used instead of a for-each loop so that null entries can be
        // dropped with iterator.remove() in the middle of the loop. A listener that calls
        // addHandler or removeHandler from inside onHandleMessage changes the list outside this
        // iterator, and LinkedList's fail-fast iterator then throws
        // ConcurrentModificationException.
        Iterator<IMessageHandler> iterator = mMessageHandler.iterator();
        while (iterator.hasNext())
        {
            IMessageHandler msgHandler = iterator.next();
            if (msgHandler != null)
                msgHandler.onHandleMessage(msg);
            else
                iterator.remove();
        }

        // Handler's own handleMessage does nothing, so this call adds no behaviour of its own.
        super.handleMessage(msg);
    }
}
