/*
 * Drives the Send Bug Report menu item and reads the resulting mailto URI from the log that the
 * mail program writes. Answering Yes builds a diagnostic zip, and its entries, its sys info and
 * the clipboard text are checked. Answering No leaves the zip folder unchanged and puts the
 * platform log on the clipboard. A zip path below a regular file makes zip creation fail; the
 * failure is shown in an error dialog while the mail still opens.
 */
package com.ixrorex.emf.diagreport;

import static com.ixrorex.emf.diagreport.Workbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;

/** The menu action "Send Bug Report", with and without diagnostics. */
public class MailBugHandlerTest {

	private static final String MAIL_START = "mailto:bugs@example.com?subject=Diag Report Example Error Report&body=";

	@Test
	public void reportWithDiagnostics() throws Exception {
		int mails = mails().size();
		// A known clipboard content is set first, so the later checks see only what the report put
		// there.
		setClipboard("-");
		answer(QUESTION, "Yes");
		click(menuItem("Report", "Send Bug Report"));

		String mail = nextMail(mails);
		assertTrue(mail, mail.startsWith(MAIL_START));
		String zipPath = zipPath(mail);
		assertTrue(zipPath, zipPath.matches(".*/diagnostics/DiagReportExample_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip"));
		try (ZipFile zip = new ZipFile(zipPath)) {
			List<String> names = new ArrayList<String>();
			for (ZipEntry entry : Collections.list(zip.entries())) {
				// Timestamps in entry names become DATE, so the list can be compared without
				// knowing when the zip was made.
				names.add(entry.getName().replaceAll("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d", "DATE"));
			}
			assertTrue(names.toString(), names.containsAll(List.of("emfstore-screenshot-DATE.jpg", "emfstore-sysinfo-DATE.txt",
					"org.eclipse.emf.emfstore.client/errorLog/emfstore-sysinfo-DATE.txt", ".log", "product-DATE.txt")));
		}
		String sysInfo = sysInfo(zipPath);
		assertTrue(sysInfo, sysInfo.contains("Client version: EMFStore Client (stand-in) 1.9.0\n"));
		assertTrue(sysInfo, sysInfo.contains("Example product bundle: 1.0.0"));
		// (?s) lets the leading and trailing .* cross lines, while each field value must stay on
		// its one line.
		assertTrue(sysInfo, sysInfo.matches("(?s).*\nWorking directory: [^\n]*\nSystem user: [^\n]*\nMemory usage: [^\n]* MB\n"
				+ "Available processors \\(cores\\): \\d+\nJava version: [^\n]*\nOS version: [^\n]*\nVM Startup parameters:\n.*"));
		assertTrue(clipboard().startsWith("EMFStore client 1.9.0. Log copied at "));
	}

	@Test
	public void reportWithoutDiagnostics() throws Exception {
		int mails = mails().size();
		File zipFolder = new File(ErrorReportingUtil.getDiagnosticRootDirectory());
		int zips = zipFolder.list().length;
		setClipboard("-");
		answer(QUESTION, "No");
		click(menuItem("Report", "Send Bug Report"));

		String mail = nextMail(mails);
		assertTrue(mail, mail.startsWith(MAIL_START));
		assertTrue(mail, mail.contains("\n3. Paste (Ctrl+v) the content of the clipboard below"));
		assertEquals(zips, zipFolder.list().length);
		// !SESSION opens a session block of the platform log, so its presence shows that the log
		// text was copied.
		assertTrue(clipboard().contains("!SESSION"));
	}

	/** A zip folder that can't be made: the error is shown, and the mail still opens, asking for the clipboard. */
	@Test
	public void zipFolderError() throws Exception {
		int mails = mails().size();
		File file = File.createTempFile("diagreport", ".txt");
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(ErrorReportingPreferences.QUALIFIER);
		// A folder below a regular file can't be created, which forces zip creation to fail.
		preferences.put(ErrorReportingPreferences.ZIP_PATH_KEY, new File(file, "zips").getPath());
		try {
			answer(QUESTION, "Yes");
			AtomicBoolean error = answer("Error while creating diagnostic zip", "OK");
			click(menuItem("Report", "Send Bug Report"));

			assertTrue(error.get());
			assertTrue(nextMail(mails).contains("\n3. Paste (Ctrl+v) the content of the clipboard below"));
		} finally {
			preferences.remove(ErrorReportingPreferences.ZIP_PATH_KEY);
			file.delete();
		}
	}
}
