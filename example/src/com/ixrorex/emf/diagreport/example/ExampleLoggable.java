package com.ixrorex.emf.diagreport.example;

import org.osgi.framework.FrameworkUtil;

import com.ixrorex.emf.diagreport.ILoggable;

/**
 * The example product's part of the sys info file.
 */
public class ExampleLoggable implements ILoggable {

	@Override
	public String getLoggable() {
		return "Example product bundle: " + FrameworkUtil.getBundle(getClass()).getVersion() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
