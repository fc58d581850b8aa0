/*
 * Holds the position of an action's sub-section, which is used as the index for
 * SectionInfo.getSubSection.
 */
package com.iflytek.elpmobile.weeklyframework.exam.model;

/**
 * One action of a section: the view that runs it reads its files from the sub-section at
 * sectionIndex.
 */
public class ActionInfo {
    private int sectionIndex;

    public ActionInfo(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }
}
