/*
 * Stand-in for EMFStore's model helper (EMFStore is served by no registry): logs information into
 * the platform log.
 */
package org.eclipse.emf.emfstore.internal.common.model.util;

import org.eclipse.core.runtime.Platform;

public final class ModelUtil {

	private ModelUtil() {
	}

	public static void logInfo(String message) {
		Platform.getLog(ModelUtil.class).info(message);
	}
}
