package com.ixrorex.emf.diagreport;

import com.ixrorex.utils.exception.ExceptionUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.emfstore.common.extensionpoint.ESExtensionPoint;
import org.eclipse.emf.emfstore.internal.client.model.Configuration;
import org.eclipse.emf.emfstore.internal.client.model.util.WorkspaceUtil;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.statushandlers.StatusAdapter;

/**
 * Runs as a menu action or a command. It asks whether to capture diagnostics and zips them if so.
 * It then copies the log to the clipboard and opens a prefilled mail in the default client.
 */
public class MailBugHandler extends AbstractHandler implements IWorkbenchWindowActionDelegate {

	private static Logger logger = Logger.getLogger(MailBugHandler.class);
	private IWorkbenchWindow window = null;
	private StatusAdapter statusAdapter = null;

	private IMailBugConfigurationProvider configurationProvider = null;

	public MailBugHandler() {
		// Throws IllegalStateException if no provider is registered, so the handler can never
		// exist without one.
		initConfigurationProvider();
	}
	
	public  MailBugHandler(IWorkbenchWindow window, StatusAdapter statusAdapter) {
		this.window = window;
		this.statusAdapter = statusAdapter;
		initConfigurationProvider();
	}

	private void initConfigurationProvider() {

		ESExtensionPoint extensionPoint = new ESExtensionPoint("com.ixrorex.emf.diagreport.diagreport");

		// The provider class comes from the "providerClass" attribute of this extension point. A
		// null result is rejected below, so every later provider call can rely on a non-null
		// provider.
		configurationProvider = extensionPoint.getClass("providerClass",IMailBugConfigurationProvider.class);

		if (configurationProvider == null) {
			throw new IllegalStateException("Error reporting configuration provider extension point not configured");
		}
	}

	/**
	 * Zips the paths into the archive the provider names for this date, one progress unit per
	 * existing path. IO errors are logged and shown in a dialog instead of being thrown, so
	 * execute still goes on to open the mail. Returns whether the zip was written.
	 */
	private boolean archive(final Date currentDate, IProgressMonitor monitor, List<String> paths) throws FileNotFoundException {

		monitor.beginTask("Creating diagnostic report...", paths.size());
		boolean archived = false;

		try {

			String zipPath = configurationProvider.getMustGatherArchiveName(currentDate);
			File zipFile = new File(zipPath);

			// The parent folder is created on demand. If mkdirs returns false, that becomes an
			// IOException handled below.
			if (!zipFile.getParentFile().exists()) {
				if (!zipFile.getParentFile().mkdirs()) {
					throw new IOException("Unable to create " + zipFile.getParentFile());
				}
			}

			ZipHandle zipHandle = ZipHandle.openZipHandle(zipPath);
			try {
				for (String path : paths) {
					File file = new File(path);
					// Missing paths are skipped without calling worked, so progress can finish short
					// of paths.size().
					if (!file.exists()) {
						// no file, for example screenshot did not happen, etc...
						continue;
					}
					if (file.isDirectory()) {
						// ZipHandle adds a directory's contents recursively. File drops the trailing
						// separator, so the entry is still named after the folder.
						zipHandle.addFile("", path + "/");
					} else {
						zipHandle.addFile("", path);
					}
					monitor.worked(1);
				}
			} finally {
				zipHandle.close();
			}
			archived = true;

		} catch (IOException e) {
			logger.error(ExceptionUtils.getStackTrace(e), e);

			// Displays a SWT MessageDialog box, convenient shortcut for quick
			// messages
			Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			MessageDialog.openError(shell, "Error while creating diagnostic zip", MessageFormat.format(
					"An error occurred while trying to create the diagnostics in folder {0}: {1}",
					configurationProvider.getMustGatherArchiveName(currentDate), e.getMessage()));
		}
		// Reached on both the success and the error path.
		monitor.done();
		return archived;
	}

	@Override
	public void dispose() {
		// Nothing to do on disposal
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Selection in the workbench has been changed. We can change the state of the
	 * 'real' action here if we want, but this can only happen after the delegate
	 * has been created.
	 * 
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// not used in this case
	}

	/**
	 * Show a dialog that lets the user know that opening a web browser failed
	 * 
	 * @param href
	 *            URL being opened
	 * @param t
	 *            is the thrown exception
	 */
	private void openWebBrowserError(String href, Throwable t) {
		String title = "Send Bug Report";
		String msg = "Unable to open URL " + href + " exception: " + t.getLocalizedMessage();
		MessageDialog.openError(getShell(), title, msg);
	}

	/**
	 * The <code>execute</code> method is called when the specified action has been
	 * triggered.
	 * 
	 * @param event
	 *            the execution event
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// One timestamp is shared by the dialog text, screenshot and sys info paths, archive name
		// and mail body, so they all name the same report.
		final Date date = new Date();
		final boolean shouldCaptureErrorDiagnosis = openShouldCreateErrorReportDialog(date);
		final boolean[] archived = { false };

		if (shouldCaptureErrorDiagnosis) {

			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

			try {
				// fork=false keeps the runnable on the UI thread, which the error dialog in
				// archive needs. cancelable=false means the monitor is never cancelled.
				progressService.run(false, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

						try {

							List<String> archiveFiles = createArchiveFiles(date);
							archived[0] = archive(date, monitor, archiveFiles);

						} catch (FileNotFoundException exception) {
							WorkspaceUtil.logException("Could not capture error diagnosis information.", exception);
						}

					}
				});
			} catch (InvocationTargetException exception) {
				WorkspaceUtil.logException("Could not capture error diagnosis information.", exception);
			} catch (InterruptedException exception) {
				WorkspaceUtil.logException("Could not capture error diagnosis information.", exception);
			}
		}

		// Runs whether or not the user agreed to the capture.
		ErrorReportingUtil.copyLogToClipboard(PlatformUI.getWorkbench().getActiveWorkbenchWindow());

		String url;
		try {
			// The flag tells the provider whether an archive was made, so the body can differ.
			url = buildUrl(archived[0], date);
		} catch (UnsupportedEncodingException e) {
			// Any failure here ends the command without opening a mail.
			MessageDialog.openError(getShell(), "Could not create E-Mail", e.getMessage());
			return null;
		} catch (IOException e) {
			MessageDialog.openError(getShell(), "Could not create E-Mail", e.getMessage());
			return null;
		} catch (URISyntaxException e) {
			MessageDialog.openError(getShell(), "Could not create E-Mail", e.getMessage());
			return null;
		}

		PlatformUI.getWorkbench().getBrowserSupport();
		try {
			Desktop desktop = Desktop.getDesktop();
			// Without MAIL support the user gets a dialog instead of a mail.
			if (desktop.isSupported(Desktop.Action.MAIL)) {
				desktop.mail(new URI(url));
			} else {
				MessageDialog.openError(getShell(), "Could not create E-Mail", "No mail application registered.");
			}

		} catch (MalformedURLException exception) {
			// MalformedURLException is an IOException subclass, so it must be caught before
			// IOException.
			openWebBrowserError(url, exception);
		} catch (IOException exception) {
			openWebBrowserError(url, exception);
		} catch (URISyntaxException exception) {
			openWebBrowserError(url, exception);
		}
		return null;
	}

	/**
	 * Order: screenshot, sys info, workspace directory, files from the platform log folder, then
	 * the provider's own files. Paths that do not exist are skipped when zipping.
	 */
	public List<String> createArchiveFiles(final Date date) {
		String screenshotPath = ErrorReportingUtil.makeScreenshot(ErrorReportingUtil.getScreenshotPath(date,
				ScreenshotFormat.JPG), ScreenshotFormat.JPG);

		String sysInfoPath = ErrorReportingUtil.captureSysInfo(date, ErrorReportingUtil.getSysInfoPath(date),
				statusAdapter);
		// Drops the log file name to get its folder, so every file there matching
		// LogFilenameFilter is included.
		IPath logFolder = Platform.getLogFileLocation().removeLastSegments(1);
		String[] logFiles = getLogFilePaths(logFolder);
		String[] paths = (String[]) ArrayUtils.addAll(new String[] { screenshotPath, sysInfoPath, Configuration.getFileInfo().getWorkspaceDirectory() }, logFiles);

		// Copied because Arrays.asList is fixed-size, and the addAll below would throw
		// UnsupportedOperationException.
		List<String> archiveFiles = new ArrayList<String>(Arrays.asList(paths));

		archiveFiles.addAll(configurationProvider.createArchiveFiles(date));
		return archiveFiles;
	}

	private String buildUrl(final boolean archived, final Date date) throws IOException, URISyntaxException {
		String recipient = configurationProvider.getEmailAddress();
		String subject = configurationProvider.getEmailSubject();
		String body = configurationProvider.getEmailBody(archived, date);

		return createMailtoURI(recipient, subject, body, date);
	}

	private String[] getLogFilePaths(IPath logFolder) {
		String[] logFiles = new File(logFolder.toOSString()).list(new LogFilenameFilter());
		for (int i = 0; i < logFiles.length; i++) {
			// Folder "/ws/.metadata" and name ".log" give "/ws/.metadata/.log", using the platform
			// separator.
			logFiles[i] = logFolder.toOSString() + File.separatorChar + logFiles[i];
		}
		return logFiles;
	}

	/**
	 * Creates a mailto URI which can be used to open a new mail in the default mail
	 * client.
	 */
	public String createMailtoURI(String recipient, String subject, String body, Date date) throws IOException,
			URISyntaxException {

		// Only subject and body are encoded; the recipient is inserted as given.
		return String.format("mailto:%s?subject=%s&body=%s", recipient, ErrorReportingUtil.urlEncode(subject),
				ErrorReportingUtil.urlEncode(body));
	}

	/**
	 * The shell for the dialogs: the window's, or the default display's active shell when built
	 * without a window.
	 */
	private Shell getShell() {
		return window == null ? Display.getDefault().getActiveShell() : window.getShell();
	}

	/**
	 * Falls back to the default display's active shell when built without a window. Returns true
	 * only for Yes.
	 */
	private boolean openShouldCreateErrorReportDialog(final Date date) {
		return MessageDialog
				.openQuestion(
						getShell(),
						"Error diagnosis information capture",
						MessageFormat
								.format("Would you like to capture error diagnosis information?\nThe data will be stored in a zip file under \"{0}\".",
										configurationProvider.getMustGatherArchiveName(date)));
	}

	/**
	 * This is part of the {@link IWorkbenchWindowActionDelegate} interface, and by
	 * default, so it can be added to {@link PlatformUI} main menu as a new menu
	 * entry.
	 * 
	 * @param action
	 *            The action that was triggered by the user (same as
	 *            {@link AbstractHandler#execute(ExecutionEvent)} )
	 */
	@Override
	public void run(IAction action) {
		execute();
	}

	/**
	 * Executes the action
	 */
	public void execute() {
		try {
			// execute never reads the event, so an empty one is enough.
			execute(new ExecutionEvent());
		} catch (ExecutionException e) {
			WorkspaceUtil.logException(e.getMessage(), e);
		}
	}

}
