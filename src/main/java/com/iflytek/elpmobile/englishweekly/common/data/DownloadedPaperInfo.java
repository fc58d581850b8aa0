/*
 * Groups the downloaded resources of one paper series into issues. The constructor copies the
 * series fields from a first resource and files that resource under an issue keyed by its paper
 * id. Each DownloadIssueInfo collects the resources that share that id.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadedPaperInfo implements Serializable {
	private static final long serialVersionUID = -5432850031670399159L;
	public String mGrade;
	public String mArea;
	public String mPress;
	public String mAddName;
	public String mBranchId = "";
	
    public List<DownloadIssueInfo> mIssueList = new ArrayList<DownloadIssueInfo>();
    
	public DownloadedPaperInfo(BaseResourceInfo bInfo) {
		mBranchId = bInfo.mBranchId;
		mArea = bInfo.mArea;
		mGrade = bInfo.mGrade;
		mPress = bInfo.mPress;
		mAddName = bInfo.mAddName;
		addIssueInfo(bInfo);
	}
	
	/**
	 * 
	 * <pre>
	 * 添加一期
	 * </pre>
	 * @param bInfo
	 */
	private void addIssueInfo(BaseResourceInfo bInfo){
		// Called only from the constructor, while the list is still empty, so as shown the else
		// branch is the one that runs. In the search branch, a resource whose paper id matches a
		// stored issue is appended to that issue; otherwise a new issue is started.
		if(mIssueList.size() != 0){
			boolean isContained = false;
			for (int i = 0; i < mIssueList.size(); i++) {
				DownloadIssueInfo itemInfo = mIssueList.get(i);
				if(itemInfo.paperId.equals(bInfo.mPaperId)){
					isContained = true;
					itemInfo.mResourceList.add(bInfo);
					break;
				}
			}
			if(!isContained){
				mIssueList.add(new DownloadIssueInfo(bInfo));
			}
		}else{
			mIssueList.add(new DownloadIssueInfo(bInfo));
		}
	}
	
	/**
	 * 
	 * <pre>
	 * 功能说明:
	 * 第几期的内部类
	 * </pre>
	 */
	public class DownloadIssueInfo implements Serializable{
		private static final long serialVersionUID = -7491243161795513919L;

		public DownloadIssueInfo(BaseResourceInfo bInfo){
			paperId = bInfo.mPaperId;
			// Field initializers run before this body, so the list already exists when the first
			// resource is added.
			mResourceList.add(bInfo);
		}
		
		public String paperId;
		public List<BaseResourceInfo> mResourceList = new ArrayList<BaseResourceInfo>();
	}
}
