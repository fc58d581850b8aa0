/*
 * Maps a kind-and-id key to a local recording file and persists the map as a tab-separated index
 * in the cache directory. Only one download is pending at a time. getPcmFile remembers its key and
 * file, savePcmCache commits it and rewrites the whole index, and cleanPcmCache discards it. Every
 * path is resolved against the directory given to setPath.
 */
package com.iflytek.elpmobile.weeklyframework.engines.impl;

import com.iflytek.elpmobile.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载过的录音的本地缓存。目录下的索引文件每行一条：类别+"|"+录音id、制表符、本地文件路径。
 * getPcmFile 为一次下载分配文件，下载成功后 savePcmCache 把它记入索引，失败时 cleanPcmCache 删掉它。
 */
public class PcmFileCache {

	private static final String INDEX_FILE = "pcm_cache.idx";

	private String mPath = "";
	private Map<String, String> mFiles = new HashMap<String, String>();
	private String mPendingKey = null;
	private String mPendingFile = null;

	public void setPath(String path) {
		mPath = path;
	}

	public void loadCache() {
		mFiles.clear();
		File index = new File(mPath, INDEX_FILE);
		if (!index.exists()) {
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(index), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// lastIndexOf lets a key contain tabs. A line with no tab, or with a tab at
				// position 0, is skipped.
				int tab = line.lastIndexOf('\t');
				if (tab > 0) {
					mFiles.put(line.substring(0, tab), line.substring(tab + 1));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeCloseable(reader);
		}
	}

	/**
	 * 返回已缓存的文件路径；没有缓存或文件已不在时返回 ""。
	 */
	public String queryPcmFile(String kind, String key) {
		String file = mFiles.get(kind + "|" + key);
		// An entry whose file was deleted stays in the map but is reported as not cached.
		if (file != null && new File(file).exists()) {
			return file;
		}
		return "";
	}

	/**
	 * 为下载分配本地文件，文件名由录音id得出。
	 */
	public String getPcmFile(String kind, String key) {
		mPendingKey = kind + "|" + key;
		// Characters other than letters, digits, '_', '.' and '-' become underscores, so kind "a
		// b" with key "x/1" gives "a_b_x_1.wav". Different ids can therefore map to the same file
		// name.
		String name = (kind + "_" + key).replaceAll("[^A-Za-z0-9_.-]", "_") + ".wav";
		mPendingFile = new File(mPath, name).getAbsolutePath();
		return mPendingFile;
	}

	/**
	 * state 为 1 时把该类别下刚下载的文件记入缓存，并写索引文件。
	 */
	public void savePcmCache(int state, String kind) {
		// The pending download is committed only when it belongs to this kind; otherwise it stays
		// pending. The index is rewritten in either case.
		if (state == 1 && mPendingKey != null && mPendingKey.startsWith(kind + "|")) {
			mFiles.put(mPendingKey, mPendingFile);
			mPendingKey = null;
			mPendingFile = null;
		}
		Writer writer = null;
		try {
			new File(mPath).mkdirs();
			// Rewrites the index from the whole map, replacing the previous file's content.
			writer = new OutputStreamWriter(new FileOutputStream(new File(mPath, INDEX_FILE)), "UTF-8");
			for (Map.Entry<String, String> entry : mFiles.entrySet()) {
				writer.write(entry.getKey() + "\t" + entry.getValue() + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeCloseable(writer);
		}
	}

	/**
	 * 下载失败：删掉分配给它的文件。
	 */
	public void cleanPcmCache() {
		if (mPendingFile != null) {
			new File(mPendingFile).delete();
		}
		mPendingKey = null;
		mPendingFile = null;
	}
}
