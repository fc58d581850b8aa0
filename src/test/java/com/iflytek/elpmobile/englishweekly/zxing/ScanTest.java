/*
 * Checks what the app does with scanned QR codes by opening CaptureActivity from the home tab and
 * feeding the shadow camera a synthetic preview frame. scan fires the preview's surface callbacks
 * so that CameraManager's static sCamera gets set. It then reads that camera by reflection and
 * sends it one frame that frame builds at the camera's preview size. Each test then waits for the
 * outcome: a paper opens its content after subscribing, a book opens listening, and another type
 * or a foreign code closes the scanner. RankTest.start and RankTest.register supply the home
 * screen and a user.
 */
package com.iflytek.elpmobile.englishweekly.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.UserCollectionTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.integral.RankTest;
import com.iflytek.elpmobile.englishweekly.ui.ListenActivity;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperContentActivity;
import com.iflytek.elpmobile.englishweekly.zxing.activity.CaptureActivity;
import com.iflytek.elpmobile.englishweekly.zxing.camera.CameraManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scanning a printed paper's QR code from the home tab, with the shadow camera showing the code. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private final AppDriver app = new AppDriver();

	@Test
	public void aPapersCodeOpensItsContentAfterSubscribing() throws Exception {
		// The paper flow needs a logged-in user, so this test registers one; the others start with
		// null.
		String me = RankTest.register("scan");
		scan(RankTest.start(app, me), "http://app.example/paper?id=210101");
		// Waits for a dialog that has a right button, and clicking that button subscribes.
		assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right) != null, 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick(); // 订阅
		PaperContentActivity content = app.runUntil(PaperContentActivity.class, 5000);
		// The scanned id 210101 must open paper 2101, and the collection table must hold 21 for
		// this user.
		assertEquals("2101", ((PaperInfo) content.getIntent().getSerializableExtra("paperInfo")).getPaperId());
		assertTrue(((UserCollectionTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2))
				.getTableManager("userCollection")).hasCollected(UserInfo.getInstance().getUserId(), "21"));
		// Subscribing must also broadcast a launcher shortcut install request.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
	}

	@Test
	public void aBooksCodeOpensListening() throws Exception {
		scan(RankTest.start(app, null), "http://app.example/book?t=bk&id=3101");
		ListenActivity listen = app.runUntil(ListenActivity.class, 5000);
		assertNotNull(listen.getIntent().getSerializableExtra("bundle_resource"));
	}

	@Test
	public void aCodeOfAnotherResourceTypeClosesTheScanner() throws Exception {
		// A code of another resource type only closes the scanner, and no other screen is
		// expected.
		CaptureActivity capture = scan(RankTest.start(app, null), "http://app.example/topic?t=ht&id=210101");
		assertTrue(app.runUntil(capture::isFinishing, 3000));
	}

	@Test
	public void aForeignCodeIsRefused() throws Exception {
		CaptureActivity capture = scan(RankTest.start(app, null), "http://www.example.org/hello");
		assertTrue(app.runUntil(capture::isFinishing, 3000));
		// A code from outside the app is refused with a toast as the scanner closes.
		assertEquals("亲，您扫描的不是掌上周报二维码~", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the home tab's scan button, lets the preview surface appear and shows the code to the camera. */
	private CaptureActivity scan(MainActivity main, String text) throws Exception {
		main.findViewById(R.id.homepage_scan).performClick();
		CaptureActivity capture = app.runUntil(CaptureActivity.class, 2000);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// The fake holder never creates a surface on its own, so each registered callback is told
		// the surface exists, which sets up the camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is read by reflection from CameraManager's static field. This only works
		// after surfaceCreated has run; otherwise get returns null and the next line fails.
		Field field = CameraManager.class.getDeclaredField("sCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(null);
		// The frame is built at the camera's preview size, so the decoder reads the bytes with the
		// right row length.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		return capture;
	}

	/** An NV21 preview frame: white, with the QR code drawn black in its middle. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// The code is requested at half the frame height on each side; for example, a 640x480
		// preview asks for a 240x240 code.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h / 2, h / 2);
		// NV21 stores a full-size luminance plane followed by interleaved chroma at a quarter of
		// that size, so it needs w*h*3/2 bytes; 640x480 gives 460800.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Luminance 255 is white and chroma 128 is neutral, so the frame starts as plain white.
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		// Centres the code; for example, (640 - 240) / 2 = 200 from the left and (480 - 240) / 2 =
		// 120 from the top.
		int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Only dark modules are written, as luminance 0 in the Y plane, each at row
					// (top + y) times the frame width plus column left + x.
					nv21[(top + y) * w + left + x] = 0;
				}
			}
		}
		return nv21;
	}
}
