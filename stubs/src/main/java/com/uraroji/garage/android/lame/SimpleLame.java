package com.uraroji.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the native LAME binding com.uraroji.garage.android.lame.SimpleLame (libmp3lame
 * through JNI). It hands on to jump3r, a pure-Java port of LAME, with the same calls: init opens
 * one encoder (16-bit PCM in, CBR MP3 out), encode/flush return the MP3 bytes written, close
 * ends it. As in the native binding, the input has outChannel channels: the right buffer is
 * used only for two channels.
 */
public class SimpleLame {

	private static LameEncoder encoder;
	private static int channels;

	public static synchronized void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
		close();
		channels = outChannel;
		AudioFormat source = new AudioFormat(inSamplerate, 16, outChannel, true, false);
		int mode = outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO;
		encoder = new LameEncoder(source, outBitrate, mode, LameEncoder.QUALITY_MIDDLE, false);
		// Sets the output rate too (else LAME picks its own for the bit rate).
		encoder.setFormat(source, new AudioFormat(outSamplerate, 16, outChannel, true, false));
	}

	/** Encodes samples (per channel) of 16-bit PCM into mp3buf; returns the MP3 bytes written. */
	public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
		byte[] pcm = new byte[samples * channels * 2];
		int p = 0;
		for (int i = 0; i < samples; i++) {
			p = putSample(pcm, p, bufferLeft[i]);
			if (channels == 2) {
				p = putSample(pcm, p, bufferRight[i]);
			}
		}
		return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
	}

	/** Writes the encoder's last frames into mp3buf; returns the bytes written. */
	public static synchronized int flush(byte[] mp3buf) {
		return encoder.encodeFinish(mp3buf);
	}

	public static synchronized void close() {
		if (encoder != null) {
			encoder.close();
			encoder = null;
		}
	}

	private static int putSample(byte[] pcm, int p, short sample) {
		pcm[p] = (byte) sample;
		pcm[p + 1] = (byte) (sample >> 8);
		return p + 2;
	}
}
