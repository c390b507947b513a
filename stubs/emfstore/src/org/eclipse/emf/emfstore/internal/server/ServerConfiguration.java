/*
 * Stand-in for EMFStore's server configuration (EMFStore is served by no registry): the start
 * arguments of the application.
 */
package org.eclipse.emf.emfstore.internal.server;

import org.eclipse.core.runtime.Platform;

public final class ServerConfiguration {

	private ServerConfiguration() {
	}

	/** The value of a program argument name=value, null without one. */
	public static String getStartArgument(String name) {
		for (String argument : Platform.getApplicationArgs()) {
			if (argument.startsWith(name + "=")) {
				return argument.substring(name.length() + 1);
			}
		}
		return null;
	}
}
