/*
 * Runs on the decode thread's looper. Each DECODE message carries one NV21 frame and its size. The
 * frame is cropped to the framing square by CameraManager, binarized and passed to a
 * MultiFormatReader set up with the hints. Every frame gets exactly one reply to the result
 * handler: DECODE_SUCCEEDED with the Result and a thumbnail, or DECODE_FAILED. QUIT ends the
 * looper and so the thread.
 */
package com.iflytek.elpmobile.englishweekly.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.iflytek.elpmobile.englishweekly.zxing.camera.CameraManager;

import java.util.Map;

/**
 * 解码线程上的消息处理：把一帧预览（取景框内的部分）交给 zxing 解码，结果发回 CaptureActivityHandler。
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	private final CameraManager cameraManager;
	/**
	 * One reader per handler, used only on the decode thread. decodeWithState reuses the hints set
	 * in the constructor instead of taking new ones.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler resultHandler, CameraManager cameraManager, Map<DecodeHintType, Object> hints) {
		super(looper);
		this.resultHandler = resultHandler;
		this.cameraManager = cameraManager;
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case CaptureActivityHandler.DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case CaptureActivityHandler.QUIT:
				// This runs on the decode thread, so myLooper() is that thread's looper.
				Looper.myLooper().quit();
				break;
			default:
				break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// A null source, meaning no preview size or an empty crop, counts as a failed frame.
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		if (source != null) {
			try {
				rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// 这一帧里没有可识别的码
			} finally {
				// Clears the reader's per-decode state before the next frame, whether or not this
				// one decoded.
				reader.reset();
			}
		}
		if (rawResult != null) {
			Message message = Message.obtain(resultHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
			Bundle bundle = new Bundle();
			// Grayscale thumbnail of the cropped area, attached under BARCODE_BITMAP for the
			// activity.
			bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			// Also sent when decoding threw, so the main thread can request the next frame.
			Message.obtain(resultHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
