package com.dalvoto;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.dalvoto";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "realObd";
    public final static int VERSION_CODE = 2;
    public final static String VERSION_NAME = "0.9.7";
	public final static String ENVIRONMENT = "prod";
    public final static Boolean IS_SUPPORT = false;
}
