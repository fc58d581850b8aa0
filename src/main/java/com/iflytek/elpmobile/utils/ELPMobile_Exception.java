/*
 * A checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package com.iflytek.elpmobile.utils;

public class ELPMobile_Exception extends Exception {
    private static final long serialVersionUID = 1L;

    public ELPMobile_Exception() {
    }

    public ELPMobile_Exception(String detailMessage) {
        super(detailMessage);
    }

    public ELPMobile_Exception(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ELPMobile_Exception(Throwable throwable) {
        super(throwable);
    }
}
