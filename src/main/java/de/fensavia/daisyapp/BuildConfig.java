package de.fensavia.daisyapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.fensavia.daisyzahni";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "DAISYzahni";
    public static final int VERSION_CODE = 82;
    public static final String VERSION_NAME = "2.3.1";
    public static final boolean AZUBI_APP = false;
    public static final boolean ZAHNI_APP = true;
}
