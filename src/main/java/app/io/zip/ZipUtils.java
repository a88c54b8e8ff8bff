/*
 * Extracts ZIP archives into a directory, from a stream or from a file path, and returns false
 * after logging any I/O failure.
 */
package app.io.zip;

import app.access.Logger;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	private static void ensureDirectory(final File dir) {
		if(!dir.exists()) {
			dir.mkdirs();
		} else if(!dir.isDirectory()) {
			// unzip catches only IOException, so a target that is an existing file throws this to
			// the caller.
			throw new IllegalArgumentException("path is no directory");			
		}
	}
	
	public static boolean unzip(final InputStream zipFile, final File targetDir) {
		ensureDirectory(targetDir);
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			zis = new ZipInputStream(zipFile);
			while (true) {
				ZipEntry entry = zis.getNextEntry();
				if(entry == null) break;
				File file = new File(targetDir, entry.getName());
				// reject entries that would end up outside the target directory
				String targetPath = targetDir.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// Canonical paths resolve '..' and links. For target '/data/out', entry
				// '../outx/a' gives '/data/outx/a', which fails the separator check that a bare
				// prefix test would pass.
				if(!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
					// This lands in the catch below, so unzip returns false and any entries
					// already written stay on disk.
					throw new IOException("zip entry outside target dir: " + entry.getName());
				}
				if(entry.isDirectory()) {
					ensureDirectory(file);
				} else {
					File dir = file.getParentFile();
					if(dir != null) dir.mkdirs();					
					fos = new FileOutputStream(file);
					IOUtils.copy(zis, fos);
					fos.close();
				}
				zis.closeEntry();
			}
			return true;
		} catch (IOException e) {
			Logger.logStackTrace(e);
			return false;
		} finally {
			// Closing zis also closes the caller's stream.
			if(zis != null) {
				try { zis.close(); } catch (IOException e2) { }
				if(fos != null) {
					try { fos.close(); } catch (IOException e2) { }
				}
			}
		}
	}
	
	public static boolean unzipFile(String zipFile, String targetDir) {
		FileInputStream fis = null;
		try {
			try {
				fis = new FileInputStream(zipFile);
				return unzip(fis, new File(targetDir));
			} catch (java.io.FileNotFoundException e) {
				Logger.logStackTrace(e);
				return false;
			}
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e2) {				
				}
			}
		}
	}		
	
}
