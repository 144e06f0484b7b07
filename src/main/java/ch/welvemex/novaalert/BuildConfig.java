package ch.welvemex.novaalert;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "ch.welvemex.novaalert";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "original";
	public static final int VERSION_CODE = 1050306;
	public static final String VERSION_NAME = "10.5.3.6";
}
