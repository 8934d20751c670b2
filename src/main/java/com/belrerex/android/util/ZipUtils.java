/*
 * Unpacks zip archives: entries are walked in archive order, directory entries go to
 * FileUtil.obtainDir, and file entries are streamed through FileUtil.writeToFile under the target
 * folder.
 */
package com.belrerex.android.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Extracts every entry of zipFile below folderPath, keeping the paths inside the archive;
	 * existing files are overwritten.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		FileUtil.obtainDir(folder);
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					FileUtil.obtainDir(target);
					continue;
				}
				// Each entry's stream is closed before the next one is read, and the outer finally
				// closes the archive even when writing an entry fails.
				InputStream in = zf.getInputStream(entry);
				try {
					FileUtil.writeToFile(target, in);
				} finally {
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
