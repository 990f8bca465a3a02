/*
 * Extracts the entries of a ZIP file under an output directory. When a list of target paths is
 * given, only those paths are extracted, and any entry that would resolve outside the directory is
 * skipped.
 */
package sdk.com.Joyreach.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public final class ZipUtils {

	private static boolean extractEnabled = true;

	public static void unzip(String zipFileName, String outdir,
			ArrayList<String> files) throws IOException, FileNotFoundException,
			ZipException {
		ZipFile zipFile = new ZipFile(zipFileName);
		try {
			Enumeration<ZipEntry> entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// Each target path is outdir + "/" + name, and that same string is matched against
				// and removed from the files list. An entry such as "../x" resolves outside outdir
				// after canonicalisation and is skipped.
				String path = outdir + "/" + name;
				// 跳过解压目标位于输出目录之外的条目
				if (!new File(path).getCanonicalPath().startsWith(
						new File(outdir).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					File createFile = new File(path);
					if (!createFile.exists()) {
						createFile.mkdirs();
					}
				} else {
					// A null list extracts every file entry. Otherwise only listed paths are
					// written, and each is removed after extraction, so whatever remains in the
					// list names requested files that the archive did not contain.
					if (files == null || files.contains(path)) {
						// Parent directories are created from the text before the last "/",
						// because an archive need not contain a separate record for each
						// directory.
						File dir = new File(path.substring(0, path.lastIndexOf("/")));
						if (!dir.exists()) {
							dir.mkdirs();
						}

						BufferedOutputStream os = new BufferedOutputStream(
								new FileOutputStream(outdir + "/" + name));
						BufferedInputStream in = null;
						try {
							in = new BufferedInputStream(
									zipFile.getInputStream(entry));
							int c;
							byte buffer[] = new byte[5120];
							while ((c = in.read(buffer)) != -1) {
								os.write(buffer, 0, c);
							}
						} finally {
							if (in != null) {
								in.close();
							}
							os.close();
						}
						if (files != null) {
							files.remove(path);
						}
					}
				}
			}
		} finally {
			zipFile.close();
		}
	}

}
