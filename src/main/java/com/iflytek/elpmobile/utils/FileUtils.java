/*
 * Static file helpers: existence checks, creating a file with its parent directories, UTF-8
 * writing, reading text in a given charset, copying, recursive deletion and quiet closing. Most
 * methods catch IOException, print it and report failure as false or null. deleteDirectory
 * declares IOException, and deleteAllFiles wraps it. Every stream opened here is closed in a
 * finally block through closeCloseable.
 */
package com.iflytek.elpmobile.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 类名称：FileUtils
 * 类描述：文件操作
 */
public final class FileUtils {

	private FileUtils() {
	}

	public static boolean fileIsExist(File file) {
		return file != null && file.exists();
	}

	public static boolean fileIsExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Creates the parent directories and then the empty file. False when the file could not be
	 * created; an existing file is kept as it is.
	 */
	public static boolean createNewFile(File file) {
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				// The mkdirs result is ignored. If it failed, createNewFile throws and the exists
				// check below reports false.
				parent.mkdirs();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Success is judged by existence, so an already existing file still yields true even
		// though createNewFile returned false for it.
		return file.exists();
	}

	public static boolean createNewFile(String path) {
		return createNewFile(new File(path));
	}

	/**
	 * Replaces the file's content with the UTF-8 text.
	 */
	public static boolean writeString(String path, String content) {
		Writer writer = null;
		try {
			// Parent directories are not created here, so a missing folder makes the write fail
			// and return false. Null content writes an empty file.
			writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			writer.write(content == null ? "" : content);
			writer.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeCloseable(writer);
		}
	}

	/**
	 * 读取文本文件，失败返回null
	 */
	public static StringBuffer readText(String path, String charset) {
		BufferedReader reader = null;
		try {
			// An unknown charset name raises UnsupportedEncodingException, which is an
			// IOException, so it also yields null.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
			StringBuffer sb = new StringBuffer();
			char[] buf = new char[4096];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			return sb;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCloseable(reader);
		}
	}

	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// The source is opened first, so a missing source fails before the destination is
			// created.
			createNewFile(dst);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeCloseable(in);
			closeCloseable(out);
		}
	}

	/**
	 * Deletes a file, or a directory with everything below it.
	 */
	public static boolean deleteDirectory(File file) throws IOException {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles returns null for a plain file, which ends the recursion. Child results are
		// ignored, so if a child could not be deleted, the final delete of the directory fails.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return file.delete();
	}

	public static boolean deleteAllFiles(File file) {
		try {
			return deleteDirectory(file);
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	public static void closeCloseable(Closeable closeable) {
		if (closeable != null) {
			try {
				// Close failures are only printed, so calls in finally blocks cannot throw.
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
