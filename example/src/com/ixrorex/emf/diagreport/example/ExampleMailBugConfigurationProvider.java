/*
 * Gives the example product's mail settings on top of the default provider: the running product's
 * name, a fixed recipient and one extra archive file. That file sits in a "product" subfolder of
 * the error log folder, is named after the error date, and holds the product id and name.
 */
package com.ixrorex.emf.diagreport.example;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Platform;

import com.ixrorex.emf.diagreport.DefaultMailBugConfigurationProvider;
import com.ixrorex.emf.diagreport.ErrorReportingUtil;

/**
 * The example product's mail configuration.
 */
public class ExampleMailBugConfigurationProvider extends DefaultMailBugConfigurationProvider {

	@Override
	public String getProductName() {
		return Platform.getProduct().getName();
	}

	@Override
	public String getEmailAddress() {
		return "bugs@example.com"; //$NON-NLS-1$
	}

	/** A file with the product's id and name. */
	@Override
	public List<String> createArchiveFiles(Date errorDate) {
		File file = new File(ErrorReportingUtil.getOrCreateSubFolderInErrorLogFolder("product"), //$NON-NLS-1$
				"product-" + ErrorReportingUtil.formatDate(errorDate) + ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Files.writeString(file.toPath(), Platform.getProduct().getId() + " " + getProductName() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			// Wrapped as unchecked because an override can't declare a checked exception that its
			// parent method lacks.
			throw new UncheckedIOException(e);
		}
		return Collections.singletonList(file.getPath());
	}
}
