/*
 * Opens the error reporting preference page without blocking. It checks that the zip path field
 * starts at the diagnostic root folder, is marked invalid for a missing folder when focus leaves,
 * and accepts an existing folder. After Apply and Close, the provider must name archives in that
 * folder. The stored preference is removed at the end so that other tests use the default folder.
 */
package com.ixrorex.emf.diagreport;

import static com.ixrorex.emf.diagreport.Workbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Date;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** The zip path page in Window > Preferences. */
public class ErrorReportingPreferencePageTest {

	@Test
	public void zipPathIsCheckedAndStored() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.ixrorex.emf.diagreport.preferencePage",
				null, null);
		// Without this, open would block the UI thread that the test runs on.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			ErrorReportingPreferencePage page = (ErrorReportingPreferencePage) dialog.getSelectedPage();
			Text zipPath = find((Composite) page.getControl(), Text.class, "");
			assertEquals(ErrorReportingUtil.getDiagnosticRootDirectory(), zipPath.getText());

			zipPath.setText("/does/not/exist");
			// Validation is expected on focus out, so the event is sent by hand.
			zipPath.notifyListeners(SWT.FocusOut, new Event());
			assertFalse(page.isValid());
			assertEquals("Invalid zip path. \n", page.getErrorMessage());

			File folder = new File(ErrorReportingUtil.getWorkspaceDir(), "zips");
			folder.mkdirs();
			zipPath.setText(folder.getPath());
			zipPath.notifyListeners(SWT.FocusOut, new Event());
			assertTrue(page.isValid());
			click(find(dialog.getShell(), Button.class, "Apply and Close"));

			assertEquals(new File(folder, "DiagReportExample_2024-01-02_03-04-05.zip").getPath(),
					provider().getMustGatherArchiveName(new Date(124, 0, 2, 3, 4, 5)));
		} finally {
			dialog.close();
			InstanceScope.INSTANCE.getNode(ErrorReportingPreferences.QUALIFIER).remove(ErrorReportingPreferences.ZIP_PATH_KEY);
		}
	}
}
