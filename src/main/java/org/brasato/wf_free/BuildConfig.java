package org.brasato.wf_free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
