package com.gallenex.mymohid;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.gallenex.mymohid.mavcen";
}
