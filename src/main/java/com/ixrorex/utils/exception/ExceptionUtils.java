package com.ixrorex.utils.exception;

/**
 * Exception helpers.
 */
public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * Returns the stack trace of a throwable, with its causes, as printed by printStackTrace.
	 * 
	 * @param throwable the throwable
	 * @return the stack trace text
	 */
	public static String getStackTrace(Throwable throwable) {
		return org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(throwable);
	}
}
