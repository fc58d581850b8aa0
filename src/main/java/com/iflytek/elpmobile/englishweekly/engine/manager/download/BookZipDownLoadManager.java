/*
 * Tracks per-book zip downloads, keyed by book id. Each book's record holds its progress, a
 * DownState and the ZipDownloader doing the work. A caller registers a book with addBookDownState,
 * then startDownLoad deletes any old zip and creates a ZipDownloader that saves to the zip folder
 * and unzips into the resource folder. It attaches that downloader to the record and starts it.
 * The inner listener updates the record on each event and forwards the event to the optional outer
 * listener. Failures and a finished unzip drop the record, and a finished unzip also logs the book
 * in the downloadBook table.
 */
package com.iflytek.elpmobile.englishweekly.engine.manager.download;

import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.db.DownloadBookTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.network.ZipDownloader;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class BookZipDownLoadManager implements IDownloadManager {

	/**
	 * Per-book record; bookName and modifyTime are what addDownLog writes to the table, and
	 * bookDownloadManager is the handle used for cancel and size queries.
	 */
	public class ZipDownloadInfo {
		public String bookId;
		public String bookName;
		public String modifyTime;

		public ZipDownloader bookDownloadManager;
		public DownState downState = DownState.Normal;
		/**
		 * -1 until the first update; later holds 0 at start, the reported progress, 101 after
		 * download or unzip completes, or -1 after a failure.
		 */
		public int progress = -1;

	}

	public static enum DownState {
		Normal, DownloadProgress, DownloadComplete, DownloadFailed, UnZipFailed, UnZipComplete, DownloadCancel, NotComplete, UpdateFile, UnZiping
	}

	/**
	 * Keys are held weakly, so an entry can vanish once nothing else references its id string, and
	 * lookups then return null.
	 */
	private Map<String, ZipDownloadInfo> mBookDownStateMap = new WeakHashMap<String, ZipDownloadInfo>();
	private ZipDownloader.OnZipDownloadListener mDownListener;
	private static Object obj = new Object();

	public void setDownListener(ZipDownloader.OnZipDownloadListener down) {
		mDownListener = down;
	}

	public void startDownLoad(String resDownLoadUrl, String resId) {
		// Removes a zip left by an earlier attempt, so the new download writes to a fresh file.
		deleteZip(resId);
		if (mDownListener != null) {
			mDownListener.onDownloadStart(resId);
		}
		String zipDownloadFile = BaseGlobalVariablesUtil.getZipPath()
				+ File.separator + resId + ".zip";
		String unzipSavedFile = BaseGlobalVariablesUtil.getResourcePath();
		ZipDownloader bookDownloadManager = new ZipDownloader(resDownLoadUrl,
				resId, zipDownloadFile, unzipSavedFile,
				new ZipDownloader.OnZipDownloadListener() {
					// Last progress seen, kept so a cancel can store where the download stopped.
					private int tempPorgress = -1;

					@Override
					public void onUnZipFailed(String recourseId) {
						updateBookDownState(recourseId, -1,
								DownState.UnZipFailed);
						if (mDownListener != null) {
							mDownListener.onUnZipFailed(recourseId);
						}
						removewBookDownState(recourseId);
					}

					@Override
					public void onUnZipComplete(String recourseId) {
						updateBookDownState(recourseId, 101,
								DownState.UnZipComplete);
						if (mDownListener != null) {
							mDownListener.onUnZipComplete(recourseId);
						}
						
						// addDownLog must run before the record is removed because it reads
						// bookName and modifyTime from it; with no record it deletes the zip
						// instead.
						addDownLog(recourseId);
						removewBookDownState(recourseId);

					}

					@Override
					public void onDownloadStart(String recourseId) {
						updateBookDownState(recourseId, 0,
								DownState.DownloadProgress);
						if (mDownListener != null) {
							mDownListener.onDownloadStart(recourseId);
						}
					}

					@Override
					public void onDownloadProgress(String recourseId,
							int progress) {
						updateBookDownState(recourseId, progress,
								DownState.DownloadProgress);
						tempPorgress = progress;
						if (mDownListener != null) {
							mDownListener.onDownloadProgress(recourseId, progress);
						}
					}

					@Override
					public void onDownloadFailed(String recourseId) {
						updateBookDownState(recourseId, -1,
								DownState.DownloadFailed);
						if (mDownListener != null) {
							mDownListener.onDownloadFailed(recourseId);
						}
						removewBookDownState(recourseId);
					}

					@Override
					public void onDownloadComplete(String recourseId) {
						updateBookDownState(recourseId, 101,
								DownState.DownloadComplete);
						if (mDownListener != null) {
							mDownListener.onDownloadComplete(recourseId);
						}
					}

					@Override
					public void onDownloadCancel(String taskId) {
						if (mDownListener != null) {
							mDownListener.onDownloadCancel(taskId);
						}
						// Unlike a failure, a cancel keeps the record: a download cancelled at 40
						// is left as DownloadCancel with progress 40.
						updateBookDownState(taskId, tempPorgress,
								DownState.DownloadCancel);
					}

				});
		// The downloader is attached only if the book was registered first; without a record,
		// cancelDownlaod and getFileLenById cannot reach it.
		updateBookDownState(resId, 0, DownState.DownloadProgress,
				bookDownloadManager);

		bookDownloadManager.startDownload();
	}
	
	/**
	 * Does nothing if the book has no record or no downloader attached yet.
	 */
	public void cancelDownlaod(String recourseId) {
		if (null != mBookDownStateMap.get(recourseId)) {
			if (null != mBookDownStateMap.get(recourseId).bookDownloadManager) {
				mBookDownStateMap.get(recourseId).bookDownloadManager
						.stopDownload();
			}
		}
	}

	/**
	 * Returns -1 when the book has no record or downloader; otherwise the downloader's total size.
	 */
	public long getFileLenById(String id) {
		long nLen = -1;

		if (null != mBookDownStateMap.get(id)) {
			if (null != mBookDownStateMap.get(id).bookDownloadManager) {
				nLen = mBookDownStateMap.get(id).bookDownloadManager
						.getTotalSize();
			}
		}

		return nLen;
	}

	/**
	 * The first record for a book id wins; later calls with the same id are ignored.
	 */
	public void addBookDownState(String bookId, ZipDownloadInfo downState) {
		if (!mBookDownStateMap.containsKey(bookId)) {
			mBookDownStateMap.put(bookId, downState);
		}
	}

	/**
	 * Returns null when the book is already registered, so callers then need getBookDownState to
	 * get the existing record.
	 */
	public ZipDownloadInfo addBookDownState(BookInfo book) {
		ZipDownloadInfo downState = null;
		if (!mBookDownStateMap.containsKey(book.getBookId())) {
			downState = new ZipDownloadInfo();
			downState.bookId = book.getBookId();
			downState.modifyTime = book.getModifyTime();
			downState.bookName = book.getBookName();
			mBookDownStateMap.put(downState.bookId, downState);
			downState = getBookDownState(downState.bookId);
		}

		return downState;
	}

	public ZipDownloadInfo getBookDownState(String recourseId) {
		if (mBookDownStateMap.containsKey(recourseId)) {
			return mBookDownStateMap.get(recourseId);
		}
		return null;
	}

	public void clear() {

	}

	private void deleteZip(String bookId) {
		String zipSavedFile = BaseGlobalVariablesUtil.getZipPath()
				+ File.separator + bookId + ".zip";
		File file = new File(zipSavedFile);
		if (file.exists()) {
			file.delete();
		}
	}

	private void removewBookDownState(String bookId) {
		if (mBookDownStateMap.containsKey(bookId)) {
			mBookDownStateMap.remove(bookId);
		}
	}

	/**
	 * Synchronized on this manager, so two unzip completions cannot write log rows at the same
	 * time.
	 */
	private synchronized void addDownLog(String bookId) {
		ZipDownloadInfo downState = getBookDownState(bookId);
		if (downState == null) {
			deleteZip(bookId);
		} else {
			DBManager dbManager = (DBManager) AppEngine.getInstance()
					.getManager((byte) 2);
			DownloadBookTableManager tableManager = (DownloadBookTableManager) dbManager
					.getTableManager("downloadBook");
			tableManager.addDownLog(bookId, downState.bookName,
					downState.modifyTime);
		}
	}

	/**
	 * Ids with no record are ignored, so events for unregistered books change nothing.
	 */
	private void updateBookDownState(String bookId, int progress,
			DownState downState) {
		ZipDownloadInfo downInfo = getBookDownState(bookId);
		if (downInfo != null) {
			downInfo.downState = downState;
			downInfo.progress = progress;
		}
	}

	/**
	 * Same as the three-argument form, but also stores the downloader handle on the record.
	 */
	private void updateBookDownState(String bookId, int progress,
			DownState downState, ZipDownloader bookDownloadManager) {
		ZipDownloadInfo downInfo = getBookDownState(bookId);
		if (downInfo != null) {
			downInfo.downState = downState;
			downInfo.progress = progress;
			downInfo.bookDownloadManager = bookDownloadManager;
		}
	}

	@Override
	public int DownloadManagerID() {
		return BOOK_ZIP_ID;
	}
}
