/*
 * Runs a situational-dialogue item: it shows the scene text, plays dialogue or question audio a
 * set number of times, shows the question, records the learner and stores the engine's total score
 * per question. The constructor inflates and attaches the layout, so initContent only looks up
 * views in bodyView. Each question gets its own AnswerScore, created in showQuestion and again in
 * answer, which also fixes questionId. setScore and onEvalResultScore then write into that entry.
 * The ends of playback, timer and evaluation each advance the flow, and playback first replays
 * while repeats remain.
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
 * 情景对话
 */
public class ScenceActionView extends BaseActionView implements View.OnClickListener{
	// 题目
	private TextView contentView;

	/**
	 * Hidden until showQuestion or record shows it. Its visibility also picks the title that play
	 * shows.
	 */
	private TextView questionView;

	// 录音按钮
	private RecordImageView recordButton;
	// 倒计时界面
	private RelativeLayout countdownLayout;
	
	// 评测结果计分
	private AnswerScore scoreResult;
	// 评测答案
	private int questionId;
	private String answerText;
	// 重复次数
	private int repeatCount;
	// 当前播放文件
	private String audioUrl;
	/**
	 * Identical string literals are interned, so this is the same lock object the other item views
	 * use.
	 */
	final String dialogLock = "dialogLocker";
	private LoadingDialog loadingDialog;
	
	public ScenceActionView(Context context, ViewGroup container) {
		super(context, container);
		this.context = context;
		// Inflation happens here, not in initContent, which reads bodyView.
		bodyView = inflate(context, R.layout.action_view_scence_layout, null);
		this.container.addView(bodyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected final void initContent() {
		contentView = (TextView)bodyView.findViewById(R.id.body);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

		recordButton = (RecordImageView)bodyView.findViewById(R.id.button);
		countdownLayout = (RelativeLayout)bodyView.findViewById(R.id.countdown_layout);
		countdownLayout.setVisibility(View.GONE);
		
		recordButton.setOnClickListener(this);
		recordButton.setVisibility(View.INVISIBLE);

		questionView = (TextView)bodyView.findViewById(R.id.question);
		questionView.setVisibility(View.GONE);
		
		RecordControl.setScored(false);
		
	}
	public void showContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			String s = content.replaceAll("</br>", "\n");
			// Returns early when the converted text already matches what is shown, so repeat calls
			// skip both the layout listener and setText.
			if (s.equals(contentView.getText().toString())) {
				return;
			}
			int maxHeight = (int) context.getResources().getDimension(R.dimen.grade_item_height);
			if (!TextUtils.isEmpty(s)) {
				addLayoutListener(contentView,maxHeight);
				contentView.setText(s);
			}
		}
	}
	


	public void prepare(String second) {
		countdownLayout.setVisibility(View.GONE);
		questionView.setVisibility(View.GONE);
		ucMedia.setTitleStatus("准备时间：", View.VISIBLE);
		ucMedia.startTimer(Long.parseLong(second));
		recordButton.setVisibility(View.INVISIBLE);
        sendBoolMessage(true);
	}
	

	public void showQuestion(String question) {
		questionView.setVisibility(View.VISIBLE);
		if (question != null) {
			question = question.replaceAll("</br>", "\n");
		}
		questionView.setText(question);
		// Fresh score for the new question. answer replaces it again with one that also has full
		// mark 2.0.
		scoreResult = new AnswerScore();
		scoreResult.setTopicType(TopicType.valueOf(sectionInfo.getTopicType()));
		scoreResult.setSectionDir(this.defaultSectionDir());


	}

	
	public void play(String audio, String repeatTimes) {
		countdownLayout.setVisibility(View.GONE);
		// For example, "3" plays the audio three times: onPlayEnd replays at counts 3 and 2 and
		// advances at 1. Non-numeric input throws NumberFormatException.
		repeatCount = Integer.parseInt(repeatTimes);
		recordButton.setVisibility(View.INVISIBLE);
		// A visible question means this audio is the question, otherwise it is the dialogue.
		if (questionView.getVisibility() == View.VISIBLE) {
			ucMedia.setTitleStatus("听问题：", View.VISIBLE);
		} else {
			ucMedia.setTitleStatus("播放对话：", View.VISIBLE);
		}
		audioUrl = sectionPath(audio);
		ucMedia.playAudio(audioUrl);
        sendBoolMessage(true);
	}
	

	
	public void answer(String question, String answer) {
		scoreResult = new AnswerScore();
		scoreResult.setTopicType(TopicType.valueOf(sectionInfo.getTopicType()));
		scoreResult.setSectionDir(this.defaultSectionDir());
		// Default full mark for a dialogue question, which setScore can replace.
		scoreResult.setFullScore(2.0);
		answerText = answer;
		// questionId keys this entry and the later writes from setScore and onEvalResultScore.
		// parseInt throws on non-numeric input.
		questionId = Integer.parseInt(question);
		List<String> text = new ArrayList<String>();
		text.add(answer);
		scoreResult.setTexts(text);
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), questionId, scoreResult);
	}
	
	public void setScore(String score) {
		scoreResult.setFullScore(Double.parseDouble(score));
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), questionId, scoreResult);

	}
	
	@Override
	public void playBeep(final String uri) {
		super.playBeep(uri);
	   	// After a beep, the next onPlayEnd advances instead of replaying audioUrl.
	   	repeatCount = 1;
	}
	
	/**
	 * Parameter order is (pprName, type, second). type must name a SeEvalType constant.
	 */
	public void record(String pprName, String type, String second) {
		countdownLayout.setVisibility(View.VISIBLE);
		ucMedia.setTitleStatus("开始录音：", View.VISIBLE);
		recordButton.setVisibility(View.VISIBLE);
		// Keeps the question on screen while the learner answers.
		questionView.setVisibility(View.VISIBLE);
		sendReplayMessage();
		String pprPath = readPPR(context, sectionPath(pprName));
		ucMedia.startRecord(EvalParamType.SeEvalType.valueOf(type), pprPath, Long.parseLong(second));
		sendBoolMessage(false);
	}
	

	@Override
	public void onEvalResultScore(String sessionId, Object score) {
		super.onEvalResultScore(sessionId, score);
		RecordControl.setScored(true);
		ResultScore result = (ResultScore)score;
		scoreResult.setSessionId(sessionId);
		// Only the total is copied from the result. No sub-scores are set here.
		scoreResult.setTotalScore(result.TotalScore);
		scoreResult.setResultScore(result);
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), questionId, scoreResult);

	}

	
	@Override
	public void onEvalStartGetSocre() {
		recordButton.setImage(0);
		synchronized(dialogLock) {
		    if (loadingDialog != null) {
		        loadingDialog.dismiss();
		        loadingDialog = null;
		    }
		    // Dismisses any earlier dialog before showing a new one. The cast needs a BaseActivity
		    // context.
		    loadingDialog = new LoadingDialog((BaseActivity)context);
		    loadingDialog.show("评测中...");
		}
	}
	
	@Override
	public void onEvalEnd(SpeechRecordError error) {
		sendStopMessage();
		synchronized(dialogLock) {
		    if (loadingDialog != null) {
		        loadingDialog.dismiss();
		        loadingDialog = null;
		    }
		}
		sendNextMessage();
	}
	
	@Override
	public void onPlayEnd() {
        // Replays until the count falls to 1, then advances.
        if (repeatCount > 1) {
            ucMedia.playAudio(audioUrl);
            repeatCount--;
        } else {
			sendNextMessage();
		}
	}

	
	@Override
	public void onTimerEnd() {
		super.onTimerEnd();
		sendNextMessage();
	}
	
	

	@Override
	public void onEvalVolumeChanged(int volume) {
		super.onEvalVolumeChanged(volume);
		recordButton.setImage(volume);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		// Ends recording early. The dialog stays until onEvalEnd dismisses it and advances.
		case R.id.button:
			recordButton.setImage(0);
			synchronized(dialogLock) {
			    if (loadingDialog != null) {
			        loadingDialog.dismiss();
			        loadingDialog = null;
			    }
			    loadingDialog = new LoadingDialog((BaseActivity)context);
			    loadingDialog.show("评测中...");
			}
			ucMedia.endRecord();
			break;
		default:
			break;
		}
	}


}
