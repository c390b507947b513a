/*
 * Stand-in for EMFStore's extension point helper (EMFStore is served by no registry): the
 * contributions to one extension point, read from the Eclipse extension registry.
 */
package org.eclipse.emf.emfstore.common.extensionpoint;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ESExtensionPoint {

	private final List<ESExtensionElement> elements = new ArrayList<ESExtensionElement>();

	public ESExtensionPoint(String id) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(id)) {
			elements.add(new ESExtensionElement(element));
		}
	}

	public List<ESExtensionElement> getExtensionElements() {
		return elements;
	}

	/** The attribute of the first contribution that sets it, else the default. */
	public boolean getBoolean(String name, boolean defaultValue) {
		for (ESExtensionElement element : elements) {
			String value = element.getConfigurationElement().getAttribute(name);
			if (value != null) {
				return Boolean.parseBoolean(value);
			}
		}
		return defaultValue;
	}

	/** An instance of the class named by the first contribution that gives one, else null. */
	public <T> T getClass(String name, Class<T> type) {
		for (ESExtensionElement element : elements) {
			T instance = element.getClass(name, type);
			if (instance != null) {
				return instance;
			}
		}
		return null;
	}
}
