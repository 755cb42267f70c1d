/*
 * Stand-in for the framework's logging facade (com.valbetor.jraf.util.Log), over log4j.
 */
package com.valbetor.jraf.util;

import org.apache.log4j.Logger;

public class Log {
	private final Logger logger;

	public Log(Class<?> c) {
		logger = Logger.getLogger(c);
	}

	public Log(String name) {
		logger = Logger.getLogger(name);
	}

	public void logDebug(String msg) {
		logger.debug(msg);
	}

	public void logInfo(String msg) {
		logger.info(msg);
	}

	public void logError(String msg) {
		logger.error(msg);
	}

	public void logError(Throwable e) {
		logger.error(e.getMessage(), e);
	}

	public void logError(String msg, Throwable e) {
		logger.error(msg, e);
	}
}
