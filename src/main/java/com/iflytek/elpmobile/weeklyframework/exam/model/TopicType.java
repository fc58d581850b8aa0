/*
 * Lists three topic kinds as constants, with no fields or behavior of their own.
 */
package com.iflytek.elpmobile.weeklyframework.exam.model;

public enum TopicType {
    RSP,
    RTP,
    RPR
}
