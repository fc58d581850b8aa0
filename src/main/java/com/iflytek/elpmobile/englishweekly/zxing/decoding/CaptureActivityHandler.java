/*
 * Runs the scan loop on the main thread. It starts a decode thread with a DecodeHandler, starts
 * preview and asks CameraManager for one frame addressed to that thread. The decode result comes
 * back here as DECODE_SUCCEEDED or DECODE_FAILED. While in PREVIEW state, a failed frame is
 * followed at once by a request for the next one. The state field keeps late results from reaching
 * the activity after quitSynchronously.
 */
package com.iflytek.elpmobile.englishweekly.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.iflytek.elpmobile.englishweekly.zxing.activity.CaptureActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描界面的消息处理（主线程）：开始预览，把预览帧交给解码线程；解码成功交给
 * CaptureActivity.handleDecode，失败则取下一帧再试。
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * Message codes shared with DecodeHandler. DECODE and QUIT go to the decode thread; the other
	 * two come back here.
	 */
	static final int DECODE = 1;
	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;
	static final int QUIT = 4;
	static final String BARCODE_BITMAP = "barcode_bitmap";

	/**
	 * PREVIEW while frames are being requested, SUCCESS after a result was handed over, DONE after
	 * quitting.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private State state;

	/**
	 * @param decodeFormats 要识别的码制，为空时只识别二维码
	 * @param characterSet  文字编码，为空时由解码器判断
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty list falls back to QR codes only. The check also avoids EnumSet.copyOf,
		// which throws on an empty non-EnumSet collection.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
				? EnumSet.of(BarcodeFormat.QR_CODE) : EnumSet.copyOf(decodeFormats));
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new HandlerThread("DecodeThread");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, activity.getCameraManager(), hints);
		// Set to SUCCESS so the guard in restartPreviewAndDecode passes and the first frame
		// request is made.
		state = State.SUCCESS;
		activity.getCameraManager().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case DECODE_SUCCEEDED:
				// A result queued before quitting is dropped.
				if (state == State.DONE) {
					return;
				}
				state = State.SUCCESS;
				Bundle bundle = message.getData();
				Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
				activity.handleDecode((Result) message.obj, barcode);
				break;
			case DECODE_FAILED:
				// 没认出来，接着取下一帧
				if (state == State.PREVIEW) {
					// Only in PREVIEW state; once a result has been delivered, no further frames
					// are requested here.
					activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 停止预览和解码线程，最多等解码线程半秒。
	 */
	public void quitSynchronously() {
		// DONE is set first, so any message handled later on this thread is ignored. QUIT ends the
		// decode looper after the frame in hand, and the result messages still queued are then
		// removed.
		state = State.DONE;
		activity.getCameraManager().stopPreview();
		decodeHandler.sendEmptyMessage(QUIT);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
			activity.drawViewfinder();
		}
	}
}
