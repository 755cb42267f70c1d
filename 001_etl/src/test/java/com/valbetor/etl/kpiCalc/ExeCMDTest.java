package com.valbetor.etl.kpiCalc;

import org.junit.Test;

public class ExeCMDTest {

	/** a script that writes more (blank) error lines than a pipe holds before its standard output still ends */
	@Test(timeout = 60000)
	public void longErrorOutputDoesNotBlockTheScript() throws Exception {
		ExeCMD.exe(new String[] { "sh", "-c", "yes '' | head -c 200000 >&2; echo done" });
	}
}
