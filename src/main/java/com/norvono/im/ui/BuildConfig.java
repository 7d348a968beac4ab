package com.norvono.im.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
