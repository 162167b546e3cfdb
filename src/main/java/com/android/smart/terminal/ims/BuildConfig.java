package com.android.smart.terminal.ims;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
