package com.iflytek.elpmobile.englishweekly;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
