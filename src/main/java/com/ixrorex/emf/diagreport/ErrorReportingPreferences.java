package com.ixrorex.emf.diagreport;

/**
 * Constants for error reporting preferences.
 */
public final class ErrorReportingPreferences {
	
	/**
	 * Constants holder. The private constructor prevents instances.
	 */
	private ErrorReportingPreferences() {}
	
	/** Qualifier for error reporting preferences. */
	public static final String QUALIFIER = "com.ixrorex.emf.diagreport"; //$NON-NLS-1$
	
	/** Zip diagnosis path key. */
	public static final String ZIP_PATH_KEY = "zipPath"; //$NON-NLS-1$
	
	/** Zip diagnosis default value. */
	public static final String ZIP_PATH_DEFAULT = System.getProperty("user.home"); //$NON-NLS-1$
}
