/*
 * Copies an uploaded stream into a new temporary file so it can be opened by path, and later
 * removes that file by the path saveFile returned.
 */
package com.valbetor.etl.kpiMgr.mokpiconfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传的压缩文件先保存到磁盘(读取zip需要文件路径)，处理完后删除
 */
public class ReadZipFile {

	/**
	 * 将上传文件的内容保存到临时目录下的文件中
	 * @param in 上传文件内容
	 * @param prefix 文件名前缀
	 * @param fileExt 文件扩展名
	 * @return 保存后的文件路径
	 */
	public static String saveFile(InputStream in, String prefix, String fileExt) throws IOException {
		// The temp file gets a unique name in the default temp directory; a prefix shorter than
		// three characters is rejected.
		File file = File.createTempFile(prefix, "." + fileExt);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// Both streams are closed even when the copy throws, so the caller's stream is
			// consumed and closed here.
			out.close();
			in.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 删除磁盘中的文件
	 */
	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
}
