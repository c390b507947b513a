package com.ixrorex.emf.diagreport.example;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.statushandlers.StatusManager;

import com.ixrorex.emf.diagreport.EmfStoreExceptionObserver;
import com.ixrorex.emf.diagreport.ExceptionLog;

/**
 * Plays EMFStore's part: runs an operation that fails, hands its runtime exception to the exception
 * observer, and shows what the exception log recorded through the workbench's status handling.
 */
public class FailingOperationAction implements IWorkbenchWindowActionDelegate {

	@Override
	public void run(IAction action) {
		ExceptionLog log = EmfStoreExceptionObserver.getInstance().getLog();
		try {
			throw new IllegalStateException("The example operation failed."); //$NON-NLS-1$
		} catch (RuntimeException exception) {
			EmfStoreExceptionObserver.getInstance().handleError(exception);
		} finally {
			for (Exception exception : log.destroy()) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, getClass(), exception.getMessage(), exception),
						StatusManager.SHOW);
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}
}
