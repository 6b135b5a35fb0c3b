package com.garvadex.chemistconnection;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
