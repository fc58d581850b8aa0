/*
 * Per-paper record that starts as Normal with progress -1 until a download callback updates it.
 */
package com.iflytek.elpmobile.englishweekly.ui;

/**
 * 一份试卷的zip下载状态，由ZipDownLoadManager按试卷id保存。
 */
class DownloadEntry {
	String paperId;
	String modifyTime;
	String branchOfficeId;
	ZipDownLoadManager.DownState state = ZipDownLoadManager.DownState.Normal;
	/** -1 无进度，0..100 下载百分比，101 解压完成 */
	int progress = -1;

	DownloadEntry(ZipDownLoadManager manager) {
	}
}
