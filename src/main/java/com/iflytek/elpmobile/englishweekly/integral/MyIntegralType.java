/*
 * Enumerates four ranking categories. Each carries a display title, a ranking API address, a
 * strategy page address template and a button drawable id, all fixed at construction and exposed
 * through getters. mapIntToValue turns a stored ordinal back into a constant.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import com.iflytek.elpmobile.englishweekly.R;

public enum MyIntegralType
{
    GOLD("我的金币", "http://app.learning.example/api/index.php?c=useroperate&a=getUserGoldSort",
            "http://app.learning.example/rewardStrategy/goldStrategy.html?width=%d",
            R.drawable.slt_my_gold),
    SOCRE("我的积分", "http://app.learning.example/api/index.php?c=useroperate&a=getUserCreditsSort",
            "http://app.learning.example/rewardStrategy/creditsStrategy.html?width=%d",
            R.drawable.slt_my_score), USE_DAYS("我的使用天数",
            "http://app.learning.example/api/index.php?c=useroperate&a=getUserSignSort",
            "http://app.learning.example/rewardStrategy/signStrategy.html?width=%d",
            R.drawable.slt_my_use_days), RECORD_TIMES("我的录音时长",
            "http://app.learning.example/api/index.php?c=useroperate&a=getUserRecordSort",
            "http://app.learning.example/rewardStrategy/recordStrategy.html?width=%d",
            R.drawable.slt_my_record);

    private String title = null;
    private String url = null;
    /**
     * Contains one %d placeholder to be filled with a width, for example through String.format.
     */
    private String strageUrl = null;
    private int resId = -1;

    private MyIntegralType(String title, String url, String strageUrl, int resId)
    {
        this.title = title;
        this.url = url;
        this.strageUrl = strageUrl;
        this.resId = resId;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getUrl()
    {
        return url;
    }

    public final String getStrageUrl()
    {
        return strageUrl;
    }

    public final int getBtnResId()
    {
        return resId;
    }

    /**
     * Searches by ordinal, so reordering the constants changes the mapping. For example, 2 gives
     * USE_DAYS, while any unmatched value such as -1 or 4 falls back to GOLD.
     */
    public static MyIntegralType mapIntToValue(int value)
    {
        MyIntegralType myIntegralType = GOLD;
        for (MyIntegralType type : values())
        {
            if (value == type.ordinal())
            {
                myIntegralType = type;
                break;
            }
        }
        return myIntegralType;
    }

}
