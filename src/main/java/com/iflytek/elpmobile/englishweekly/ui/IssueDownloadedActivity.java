/*
 * Lists the downloaded issues of one paper and lets the user select and delete them. onCreate
 * reads a Messenger and a DownloadedPaperInfo from the intent and points the static mIssueList at
 * the paper's issue list. initUI then embeds an IssueDownloadListPage. The list page calls onBegin
 * to enter delete mode. The delete button checks the static selection list and opens a
 * confirmation box; its confirm handler posts message 0 to hand, which shows a loading dialog and
 * starts deleteResQuery. onFinishDelete then closes that dialog, leaves delete mode, shows the
 * result and sends what 0 through the Messenger. Swipe gestures on the list are mapped to clicks
 * on the cancel and delete buttons.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.DownloadedPaperInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.component.IssueDownloadListPage;

import java.util.ArrayList;
import java.util.List;

public class IssueDownloadedActivity extends BaseActivity implements
		IssueDownloadListPage.DeleteChoiceListener {

	private IssueDownloadListPage mResListView;
	private LinearLayout mResListLayout;

	private TextView mTitle;

	private ImageView backImg;
	private Button deleteCancel;
	private Button deleteBtn;

	private Messenger messenger;

	private Dialog choiceDialog;

	private DownloadedPaperInfo dlPaperInfo;
	
	LoadingDialog deleteDialog;
	
	/**
	 * Static and public, so other classes read it by name; onCreate replaces it with a reference
	 * to the current paper's list.
	 */
	public static List<DownloadedPaperInfo.DownloadIssueInfo> mIssueList = new ArrayList<DownloadedPaperInfo.DownloadIssueInfo>();

	/**
	 * Handles only what 0. Any earlier loading dialog is dismissed before a new one opens, so at
	 * most one is shown.
	 */
	private Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {

				if (deleteDialog != null) {
					deleteDialog.dismissDialog();
					deleteDialog = null;
				}
				
				deleteDialog = new com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog(
						IssueDownloadedActivity.this);
				deleteDialog.showDialog("正在删除");

				// The result comes back later through onFinishDelete, which dismisses the
				// deleteDialog set just above.
				mResListView.deleteResQuery();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_issue_downloaded);
		messenger = (Messenger) getIntent().getParcelableExtra("messager");
		// The intent must carry "info"; initUI and the cancel listener read dlPaperInfo.mAddName.
		dlPaperInfo = (DownloadedPaperInfo) getIntent().getExtras().get("info");
		mIssueList = dlPaperInfo.mIssueList;

		initUI();
	}

	private void initUI() {

		backImg = (ImageView) findViewById(R.id.goback);
		backImg.setOnClickListener(backListener);

		mTitle = (TextView) findViewById(R.id.select_title);
		mTitle.setText(dlPaperInfo.mAddName);

		mResListLayout = (LinearLayout) findViewById(R.id.download_issue_list);

		deleteCancel = (Button) findViewById(R.id.delete_cancel);
		deleteCancel.setOnClickListener(deleteCancelListener);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(deleteSubmitListener);

		mResListView = new IssueDownloadListPage(this);
		mResListView.setMessenger(messenger);

		LinearLayout.LayoutParams listViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mResListLayout.addView(mResListView, listViewLp);

		mResListView.setDeleteChoiceListener(this);

		// A swipe leaves delete mode, and tapping the swipe menu acts like pressing the delete
		// button.
		mResListView
				.setOnSwipeMenuListener(new IssueDownloadListPage.onSwipeMenuListener() {

					@Override
					public void onSwipe() {
						deleteCancel.performClick();
					}

					@Override
					public void onSwipMenuClicked() {
						deleteBtn.performClick();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public byte activityId() {
		return 13;
	}

	/**
	 * Code 12 closes the activity; other codes are ignored.
	 */
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 12:
			finish();
			break;
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Returns to normal mode. The delete button becomes INVISIBLE and keeps its layout space,
	 * while the cancel button becomes GONE.
	 */
	private View.OnClickListener deleteCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			deleteCancel.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.INVISIBLE);

			backImg.setVisibility(View.VISIBLE);
			mTitle.setText(dlPaperInfo.mAddName);
			mResListView.cancelDelete();

		}
	};

	private View.OnClickListener deleteSubmitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any selected entry allows deletion; an empty selection list counts as nothing
			// selected.
			boolean isDeleteEmpty = true;
			for (IssueDownloadListPage.CheckStatus aLst : IssueDownloadListPage.mListIsSelected) {
				if (aLst.isSelected == true) {
					isDeleteEmpty = false;
					break;
				}
			}
			if (isDeleteEmpty) {
				CustomToast.showToast(IssueDownloadedActivity.this,
						"亲，你还没有选择~", 1000);
			} else {
				// The left button cancels through mLeftHandler; the right button confirms through
				// mRightHandler.
				choiceDialog = MessageBox
						.showInfo(IssueDownloadedActivity.this, "提示", "怎么会",
								"狠心不要", "真的不要我了吗，好桑心呀？", mLeftHandler,
								mRightHandler);

			}

		}
	};

	/**
	 * Called by the list page when delete mode starts; the visible cancel button later acts as the
	 * delete-mode flag.
	 */
	@Override
	public void onBegin() {
		backImg.setVisibility(View.GONE);
		mTitle.setText("删除资源");
		deleteCancel.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back in delete mode only leaves that mode; otherwise it closes the activity.
		if (deleteCancel.isShown()) {
			deleteCancel.performClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onStartDelete() {

	}

	@Override
	public void onFinishDelete(boolean isResultOK) {
		// Depends on hand having created deleteDialog before deleteResQuery ran.
		deleteDialog.dismissDialog();
		deleteCancel.performClick();
		if (isResultOK) {
			CustomToast.showToast(IssueDownloadedActivity.this,
					"删除成功", 1000);
		} else {
			CustomToast.showToast(IssueDownloadedActivity.this,
					"删除失败", 1000);
		}
		// Lets the launching side know the downloaded set changed.
		if (messenger != null) {
			Message msg = Message.obtain();
			msg.what = 0;
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private MessageBox.MessageBoxHandler mRightHandler = new MessageBox.MessageBoxHandler() {

		@Override
		public void commandHandler() {
			choiceDialog.dismiss();
			hand.sendEmptyMessage(0);
		}
	};

	private MessageBox.MessageBoxHandler mLeftHandler = new MessageBox.MessageBoxHandler() {

		@Override
		public void commandHandler() {
			deleteCancel.performClick();
		}
	};

}
