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
	public static final String QUALIFIER = "org.eclipse.emf.emfstore.client.ui.errorreporting"; //$NON-NLS-1$
	
	/** Zip diagnosis path key. */
	public static final String ZIP_PATH_KEY = "zipPath"; //$NON-NLS-1$
	
	/** Zip diagnosis default value. */
	public static final String ZIP_PATH_DEFAULT = System.getProperty("user.home"); //$NON-NLS-1$
}
