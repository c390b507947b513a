/*
 * Preference page with a single directory field for the diagnosis zip path, backed by the plugin's
 * preference store. init installs the store and a default under the workspace diagnostics folder,
 * createFieldEditors builds the field, and each value change reruns checkState, which invalidates
 * the page with a message unless the path is an existing directory.
 */
package com.ixrorex.emf.diagreport;

import com.ixrorex.emf.diagreport.plugin.Activator;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This preference page allows the choice of the zip diagnosis path.
 */
public class ErrorReportingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Constructor.
	 */
	public ErrorReportingPreferencePage() {
		super(GRID);
	}

	/** {@inheritDoc} */
	public void init(IWorkbench workbench) {
		// The store is set first because the default below is registered in it;
		// getDiagnosticRootDirectory also creates the diagnostics folder if missing.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		String zipDefaultPath = ErrorReportingUtil.getDiagnosticRootDirectory();
		getPreferenceStore().setDefault(ErrorReportingPreferences.ZIP_PATH_KEY, zipDefaultPath);
	}

	private boolean validateZipPath(String zipPath) {
		// The zip path must be an existing folder; a plain file does not pass.
		return new File(zipPath).isDirectory();
	}

	private DirectoryFieldEditor zipPathEditor;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createFieldEditors() {
		zipPathEditor = new DirectoryFieldEditor(ErrorReportingPreferences.ZIP_PATH_KEY, "&Zip path:", getFieldEditorParent()); //$NON-NLS-1$
		addField(zipPathEditor);
	}

	@Override
	protected void checkState() {
		super.checkState();

		boolean validZipPath = validateZipPath(zipPathEditor.getStringValue());

		if (validZipPath) {
			this.setValid(true);
			this.setErrorMessage(null);
		} else {
			this.setValid(false);
			this.setErrorMessage("Invalid zip path. \n"); //$NON-NLS-1$
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Other property events are ignored, so only edits of a field value revalidate.
		if (event.getProperty().equals(FieldEditor.VALUE)) {
			checkState();
		}
	}
}
