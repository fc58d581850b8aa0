/*
 * Describes a paper section as data only: its topic type string, a default sub-section for
 * answers, and an indexed list of sub-sections that ActionInfo.getSectionIndex points into.
 */
package com.iflytek.elpmobile.weeklyframework.exam.model;

import java.util.List;

/**
 * One section of a paper: its topic type ("RPR", "RSP" or "RTP", the names of TopicType), the
 * directories of its sub-sections, and the default directory under which its answers are kept.
 */
public class SectionInfo {
    private String topicType;
    private SubSection defaultSection;
    private List<SubSection> subSections;

    public SectionInfo(String topicType, SubSection defaultSection, List<SubSection> subSections) {
        this.topicType = topicType;
        this.defaultSection = defaultSection;
        this.subSections = subSections;
    }

    public String getTopicType() {
        return topicType;
    }

    public SubSection getSubSection(int index) {
        // The index must lie in 0..size-1 of the list given to the constructor; out of that range,
        // List.get throws IndexOutOfBoundsException.
        return subSections.get(index);
    }

    public SubSection getDefaultSection() {
        return defaultSection;
    }

    /**
     * A directory of the paper, relative to ExamStorage.getResourcePath().
     */
    public static class SubSection {
        private String dirName;

        public SubSection(String dirName) {
            this.dirName = dirName;
        }

        public String getDirName() {
            return dirName;
        }
    }
}
