package com.ixrorex.emf.diagreport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests on the UI thread of the started workbench, appends "passed failed" to the file
 * $TEST_RESULTS, and closes the workbench. Started with -debug=enabled, it runs the debug mode test
 * only.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(() -> {
			Result result = JUnitCore.runClasses(EmfStoreExceptionObserver.isDebugMode()
					? new Class<?>[] { DebugModeTest.class }
					: new Class<?>[] { StartTest.class, MailBugHandlerTest.class, ErrorReportingPreferencePageTest.class,
							EmfStoreExceptionObserverTest.class });
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
			}
			try {
				Files.writeString(Paths.get(System.getenv("TEST_RESULTS")), (result.getRunCount() - result.getFailureCount())
						+ " " + result.getFailureCount() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} finally {
				workbench.close();
			}
		});
	}
}
