/*
 * Builds the support area of a status dialog: a link that, when clicked, runs a MailBugHandler
 * tied to the active workbench window and to the status being shown, so that status is passed on
 * to the system info capture for the report.
 */
package com.ixrorex.emf.diagreport;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.AbstractStatusAreaProvider;
import org.eclipse.ui.statushandlers.StatusAdapter;

/**
 * Provides a status area link that starts a bug report through MailBugHandler.
 */
public class MailBugStatusAreaProvider extends AbstractStatusAreaProvider {

	@Override
	public Control createSupportArea(Composite parent, final StatusAdapter statusAdapter) {

		Link link = new Link(parent, SWT.NONE);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// The handler is created as soon as the area is built, so a missing provider extension
		// throws IllegalStateException here, before the link is set up.
		final MailBugHandler bugHandler = new MailBugHandler(window, statusAdapter);
		link.setText("Please <a>send us a bug report</a>. Clicking\nthe link will create a new mail with\nyour default mail program. Before\nsending the mail please follow the\ninstructions in the mail body.");
		link
				.setToolTipText("Mail a bug report");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				bugHandler.execute();
			}
		});

		Dialog.applyDialogFont(link);
		return parent;
	}
}
