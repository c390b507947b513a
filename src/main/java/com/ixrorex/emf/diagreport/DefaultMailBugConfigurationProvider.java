package com.ixrorex.emf.diagreport;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;

/**
 * Base for mail bug providers. Subclasses supply the product name, which drives both the subject
 * and the archive file name.
 */
public abstract class DefaultMailBugConfigurationProvider implements IMailBugConfigurationProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getEmailSubject() {
		// String.valueOf turns a null product name into "null" here, while getZipPrefix throws on
		// a null name.
		return new StringBuilder(String.valueOf(getProductName())).append(" Error Report").toString(); //$NON-NLS-1$
	}

	/**
	 * Returns the product name.
	 * 
	 * @return the product name
	 */
	public abstract String getProductName();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getEmailBody(boolean errorDiagnosisCaptured, Date errorDate) {

		// Items are numbered from this counter. Exactly one of the two optional branches below
		// runs, so the last item is always number 3.
		int counter = 1;
		StringBuffer emailBody = new StringBuffer(EMAIL_BODY_HEADER);

		emailBody.append(new StringBuilder(String.valueOf(counter)).append(". ").toString()); //$NON-NLS-1$
		emailBody.append(EMAIL_BODY_GIVE_A_SUMMARY);
		counter++;

		emailBody.append(new StringBuilder(String.valueOf(counter)).append(". ").toString()); //$NON-NLS-1$
		emailBody.append(EMAIL_BODY_DESCRIBE_STEPS_TO_REPRODUCE);
		counter++;

		if (errorDiagnosisCaptured) {
			emailBody.append(new StringBuilder(String.valueOf(counter)).append(". ").toString()); //$NON-NLS-1$
			// The item names the full archive path, e.g. "<zip dir>/AB_yyyy-MM-dd_HH-mm-ss.zip"
			// for product "A B".
			emailBody.append(String.format(EMAIL_BODY_ATTACH_DIAGNOSTIC_FILE_TEXT,
				getMustGatherArchiveName(errorDate)));

			counter++;
		}

		if (!errorDiagnosisCaptured) {
			emailBody.append(new StringBuilder(String.valueOf(counter)).append(". ").toString()); //$NON-NLS-1$
			emailBody.append(EMAIL_BODY_PASTE_LOG_FROM_CLIPBOARD_TEXT);
			counter++;
		}

		return emailBody.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMustGatherArchiveName(Date currentDate) {
		return getZipFullPathName(currentDate);
	}

	/**
	 * Returns the full path for the must gather archive.
	 * 
	 * @param currentDate current date
	 * @return full path for the must gather archive
	 */
	private String getZipFullPathName(Date currentDate) {

		String zipPath = getZipDirectoryPath();
		// Drops one trailing separator so the join below does not produce a doubled separator.
		if (zipPath.endsWith(File.separator)) {
			zipPath = zipPath.substring(0, zipPath.length() - 1);
		}

		return StringUtils.join(
			Arrays.asList(
				zipPath,
				new StringBuilder(getZipPrefix()).append(ErrorReportingUtil.formatDate(currentDate)).append(".zip") //$NON-NLS-1$
					.toString()), File.separatorChar);

	}

	/**
	 * The zip prefix is the product name.
	 * 
	 * @return the prefix
	 */
	public String getZipPrefix() {
		// All whitespace is removed and "_" appended, so "A B" gives "AB_". A null product name
		// throws here.
		String zipPrefix = getProductName();

		// remove spaces
		zipPrefix = zipPrefix.replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		zipPrefix = new StringBuilder(zipPrefix).append("_").toString(); //$NON-NLS-1$
		return zipPrefix;
	}

	/**
	 * Returns the zip path.
	 * 
	 * Firstly from the preferences, if there is not then from the workspace folder.
	 * 
	 * @return the zip path
	 */
	public String getZipDirectoryPath() {
		// The preference is looked up in the default scopes. The fallback is computed on every
		// call, so the diagnostics folder is created even when a path is set.
		return Platform.getPreferencesService().getString(
			ErrorReportingPreferences.QUALIFIER,
			ErrorReportingPreferences.ZIP_PATH_KEY,
			ErrorReportingUtil.getDiagnosticRootDirectory(), null);
	}

	private static final String EMAIL_BODY_HEADER = "Thank you for reporting this bug. Please help us by following these steps:\n\n"; //$NON-NLS-1$
	private static final String EMAIL_BODY_GIVE_A_SUMMARY = "Give a summary\n<Description>\n\n"; //$NON-NLS-1$
	private static final String EMAIL_BODY_DESCRIBE_STEPS_TO_REPRODUCE = "Describe steps to reproduce the error\n\t1. <Step 1>\n\t2. <Step 2>\n\n"; //$NON-NLS-1$
	private static final String EMAIL_BODY_ATTACH_DIAGNOSTIC_FILE_TEXT = "Attach the following zip diagnostic file to this email\n\n%s\n\n"; //$NON-NLS-1$
	private static final String EMAIL_BODY_PASTE_LOG_FROM_CLIPBOARD_TEXT = "Paste (Ctrl+v) the content of the clipboard below (parts of the log file have been copied to it)\n\t<Content from Log File>"; //$NON-NLS-1$
}
