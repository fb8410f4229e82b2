package org.landarel.gravebound;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
