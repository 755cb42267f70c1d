/*
 * Parses the first sheet of a model-configuration workbook into one MoKpiDataTable and a list of
 * MoKpiDataCol rows. It returns them in a map together with a flag saying whether a table record
 * with the same data source is already stored. ReadExcel drives the work: it validates the header
 * row through checkMoKpiExcel, reads three header rows of values, then reads one column definition
 * per row from index 4 onward. Every cell is read through getCellValue, which turns any cell into
 * a string. Results live in instance fields, so one instance carries state from one call to the
 * next.
 */
package com.valbetor.etl.kpiMgr.mokpiconfig;

import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.etl.util.MoKpiConfigExcelErrorInfo;
import com.valbetor.etl.util.MoKpiExcelParse;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.StringUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jdom.Element;

public class AnalyzeMoKpiConfigExcel extends MoKpiExcelParse{
	
	/**
	 * Result map returned by ReadExcel; because it is a field, a second call on the same instance
	 * overwrites the same three keys in the same map.
	 */
	Map<String,Object> baseMap = new HashMap<String,Object>();
	
	/**
	 * Filled in place by ReadExcel and placed in baseMap under "mokpidatatable".
	 */
	MoKpiDataTable mokpidatatable = new MoKpiDataTable();
	
	List<MoKpiDataCol> mokpicollist = new ArrayList<MoKpiDataCol>();
	
	/**
	 * Set to "2" when the data source is already stored and "1" otherwise.
	 */
	String tableflag = "";
	
	/**
	 * Holds the result of the most recent checkMoKpiExcel call; each check replaces it.
	 */
	public MoKpiConfigExcelErrorInfo erroInfo;
	
	/**
	 * 
	 * excel解析
	 */
	public Map<String, Object> ReadExcel(Workbook wb, CommonDao commonDao) throws IOException, BimisException, ParseException {
		// Only the first sheet is read; header values sit in the odd-numbered cells (1, 3, 5 and
		// so on) of rows 0 to 2.
		Sheet sheet = wb.getSheetAt(0);
		int rowNum = sheet.getPhysicalNumberOfRows();
		
		Row oneRow = sheet.getRow(0);
		// 数据来源
		String data_src = getCellValue(oneRow.getCell(1)).trim();
		
		// Validation runs before any field is written, so a failed check returns null and leaves
		// the previous table and column state untouched, with the message kept in erroInfo.
		MoKpiConfigExcelErrorInfo erength = this.checkMoKpiExcel(sheet, commonDao);
		if(!erength.isCheckpass()){
			return null;
		}
		
		//一、模型信息表
		mokpidatatable.setDataSrc(data_src);
		mokpidatatable.setSrcName(getCellValue(oneRow.getCell(3)).trim());
		String motype = getCellValue(oneRow.getCell(5)).trim();
		// The type label in cell 5 maps to ALL, ADD or REC; any other non-empty label passes the
		// check but is stored as an empty code.
		if ("\u5168\u91cf".equals(motype)) {
			motype = "ALL";
		} else if("\u589e\u91cf".equals(motype)) {
			motype = "ADD";
		} else if("\u56de\u7b97".equals(motype)) {
			motype = "REC";
		} else {
			motype = "";
		}
		mokpidatatable.setMoType(motype);
		
		Row twoRow = sheet.getRow(1);
		
		// Row 1 carries up to six table names in cells 1, 3, 5, 7, 9 and 11. Only the first is
		// mandatory, and an empty one aborts with a RuntimeException after the row 0 fields above
		// have already been set.
		String tableF = getCellValue(twoRow.getCell(1)).trim();
		
		if(StringUtil.isNullOrEmpty(tableF)){
			throw new RuntimeException("\u5168\u91cf\u88681\u4e0d\u80fd\u4e3a\u7a7a");
		}
		mokpidatatable.setDataTableAllF(tableF);
		mokpidatatable.setDataTableAllS(getCellValue(twoRow.getCell(3)).trim());
		mokpidatatable.setDataTableAddF(getCellValue(twoRow.getCell(5)).trim());
		mokpidatatable.setDataTableAddS(getCellValue(twoRow.getCell(7)).trim());
		mokpidatatable.setDataTableRecF(getCellValue(twoRow.getCell(9)).trim());
		mokpidatatable.setDataTableRecS(getCellValue(twoRow.getCell(11)).trim());
		
		Row threeRow = sheet.getRow(2);
		
		// Row 2 holds five key column names in cells 1, 3, 5, 7 and 9.
		mokpidatatable.setDateKey(getCellValue(threeRow.getCell(1)).trim());
		mokpidatatable.setOrgPaKey(getCellValue(threeRow.getCell(3)).trim());
		mokpidatatable.setOrgBizKey(getCellValue(threeRow.getCell(5)).trim());
		mokpidatatable.setUserKey(getCellValue(threeRow.getCell(7)).trim());
		mokpidatatable.setAreaNoKey(getCellValue(threeRow.getCell(9)).trim());
		mokpidatatable.setUseFlag("1");
		
		
		//二、 模型配置表
		
		mokpicollist.clear();
		
		// Column rows start at index 4; row 3 is skipped. A null row here (a gap in the sheet)
		// is skipped.
		for(int i=4; i<=sheet.getLastRowNum(); i++){
			Row tempRow = sheet.getRow(i);
			if(tempRow == null){
				continue;
			}
			
			// Cells 0 to 8 of each row give the field name, column type, column name, rule, use
			// type, input box type, dictionary type, currency column and sort number.
			MoKpiDataCol mokpicol = new MoKpiDataCol();
			
			mokpicol.setDataSrc(data_src);
			// 字段名
			String data_column = getCellValue(tempRow.getCell(0)).trim();
			mokpicol.setDataColumn(data_column);
			
			// 字段类型
			String col_type = getCellValue(tempRow.getCell(1)).trim();
			// This mapping and the ones below turn an unknown or blank label into an empty code,
			// so a mistyped label is stored as empty rather than rejected.
			if ("\u539f\u59cb\u5217".equals(col_type)) {
				col_type = "S";
			} else if("\u52a0\u5de5\u5217".equals(col_type)) {
				col_type = "P";
			} else {
				col_type = "";
			}
			mokpicol.setColType(col_type);
			// 列名称
			mokpicol.setColNameP(getCellValue(tempRow.getCell(2)).trim());
			// 列规则
			mokpicol.setColRuleP(getCellValue(tempRow.getCell(3)).trim());
			// 列使用类型
			String user_type = getCellValue(tempRow.getCell(4)).trim();
			if ("\u7edf\u8ba1\u5217".equals(user_type)) {
				user_type = "SUM";
			} else if("\u53e3\u5f84\u5217".equals(user_type)) {
				user_type = "WHERE";
			} else if("\u7efc\u5408\u5217".equals(user_type)) {
				user_type = "ALL";
			} else {
				user_type = "";
			}
			mokpicol.setUseType(user_type);
			// 输入框类型
			String input_box_type = getCellValue(tempRow.getCell(5)).trim();
			// The four input box labels become codes 01 to 04.
			if ("\u8f93\u5165\u6846".equals(input_box_type)) {
				input_box_type = "01";
			} else if("\u9009\u62e9\u6846".equals(input_box_type)) {
				input_box_type = "02";
			} else if("\u65e5\u5386\u6846".equals(input_box_type)) {
				input_box_type = "03";
			} else if("\u4e0b\u62c9\u6846".equals(input_box_type)) {
				input_box_type = "04";
			} else {
				input_box_type = "";
			}
			mokpicol.setInputBoxType(input_box_type);
			// 字典类型
			mokpicol.setDictType(getCellValue(tempRow.getCell(6)).trim());
			// 币种列
			mokpicol.setCurrencyColumn(getCellValue(tempRow.getCell(7)).trim());
			// 排序
			if(!"".equals(data_column)){
				// The sort cell must hold an integer, or NumberFormatException aborts the whole
				// parse. A numeric cell such as 3.0 reaches here as "3" through getCellValue.
				mokpicol.setSortNo(Integer.valueOf(getCellValue(tempRow.getCell(8)).trim()));
			}
			// 使用标志
			mokpicol.setUseFlag("1");
			
			// Rows with no field name are dropped, and their sort cell is not parsed.
			if(!"".equals(data_column) && data_column != null){
				mokpicollist.add(mokpicol);
			}
		}
		
		
		//判断是否存在：2 已存在，1 新增
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("data_src", data_src);
		// Looks up an existing table record by data source. removeContent detaches and returns the
		// result element's children, so a non-empty list means the source is already configured.
		Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.mokpi.findMoKpiDataTableById", hashmap);
		List<Element>  tableList = e.removeContent();
		if(tableList != null && tableList.size()>0)
		{
			tableflag = "2";
		}else
		{
			tableflag = "1";
		}
		
		//组装返回结果
		baseMap.put("mokpidatatable", mokpidatatable);
		baseMap.put("mokpicollist", mokpicollist);
		baseMap.put("tableflag", tableflag);
		
		return baseMap;
	}


	/**
	 * Checks only the three header values in row 0 and appends a comma-terminated message for each
	 * empty one. Any exception, such as a missing row 0, is printed, and the partly filled
	 * erroInfo is returned.
	 */
	public MoKpiConfigExcelErrorInfo checkMoKpiExcel(Sheet sheet,CommonDao commonDao) {
		 
	    Map<String, Object> paramsMap = new HashMap<String, Object>();
	    
	    try {
          	erroInfo = new MoKpiConfigExcelErrorInfo();
          
          	Row oneRow = sheet.getRow(0);
        	String data_src =getCellValue(oneRow.getCell(1)).trim();
        	String data_name =getCellValue(oneRow.getCell(3)).trim();
        	String data_type  =getCellValue(oneRow.getCell(5)).trim();
        	
          	erroInfo.setCheckpass(true);
          	StringBuffer sb = new StringBuffer();
          	if("".equals(data_src) || data_src == null){
          		erroInfo.setCheckpass(false);
          		sb.append("\u6a21\u578b\u7f16\u7801\u4e0d\u80fd\u4e3a\u7a7a,");
          	}
          	if(StringUtil.isNullOrEmpty(data_name)){
          		erroInfo.setCheckpass(false);
          		sb.append("\u6a21\u578b\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a,");
          	}
          	if(StringUtil.isNullOrEmpty(data_type)){
          		erroInfo.setCheckpass(false);
          		sb.append("\u6a21\u578b\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a,");
          	}
          	erroInfo.setErrorinfo(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return erroInfo;
		
	}

	/**
	 * Converts any cell to a string. A null cell, or a blank, formula or error cell, gives an
	 * empty string because no case matches. A date-formatted number gives Date.toString(), other
	 * numbers are truncated toward zero (e.g. -3.7 gives "-3"), and booleans give "true" or
	 * "false".
	 */
	public static String getCellValue(Cell cell) {
		String objValue="";
		Object value = null;
		if (cell != null) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				
				if (DateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue();
				} else {
					// getNumericCellValue方法获得的是double类型的值
					// Drops the fractional part, e.g. 12.0 -> "12" and 3.7 -> "3". Large values
					// are written out in full, e.g. 1.0E7 -> "10000000".
					value = BigDecimal.valueOf(cell.getNumericCellValue()).setScale(0, RoundingMode.DOWN).toPlainString();
				}
				break;
			case Cell.CELL_TYPE_STRING: // 字符串
				value = cell.getStringCellValue();
		
				break;
			case Cell.CELL_TYPE_BOOLEAN: // Boolean
				value = cell.getBooleanCellValue();
				
				break;
			}
		}
		if (value != null) {
			objValue = value.toString();
		}
		return objValue;
	}
	
}
