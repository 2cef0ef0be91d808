package com.qualelio.amole.a4399;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
