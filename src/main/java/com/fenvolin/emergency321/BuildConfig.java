package com.fenvolin.emergency321;

public final class BuildConfig {
   public static final String APPLICATION_ID = "com.fenvolin.emergency321";
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = false;
   public static final int VERSION_CODE = 54;
   public static final String VERSION_NAME = "3.1.00";
}
