package com.ixrorex.emf.diagreport;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of exception that contains all the exceptions from the moment the object has been created
 * to when it has been destroyed
 * 
 */
public class ExceptionLog {

	private List<Exception> exceptions;
	private EmfStoreExceptionObserver exceptionObserver;

	/**
	 * Construct an exception log.
	 * 
	 * @param exceptionObserver {@link EmfStoreExceptionObserver} object is being observes the error
	 *        state
	 */
	public ExceptionLog(EmfStoreExceptionObserver exceptionObserver) {
		// Registering in the constructor means collection starts before the caller holds the
		// object.
		this.exceptions = new ArrayList<Exception>();
		this.exceptionObserver = exceptionObserver;
		exceptionObserver.addLog(this);
	}

	/**
	 * Add a new exception to the exceptions list.
	 * 
	 * @param exception exception to be added to the list
	 */
	public void addException(Exception exception) {
		exceptions.add(exception);
	}

	/**
	 * Destroy the exception log.
	 * 
	 * @return the exceptions encountered using this logger.
	 */
	public List<Exception> destroy() {
		// After unregistering, the returned list stops growing. It is the log's own list, not a
		// copy.
		exceptionObserver.removeLog(this);
		return exceptions;
	}

}
