/*
 * Turns an uploaded Excel sheet of qualitative KPI values into a list of ApSbjInputValue records.
 * getWorkBook picks the workbook reader from the file extension. readQualitativeKpiExcel then
 * reads only the first sheet: the assessment period comes from the first row, the object kind and
 * the KPI codes from the second, and one value per object per code from the third row on.
 * getCellValue first turns every cell into a trimmed string. The operator, area and department are
 * taken from the logged-in user and stamped on every record.
 */
package com.valbetor.etl.kpi.kpivalue;

import com.valbetor.etl.entity.kpivalue.ApSbjInputValue;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class KpiImport {
    Logger logger = Logger.getLogger(KpiImport.class);
    /**
     * Both constants are compared against the lower-cased file extension, so "XLS" or "Xlsx" also
     * match.
     */
    private static final String EXCEL_97_EXTENSION = "xls";
    private static final String EXCEL_07_EXTENSION = "xlsx";
    
    /**
     * 描述：获取工作本
     * @param file
     * @return
     * @throws Exception
     */
    public Workbook getWorkBook(BimisFile file) 
            throws Exception{
            Workbook workbook = null;
            try {
                
                String fileExt = file.getFileExt();
                if( fileExt.toLowerCase().equals(EXCEL_97_EXTENSION) ) 
                {
                    workbook = new HSSFWorkbook(file.getFileDataAsStream());
                }else if(fileExt.toLowerCase().equals(EXCEL_07_EXTENSION)) {
                    workbook = new XSSFWorkbook(file.getFileDataAsStream());
                } else {
                    // Any other extension raises an exception naming it, so this method never
                    // returns a null workbook.
                    throw new RuntimeException("不支持类型！" + fileExt);
                }
                return workbook;
            } catch(Exception e) {
                // Failures from reading the file stream inside the workbook constructors reach the
                // caller unchanged.
                throw e;
            }
    }
    
    /**
     * Returns one record for each cell position under a KPI code column, up to each row's last
     * cell. A blank cell still gives a record, with its value left unset. A sheet with only the
     * two header rows gives an empty list.
     */
    public List<ApSbjInputValue> readQualitativeKpiExcel(BimisFile file) 
            throws Exception{
        Workbook workbook =  getWorkBook(file);
        if(null == workbook) {
            return null;
        }
        
        //只处理第一个Sheet
        Sheet sheet = workbook.getSheetAt(0);
        //数据校验  获取行数
        int rowNum = sheet.getPhysicalNumberOfRows();
        // getPhysicalNumberOfRows counts only rows that exist, so the loop below runs to the
        // last row index instead so that skipped rows do not cut it short.
        if(rowNum == 0) {
        	// An empty sheet is rejected here, before any header is read.
        	throw new RuntimeException("模板有效行为0！");
        }
        
        //第一行  (第二列:考核开始时间；第四列:考核结束时间)
        Row firstRow = sheet.getRow(0);
        // These stay empty when the first row is absent. They are parsed with the pattern
        // yyyy-MM-dd only when the records are built.
        String startDate = "", endDate = "";
        Cell cell;
        if(null != firstRow){
        	cell = firstRow.getCell(1);
            startDate = getCellValue(cell);
            cell = firstRow.getCell(3);
            endDate = getCellValue(cell);
        }
        
        //第二行  第一个数据为人员ID或者机构ID
        List<String> kpiCodeList = new ArrayList<String>();
        Row secondRow = sheet.getRow(1);
        String paTypeCellVal = "";
        if(null != secondRow) {
            paTypeCellVal = getCellValue(secondRow.getCell(0));
            
            //从第三列开始都是指标代码 至第十二列终止
            int colNum = secondRow.getLastCellNum();
            // getLastCellNum is one past the last cell index, so the cap of 12 reads columns 2
            // through 11. That gives at most ten KPI codes, even when the header runs to column
            // 15.
            if(colNum > 12){
            	colNum = 12;
            }
            for(int i = 2; i < colNum; i++) {
                cell = secondRow.getCell(i);
                String cellVal = getCellValue(cell);
                // A missing header cell adds null, which keeps list index j-2 aligned with data
                // column j.
                kpiCodeList.add(cellVal);
            }
        }
        
        // These are read once and copied onto every record built below.
        String areaNo = UserAuthenticator.currentAuthenticator().getUser().getAreano();
        String deptCode =UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
        String paType = "";
        // Any other label, or a missing second row, leaves paType empty.
        if("人员编号".equals(paTypeCellVal)) {
            paType = "20";
        } else if("机构号".equals(paTypeCellVal)) {
            paType = "10";
        }
        
        //审核时间
        Timestamp createTime =DatetimeUtil.changeToTimestamp(new Date());
        String operator = UserAuthenticator.currentAuthenticator().getUserCode();
        List<ApSbjInputValue> asivList = new ArrayList<ApSbjInputValue>();
        Row row = null;
        int colNum = 0;
        cell = null;
        ApSbjInputValue asiv = null;
        String cellVal = "";
        BigDecimal bigDecimal = null;
        
        //第三行起为数据 
        String objNo = "";
        // Rows 0 and 1 are headers; a missing row within the range is null and is skipped.
        for(int i = 2; i <= sheet.getLastRowNum(); i++) {
            row = sheet.getRow(i);
            if(null == row) {
                continue;
            }
            // Cells past the last KPI code of the header are skipped.
            colNum = row.getLastCellNum();
            for(int j = 0; j < colNum; j++) {
                // objNo is declared outside the row loop, so a row whose first cell is missing or
                // blank keeps the previous row's number.
                cell = row.getCell(j);
                // A numeric first cell reads as text such as "1001.0" or "1.2345678E7", and
                // BigDecimal then toBigInteger turns these into "1001" and "12345678". A text cell
                // is cut at its first dot, so "A12.3" becomes "A12".
                cellVal = getCellValue(cell);
                //第一列为objNo
                if(j == 0 && cellVal != null) {
                	//数值单元格读出的编号带小数部分，需去掉
                    objNo = cell.getCellType() == Cell.CELL_TYPE_NUMERIC ? new BigDecimal(cellVal).toBigInteger().toString()
                            : (cellVal.indexOf(".") > -1 ? cellVal.substring(0, cellVal.indexOf(".")) : cellVal);
                }
                
                //从第三列开始都是数据kpiValue
                if(j >= 2 && j - 2 < kpiCodeList.size()) {
                    // Each KPI column of a row gives its own record, so a row under three codes
                    // yields three records that share one objNo.
                    asiv = new ApSbjInputValue();
                    
                    //objNo
                    asiv.setObjNo(objNo);
                    
                    //kpiCode
                    asiv.setKpiCode(kpiCodeList.get(j-2));
                    
                    //kpiValue
                    if(!StringUtil.isObjNullOrEmpty(cellVal)) {
                        // The value is rounded half-up to four places, so "2.71828" becomes
                        // 2.7183. Non-numeric text makes BigDecimal throw NumberFormatException,
                        // which ends the whole import.
                        bigDecimal = new BigDecimal(cellVal);
                        bigDecimal = bigDecimal.setScale(4, RoundingMode.HALF_UP);
                        asiv.setKpiValue(bigDecimal.doubleValue());
                    }
                    
                    //areaNo
                    asiv.setAreaNo(areaNo);
                    
                    //startDate
                    asiv.setStartDate(DatetimeUtil.changeToDate(startDate, "yyyy-MM-dd"));
                    
                    //endDate
                    asiv.setEndDate(DatetimeUtil.changeToDate(endDate, "yyyy-MM-dd"));
                    
                    //operator
                    asiv.setOperator(operator);
                    
                    //paType
                    asiv.setPaType(paType);
                    
                    //status
                    asiv.setStatus("1");
                    
                    //orgNo
                    asiv.setOrgNo(deptCode);
                    
                    //createTime
                    asiv.setCreateTime(createTime);
                    
                    //reviewTime
                    asiv.setReviewTime(createTime);
                    
                    // Every record gets status "1" and the single timestamp taken before the loop,
                    // used as both create and review time.
                    asivList.add(asiv);
                }
            }
        }
        return asivList;
    }

    /**
     * Returns null for a missing, blank or formula cell. Numbers come back as Java double text, so
     * 12 gives "12.0", and booleans as "true" or "false". Any non-null result is trimmed.
     */
    private String getCellValue(Cell cell){
         String value = null;
         if(null == cell) {
             return null;
         }
         
         int cellType = cell.getCellType();
         //简单的查检列类型
         switch(cellType){
             case Cell.CELL_TYPE_NUMERIC:
                 value = "" + cell.getNumericCellValue();
                 break;
             case Cell.CELL_TYPE_STRING:
                 value = cell.getStringCellValue();
                 break;
             case Cell.CELL_TYPE_FORMULA:
             case Cell.CELL_TYPE_BLANK:
                 break;
             case Cell.CELL_TYPE_BOOLEAN:
                 value = ""+cell.getBooleanCellValue();
                 break;
             default:
                 value = cell.getRichStringCellValue().getString();
         }
         
         if(value != null){
             value = value.trim();
         }
         return value;
    }
}
