/*
 * Writes recorded PCM into a RIFF/WAVE file through a RandomAccessFile. openPcmFile truncates the
 * file and writes an empty header. Each writePcmFile appends after the existing data and rewrites
 * the header with the new length. closePcmFile releases the file. A failed open leaves no file
 * handle, so later writes are ignored.
 */
package com.iflytek.elpmobile.weeklyframework.engines.impl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 把录音数据（16kHz、16位、单声道 PCM）写成 WAV 文件。44 字节的文件头在每次写入后更新长度，
 * 所以文件在关闭前也能播放。
 */
class WavFile {

	private static final int HEADER_SIZE = 44;
	private static final int SAMPLE_RATE = 16000;

	private String mPcmPath = "";
	private RandomAccessFile mFile = null;
	private int mDataLength = 0;

	public void setPcmPath(String path) {
		mPcmPath = path;
	}

	/**
	 * 重新建立文件（原有内容被清空）。上一个未关闭的文件先关闭。
	 */
	public void openPcmFile() {
		closePcmFile();
		try {
			File file = new File(mPcmPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			mFile = new RandomAccessFile(file, "rw");
			mFile.setLength(0);
			mDataLength = 0;
			writeHeader();
		} catch (IOException e) {
			e.printStackTrace();
			closePcmFile();
		}
	}

	/**
	 * 文件没有打开时不写。
	 */
	public void writePcmFile(byte[] data, int length) {
		if (mFile == null) {
			return;
		}
		try {
			// Seeking to header plus data written so far appends the block; writeHeader had left
			// the pointer at byte 44.
			mFile.seek(HEADER_SIZE + mDataLength);
			mFile.write(data, 0, length);
			mDataLength += length;
			writeHeader();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closePcmFile() {
		if (mFile != null) {
			try {
				mFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mFile = null;
		}
	}

	private void writeHeader() throws IOException {
		ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF chunk size is the file size minus 8, that is 36 header bytes plus the data. For
		// example, 32000 data bytes give 32036.
		header.put("RIFF".getBytes("US-ASCII")).putInt(36 + mDataLength);
		header.put("WAVE".getBytes("US-ASCII"));
		header.put("fmt ".getBytes("US-ASCII")).putInt(16);
		header.putShort((short) 1).putShort((short) 1);// PCM，单声道
		// Byte rate is the sample rate times 2 bytes per sample: 16000 × 2 = 32000.
		header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
		header.putShort((short) 2).putShort((short) 16);
		header.put("data".getBytes("US-ASCII")).putInt(mDataLength);
		mFile.seek(0);
		mFile.write(header.array());
	}
}
