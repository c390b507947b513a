/*
 * Workbench error handler whose status dialog shows a support area supplied by
 * MailBugStatusAreaProvider.
 */
package com.ixrorex.emf.diagreport;

import org.eclipse.ui.statushandlers.WorkbenchErrorHandler;
import org.eclipse.ui.statushandlers.WorkbenchStatusDialogManager;

/**
 * Customize handler.
 */
public class EmfStoreStatusHandler extends WorkbenchErrorHandler {
	
	@Override
	protected void configureStatusDialog(WorkbenchStatusDialogManager statusDialog) {

		// Base setup runs first so the support-area settings below apply on top of it.
		super.configureStatusDialog(statusDialog);
		
		statusDialog.enableDefaultSupportArea(true);
		statusDialog.setSupportAreaProvider(new MailBugStatusAreaProvider());
	}
}
