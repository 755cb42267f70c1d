/*
 * Stand-in for com.valbetor.funcpub.util.SysConstants: the default (head office) corp code, used
 * when a request names none.
 */
package com.valbetor.funcpub.util;

public class SysConstants {

	public static final String DEFAULT_CORPCORD = "0000";
}
