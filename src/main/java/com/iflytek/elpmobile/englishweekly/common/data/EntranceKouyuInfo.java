/*
 * PaperInfo subclass whose constructor always sets the branch office id to "kouyutiyan", with an
 * extra count held as a string that starts empty.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

/**
 * 
 * <pre>
 * 入口的口语资源信息
 * </pre>
 */
public class EntranceKouyuInfo extends PaperInfo implements Serializable {
    private static final long serialVersionUID = -2475969173829225127L;

    private String count = "";

    public EntranceKouyuInfo() {
        setBranchOfficeId("kouyutiyan");
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
