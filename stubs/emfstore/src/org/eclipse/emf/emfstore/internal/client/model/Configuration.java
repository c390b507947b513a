/*
 * Stand-in for the EMFStore client's configuration (EMFStore is served by no registry): the
 * client's folders in the Eclipse workspace and its version, read from this bundle's headers.
 */
package org.eclipse.emf.emfstore.internal.client.model;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

public final class Configuration {

	private Configuration() {
	}

	public static FileInfo getFileInfo() {
		return new FileInfo();
	}

	public static VersioningInfo getVersioningInfo() {
		return new VersioningInfo();
	}

	private static Bundle getBundle() {
		return FrameworkUtil.getBundle(Configuration.class);
	}

	public static class FileInfo {

		/** The client's folder in the Eclipse workspace. */
		public String getWorkspaceDirectory() {
			return Platform.getStateLocation(getBundle()).toOSString();
		}

		/** The error log folder in the client's folder, created when missing. */
		public String getErrorLogDirectory() {
			File directory = new File(getWorkspaceDirectory(), "errorLog");
			directory.mkdirs();
			return directory.getAbsolutePath();
		}
	}

	public static class VersioningInfo {

		public ClientVersionInfo getClientVersion() {
			return new ClientVersionInfo();
		}
	}

	public static class ClientVersionInfo {

		public String getName() {
			return getBundle().getHeaders().get(Constants.BUNDLE_NAME);
		}

		public String getVersion() {
			return getBundle().getVersion().toString();
		}
	}
}
