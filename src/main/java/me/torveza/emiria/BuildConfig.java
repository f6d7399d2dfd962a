package me.torveza.emiria;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "me.torveza.emiria";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 381;
    public static final String VERSION_NAME = "6.7.22";
}
