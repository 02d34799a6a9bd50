package top.elvimex.utils.binding;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String LIBRARY_PACKAGE_NAME = "top.elvimex.utils.binding";
  public final static String BUILD_TYPE = "release";
}
