/*
 * Serializable record of a collected paper series by grade, area, press, extra name and branch,
 * with update info whose state flag starts false.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

public class CollectionPaperInfo implements Serializable {
    private static final long serialVersionUID = -1206171153190569453L;
    public String mGrade;
	public String mArea;
	public String mPress;
	public String mAddName;
	public String mBranchOfficeId;// 分支机构id
	public String updatedIssues;
	public boolean updateState = false;
}
