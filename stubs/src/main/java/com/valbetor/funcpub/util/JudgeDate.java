/*
 * Stand-in for com.valbetor.funcpub.util.JudgeDate: tells whether a date is the first day of the
 * period a code names (TB ten-day period, MB month, QB quarter, YB year): "1" if so, else "0".
 */
package com.valbetor.funcpub.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JudgeDate {

	public JudgeDate() {
	}

	public String judgeDate(Date date, String code) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date begin = new DateUtil().getDate(date, code);
		return f.format(date).equals(f.format(begin)) ? "1" : "0";
	}
}
