/*
 * Checks DatetimeVerifyUtils through TaskFlowFrequency codes: whether a data date falls on a
 * frequency, the next date of a period, and whether the gap between two times passes a limit. The
 * helpers turn strings into dates, so each assertion reads as a date, a code and the expected
 * answer.
 */
package com.valbetor.etl.task.util;

import static com.valbetor.etl.task.util.DatetimeVerifyUtils.getNextPeriodDate;
import static com.valbetor.etl.task.util.DatetimeVerifyUtils.verifyDateFreq;
import static com.valbetor.etl.task.util.DatetimeVerifyUtils.verifyTimeBeyond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import com.valbetor.etl.task.constant.TaskFlowFrequency;
import com.valbetor.etl.task.util.DatetimeVerifyUtils.TimeType;

/** The date and frequency checks behind a flow's dispatch frequency and time. */
public class DatetimeVerifyUtilsTest {

	/**
	 * A bare yyyy-MM-dd string of 10 characters gets 10:30 appended, so date-only cases still
	 * carry a time of day.
	 */
	private static Date d(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s.length() == 10 ? s + " 10:30" : s);
	}

	private static boolean on(String date, String freqCode) throws Exception {
		// Frequencies are looked up by their string code, so an unknown code fails here before the
		// check runs.
		return verifyDateFreq(d(date), TaskFlowFrequency.getEnum(freqCode));
	}

	private static String next(String date, TaskFlowFrequency f) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").format(getNextPeriodDate(d(date), f));
	}

	@Test
	public void frequencyMatchesPeriodBeginsAndEnds() throws Exception {
		assertTrue(on("2026-01-01", "0") && on("2026-12-31", "1") && !on("2026-12-30", "1"));
		assertTrue(on("2026-04-01", "2") && !on("2026-05-01", "2") && on("2026-06-30", "3") && !on("2026-06-29", "3"));
		assertTrue(on("2026-02-01", "4") && on("2026-02-28", "5") && !on("2026-02-27", "5"));
		assertTrue(on("2026-02-11", "6") && !on("2026-02-12", "6") && on("2026-02-20", "7") && on("2026-02-28", "7")
				&& !on("2026-02-21", "7"));
		// 2026-12-07 is a Monday, 2026-12-13 a Sunday
		assertTrue(on("2026-12-07", "8") && !on("2026-12-07", "9") && on("2026-12-13", "14") && on("2026-12-12", "13"));
		assertTrue(on("2026-12-09", "15"));
		try {
			TaskFlowFrequency.getEnum("16");
			// Reached only if getEnum accepts "16", which makes the test fail.
			assertTrue(false);
		} catch (IllegalArgumentException e) {
			assertEquals("无效枚举类型", e.getMessage());
		}
	}

	@Test
	public void nextPeriodAndTimeDifference() throws Exception {
		assertEquals("2026-02-28", next("2026-01-31", TaskFlowFrequency.MONTH_END));
		// From February 28 the next MONTH_END is March 31, not March 28, so the result is the next
		// month's last day rather than the same day number.
		assertEquals("2026-03-31", next("2026-02-28", TaskFlowFrequency.MONTH_END));
		assertEquals("2027-01-01", next("2026-01-01", TaskFlowFrequency.YEAR_BEGIN));
		assertEquals("2026-04-30", next("2026-01-30", TaskFlowFrequency.QUATER_END));
		assertEquals("2026-03-03", next("2026-02-21", TaskFlowFrequency.PTD_END));
		assertEquals("2026-12-14", next("2026-12-07", TaskFlowFrequency.MONDAY));
		assertEquals("2027-01-01", next("2026-12-31", TaskFlowFrequency.EVERYDAY));

		assertTrue(verifyTimeBeyond(d("2026-12-01 10:00"), d("2026-12-01 10:21"), 20, TimeType.MINUTE));
		// A gap of exactly 20 minutes is not beyond 20, but one more minute is, so the comparison
		// is strict.
		assertFalse(verifyTimeBeyond(d("2026-12-01 10:00"), d("2026-12-01 10:20"), 20, TimeType.MINUTE));
		// a running task's timeout: 10:50 to 11:15 is 25 minutes
		assertTrue(verifyTimeBeyond(d("2026-12-01 10:50"), d("2026-12-01 11:15"), 20, TimeType.MINUTE));
		// With TimeType.DATE, the 1st to the 5th counts as 4 days, which is beyond the limit of 3.
		assertTrue(verifyTimeBeyond(d("2026-12-01"), d("2026-12-05"), 3, TimeType.DATE));
		assertTrue(DatetimeVerifyUtils.verifyTime("00:00:00"));
	}
}
