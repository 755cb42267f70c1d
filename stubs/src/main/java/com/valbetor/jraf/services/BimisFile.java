/*
 * Stand-in for the framework's stored upload (com.valbetor.jraf.services.BimisFile). The web
 * container's upload store is not rebuilt: files handed in to ActorMain are registered here under a
 * numeric id, which the request carries as the fileid attribute.
 */
package com.valbetor.jraf.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.valbetor.jraf.BimisException;

public class BimisFile {
	private static final Map<Long, File> STORE = new ConcurrentHashMap<Long, File>();
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final File file;

	private BimisFile(File file) {
		this.file = file;
	}

	/** Registers an uploaded file and returns its id. */
	public static long register(File file) {
		long id = NEXT_ID.getAndIncrement();
		STORE.put(id, file);
		return id;
	}

	public static BimisFile getInfo(JrafSession session, long fileId) throws BimisException {
		return getInfo(fileId);
	}

	public static BimisFile getInfo(long fileId) throws BimisException {
		File f = STORE.get(fileId);
		if (f == null || !f.isFile()) {
			throw new BimisException("上传文件不存在: " + fileId);
		}
		return new BimisFile(f);
	}

	public InputStream getFileDataAsStream() throws IOException {
		return new FileInputStream(file);
	}

	/** The extension as stored, without the dot. */
	public String getFileExt() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public String getName() {
		return file.getName();
	}

	public void saveToDisk(String path, boolean overwrite) throws IOException {
		File target = new File(path);
		if (target.exists() && !overwrite) {
			throw new IOException("file exists: " + path);
		}
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
