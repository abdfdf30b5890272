package eu.brileria.planlekcji;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "eu.brileria.planlekcji";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "PlanLekcji";
  public final static int VERSION_CODE = 216;
  public final static String VERSION_NAME = "2.1.6";
}
