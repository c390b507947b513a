/*
 * Writes files and whole directory trees into a single zip archive. openZipHandle opens a file
 * stream, wraps it in a buffer, and wraps that in a zip stream. addFile can then be called any
 * number of times. close must come last, to finish the archive and release all three streams.
 * Directories are walked recursively, so each entry keeps its folder path below the given base
 * prefix.
 */
package com.ixrorex.emf.diagreport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public final class ZipHandle {

	private final ZipOutputStream zipOutputStream;
	private final FileOutputStream fileOutputStream;
	private final BufferedOutputStream bufferedOutputStream;

	private ZipHandle(FileOutputStream fileOutputStream, BufferedOutputStream bufferedOutputStream, ZipOutputStream zipOutputStream) {
		this.fileOutputStream = fileOutputStream;
		this.bufferedOutputStream = bufferedOutputStream;
		this.zipOutputStream = zipOutputStream;
	}

	/**
	 * A null path is skipped without error.
	 */
	public void addFile(String base, String path) throws IOException {
		if (path == null) {
			return;
		}
		addFileToZip(zipOutputStream, path, base);
	}

	public void close() throws IOException {
		if (zipOutputStream != null) {
			// finish writes the zip's closing records before the stream chain is closed.
			zipOutputStream.finish();
			zipOutputStream.close();
		}
		if (bufferedOutputStream != null) {
			bufferedOutputStream.close();
		}
		if (fileOutputStream != null) {
			fileOutputStream.close();
		}

	}

	private void addFileToZip(ZipOutputStream zipOutputStream, String path, String base) throws IOException {

		File file = new File(path);
		// For example, base "" and path "/logs/app" give the entry "app", and its child a.log
		// becomes "app/a.log".
		String entryName = base + file.getName();

		ZipEntry zipEntry = new ZipEntry(entryName);
		if (file.isFile()) {

			zipOutputStream.putNextEntry(zipEntry);

			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				IOUtils.copy(in, zipOutputStream);
			} finally {
				IOUtils.closeQuietly(in);
			}

		} else {
			// Anything that is not a regular file is treated as a directory. listFiles returns
			// null when the path is not a directory or cannot be read, so such paths, and empty
			// directories, add no entry at all.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addFileToZip(zipOutputStream, child.getAbsolutePath(), entryName + "/");
				}
			}
		}
	}

	public static ZipHandle openZipHandle(String zipPath) throws FileNotFoundException {

		FileOutputStream fileOutputStream = new FileOutputStream(new File(zipPath));
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
		ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);

		return new ZipHandle(fileOutputStream, bufferedOutputStream, zipOutputStream);
	}
}
