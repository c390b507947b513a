/*
 * Checks the exception observer when the application runs in debug mode. In that mode the observer
 * opens a report mail, shows the debug dialog and rethrows the exception it was given. The second
 * test hides the mail program's desktop entry so that sending fails, and puts the entry back
 * afterwards.
 */
package com.ixrorex.emf.diagreport;

import static com.ixrorex.emf.diagreport.Workbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** Started with -debug=enabled: the observer reports, shows the debug dialog and rethrows. */
public class DebugModeTest {

	@Test
	public void reportsAndRethrows() throws Exception {
		int mails = mails().size();
		EmfStoreExceptionObserver observer = EmfStoreExceptionObserver.getInstance();
		ExceptionLog log = observer.getLog();
		RuntimeException exception = new RuntimeException("debug");
		// Answering No sends the mail without a zip, so the mail body asks the user to paste the
		// clipboard instead.
		answer(QUESTION, "No");
		// answer polls from timers, so each dialog is clicked while handleError waits in it on
		// this same UI thread.
		AtomicBoolean debugDialog = answer("DEBUG MODE ACTIVE: An Error Occured", "OK");
		try {
			observer.handleError(exception);
			fail();
		} catch (RuntimeException thrown) {
			assertSame(exception, thrown);
		}
		assertTrue(debugDialog.get());
		// In debug mode the exception is not recorded in the log that was opened before it.
		assertTrue(log.destroy().isEmpty());
		assertTrue(nextMail(mails).contains("\n3. Paste (Ctrl+v) the content of the clipboard below"));
	}

	/** With no mail program, the handler that the observer builds without a window shows the error. */
	@Test
	public void noMailProgram() {
		File mailProgram = new File(System.getenv("XDG_DATA_HOME"), "applications/diagreport-mail.desktop");
		File removed = new File(mailProgram.getPath() + ".removed");
		// The file is renamed rather than deleted so that the finally block can restore it for
		// later runs.
		mailProgram.renameTo(removed);
		try {
			RuntimeException exception = new RuntimeException("no mail");
			answer(QUESTION, "No");
			AtomicBoolean mailError = answer("Send Bug Report", "OK");
			// The debug dialog still opens after the mail error, so it must be answered too, or
			// handleError would stay blocked in it.
			answer("DEBUG MODE ACTIVE: An Error Occured", "OK");
			try {
				EmfStoreExceptionObserver.getInstance().handleError(exception);
				fail();
			} catch (RuntimeException thrown) {
				assertSame(exception, thrown);
			}
			assertTrue(mailError.get());
		} finally {
			removed.renameTo(mailProgram);
		}
	}
}
