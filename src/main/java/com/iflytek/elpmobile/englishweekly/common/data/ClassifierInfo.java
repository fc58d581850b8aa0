/*
 * Selectable filter option with a name and a chosen flag, plus three static lists for grade, press
 * and area shared by all callers. The lists start empty, and initData empties them and refills
 * them from fixed static options. Callers must run initData before reading any list.
 */
package com.iflytek.elpmobile.englishweekly.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassifierInfo implements Serializable {
    private static final long serialVersionUID = -1314686284015302404L;
    public String cName;
	public boolean isChosen;
	/**
	 * These static lists are shared by every caller and stay empty until initData runs.
	 */
	public static List<ClassifierInfo> mGradeList = new ArrayList<ClassifierInfo>();
	public static List<ClassifierInfo> mPressList = new ArrayList<ClassifierInfo>();
	public static List<ClassifierInfo> mAreaList = new ArrayList<ClassifierInfo>();
	
//	年级
	private static ClassifierInfo gradeInfo1 = new ClassifierInfo("八年级", false);
	private static ClassifierInfo gradeInfo2 = new ClassifierInfo("高一", false);	
//	出版社
	private static ClassifierInfo pressInfo1 = new ClassifierInfo("新目标", false);
	private static ClassifierInfo pressInfo2 = new ClassifierInfo("外研出版社", false);
	private static ClassifierInfo pressInfo3 = new ClassifierInfo("课标", false);
	private static ClassifierInfo pressInfo4 = new ClassifierInfo("课标综合", false);
	
//	地区
	private static ClassifierInfo areaInfo1 = new ClassifierInfo("北京", false);
	private static ClassifierInfo areaInfo2 = new ClassifierInfo("郴州", false);
	private static ClassifierInfo areaInfo3 = new ClassifierInfo("福建", false);
	private static ClassifierInfo areaInfo4 = new ClassifierInfo("广东", false);
	private static ClassifierInfo areaInfo5 = new ClassifierInfo("海南", false);
	private static ClassifierInfo areaInfo6 = new ClassifierInfo("河南", false);
	private static ClassifierInfo areaInfo7 = new ClassifierInfo("山西", false);
	private static ClassifierInfo areaInfo8 = new ClassifierInfo("厦门", false);
	private static ClassifierInfo areaInfo9 = new ClassifierInfo("岳阳", false);
	
	public ClassifierInfo(String cname, boolean isChosen) {
		this.cName = cname;
		this.isChosen = isChosen;
	}
	
	/*年级、出版社和地区列表初始化*/
	public static void initData(){
		// Clearing first stops repeated calls from adding duplicates; without it each call would
		// append another copy of every option.
		mGradeList.clear();
		mPressList.clear();
		mAreaList.clear();
		
		// Options go in the order they are declared: two grades, four presses, then nine areas.
		mGradeList.add(gradeInfo1);
		mGradeList.add(gradeInfo2);
		
		mPressList.add(pressInfo1);
		mPressList.add(pressInfo2);
		mPressList.add(pressInfo3);
		mPressList.add(pressInfo4);
		
		mAreaList.add(areaInfo1);
		mAreaList.add(areaInfo2);
		mAreaList.add(areaInfo3);
		mAreaList.add(areaInfo4);
		mAreaList.add(areaInfo5);
		mAreaList.add(areaInfo6);
		mAreaList.add(areaInfo7);
		mAreaList.add(areaInfo8);
		mAreaList.add(areaInfo9);		
	}
}
