/*
 * Locates the device in two stages: LocationCoordinateImpl supplies latitude and longitude, and a
 * worker thread turns them into an address with LocationParser. Both outcomes are posted to a
 * Handler as message 1 (success) or 0 (failure), so LocateListener is called on the thread that
 * built this object. Locating begins inside the constructor.
 */
package com.iflytek.elpmobile.englishweekly.engine.lbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.utils.StringUtils;

public class LocationImpl {

    private LocationInfo locationInfo;
    private LocationParser locationParser;
    private String mKey = "";
    private Context mContext;
    private LocationCoordinateImpl locationImpl;
    private LocateListener locateListener;

    public interface LocateListener {
        void onLocateSuccess(LocationInfo info);

        void onLocateFailed();
    }

    public LocationImpl(Context context, String key, LocateListener locateListener) {
        locationInfo = new LocationInfo();
        mKey = key;
        mContext = context;
        this.locateListener = locateListener;
        startLocate();
    }

    /**
     * The parser is assigned before operateClient starts locating, because the coordinate callback
     * uses it on its worker thread.
     */
    private void startLocate() {
        locationImpl = new LocationCoordinateImpl(mContext, new LocationCoordinateImpl.CoordinateListener() {
            @Override
            public void onLocateSucess(LocationCoordinateImpl.MyBDcoordinate coor) {
                // 获取到经纬度后解析出详细地址
                if (coor != null) {
                    new Thread() {
                        public void run() {
                            // Runs off the handler thread because LocationParser performs a
                            // blocking HTTP request.
                            locationInfo = locationParser.getAddress(coor.Latitude + "", coor.Longitude + "");
                            // Success needs a non-empty city or a non-empty province; an empty
                            // address counts as failure.
                            if ( locationInfo != null && ( !StringUtils.isEmpty
                                    ( locationInfo.getCity() ) ||
                                  !StringUtils.isEmpty
                                  (locationInfo.getProvince() ) ) )
                            {
                                myHandler.sendEmptyMessage(1);
                            }
                            else
                            {
                                myHandler.sendEmptyMessage(0);
                            }
                        }

                    }.start();
                } else {
                    myHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onLocateFailed() {
                myHandler.sendEmptyMessage(0);
            }
        });

        locationParser = new LocationParser(mKey);
        locationImpl.operateClient();
    }

    /**
     * Created in a field initializer, so it already exists when the constructor calls startLocate,
     * and it is bound to the constructing thread's Looper.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                locateListener.onLocateSuccess(locationInfo);
            } else {
                locateListener.onLocateFailed();
            }
        }
    };

}
