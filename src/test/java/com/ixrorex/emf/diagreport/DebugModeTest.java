package com.ixrorex.emf.diagreport;

import static com.ixrorex.emf.diagreport.Workbench.*;
import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** Job 6 when started with -debug=enabled: the observer reports, shows the debug dialog and rethrows. */
public class DebugModeTest {

	@Test
	public void reportsAndRethrows() throws Exception {
		int mails = mails().size();
		EmfStoreExceptionObserver observer = EmfStoreExceptionObserver.getInstance();
		ExceptionLog log = observer.getLog();
		RuntimeException exception = new RuntimeException("debug");
		answer(QUESTION, "No");
		AtomicBoolean debugDialog = answer("DEBUG MODE ACTIVE: An Error Occured", "OK");
		try {
			observer.handleError(exception);
			fail();
		} catch (RuntimeException thrown) {
			assertSame(exception, thrown);
		}
		assertTrue(debugDialog.get());
		assertTrue(log.destroy().isEmpty());
		assertTrue(nextMail(mails).contains("\n3. Paste (Ctrl+v) the content of the clipboard below"));
	}
}
