package com.rallenor.calreco;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
