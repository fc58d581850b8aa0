/*
 * Shared constants: POSITIVE and NEGATIVE as 1 and 0, plus two message box type strings.
 */
package com.iflytek.elpmobile.englishweekly.simexam.osgi.service;

public interface Constains {
    static final int POSITIVE = 1;
    static final int NEGATIVE = 0;
    static final public String MSGBOX_BACK = "back";
    static final public String MSGBOX_PAUSE = "pause";
}
