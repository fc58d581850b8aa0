/*
 * Serializable holders for a branch (ID and name) and for a paper (ID, display name, owning branch
 * and its resources). They travel through intents and through the Gson caches.
 */
package com.iflytek.elpmobile.englishweekly.simexam.model;

import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimExamAreaInfo {

	/**
	 * 子区域
	 * 
	 */
	public static class SimExamBranchInfo implements Serializable {

		private static final long serialVersionUID = 3988936187207845387L;
		public String examBranchID;
		public String examBranchName;
	}
	
	/**
	 * 试卷
	 * 
	 */
	public static class SimExamPaperInfo implements Serializable {

		private static final long serialVersionUID = -2971050187295692813L;
		public String examID;
		public String examName;
		public SimExamBranchInfo branchInfo;
		/**
		 * Starts empty, so resources can be appended without a null check.
		 */
		public List<SimexamResourceInfo> examResourceList = new ArrayList<SimexamResourceInfo>();
	}
}
