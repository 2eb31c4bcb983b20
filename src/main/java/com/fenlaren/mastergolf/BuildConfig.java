package com.fenlaren.mastergolf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
