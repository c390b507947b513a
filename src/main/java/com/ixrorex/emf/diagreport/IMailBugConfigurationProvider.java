package com.ixrorex.emf.diagreport;

import java.util.Date;
import java.util.List;

/**
 * Interface which provides data to create the email bug report.
 * 
 */
public interface IMailBugConfigurationProvider {

	/**
	 * Provides the email address where the bug email will be send.
	 * 
	 * @return the email address
	 */
	public String getEmailAddress();

	/**
	 * Provides the email subject.
	 * 
	 * @return the email subject
	 */
	public String getEmailSubject();

	/**
	 * Provides the email body.
	 * 
	 * @param errorDiagnosisCaptured true if the error diagnosis file has been captured, else false
	 * @param errorDate the date when the error has been generated
	 * @return the email body
	 */
	public String getEmailBody(boolean errorDiagnosisCaptured, Date errorDate);

	/**
	 * Provides the must gather archive name.
	 * 
	 * @param errorDate the date when the error has been generated
	 * @return the must gather archive name
	 */
	public String getMustGatherArchiveName(Date errorDate);

	/**
	 * Create additional files to preview in text format.
	 * 
	 * @param errorDate the date when the error has been generated
	 * @return a list containing all the files full path that will be attached to the email
	 */
	public List<String> createArchiveFiles(Date errorDate);
}
