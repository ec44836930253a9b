package info.belvinex.ebaumsworld2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "info.belvinex.ebaumsworld2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bundled";
  public static final int VERSION_CODE = 10400;
  public static final String VERSION_NAME = "1.4.00";
  public static final String DEV_HOST = null;
  public static final boolean CRASHLYTICS = true;
  public static final boolean BUNDLED = true;
}
