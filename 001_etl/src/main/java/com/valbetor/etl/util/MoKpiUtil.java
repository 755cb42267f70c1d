/*
 * Small helpers for reading KPI spreadsheets with Apache POI and handling their text. getCellValue
 * turns a cell into trimmed text and is reused by recoverMergedCell, which un-merges every merged
 * region and copies the top-left value into each cell it covered. getParamList finds the names
 * enclosed between pairs of $ markers, using getPlace to collect the marker positions. The date,
 * whitespace and percent helpers stand alone, and the class keeps no state.
 */
package com.valbetor.etl.util;

import com.valbetor.jraf.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 *
 * 功能描述： 移动报表小工具
 *
 * 影响表名： 无
 */
public class MoKpiUtil {

	/**
	 * 获取标识符$的位置
	 *
	 * @param str
	 * @param n
	 * @param pList
	 * @return
	 */
	public static int getPlace(String str, int n, List<String> pList) {
		// Appends the position of each $ from n onward to pList, as a string, by recursing once
		// per marker. The return value is always 0.
		int i = str.indexOf("$", n);
		if (i < 0) {
			return 0;
		} else {
			pList.add(i + "");
			return getPlace(str, i + 1, pList); // 递归获取后续$的下标
		}

	}

	/**
	 * 获取标识符$里面的参数类型名称
	 *
	 * @param str
	 * @return
	 */
	public static List<String> getParamList(String str) {
		List<String> pList = new ArrayList<String>();
		getPlace(str, 0, pList);
		List<String> vList = new ArrayList<String>();
		// The loop advances i twice per pass, pairing positions (0,1), (2,3) and so on. For
		// a$X$b$Y$ the positions 1,3,5,7 give [X, Y]. An unmatched last $ is ignored.
		for (int i = 0; i < pList.size(); i++) {
			int beginP = i;
			i += 1;
			int endP = i;
			if (i < pList.size()) {
				vList.add(str.substring(Integer.parseInt(pList.get(beginP)) + 1, Integer.parseInt(pList.get(endP))));
			}
		}
		return vList;
	}

	/**
	 * 获取单元格的值
	 *
	 * @param cell
	 * @return
	 */
	public static String getCellValue(Cell cell) {
		String objValue = "";
		Object value = null;
		// A null cell is treated as blank, so the result is "" and never null.
		switch (cell != null ? cell.getCellType() : Cell.CELL_TYPE_BLANK) {
		case Cell.CELL_TYPE_STRING:
			value = cell.getStringCellValue();
			break;
		case Cell.CELL_TYPE_FORMULA:
			// Formula cells are not evaluated and produce "".
			break;
		case Cell.CELL_TYPE_NUMERIC:
			if(DateUtil.isCellDateFormatted(cell)){
	            value = cell.getDateCellValue();
	        } else {
	            // Plain numbers come back as Double text, for example 12 becomes "12.0".
	            // Date-formatted numbers use Date.toString.
	            value = cell.getNumericCellValue();
	        }
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			value = cell.getBooleanCellValue();
			break;
		case Cell.CELL_TYPE_BLANK:
			break;
		}
		if (value != null) {
			objValue = value.toString().trim();
		}
		return objValue;
	}

	/**
	 * 处理sheet表中的合并单元格问题
	 *
	 * @param sheet
	 */
	public static void recoverMergedCell(XSSFSheet sheet) {
		int mergedNum = sheet.getNumMergedRegions();
		CellRangeAddress region = null;
		while (mergedNum > 0) {
			// Always takes region 0 and removes it, then re-reads the count, so the loop ends once
			// no merged regions remain. The index does not shift while regions are removed.
			region = sheet.getMergedRegion(0);
			int firstRowIndex = region.getFirstRow();
			int lastRowIdex = region.getLastRow();
			int firstColIndex = region.getFirstColumn();
			int lastColIndex = region.getLastColumn();
			// 获取合并单元格的第一个值
			String cellValue = "";
			Object ovalue = MoKpiUtil.getCellValue(sheet.getRow(firstRowIndex).getCell(firstColIndex));
			if (ovalue != null) {
				cellValue = ovalue.toString();
			}
			// 移除之前合并的单元格
			sheet.removeMergedRegion(0);
			// 合并之后的第一个值附给合并之前的单元格
			for (int rn = firstRowIndex; rn <= lastRowIdex; rn++) {
				for (int cn = firstColIndex; cn <= lastColIndex; cn++) {
					// Expects every row and cell of the region to exist, since getRow and getCell
					// results are used directly. Each covered cell ends up holding the top-left
					// value as text.
					XSSFCell cell = sheet.getRow(rn).getCell(cn);
					cell.setCellValue(cellValue);
				}
			}
			mergedNum = sheet.getNumMergedRegions();
		}
	}

	/**
	 * 替换特殊字符
	 *
	 * @param str
	 * @return
	 */
	public static String replaceSpecialChar(String str) {
		String dest = "";
		if (str != null) {
			// Because \s* matches any run of whitespace, every space, tab and line break is
			// removed, including inside words: "a b\tc" gives "abc". Null gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 *
	 * 功能描述：转换Date为指定格式的String
	 *
	 * @param date,format
	 * @return
	 */
	public static String getDateFormat(Date date, String format) {

		// A null or empty format falls back to yyyy-MM-dd HH:mm:ss. A new SimpleDateFormat is
		// built on each call, so no formatter is shared between callers.
		if (null == format || "".equals(format)) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String dstr = sdf.format(date);
		return dstr;
	}

	/**
	 *
	 * 功能描述：String -> Date
	 *
	 * @param str
	 * @param format
	 * @return Date
	 * @throws ParseException
	 */
	public static Date StringConvertDate(String str, String format) throws ParseException {
		if (null == format || "".equals(format)) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		// Locale.US fixes how month and day names are parsed. Text that cannot be parsed raises
		// ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		return sdf.parse(str);
	}

	/**
	 * 读取百分比值
	 *
	 * @param cell
	 * @return
	 */
	public static BigDecimal processPercent(Cell cell) {
		if (cell == null) {
			return null;
		}
		Object objValue = null;
		switch (cell != null ? cell.getCellType() : Cell.CELL_TYPE_BLANK) {
		case Cell.CELL_TYPE_STRING:
			String cellValue = cell.getStringCellValue();
			// Text is cut at the first ASCII or full-width percent sign and then divided by 100,
			// so "12.5%" gives 0.125. Text without a sign is also divided, so "50" gives 0.5.
			if (cellValue.indexOf('%') > -1) {
				cellValue = cellValue.substring(0, cellValue.indexOf('%'));
			} else if (cellValue.indexOf('％') > -1) {
				cellValue = cellValue.substring(0, cellValue.indexOf('％'));
			}
			if (!StringUtil.isNumber(cellValue)) {
				throw new RuntimeException("非法数字！");
			}
			objValue = new BigDecimal(cellValue).divide(BigDecimal.valueOf(100));
			break;
		case Cell.CELL_TYPE_NUMERIC:
			double dvalue = cell.getNumericCellValue();
			// Numeric cells are returned unchanged, with no division by 100.
			objValue = BigDecimal.valueOf(dvalue);
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			// Boolean, blank and formula cells give null.
			break;
		case Cell.CELL_TYPE_BLANK:
			break;
		case Cell.CELL_TYPE_FORMULA:
			break;
		}
		return objValue == null ? null : (BigDecimal) objValue;
	}
}
