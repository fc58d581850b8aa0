package com.iflytek.cloud.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.msc.MSC;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the speech-evaluation SDK's evaluater (outside code, not shipped with the app).
 * startEvaluating records 16 kHz mono 16-bit PCM through AudioRecord on a worker thread and hands
 * each 100 ms chunk to onBufferReceived (the app takes the volume from it). The session ends on
 * stopEvaluating() or, with vad_enable=1, after vad_bos ms without speech or vad_eos ms of silence
 * after speech; then onEndOfSpeech, onResults(xml, true) with the recording scored against the
 * reference text (see EvalResultBuilder) and onEnd(null) follow, and the recording is kept under
 * snd_id for MSC.QMSPDownload. cancel() ends the session without a result and calls onCancel().
 * Every listener call is made on the main thread; results come after stopEvaluating() returns.
 */
public class SpeechEvaluater {

	/** The shared user has not logged in (SpeechUser.login). */
	static final int ERROR_NOT_LOGGED_IN = 10111;
	/** Error code of the stand-in: the microphone could not be opened or read. */
	static final int ERROR_RECORD = 30001;

	private static final int SAMPLE_RATE = 16000;
	private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;
	private static final int CHUNK_BYTES = BYTES_PER_MS * 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String params = "";
	private Session session;

	public static SpeechEvaluater createEvaluater(Context context) {
		return new SpeechEvaluater();
	}

	/** Only "params" is read: comma-separated key=value pairs. */
	public void setParameter(String key, String value) {
		if ("params".equals(key)) {
			params = value;
		}
	}

	/**
	 * Starts a session (a running one is dropped without callbacks). evaluating holds more
	 * key=value pairs; text is the reference text, with optional header lines such as "[content]".
	 */
	public void startEvaluating(EvaluaterListener listener, String evaluating, String grammar, String text) {
		if (session != null) {
			session.discard();
		}
		Map<String, String> p = parse(params + "," + evaluating);
		session = new Session(listener, p, text == null ? "" : text);
		if (SpeechUser.getUser().getLoginState() != SpeechUser.Login_State.Logined) {
			session.fail(new SpeechError(ERROR_NOT_LOGGED_IN, "evaluation engine not logged in"));
		} else {
			session.start();
		}
	}

	/** Ends the recording; the result follows on the main thread. */
	public void stopEvaluating() {
		if (session != null) {
			session.finishNow();
		}
	}

	public void cancel() {
		if (session != null) {
			session.cancel();
		}
	}

	public void destroy() {
		if (session != null) {
			session.discard();
			session = null;
		}
	}

	private static Map<String, String> parse(String all) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : all.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return map;
	}

	private static int intParam(Map<String, String> p, String key, int def) {
		try {
			return p.containsKey(key) ? Integer.parseInt(p.get(key)) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** One evaluation. done is read and written on the main thread only. */
	private class Session {
		private final EvaluaterListener listener;
		private final String category;
		private final String sndId;
		private final boolean vad;
		private final int vadBos;
		private final int vadEos;
		private final String text;
		private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		private final ConcurrentLinkedQueue<byte[]> pending = new ConcurrentLinkedQueue<byte[]>();
		private final Runnable drainTask = new Runnable() {
			public void run() {
				drain();
			}
		};
		private volatile boolean running;
		private Thread worker;
		private boolean done;

		Session(EvaluaterListener listener, Map<String, String> p, String text) {
			this.listener = listener;
			this.category = p.containsKey("category") ? p.get("category") : "read_chapter";
			this.sndId = p.containsKey("snd_id") ? p.get("snd_id") : "";
			this.vad = intParam(p, "vad_enable", 0) != 0;
			this.vadBos = intParam(p, "vad_bos", 5000);
			this.vadEos = intParam(p, "vad_eos", 5000);
			this.text = text;
		}

		void start() {
			running = true;
			worker = new Thread(new Runnable() {
				public void run() {
					record();
				}
			}, "SpeechEvaluater");
			worker.start();
		}

		/** Worker thread: records until stopped or, with VAD, until the speech is over. */
		private void record() {
			AudioRecord recorder = null;
			try {
				int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK_BYTES * 4));
				if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
					throw new IllegalStateException("recorder not initialised");
				}
				recorder.startRecording();
			} catch (RuntimeException e) {
				if (recorder != null) {
					recorder.release();
				}
				fail(new SpeechError(ERROR_RECORD, "cannot record: " + e.getMessage()));
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					if (!done) {
						listener.onBeginOfSpeech();
					}
				}
			});

			byte[] buf = new byte[CHUNK_BYTES];
			long startNanos = System.nanoTime();
			long recordedBytes = 0;
			long lastVoiceMs = -1;
			boolean endedBySilence = false;
			boolean readError = false;
			while (running) {
				int n = recorder.read(buf, 0, buf.length);
				if (n < 0) {
					readError = true;
					break;
				}
				byte[] chunk = new byte[n];
				System.arraycopy(buf, 0, chunk, 0, n);
				synchronized (pcm) {
					pcm.write(chunk, 0, n);
				}
				pending.add(chunk);
				handler.post(drainTask);

				recordedBytes += n;
				long recordedMs = recordedBytes / BYTES_PER_MS;
				if (EvalResultBuilder.isVoiced(chunk, 0, n)) {
					lastVoiceMs = recordedMs;
				}
				if (vad && (lastVoiceMs < 0 ? recordedMs >= vadBos : recordedMs - lastVoiceMs >= vadEos)) {
					endedBySilence = true;
					break;
				}
				// A read returns at the pace of the microphone; keep that pace when it returns at once.
				long aheadMs = recordedMs - (System.nanoTime() - startNanos) / 1000000;
				if (aheadMs > 0 || n == 0) {
					try {
						Thread.sleep(Math.max(aheadMs, 10));
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			recorder.stop();
			recorder.release();
			if (readError) {
				fail(new SpeechError(ERROR_RECORD, "recording failed"));
			} else if (endedBySilence) {
				handler.post(new Runnable() {
					public void run() {
						finish();
					}
				});
			}
		}

		/** Main thread: hands on the chunks recorded so far. */
		private void drain() {
			byte[] chunk;
			while ((chunk = pending.poll()) != null) {
				if (!done) {
					listener.onBufferReceived(chunk);
				}
			}
		}

		private void stopRecording() {
			running = false;
			if (worker != null && worker != Thread.currentThread()) {
				try {
					worker.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		void finishNow() {
			if (done) {
				return;
			}
			stopRecording();
			// The chunks go out now, before the caller closes its own copy of the recording.
			drain();
			handler.post(new Runnable() {
				public void run() {
					finish();
				}
			});
		}

		private void finish() {
			if (done) {
				return;
			}
			drain();
			done = true;
			listener.onEndOfSpeech();
			byte[] audio;
			synchronized (pcm) {
				audio = pcm.toByteArray();
			}
			if (sndId.length() > 0) {
				MSC.storeRecording(sndId, audio);
			}
			listener.onResults(EvalResultBuilder.build(category, text, audio), true);
			listener.onEnd(null);
		}

		void cancel() {
			if (done) {
				return;
			}
			done = true;
			stopRecording();
			pending.clear();
			listener.onCancel();
		}

		/** Ends without any callback. */
		void discard() {
			done = true;
			stopRecording();
			pending.clear();
		}

		void fail(final SpeechError error) {
			running = false;
			handler.post(new Runnable() {
				public void run() {
					if (!done) {
						done = true;
						listener.onEnd(error);
					}
				}
			});
		}
	}
}
