package com.cydalio.erp.concretecloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cydalio.erp.concretecloud";
    public static final String BUILD_TYPE = "release";
    public static final String GIT_REVISION = "00ed5c2";
    public static final int VERSION_CODE = 101;
    public static final String VERSION_NAME = "1.0.1";
    // Fields from build type: release
    public static final String BUILD_DATE = "2024年10月22日 下午6:27:31";
}
