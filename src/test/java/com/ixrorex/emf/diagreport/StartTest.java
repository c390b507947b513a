/*
 * Checks that the plug-in is active in the example product's workbench. Its activator must be set,
 * the report menu item and the preference page must exist, and its status handler must be the
 * default one. The example's provider and loggable contributions must be found and give the
 * expected subject and text.
 */
package com.ixrorex.emf.diagreport;

import static com.ixrorex.emf.diagreport.Workbench.*;
import static org.junit.Assert.*;

import org.eclipse.emf.emfstore.common.extensionpoint.ESExtensionPoint;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.statushandlers.StatusHandlerRegistry;
import org.junit.Test;

import com.ixrorex.emf.diagreport.plugin.Activator;

/** The plug-in starts in the workbench of the example product. */
public class StartTest {

	@Test
	public void pluginStarts() throws Exception {
		assertNotNull(Activator.getDefault());
		assertNotNull(menuItem("Report", "Send Bug Report"));
		assertNotNull(PlatformUI.getWorkbench().getPreferenceManager().find("com.ixrorex.emf.diagreport.preferencePage"));
		assertEquals("com.ixrorex.emf.diagreport.statusHandler",
				StatusHandlerRegistry.getDefault().getDefaultHandlerDescriptor().getId());
		assertEquals("Diag Report Example Error Report", provider().getEmailSubject());
		ILoggable loggable = new ESExtensionPoint("com.ixrorex.emf.errorreport").getClass("loggableClass", ILoggable.class);
		assertEquals("Example product bundle: 1.0.0\n", loggable.getLoggable());
	}
}
