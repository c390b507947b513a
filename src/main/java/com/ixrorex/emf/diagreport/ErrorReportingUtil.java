package com.ixrorex.emf.diagreport;

import java.awt.AWTException;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.emfstore.common.extensionpoint.ESExtensionElement;
import org.eclipse.emf.emfstore.common.extensionpoint.ESExtensionPoint;
import org.eclipse.emf.emfstore.internal.client.model.Configuration;
import org.eclipse.emf.emfstore.internal.client.model.util.WorkspaceUtil;
import org.eclipse.emf.emfstore.internal.common.model.util.ModelUtil;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusAdapter;

/**
 * Utility class for error reporting.
 * 
 * Provides methods for:
 * <ul>
 * <li> Copy exception logs to clipboard
 * <li> Capture system information
 * <li> Capturing screenshots
 * <li> Calculate paths for data that will be attached on bug report 
 * </ul>
 * 
 */
public final class ErrorReportingUtil {

	private ErrorReportingUtil() {
	}

	// contains the client log
	private static String getLogText() {
		// The whole platform log is read into memory using the platform default charset.
		String filename = Platform.getLogFileLocation().toOSString();
		File log = new File(filename);

		try {
			final String version = Configuration.getVersioningInfo().getClientVersion().getVersion();
			String logFileContent = FileUtils.readFileToString(log);

			// 16 KB is only the starting capacity. Larger logs grow the buffer.
			StringBuffer result = new StringBuffer(1024 * 16);
			result.append(MessageFormat.format("EMFStore client {0}. Log copied at {1}\n\n", version, SimpleDateFormat //$NON-NLS-1$
				.getDateTimeInstance().format(new Date())));
			result.append(logFileContent);
			return result.toString();
		} catch (IOException ex) {
			WorkspaceUtil.logException("Exception while copying log to clipboard", ex); //$NON-NLS-1$
			// Null tells callers to skip the copy. The cause has already been logged.
			return null;
		}
	}

	/**
	 * Copy log to clipboard.
	 * 
	 * @param window current active window
	 */
	public static void copyLogToClipboard(IWorkbenchWindow window) {

		String text = getLogText();
		Clipboard clipboard = null;

		// Without log text, the clipboard is left as it was.
		if (text == null) {
			return;
		}

		try {
			clipboard = new Clipboard(window.getShell().getDisplay());
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			// The clipboard holds native resources and is disposed even when setting its contents
			// fails.
			if (clipboard != null) {
				clipboard.dispose();
			}
		}
	}

	/**
	 * Generate the diagnosis file. Contains:
	 * <ul>
	 * <li> System information ( JVM info, VM Startup parameters, etc.)
	 * <li> Exception stacktrace
	 * <li> Information about opened editors
	 * <li> Information retrieved from the extension point definitions
	 * </ul>
	 * 
	 * @param date current date
	 * @param diagnosisPath location to create the diagnosis file
	 * @param statusAdapter status adapter for getting the exception stacktrace
	 * @return the diagnosis file
	 */
	public static String captureSysInfo(Date date, String diagnosisPath,
		StatusAdapter statusAdapter) {

		File temp = new File(diagnosisPath);
		FileWriter fw = null;
		BufferedWriter bw = null;
		// The file is removed when the JVM exits, so the diagnosis lasts only for this session.
		temp.deleteOnExit();

		try {

			Runtime runtime = Runtime.getRuntime();
			RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

			fw = new FileWriter(temp);
			bw = new BufferedWriter(fw);

			// Date and time
			bw.write(MessageFormat.format("Log file created on {0}\n", new Date()));

			// EMF Store Client Version
			bw.write(MessageFormat.format("Client version: {0} {1}\n", Configuration.getVersioningInfo().getClientVersion().
				getName(), Configuration.getVersioningInfo().getClientVersion().getVersion()));

			// Open Editors
			bw.write("List of open editors:\n");
			// Lists only the editors of the active page of the active window.
			if (getOpenEditorIDs().size() != 0) {
				for (String editorId : getOpenEditorIDs()) {
					bw.write(MessageFormat.format("\t{0}\n", editorId));
				}
			} else {
				bw.write("\t<None>\n");
			}

			// System & JVM Info
			bw.write(MessageFormat.format("Working directory: {0}\n", System.getProperty("user.dir")));
			bw.write(MessageFormat.format("System user: {0}\n", System.getProperty("user.name")));
			// Used memory is total minus free heap, e.g. 268435456 bytes is shown as 256.
			bw.write(MessageFormat.format("Memory usage: {0}/{1} MB\n",
				toMb(runtime.totalMemory() - runtime.freeMemory()),
				toMb(runtime.maxMemory())));
			bw.write(MessageFormat.format("Available processors (cores): {0}\n", runtime.availableProcessors()));
			bw.write(MessageFormat.format("Java version: {0}\n", System.getProperty("java.version")));
			bw.write(MessageFormat.format("OS version: {0}\n", System.getProperty("os.version")));

			// VM Startup parameters
			bw.write("VM Startup parameters:\n");
			for (String vmArg : runtimeMXBean.getInputArguments()) {
				bw.write(MessageFormat.format("\t{0}\n", vmArg));
			}

			// Custom logs contributed through the extension point
			ESExtensionPoint extPoint = new ESExtensionPoint(CUSTOMLOG_EXTENSION_POINT_ID);
			for (ESExtensionElement el : extPoint.getExtensionElements()) {
				// Extension elements without a loggable class are skipped instead of failing the
				// whole file.
				ILoggable loggable = el.getClass("loggableClass", ILoggable.class); //$NON-NLS-1$
				if (loggable == null) {
					continue;
				}
				bw.write(loggable.getLoggable());
			}

			// StackTrace
			if (statusAdapter != null) {
				bw.write(MessageFormat.format("Stacktrace: {0}\n", getStatus(statusAdapter)));
			}

			// On success the absolute path is returned. Any IOException is logged and yields null.
			return temp.getAbsolutePath();

		} catch (IOException e) {
			WorkspaceUtil.logException("Error while writing error diagnosis file: ", e);
		} finally {
			try {
				// Closing the buffered writer first flushes pending text to the file writer.
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				WorkspaceUtil.logException("Error while closing error diagnosis stream.", e);
			}
		}

		return null;
	}

	/**
	 * Generates the diagnosis file.
	 * 
	 * @param date current date
	 * @param diagnosisPath location to create the diagnosis file
	 * @return the diagnosis file
	 */
	public static String captureSysInfo(Date date, String diagnosisPath) {
		// Writes the same file without a stack trace section.
		return captureSysInfo(date, diagnosisPath, null);
	}

	/**
	 * Returns a list of all open editors in the currently active workbench page.
	 * 
	 * @return a list of open editor IDs
	 */
	private static List<String> getOpenEditorIDs() {
		List<String> openedEditors = new ArrayList<String>();
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		for (IEditorReference editorRef : activePage.getEditorReferences()) {
			openedEditors.add(editorRef.getId());
		}
		return openedEditors;
	}

	// get current status and stack trace
	private static String getStatus(StatusAdapter statusAdapter) {

		StringBuilder sb = new StringBuilder();
		addException(sb, statusAdapter.getStatus());
		String logText = sb.toString();

		// Leaf statuses without an exception contribute nothing, so a tree with no exceptions
		// gives this placeholder.
		if (logText == null || logText.length() == 0) {
			logText = "Could not find exception";
		}

		return logText;
	}

	// helper for getStatus
	private static void addException(StringBuilder collector, IStatus iStatus) {
		// A MultiStatus is flattened depth-first. Only its children are visited, not its own
		// exception.
		if (iStatus instanceof MultiStatus) {
			MultiStatus ms = (MultiStatus) iStatus;
			for (IStatus childStatus : ms.getChildren()) {
				addException(collector, childStatus);
			}
			return;
		}

		Throwable ex = iStatus.getException();
		if (ex != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(baos);
			ex.printStackTrace(pw);
			// The flush must come before the bytes are read, or buffered trace text is lost.
			// Decoding uses the same default charset the writer used.
			pw.flush();
			collector.append(new String(baos.toByteArray()));
		}
	}

	// convert bytes to MB
	private static int toMb(long value) {
		// Integer division truncates, so 1572864 bytes gives 1.
		return (int) (value / (1024l * 1024l));
	}

	/**
	 * Returns the default diagnosis file path.
	 * 
	 * @param date date used in formatting the diagnosis filename
	 * @return the default diagnosis file path
	 */
	@SuppressWarnings("deprecation")
	public static String getSysInfoPath(Date date) {

		// Gives "<error log dir>/emfstore-sysinfo-yyyy-MM-dd_HH-mm-ss.txt".
		final String errorDiagnosisFilename = new StringBuilder(DEFAULT_SYSINFO_PREFIX).append(
			formatDate(date)).append(".").append(SYSINFO_SUFFIX).toString();

		return StringUtils.join(
			Arrays.asList(
				Configuration.getFileInfo().getErrorLogDirectory(),
				errorDiagnosisFilename), File.separatorChar);
	}

	/**
	 * Format a date to string.
	 * 
	 * @param date date to be formatted
	 * @return the formatted string containing the date
	 */
	public static String formatDate(Date date) {
		// The pattern has no colons, so the result is usable in file names. Two reports in the
		// same second get the same name. One shared formatter serves every caller.
		return format.format(date);
	}

	/**
	 * Takes a screenshot.
	 * 
	 * @param screenshotPath location used for storing the screenshot
	 * @param format screenshot format used when screenshot is saved
	 * @return the screenshot path
	 */
	public static String makeScreenshot(String screenshotPath, ScreenshotFormat format) {

		try {
			// Captures a rectangle the size of the default screen, starting at the origin.
			BufferedImage bufferedImage = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().
				getScreenSize()));
			File temp = new File(screenshotPath);
			temp.deleteOnExit();

			ImageIO.write(bufferedImage, format.getType(), temp);

			// The written file is also deleted when the JVM exits.
			return temp.getAbsolutePath();
		} catch (HeadlessException e) {
			WorkspaceUtil.logException("Could not create screenshot.", e);
		} catch (AWTException e) {
			WorkspaceUtil.logException("Could not create screenshot.", e);
		} catch (IOException e) {
			WorkspaceUtil.logException("Could not create screenshot.", e);
		}
		// Headless, AWT and I/O failures are logged and give null.
		return null;
	}

	/**
	 * Generates the default screenshot path.
	 * 
	 * @param date current date
	 * @param format format used for saving the screenshot
	 * @return the default screenshot path
	 */
	public static String getScreenshotPath(Date date, ScreenshotFormat format) {

		// Gives "<screenshot folder>/emfstore-screenshot-yyyy-MM-dd_HH-mm-ss.<type>". Building the
		// path also creates the screenshot folder.
		final String screenShotFilename = new StringBuilder(DEFAULT_SCREENSHOT_PREFIX).append(
			formatDate(date)).append(".").append(format.getType()).toString();

		return StringUtils.join(
			Arrays.asList(
				getScreenshotFolder(),
				screenShotFilename), File.separatorChar);
	}

	// returns the screenshot folder and creates it if this doesn't exist
	private static String getScreenshotFolder() {

		String folderPath = getOrCreateSubFolderInErrorLogFolder(SCREENSHOT_FOLDER_NAME);
		File screenshotDir = new File(folderPath);
		if (!screenshotDir.exists()) {
			screenshotDir.mkdir();
		}
		return screenshotDir.getAbsolutePath();
	}

	/**
	 * Create a folder in the diagnosis folder.
	 * 
	 * @param subFolderName name of the folder to be created
	 * @return the absolute path of the created folder
	 */
	public static String getOrCreateSubFolderInErrorLogFolder(String subFolderName) {

		// mkdir creates only the last level, so the error log directory must already exist. A
		// failed mkdir is not reported, and the path is returned anyway.
		File dir = new File(StringUtils.join(
			Arrays.asList(
				Configuration.getFileInfo().getErrorLogDirectory(),
				subFolderName), File.separatorChar));
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * URL-encodes a string.
	 * 
	 * @param str string to encode
	 * @return the encoded string
	 */
	public static final String urlEncode(String str) {
		try {
			// URLEncoder uses form encoding, where a space becomes "+". A literal "+" is already
			// "%2B", so only spaces change: "a b+c" gives "a%20b%2Bc".
			return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on the Java platform, so this branch does not occur in
			// practice.
			throw new RuntimeException(e);
		}
	}

	/**
	 * General purpose join function.
	 * 
	 * @param sep the seperator of the join operation
	 * @param objs the object array to join
	 * @return a string representation of the objs param
	 */
	public static final String join(String sep, Iterable<?> objs) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object obj : objs) {
			// A separator goes before every element but the first, so join(",", ["", "a"]) gives
			// ",a". Nulls appear as "null", and empty input gives "".
			if (!first) {
				sb.append(sep);
			}
			first = false;
			sb.append(obj);
		}
		return sb.toString();
	}

	/**
	 * Returns the diagnostics directory inside the eclipse workspace, creating it if needed.
	 * 
	 * @return the diagnostics root directory
	 */
	public static String getDiagnosticRootDirectory() {
		Location location = Platform.getInstanceLocation();
		URL workspaceURL = location.getURL();
		// The workspace URL path is used directly as a file path.
		String rootDirectory = new File(workspaceURL.getPath()).getAbsolutePath();

		rootDirectory += File.separator + "diagnostics"; //$NON-NLS-1$

		// mkdirs returns false when the folder already exists, so the creation message appears
		// only once. The root itself is logged on every call.
		boolean directoryCreated = new File(rootDirectory).mkdirs();
		if (directoryCreated) {
			ModelUtil.logInfo("Created diagnostics directory = " + rootDirectory); //$NON-NLS-1$
		}
		ModelUtil.logInfo("Diagnostics root directory = " + rootDirectory); //$NON-NLS-1$

		return rootDirectory;
	}

	public static File getWorkspaceDir() {
		// Same URL-to-path conversion as getDiagnosticRootDirectory, without the diagnostics
		// subfolder.
		URL url = Platform.getInstanceLocation().getURL();
		return new File(url.getPath());
	}

	/** Format for diagnosis dates. */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); //$NON-NLS-1$

	/** Defines the system information file prefix. */
	private static final String DEFAULT_SYSINFO_PREFIX = "emfstore-sysinfo-"; //$NON-NLS-1$

	/** Defines the system information file suffix. */
	private static final String SYSINFO_SUFFIX = "txt"; //$NON-NLS-1$

	/** Defines the screenshot file prefix. */
	private static final String DEFAULT_SCREENSHOT_PREFIX = "emfstore-screenshot-"; //$NON-NLS-1$

	/** Defines the screenshot folder name. */
	private static final String SCREENSHOT_FOLDER_NAME = "screenshots"; //$NON-NLS-1$

	/**
	 * Id of the extension point whose elements contribute ILoggable text to the diagnosis file.
	 */
	private static final String CUSTOMLOG_EXTENSION_POINT_ID = "com.ixrorex.emf.errorreport"; //$NON-NLS-1$
}
