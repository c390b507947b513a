package com.ixrorex.emf.diagreport;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files of the platform log folder that go into the diagnostic zip: the log and its
 * rotated backups, whose names end in ".log".
 */
public class LogFilenameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".log"); //$NON-NLS-1$
	}
}
