/*
 * Path-based helpers around java.io.File that mostly report failure through return values (false,
 * 0, null, "" or an empty list) rather than through exceptions. The private recursive helpers
 * deleteFile, sizeOf and copyDir with copyFile walk whole directory trees, and the many public
 * aliases just delegate to them. Two readers open conf/init_rexproj.xml under a project dir: one
 * returns its raw text through IoUtil, the other pulls the first project's resFlag with an
 * XmlPullParser. Every opened stream is closed in a finally block through IoUtil.closeQuietly.
 */
package cn.uc.gamesdk.lib.util;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 文件工具（均为绝对路径）：删除、大小统计、建目录、写 UTF-8 文本、复制目录、列出文件，
 * 以及读取已安装资源项目目录中的项目描述 conf/init_rexproj.xml。
 */
public class FileUtils {

	/** 资源项目目录中项目描述文件的相对路径 */
	private static final String PROJECT_DESC_FILE = "conf" + File.separator + "init_rexproj.xml";

	private static final int BUFFER_SIZE = 8192;

	/**
	 * 删除文件或整个目录树；路径不存在时返回 true
	 */
	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		return deleteFile(new File(path));
	}

	public static boolean deletePath(String path) {
		return delete(path);
	}

	public static boolean deleteDir(String path) {
		return delete(path);
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static File getFile(String path) {
		return new File(path);
	}

	/**
	 * 文件或整个目录树的总字节数；不存在时为 0
	 */
	public static long getSize(String path) {
		if (path == null) {
			return 0;
		}
		return sizeOf(new File(path));
	}

	public static long getDirSize(String path) {
		return getSize(path);
	}

	public static long getDiskSize(String path) {
		return getSize(path);
	}

	public static String getAbsolutePath(String path) {
		return new File(path).getAbsolutePath();
	}

	/**
	 * 创建目录（含上级目录）；已存在时返回 true
	 */
	public static boolean createDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// isDirectory is checked first because mkdirs returns false for a directory that already
		// exists; a regular file at the path still gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 以 UTF-8 写入文本（覆盖原文件，必要时创建上级目录）
	 */
	public static boolean writeFile(String path, String content) {
		if (path == null || content == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// A bare name such as "a.txt" has no parent, so the file is written relative to the
		// working directory with no mkdirs step.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			// false opens the file for truncation, so any old content longer than the new text is
			// dropped.
			out = new FileOutputStream(file, false);
			out.write(content.getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IoUtil.closeQuietly(out);
		}
	}

	/**
	 * 把 from 目录的内容（含子目录）复制到 to 目录；overwrite 为 false 时保留已存在的目标文件
	 */
	public static boolean copyDirectory(String from, String to, boolean overwrite) {
		if (from == null || to == null) {
			return false;
		}
		File src = new File(from);
		if (!src.isDirectory()) {
			return false;
		}
		return copyDir(src, new File(to), overwrite);
	}

	/**
	 * 目录下（不含子目录）的文件；目录不存在时返回空列表
	 */
	public static List<File> listFiles(String dir) {
		List<File> result = new ArrayList<File>();
		// File.listFiles returns null for a path that is not a directory or cannot be read; both
		// cases fall through to the empty list.
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					result.add(f);
				}
			}
		}
		return result;
	}

	/**
	 * 资源项目目录中项目描述 conf/init_rexproj.xml 的文本；不存在或读取失败时返回 null
	 */
	public static String readProjectInfo(String projectDir) {
		if (projectDir == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(new File(projectDir, PROJECT_DESC_FILE));
			return IoUtil.readString(in);
		} catch (IOException e) {
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	/**
	 * 资源项目目录中项目描述里第一个 &lt;project&gt; 的 resFlag（渠道资源标识）；没有时返回 ""
	 */
	public static String readChannelFlag(String projectDir) {
		if (projectDir == null) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(new File(projectDir, PROJECT_DESC_FILE));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Stops at the first project start tag, and returns "" if that tag has no resFlag,
				// even when a later project has one.
				if (event == XmlPullParser.START_TAG && "project".equals(parser.getName())) {
					String flag = parser.getAttributeValue(null, "resFlag");
					return flag == null ? "" : flag;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// 文件不存在或格式错误
		} finally {
			IoUtil.closeQuietly(in);
		}
		return "";
	}

	private static boolean deleteFile(File file) {
		// A missing path counts as deleted, so a child that vanishes during the walk is not
		// reported as a failure.
		if (!file.exists()) {
			return true;
		}
		boolean ok = true;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Continues with the remaining children after a failure, so as much as
					// possible is removed; the parent's own delete then fails because it is not
					// empty.
					ok &= deleteFile(child);
				}
			}
		}
		// delete() comes first so that it runs even when a child failed; the result is true only
		// if everything was removed.
		return file.delete() && ok;
	}

	private static long sizeOf(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			// A file contributes its length, and a directory the sum of its children. A directory
			// holding 100-byte and 200-byte files, plus a subdirectory with a 50-byte file, totals
			// 350.
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child);
			}
		}
		return total;
	}

	private static boolean copyDir(File src, File dest, boolean overwrite) {
		// Returns at the first failure, leaving any files copied so far in place.
		if (!dest.isDirectory() && !dest.mkdirs()) {
			return false;
		}
		File[] children = src.listFiles();
		if (children == null) {
			return false;
		}
		for (File child : children) {
			File target = new File(dest, child.getName());
			if (child.isDirectory()) {
				if (!copyDir(child, target, overwrite)) {
					return false;
				}
			} else if (overwrite || !target.exists()) {
				if (!copyFile(child, target)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean copyFile(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest, false);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			// read returns -1 only at end of stream, so reads that return 0 bytes do not end the
			// copy.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(out);
		}
	}
}
