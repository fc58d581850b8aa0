/*
 * Wraps a cloud speech evaluator for reading assessment and relays its events to an IAiETCallback.
 * The constructor prepares a PCM capture file and a main-thread Handler, then logs in. loadEngine
 * creates the evaluator, and startEval builds the session parameters and starts it. The anonymous
 * EvaluaterListener forwards speech begin and end, volume, parsed events, scores and errors to the
 * callback. It also appends audio to mWavFile between startEval's openPcmFile and the closePcmFile
 * in stopEval or terminateEval. mHasResult is shared by onResults, onEnd and the CHECK_RESULT_ID
 * handler, so a session with no result ends with app error 1001; downloadSpeex fetches a stored
 * recording on a new thread and decodes it to a file.
 */
package com.iflytek.elpmobile.weeklyframework.engines.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.Setting;
import com.iflytek.cloud.speech.EvaluaterListener;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechEvaluater;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.weeklyframework.engines.GlobalVariable;
import com.iflytek.elpmobile.weeklyframework.engines.interfaces.IAiETCallback;
import com.iflytek.elpmobile.weeklyframework.engines.interfaces.IAiETInput;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;
import com.iflytek.elpmobile.weeklyframework.engines.model.ISEResultParser;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserCn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;
import com.iflytek.msc.JniSpeex;
import com.iflytek.msc.JniSpeexOut;
import com.iflytek.msc.MSC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

public class McsInputImpl implements IAiETInput {

	public Context getContext() {
		return mContext;
	}

	/**
	 * Receives evaluator callbacks for the current session; each one is forwarded only when a
	 * callback has been set.
	 */
	private EvaluaterListener mEvaluaterListener = new EvaluaterListener() {

		/** 表示已经开始录音 */
		public void onBeginOfSpeech() {

			if (mCallback != null)
				mCallback.onBeginOfSpeech(mSndId);

		}

		/**
		 * 表示评测已取消
		 */
		public void onCancel() {

			if (mCallback != null)
				mCallback.onCancel();
		}

		/** 
		 * 评测结束，错误码通过此回调接口返回
		 */
		public void onEnd(SpeechError error) {

			if (mCallback != null) {
				SpeechRecordError ERecordError = null;

				// An engine error wins; with no error and no result, app error 1001 is reported;
				// otherwise onEnd receives null.
				if (error != null) {
					Log.i("record", "errorcode::" + error.getErrorCode()
							+ ",desc::" + error.getErrorDescription());
					ERecordError = SpeechRecordError.analyseError(error);

				} else if (!mHasResult)// 返回结果为空
				{
					ERecordError = SpeechRecordError
							.analyseAppError(1001);
				}

				mCallback.onEnd(ERecordError);
			}

			// Cleared so the next session starts with no result recorded.
			mHasResult = false;
		}

		/** 表示录音结束 */
		public void onEndOfSpeech() {

			if (mCallback != null)
				mCallback.onEndOfSpeech();
		}

		/**
		 * @param result
		 *            评测结果
		 * @param isLast
		 *            是否为最后一次返回的结果
		 */
		public void onResults(String result, boolean isLast) {
			// The parser is chosen from the current mEvalParam on every result.
			ISEResultParser ERParser = getResultParser();

			// A result containing ">\n," at a position past 0 is treated as comma-separated XML
			// fragments, and each fragment whose root is Data becomes a status event; otherwise
			// the whole string is one document, and an xml_result root yields a score.
			int nIndex = result.indexOf(">\n,");

			if (nIndex > 0) {
				String[] strarry = result.split(",");

				for (String s : strarry) {
					if (!TextUtils.isEmpty(s)) {
						Element ele = ERParser.buildElement(s);
						if (ele != null) {
							if (ele.getNodeName().equals("Data")) {
								SEResultParserEn.ResultStatus ret = ERParser
										.parserCallbackData(ele);
								if (ret != null)
									onEvent(ret);
							}
						}

					}
				}
			} else {
				Element ele = ERParser.buildElement(result);

				// An unparseable single result returns early, so onAllResult is skipped and
				// mHasResult is left unchanged.
				if (null == ele)
					return;

				if (ele.getNodeName().equals("xml_result")) {
					Object obj = ERParser.paresSEE50EvalResult(ele);
					if (obj != null) {
						// 评分
						onEvalScore(mSndId, obj);
					}
				}

			}

			if (mCallback != null)
				mCallback.onAllResult(result, isLast);

			// Marks that a result arrived, so onEnd and the CHECK_RESULT_ID handler do not report
			// error 1001.
			mHasResult = true;

		}

		/** 音量和数据通知 */
		/**
		 * @param buffer
		 *            录音数据
		 */
		public void onBufferReceived(byte[] buffer) {
			int nVolume = PackageUtils.jni_getAudioLevel(buffer, buffer.length);

			if (mCallback != null)
				mCallback.onVolumeChanged(nVolume);

			// Relies on startEval having opened the capture file.
			mWavFile.writePcmFile(buffer, buffer.length);
		}

	};

	/**
	 * Message codes handled by mHandler.
	 */
	public static final int SHOW_TIP_ID = 1;
	public static final int CHECK_RESULT_ID = 2;

	public static final String ENT_ENGLISH = "en";

	public static final String SURL = "http://gz.voicecloud.cn:80/index.htm";

	private Context mContext = null;
	private EvalParamType mEvalParam = null;
	private SpeechEvaluater mSpeechEvaluater = null;
	private String mInitParams = "";

	private String mEvalText = "";
	private IAiETCallback mCallback = null;
	private boolean mMcsLogger = true;

	private WavFile mWavFile = null;
	private String mSndId = "";
	private String mApp_id = "";

	private String mUserName = "demo_user";
	private String mPassword = "YOUR_PASSWORD";

	private String mGlobalName = "";

	private Toast mToast = null;
	private Handler mHandler = null;

	private boolean mHasResult = false;

	public static ByteArrayOutputStream baos = null;

	public McsInputImpl(Context con, String app_id, String username) {
		mContext = con;
		mGlobalName = username;
		mApp_id = app_id;

		// Capture goes to this.wav in a "Newest" folder under the temp path, created here if
		// absent.
		String path = GlobalVariable.getELPTempPath() + "Newest";
		File tmpFile = new File(path);

		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		mPcmFilePath = path + File.separator + "this.wav";
		mWavFile = new WavFile();
		mWavFile.setPcmPath(mPcmFilePath);

		if (mMcsLogger) {
			Setting.saveLogFile(Setting.LOG_LEVEL.all, "/sdcard/mcs.log");
		}

		mToast = Toast.makeText(con, "", Toast.LENGTH_LONG);
		// Bound to the main looper, so tips posted from the download thread are shown on the UI
		// thread.
		mHandler = new Handler(con.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_TIP_ID:
					mToast.setText(msg.obj.toString());
					mToast.show();
					break;
				case CHECK_RESULT_ID:// 超时处理
				{
					// With no result yet, the session ends with app error 1001; otherwise the flag
					// is reset for the next check.
					if (!mHasResult) {
						if (mCallback != null) {
							SpeechRecordError ERecordError = SpeechRecordError
									.analyseAppError(1001);
							mCallback.onEnd(ERecordError);
						}
					} else {
						mHasResult = false;
					}
				}
					break;
				}
			}

		};

		// Runs with the default credentials, because setUser cannot have been called yet.
		login();
	}

	public void setCallback(IAiETCallback mIAiETCallback) {
		mCallback = mIAiETCallback;
	}

	/**
	 * Creates the evaluator only once; startEval uses it without a null check, so this must run
	 * first.
	 */
	public void loadEngine() {
		if (null == mSpeechEvaluater) {
			login();
			mSpeechEvaluater = SpeechEvaluater.createEvaluater(mContext);
		}
	}

	public void releaseEngine() {

		if (null != mSpeechEvaluater) {
			mSpeechEvaluater.destroy();
			mSpeechEvaluater = null;
		}

	}

	private void login() {
		// Login is skipped while already logged in, so credentials changed by setUser take effect
		// only on a later login.
		if (SpeechUser.getUser().getLoginState() != SpeechUser.Login_State.Logined) {

			mInitParams = "appid=" + mApp_id
					+ ",surl=http://gz.voicecloud.cn:80/index.htm, "
					+ "besturl_search=0, max_text_size=10240";

			SpeechUser.getUser().login(mContext, mUserName, mPassword,
					mInitParams, null);
		}
	}

	/**
	 * 使用默认评测参数开始评测
	 */
	public boolean startEval(String plainText) {
		mEvalParam = new EvalParamType();
		return startEval(mEvalParam, plainText);
	}

	/**
	 * Builds two strings: evaluating carries the tracking options, and params carries comma-joined
	 * session options sent through setParameter.
	 */
	public boolean startEval(EvalParamType evalParam, String evalText) {
		mEvalParam = evalParam;
		mHasResult = false;
		String category = mEvalParam.EvalType.toString();
		String text = getPaper(mEvalParam.EvalType, evalText);

		// 设置文本参数
		String evaluating = " track_type=" + mEvalParam.TraceType;
		if (mEvalParam.AutoTrack)
			evaluating += ", auto_tracking=enable";

		// 设置参数
		String params = "user_name=" + mGlobalName + ",ent="
				+ mEvalParam.Ent + ",";

		if (mEvalParam.Ent.equals("cn")) {
			params += "text_bom=1, tte=utf-8,parsed=0,vad_speech_timeout=5000000,speech_timeout=1000000,sst=0,ssm=1,rst="
					+ mEvalParam.ResultType + ", vad_enable=" + mEvalParam.VadEnable;
		} else {
			params += "sst=0,ssm=1,parsed=0,vad_speech_timeout=5000000,speech_timeout=1000000,rst="
					+ mEvalParam.ResultType + ", vad_enable=" + mEvalParam.VadEnable;
		}

		// 中文单词评测时统一换行符，并以空行结尾
		if (mEvalParam.Ent.equals("cn")
				&& category.equals("read_word")) {
			// Converting CRLF to LF first and then LF to CRLF avoids doubling. For example,
			// "a\r\nb\n" becomes "a\r\nb\r\n", and one more CRLF is then appended to end with a
			// blank line.
			text = text.replaceAll("\r\n", "\n");
			text = text.replaceAll("\n", "\r\n");
			boolean bo = text.endsWith("\r\n\r\n");
			if (!bo && text.endsWith("\r\n")) {
				text += "\r\n";
			} else if (!bo) {
				text += "\r\n\r\n";
			}
		}

		// Both VAD limits are raised to at least 5000. For example, VadEos 3000 sends
		// vad_eos=5000, while 8000 is sent unchanged.
		if (mEvalParam.VadEnable != 0) {
			if (mEvalParam.VadEos < 5000) {
				params += ",vad_eos=5000";
			} else {
				params += ",vad_eos=" + mEvalParam.VadEos;
			}

			if (mEvalParam.VadBos < 5000) {
				params += ",vad_bos=5000";
			} else {
				params += ",vad_bos=" + mEvalParam.VadBos;
			}
		}

		// snd_id is sent only when non-empty, but mSndId is still copied for the begin and score
		// callbacks.
		if (!TextUtils.isEmpty(mEvalParam.SndId)) {
			params += ", snd_id=" + mEvalParam.SndId;
		}

		params += ", category=" + category;

		mSndId = mEvalParam.SndId;

		mEvalText = text;

		// Opened before starting, so onBufferReceived has a file to write to.
		mWavFile.openPcmFile();

		mSpeechEvaluater.setParameter("params", params);

		mSpeechEvaluater.startEvaluating(mEvaluaterListener, evaluating, null,
				text.toString());

		return true;
	}

	/**
	 * 停止评测并返回评测结果
	 */
	public boolean stopEval() {
		// stopEvaluating keeps the pending result, whereas terminateEval calls cancel to drop it;
		// both close the capture file.
		if (null != mSpeechEvaluater) {
			mSpeechEvaluater.stopEvaluating();
		}

		mWavFile.closePcmFile();

		return true;
	}

	/**
	 * 结束评测，放弃评测结果
	 */
	public boolean terminateEval() {
		if (null != mSpeechEvaluater) {
			mSpeechEvaluater.cancel();
		}

		mWavFile.closePcmFile();

		return true;
	}

	/**
	 * 获取当前评测的文本
	 */
	public String getETText() {
		return mEvalText;
	}

	/**
	 * 停止录音
	 */
	public boolean stopAudioRecord() {

		return false;
	}

	/**
	 * 获取评测过程中相关事件
	 */
	public void onEvent(SEResultParserEn.ResultStatus evalReturnCode) {

		if (mCallback != null)
			mCallback.onEvent(evalReturnCode);

	}

	/**
	 * 获取评测结果
	 */
	public void onEvalScore(String sndid, Object evalScore) {

		if (mCallback != null)
			mCallback.onResultScore(sndid, evalScore);
	}

	/**
	 * 设置录音用户
	 */
	public void setUser(String name, String password) {
		mUserName = name;
		mPassword = password;
	}

	/**
	 * Trims the evaluation text by type. read_word gets a "[word]" header line unless it already
	 * starts with one. read_chapter loses as many leading characters as "[content]\r\n" has when
	 * that marker is found, then is cut before [keywords] or [videotime] if either appears after
	 * position 0. simple_expression is cut at [question] and topic at [lmtext], which gives an
	 * empty string at position 0.
	 */
	private String getPaper(EvalParamType.SeEvalType seEvalType, String evalText) {
		int index = -1;
		switch (seEvalType) {
		case read_word:
			if (evalText.startsWith("[word]")) {
				return evalText;
			} else {
				return "[word]\r\n" + evalText;
			}
		case read_chapter:
			index = evalText.indexOf("[content]\r\n");
			if (index >= 0) {
				evalText = evalText.substring("[content]\r\n".length(),
						evalText.length());
			}
			index = evalText.indexOf("[keywords]");
			if (index > 0) {
				return evalText.substring(0, index);
			}
			index = evalText.indexOf("[videotime]\r\n");
			if (index > 0) {
				return evalText.substring(0, index);
			}
			break;
		case simple_expression:
			index = evalText.indexOf("[question]\r\n");
			if (index >= 0) {
				return evalText.substring(0, index);
			}
			break;
		case topic:
			index = evalText.indexOf("[lmtext]\r\n");
			if (index >= 0) {
				return evalText.substring(0, index);
			}
			break;
		default:
			break;

		}
		return evalText;
	}

	private void showTip(final String str) {
		// Empty tips are ignored; others go through the main-thread handler.
		if (!TextUtils.isEmpty(str)) {
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_TIP_ID, str));
		}

	}

	private ISEResultParser getResultParser() {
		ISEResultParser ERParser = null;

		// A null mEvalParam falls back to the English parser.
		if (null != mEvalParam && mEvalParam.Ent.equals("cn"))// 中文
			ERParser = new SEResultParserCn();
		else
			ERParser = new SEResultParserEn();

		return ERParser;
	}

	public String mPcmFilePath = "";

	private void log(String result) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "englishweekly_aietengine.log");

		// Deletes and recreates the file, so each call overwrites the previous log.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		FileUtils.writeString(file.getPath(), result);
	}

	/** 在后台线程下载录音 sndId，解码后写到 filePath */
	public void downloadSpeex(String sndId, String filePath, IDownloadComplete dc) {
		// dc is given to the listener constructor and also to MyRunnable, which hands it to
		// asyncDownload as the completion target.
		new Thread(new MyRunnable(new DownloadSpeechListener(sndId, filePath, dc), dc)).start();
	}

	/**
	 * Collects one recording's download through StatusCallBack and DataCallBack; the
	 * SpeechListener methods do nothing.
	 */
	public class DownloadSpeechListener implements SpeechListener {

		private String mSnid = "";
		private IDownloadComplete mListener = null;
		private String mFilePath = "";
		private boolean mHasDownload = false;
		private IDownloadComplete mComplete = null;
		private ByteArrayOutputStream mBaos = null;

		public DownloadSpeechListener(String snid, String filePath,
				IDownloadComplete listener) {
			mSnid = snid;
			mFilePath = filePath;
			mListener = listener;
		}

		public void startDownlaod() {
			mHasDownload = true;

		}

		@Override
		public void onEvent(int arg0, Bundle arg1) {

		}

		@Override
		public void onData(byte[] arg0) {

		}

		public void StatusCallBack(int err, int status, byte[] data) {
			SpeechError error = null;

			// Each listener buffers into its own mBaos, set by asyncDownload.
			// mComplete is told 0 when any data arrived and -1 when none did.
			if (mBaos.size() > 0) {
				error = writeWavFile(mBaos);
				mComplete.onEnd(0, "");
			} else
				mComplete.onEnd(-1, "");

			// A download error is reported to the evaluation callback after mComplete has already
			// been told the outcome; a decode error is reported only when its code is nonzero.
			if (err != 0) {
				mCallback.onEnd(SpeechRecordError.analyseError(err, ""));
			} else if (error != null) {
				if (error.getErrorCode() != 0) {
					mCallback.onEnd(SpeechRecordError.analyseError(error));
				}
			}
		}

		public int DataCallBack(int bytesize, byte[] buffer) {
			// Each chunk reaches mComplete before it is buffered; a buffering failure returns -1.
			mComplete.onDataCallBack(bytesize, buffer);
			try {
				mBaos.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}

		@Override
		public void onCompleted(SpeechError arg0) {

		}

		/**
		 * Must run before any status or data callback, since it sets mComplete and mBaos.
		 */
		public void asyncDownload(IDownloadComplete dc) {
			mComplete = dc;
			mBaos = new ByteArrayOutputStream();
			// The sound id is sent both as the key and as udn in the parameter string.
			String params = "sub=com,dtt=see,udn=" + mSnid + ",";
			try {
				// This listener receives the download's status and data callbacks.
				MSC.QMSPDownload(mSnid.getBytes("utf-8"),
						params.getBytes("utf-8"), DownloadSpeechListener.this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// An encoding failure is shown as a tip through the main-thread handler.
				showTip("\u95ca\u62bd\ue576\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6");
			}
		}

		// 解压
		public SpeechError writeWavFile(ByteArrayOutputStream out) {

			SpeechError error = null;

			WavFile wf = new WavFile();

			wf.setPcmPath(mFilePath);
			wf.openPcmFile();

			JniSpeexOut speexOut = new JniSpeexOut();
			int ret = JniSpeex.DecodeInit(1, speexOut);
			if (ret != 0 || speexOut.handle == 0) {
				return error;
			}

			int nPerBufferSize = 610;
			int nPerBufferOut = nPerBufferSize * 20;
			byte[] tmp_buf = new byte[nPerBufferSize];
			byte[] byCompBuf = out.toByteArray();
			int nCopyLen = 0;
			for (int i = 0; i < byCompBuf.length; i += nCopyLen) {
				nCopyLen = byCompBuf.length - i > nPerBufferSize ? nPerBufferSize
						: (byCompBuf.length - i);
				System.arraycopy(byCompBuf, i, tmp_buf, 0, nCopyLen);

				int nDecodeRet = JniSpeex.Decode(speexOut.handle, tmp_buf,
						nCopyLen, nPerBufferOut, speexOut);

				if (0 == nDecodeRet) {

					if (null != speexOut.speexdata) {
						wf.writePcmFile(speexOut.speexdata,
								speexOut.speexdata.length);
					}

				} else {
					break;
				}
			}// end of for

			wf.closePcmFile();

			JniSpeex.DecodeFini(speexOut.handle);

			return error;
		}

	}

	/**
	 * Runs asyncDownload so the download request is made off the calling thread.
	 */
	public class MyRunnable implements Runnable {

		private DownloadSpeechListener mDownloadListener = null;
		private IDownloadComplete mComplete = null;

		public MyRunnable(DownloadSpeechListener l, IDownloadComplete dc) {
			this.mDownloadListener = l;
			mComplete = dc;
		}

		@Override
		public void run() {
			mDownloadListener.asyncDownload(mComplete);
		}

	}

	/**
	 * onEnd receives 0 when data arrived and -1 when none did; onDataCallBack receives each raw
	 * chunk.
	 */
	public interface IDownloadComplete {
		public void onEnd(int retValue, String msg);

		public void onDataCallBack(int retValue, byte[] buffer);
	}

}
