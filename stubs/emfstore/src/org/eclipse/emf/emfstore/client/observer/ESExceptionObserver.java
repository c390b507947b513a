/*
 * Stand-in for the EMFStore client's exception observer interface (EMFStore is served by no
 * registry): EMFStore hands the runtime exceptions of its operations to its observers.
 */
package org.eclipse.emf.emfstore.client.observer;

public interface ESExceptionObserver {

	/**
	 * @param exception the runtime exception of an operation
	 * @return true if the exception has been handled
	 */
	boolean handleError(RuntimeException exception);
}
