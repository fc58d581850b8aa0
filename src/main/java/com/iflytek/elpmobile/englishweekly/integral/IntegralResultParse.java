/*
 * Turns one ranking response into RankInfor lists for display. The constructor pulls the "result"
 * object out of the response once, and every getter then reads from that cached object. Four list
 * getters each read one array (credits, gold, total dates, total time) and map each element
 * through a matching jsonTo*Infor helper. Four "my" getters read only the first element of a
 * separate ranking array, giving the current user's rank and score. Parse failures are printed and
 * never thrown: list getters return whatever was collected and "my" getters return null.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.TimesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralResultParse {
    /**
     * Multiplier applied to the parsed "totaltime" value before it is handed to
     * TimesUtils.timeToHString in jsonToHouresInfor.
     */
    private static final int BASE = 1000;
    private JSONObject mReslut = null;
    /**
     * Starts as an empty object rather than null, so the getters still run and fall into their
     * catch blocks when parse() fails.
     */
    private JSONObject mInforResult = new JSONObject();

    /**
     * Parsing happens inside the constructor, so each instance is tied to the single response it
     * was built with.
     */
    public IntegralResultParse(JSONObject object){
        this.mReslut = object;
        parse();
    }

    /**
     * If "result" is absent or is not an object, the exception is only printed and mInforResult
     * stays empty, so the getters give empty lists and null.
     */
    private void parse() {
        try {
            this.mInforResult = this.mReslut.getJSONObject(KeyHolder.RESULT);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the array order of "credits" in the result list. A missing array gives an empty list.
     * An element that is not an object stops the loop, and the entries added so far are returned.
     */
    public List<RankInfor> getScoreList(){
        List<RankInfor> scoreList = new ArrayList<>();
        try {
            JSONArray infor = mInforResult.getJSONArray(KeyHolder.CREDITS);
            for(int i = 0 ; i < infor.length(); i++){
                scoreList.add(jsonToScoreInfor(infor.getJSONObject(i)));
            }
            return scoreList;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return scoreList;
    }

    /**
     * Same pattern as getScoreList, over the "gold" array, with jsonToCoinInfor as the mapper.
     */
    public List<RankInfor> getCoinInList(){
        List<RankInfor> coinList = new ArrayList<>();
        try {
            JSONArray infor = mInforResult.getJSONArray(KeyHolder.GOLD);
            for(int i = 0 ; i < infor.length(); i++){
                coinList.add(jsonToCoinInfor(infor.getJSONObject(i)));
            }
            return coinList;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return coinList;
    }

    /**
     * Same pattern over the "totaldate" array; each entry's score is the raw "totaldate" string.
     */
    public List<RankInfor> getTimesList(){
        List<RankInfor> tiemsList = new ArrayList<>();
        try {
            JSONArray infor = mInforResult.getJSONArray(KeyHolder.TOTAL_DATE);
            for(int i = 0 ; i < infor.length(); i++){
                tiemsList.add(jsonToTimesInfor(infor.getJSONObject(i)));
            }
            return tiemsList;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return tiemsList;
    }

    /**
     * Same pattern over the "totaltime" array, but each score is converted to a formatted time
     * string by jsonToHouresInfor.
     */
    public List<RankInfor> getHouresList(){
        List<RankInfor> tiemsList = new ArrayList<>();
        try {
            JSONArray infor = mInforResult.getJSONArray(KeyHolder.TOTAL_TIME);
            for(int i = 0 ; i < infor.length(); i++){
                tiemsList.add(jsonToHouresInfor(infor.getJSONObject(i)));
            }
            return tiemsList;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return tiemsList;
    }

    /**
     * Uses only element 0 of "CreditsRanking". The rank comes from "ranking" and the score from
     * "credits". An empty array makes getJSONObject(0) throw, so the method returns null, as it
     * does when the array or either key is missing.
     */
    public RankInfor getMyScoreRankInfo(){
        try {
            JSONArray infor = mInforResult.getJSONArray(KeyHolder.MY_CREDITS);
            if(infor != null){
                JSONObject jo = infor.getJSONObject(0);
                if(jo != null){
                    RankInfor infor1 = new RankInfor();
                    infor1.setRank(jo.getString("ranking"));
                    infor1.setRankScore(jo.getString(KeyHolder.CREDITS));
                    return infor1;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public RankInfor getMyCoinRankInfo(){
        try {
            JSONArray infor = mInforResult.getJSONArray(KeyHolder.MY_COIN);
            if(infor != null){
                JSONObject jo = infor.getJSONObject(0);
                if(jo != null){
                    RankInfor infor1 = new RankInfor();
                    infor1.setRank(jo.getString("ranking"));
                    infor1.setRankScore(jo.getString(KeyHolder.GOLD));
                    return infor1;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public RankInfor getMyTimesRankInfo(){
        try {
            JSONArray infor = mInforResult.getJSONArray(KeyHolder.MY_TIMES);
            if(infor != null){
                JSONObject jo = infor.getJSONObject(0);
                if(jo != null){
                    RankInfor infor1 = new RankInfor();
                    infor1.setRank(jo.getString("ranking"));
                    // The score key here is "sign", not the "totaldate" key that the matching list
                    // entries use.
                    infor1.setRankScore(jo.getString("sign"));
                    return infor1;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public RankInfor getMyHouresRankInfo(){
        try {
            JSONArray infor = mInforResult.getJSONArray(KeyHolder.MY_HOUR);
            if(infor != null){
                JSONObject jo = infor.getJSONObject(0);
                if(jo != null){
                    RankInfor infor1 = new RankInfor();
                    infor1.setRank(jo.getString("ranking"));
                    // Unlike jsonToHouresInfor, this stores the raw "totaltime" string, with no
                    // scaling by BASE and no formatting.
                    infor1.setRankScore(jo.getString(KeyHolder.TOTAL_TIME));
                    return infor1;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fields are read in order. If a key is missing, the fields after it stay unset, and the
     * half-filled RankInfor is still returned and added to the list.
     */
    private RankInfor jsonToHouresInfor(JSONObject json){
        RankInfor infor = new RankInfor();
        try {
            infor.setHeadUrl(json.getString(KeyHolder.HEAD_IMAGE));
            // Example: a "totaltime" of "90" parses to 90, becomes 90 * 1000 = 90000, and that
            // number is passed to timeToHString.
            infor.setRankScore(TimesUtils.timeToHString(StringUtils.parseLong(json.getString(KeyHolder.TOTAL_TIME),0) * BASE));
            infor.setName(json.getString(KeyHolder.NAME));
            infor.setUserId(json.getString(KeyHolder.USER_ID));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return infor;
    }

    /**
     * Same shape as jsonToScoreInfor, with the score taken as the raw "totaldate" string.
     */
    private RankInfor jsonToTimesInfor(JSONObject json){
        RankInfor infor = new RankInfor();
        try {
            infor.setHeadUrl(json.getString(KeyHolder.HEAD_IMAGE));
            infor.setRankScore(json.getString(KeyHolder.TOTAL_DATE));
            infor.setName(json.getString(KeyHolder.NAME));
            infor.setUserId(json.getString(KeyHolder.USER_ID));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return infor;
    }

    private RankInfor jsonToScoreInfor(JSONObject json){
        RankInfor infor = new RankInfor();
        try {
            infor.setHeadUrl(json.getString(KeyHolder.HEAD_IMAGE));
            infor.setRankScore(json.getString(KeyHolder.CREDITS));
            infor.setName(json.getString(KeyHolder.NAME));
            infor.setUserId(json.getString(KeyHolder.USER_ID));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return infor;
    }

    /**
     * Same shape as jsonToScoreInfor, with the score taken from "gold".
     */
    private RankInfor jsonToCoinInfor(JSONObject json){
        RankInfor infor = new RankInfor();
        try {
            infor.setHeadUrl(json.getString(KeyHolder.HEAD_IMAGE));
            infor.setRankScore(json.getString(KeyHolder.GOLD));
            infor.setName(json.getString(KeyHolder.NAME));
            infor.setUserId(json.getString(KeyHolder.USER_ID));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return infor;
    }

    /**
     * JSON key names shared by parse and all the getters; a change here changes which response
     * fields are read.
     */
    protected class KeyHolder{
        public static final String NAME = "name";
        public static final String HEAD_IMAGE = "headimage";
        public static final String CREDITS = "credits";
        public static final String GOLD = "gold";
        public static final String TOTAL_TIME = "totaltime";
        public static final String RESULT = "result";
        public static final String RESULT_CODE = "resultcode";
        public static final String USER_ID = "userid";
        public static final String MY_CREDITS = "CreditsRanking";
        public static final String MY_COIN = "GoldRanking";
        public static final String MY_TIMES = "SignRanking";
        public static final String MY_HOUR = "RecordRanking";
        public static final String TOTAL_DATE = "totaldate";
    }
}
