package com.ixrorex.emf.diagreport;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.emfstore.client.observer.ESExceptionObserver;
import org.eclipse.emf.emfstore.common.extensionpoint.ESExtensionPoint;
import org.eclipse.emf.emfstore.internal.client.model.exceptions.MissingCommandException;
import org.eclipse.emf.emfstore.internal.client.model.util.WorkspaceUtil;
import org.eclipse.emf.emfstore.internal.server.ServerConfiguration;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Class responsible for handling errors.
 */
public class EmfStoreExceptionObserver implements ESExceptionObserver {

	private static EmfStoreExceptionObserver instance;
	private Set<ExceptionLog> exceptionLogs;
	private Boolean enabled;

	/**
	 * Default constructor.
	 */
	public EmfStoreExceptionObserver() {
		// Each construction replaces the shared instance, so getInstance returns the most recently
		// constructed observer, not necessarily the first.
		instance = this;
		this.exceptionLogs = new HashSet<ExceptionLog>();
		ESExtensionPoint extensionPoint = new ESExtensionPoint(
			"com.ixrorex.emf.diagreport"); //$NON-NLS-1$
		// Reporting can be switched off through the "enabled" attribute of this extension point.
		// If the attribute is absent, reporting stays on.
		enabled = extensionPoint.getBoolean("enabled", true); //$NON-NLS-1$

	}

	/**
	 * Returns the single instance of this class.
	 * 
	 * @return the single instance
	 */
	public static EmfStoreExceptionObserver getInstance() {
		// Lazy creation happens only when no observer has been constructed yet.
		if (instance == null) {
			instance = new EmfStoreExceptionObserver();
		}
		return instance;
	}

	/**
	 * Determines if debug mode is enabled.
	 * 
	 * @return true if debug mode is enabled, false otherwise
	 */
	public static boolean isDebugMode() {
		String startArgument = ServerConfiguration.getStartArgument(DEBUG_SWITCH);
		// Only the exact pair -debug=enabled turns debug mode on. Any other value leaves it off.
		if (startArgument != null
			&& startArgument.equals(DEBUG_SWITCH_ENABLED_VALUE)) {
			return true;
		}

		return false;
	}

	/** {@inheritDoc} */

	public boolean handleError(RuntimeException e) {
		// When disabled, the exception is neither recorded nor reported as handled.
		if (!enabled) {
			return false;
		}
		// In debug mode the error is shown in a dialog and then rethrown, so registered logs never
		// receive it.
		if (isDebugMode()) {

			MailBugHandler bugHandler = new MailBugHandler();

			try {
				bugHandler.execute(new ExecutionEvent());
			} catch (ExecutionException exception) {
				WorkspaceUtil.handleException(exception);
			}

			ErrorDialog.openError(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"DEBUG MODE ACTIVE: An Error Occured", //$NON-NLS-1$
				MessageFormat
					.format(
						"This error message only appears if debug mode is active. \nAlthough this error message might be an error itself, it might help to find bugs faster. \nThe most recent log has been copied to the clipboard, please " +
							"add it to the bug report. Thanks! \nTo disable, launch without {0}={1} switch.", DEBUG_SWITCH, DEBUG_SWITCH_ENABLED_VALUE), //$NON-NLS-1$ //$NON-NLS-2$
				new Status(IStatus.ERROR, "org.eclipse.emf.emfstore.client", "An error occured.", e)); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		}
		// ignore missing command exceptions
		if (e.getCause() instanceof MissingCommandException) {		
			// Exceptions caused by a MissingCommandException are swallowed without being recorded
			// in any log.
			return true;
		}

		// Every registered log receives the exception, so logs that are open at the same time each
		// record it.
		for (ExceptionLog exceptionLog : exceptionLogs) {
			exceptionLog.addException(e);
		}
		return true;
	}

	/**
	 * Adds a new logger.
	 * 
	 * @param log log to be added
	 */
	public void addLog(ExceptionLog log) {
		exceptionLogs.add(log);
	}

	/**
	 * Removes a logger.
	 * 
	 * @param log log to be removed
	 */
	public void removeLog(ExceptionLog log) {
		exceptionLogs.remove(log);
	}

	/**
	 * Returns the exception log.
	 * 
	 * @return the exception log
	 */
	public ExceptionLog getLog() {
		// The new log registers itself at once. Callers must call destroy to stop it collecting.
		return new ExceptionLog(this);
	}

	/** Debug switch value. */
	public static final String DEBUG_SWITCH_ENABLED_VALUE = "enabled"; //$NON-NLS-1$

	/** Debug switch. */
	public static final String DEBUG_SWITCH = "-debug"; //$NON-NLS-1$
}
