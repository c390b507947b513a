/*
 * Stand-in for EMFStore's extension element helper (EMFStore is served by no registry): one
 * contribution to an extension point.
 */
package org.eclipse.emf.emfstore.common.extensionpoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.emfstore.internal.client.model.util.WorkspaceUtil;

public class ESExtensionElement {

	private final IConfigurationElement element;

	public ESExtensionElement(IConfigurationElement element) {
		this.element = element;
	}

	public IConfigurationElement getConfigurationElement() {
		return element;
	}

	/** An instance of the class that the attribute names, made by the contributing bundle; null without one. */
	public <T> T getClass(String name, Class<T> type) {
		if (element.getAttribute(name) == null) {
			return null;
		}
		try {
			return type.cast(element.createExecutableExtension(name));
		} catch (CoreException e) {
			WorkspaceUtil.logException("Could not create " + element.getAttribute(name), e);
			return null;
		}
	}
}
