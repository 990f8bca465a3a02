/*
 * Static file helpers: recursive searches that collect matches into a caller-supplied list or
 * StringBuffer, stream copying, recursive path listing, UTF-8 text reading, Java object
 * deserialisation from a file, and quiet stream closing. DeviceInfo reads its saved id through
 * readFileToString.
 */
package sdk.com.Joyreach.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
	/**
	 * 以某一个路径查找文件(不区分大小写)
	 * 
	 * @param files
	 *            符合文件条件的集合
	 * @param file
	 *            文件路径或目录
	 * @param fileName
	 *            条件
	 */
	public static void findFiles(ArrayList<File> files, File file, String fileName) {

		// A blank name returns with nothing added, and a null name throws before the try.
		if (TextUtils.isEmpty(fileName.trim())) {
			return;
		}
		try {
			File tempFiles[] = file.listFiles();
			if (tempFiles != null) {
				// Every regular file whose lower-cased name ends with the lower-cased fileName is
				// added, so ".apk" matches "Game.APK". Every other entry is searched recursively,
				// and its null listing is skipped if it is not a directory.
				for (File f : tempFiles) {
					if (f.isFile()) {
						/* 查找文件 */
						if (f.getName().toLowerCase()
								.endsWith(fileName.toLowerCase())) {
							files.add(f);
						}
					} else {
						findFiles(files, f, fileName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以某一个路径查找文件(不区分大小写)
	 * 
	 * @param path
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 * @param searchFiles
	 *            true查找文件，false查找目录
	 * @param sb
	 *            用于记录找到的文件路径的StringBuffer对象
	 */
	public static void findFile(File path, String fileName, boolean searchFiles,
			StringBuffer sb) {
		if (TextUtils.isEmpty(fileName.trim())) {
			return;
		}

		// The StringBuffer also serves as the stop flag: once any path has been appended, every
		// further call returns immediately, which ends the search across recursion levels.
		if (!TextUtils.isEmpty(sb.toString().trim())) {
			/* 如果已经找到符合条件的文件，就停止查找 */
			return;
		}

		try {
			File tempFiles[] = path.listFiles();
			if (tempFiles != null) {
				for (File f : tempFiles) {
					// File mode needs an exact case-insensitive name match and returns from this
					// level on the first hit. Directory mode compares directory names and descends
					// only into directories that do not match.
					if (searchFiles) {
						if (f.isFile()) {
							/* 查找文件 */
							if (fileName.equalsIgnoreCase(f.getName())) {
								/* 保存当前文件的路径 */
								sb.append(f.getAbsolutePath());
								return;
							}
						} else {
							findFile(f, fileName, searchFiles, sb);
						}
					} else {
						/* 查找目录 */
						if (f.isDirectory()) {

							/* 判断是否相符 */
							if (fileName.equalsIgnoreCase(f.getName())) {
								/* 保存当前目录的路径 */
								sb.append(f.getAbsolutePath());
							} else {
								/* 递归查找子目录 */
								findFile(f, fileName, searchFiles, sb);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 把输入流里面的数据写到输出流里面
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		BufferedInputStream bfin = new BufferedInputStream(in);
		BufferedOutputStream bfout = new BufferedOutputStream(out);
		// Copies in 2 KB chunks, then closes both buffered wrappers and both passed-in streams, so
		// callers must not use those streams afterwards.
		byte[] buffer = new byte[2 * 1024];
		int len = 0;
		while ((len = bfin.read(buffer)) != -1) {
			bfout.write(buffer, 0, len);
		}
		bfout.flush();
		bfin.close();
		bfout.close();
		in.close();
		out.close();
	}

	/**
	 * 获取目录下所有文件(按树状结构查找)
	 * 
	 * @param files
	 *            文件路径集合
	 * @param dir
	 *            文件目录
	 * @throws IOException
	 */
	public static void listFilePaths(List<String> files, File dir)
			throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		// Depth-first: a subdirectory's contents are added at the point where that directory
		// appears in the listing, and only regular files contribute absolute paths.
		for (File child : children) {
			if (child.isDirectory()) {
				listFilePaths(files, child);
			} else if (child.isFile()) {
				files.add(child.getAbsolutePath());
			}
		}
	}

	/**
	 * 文件到字符串
	 * 
	 * @param file
	 *            输入文件
	 * @return 文件内容
	 * @throws IOException
	 */
	public static String readFileToString(File file) throws IOException {
		StringBuffer b=new StringBuffer();
		// Decodes the whole file as UTF-8 in 1024-char reads; an empty file gives "".
		InputStreamReader isr = new InputStreamReader(new FileInputStream(file),
				"UTF-8");
		BufferedReader r=new BufferedReader(isr);
		char[] buf=new char[1024];
		int len=0;
		while((len=r.read(buf))!=-1){
			b.append(buf, 0, len);
		}
		
		r.close();
		isr.close();
		return b.toString();
	}
	
	public static  Object readObjectFromFile(String filePath){
		ObjectInputStream objIn = null; 
		Object obj=null;
		FileInputStream fis=null;
		try {
			// Returns null if the file is missing or unreadable, is not a serialised object, or
			// names a class that cannot be loaded. Only the file stream is closed in finally.
			fis=new FileInputStream(filePath);
			 objIn=new ObjectInputStream(fis);
			 obj=objIn.readObject();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			close(fis);
		}
		
		
		return obj;
	}
	
	/** 关闭流（可为空），关闭出错只打印 */
	public static void close(Closeable stream) {
		if (stream != null)
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

}
