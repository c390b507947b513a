package com.ixrorex.emf.diagreport;

/**
 * Interface that provides an object to be logged that
 * will be used in the diagnosis file generation.
 * 
 */
public interface ILoggable {
	
	/**
	 * Get the data that will be logged.
	 * 
	 * @return the logging data
	 * @category ExtensionPoint
	 */
	public String getLoggable();
	
}
