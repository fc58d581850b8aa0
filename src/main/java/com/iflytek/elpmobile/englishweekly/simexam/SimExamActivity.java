/*
 * Runs a simulated speaking exam supplied by a plugin bundle and hosts its UI. On the first
 * resume, or once the first-run guide popup is dismissed, it starts the bundle whose "meta-data"
 * header is "weekly.simexam". It then waits on a service listener for the IExamClient
 * registration, and only after that binds the client and hands it the exam description as JSON.
 * While a client is bound, lifecycle, phone-call and back events are forwarded to it. Messages
 * arriving at onHandleMessage swap the content view, finish, show exit or pause dialogs, toggle a
 * loading dialog, or upload a recording and score image before opening a share board. onDestroy
 * releases the client first, then the listener, then the bundle.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.oss.OssGetAndUploadImpl;
import com.iflytek.elpmobile.englishweekly.common.oss.OssUploadListener;
import com.iflytek.elpmobile.englishweekly.common.share.CustomShareBoard;
import com.iflytek.elpmobile.englishweekly.common.share.ShareEntity;
import com.iflytek.elpmobile.englishweekly.engine.apkplug.ApkPlugFrameLauncher;
import com.iflytek.elpmobile.englishweekly.simexam.osgi.service.IExamClient;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.component.UserGuidePopupWindow;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class SimExamActivity extends BaseActivity {

    private static final String TAG = "SimExamActivity";

    /**
     * Read from the "info" intent extra in onCreate. Its ids and name go into the exam JSON, and
     * mResId also names the upload folder and the share link.
     */
    private SimexamResourceInfo mExamInfo;

    /**
     * Read once in onCreate. It picks examMode 0 (exercise) or 1 (test) in the JSON and the
     * wording of the exit and pause dialogs.
     */
    private boolean isExerciseMode;

    private UserGuidePopupWindow guide;

    /**
     * Can only become true in exercise mode on the first run. While it is true, onResume does not
     * start the client and leaves that to the guide's dismiss listener.
     */
    private boolean shouldShowUserGuide = false;

    private LinearLayout rootView;

    /**
     * Cleared in onPause, so onResume can tell the initial resume, which starts the client, from
     * later resumes, which only forward onResume to it.
     */
    private boolean isFirstCreated = true;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isExerciseMode = PreferencesUtil.getBoolean("key_can_exercise_simexam", false);
        mExamInfo = (SimexamResourceInfo) getIntent().getSerializableExtra("info");
        // The guide preference defaults to true, so it is shown until onWindowFocusChanged stores
        // false.
        if (isExerciseMode)
            shouldShowUserGuide = PreferencesUtil.getBoolean("key_firstExerciseSimexam", true);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On later resumes the client already exists, or is still being bound, so it is only told
        // to resume and is never started a second time.
        if (!isFirstCreated) {
            if (examClient != null)
                examClient.onResume();
        } else {
            if (!shouldShowUserGuide) {
                startExamClient();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the next resume can run, so every resume after the first takes the
        // forwarding branch.
        isFirstCreated = false;
        StatService.onPause(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (examClient != null)
            examClient.onPause();
    }

    @Override
    public void onPhoneCall() {
        if (examClient != null) {
            examClient.onPhoneCall();
        }
    }

    @Override
    public void onHangUp() {
        if (examClient != null) {
            examClient.onHangUp();
        }
    }

    @Override
    protected void onDestroy() {
        // The client is destroyed before the bundle is stopped. The listener is removed first, so
        // the UNREGISTERING event caused by stopping the bundle is not delivered to
        // mServiceListener.
        if (examClient != null) {
            examClient.onDestroy();
            examClient = null;
        }
        // 移除服务监听
        if (bundleContext != null) {
            bundleContext.removeServiceListener(mServiceListener);
        }
        // 反初始化
        if (clientBundle != null) {
            try {
                // The bundle is stopped only if it is ACTIVE. clientBundle is cleared only when no
                // BundleException was thrown.
                if (clientBundle.getState() == Bundle.ACTIVE) {
                    clientBundle.stop();
                }
                clientBundle = null;
            } catch (BundleException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide is shown at most once. The flag is cleared and false is committed, so later
        // focus changes and later launches skip it.
        if (shouldShowUserGuide) {
            guide = UserGuidePopupWindow.create(SimExamActivity.this, 6);
            guide.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The exam starts only after the guide closes, so it never runs underneath the
                    // popup.
                    startExamClient();
                }
            });
            guide.showAtLocation(rootView, Gravity.TOP, 0, 0);
            shouldShowUserGuide = false;
            PreferencesUtil.commit("key_firstExerciseSimexam", false);
        }
    }

    private void initView() {
        setContentView(R.layout.exam_activity);
        rootView = (LinearLayout) findViewById(R.id.exam_layout);
    }

    @Override
    public void onBackPressed() {
        // While a client is bound, back is handed to it and the activity is not finished here.
        if (examClient != null) {
            examClient.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The client is not obtained here. Starting the bundle only leads to a REGISTERED event in
     * mServiceListener, which binds the client and calls startExam. A missing framework, a missing
     * context or no matching bundle each show a toast and finish; a failed start finishes without
     * a toast.
     */
    private void startExamClient() {
        if (ApkPlugFrameLauncher.getFrameInstance() == null) {
            CustomToast.showToast(SimExamActivity.this, "模考启动失败，请重启应用~", 1000);
            finish();
            return;
        }
        bundleContext = ApkPlugFrameLauncher.getFrameInstance().getSystemBundleContext();
        if (bundleContext != null) {
            try {
                // The listener is added before the bundle is started, so a service registered
                // during start() is still seen. The filter keeps only services registered under
                // the IExamClient class name. On a syntax error the stack trace is printed and no
                // listener is added.
                bundleContext.addServiceListener(
                        mServiceListener,
                        "(objectclass=" + IExamClient.class.getName() + ")"
                );
            } catch (InvalidSyntaxException e) {
                e.printStackTrace();
            }
            Bundle[] bundles = bundleContext.getBundles();
            // The first bundle whose "meta-data" header equals "weekly.simexam" is taken; later
            // matches are ignored.
            for (final Bundle bundle : bundles) {
                String metaData = (String) bundle.getHeaders().get("meta-data");
                if (StringUtils.isEqual(metaData, "weekly.simexam")) {
                    clientBundle = bundle;
                    break;
                }
            }
            if (clientBundle != null) {
                try {
                    clientBundle.start();
                } catch (BundleException e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                CustomToast.showToast(SimExamActivity.this, "模考启动失败，请重启应用~", 1000);
                finish();
            }
        } else {
            CustomToast.showToast(SimExamActivity.this, "模考启动失败，请重启应用~", 1000);
            finish();
        }
    }

    private BundleContext bundleContext;
    private IExamClient examClient;
    private Bundle clientBundle = null;
    /**
     * Holds the one service reference in use. While it is set, further REGISTERED events are
     * ignored.
     */
    private ServiceReference ref = null;
    ServiceListener mServiceListener = new ServiceListener() {

        @Override
        public void serviceChanged(ServiceEvent event) {
            switch (event.getType()) {
                case ServiceEvent.REGISTERED:
                    // Only the first registration is bound. The examClient null check inside the
                    // lock on bundleContext lets getService and startExam run only while no client
                    // is held.
                    if (ref == null) {
                        ref = event.getServiceReference();
                        synchronized (bundleContext) {
                            if (examClient == null) {
                                examClient = (IExamClient) bundleContext.getService(ref);
                                startExam();
                            }
                        }
                    }
                    break;
                case ServiceEvent.UNREGISTERING:
                    // Only the reference that was bound is released. Clearing ref and examClient
                    // lets a later registration bind again.
                    if (ref == event.getServiceReference()) {
                        bundleContext.ungetService(ref);
                        examClient = null;
                        ref = null;
                    }
                    break;
            }
        }
    };

    /**
     * initDevice is called before startExam, with a base URL and the scene height from OSUtils.
     */
    private void startExam() {
        if (examClient != null) {
            examClient.initDevice(
                    "http://portal.example/Weekly/index.php?", OSUtils.getScenceHeight()
            );
            examClient.startExam(examInfo2Json(mExamInfo, isExerciseMode));
        }
    }

    /**
     * examMode is 0 in exercise mode and 1 in test mode. For example, paperId 12 and resId 34 in
     * test mode give {"paperId":12,"examId":34,"examName":"...","examMode":1}.
     */
    private String examInfo2Json(SimexamResourceInfo info, boolean isExercise) {
        StringBuffer buff = new StringBuffer();
        buff.append("{");
        buff.append("\"paperId\":");
        buff.append(info.mPaperId + ",");
        buff.append("\"examId\":");
        buff.append(info.mResId + ",");
        buff.append("\"examName\":");
        // JSONObject.quote wraps the name in quotes and escapes it, so quotes or backslashes in
        // the name keep the JSON valid. The ids are appended without quotes.
        buff.append(JSONObject.quote(info.mResName) + ",");
        buff.append("\"examMode\":");
        buff.append(isExercise ? 0 : 1);
        buff.append("}");
        Logger.d(TAG, "call startExam:" + buff.toString());
        return buff.toString();
    }

    /**
     * Both dialog methods lock on this object, so replacing and dismissing mLoadingDialog cannot
     * interleave.
     */
    private final String LOADING_LOCKER = "Loading_Dialog_Locker";

    /**
     * Any existing dialog is dismissed first, so repeated requests leave one dialog on screen.
     */
    private void showLoadingDialog(String msg) {
        synchronized (LOADING_LOCKER) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismissDialog();
                mLoadingDialog = null;
            }
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.showDialog(msg);
        }
    }

    private void dismissLoadingDialog() {
        synchronized (LOADING_LOCKER) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismissDialog();
                mLoadingDialog = null;
            }
        }
    }

    private LoadingDialog mLoadingDialog;

    @Override
    public void onHandleMessage(Message msg) {
        // Dispatches on msg.what. 25 installs the View in msg.obj, 27 finishes, 28 asks the user
        // about "back" or "pause", 29 shows a loading dialog with the text in msg.obj, 30 hides
        // it, and 31 uploads the share files. Other codes are ignored.
        switch (msg.what) {
            case 25:
                setContentView((View) msg.obj);
                break;
            case 27:
                // 销毁模考
                finish();
                break;
            case 28:
                // Kept final so that each dialog handler can echo the same type back to the
                // client.
                final String type = (String) msg.obj;
                // 返回键
                if ("back".equals(type)) {
                    // Whichever button the user chooses, the answer goes back through
                    // examClient.onMessage with the original type. The first handler sends what 0
                    // and the second sends what 1. Nothing is sent if the client was unbound
                    // meanwhile.
                    MessageBox.showInfo(SimExamActivity.this,
                            "提示", "确定退出",
                            (isExerciseMode ? "继续练习" : "继续测试"),
                            "还未做完，真的要放弃" + (isExerciseMode ? "练习" : "测试") + "吗？",
                            new MessageBox.MessageBoxHandler() {
                                @Override
                                public void commandHandler() {
                                    if (examClient != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 0;
                                        msg.obj = type;
                                        examClient.onMessage(msg);
                                    }
                                }
                            }, new MessageBox.MessageBoxHandler() {
                                @Override
                                public void commandHandler() {
                                    if (examClient != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = type;
                                        examClient.onMessage(msg);
                                    }
                                }
                            }, false);
                } // 暂停键
                else if ("pause".equals(type)) {
                    // The pause dialog uses the same reply scheme as the back dialog: 0 from the
                    // first handler, 1 from the second.
                    MessageBox.mokaoOnly(SimExamActivity.this, R.drawable.read_tipimg,
                            isExerciseMode ? "放弃练习" : "放弃测试",
                            isExerciseMode ? "继续练习" : "继续测试",
                            new MessageBox.MessageBoxHandler() {
                                @Override
                                public void commandHandler() {
                                    if (examClient != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 0;
                                        msg.obj = type;
                                        examClient.onMessage(msg);
                                    }
                                }
                            }, new MessageBox.MessageBoxHandler() {
                                @Override
                                public void commandHandler() {
                                    if (examClient != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = type;
                                        examClient.onMessage(msg);
                                    }
                                }
                            });
                }
                break;
            case 29:
                String alert = (String) msg.obj;
                showLoadingDialog(alert);
                break;
            case 30:
                dismissLoadingDialog();
                break;
            case 31:
                // msg.obj is an android.os.Bundle with the keys "img", "record" and "score".
                String reportImgPath = ((android.os.Bundle) msg.obj).getString("img");
                String recordPath = ((android.os.Bundle) msg.obj).getString("record");
                String score = ((android.os.Bundle) msg.obj).getString("score");
                uploadShareRecord(recordPath, reportImgPath, score);
                break;
            default:
                break;
        }
    }

    /**
     * The upload chain runs record, then image on success, then share on success. A failure at
     * either step only dismisses the loading dialog. If either file is missing, a toast is shown
     * and nothing is uploaded.
     */
    private void uploadShareRecord(String recordPath, final String imagePath, final String score) {
        if (new File(recordPath).exists() && new File(imagePath).exists()) {
            showLoadingDialog("上传文件...");
            // The UUID without hyphens gives 32 hex characters. With mResId 34 the record goes to
            // "appshare/34/<shareId>/record.mp3", and the image later lands in the same folder.
            final String shareId = UUID.randomUUID().toString().replaceAll("-", "");
            String ossPath = "appshare/" + mExamInfo.mResId + "/" + shareId + "/" + "record.mp3";
            new OssGetAndUploadImpl(SimExamActivity.this).upload(recordPath, ossPath, "audio/mp3",
                    new OssUploadListener() {
                        @Override
                        public void onSuccess() {
                            uploadShareImage(imagePath, shareId, score);
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
        } else {
            CustomToast.showToast(SimExamActivity.this, "文件错误", 1000);
        }
    }

    protected void uploadShareImage(final String imagePath, final String shareId, final String score) {
        // Reuses the shareId folder from uploadShareRecord, so the share link below can point at
        // both files.
        String ossPath = "appshare/" + mExamInfo.mResId + "/" + shareId + "/" + "score.jpg";
        new OssGetAndUploadImpl(SimExamActivity.this).upload(imagePath, ossPath, "image/jpeg",
                new OssUploadListener() {
                    @Override
                    public void onSuccess() {
                        dismissLoadingDialog();
                        ShareEntity shareEntity = new ShareEntity(SimExamActivity.this);
                        // The "***" in the share text is replaced with the score, so a score of
                        // "85" is shown in place of it.
                        shareEntity.setContent(getResources().getString(R.string.simexam_share_content).replace("***", score));
                        // The id in the link is "<mResId>/<shareId>", the same folder the two
                        // uploads used.
                        shareEntity.setTargetUrl("http://portal.example/AppFiles/appShare/appShare.html?id=" + mExamInfo.mResId + "/" + shareId);
                        shareEntity.setTitle("我在#掌上周报#使用口语模考功能，口语成绩连我自己都惊呆了！");
                        shareEntity.setImage(R.drawable.app_share_img);

                        // The entity is passed to shareHandler, so the share board is shown from
                        // that handler's looper instead of from inside the upload callback.
                        Message msg = Message.obtain();
                        msg.obj = shareEntity;
                        shareHandler.sendMessage(msg);
                        // The local score image is deleted after success and also on failure. The
                        // recording file is left in place.
                        new File(imagePath).delete();
                    }

                    @Override
                    public void onFailed() {
                        dismissLoadingDialog();
                        new File(imagePath).delete();
                    }
                });
    }

    /**
     * A Handler created without a Looper binds to the thread that constructs the activity, and
     * handleMessage runs there.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ShareEntity entity = (ShareEntity) msg.obj;
            CustomShareBoard shareBoard = new CustomShareBoard(SimExamActivity.this, entity);
            shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        }
    };

    @Override
    public byte activityId() {
        return 37;
    }
}
