package com.galtenex.SWIFTToken;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
