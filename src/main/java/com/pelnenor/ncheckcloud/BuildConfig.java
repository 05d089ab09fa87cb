package com.pelnenor.ncheckcloud;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelnenor.ncheck_personal";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "personalid";
    public static final int VERSION_CODE = 310540;
    public static final String VERSION_NAME = "5.1.15.540";
    public static final boolean CLOUD_ENABLED = true;
    public static final boolean V4_ENABLED = true;
    public static final boolean ON_PREMISE_ENABLED = true;
    public static final String NET_CLOUD_URL = "service-net.example";
    public static final String CN_CLOUD_URL = "service-cn.example";
    public static final String STANDARD_CLIENT_DOWNLOAD_URL = "";
    public static final boolean PERSONAL_ONLY = true;
}
