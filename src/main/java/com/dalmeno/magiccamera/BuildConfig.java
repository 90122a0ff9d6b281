package com.dalmeno.magiccamera;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
