package com.galravex.cloudphone;

/** The cloud phone part's build values ("pre" marks a pre-release build). */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
