/*
 * Imports ETL mapping workbooks (xls, xlsx, or a zip of them) into the database, with each sheet
 * treated as one task group. For each sheet, recordRegionPosition first scans column A for label
 * rows and fills the shared startRowIndex list. readDispatchFlowData, readTaskGroupData and
 * readTaskData then read their regions at those positions, so the scan must run first.
 * importExcelData writes the parsed dispatch flow, tasks, column maps, source relations,
 * dependencies and group relations through DataMappDao and TaskDependDao, commits after each sheet
 * and then runs the mapping parser. readFile and readZip pick the workbook class from the
 * extension, replace the workbook field, call importExcelData and turn each ExcelError into a
 * status and message map.
 */
package com.valbetor.etl.dataMapp;

import com.valbetor.etl.dataMapp.dao.DataMappDao;
import com.valbetor.etl.entity.CaBatGroup;
import com.valbetor.etl.entity.CaBatTask;
import com.valbetor.etl.entity.CaBatTaskGroup;
import com.valbetor.etl.mapping.entity.CaBatTaskGroupRel;
import com.valbetor.etl.entity.CaBatTaskT;
import com.valbetor.etl.entity.CaEtlDtd;
import com.valbetor.etl.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.mapping.entity.CaEtlDtdRsrc;
import com.valbetor.etl.entity.CaEtlDtdSrc;
import com.valbetor.etl.entity.ETLExcelData;
import com.valbetor.etl.entity.ETLExcelTaskData;
import com.valbetor.etl.task.dao.TaskDependDao;
import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 
 * ETL导入处理器
 * 
 * 
 */
public class ETLExcelImport {

	private Log log = new Log(ETLExcelImport.class.getName());

	private static final String EXCEL_97_EXTENSION = "xls";

	private static final String EXCEL_07_EXTENSION = "xlsx";

	/**
	 * Excel工作簿对象
	 */
	private Workbook workbook;
	
	private static final String ZIP_FILE = "zip";

	/**
	 * Property names for the group header rows, read in row order from column B; rows after these
	 * four are read as task group members.
	 */
	private final String[] taskGroupField = { "taskGroup", "taskGroupName",
			"tableCn", "tableEn" };

	/**
	 * Property names assigned in order to the non-empty rows of a task block's header area, each
	 * value taken from column B; the same name with an Excel suffix receives the cell position.
	 */
	private final String[] taskDataField = { "taskCodeSimp", "taskCode",
			"taskName", "targetTable", "etlType", "deleteType",
			"deleteScript", "srcObj", "joinCondition", "mergeCondition",
			"filter", "taskDepend", "taskDesc", "retainDays", "createReferTable",
			"isDistinct", "limitStr"};

	/**
	 * Property names for the 14 columns A to N of each column-map row, set by position.
	 */
	private final String[] columnMapField = { "targetcolumncn", "targetcolumn",
			"srcobj", "srccolumndcn", "srccolumnd", "rule", "para01", "para02",
			"para03", "para04", "type01", "strdepend", "isuseful", "remark" };

	/**
	 * 记录sheet表单每个区块的起始位置
	 */
	private List<Integer> startRowIndex = new ArrayList<Integer>();

	/**
	 * Used only to replace the task dependency rows at the end of each sheet import.
	 */
	TaskDependDao taskDependDao = new TaskDependDao();

	/**
	 * 数值格式化
	 */
	DecimalFormat df = new DecimalFormat("#");

	public ETLExcelImport() {
	}

	/**
	 * Wraps an already opened workbook, which readExcelData and importExcelData then read.
	 */
	public ETLExcelImport(Workbook workbook) {
		this.workbook = workbook;
	}

	/**
	 * Chooses the POI workbook class from the lowercased extension. Any failure, including an
	 * unsupported extension, is only logged, so workbook stays null and later reads fail.
	 */
	public ETLExcelImport(BimisFile file) {
		try {
			String fileExt = file.getFileExt();
			if (fileExt.toLowerCase().equals(EXCEL_97_EXTENSION)) {
				workbook = new HSSFWorkbook(file.getFileDataAsStream());
			} else if (fileExt.toLowerCase().equals(EXCEL_07_EXTENSION)) {
				workbook = new XSSFWorkbook(file.getFileDataAsStream());
			} else {
				throw new RuntimeException("不支持类型！" + fileExt);
			}
		} catch (Exception e) {
			log.logError(e);
		}
	}

	/**
	 * <B>方法名称：</B>读取Excel数据<BR>
	 * <B>概要说明：</B>该方法主要读取Excel数据<BR>
	 * <B>使用说明：</B><BR>
	 * <B>兼容说明：</B><BR>
	 * <B>注意事项：</B>beginSheetIdex 从1开始<BR>
	 */
	public List<ETLExcelData> readExcelData(int beginSheetIndex)
			throws Exception {
		ExcelError error = new ExcelError();
		List<ETLExcelData> excelDatas = new ArrayList<ETLExcelData>();
		int sheetNum = workbook.getNumberOfSheets();
		// beginSheetIndex is 1-based. With 3 sheets, a value of 4 passes this check and yields an
		// empty list, while 5 throws.
		if ((beginSheetIndex - 1) > sheetNum) {
			throw new RuntimeException(
					"beginSheetIndex can not great than totalSheetNum");
		}

		// Unlike importExcelData, this path does not skip empty sheets or read the dispatch flow
		// area; it only returns the parsed group, members and tasks for each sheet.
		for (int s = beginSheetIndex - 1; s < sheetNum; s++) {
			ETLExcelData excelData = new ETLExcelData();
			CaBatGroup group = new CaBatGroup();
			List<CaBatTaskGroup> taskGroupList = new ArrayList<CaBatTaskGroup>();
			List<ETLExcelTaskData> taskDataList = new ArrayList<ETLExcelTaskData>();
			Sheet sheet = workbook.getSheetAt(s);
			// Must run before the two reads below, which index into the positions it records.
			recordRegionPosition(sheet, error);
			readTaskGroupData(group, taskGroupList, sheet, error);
			readTaskData(taskDataList, sheet, error);

			excelData.setGroup(group);
			excelData.setTaskGroup(taskGroupList);
			excelData.setTaskDatas(taskDataList);

			excelDatas.add(excelData);
		}

		return excelDatas;
	}

	/**
	 * <B>方法名称：</B>读取任务区域的数据<BR>
	 * <B>概要说明：</B>包括目标源映射信息<BR>
	 * <B>使用说明：</B><BR>
	 * <B>兼容说明：</B><BR>
	 * <B>注意事项：</B>readTaskData<BR>
	 * 
	 * @param taskDataList
	 */
	private void readTaskData(List<ETLExcelTaskData> taskDataList, Sheet sheet,
			ExcelError error) throws Exception {
		error.setOperateInfo("读取任务区域的数据，包括目标源映射信息");

		// startRowIndex holds the group start, then each task's start, column-map header and end,
		// and the end of one task repeats as the next task's start. Skipping index 0 and cutting
		// the rest into triples gives one task each. For example, [0, 10, 18, 25, 25, 33, 41]
		// yields [10,18,25] and [25,33,41]. Leftover positions that do not fill a triple are
		// dropped.
		List<List<Integer>> blockRowList = new ArrayList<List<Integer>>();
		List<Integer> blockRow = new ArrayList<Integer>();
		//每三个一个区域模块
		for (int i = 1; i < startRowIndex.size(); i++) {
			blockRow.add(startRowIndex.get(i));
			if (i % 3 == 0) {
				blockRowList.add(blockRow);
				blockRow = new ArrayList<Integer>();
			}
		}

		for (List<Integer> bRow : blockRowList) {
			if (bRow.size() != 3) {
				throw new RuntimeException(sheet.getSheetName()
						+ "表单区域模块起始位置解析错误");
			}
			ETLExcelTaskData taskData = new ETLExcelTaskData();
			List<CaEtlDtdColumnMap> colMapList = new ArrayList<CaEtlDtdColumnMap>();
			List<CaEtlDtdRsrc> rsrcLsit = new ArrayList<CaEtlDtdRsrc>();
			int index = 0;
			String taskCode = "";
			int rsrcSortNo = 0;
			// The header area runs from the task-number row up to the column-map header row,
			// exclusive. index advances only on non-empty rows, so blank rows do not shift the
			// field mapping.
			for (int i = bRow.get(0).intValue(); i < bRow.get(1).intValue(); i++) {
				error.setRow(i);
				Row row = sheet.getRow(i);
				if (row == null || 0 == row.getPhysicalNumberOfCells()) {
					// 排除最后为空白行问题
					continue;
				}
				Cell cell = row.getCell(1);
				error.setColumn(1);
				// The header area may hold at most 17 non-empty rows, one for each taskDataField
				// name.
				String field = taskDataField[index];
				String value = null;
				// 此判断很关键，可排除空白行问题
				if (null != cell && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
					value = getCellValue(cell);
				}
				// The second non-empty row holds the task code. It is required because the source
				// relations and column maps read below are keyed on it.
				if (index == 1) {
					taskCode = value;
					if (StringUtil.isNullOrEmpty(taskCode)) {
						throw new RuntimeException(sheet.getSheetName()
								+ "任务代码不能为空");
					}
				}
				BeanUtils.setProperty(taskData, field, value);
				// Stores the row and column of the value's cell, so the source cell can be located
				// later.
				BeanUtils.setProperty(taskData, field + "Excel", new int[] { i,
						1 });

				// Picks up the extra values kept in column D of certain header rows.
				readAddCellData(field, row, taskData, error);

				// Source relations come from columns F to H of every row after the block's first
				// row. rsrcSortNo is incremented on each call even when no relation is returned,
				// so stored numbers can skip, e.g. 0, 2, 3.
				if (!StringUtil.isObjNullOrEmpty(taskCode)
						&& i > (bRow.get(0).intValue())
						&& i < bRow.get(1).intValue()) {
					CaEtlDtdRsrc rsrc = readCaEtlDtdRsrcData(sheet, i,
							taskCode, taskData, error, rsrcSortNo++);
					if (null != rsrc) {
						rsrcLsit.add(rsrc);
					}
				}
				index++;
			}

			// 读取表列映射区域信息
			colMapList = readCaEtlDtdColumnMapData(bRow, sheet, taskCode, error);

			taskData.setColMaps(colMapList);
			taskDataList.add(taskData);
			taskData.setRsrcList(rsrcLsit);
		}
	}

	/**
	 * Column D holds a second value on three header rows: retain days beside the delete type, the
	 * reference table beside the target table, and the distinct flag beside the ETL type.
	 */
	private void readAddCellData(String field, Row row,
			ETLExcelTaskData taskData, ExcelError error)
			throws IllegalAccessException, InvocationTargetException {
		error.setOperateInfo("读取任务区域新增单元格数据");
		Cell cell = null;
		error.setColumn(3);
		String value = "";
		if ("deleteType".equals(field)) {
			cell = row.getCell(3);
			value = getCellValue(cell);
			if (!StringUtil.isObjNullOrEmpty(value)) {
				// getCellValue turns a numeric cell into text such as 7.0, so BigDecimal followed
				// by setScale(0) gives 7. A fractional value like 7.5 makes setScale(0) throw
				// ArithmeticException, because no rounding mode is given.
				BigDecimal val = new BigDecimal(value);
				if (null != val) {
					BeanUtils.setProperty(taskData, "retainDays", val.setScale(0).intValue());
					BeanUtils.setProperty(taskData, "retainDaysExcel", new int[] { row.getRowNum(), 3 });
				}
			}
		}
		if ("targetTable".equals(field)) {
			cell = row.getCell(3);
			value = getCellValue(cell);
			if (!StringUtil.isObjNullOrEmpty(value)) {
				BeanUtils.setProperty(taskData, "createReferTable", value);
				BeanUtils.setProperty(taskData, "createReferTableExcel", new int[] { row.getRowNum(), 3 });
			}
		} 
		if ("etlType".equals(field)) {
			cell = row.getCell(3);
			value = getCellValue(cell);
			if (!StringUtil.isObjNullOrEmpty(value)) {
				BeanUtils.setProperty(taskData, "isDistinct", value);
				BeanUtils.setProperty(taskData, "isDistinctExcel", new int[] { row.getRowNum(), 3 });
			}
		} 
	}

	/**
	 * Builds one column map for each non-empty row between the column-map header and the block
	 * end, reading columns A to N by position.
	 */
	private List<CaEtlDtdColumnMap> readCaEtlDtdColumnMapData(
			List<Integer> bRow, Sheet sheet, String taskCode, ExcelError error)
			throws IllegalAccessException, InvocationTargetException {
		int sortNo = 0;
		error.setOperateInfo("读取表列映射区域信息");

		List<CaEtlDtdColumnMap> list = new ArrayList<CaEtlDtdColumnMap>();
		for (int i = bRow.get(1).intValue() + 1; i < bRow.get(2).intValue(); i++) {
			error.setRow(i);
			Row row = sheet.getRow(i);
			if (row == null || 0 == row.getPhysicalNumberOfCells()) {
				// 排除最后为空白行问题
				continue;
			}
			CaEtlDtdColumnMap colMap = new CaEtlDtdColumnMap();
			colMap.setRow(i);
			// sortNo counts only non-empty rows, so skipped blank rows leave no gaps in the
			// ordering.
			colMap.setSortNo(sortNo);

			sortNo++;
			for (int c = 0; c < columnMapField.length; c++) {
				error.setColumn(c);
				String field = columnMapField[c];
				Cell cell = row.getCell(c);
				// 此判断很关键，可排除空白行问题
				if (null != cell && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
					// A blank or missing cell leaves the property unset instead of writing null
					// into it.
					String value = getCellValue(cell);
					BeanUtils.setProperty(colMap, field, value);
				}
			}
			// Every row gets the block's task code, and the m-suffixed source properties are
			// copied from the d-suffixed ones.
			colMap.setTaskcode(taskCode);
			colMap.setSrccolumnm(colMap.getSrccolumnd());
			colMap.setSrccolumnmcn(colMap.getSrccolumndcn());
			list.add(colMap);

		}
		return list;
	}

	/**
	 * <B>方法名称：</B>读取ETL源表<BR>
	 * <B>概要说明：</B>readCaEtlDtdRsrcData<BR>
	 * <B>使用说明：</B><BR>
	 * <B>兼容说明：</B><BR>
	 * <B>注意事项：</B><BR>
	 * 
	 * @param sheet
	 * @param i
	 * @param taskCode
	 * @param taskData
	 * @param error
	 * @param rsrcSortNo
	 * @return
	 */
	private CaEtlDtdRsrc readCaEtlDtdRsrcData(Sheet sheet, int i,
			String taskCode, ETLExcelTaskData taskData, ExcelError error, int rsrcSortNo) {
		error.setOperateInfo("读取源关系块的数据信息");
		error.setRow(i);
		CaEtlDtdRsrc rsrc = null;
		Row srcRow = sheet.getRow(i);
		Cell srcTableCell = srcRow.getCell(5);
		error.setColumn(5);
		String val = getCellValue(srcTableCell);
		// Returns null when column F is empty or column H is blank. Otherwise the row becomes a
		// source relation, except for the limit label row, which sets the task's limit string
		// instead.
		if (!StringUtil.isObjNullOrEmpty(val)) {
			Cell joinTypeCell = srcRow.getCell(6);
			error.setColumn(6);
			Cell srcConditionCell = srcRow.getCell(7);
			error.setColumn(7);
			if (!isCellNullOrBlank(srcTableCell)
					&& !isCellNullOrBlank(srcConditionCell)) {
				// The limit label row joins the string forms of the G and H cells with a colon,
				// e.g. cells A and B give A:B; saveEtlDtdData later splits this on the colon.
				if ("结果集限制方式".equals(val)) {
					taskData.setLimitStr(joinTypeCell + ":" + srcConditionCell);
				} else {
					rsrc = new CaEtlDtdRsrc();
					rsrc.setTaskCode(taskCode);
					rsrc.setTableName(getCellValue(srcTableCell));
					rsrc.setJoinCondition(getCellValue(srcConditionCell));
					rsrc.setJoinType(getCellValue(joinTypeCell));
					rsrc.setSortNo(rsrcSortNo);
				}	
			}
		}
		
		return rsrc;
	}

	/**
	 * 此操作是关键代码，可排除空白行问题
	 * @param cell
	 * @return
	 */
	private boolean isCellNullOrBlank(Cell cell) {
		// A missing cell and a BLANK-typed cell count the same here; a string cell holding only
		// spaces is not blank.
		if (null != cell && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
			return false;
		}
		return true;
	}

	/**
	 * <B>方法名称：</B>读取任务数据组<BR>
	 * <B>概要说明：</B>readTaskGroupData<BR>
	 * <B>使用说明：</B><BR>
	 * <B>兼容说明：</B><BR>
	 * <B>注意事项：</B><BR>
	 * 
	 * @param group
	 * @param taskGroupList
	 * @param sheet
	 * @param error
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	private void readTaskGroupData(CaBatGroup group,
			List<CaBatTaskGroup> taskGroupList, Sheet sheet, ExcelError error)
			throws IllegalAccessException, InvocationTargetException {
		error.setOperateInfo("读取任务组表头数据信息");
		error.setColumn(1);
		int index = 0;
		String taskGroupStr = "";
		// At least the group start and the next region start are needed; with fewer positions
		// nothing is read.
		if (startRowIndex.size() < 2) {
			return;
		}
		int start = startRowIndex.get(0).intValue(); // 第一个有效行
		int end = startRowIndex.get(1).intValue(); // 下一个的前一行
		// Reads rows from the group label up to the first task block. index counts every row,
		// empty ones included, so an empty row still uses up one of the four header names.
		for (; start < end; start++) {
			error.setRow(start);
			Row row = sheet.getRow(start);
			// 值均取自列号B
			if (row == null || 0 == row.getPhysicalNumberOfCells()) {
				// 排除最后为空白行问题
				index++;
				continue;
			}


			Cell cell = row.getCell(1);
			if(null == cell){
				index++;
				continue;
				
			}

			// The first four rows fill the taskGroupField properties from column B. The first
			// value is kept as the group code for the member entries that follow.
			if (index < taskGroupField.length) {
				String name = taskGroupField[index];
				String value = getCellValue(cell);
				if (index == 0) {
					taskGroupStr = value;
				}
				BeanUtils.setProperty(group, name, value);
			} else {
				if(cell.getCellType() == Cell.CELL_TYPE_BLANK){
					index++;
					continue;
				}
				String value = getCellValue(cell);
				if (StringUtil.isObjNullOrEmpty(value)) {
					index++;
					continue;
				}
				// Member rows keep only the part before the first hyphen, e.g. T01-load gives T01.
				value = value.split("-")[0];
				CaBatTaskGroup taskGroup = new CaBatTaskGroup(value,
						taskGroupStr);
				taskGroupList.add(taskGroup);
			}
			index++;

		}
	}

	/**
	 * <B>方法名称：</B>记录sheet表单中任务区域起始位置<BR>
	 * <B>概要说明：</B><BR>
	 * <B>使用说明：</B><BR>
	 * <B>兼容说明：</B><BR>
	 * <B>注意事项：</B>recordRegionPosition indentify<BR>
	 * 
	 * @param sheet
	 */
	private void recordRegionPosition(Sheet sheet, ExcelError error) {
		error.setOperateInfo("记录sheet表单中任务区域起始位置操作！");
		error.setColumn(0);
		// Clearing is needed because the same instance processes many sheets and files, and
		// readers index into this list directly.
		startRowIndex.clear();
		int rowNum = sheet.getLastRowNum();
		// 用来标志当前是否正在获取第一个区域块的起始位置
		boolean blockFlag = false; 
		
		// Scans column A for label text, checking rows up to but not including the index returned
		// by getLastRowNum.
		for (int i = 0; i < rowNum; i++) {
			error.setRow(i);
			Row row = sheet.getRow(i);
			if (row != null) {
				Cell cell = row.getCell(0);
				String value = getCellValue(cell);
				if (!StringUtil.isObjNullOrEmpty(value)) {
					if ("处理任务组代码：".equals(value)) {
						startRowIndex.add(Integer.valueOf(row.getRowNum()));
					} else if("任务编号：".equals(value)) {
						// Every task-number label after the first is added twice: the first copy
						// closes the previous task's block and the second opens the new one, which
						// is what the triples in readTaskData rely on.
						if (blockFlag) {
							//如果已存在第一个区域模块时，说明这里是第二个区域模块的开始条件
							startRowIndex.add(Integer.valueOf(row.getRowNum()));
						}
						startRowIndex.add(Integer.valueOf(row.getRowNum()));
						blockFlag = true;
					}
					// Marks the header row of a task's column-map area.
					if ("目标表字段中文名称".equals(value)) {
						startRowIndex.add(Integer.valueOf(row.getRowNum()));
					}
				}
			}
		}

		// A sentinel one past the last row closes the final task block.
		startRowIndex.add(Integer.valueOf(sheet.getLastRowNum() + 1));
	}

	/**
	 * 根据cell的类型获取该cell的值，返回String对象
	 * 
	 * @param cell
	 * @return
	 */
	private String getCellValue(Cell cell) {
		String value = null;
		if (null == cell) {
			return null;
		}
		// Converts the value by cell type. Numbers use double concatenation, so 5 becomes 5.0 and
		// values of ten million or more use exponent form such as 1.23E7. Booleans become true or
		// false, and strings are kept as they are. Formula cells, blank cells and a missing cell
		// give null. Non-null results are trimmed.
		int cellType = cell.getCellType();
		switch (cellType) {
		case Cell.CELL_TYPE_BOOLEAN:
			value = cell.getBooleanCellValue() + "";
			break;

		case Cell.CELL_TYPE_NUMERIC:
			value = cell.getNumericCellValue() + "";
			break;
		case Cell.CELL_TYPE_STRING:
			value = cell.getStringCellValue();
			break;
		case Cell.CELL_TYPE_FORMULA:
		case Cell.CELL_TYPE_BLANK:
			break;
		default:
			value = cell.getRichStringCellValue().getString();
		}
		if (value != null) {
			value = value.trim();
		}
		return value;
	}

	/**
	 * <B>方法名称：</B>入库动作<BR>
	 * <B>概要说明：</B>入库libra表<BR>
	 * <B>使用说明：</B><BR>
	 * <B>兼容说明：</B><BR>
	 * <B>注意事项：</B><BR>
	 * 
	 * @param fileName
	 * @param commonDao
	 * @param beginSheetIndex
	 */
	public ExcelError importExcelData(String fileName, CommonDao commonDao,
			int beginSheetIndex) {
		ExcelError error = new ExcelError();
		error.setExcelName(fileName);
		int sheetNum = workbook.getNumberOfSheets();
		// This check runs outside the try block, so a bad index reaches the caller as an exception
		// rather than as an ExcelError.
		if ((beginSheetIndex - 1) > sheetNum) {
			throw new RuntimeException(
					"beginSheetIndex can not great than totalSheetNum");
		}
		CaBatGroup group = null;
		try {
			DataMappDao mappDao = new DataMappDao(commonDao);

			// Each sheet is imported as a separate task group, with the steps below running in a
			// fixed order.
			for (int s = beginSheetIndex - 1; s < sheetNum; s++) {

				group = new CaBatGroup();
				List<CaBatTaskGroup> taskGroupList = new ArrayList<CaBatTaskGroup>();
				List<ETLExcelTaskData> taskDataList = new ArrayList<ETLExcelTaskData>();
				DispatchFlowData dispatchFlowData = new DispatchFlowData();
				Sheet sheet = workbook.getSheetAt(s);
				// 针对Excel模板有空Sheet的时候跳过添加入库
				if (judgeSheetEmpty(sheet)) {
					continue;
				}
				log.logInfo("========表单名："+sheet.getSheetName()+"========");
				error.setSheetName(sheet.getSheetName());
				// Region positions must be recorded before the dispatch flow, group and task
				// reads, which index into them.
				recordRegionPosition(sheet, error);
				readDispatchFlowData(sheet, dispatchFlowData,error);

				Map<String, Object> dispatchFlowMap = new HashMap<String, Object>();

				dispatchFlowMap.put("systemCode",
						dispatchFlowData.getSystemCode());
				dispatchFlowMap.put("systemName",
						dispatchFlowData.getSystemName());
				dispatchFlowMap.put("dispatchFlow",
						dispatchFlowData.getDispatchFlow());
				dispatchFlowMap.put("dispatchFlowName",
						dispatchFlowData.getDispatchFlowName());
				// The corpCode entry comes from the current authenticator, so this needs an
				// authenticated context.
				dispatchFlowMap.put("corpCode", UserAuthenticator
						.currentAuthenticator().getCorpcode());
				dispatchFlowMap.put("flowStatus",
						dispatchFlowData.getDispatchFlowStatus());
				
				// 插入数据
				mappDao.insertTaskDispatchFlowDataCheck(dispatchFlowMap);
				// The group must be read before the delete below, which uses it to find this
				// group's earlier import.
				readTaskGroupData(group, taskGroupList, sheet, error);
				

				// 删除该任务组已导入的数据
				mappDao.deleteAllImportDataByGroup(group);

				readTaskData(taskDataList, sheet, error);

				// 保存数据
				saveEtlDtdData(commonDao, error, mappDao, group, taskDataList,
						dispatchFlowData);
				
				error.setOperateInfo("处理任务之间的依赖关系");
				dealTaskDependByTaskSimpCode(taskDataList, group, taskGroupList,
						dispatchFlowData, commonDao);
				

				// Group and member relations are written last, after the tasks and dependencies.
				dealTaskGroupData(group, dispatchFlowData, mappDao, taskGroupList);

				// The parser reads through its own data source, so the rows written above are
				// committed first.
				commonDao.getSqlSession().getConnection().commit();
				// 解析mapping工具
				MappingParserService.getInstance().parse(group.getTaskGroup(), null);

			}
			// Status 1 is returned only after every sheet from beginSheetIndex on has been
			// imported.
			error.setStatus("1");
			return error;
		} catch (Exception e) {
			log.logError(e);
			try {
				// Rolls back only the work done since the last per-sheet commit; sheets committed
				// before the failing one stay in the database.
				commonDao.getSqlSession().getConnection().rollback();
			} catch (Exception re) {
				log.logError(re);
			}
			error.setStatus("0");
			// The sheet, task code, operation, row and column already set on error point to where
			// the failure happened.
			error.setMessage(e.getMessage());
			return error;
		}
	}

	private void saveEtlDtdData(CommonDao commonDao, ExcelError error,
			DataMappDao mappDao, CaBatGroup group,
			List<ETLExcelTaskData> taskDataList, DispatchFlowData dispatchFlowData)
			throws Exception {
		// For each task, writes in order: the dispatch task template, source, transform
		// definition, task row, column maps and source relations.
		for (ETLExcelTaskData taskData : taskDataList) {
			// 插入ETL调度任务配置表信息
			insertCaBatTaskTData(taskData, group, mappDao, dispatchFlowData,
					commonDao, error);

			// The template row is inserted before this check, so it is written even when the task
			// code is empty; every later insert is skipped for such a task.
			if (StringUtil.isObjNullOrEmpty(taskData.getTaskCode())) {
				continue;
			}

			error.setTaskCode(taskData.getTaskCode());
			// 插入数据源信息
			error.setOperateInfo("插入数据源信息");
			CaEtlDtdSrc ceds = new CaEtlDtdSrc();
			ceds.setTaskcode(taskData.getTaskCode());
			ceds.setFilter(taskData.getFilter());
			ceds.setJoincondition(taskData.getJoinCondition());
			ceds.setSrcobj(taskData.getSrcObj());
			ceds.setSrcobjreca(taskData.getSrcObj());
			ceds.setSrctype("TABLE");
			ceds.setTaskname(taskData.getTaskName());
			String limitStr = taskData.getLimitStr();
			// limitStr has the form built in readCaEtlDtdRsrcData; the part before the first colon
			// becomes the type and the second part the count.
			if (!StringUtil.isObjNullOrEmpty(limitStr)) {
				String[] strs = limitStr.split(":");
				ceds.setLimitType(strs[0]);
				ceds.setLimitNum(strs[1]);
			}
			mappDao.insertCaEtlDtdSrc(ceds);

			// 插入【数据转换源信息】表数据
			error.setOperateInfo("插入数据转换源信息");
			CaEtlDtd ced = new CaEtlDtd();
			ced.setTaskcode(taskData.getTaskCode());
			String deleteType = taskData.getDeleteType();
			if (!StringUtil.isObjNullOrEmpty(deleteType)) {
				// Only the first character of the trimmed delete type is stored, e.g. Y - delete
				// stores Y.
				ced.setIsdelete(deleteType.trim().substring(0, 1));
			}
			ced.setDeletescript(taskData.getDeleteScript());
			ced.setEtltype(taskData.getEtlType());
			ced.setTaskcodesimp(taskData.getTaskCodeSimp());
			ced.setMergecondition(taskData.getMergeCondition());
			ced.setTargettable(taskData.getTargetTable());
			ced.setAccutype("D"); // ACCUTYPE 默认为D
			ced.setTaskname(taskData.getTaskName());
			ced.setRetainDays(taskData.getRetainDays());
			// 临时表名
			ced.setCreateReferTable(taskData.getCreateReferTable());
			ced.setIsDistinct(taskData.getIsDistinct());			
			ced.setRemark(taskData.getTaskDesc());
			mappDao.insertCaEtlDtd(ced);
			
			// 插入任务信息配置表
			error.setOperateInfo("插入任务信息");
			CaBatTask task = new CaBatTask();
			task.setTaskcode(taskData.getTaskCode());
			task.setTargettable(taskData.getTargetTable());
			task.setSrctable(taskData.getSrcObj());
			// String.valueOf turns a null system code into the text null.
			task.setShortname(String.valueOf(dispatchFlowData.getSystemCode()));
			task.setAreano(" ");
			task.setSrccount(1);
			task.setTaskname(taskData.getTaskName());
			mappDao.saveOrUpdateCaBatTask(task);
			
			// 插入数据映射信息
			error.setOperateInfo("插入数据映射信息");
			List<CaEtlDtdColumnMap> cedcm = taskData.getColMaps();
			
			mappDao.insertCaEtlDtdColumnMapList(cedcm, error);

			// 插入caEtlDtdRsrc关系数据
			error.setOperateInfo("插入数据源关系条件信息");
			List<CaEtlDtdRsrc> rsrcList = taskData.getRsrcList();
			
			mappDao.insertCaEtlDtdRsrcList(rsrcList, taskData.getTaskCode());
		}
	}

	/**
	 * A sheet counts as empty only when it has no physical rows, so a sheet holding only formatted
	 * blank rows is still processed.
	 */
	private boolean judgeSheetEmpty(Sheet sheet) {
		// 如果当前sheet总行数为0时，也归为null sheet
		int rowNum = sheet.getPhysicalNumberOfRows();
		if (rowNum == 0) {
			return true;
		}
		return false;
	}

	private void dealTaskGroupData(CaBatGroup group,
			DispatchFlowData dispatchFlowData, DataMappDao mappDao,
			List<CaBatTaskGroup> taskGroupList) throws Exception {
		// Groups created by this import are marked with type C.
		group.setGroupType("C");
		mappDao.insertCaBatGroup(group);

		List<CaBatTaskGroupRel> cbtgrList = new ArrayList<CaBatTaskGroupRel>();
		CaBatTaskGroupRel cbtgr = null;
		int len = taskGroupList.size();
		for (int i = 0; i < len; i++) {
			CaBatTaskGroup tg = taskGroupList.get(i);
			// The position in taskGroupList becomes the relation's sort number, which keeps the
			// sheet's order.
			cbtgr = new CaBatTaskGroupRel(tg.getTaskCode(), tg.getTaskGroup(),
					i);
			cbtgrList.add(cbtgr);
		}

		mappDao.insertCaBatTaskGroupRel(cbtgrList);
	}

	/**
	 * 按照任务简码来处理任务之间的依赖关系
	 * 
	 * @param taskDataList
	 * @param group
	 * @param taskGroupList
	 * @param dispatchFlowData
	 * @param commonDao
	 * @throws Exception
	 */
	private void dealTaskDependByTaskSimpCode(
			List<ETLExcelTaskData> taskDataList, CaBatGroup group,
			List<CaBatTaskGroup> taskGroupList,
			DispatchFlowData dispatchFlowData, CommonDao commonDao)
			throws Exception {
		String systemCode = dispatchFlowData.getSystemCode();
		String dispatchFlow = dispatchFlowData.getDispatchFlow();
		// Builds the dependency graph between a Start node and an End node, then replaces every
		// existing dependency row for this system and flow.
		List<CaBatTaskDepend> cbtiList = new ArrayList<CaBatTaskDepend>();
		CaBatTaskDepend startTask = new CaBatTaskDepend();
		startTask.setTaskCode("Start");
		startTask.setDependType(" ");
		startTask.setDependObj(" ");
		startTask.setSystemCode(systemCode);
		startTask.setFlowCode(dispatchFlow);
		startTask.setTaskType("task");
		cbtiList.add(startTask);

		// taskDataMap finds tasks by short code, because the dependency column holds short codes;
		// when two tasks share a short code, the later one wins. lastTaskDataMap starts with every
		// task and loses each task that another task depends on.
		HashMap<String, ETLExcelTaskData> lastTaskDataMap = new HashMap<String, ETLExcelTaskData>();
		HashMap<String, ETLExcelTaskData> taskDataMap = new HashMap<String, ETLExcelTaskData>();
		for (ETLExcelTaskData taskData : taskDataList) {
			taskDataMap.put(taskData.getTaskCodeSimp(), taskData);
			lastTaskDataMap.put(taskData.getTaskCode(), taskData);
		}
		for (ETLExcelTaskData taskData : taskDataList) {
			String taskdepend = taskData.getTaskDepend();
			String taskcode = taskData.getTaskCode();
			if (StringUtils.isBlank(taskdepend)) {
				// 如果依赖任务为空，则该任务的依赖为Start
				CaBatTaskDepend cbtd = new CaBatTaskDepend();
				cbtd.setTaskCode(taskcode);
				cbtd.setDependType("task");
				cbtd.setDependObj("Start");
				cbtd.setSystemCode(systemCode);
				cbtd.setFlowCode(dispatchFlow);
				cbtd.setTaskType("task");
				cbtiList.add(cbtd);
			} else {
				// A dependency naming an unknown short code adds no row, so that task links
				// neither to Start nor to a predecessor.
				if (taskDataMap.containsKey(taskdepend)) {
					ETLExcelTaskData task = taskDataMap.get(taskdepend);
					String tcode = task.getTaskCode();
					CaBatTaskDepend cbtd = new CaBatTaskDepend();
					cbtd.setTaskCode(taskcode);
					cbtd.setDependType("task");
					cbtd.setDependObj(tcode);
					cbtd.setSystemCode(systemCode);
					cbtd.setFlowCode(dispatchFlow);
					cbtd.setTaskType("task");
					cbtiList.add(cbtd);

					// 移除被依赖的任务
					lastTaskDataMap.remove(tcode);
				}
			}
		}

		// 没有被其他任务依赖的任务，其下一个任务为End
		for (ETLExcelTaskData taskData : lastTaskDataMap.values()) {
			// Example: A has no dependency and B names A's short code. The rows are Start, A after
			// Start, B after A, and End after B, with no End row after A because A was removed
			// from lastTaskDataMap.
			CaBatTaskDepend cbtd = new CaBatTaskDepend();
			cbtd.setTaskCode("End");
			cbtd.setDependType("task");
			cbtd.setDependObj(taskData.getTaskCode());
			cbtd.setSystemCode(systemCode);
			cbtd.setFlowCode(dispatchFlow);
			cbtd.setTaskType("task");
			cbtiList.add(cbtd);
		}

		Map<String, Object> param = new HashMap<String, Object>();
		try {
			param.put("systemCode", systemCode);
			param.put("flowCode", dispatchFlow);
			// Existing rows for the system and flow are deleted before inserting, so a re-import
			// replaces the whole graph.
			taskDependDao.deleteTaskDepend(commonDao, param);
			for (CaBatTaskDepend cbtd : cbtiList) {
				param.clear();
				param.put("systemCode", cbtd.getSystemCode());
				param.put("flowCode", cbtd.getFlowCode());
				param.put("taskCode", cbtd.getTaskCode());
				param.put("taskType", cbtd.getTaskType());
				param.put("dependObj", cbtd.getDependObj());
				param.put("dependType", cbtd.getDependType());
				taskDependDao.addTaskDepend(commonDao, param);
			}
		} catch (Exception e) {
			log.logError(e);
			// Rethrowing lets importExcelData roll back the current sheet.
			throw e;
		}
	}

	/**
	 * 插入调度任务配置表信息
	 * 
	 * @param taskData
	 * @param group
	 * @param mappDao
	 * @param dispatchFlowData
	 * @param commonDao
	 * @param error
	 */
	private void insertCaBatTaskTData(ETLExcelTaskData taskData,
			CaBatGroup group, DataMappDao mappDao, DispatchFlowData dispatchFlowData, CommonDao commonDao, ExcelError error) {
		error.setOperateInfo("插入调度任务模板数据");
		error.setTaskCode(taskData.getTaskCode());
		String systemCode = dispatchFlowData.getSystemCode();
		String dispatchFlow = dispatchFlowData.getDispatchFlow();
		
		// Every imported task gets the same fixed schedule settings; only the name, code, group,
		// system, flow and execute program vary.
		CaBatTaskT cbtt1 = new CaBatTaskT();
		cbtt1.setTaskName(taskData.getTaskName());
		cbtt1.setSystemCode(systemCode);
		cbtt1.setProgramCode(dispatchFlowData.getExecuteProgram());
		cbtt1.setTaskCode(taskData.getTaskCode());
		cbtt1.setTaskName(taskData.getTaskName());
		cbtt1.setTaskGroup(group.getTaskGroup());
		cbtt1.setTaskType("1");
		cbtt1.setMaxTime(30); // 最大运行时间
		cbtt1.setFlowCode(dispatchFlow);
		cbtt1.setErrorSkip("0");
		cbtt1.setTaskFreq("15");
		cbtt1.setExeTime("00:00:00");
		cbtt1.setExecuteNo(3); // 重复执行次数
		cbtt1.setTaskPara("%areaNo%");
		
		mappDao.insertCaBatTaskT(cbtt1);
		
	}

	private void insertCaBatTaskTDataMA(CaBatGroup group,
			DataMappDao mappDao,
			DispatchFlowData dispatchFlowData, CommonDao commonDao, ExcelError error) {
		String systemCode = dispatchFlowData.getSystemCode();
		String dispatchFlow = dispatchFlowData.getDispatchFlow();
		String analyzeProgram = dispatchFlowData.getAnalyzeProgram();
		// 任务Group解析任务，约定任务作业的TaskCode为 FlowCode+"_MA"
		String analyzeTaskCode = dispatchFlow + "_MA";
		
		error.setOperateInfo("插入调度任务模板数据");
		error.setTaskCode(analyzeTaskCode);
		CaBatTaskT maTask = new CaBatTaskT();
		maTask.setSystemCode(systemCode);
		maTask.setProgramCode(analyzeProgram);
		maTask.setTaskCode(analyzeTaskCode);
		maTask.setTaskName("任务流" + dispatchFlow + "的Mappnig解析任务");
		maTask.setTaskGroup("MA_GROUP");
		maTask.setTaskType("1");
		maTask.setMaxTime(30); // 最大运行时间
		maTask.setFlowCode(dispatchFlow);
		maTask.setErrorSkip("0");
		maTask.setTaskFreq("15");
		maTask.setExeTime("00:00:00");
		maTask.setExecuteNo(3); // 重复执行次数
		// The template task code is the flow code plus _MA, and the parameter prefixes the group
		// code with @, e.g. group G1 gives G1@%areaNo%.
		maTask.setTaskPara(group.getTaskGroup() + "@%areaNo%");
		
		mappDao.insertCaBatTaskT(maTask);
		
	}

	/**
	 * 读取模版中调度模板中数据信息
	 * 
	 * @param sheet
	 * @param dispatchFlowData
	 */
	private void readDispatchFlowData(Sheet sheet,
			DispatchFlowData dispatchFlowData, ExcelError error) {
		error.setOperateInfo("读取excel模板中调度流区域中的数据");
		error.setColumn(6);
		// Reads column G on consecutive rows starting at the group label row: analyze program,
		// execute program, system, dispatch flow, then any preceding flows.
		int startRow = 0; 
		
		// 解析程序
		startRow = startRowIndex.get(0).intValue();
		error.setRow(startRow);
		Cell cell = sheet.getRow(startRow).getCell(6);
		dispatchFlowData.setAnalyzeProgram(getCellValue(cell));
		// 执行程序
		startRow++;
		error.setRow(startRow);
		cell = sheet.getRow(startRow).getCell(6);
		dispatchFlowData.setExecuteProgram(getCellValue(cell));
		
		// 处理系统代码+名称，中间通过“-”连接
		startRow++;
		error.setRow(startRow);
		cell = sheet.getRow(startRow).getCell(6);
		// 系统代码：
		String systemCodeStr = getCellValue(cell);
		dispatchFlowData.setSystemCode(systemCodeStr);
		dispatchFlowData.setSystemName(systemCodeStr);
		
		String[] valueArray = null;
		// A value such as S01-Sales splits into code S01 and name Sales; without a hyphen, both
		// code and name stay the whole value.
		if(!StringUtil.isObjNullOrEmpty(systemCodeStr)) {
			valueArray = systemCodeStr.split("-");
			dispatchFlowData.setSystemCode(valueArray[0]);
			if(valueArray.length > 1) {
				dispatchFlowData.setSystemName(valueArray[1]);
			}

		}else {
			throw new RuntimeException("【系统代码】不能为空");
		}

		// 处理调度流名称+代码，中间通过“-”连接
		// 系统调度流
		startRow++;
		error.setRow(startRow);
		cell = sheet.getRow(startRow).getCell(6);
		
		String val = getCellValue(cell);
		dispatchFlowData.setDispatchFlow(val);
		dispatchFlowData.setDispatchFlowStatus("1");
		dispatchFlowData.setDispatchFlowName(val);
		
		if (!StringUtil.isObjNullOrEmpty(val)) {
			valueArray = val.split("-");
			dispatchFlowData.setDispatchFlow(valueArray[0]);
			if(valueArray.length > 1) {
				dispatchFlowData.setDispatchFlowName(valueArray[1]);
			}
		}else {
			throw new RuntimeException("【调度流】不能为空");
		}
		
		// 处理前置调度流，一个可能处理为多个，同 处理任务组代码 处理方式一样
		// 从 系统调度流 下一个开始获取
		startRow++;
		// Preceding flows are read until the first blank cell or the row before the first task
		// block, whichever comes first, then joined with commas, e.g. F1 and F2 give F1,F2.
		int rows = startRowIndex.get(1).intValue() -1;
		StringBuffer sb = new StringBuffer();
		for(int i = startRow;i<=rows;i++) {
			Row row = sheet.getRow(i);
			error.setRow(i);
			cell = row.getCell(6);
			if(cell == null || cell.getCellType() == Cell.CELL_TYPE_BLANK) {
				break;
			}
			sb.append(",").append(getCellValue(cell));
		}
		if(sb.length() != 0) {
			// substring(1) drops the comma added before the first value.
			dispatchFlowData.setBeforeDGroup(sb.substring(1));
		}

	}
	/**
	 * Holds one sheet's dispatch flow area. readDispatchFlowData fills it, and importExcelData and
	 * the insert and dependency steps read it.
	 */
	class DispatchFlowData {
		private String systemCode;
		private String systemName;
		private String dispatchFlow;
		private String dispatchFlowName;
		private String dispatchFlowStatus;
		// 前置调度流
		private String beforeDGroup;
		
		private String analyzeProgram;
		private String executeProgram;

		public String getSystemCode() {
			return systemCode;
		}

		public void setSystemCode(String systemCode) {
			this.systemCode = systemCode;
		}

		public String getSystemName() {
			return systemName;
		}

		public void setSystemName(String systemName) {
			this.systemName = systemName;
		}

		public String getDispatchFlow() {
			return dispatchFlow;
		}

		public void setDispatchFlow(String dispatchFlow) {
			this.dispatchFlow = dispatchFlow;
		}

		public String getDispatchFlowName() {
			return dispatchFlowName;
		}

		public void setDispatchFlowName(String dispatchFlowName) {
			this.dispatchFlowName = dispatchFlowName;
		}

		public String getDispatchFlowStatus() {
			return dispatchFlowStatus;
		}

		public void setDispatchFlowStatus(String dispatchFlowStatus) {
			this.dispatchFlowStatus = dispatchFlowStatus;
		}

		public String getAnalyzeProgram() {
			return analyzeProgram;
		}

		public void setAnalyzeProgram(String analyzeProgram) {
			this.analyzeProgram = analyzeProgram;
		}

		public String getExecuteProgram() {
			return executeProgram;
		}

		public void setExecuteProgram(String executeProgram) {
			this.executeProgram = executeProgram;
		}

		public String getBeforeDGroup() {
			return beforeDGroup;
		}

		public void setBeforeDGroup(String beforeDGroup) {
			this.beforeDGroup = beforeDGroup;
		}
		
	
	}

	/**
	 * 读取文件 将其存入数据库
	 * @param commonDao
	 * @param file
	 * @return
	 * @throws Exception 
	 */
	public Map<String,String> readFile(CommonDao commonDao,BimisFile file) throws Exception {
		Map<String,String> resultMap = new HashMap<String, String>();
		ExcelError error = new ExcelError();
		List<ExcelError> errorList = new ArrayList<ExcelError>();
		String fileExt = file.getFileExt();
		// Both Excel branches import starting at the first sheet and return the status and message
		// of that one file.
		if (fileExt.toLowerCase().equals(EXCEL_97_EXTENSION)) {
			workbook = new HSSFWorkbook(file.getFileDataAsStream());
			error = importExcelData(file.getName(), commonDao,1);
			String resultStr = getExcelInfo(error);
			System.out.println(resultStr);
			resultMap.put("status", error.getStatus());
			resultMap.put("msg", resultStr);
			return resultMap;
		}
		else if (fileExt.toLowerCase().equals(EXCEL_07_EXTENSION)) {
			workbook = new XSSFWorkbook(file.getFileDataAsStream());
			error = importExcelData(file.getName(), commonDao,1);
			String resultStr = getExcelInfo(error);
			System.out.println(resultStr);
			resultMap.put("status", error.getStatus());
			resultMap.put("msg", resultStr);
			return resultMap;
		}
		else if ( fileExt.toLowerCase().equals(ZIP_FILE) ) {
			// Each Excel entry of the archive is imported separately, and only failed imports are
			// reported.
			errorList = readZip(commonDao, file.getFileDataAsStream());
			Set<String> set = new HashSet<String>();
			System.out.println("\n \n ============================================== 开始输出结果！==============================================");
			StringBuffer sb = new StringBuffer();
			for (ExcelError e : errorList) {
				// 只输出失败的结果
				if("0".equals(e.getStatus())){
					// set receives only failure statuses, so it contains 0 exactly when at least
					// one entry failed; when all succeed, msg is empty.
					set.add(e.getStatus());
					String resultStr = getExcelInfo(e);
					System.out.println(resultStr);
					sb.append(resultStr + "\n");
				}
			}
			if (set.contains("0")) {
				resultMap.put("status", "0");
				resultMap.put("msg", sb.toString());
			}
			else {
				resultMap.put("status", "1");
				resultMap.put("msg", sb.toString());
			}
			return resultMap;
		}
		else {
			// Any other extension is reported as unsupported without reading the data.
			resultMap.put("status", "0");
			resultMap.put("msg", "不支持类型！" + fileExt);
			return resultMap;
		}
		
	}
	
	private String getExcelInfo(ExcelError error) {
		String result = "";
		if ("1".equals(error.getStatus())) {
			result = "成功";
		} else {
			result = "失败";
		}
		String  resultMessage = error.getMessage()==null?"":error.getMessage();
		// Keeps only the text from the last occurrence of Cause onward, which shortens nested
		// exception messages.
		if(resultMessage.contains("Cause")){
			resultMessage=resultMessage.substring(resultMessage.lastIndexOf("Cause"));
		}
		resultMessage = resultMessage.replaceAll("\"", "\'");
		
		String str = "操作" + result + "!";
		// The row is shown 1-based and the column as a letter, so row 4 and column 5 print as 5
		// and F; columns from 26 on fall outside A to Z.
		str += "Excel："+ error.getExcelName() +
				",Sheet："+ error.getSheetName() +
				",任务代码："+error.getTaskCode() +"，"+
				 " 操作：" + error.getOperateInfo() + " ，行号："+(error.getRow()+1) +
				 "，列号：" + (char)('A'+error.getColumn()) + "。"+
				 " 异常信息："+resultMessage;
		return str;
	}

	/**
	 * 读取zip文件（先保存到服务器，再进行解读，完成后删除服务器上面该zip文件）
	 * @param commonDao
	 * @param in
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	private List<ExcelError> readZip(CommonDao commonDao, InputStream in) throws Exception {
		List<ExcelError> errorList = new ArrayList<ExcelError>();
		// The upload is first copied to a fixed test.zip path under the home data directory,
		// because ZipFile reads from a file.
		File file = new File(FileUtil.getHomePath()+File.separator+"data"+ File.separator +"test.zip");
		BufferedOutputStream bos = null;
		FileOutputStream out = new FileOutputStream(file);
		byte[] buff = new byte[1024];
		int b = 0; 
		while(( b=in.read(buff) ) > 0 ){
			out.write(buff,0,b);
		} 
		out.flush();
		out.close();
		
		ZipFile zipfile = new ZipFile(file);
		Enumeration<ZipEntry> em = zipfile.getEntries();
		// Entries are extracted under the configured temp path, with the entry name appended to it
		// directly.
		String tempPath = BimisConf.getTempPath().trim();
		int buffer=1024;
		int count=0;
		byte data[]=new byte[buffer];
		ExcelError error = null;
		while(em.hasMoreElements()){
			ZipEntry zipEntry = (ZipEntry)em.nextElement();
			String tempFileName = zipEntry.getName();
			// The entry path is checked before the directory test, so even a directory entry that
			// resolves outside the temp area aborts the whole archive.
			File tempFile = resolveZipEntryFile(tempPath, tempFileName);
			if (zipEntry.isDirectory()) {
				continue;
			}
			File parentDir = tempFile.getParentFile();
			if (parentDir != null) {
				parentDir.mkdirs();
			}
			
			in = new BufferedInputStream(zipfile.getInputStream(zipEntry));
			bos = new BufferedOutputStream(new FileOutputStream(tempFile),buffer);
			while((count=in.read(data,0,buffer))!=-1){
				bos.write(data,0,count);
			}
			bos.flush();
			bos.close();
			bos = null;
			InputStream fileIn = new FileInputStream(tempFile);
			// Only names ending in lowercase .xls or .xlsx are imported; other files are extracted
			// and then deleted. Each import replaces the workbook field.
			if (tempFileName.endsWith(".xls")) {
				workbook = new HSSFWorkbook(fileIn);
				error = importExcelData(tempFileName, commonDao,1);
				errorList.add(error);
			} else if (tempFileName.endsWith(".xlsx")) {
				workbook = new XSSFWorkbook(fileIn);
				error = importExcelData(tempFileName, commonDao,1);
				errorList.add(error);
			}
			fileIn.close();
			file.delete();
			tempFile.delete();
		}
		zipfile.close();
		return errorList;
	}

	/**
	 * 根据临时目录前缀与压缩包条目名称生成目标文件，目标文件须位于临时目录之内
	 * @param basePath
	 * @param entryName
	 * @return
	 * @throws IOException
	 */
	private File resolveZipEntryFile(String basePath, String entryName) throws IOException {
		// Appending an underscore and taking the parent yields the directory part of basePath,
		// whether basePath ends with a separator or with a file name prefix: /tmp/imp/ gives
		// /tmp/imp, and /tmp/imp/pre also gives /tmp/imp.
		File baseDir = new File(basePath + "_").getAbsoluteFile().getParentFile();
		String basePrefix = baseDir.getCanonicalPath();
		if (!basePrefix.endsWith(File.separator)) {
			basePrefix = basePrefix + File.separator;
		}
		File target = new File(basePath + entryName);
		// Canonical paths resolve .. and symbolic links, so an entry such as ../x.xls that lands
		// outside the base directory raises IOException.
		if (!target.getCanonicalPath().startsWith(basePrefix)) {
			throw new IOException("压缩包条目路径不合法：" + entryName);
		}
		return target;
	}
}
