/*
 * Runs a passage read-after item: it shows a passage, plays its recording one or more times,
 * counts down preparation, records the learner and stores an AnswerScore under index 0 of this
 * section. initContent builds the view and a score with default full mark 6.0. answer and setScore
 * fill that score in, and onEvalResultScore adds the total and the accuracy. repeatCount drives
 * replays in onPlayEnd. The progress dialog shown when recording stops is closed in onEvalEnd,
 * which then advances.
 */
package com.iflytek.elpmobile.englishweekly.simexam.actionview;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.simexam.control.RecordControl;
import com.iflytek.elpmobile.englishweekly.simexam.component.RecordImageView;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.ResultScore;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;
import com.iflytek.elpmobile.weeklyframework.exam.manager.ExamManager;
import com.iflytek.elpmobile.weeklyframework.exam.examcenter.BaseActionView;
import com.iflytek.elpmobile.weeklyframework.exam.model.AnswerScore;
import com.iflytek.elpmobile.weeklyframework.exam.model.TopicType;

import java.util.ArrayList;
import java.util.List;

/**
 * 短文跟读
 */
public class SpokenActionView extends BaseActionView implements View.OnClickListener{

	private TextView contentView;

	private RecordImageView recordButton;
	
	private RelativeLayout countdownLayout;
	
	private AnswerScore scoreResult;
	
	private int repeatCount;

	private String audioUrl;
	final String dialogLock = "dialogLocker";
	private LoadingDialog loadingDialog;
	/**
	 * Context from the constructor, used for inflation, the dimension lookup, PPR reading and the
	 * dialogs, which cast it to BaseActivity.
	 */
	private Context context3;
	
	public SpokenActionView(Context context, ViewGroup container) {
		super(context, container);
		context3 = context;

	}
	@Override
	protected final void initContent() {
		bodyView = inflate(context3, R.layout.action_view_spoken_layout, null);
		contentView = (TextView)bodyView.findViewById(R.id.body);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

		recordButton = (RecordImageView)bodyView.findViewById(R.id.button);
		countdownLayout = (RelativeLayout)bodyView.findViewById(R.id.countdown_layout);
		countdownLayout.setVisibility(View.GONE);
		
		// The button keeps its layout visibility here, and record sets it visible.
		recordButton.setOnClickListener(this);

		container.addView(bodyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RecordControl.setScored(false);
		
		scoreResult = new AnswerScore();
		scoreResult.setFullScore(6.0);
		scoreResult.setTopicType(TopicType.valueOf(sectionInfo.getTopicType()));
		scoreResult.setSectionDir(this.defaultSectionDir());

	}


	public void showContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			String s = content.replaceAll("</br>", "\n");
			// A call with the text already shown returns before touching the view or its layout
			// listener.
			if (s.equals(contentView.getText().toString())) {
				return;
			}
			int maxHeight = (int) context3.getResources().getDimension(R.dimen.grade_item_height);
			if (!TextUtils.isEmpty(s)) {
				addLayoutListener(contentView,maxHeight);
				contentView.setText(s);
			}
		}
	}
	
	

	public void playOnce(String audio) {
		// Same as play with one repetition.
		play(audio, "1");
	}
	

	
	public void play(String audio, String repeat) {
		countdownLayout.setVisibility(View.GONE);
		ucMedia.setTitleStatus("播放短文：", View.VISIBLE);
		// For example, "2" plays twice: the first end replays and drops the count to 1, and the
		// next end advances. Non-numeric input throws NumberFormatException.
		repeatCount = Integer.parseInt(repeat);
		audioUrl = sectionPath(audio);
		ucMedia.playAudio(audioUrl);
		sendBoolMessage(true);
        
	}
	

	public void prepare(String second) {
		countdownLayout.setVisibility(View.GONE);
		ucMedia.setTitleStatus("准备时间：", View.VISIBLE);
		ucMedia.startTimer(Long.parseLong(second));
	}
	
	/**
	 * Parameters are (second, type, pprName), the same order as ReadActionView.record.
	 */
	public void record(String second, String type, String pprName) {
		countdownLayout.setVisibility(View.VISIBLE);
		ucMedia.setTitleStatus("开始录音：", View.VISIBLE);
		sendReplayMessage();
		recordButton.setVisibility(View.VISIBLE);
		String pprPath = readPPR(context3, sectionPath(pprName));
		// type must name a SeEvalType constant and second must parse as a long, or an exception is
		// thrown.
		ucMedia.startRecord(EvalParamType.SeEvalType.valueOf(type), pprPath, Long.parseLong(second));
		sendBoolMessage(false);
	}
	


	
	public void answer(String text, String answer) {
		// The passage text and the answer go in as single-element lists. The answer is stored as
		// given, without sectionPath.
		List<String> answerText = new ArrayList<String>();
		answerText.add(text);
		scoreResult.setTexts(answerText);
		List<String> answerAudio = new ArrayList<String>();
		answerAudio.add(answer);
		scoreResult.setAnswers(answerAudio);
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), 0, scoreResult);
	}
	
	public void setScore(String score) {
		// Replaces the default 6.0 and stores the score again.
		scoreResult.setFullScore(Double.parseDouble(score));
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), 0, scoreResult);
	}
	

	@Override
	public void playBeep(final String uri) {
		// Reset before the beep plays, so its end advances instead of replaying audioUrl.
		repeatCount = 1;
		super.playBeep(uri);
	}
	
	
	@Override
	public void onPlayEnd() {
        if (repeatCount > 1) {
            ucMedia.playAudio(audioUrl);
            repeatCount--;
        } else {
        	sendNextMessage();
        }
	}
	
	@Override
	public void onTimerEnd() {
		sendNextMessage();
	}
	

	@Override
	public void onEvalStartGetSocre() {
		synchronized(dialogLock) {
		    recordButton.setImage(0);
		    if (loadingDialog != null) {
		        loadingDialog.dismiss();
		        loadingDialog = null;
		    }
		    loadingDialog = new LoadingDialog((BaseActivity)context3);
		    loadingDialog.show("评测中...");
		}
	}
	
	@Override
	public void onEvalBeginOfSpeech(String sessionId) {
	}
	
	@Override
	public void onEvalVolumeChanged(int volume) {
		recordButton.setImage(volume);
	}

	@Override
	public void onEvalResultScore(String sessionId, Object score) {
		ResultScore result = (ResultScore)score;
		scoreResult.setSessionId(sessionId);
		scoreResult.setTotalScore(result.TotalScore);
		// Accuracy is scaled by 20 and truncated, so 3.46 gives "69". The total is kept unscaled.
		scoreResult.setAccuracyScore(String.valueOf((int)(result.AccuracyScore * 20)));
		scoreResult.setResultScore(result);
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), 0, scoreResult);
		// The scored flag is set only after the score is stored.
		RecordControl.setScored(true);
	}
	
	@Override
	public void onEvalEnd(SpeechRecordError error) {
		synchronized(dialogLock) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
		// Advances whether or not an error was reported.
		sendNextMessage();
	}
	

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			// Ends recording early and shows the dialog until onEvalEnd closes it.
			case R.id.button:
				recordButton.setImage(0);
				synchronized(dialogLock) {
				    if (loadingDialog != null) {
				        loadingDialog.dismiss();
				        loadingDialog = null;
				    }
				    loadingDialog = new LoadingDialog((BaseActivity)context3);
				    loadingDialog.show("评测中...");
				}
				ucMedia.endRecord();
				break;
			default:
				break;
		}
	}


}
