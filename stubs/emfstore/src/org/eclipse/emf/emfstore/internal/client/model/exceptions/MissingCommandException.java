/*
 * Stand-in for the EMFStore client's exception (EMFStore is served by no registry): an operation
 * needed a command that is missing.
 */
package org.eclipse.emf.emfstore.internal.client.model.exceptions;

public class MissingCommandException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
