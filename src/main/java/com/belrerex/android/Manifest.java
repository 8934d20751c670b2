package com.belrerex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest; keep equal to the declared permission name.
         */
        public static final String JPUSH_MESSAGE="com.belrerex.android.permission.JPUSH_MESSAGE";
    }
}
