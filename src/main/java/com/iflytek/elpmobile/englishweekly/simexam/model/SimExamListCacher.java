/*
 * Saves branch lists and per-branch paper lists to the app cache directory as Gson JSON, and reads
 * them back. The branch list always uses the single file simexam.list, while paper lists use
 * simexam.<branchId>.list. Each write deletes any old file, creates a new one and writes the whole
 * list. Each read returns an empty list when the file is missing, unreadable or empty.
 */
package com.iflytek.elpmobile.englishweekly.simexam.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SimExamListCacher {

	private static final String cacheFileName = "simexam.list";
	/**
	 * Resolved once, when the class is first loaded.
	 */
	private static final String cacheDirPath = BaseGlobalVariablesUtil.getCachePath();
	
	public static void cacheBranch(List<SimExamAreaInfo.SimExamBranchInfo> list) {
		File dir = new File(cacheDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String cacheFilePath = new StringBuilder(String.valueOf(cacheDirPath))
				.append(File.separator).append(cacheFileName).toString();
		File cacheFile = new File(cacheFilePath);
		// Deleting first ensures the file holds only the new JSON.
		if (FileUtils.fileIsExist(cacheFile)) {
			cacheFile.delete();
		}

		FileUtils.createNewFile(cacheFile);
		// If the file could not be created, nothing is written and the method returns without any
		// signal.
		if (FileUtils.fileIsExist(cacheFile)) {
			Gson gson = new Gson();
			String userContent = gson.toJson(list);
			FileUtils.writeString(cacheFilePath, userContent);
		}
	}

	/**
	 * 从cache中获取子区域信息
	 * 
	 * */
	public static List<SimExamAreaInfo.SimExamBranchInfo> cache2BranchInfo() {
		String cacheFilePath = new StringBuilder(String.valueOf(cacheDirPath))
				.append(File.separator).append(cacheFileName).toString();
		File cacheFile = new File(cacheFilePath);
		// Returned unchanged when there is no usable cache content.
		List<SimExamAreaInfo.SimExamBranchInfo> infos = new ArrayList<SimExamAreaInfo.SimExamBranchInfo>();
		if (FileUtils.fileIsExist(cacheFile)) {
			StringBuffer sb = FileUtils.readText(cacheFilePath, "UTF-8");
			if (sb != null) {
				String content = sb.toString();
				if (!StringUtils.isEmpty(content)) {
					// The TypeToken carries the generic element type, so Gson builds
					// SimExamBranchInfo objects rather than maps.
					Type type = new TypeToken<ArrayList<SimExamAreaInfo.SimExamBranchInfo>>() {}.getType();
					infos = new Gson().fromJson(content, type);
				}
			}
		}
		return infos;
	}
	
	public static void cacheExamList(List<SimExamAreaInfo.SimExamPaperInfo> list, String examBranchId) {
		File dir = new File(cacheDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String cacheFilePath = new StringBuilder(String.valueOf(cacheDirPath))
				.append(File.separator).append("simexam.").append(examBranchId).append(".list").toString();
		File cacheFile = new File(cacheFilePath);
		if (FileUtils.fileIsExist(cacheFile)) {
			cacheFile.delete();
		}

		FileUtils.createNewFile(cacheFile);
		if (FileUtils.fileIsExist(cacheFile)) {
			Gson gson = new Gson();
			String userContent = gson.toJson(list);
			FileUtils.writeString(cacheFilePath, userContent);
		}
	}

	/**
	 * 从cache中获取试卷列表
	 * 
	 * */
	public static List<SimExamAreaInfo.SimExamPaperInfo> getExamList(String examBranchId) {
		String cacheFilePath = new StringBuilder(String.valueOf(cacheDirPath))
				.append(File.separator).append("simexam.").append(examBranchId).append(".list").toString();
		File cacheFile = new File(cacheFilePath);
		// Empty by default, which the activity treats as a load failure.
		List<SimExamAreaInfo.SimExamPaperInfo> infos = new ArrayList<SimExamAreaInfo.SimExamPaperInfo>();
		if (FileUtils.fileIsExist(cacheFile)) {
			StringBuffer sb = FileUtils.readText(cacheFilePath, "UTF-8");
			if (sb != null) {
				String content = sb.toString();
				if (!StringUtils.isEmpty(content)) {
					// Same generic-type capture, here for the SimExamPaperInfo list, including its
					// nested branch and resources.
					Type type = new TypeToken<ArrayList<SimExamAreaInfo.SimExamPaperInfo>>() {}.getType();
					infos = new Gson().fromJson(content, type);
				}
			}
		}
		return infos;
	}
}
