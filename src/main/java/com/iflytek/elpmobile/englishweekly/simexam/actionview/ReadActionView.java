/*
 * Runs a read-aloud item: it shows a passage, counts down preparation, records the learner and
 * turns the speech engine's result into an AnswerScore stored under index 0 of this section.
 * initContent builds the view and a fresh score with full mark 6.0, showContent, answer and
 * setScore fill that score in, and onEvalResultScore adds the marks. A button press or the engine
 * itself stops recording. onEvalStartGetSocre and onClick show a progress dialog, and onEvalEnd
 * closes it and advances to the next step.
 */
package com.iflytek.elpmobile.englishweekly.simexam.actionview;

import android.content.Context;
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
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.SentenceScore;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;
import com.iflytek.elpmobile.weeklyframework.exam.manager.ExamManager;
import com.iflytek.elpmobile.weeklyframework.exam.examcenter.BaseActionView;
import com.iflytek.elpmobile.weeklyframework.exam.model.AnswerScore;
import com.iflytek.elpmobile.weeklyframework.exam.model.TopicType;

import java.util.ArrayList;
import java.util.List;

/**
 * 读准发音
 */
public class ReadActionView extends BaseActionView implements View.OnClickListener{
	// 题目
	private TextView contentView;
	// 录音按钮
	private RecordImageView recordButton;
	// 倒计时界面
	private RelativeLayout countdownLayout;
	
	// 评测结果计分
	private AnswerScore scoreResult;
	// 评测答案
	private String answerText;
	private String contentText;

	/**
	 * Identical string literals share one interned instance, so every view here that locks on
	 * "dialogLocker" uses the same monitor.
	 */
	final String dialogLock = "dialogLocker";
	private LoadingDialog loadingDialog;
	/**
	 * Context kept from the two-argument constructor. initContent, showContent and record use it,
	 * and the dialogs cast it to BaseActivity.
	 */
	private Context context2;
	public ReadActionView(Context context) {
		super(context);
	}

	public ReadActionView(Context context, ViewGroup container) {
		super(context, container);
		context2 = context;
	}
	@Override
	protected final void initContent() {
		bodyView = inflate(context2, R.layout.action_view_read_layout, null);
		contentView = (TextView)bodyView.findViewById(R.id.read_body);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

		recordButton = (RecordImageView)bodyView.findViewById(R.id.read_button);
		countdownLayout = (RelativeLayout)bodyView.findViewById(R.id.countdown_layout);
		
		recordButton.setOnClickListener(this);
		// Hidden until record makes it visible.
		recordButton.setVisibility(View.INVISIBLE);
		countdownLayout.setVisibility(View.GONE);
		
		container.addView(bodyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Cleared here and set true only in onEvalResultScore.
		RecordControl.setScored(false);
		
		scoreResult = new AnswerScore();
		// Default full mark, which setScore can replace.
		scoreResult.setFullScore(6.0);
		// valueOf throws IllegalArgumentException if the section's topic type names no TopicType
		// constant.
		scoreResult.setTopicType(TopicType.valueOf(sectionInfo.getTopicType()));
		scoreResult.setSectionDir(this.defaultSectionDir());

	}
	
	
	public void showContent(String content) {
		int maxHeight = (int) context2.getResources().getDimension(R.dimen.grade_item_height);
		addLayoutListener(contentView,maxHeight);
		if (content != null) {
			content = content.replaceAll("</br>", "\n");
		}
		contentView.setText(content);
		// Kept so answer can store the converted passage as the reference text.
		contentText = content;
	}
	

	public void prepare(String second) {
		countdownLayout.setVisibility(View.GONE);
		ucMedia.setTitleStatus("准备时间：", View.VISIBLE);
		// Throws NumberFormatException if second is not a whole number.
		ucMedia.startTimer(Long.parseLong(second));
		recordButton.setVisibility(View.INVISIBLE);
        sendBoolMessage(true);
	}
	

	/**
	 * Parameters come as (second, type, pprName), not in the (pprName, type, second) order of
	 * ScenceActionView.record.
	 */
	public void record(String second, String type, String pprName) {
		countdownLayout.setVisibility(View.VISIBLE);
		ucMedia.setTitleStatus("开始录音：", View.VISIBLE);
		sendReplayMessage();
		recordButton.setVisibility(View.VISIBLE);
		String pprPath = readPPR(context2, sectionPath(pprName));
		EvalParamType.SeEvalType et = EvalParamType.SeEvalType.valueOf(type);
		// type must name a SeEvalType constant, or valueOf throws.
		ucMedia.startRecord(EvalParamType.SeEvalType.valueOf(type), pprPath, Long.parseLong(second));
		sendBoolMessage(false);
	}
	
	public void answer(String answer) {
		// Must follow showContent so contentText holds the passage. The answer name is resolved to
		// a section path before it is stored.
		answerText = sectionPath(answer);
		scoreResult.setAnswerPath(answerText);
		List<String> text = new ArrayList<String>();
		text.add(contentText);
		scoreResult.setTexts(text);
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), 0, scoreResult);
	}
	
	
	public void setScore(String score) {
		// Replaces the default 6.0 and stores the score again so the store holds the new full
		// mark.
		scoreResult.setFullScore(Double.parseDouble(score));
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), 0, scoreResult);

	}
	
	@Override
	public void playBeep(final String uri) {
		super.playBeep(uri);
		
	}
	
	@Override
	public void onEvalStartGetSocre() {
		recordButton.setImage(0);
		synchronized(dialogLock) {
		    if (loadingDialog != null) {
		        loadingDialog.dismiss();
		        loadingDialog = null;
		    }
		    // Any earlier dialog is dismissed first, so only one stays referenced. The cast needs
		    // a BaseActivity context.
		    loadingDialog = new LoadingDialog((BaseActivity)context2);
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
		// Advances the same way whatever error is passed.
		sendNextMessage();
	}
	
	
	@Override
	public void onPlayEnd() {
		sendNextMessage();
	}
	
	@Override
	public void onTimerEnd() {
		sendNextMessage();
	}
	
	

	@Override
	public void onEvalBeginOfSpeech(String sessionId) {
	}
	
	@Override
	public void onEvalVolumeChanged(int volume) {
		// The volume picks the button image. The same call with 0 is made when recording stops.
		recordButton.setImage(volume);
	}
	
	@Override
	public void onEvalResultScore(String sessionId, Object score) {
		RecordControl.setScored(true);
		ResultScore result = (ResultScore)score;
		scoreResult.setSessionId(sessionId);
		double totalScore = result.TotalScore;
		double accScore = result.AccuracyScore;
		double fluScore = result.FluencyScore;
		double intScore = result.IntegrityScore;
		// 总分缺失时按各句平均分计算
		if(totalScore==0||accScore==0||fluScore==0){
			List<SentenceScore> list = result.getSentenceScore();
			totalScore = fluScore = accScore = 0;
			for(int i=0;i<list.size();i++){
				   totalScore += list.get(i).TotalScore;
				   fluScore += list.get(i).FluencyScore;
				   accScore += list.get(i).AccuracyScore;
			}
			if(list.size()>0){
				totalScore = totalScore/list.size();
				fluScore = fluScore/list.size();
				accScore = accScore/list.size();
			}
		}
		scoreResult.setTotalScore(totalScore);
		// Sub-scores are scaled by 20 and truncated, so fluency 4.37 becomes "87".
		scoreResult.setIntegrityScore(String.valueOf((int)(intScore * 20)));
		scoreResult.setFluencyScore(String.valueOf((int)(fluScore * 20)));
		scoreResult.setAccuracyScore(String.valueOf((int)(accScore * 20)));
		scoreResult.setResultScore(result);
		ExamManager.getInstance().getAnswerStore().putAnswer(this.sectionDir(), 0, scoreResult);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		// Pressing the button ends recording early, and the dialog covers the wait for the
		// engine's result until onEvalEnd dismisses it.
		case R.id.read_button:
			recordButton.setImage(0);
			synchronized(dialogLock) {
			    if (loadingDialog != null) {
			        loadingDialog.dismiss();
			        loadingDialog = null;
			    }
			    loadingDialog = new LoadingDialog((BaseActivity)context2);
			    loadingDialog.show("评测中...");
			}
			ucMedia.endRecord();
			break;
		default:
			break;
		}
		
	}

}
