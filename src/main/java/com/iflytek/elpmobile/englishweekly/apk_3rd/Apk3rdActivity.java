/*
 * Shows the recommended-apps list: onCreate requests the recommendation JSON and shows a loading
 * dialog. onJsonSuccess parses the reply into Apk3rdInfo items for a RecommendAdapter, while
 * OnJsonFailure only dismisses the dialog and shows a toast. The activity also registers its
 * Handler with the Apk3rdDownLoadManager singleton. The manager posts REFRESH_PROGRESS and
 * RESET_STATUS messages, and handleMessage applies them to the round progress bars the manager
 * tracks by download URL. onDestroy drops those bars and the handler, so the singleton holds
 * neither after this screen is gone.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.apk_3rd.dao.Apk3rdDownLoadManager;
import com.iflytek.elpmobile.englishweekly.apk_3rd.dao.Apk3rdHelper;
import com.iflytek.elpmobile.englishweekly.apk_3rd.dao.RecommendAdapter;
import com.iflytek.elpmobile.englishweekly.apk_3rd.model.Apk3rdInfo;
import com.iflytek.elpmobile.englishweekly.gold.manage.helper.MyJsonHttpHelper;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.RoundProgressBar;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONObject;

/**
 * 第三方apk下载界面
 */
public class Apk3rdActivity extends BaseActivity implements
		MyJsonHttpHelper.JsonHttpCallback, Handler.Callback,
		View.OnClickListener {
	
	
	@Override
	public byte activityId() {
		return 0;
	}

	private static final String GET_CONTENT_TITLE = "数据加载中...";
	private static final String GET_FAIL = "数据加载失败，请检查您的网络！";
	private static final String TITLE = "应用推荐";

	private LoadingDialog mLoadingDialog;

	private MyJsonHttpHelper mHttpHelper;

	private ListView mListView = null;

	private RecommendAdapter mRecommendAdapter = null;

	private DisplayImageOptions mImageLoadOptions = null;
	private List<Apk3rdInfo> mApk3rdInfoList;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_main);
		initView();
		mLoadingDialog = new LoadingDialog(this);
		mHttpHelper = new MyJsonHttpHelper();
		mHttpHelper.setCallBack(this);
		mHttpHelper.get(Apk3rdConst.RECOMMEND_URL);
		mLoadingDialog.showDialog(GET_CONTENT_TITLE, true);
		// Handler(this) routes messages to handleMessage on this thread's looper. Registering it
		// with the singleton lets callbacks from Apk3rdDownLoadHelper reach this screen.
		mHandler = new Handler(this);
		Apk3rdDownLoadManager.getInstance().setHandler(mHandler);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.recommend_list);
		findViewById(R.id.imageViewGoBack).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(TITLE);
	}

	private void initImageLoadOptions() {
		mImageLoadOptions = ImageLoadUtil
				.getOptions(R.drawable.ic_circle_head_default);
	}

	@Override
	public void onJsonSuccess() {
		// The image options must exist before the adapter is built, because the adapter takes them
		// in its constructor.
		initImageLoadOptions();
		mApk3rdInfoList = Apk3rdHelper.parseResult((JSONObject) mHttpHelper
				.getResult());
		mRecommendAdapter = new RecommendAdapter(mImageLoadOptions, this);
		mRecommendAdapter.setContext(this, R.layout.recommend_item_view);
		// The adapter is attached first and filled afterwards; notifyDataSetChanged makes the
		// ListView redraw with the parsed list.
		mListView.setAdapter(mRecommendAdapter);
		mRecommendAdapter.setList(mApk3rdInfoList);
		mRecommendAdapter.notifyDataSetChanged();
		mLoadingDialog.dismissDialog();
	}

	@Override
	public void OnJsonFailure() {
		mLoadingDialog.dismissDialog();
		CustomToast.showToast(this, GET_FAIL, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewGoBack:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bars are views of this activity. Once they are cleared and the handler is nulled,
		// later sendProgress calls only update the manager's progress cache, which initProgressBar
		// reads when the list is shown again.
		Apk3rdDownLoadManager.getInstance().clearProgressBars();
		Apk3rdDownLoadManager.getInstance().setHandler(null);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Looks up the bar whose tag URL matches the message. If that row is not registered, no
		// bar is found and the update is dropped.
		case Apk3rdConst.REFRESH_PROGRESS:
			Bundle bundle = msg.getData();
			RoundProgressBar proBar = Apk3rdDownLoadManager.getInstance()
					.getProgressBar(bundle.getString(Apk3rdConst.URL_KEY));
			if (proBar != null)
				proBar.setProgress(bundle.getInt(Apk3rdConst.PROGRESS_KEY));
			break;
		// Restores the bar's default button look, then unregisters it, so lookups for that URL
		// return null until the row is registered again.
		case Apk3rdConst.RESET_STATUS:
			Bundle reset = msg.getData();
			RoundProgressBar resetBar = Apk3rdDownLoadManager.getInstance().getProgressBar(reset.getString(Apk3rdConst.URL_KEY));
			if(resetBar != null)
				resetBar.setDefault(R.drawable.list_down_btn_selector);
			Apk3rdDownLoadManager.getInstance().removeProgressbar(reset.getString(Apk3rdConst.URL_KEY));
			break;
		default:
			break;
		}
		// Returning false leaves the message unconsumed, so the Handler's own handleMessage also
		// runs.
		return false;
	}
}
