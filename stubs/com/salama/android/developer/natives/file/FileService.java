// Stand-in for the Salama framework's FileService (com.salama.android.developer.natives.file): file
// copy, unzip and delete helpers.
package com.salama.android.developer.natives.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileService {

	private static final FileService _singleton = new FileService();

	public static FileService singleton() {
		return _singleton;
	}

	public void copyFileFrom(String srcPath, String dstPath) throws IOException {
		File dst = new File(dstPath);
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(srcPath);
		try {
			writeTo(in, dst);
		} finally {
			in.close();
		}
	}

	/** Extracts every entry of the zip under destDir (directories made as needed). */
	public void decompressZip(String zipPath, String destDir) throws IOException {
		File root = new File(destDir);
		root.mkdirs();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(root, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					writeTo(zip, out);
				}
			}
		} finally {
			zip.close();
		}
	}

	public void deleteDir(String dirPath) {
		deleteRecursively(new File(dirPath));
	}

	public void deleteFile(String filePath) {
		new File(filePath).delete();
	}

	/** 1 when dirPath is an existing directory, else 0. */
	public int isExistsDir(String dirPath) {
		return new File(dirPath).isDirectory() ? 1 : 0;
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	public static void writeTo(InputStream in, File dst) throws IOException {
		OutputStream out = new FileOutputStream(dst);
		try {
			copy(in, out);
		} finally {
			out.close();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
