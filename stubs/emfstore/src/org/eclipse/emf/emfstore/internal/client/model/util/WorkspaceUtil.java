/*
 * Stand-in for the EMFStore client's workspace helper (EMFStore is served by no registry): logs
 * exceptions into the platform log.
 */
package org.eclipse.emf.emfstore.internal.client.model.util;

import org.eclipse.core.runtime.Platform;

public final class WorkspaceUtil {

	private WorkspaceUtil() {
	}

	public static void logException(String message, Exception exception) {
		Platform.getLog(WorkspaceUtil.class).error(message, exception);
	}

	public static void handleException(Exception exception) {
		logException(exception.getMessage(), exception);
	}
}
