package ir.pelrefen.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.pelrefen.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "2.0.0.81";
  public static final String BAZAAR_RSA_KEY = "";
}
