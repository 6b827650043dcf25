package com.brinedor.photoplus.common;

import java.io.File;

public class FileUtils {

	/**
	 * Returns true when nothing is left to delete, including a null or empty path. Failures on
	 * children show only as the folder's own delete returning false.
	 */
	public static boolean deleteFile(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return true;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return true;
		}
		if (file.isFile()) {
			return file.delete();
		} else if (file.isDirectory()) {
			// null when the folder cannot be listed, e.g. on a permission or I/O error.
			File[] files = file.listFiles();
			if (files == null) {
				return false;
			}
			for (File file2 : files) {
				if (file2.isFile()) {
					file2.delete();
				} else if (file2.isDirectory()) {
					deleteFile(file2.getAbsolutePath());
				}
			}
			return file.delete();
		}
		return false;
	}
}
