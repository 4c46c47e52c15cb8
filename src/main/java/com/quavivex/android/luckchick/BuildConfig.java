package com.quavivex.android.luckchick;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
