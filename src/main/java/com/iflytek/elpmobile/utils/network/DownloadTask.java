/*
 * Downloads a URL into a file on a background thread, resuming from a ".tmp" sibling file when the
 * server honours Range requests. start runs init when needed: init reads the content length,
 * probes range support with a two-byte request and opens the temp file at its current length.
 * download then pulls the body in 512 KB ranged requests, or in one plain request, through
 * getFile, which appends to the shared RandomAccessFile and advances mCurrentSize. A timer reports
 * percentage progress every second meanwhile, and finish renames the temp file over the target and
 * reports the final status.
 */
package com.iflytek.elpmobile.utils.network;

import com.iflytek.elpmobile.utils.Logging;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 文件下载任务
 *
 */
public class DownloadTask extends AbstractTask {
	
	/**
	 * Milliseconds, used as both the connect and the read timeout on every connection this task
	 * opens.
	 */
	public static final int TIME_OUT = 20*1000;
	
	private static final String TAG = "DownloadTask";
	
	private final static int PROCESS_TIME_DELAY = 1000;
	
	private final static int READ_BUF_SIZE = 1024 * 4;
	
	/**
	 * Bytes asked for per ranged request; download trims the last block so it never reaches past
	 * mTotalSize.
	 */
	private final static int READ_BLOCK_SIZE = 512 * 1024;
	
	private RandomAccessFile mFile;
	
	private String mPath;
	
	private String tempPath;
	
	private long mTotalSize;
	
	/**
	 * Bytes in the temp file so far; starts at the file's length when resuming and grows with
	 * every write in getFile.
	 */
	private long mCurrentSize;
	
	private long mStartSize;
	
	private boolean mIsSupportRange;
	
	private String fileLen;
	
	private HttpParams mHttpParameters;
	
	
	private Timer mProcessTimer;
	
	
	private ProcessTimerTask mTimerTask;
	
	/**
	 * Runs on the Timer thread, so it reads mCurrentSize while the download thread is writing it;
	 * NotChange status and reason mark these reports as plain progress ticks.
	 */
	private class ProcessTimerTask extends TimerTask
	{
		@Override
		public void run() {
			onProcess(getProcess(), NetworkStatus.NotChange, NetworkStatusReason.NotChange);
		}
	}
	
	DownloadTask(String url, String path, 
			NetworkStatusListener statusListener){
		super(url, statusListener);
		mPath = path;
		// Data goes to this temp file first; only finish moves it to mPath, and only after a
		// successful run.
		tempPath=path+".tmp";
	}
	
	/**
	 * Asking for identity encoding makes the reported length that of the raw body;
	 * getContentLength gives -1 when the length is unknown, which init treats as a connection
	 * error.
	 */
	private int getFileTotalSize() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		conn.addRequestProperty("Accept-Encoding", "identity");
		conn.connect();
		int total = conn.getContentLength();
		conn.disconnect();
		return total;
	}

	public long getTotalSize()
	{
		return mTotalSize;
	}
	
	/**
	 * Returns OK with mFile positioned at the end of the temp file, so later writes append;
	 * mStartSize and mCurrentSize are set only on that path.
	 */
	private NetworkStatusReason preparaFile(long totalSize) {
		
		NetworkStatusReason reason = NetworkStatusReason.OK;
		File file;
		long currentSize = 0;
		try {
			file = new File(tempPath);
			boolean fileExist = file.exists();
			
			//如果不支持Range，则删除文件
			if(!mIsSupportRange && fileExist)
			{
				file.delete();
				fileExist = false;
			}
			
			if(!fileExist)
			{
				file.createNewFile();
			}
			
			// A new or emptied file gives 0, so the download starts at byte 0; a kept partial file
			// gives the offset to resume from.
			currentSize = file.length();
		} catch (IOException e) {
			Logging.e(TAG, String.format("createNewFile error!e.getMessage:%s", e.getMessage()));
			return NetworkStatusReason.IOError;
		}

		// A partial file longer than the remote size cannot be resumed; the task fails with
		// LocalFileRangeError instead of truncating it.
		if (currentSize > totalSize) {
			return NetworkStatusReason.LocalFileRangeError;
		}

		do {
			try {
				mFile = new RandomAccessFile(file, "rw");
				mFile.seek(currentSize);
			} catch (Exception e) {
				Logging.e(TAG, String.format("new RandomAccessFile error!e.getMessage:%s", e.getMessage()));
				reason = NetworkStatusReason.IOError;
				break;
			}
			
			mStartSize = currentSize;
			mCurrentSize = currentSize;
			
		} while (false);

		return reason;
	}
	
	/**
	 * Only a 206 reply to a request for bytes 0-1 counts as range support; any other status or any
	 * exception leads to a single plain download.
	 */
	private boolean isSupportRange()
	{
		HttpClient client = new DefaultHttpClient(mHttpParameters);
		HttpGet httpGet = new HttpGet(mURL.toString());
		
		httpGet.addHeader("RANGE", "bytes=0-1");

		try {
			HttpResponse resp = client.execute(httpGet);
			if ((resp.getStatusLine().getStatusCode()) != 206) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		closeBlockConn(null, httpGet, client);
		return true;
	}
	
	/**
	 * 获取文件内容
	 * 
	 * @param buf
	 *            存放读取到的内容
	 * @param start
	 *            获取内容的位置
	 * @param len
	 *            获取内容的长度
	 * @return 状态码
	 */
	private NetworkStatusReason getFile(byte[] buf, long start, long len) {
		NetworkStatusReason result = NetworkStatusReason.OK;
        InputStream is=null;
        HttpGet httpGet=null;
        HttpClient client=null;
        boolean isHeardRange = false;
		try {
			client = new DefaultHttpClient(mHttpParameters);
			httpGet = new HttpGet(mURL.toString());
			// 判断是否一部分下载，如果是则断点下载
			if (0 != start || mTotalSize != len) {
				isHeardRange = true;
				httpGet.addHeader("RANGE", "bytes=" + start + "-" + (start + len - 1));
			}
			
			HttpResponse resp = client.execute(httpGet);
			// A ranged request must come back 206 and a plain one 200; anything else ends with
			// ServerRangeError before any of the body is written.
			int stauscode= isHeardRange ? 206 : 200;
			if ((resp.getStatusLine().getStatusCode()) != stauscode) {
				Logging.e(TAG, String.format("conn.getResponseCode():StatusCode:%d", resp.getStatusLine().getStatusCode()));
				result = NetworkStatusReason.ServerRangeError;
				closeBlockConn(is,httpGet,client);
				return result;
			}
			 is = resp.getEntity().getContent();
		} catch (IOException e) {
			Logging.e(TAG, String.format("getFileBlock openConnection error!e.getMessage:%s", e.getMessage()));
			closeBlockConn(is,httpGet,client);
			return NetworkStatusReason.ConnectionError;
		}

		// Reads in 4 KB chunks until end of stream, a failure, or cancellation; on cancel the
		// result stays OK and the loop simply stops.
		while (!mNeedCancel) {
			
			int size;
			try {
				size = is.read(buf, 0, READ_BUF_SIZE);
			} catch (IOException e) {
				result = NetworkStatusReason.NetError;
				break;
			}
			
			if (-1 == size) {
				result = NetworkStatusReason.OK;
				break;
			}

			try {
				mFile.write(buf, 0, size);
				mCurrentSize += size;
			} catch (IOException e) {
				result = NetworkStatusReason.IOError;
				break;
			}
		}
		
		closeBlockConn(is,httpGet,client);
		return result;
	}
	
	/**
	 * Aborting the request and shutting down the client's connection manager releases the
	 * connection; each request builds its own client, so the shutdown touches no other request.
	 */
	private void closeBlockConn(InputStream inStream, HttpRequestBase request, HttpClient client){
		if(request != null){
			request.abort();
		}
		if(client != null){
			ClientConnectionManager manager = client.getConnectionManager();
			if(manager != null){
				manager.shutdown();
			}
		}
	}
	
	private int getProcess()
	{
		// The cast to double avoids integer division: 300,000 of 1,200,000 bytes gives 0.25 * 100
		// = 25; a zero total reports 0.
		return (0 == mTotalSize)?0:(int)((double)mCurrentSize/mTotalSize*100);
	}	
	
	@Override
	public boolean init() {
		NetworkStatusReason reason = mNetworkInfo.getReason();
		NetworkStatus status = mNetworkInfo.getStatus();

		do
		{
			if(NetworkStatus.Create != status)
			{
				break;
			}
			
			//1.获取文件总大小
			mTotalSize = -1L;
			
			try {
				mTotalSize = getFileTotalSize();
			} catch (IOException e)
			{
				Logging.e(TAG, String.format("getFileTotalSize Error!e.getMessage:%s", e.getMessage()));
				reason = NetworkStatusReason.ConnectionError;
				break;
			}

			if(-1 == mTotalSize )
			{
				reason = NetworkStatusReason.ConnectionError;
				break;
			}
			else if(3 == mTotalSize)
			{
				reason = NetworkStatusReason.AccountException;
				break;
			}
			
			//2.判断是否支持断点下载
			mIsSupportRange = isSupportRange();
			
			//3.准备File
			reason = preparaFile(mTotalSize);
		
		}while(false);

		if((NetworkStatus.Create == status) && (NetworkStatusReason.OK == reason))
		{
			//初始会简单参数
			mHttpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时  
			HttpConnectionParams.setConnectionTimeout(mHttpParameters, DownloadTask.TIME_OUT);  
			HttpConnectionParams.setSoTimeout(mHttpParameters, DownloadTask.TIME_OUT);
			
			onProcess(getProcess(), NetworkStatus.Init, NetworkStatusReason.OK);
			return true;
		}

		onProcess(getProcess(), NetworkStatus.Fail, reason);
		return false;
	}
	
	/**
	 * With range support, fetches block after block from mCurrentSize until the file is complete,
	 * a request fails or cancel is set; e.g. 1,000,000 of 1,200,000 bytes done gives a last block
	 * of 200,000. Without it, one plain request fetches everything from byte 0.
	 */
	private NetworkStatusReason download()
	{
		NetworkStatusReason reason= NetworkStatusReason.OK;
		byte[] buf = new byte[READ_BUF_SIZE];
		if(mIsSupportRange)
		{
			do
			{
				if(mNeedCancel)
				{
					break;
				}
				
				if(0 == (mTotalSize-mCurrentSize))
				{
					break;
				}
				
				long currentSize = (mCurrentSize + READ_BLOCK_SIZE) > mTotalSize? (mTotalSize - mCurrentSize):READ_BLOCK_SIZE;
				reason = getFile(buf, mCurrentSize, currentSize);
			}while(NetworkStatusReason.OK == reason);
		}
		else
		{
			reason = getFile(buf, 0, mTotalSize);
		}
		
		return reason;
	}

	@Override
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// init is skipped when the task is already in Init state, so a caller may run it
				// before start.
				if(NetworkStatus.Init != mNetworkInfo.getStatus())
				{
					if(!init())
					{
						return;
					}
				}
				
				onProcess(getProcess(), NetworkStatus.Process, NetworkStatusReason.OK);
				//1.启动下载进度定时器
				mProcessTimer = new Timer(); 
				mTimerTask = new ProcessTimerTask();
				// The first tick fires after one second and then every second until finish cancels
				// the timer.
				mProcessTimer.scheduleAtFixedRate(mTimerTask, PROCESS_TIME_DELAY, PROCESS_TIME_DELAY);		
				
				//2.下载文件
				NetworkStatus status = NetworkStatus.Success;
				NetworkStatusReason reason = NetworkStatusReason.OK;
				do
				{
					reason = download();
					if(NetworkStatusReason.OK != reason)
					{
						status = NetworkStatus.Fail;
						break;
					}
				}while(false);

				// Cancellation overrides a failure reason from download and is reported with
				// reason OK.
				if(mNeedCancel)
				{
					status = NetworkStatus.Cancel;
					reason = NetworkStatusReason.OK;
				}
				
				//3.保存结果
				do
				{
					// A close failure turns any outcome, Success and Cancel included, into an
					// IOError failure.
					try {
						if(null != mFile)
						{
							mFile.close();
						}
					} catch (IOException e) {
						Logging.e(TAG, String.format("close file Error!e.getMessage:%s", e.getMessage()));
						status = NetworkStatus.Fail;
						reason = NetworkStatusReason.IOError;
						break;
					}
				
				}while(false);
			
				finish(status, reason);
			}
		}).start();
	}

	@Override
	public void finish(NetworkStatus status, NetworkStatusReason reason) {
		// Only a success moves the temp file; a failed or cancelled run leaves it in place, where
		// preparaFile can resume from it.
		if(status==NetworkStatus.Success){
			File fileTmp=new File(tempPath);
			File fileDescr=new File(mPath);
			// A second task on the same path finds its temp file already moved and keeps the file.
			if(fileTmp.exists()){
				if(fileDescr.exists()){
					// The old target is removed first because File.renameTo does not replace an
					// existing file on every platform; if the rename still fails, the success
					// becomes an IOError failure.
					fileDescr.delete();
				}
				if(!fileTmp.renameTo(fileDescr)){
					status = NetworkStatus.Fail;
					reason = NetworkStatusReason.IOError;
				}
			}
		}
		
		mTimerTask.cancel();
		mProcessTimer.cancel();
		// The result is set to the target path whatever the outcome.
		mNetworkInfo.setResult(mPath);
		onProcess(getProcess(), status, reason);
	}

}
