/*
 * Describes one listening item: a resource ID, two titles, a dialog flag and a read count. It can
 * rebuild a list of such items from a JSON array string.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenItemInfo implements Serializable {
	/**
	 * 听力题项信息
	 */
	private static final long serialVersionUID = -391005096157706381L;
	public String resourceId;
	public String mTitle1;
	public String mTitle2;
	public boolean isDialog = false;
	/**
	 * This default stays in place when the JSON has no readCounts key.
	 */
	public int readCounts = 1;
	public ListenItemInfo() {}

	public ListenItemInfo(
			String resourceId,
			String mTitle1,
			String mTitle2,
			boolean isDialog,
			int readCounts) {
		this.resourceId = resourceId;
		this.mTitle1 = mTitle1;
		this.mTitle2 = mTitle2;
		this.isDialog = isDialog;
		this.readCounts = readCounts;
	}

	/**
	 * 从json还原ListenItemInfo列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List parseQuestionInfo(String jsonStr) {
		// Returns null if jsonStr is not a valid JSON array; otherwise returns a list with one
		// entry per element that is a JSON object.
		List parseList = null;
		JSONArray subArray = null;
		try {
			subArray = new JSONArray(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (subArray == null) {
			return null;
		} else {
			parseList = new ArrayList();
		}
		for (int i = 0; i < subArray.length(); i++) {
			JSONObject subPart = null;
			try {
				subPart = subArray.getJSONObject(i);
			} catch (Exception e) {
				e.printStackTrace();
				// Elements that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				continue;
			}
			// Each key is read in its own try, so a missing or mistyped key leaves only that field
			// at its default: null strings, isDialog false, readCounts 1. For example,
			// {"mTitle1":"A"} yields title A with readCounts 1.
			ListenItemInfo subInfo = new ListenItemInfo();
			try {
				subInfo.mTitle1 = subPart.getString("mTitle1");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				subInfo.mTitle2 = subPart.getString("mTitle2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				subInfo.isDialog = subPart.getBoolean("isDialog");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				subInfo.readCounts = subPart.getInt("readCounts");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				subInfo.resourceId = subPart.getString("resourceId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			parseList.add(subInfo);
		}

		return parseList;
	}
}
