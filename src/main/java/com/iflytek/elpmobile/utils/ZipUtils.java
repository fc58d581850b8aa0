/*
 * Extracts every entry of a zip archive under a destination directory, creating directories as
 * needed and overwriting existing files. Each entry path is resolved canonically and rejected when
 * it would land outside that directory.
 */
package com.iflytek.elpmobile.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 类名称：ZipUtils
 * 类描述：解压缩
 */
public class ZipUtils {

	/**
	 * 解压zipFile到目录destDir（不存在则创建），已有的同名文件被覆盖
	 *
	 * @return 0 成功
	 */
	public int upZipFile(File zipFile, String destDir) throws ZipException, IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		String destPath = dest.getCanonicalPath();
		ZipFile zip = new ZipFile(zipFile);
		try {
			byte[] buf = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName());
				String outPath = out.getCanonicalPath();
				// An entry such as "../x" resolves outside destPath and aborts the whole
				// extraction with ZipException. Files written before that entry stay on disk.
				if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
					throw new ZipException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Archives may omit directory entries, so each file's parent directory is created
				// here.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						os.write(buf, 0, len);
					}
				} finally {
					FileUtils.closeCloseable(in);
					FileUtils.closeCloseable(os);
				}
			}
		} finally {
			zip.close();
		}
		// Every failure throws, so 0 is the only value ever returned.
		return 0;
	}
}
