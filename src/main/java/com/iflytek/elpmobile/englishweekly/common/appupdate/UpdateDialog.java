/*
 * Shows the update prompt for an UpdateInfo as a two-button MessageBox whose buttons depend on the
 * update type. The text is a welcome line with the version name, a line break, and then the
 * server's update notes. In both types the first button calls the PostChoiceListener, which in
 * UpdateHelper starts the download service; any update type other than suggestion or force shows
 * nothing.
 */
package com.iflytek.elpmobile.englishweekly.common.appupdate;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox.MessageBoxHandler;

public class UpdateDialog {

    /**
     * Called when the user picks the first button, the one that starts the upgrade.
     */
    public interface PostChoiceListener {
        public void onPostChoiced();
    }

    private PostChoiceListener mPostChoiceListener ;
    private Context mContext;
    private UpdateInfo mUpdateInfo;


    public UpdateDialog(Context context, UpdateInfo info, PostChoiceListener postChoiceListener) {
        this.mContext = context;
        this.mUpdateInfo = info;
        this.mPostChoiceListener = postChoiceListener ;
    }

    public void showDialog() {

        StringBuffer sb = new StringBuffer();
        sb.append("欢迎升级掌上周报");

        sb.append(mUpdateInfo.getAppVersion() + "版本");
        sb.append("\r\n");
        sb.append(mUpdateInfo.getUpdateMsg());
        switch (mUpdateInfo.getUpdateType()) {
            // In the optional update the listener is null-checked, the second button only closes
            // the box, and false is passed as the last argument to MessageBox.
            case UpdateInfo.UPDATE_TYPE_SUGGESTION:
                MessageBox.showInfo(mContext,
                        "升级提示", "现在升级", "以后再说",
                        sb.toString(), new MessageBoxHandler() {

                            @Override
                            public void commandHandler() {
                                if (mPostChoiceListener != null) {
                                    mPostChoiceListener.onPostChoiced();
                                }
                            }

                        },
                        new MessageBoxHandler() {

                            @Override
                            public void commandHandler() {
                            }

                        }, false);
                break;
            // Forced update: the second button quits the app instead of just closing, and Back
            // quits it too (the boxed Boolean picks MessageBox's isExit overload).
            case UpdateInfo.UPDATE_TYPE_FORCE:
                MessageBox.showInfo(mContext,
                        "升级提示", "现在升级", "退出程序",
                        sb.toString(), new MessageBoxHandler() {

                            @Override
                            public void commandHandler() {
                                // There is no null check here, unlike the suggestion case, so a
                                // forced update needs a non-null listener.
                                mPostChoiceListener.onPostChoiced();
                            }

                        },
                        new MessageBoxHandler() {

                            @Override
                            public void commandHandler() {
                                AppEngine.quitApplication(mContext);
                            }

                        }, Boolean.TRUE
                );
                break;
            default:
                break;
        }

    }

}
