/*
 * Reverse-geocodes a latitude and longitude through a geocoder HTTP service and converts the JSON
 * reply into a LocationInfo. getAddress chains three steps: fetch the raw text, wrap its "result"
 * object in a JSON array, then read the city code and address components from the first array
 * element. Every step catches its own exceptions and passes on what it has, so a failure yields an
 * empty or partly filled LocationInfo rather than an exception.
 */
package com.iflytek.elpmobile.englishweekly.engine.lbs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser {

    /**
     * Replaced by the constructor argument in every instance.
     */
    String mkey = "YOUR_BAIDU_MAP_KEY";

    public LocationParser(String key)
    {
        mkey = key;
    }

    public LocationInfo getAddress(String latValue, String longValue) {
        String location = getJsonLocation(latValue, longValue);
        return getLocation(makeResults(location));
    }

    /**
     * Lines are joined without separators. On any exception the text read so far, possibly empty,
     * is returned.
     */
    private String getJsonLocation(String latValue, String longValue) {
        String addr = "http://api.map.baidu.com/geocoder?location=" + latValue
                + "," + longValue + "&output=json&key="+mkey;

        HttpClient client = new DefaultHttpClient();
        HttpGet testpost = new HttpGet(addr);
        String strResult = "";
        try {
            HttpResponse response = client.execute(testpost);
            HttpEntity entity = response.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            String line;
            while ((line = reader.readLine())!=null){
                strResult+=line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strResult;
    }

    /**
     * Turns the value after "result" into a one-element array. For example, with
     * {"status":"OK","result":{"x":1}}, indexOf("result")+8 lands just past `result":`, the rest
     * minus the final brace is wrapped as [{"x":1}], and "]}" closes the object. Input without
     * "result", such as an empty string, throws and is returned as "".
     */
    private String makeResults(String result) {
        String dealResult = "";
        try {
            dealResult = result.substring(0, result.indexOf("result") + 8)
                    + "["
                    + result.substring(result.indexOf("result") + 8,
                    result.length() - 1) + "]}";
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return dealResult;
    }

    /**
     * Fields are set in order, so a missing key or bad JSON stops parsing at that point and
     * returns the values set so far.
     */
    private LocationInfo getLocation(String str) {
        JSONObject jsonObj;
        LocationInfo locationInfo = new LocationInfo();

        try {
            JSONObject jsonObj1 = new JSONObject(str);
            JSONArray jsonArr = jsonObj1.getJSONArray("result");
            jsonObj = jsonArr.getJSONObject(0);
            locationInfo.setCityCode(jsonObj.getInt("cityCode"));
            String briefAdd = "addressComponent";
            String addString = jsonObj.getString(briefAdd);

            jsonObj = new JSONObject(addString);
            locationInfo.setProvince(jsonObj.getString("province"));
            locationInfo.setCity(jsonObj.getString("city"));
            locationInfo.setDistrict(jsonObj.getString("district"));
            locationInfo.setStreet(jsonObj.getString("street"));
            locationInfo.setStreetNum(jsonObj.getString("street_number"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return locationInfo;
    }


}
