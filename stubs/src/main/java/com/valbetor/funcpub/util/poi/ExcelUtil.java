/*
 * Stand-in for com.valbetor.funcpub.util.poi.ExcelUtil: template-driven spreadsheet export and
 * import with POI. A template is a workbook in getExcelPath() (name + ".xls" or ".xlsx"); in each
 * sheet the first row holding ${field} cells is the data row, repeated once per record, and
 * #{field} cells are filled once from the fixed records (see ExcelTemplateParse).
 */
package com.valbetor.funcpub.util.poi;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdom.Element;

import com.valbetor.funcpub.excel.ExcelDataPersister;
import com.valbetor.funcpub.excel.ExcelTemplateParse;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.util.FileUtil;

public class ExcelUtil {

	private static final AtomicInteger SEQ = new AtomicInteger();

	/**
	 * Directory of the templates and downloadable spreadsheets: the system property etl.excel.path,
	 * else the "excel" directory on the class path, else <home>excel.
	 */
	public static String getExcelPath() throws Exception {
		String path = System.getProperty("etl.excel.path");
		if (path != null && path.trim().length() > 0) {
			return path.trim();
		}
		URL url = ExcelUtil.class.getClassLoader().getResource("excel");
		if (url != null && "file".equals(url.getProtocol())) {
			return new File(url.toURI()).getAbsolutePath();
		}
		return FileUtil.getHomePath() + "excel";
	}

	/** Fills the template with Record elements (one sheet per list) and returns the written file's path. */
	public static String exportExcel(List<List<Element>> sheets, List<Element> fixedRecords, String templateName,
			String outName) throws Exception {
		List<List<Object>> rows = null;
		if (sheets != null) {
			rows = new ArrayList<List<Object>>();
			for (List<Element> sheet : sheets) {
				List<Object> records = new ArrayList<Object>();
				if (sheet != null) {
					for (Element e : sheet) {
						records.addAll(records(e));
					}
				}
				rows.add(records);
			}
		}
		List<Object> fixed = new ArrayList<Object>();
		if (fixedRecords != null) {
			for (Element e : fixedRecords) {
				fixed.addAll(records(e));
			}
		}
		return export(rows, fixed, templateName, outName);
	}

	/** Same as exportExcel, with beans or Maps as rows (properties or keys name the fields). */
	public static String exportExcelWithObject(List<List<Object>> sheets, List<Object> fixed, String templateName,
			String outName) throws Exception {
		return export(sheets, fixed, templateName, outName);
	}

	/** One bean per filled row of the upload's first sheet, columns laid out as in the template's data row. */
	public static <T> List<T> importSimpleExcel(String templateName, BimisFile file, Class<T> beanClass)
			throws Exception {
		ExcelTemplateParse template = new ExcelTemplateParse(templateFile(templateName).getPath());
		template.parse(0);
		Map<Integer, String> columns = template.getColumns(0);
		List<T> beans = new ArrayList<T>();
		InputStream in = file.getFileDataAsStream();
		try {
			Sheet sheet = WorkbookFactory.create(in).getSheetAt(0);
			DataFormatter formatter = new DataFormatter();
			for (int r = Math.max(template.getDataRow(0), 0); r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, String> values = new HashMap<String, String>();
				for (Map.Entry<Integer, String> c : columns.entrySet()) {
					Cell cell = row.getCell(c.getKey());
					String text = cell == null ? "" : formatter.formatCellValue(cell).trim();
					if (text.length() > 0) {
						values.put(c.getValue(), text);
					}
				}
				if (values.isEmpty()) {
					continue;
				}
				T bean = beanClass.newInstance();
				for (Map.Entry<String, String> v : values.entrySet()) {
					BeanUtils.setProperty(bean, v.getKey(), v.getValue());
				}
				beans.add(bean);
			}
		} finally {
			in.close();
		}
		return beans;
	}

	private static String export(List<List<Object>> sheets, List<Object> fixed, String templateName, String outName)
			throws Exception {
		File templateFile = templateFile(templateName);
		ExcelTemplateParse template = new ExcelTemplateParse(templateFile.getPath());
		Workbook wb = template.getWorkbook();
		Map<String, Object> fixedValues = new HashMap<String, Object>();
		if (fixed != null) {
			for (int i = fixed.size() - 1; i >= 0; i--) {
				fixedValues.putAll(values(fixed.get(i)));
			}
		}
		for (int s = 0; s < wb.getNumberOfSheets(); s++) {
			template.parse(s);
			List<Object> rows = sheets != null && s < sheets.size() && sheets.get(s) != null ? sheets.get(s)
					: new ArrayList<Object>();
			fillRows(wb.getSheetAt(s), template.getDataRow(s), template.getColumns(s), rows);
			fillFixed(wb.getSheetAt(s), fixedValues);
		}
		String name = templateFile.getName();
		File out = new File(BimisConf.getTempPath(), outName + "_" + System.currentTimeMillis() + "_"
				+ SEQ.incrementAndGet() + name.substring(name.lastIndexOf('.')));
		new ExcelDataPersister(wb).generateOutfile(out.getPath());
		return out.getAbsolutePath();
	}

	private static File templateFile(String templateName) throws Exception {
		String dir = getExcelPath();
		for (String name : new String[] { templateName + ".xls", templateName + ".xlsx", templateName }) {
			File f = new File(dir, name);
			if (f.isFile()) {
				return f;
			}
		}
		throw new IllegalArgumentException("No spreadsheet template " + templateName + " in " + dir);
	}

	/** Writes one row per record from the data row down, with the data row's styles; no record clears it. */
	private static void fillRows(Sheet sheet, int dataRow, Map<Integer, String> columns, List<Object> rows)
			throws Exception {
		if (dataRow < 0) {
			return;
		}
		Row template = sheet.getRow(dataRow);
		if (rows.size() > 1 && sheet.getLastRowNum() > dataRow) {
			sheet.shiftRows(dataRow + 1, sheet.getLastRowNum(), rows.size() - 1);
		}
		for (int k = 0; k < Math.max(rows.size(), 1); k++) {
			Map<String, Object> values = k < rows.size() ? values(rows.get(k)) : new HashMap<String, Object>();
			Row row = k == 0 ? template : sheet.createRow(dataRow + k);
			row.setHeight(template.getHeight());
			for (Map.Entry<Integer, String> c : columns.entrySet()) {
				Cell cell = row.getCell(c.getKey());
				if (cell == null) {
					cell = row.createCell(c.getKey());
					cell.setCellStyle(template.getCell(c.getKey()).getCellStyle());
				}
				setValue(cell, values.get(c.getValue()));
			}
		}
	}

	private static void fillFixed(Sheet sheet, Map<String, Object> values) {
		for (Row row : sheet) {
			for (Cell cell : row) {
				if (cell.getCellTypeEnum() == CellType.STRING) {
					Matcher m = ExcelTemplateParse.FIXED_FIELD.matcher(cell.getStringCellValue().trim());
					if (m.matches()) {
						setValue(cell, values.get(m.group(1)));
					}
				}
			}
		}
	}

	private static void setValue(Cell cell, Object value) {
		if (value == null) {
			cell.setCellType(CellType.BLANK);
		} else if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Date) {
			cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd").format((Date) value));
		} else if ("0".equals(cell.getCellStyle().getDataFormatString()) && value.toString().matches("-?\\d+")) {
			// a template cell formatted "0" takes whole numbers as numbers, as a spreadsheet user types them
			cell.setCellValue(Double.parseDouble(value.toString()));
		} else {
			cell.setCellValue(value.toString());
		}
	}

	/** The Record rows of a query result element, or the element itself when it is one row. */
	private static List<Element> records(Element e) {
		List<Element> records = new ArrayList<Element>();
		if ("Record".equals(e.getName())) {
			records.add(e);
		} else {
			for (Object o : e.getChildren("Record")) {
				records.add((Element) o);
			}
		}
		return records;
	}

	/** Field name -> value of a Record element, a Map or a bean. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> values(Object row) throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		if (row instanceof Element) {
			for (Object o : ((Element) row).getChildren()) {
				Element field = (Element) o;
				values.put(field.getName(), field.getText());
			}
		} else if (row instanceof Map) {
			for (Map.Entry<Object, Object> e : ((Map<Object, Object>) row).entrySet()) {
				values.put(String.valueOf(e.getKey()), e.getValue());
			}
		} else if (row != null) {
			values.putAll(PropertyUtils.describe(row));
		}
		return values;
	}
}
