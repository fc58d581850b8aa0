package com.iflytek.elpmobile.englishweekly.engine.manager.download;

/**
 * Each download manager returns one of the ID constants below from DownloadManagerID.
 */
public interface IDownloadManager {
	/** 卷子下载 - 文件系统编号 */
	public static final int PAPER_ZIP_ID = 1;
	/** 发音下载 - 文件系统编号 */
	public static final int AUDIO_TTS_ITEM_ID = 0;
	/** 教材下载 - 听说对话 文件系统编号 ID */
	public static final int BOOK_ZIP_ID = 2;
	/**
	 * 获取下载器的ID
	 */
	public int DownloadManagerID();

}
