/*
 * A paper info variant whose constructor fixes the branch office ID to "gaokaozhuanqu" and that
 * also carries an update count.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

public class GaoKaoPaperInfo extends PaperInfo {
	
	private static final long serialVersionUID = 8815848943815622552L;
	
	private int updateNum;  //		更新多少套题

	public GaoKaoPaperInfo() {
		setBranchOfficeId("gaokaozhuanqu");
	}

	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	public int getUpdateNum() {
		return updateNum;
	}
	
	

}
