package reader.changdu.com.reader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jr.changduxiaoshuo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "app";
    public static final int VERSION_CODE = 2029;
    public static final String VERSION_NAME = "2.0.2";
}
