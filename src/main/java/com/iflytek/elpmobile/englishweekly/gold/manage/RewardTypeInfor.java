/*
 * Holds one reward reply's type name and its gold and credit counts as strings. It turns them into
 * prompt texts by filling the matching RewardType template once for each positive count.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage;

import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardTypeInfor {

    private String type;
    private String goldCount;
    private String creditCount;
    private List<String> toastMsg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGoldCount() {
        return goldCount;
    }

    public void setGoldCount(String goldCount) {
        this.goldCount = goldCount;
    }

    public String getCreditCount() {
        return creditCount;
    }

    public void setCreditCount(String creditCount) {
        this.creditCount = creditCount;
    }

    /**
     * For sign, the template also gets tomorrow's amount: count + 5 below 25, otherwise 30, so a
     * count of 10 gives 15 and 27 gives 30.
     */
    private void toastMsg(RewardType type, int count, String unit) {
        switch (type) {
            case sign:
                if (count < 25) {
                    toastMsg.add(String.format(type.getTitle(), count, unit, count + 5, unit));
                } else {
                    toastMsg.add(String.format(type.getTitle(), count, unit, 30, unit));
                }
                break;
            case recordtime:
                toastMsg.add(type.getTitle());
                break;
            default:
                toastMsg.add(String.format(type.getTitle(), count, unit));
                break;
        }
    }


    public List<String> getToastMsg() {
        // Rebuilt on every call, so results do not pile up; counts that are missing or fail to
        // parse become -1 and are skipped.
        toastMsg = new ArrayList<String>();
        int goldCount = StringUtils.parseInt(this.goldCount, -1);
        int creditCount = StringUtils.parseInt(this.creditCount, -1);
        try {
            // A type name with no matching constant throws IllegalArgumentException, which is
            // caught and leaves the list empty; gold text is added before credit text.
            RewardType type = RewardType.valueOf(this.type);
            if (goldCount > 0) {
                toastMsg(type, goldCount, "金币");
            }
            if (creditCount > 0) {
                toastMsg(type, creditCount, "积分");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return toastMsg;
    }


}
