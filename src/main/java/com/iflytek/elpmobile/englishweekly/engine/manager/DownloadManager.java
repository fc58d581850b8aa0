/*
 * Hands out download managers by an integer kind, creating each one on first request and caching
 * it, so later calls for the same kind get the same object.
 */
package com.iflytek.elpmobile.englishweekly.engine.manager;

import android.content.Context;

import com.iflytek.elpmobile.englishweekly.engine.IManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.AudioTTSItemDownloadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.BookZipDownLoadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.IDownloadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.PaperZipDownLoadManager;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager implements IManager{

    private Context mContext;

    /**
     * The cache is keyed by the which argument; only kinds that produced a manager are stored.
     */
    private Map<Integer,IDownloadManager> downloadManagerMap= new HashMap<Integer,IDownloadManager>();

    public DownloadManager(Context context) {
        mContext=context;
    }

    /**
     * Kinds 0, 1 and 2 map to the audio TTS item, paper zip and book zip managers, and only the
     * first needs the context. Any other value returns null, and because nothing is cached for it,
     * it is checked again on every call.
     */
    public IDownloadManager getDownloadManager(int which) {

        IDownloadManager downloadManager;

        if(downloadManagerMap.containsKey(which))
        {
            downloadManager=downloadManagerMap.get(which);
        }
        else {
            downloadManager=null;
            switch (which) {
                case 0:
                    downloadManager = new AudioTTSItemDownloadManager(mContext);
                    break;
                case 1:
                    downloadManager = new PaperZipDownLoadManager();
                    break;
                case 2:
                    downloadManager = new BookZipDownLoadManager();
                    break;
            }

            if(downloadManager!=null)
            {
                downloadManagerMap.put(which, downloadManager);
            }
        }

        return downloadManager;
    }

    /**
     * Id 5 identifies this manager among IManager instances.
     */
    @Override
    public byte managerId() {
        return 5;
    }

}
