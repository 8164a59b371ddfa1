package com.ls.artemis.mobile.rechargecardxiaoc;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
