/*
 * Drives the camera for barcode scanning: openDriver opens and configures it, startPreview starts
 * the picture, and each requestPreviewFrame hands one NV21 frame to a Handler. getFramingRect and
 * buildLuminanceSource turn the on-screen square into a crop of that frame for decoding. Every
 * read or write of the static state holds the CameraManager.class lock, including the frame and
 * focus callbacks. The expected order is openDriver, startPreview, repeated requestPreviewFrame,
 * stopPreview, closeDriver. A frame request made while not previewing is ignored. In plain
 * auto-focus mode, a runnable on the main looper asks for focus again every two seconds while
 * preview runs.
 */
package com.iflytek.elpmobile.englishweekly.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理：打开/关闭摄像头、预览、取预览帧，以及屏幕上的取景框。
 * 静态的 init/get() 和 new CameraManager(ctx) 得到的对象共用同一份摄像头状态，
 * 所以取景框总是来自真正打开了摄像头的那一份。
 */
public final class CameraManager {

	/**
	 * Bounds on the framing square's side, in pixels. The side is still capped by the screen's
	 * short side, so on a screen narrower than 240 the square fills that side.
	 */
	private static final int MIN_FRAME_SIZE = 240;
	private static final int MAX_FRAME_SIZE = 675;
	/** 只支持自动对焦（不支持连续对焦）时，每隔这么久重新对焦一次 */
	private static final long AUTO_FOCUS_INTERVAL = 2000L;

	/**
	 * Set once by init; get() returns null before init has run.
	 */
	private static CameraManager sCameraManager;

	// 共用的状态
	private static Camera sCamera;
	/**
	 * Screen size in pixels, read once by getScreen and then cached. It is never refreshed, so a
	 * later rotation keeps the first reading.
	 */
	private static Point sScreen;
	/**
	 * Chosen preview size in the camera's landscape orientation. It is null until configure
	 * succeeds, and while it is null getFramingRectInPreview returns null.
	 */
	private static Point sPreview;
	/**
	 * True when the screen was taller than wide at configure time. The display is then turned 90
	 * degrees and frame coordinates are mapped with the axes swapped.
	 */
	private static boolean sRotated;
	private static boolean sPreviewing;
	private static boolean sAutoFocus;
	/**
	 * Target of the next one-shot frame. It is cleared after one delivery and by stopPreview, so
	 * each frame needs a new request.
	 */
	private static Handler sPreviewHandler;
	private static int sPreviewMessage;
	/**
	 * Main-looper handler for the focus loop; it exists only while the camera is open.
	 */
	private static Handler sFocusHandler;

	private final Context context;

	public static void init(Context context) {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return sCameraManager;
	}

	public CameraManager(Context context) {
		// Keeps the application context where one exists, so the shared static state holds no
		// reference to an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 打开摄像头并把预览显示到 holder 上。摄像头不存在时抛 IOException，被占用或没有权限时
	 * 抛 RuntimeException。
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		synchronized (CameraManager.class) {
			if (sCamera == null) {
				// Camera.open() opens the first back-facing camera and returns null when there is
				// none.
				Camera camera = Camera.open();
				if (camera == null) {
					throw new IOException("no camera");
				}
				// If attaching the surface or setting parameters fails, the camera is released
				// before the exception is rethrown, so it does not stay locked. sCamera stays
				// null, so a later openDriver tries again.
				try {
					camera.setPreviewDisplay(holder);
					configure(camera);
				} catch (IOException | RuntimeException e) {
					camera.release();
					throw e;
				}
				sCamera = camera;
				sFocusHandler = new Handler(Looper.getMainLooper());
			}
		}
	}

	public void closeDriver() {
		synchronized (CameraManager.class) {
			if (sCamera != null) {
				// Stops the preview first, so the focus runnable and the frame target are cleared
				// before the camera is released.
				stopPreview();
				sCamera.release();
				sCamera = null;
				sFocusHandler = null;
			}
		}
	}

	public void startPreview() {
		synchronized (CameraManager.class) {
			if (sCamera != null && !sPreviewing) {
				sCamera.startPreview();
				sPreviewing = true;
				// Continuous focus needs no help, so only plain auto mode starts the periodic
				// focus loop.
				if (sAutoFocus) {
					sFocusHandler.post(AUTO_FOCUS);
				}
			}
		}
	}

	public void stopPreview() {
		synchronized (CameraManager.class) {
			// The focus runnable and the frame target are cleared even when preview is not
			// running, so a frame that arrives later is dropped by the callback.
			if (sFocusHandler != null) {
				sFocusHandler.removeCallbacks(AUTO_FOCUS);
			}
			sPreviewHandler = null;
			if (sCamera != null && sPreviewing) {
				sCamera.setOneShotPreviewCallback(null);
				sCamera.stopPreview();
				sPreviewing = false;
			}
		}
	}

	/**
	 * 取下一帧预览，送给 handler 的 message：arg1/arg2 为预览宽高，obj 为 NV21 数据。
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		synchronized (CameraManager.class) {
			if (sCamera != null && sPreviewing) {
				sPreviewHandler = handler;
				sPreviewMessage = message;
				// A one-shot callback delivers a single frame. The decode loop in
				// CaptureActivityHandler calls this again after each failed attempt.
				sCamera.setOneShotPreviewCallback(PREVIEW_CALLBACK);
			}
		}
	}

	/**
	 * 屏幕上的取景框：居中的正方形，边长为屏幕短边的 5/8（240 到 675 像素之间）。
	 */
	public Rect getFramingRect() {
		synchronized (CameraManager.class) {
			Point screen = getScreen();
			int shortSide = Math.min(screen.x, screen.y);
			// Example: on a 1080x1920 screen the short side is 1080 and 5/8 of it is 675, which
			// lies within 240..675. The square is 675 px with left 202 and top 622.
			int size = Math.min(shortSide, Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, shortSide * 5 / 8)));
			int left = (screen.x - size) / 2;
			int top = (screen.y - size) / 2;
			return new Rect(left, top, left + size, top + size);
		}
	}

	/**
	 * 取景框在预览帧里的位置。竖屏时预览画面转了 90 度，屏幕的纵向对应帧的横向。
	 */
	Rect getFramingRectInPreview() {
		synchronized (CameraManager.class) {
			if (sPreview == null) {
				return null;
			}
			Rect rect = getFramingRect();
			Point screen = getScreen();
			Rect r;
			// In portrait, screen y runs along preview x, and screen x runs backwards along
			// preview y. Example: screen 1080x1920, preview 1920x1080 and rect (202,622,877,1297)
			// map to (622,203,1297,878).
			if (sRotated) {
				r = new Rect(rect.top * sPreview.x / screen.y, (screen.x - rect.right) * sPreview.y / screen.x,
						rect.bottom * sPreview.x / screen.y, (screen.x - rect.left) * sPreview.y / screen.x);
			} else {
				r = new Rect(rect.left * sPreview.x / screen.x, rect.top * sPreview.y / screen.y,
						rect.right * sPreview.x / screen.x, rect.bottom * sPreview.y / screen.y);
			}
			// Clips the crop to the frame, so rounding or an aspect ratio that differs from the
			// screen cannot reach outside the data.
			r.intersect(0, 0, sPreview.x, sPreview.y);
			return r;
		}
	}

	/**
	 * 只取预览帧中取景框里的部分去解码。
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Returns null when no preview size is known or the crop is empty; DecodeHandler then
		// reports the frame as failed.
		Rect rect = getFramingRectInPreview();
		if (rect == null || rect.isEmpty()) {
			return null;
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	/**
	 * Not synchronized itself. Every caller already holds the class lock, or runs from openDriver
	 * while it holds the lock.
	 */
	private Point getScreen() {
		if (sScreen == null) {
			sScreen = new Point();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(sScreen);
		}
		return sScreen;
	}

	/**
	 * 选和屏幕（按横屏算）最接近的预览尺寸；竖屏时预览转 90 度显示；能连续对焦就连续对焦。
	 */
	private void configure(Camera camera) {
		Point screen = getScreen();
		sRotated = screen.x < screen.y;
		// Preview sizes are listed in landscape, so the target is long side by short side whatever
		// the screen orientation.
		int wantW = Math.max(screen.x, screen.y);
		int wantH = Math.min(screen.x, screen.y);
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				// The distance is the sum of the width and height differences. Strict less-than
				// keeps the camera's default on ties. Example: for a 1920x1080 target, 1920x1088
				// (distance 8) beats 1280x720 (distance 1000).
				if (Math.abs(s.width - wantW) + Math.abs(s.height - wantH)
						< Math.abs(best.width - wantW) + Math.abs(best.height - wantH)) {
					best = s;
				}
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Reset on every configure, so the focus mode of an earlier camera does not carry over.
		sAutoFocus = false;
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			sAutoFocus = true;
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(sRotated ? 90 : 0);
		// Recorded only after setParameters succeeds, so a failing configure leaves the previous
		// preview size in place.
		sPreview = new Point(best.width, best.height);
	}

	/**
	 * Takes and clears the target under the lock, then sends the message outside the lock. arg1
	 * and arg2 carry the preview size, which the decoder uses as the frame's width and height.
	 */
	private static final Camera.PreviewCallback PREVIEW_CALLBACK = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler;
			int message;
			Point preview;
			synchronized (CameraManager.class) {
				handler = sPreviewHandler;
				message = sPreviewMessage;
				preview = sPreview;
				sPreviewHandler = null;
			}
			if (handler != null && preview != null) {
				handler.obtainMessage(message, preview.x, preview.y, data).sendToTarget();
			}
		}
	};

	/**
	 * Each run makes one focus request, and its callback schedules the next run two seconds later,
	 * so only one request is pending at a time. The loop ends by itself once the camera is closed
	 * or preview stops.
	 */
	private static final Runnable AUTO_FOCUS = new Runnable() {
		@Override
		public void run() {
			synchronized (CameraManager.class) {
				if (sCamera == null || !sPreviewing) {
					return;
				}
				try {
					sCamera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							synchronized (CameraManager.class) {
								if (sFocusHandler != null) {
									sFocusHandler.postDelayed(AUTO_FOCUS, AUTO_FOCUS_INTERVAL);
								}
							}
						}
					});
				} catch (RuntimeException e) {
					// 对焦失败不影响扫描，稍后再试
					sFocusHandler.postDelayed(AUTO_FOCUS, AUTO_FOCUS_INTERVAL);
				}
			}
		}
	};
}
