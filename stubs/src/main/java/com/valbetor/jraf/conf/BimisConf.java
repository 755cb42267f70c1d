/*
 * Stand-in for the framework's configuration holder (com.valbetor.jraf.conf.BimisConf):
 * only the server temp directory, from the system property jraf.temp.path (default java.io.tmpdir).
 */
package com.valbetor.jraf.conf;

public class BimisConf {

	public static String getTempPath() {
		return System.getProperty("jraf.temp.path", System.getProperty("java.io.tmpdir"));
	}
}
