/*
 * Helpers that act as a user would in the running workbench, all on the UI thread. They click
 * widgets by sending selection events, find controls and menu items by their text, and answer
 * dialogs from timers. They also set and read the clipboard, read the mailto URIs logged one per
 * line to the file named by MAILTO_LOG, and read a report's zip.
 */
package com.ixrorex.emf.diagreport;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import org.eclipse.emf.emfstore.common.extensionpoint.ESExtensionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/** What the tests do in the workbench as a user would: menus, dialogs, clipboard, mails. */
final class Workbench {

	static final String QUESTION = "Error diagnosis information capture";

	private Workbench() {
	}

	static IMailBugConfigurationProvider provider() {
		// Returns a new instance on each call, from the first contribution that names
		// providerClass, or null when none does.
		return new ESExtensionPoint("com.ixrorex.emf.diagreport.diagreport").getClass("providerClass",
				IMailBugConfigurationProvider.class);
	}

	/** Presses the button of the dialog with that title once it shows, within 20 s; tells when it did. */
	static AtomicBoolean answer(final String title, final String button) {
		final Display display = Display.getCurrent();
		final AtomicBoolean answered = new AtomicBoolean();
		// Timers run while a modal dialog's event loop spins on this thread, so the dialog is
		// found and answered even though the caller is blocked inside it.
		display.timerExec(100, new Runnable() {
			// 200 tries, 100 ms apart, give the 20 s limit; after that the flag stays false.
			private int tries = 200;

			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText())) {
						click(find(shell, Button.class, button));
						answered.set(true);
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(100, this);
				}
			}
		});
		return answered;
	}

	static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** The first control of that type below parent whose text holds part, mnemonics left out. */
	static <T extends Control> T find(Composite parent, Class<T> type, String part) {
		for (Control child : parent.getChildren()) {
			// Only buttons and links yield text here, so any other type matches only an empty
			// part, as the preference page's text field does.
			String text = child instanceof Button ? ((Button) child).getText()
					: child instanceof Link ? ((Link) child).getText() : "";
			// & marks a mnemonic, so a button labelled "&Apply" matches "Apply".
			if (type.isInstance(child) && text.replace("&", "").contains(part)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, part);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static MenuItem menuItem(String menu, String item) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		for (MenuItem top : shell.getMenuBar().getItems()) {
			if (top.getText().replace("&", "").equals(menu)) {
				Menu items = top.getMenu();
				// Sending Show lets a menu that fills its items only when it opens build them
				// first.
				items.notifyListeners(SWT.Show, new Event());
				for (MenuItem candidate : items.getItems()) {
					if (candidate.getText().replace("&", "").startsWith(item)) {
						return candidate;
					}
				}
			}
		}
		return null;
	}

	static void setClipboard(String text) {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	static String clipboard() {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		return text;
	}

	/** The zip that the third step of a report mail names. */
	static String zipPath(String mail) {
		// Keeps only the line between the blank lines after the third step's heading, which ends
		// the mail; a mail without that step comes back whole.
		return mail.replaceAll("(?s).*\n3\\. Attach the following zip diagnostic file to this email\n\n(.*)\n\n$", "$1");
	}

	/** The sys info file in the zip of a report. */
	static String sysInfo(String zipPath) throws IOException {
		try (ZipFile zip = new ZipFile(zipPath)) {
			// The timestamp after Example_ in the zip name gives the sys info entry's name: a zip
			// named ..._T.zip yields emfstore-sysinfo-T.txt at the zip root.
			return IOUtils.toString(zip.getInputStream(zip.getEntry(zipPath.replaceAll(".*Example_(.*)\\.zip", "emfstore-sysinfo-$1.txt"))), "UTF-8");
		}
	}

	static List<String> mails() throws IOException {
		return Files.exists(Paths.get(System.getenv("MAILTO_LOG")))
				? Files.readAllLines(Paths.get(System.getenv("MAILTO_LOG")))
				: List.of();
	}

	/** The decoded mailto URI that the mail program received after the first count ones, within 20 s. */
	static String nextMail(int count) throws Exception {
		// Waits until more than count lines exist, so that index count is the first new mail; if
		// none comes within 200 tries, get throws.
		for (int i = 0; i < 200 && mails().size() <= count; i++) {
			Thread.sleep(100);
		}
		// The logged URI is percent-encoded, so decoding restores the spaces and line breaks that
		// the assertions look for.
		return URLDecoder.decode(mails().get(count), StandardCharsets.UTF_8);
	}
}
