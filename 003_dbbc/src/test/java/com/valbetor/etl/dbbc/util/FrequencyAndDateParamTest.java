/*
 * Checks FrequencyUtils, which decides whether a scheme runs on a data date for a frequency code.
 * Also checks DateParamConverter, which replaces $ tokens in scheme SQL with values taken from the
 * parameter's data date.
 */
package com.valbetor.etl.dbbc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;

import java.util.Date;

import org.junit.Test;

/**
 * The frequency rules that decide whether a scheme runs on a data date, and the date tokens that
 * scheme conditions are written with.
 */
public class FrequencyAndDateParamTest {

	private static Date d(String s) {
		return DatetimeUtils.convertStrToDate(s, "yyyy-MM-dd");
	}

	@Test
	public void frequencyRules() {
		assertTrue(FrequencyUtils.verifyDateFreq(d("2026-12-01"), "D"));
		// 2026-12-06 is a Sunday, and 2026-12-01 is a Tuesday.
		assertTrue(FrequencyUtils.verifyDateFreq(d("2026-12-06"), "W"));
		assertFalse(FrequencyUtils.verifyDateFreq(d("2026-12-01"), "W"));
		// month end of the current month
		Date monthEnd = d(DatetimeUtils.getCurMonthLastOfDay("yyyy-MM-dd"));
		assertTrue(FrequencyUtils.verifyDateFreq(monthEnd, "M"));
		assertFalse(FrequencyUtils.verifyDateFreq(DatetimeUtils.getDateByDay(monthEnd, -1), "M"));
		// every 3 days from the begin date, and on the 5th of each month
		assertTrue(FrequencyUtils.verifyDateFreq(d("2026-12-07"), d("2026-12-01"), "En", 3));
		assertFalse(FrequencyUtils.verifyDateFreq(d("2026-12-08"), d("2026-12-01"), "En", 3));
		assertTrue(FrequencyUtils.verifyDateFreq(d("2026-12-05"), null, "Mn", 5));
		assertFalse(FrequencyUtils.verifyDateFreq(d("2026-12-06"), null, "Mn", 5));
		try {
			FrequencyUtils.verifyDateFreq(d("2026-12-01"), "X");
			throw new AssertionError("unknown frequency accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void dateTokens() {
		String sql = "$DATA_DATE$|$LAST_DATE$|$BCMNTH$|$ECMNTH$|$ELMNTH$|$BCQUAR$|$ECQUAR$|$ELQUAR$|$ELYEAR$"
				+ "|$DSQUAR$|$NUMNTH$|$B_MONTH$|$CORP_CODE$";
		// For 2026-05-31, $DSQUAR$ gives 61, the days from April 1 to May 31 counted inclusively.
		// $B_MONTH$ gives 1 = 2 because the date is not a month's first day, and $CORP_CODE$ is
		// left as it is.
		assertEquals(" DATE '2026-05-31'| DATE '2026-05-30'| DATE '2026-05-01'| DATE '2026-05-31'"
				+ "| DATE '2026-04-30'| DATE '2026-04-01'| DATE '2026-06-30'| DATE '2026-03-31'| DATE '2025-12-31'"
				+ "|61|5| 1 = 2 |$CORP_CODE$", converter("2026-05-31").convertParameter(sql));
		assertEquals(" DATE '2026-09-30'| DATE '2026-06-30'| 1 = 1 ",
				converter("2026-08-01").convertParameter("$ECQUAR$|$ELQUAR$|$B_MONTH$"));
		// October 31 lies in the last quarter, so the quarter ends on December 31 and the one
		// before ends on September 30.
		assertEquals(" DATE '2026-12-31'| DATE '2026-09-30'",
				converter("2026-10-31").convertParameter("$ECQUAR$|$ELQUAR$"));
	}

	private static DateParamConverter converter(String date) {
		ETLParameter p = new ETLParameter();
		p.setDataDate(d(date));
		return new DateParamConverter(p);
	}
}
