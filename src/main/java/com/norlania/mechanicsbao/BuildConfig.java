package com.norlania.mechanicsbao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
