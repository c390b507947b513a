/*
 * Checks the exception observer in the running workbench. A bug report sent from the status dialog
 * of the failing example operation must carry that exception's stack trace in the zip's sys info.
 * Each open exception log must record the exceptions handled after it was opened, until it is
 * destroyed. A contribution that switches recording off must make handleError return false and
 * record nothing.
 */
package com.ixrorex.emf.diagreport;

import static com.ixrorex.emf.diagreport.Workbench.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.emfstore.internal.client.model.exceptions.MissingCommandException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

/** The report from the error dialog, and the recording of EMFStore exceptions. */
public class EmfStoreExceptionObserverTest {

	@Test
	public void reportFromErrorDialog() throws Exception {
		int mails = mails().size();
		// The example action hands its exception to the observer and shows it through the status
		// manager, whose dialog holds the bug report link.
		click(menuItem("Example", "Run Failing Operation"));
		// Each shell is checked, so only the dialog that holds the link gets answered and closed.
		for (Shell statusDialog : Display.getCurrent().getShells()) {
			Link link = find(statusDialog, Link.class, "send us a bug report");
			if (link != null) {
				answer(QUESTION, "Yes");
				click(link);
				statusDialog.close();
			}
		}

		String zipPath = zipPath(nextMail(mails));
		assertTrue(sysInfo(zipPath).contains("Stacktrace: java.lang.IllegalStateException: The example operation failed.\n"
				+ "\tat com.ixrorex.emf.diagreport.example.FailingOperationAction.run("));
	}

	@Test
	public void openLogsRecordExceptions() {
		EmfStoreExceptionObserver observer = EmfStoreExceptionObserver.getInstance();
		ExceptionLog first = observer.getLog();
		ExceptionLog second = observer.getLog();
		RuntimeException one = new RuntimeException("one");
		RuntimeException two = new RuntimeException("two");
		assertTrue(observer.handleError(one));
		// second is destroyed after handling only one, so its list holds just that exception.
		assertEquals(List.of(one), second.destroy());
		assertTrue(observer.handleError(two));
		// This exception is handled with true, yet it is missing from first's list below, so an
		// exception caused by a MissingCommandException is not recorded.
		assertTrue(observer.handleError(new RuntimeException(new MissingCommandException())));
		// first stayed open through all three calls; it holds one and two, in the order they were
		// handled.
		assertEquals(List.of(one, two), first.destroy());
	}

	@Test
	public void recordingSwitchedOff() throws Exception {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The registry's temporary user token is what allows a contribution to be added and
		// removed at run time.
		Object token = ((ExtensionRegistry) registry).getTemporaryUserToken();
		String contribution = "<plugin><extension point=\"com.ixrorex.emf.diagreport\"><recording enabled=\"false\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(contribution.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(getClass())), false, null, null, token);
		try {
			// The new observer is built after the contribution is added, so it sees recording
			// switched off.
			EmfStoreExceptionObserver observer = new EmfStoreExceptionObserver();
			ExceptionLog log = observer.getLog();
			assertFalse(observer.handleError(new RuntimeException()));
			assertTrue(log.destroy().isEmpty());
		} finally {
			// Removes the extension at index zero of this point, which is taken to be the one
			// added above.
			registry.removeExtension(registry.getExtensionPoint("com.ixrorex.emf.diagreport").getExtensions()[0], token);
			new EmfStoreExceptionObserver();
		}
	}
}
