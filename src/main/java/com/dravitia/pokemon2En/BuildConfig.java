package com.dravitia.pokemon2En;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
