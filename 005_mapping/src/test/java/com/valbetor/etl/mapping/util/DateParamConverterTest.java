/*
 * Checks DateParamConverter on one '|'-separated string of tokens. Dates come out as " DATE
 * 'yyyy-mm-dd'" literals, counts as bare numbers and the B_ tokens as " 1 = 1 " or " 1 = 2 ",
 * while $UNKNOWN$ passes through unchanged.
 */
package com.valbetor.etl.mapping.util;

import static org.junit.Assert.assertEquals;

import com.valbetor.etl.common.bean.ETLParameter;

import org.junit.Test;

/**
 * The $...$ date tokens of mapping scripts for a mid-quarter date and for a quarter's first day.
 */
public class DateParamConverterTest {

	private static final String TOKENS = "$BCMNTH$|$ECMNTH$|$BCQUAR$|$ECQUAR$|$BCYEAR$|$ECYEAR$|$ELMNTH$|$ELQUAR$"
			+ "|$ELYEAR$|$DSMNTH$|$DSQUAR$|$DSYEAR$|$NUMNTH$|$ADMNTH$|$ADQUAR$|$ADYEAR$|$YEARAG$|$data_date$|$LAST_DATE$"
			+ "|$NEXT_DATE$|$CORP_CODE$|$AREA_NO$|$B_MONTH$|$B_QUARTER$|$B_YEAR$|$UNKNOWN$";

	@Test
	public void dateTokens() {
		// Worked numbers for 2024-05-31: DSQUAR is 61 (30 April days plus 31 May days), DSYEAR is
		// 152 (31+29+31+30+31 in the leap year) and ADQUAR is 91 (30+31+30). The B_ tokens give "
		// 1 = 2 " because the date begins no month.
		assertEquals(" DATE '2024-05-01'| DATE '2024-05-31'| DATE '2024-04-01'| DATE '2024-06-30'| DATE '2024-01-01'"
				+ "| DATE '2024-12-31'| DATE '2024-04-30'| DATE '2024-03-31'| DATE '2023-12-31'|31|61|152|5|31|91|366"
				+ "| DATE '2023-05-31'| DATE '2024-05-31'| DATE '2024-05-30'| DATE '2024-06-01'|0101|0101"
				+ "| 1 = 2 | 1 = 2 | 1 = 2 |$UNKNOWN$", convert("2024-05-31"));
		// For 2026-01-01 every B_ token gives " 1 = 1 ", the three EL tokens all fall on
		// 2025-12-31, and ADQUAR is 90 (31+28+31).
		assertEquals(" DATE '2026-01-01'| DATE '2026-01-31'| DATE '2026-01-01'| DATE '2026-03-31'| DATE '2026-01-01'"
				+ "| DATE '2026-12-31'| DATE '2025-12-31'| DATE '2025-12-31'| DATE '2025-12-31'|1|1|1|1|31|90|365"
				+ "| DATE '2025-01-01'| DATE '2026-01-01'| DATE '2025-12-31'| DATE '2026-01-02'|0101|0101"
				+ "| 1 = 1 | 1 = 1 | 1 = 1 |$UNKNOWN$", convert("2026-01-01"));
	}

	private String convert(String dataDate) {
		ETLParameter p = new ETLParameter();
		p.initByMainArgs(new String[] { "dataDate:" + dataDate, "corpCode:0101" });
		return new DateParamConverter(p).convertParameter(TOKENS);
	}
}
