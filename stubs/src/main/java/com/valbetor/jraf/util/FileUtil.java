/*
 * Stand-in for the framework's file locations (com.valbetor.jraf.util.FileUtil): the application
 * home (system property jraf.home, default the working directory) and the web root (jraf.webroot,
 * default <home>webroot).
 */
package com.valbetor.jraf.util;

import java.io.File;

public class FileUtil {

	/** The application home, ending with a separator. */
	public static String getHomePath() {
		String home = System.getProperty("jraf.home", System.getProperty("user.dir"));
		return home.endsWith(File.separator) ? home : home + File.separator;
	}

	public static String getContextRealPath() {
		return System.getProperty("jraf.webroot", getHomePath() + "webroot");
	}
}
