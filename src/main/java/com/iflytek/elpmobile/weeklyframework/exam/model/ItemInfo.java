package com.iflytek.elpmobile.weeklyframework.exam.model;

/**
 * The item an action view belongs to. The views only hold it; it carries no data of its own yet.
 */
public class ItemInfo {
}
