/*
 * Numeric error codes used by the social login code.
 */
package com.iflytek.elpmobile.englishweekly.socialoauth.exception;

public interface ErrorCode {
    /**
     * AccessToken未包含信息。
     */
    public static final int NO_ACCESS_TOKEN = 1;
}
