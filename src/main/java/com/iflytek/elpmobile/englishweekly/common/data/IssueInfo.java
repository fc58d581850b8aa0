/*
 * A serializable pair of issue number and paper code, both defaulting to empty strings.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;

public class IssueInfo implements Serializable {
	private static final long serialVersionUID = 7738946761639821460L;

	public String issue = "";  	//期号
	public String paperCode = "";   //试卷编号
}
