package com.calteno.keyword;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
