/*
 * Reads a data-quality check workbook into row objects and two lookup lists. ReadExcel first calls
 * checkDataCheckExcel, which requires a non-empty second cell in the fourth row of the first sheet
 * and keeps its verdict in erroInfo; on failure ReadExcel returns null. Otherwise each non-null
 * row from the fourth onward is copied cell by cell through getCellValue into a DataQuailtyCheck,
 * and two named queries per row record which Rule scope and Field scope values already exist in
 * the database. The results go back in baseMap, and because the fields are instance state that is
 * never cleared, a second call on the same object appends to the earlier lists.
 */
package com.valbetor.etl.datacheck;

import com.valbetor.etl.entity.DataQuailtyCheck;
import com.valbetor.etl.util.DataQualityCheckExcelErrorInfo;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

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

public class DataQuailtyCheckExcel {
	
	  /**
	   * baseMap and the three lists live as long as the instance; ReadExcel fills them and returns
	   * baseMap itself, not a copy.
	   */
	  Map<String,Object> baseMap = new HashMap<String, Object>();
	  /**
	   * Holds the row being filled; it is replaced with a new object after each add so the list
	   * entries stay distinct.
	   */
	  DataQuailtyCheck dataQuailtyCheck= new DataQuailtyCheck();
	  List<DataQuailtyCheck> dataQuailtyCheckList = new ArrayList<DataQuailtyCheck>();
	  List<String> dataQuailtyCheckRuleList= new ArrayList<String>();
	  List<String> dataQuailtyCheckPublicList = new ArrayList<String>();
	  String tableflag = "";
	  
	  /**
	   * Public so a caller can read the reason after ReadExcel returns null; it is replaced on
	   * every checkDataCheckExcel call.
	   */
	  public DataQualityCheckExcelErrorInfo erroInfo;

	public Map<String, Object> ReadExcel(Workbook wb, CommonDao commonDao)throws IOException, BimisException, ParseException {
		 
		 // The count is taken from the last row index, so blank rows inside the sheet do not
		 // cause trailing rows to be skipped.
		 Sheet sheet = wb.getSheetAt(0);
		   int rowNum = sheet.getLastRowNum() + 1; //总行数 
		   
		   // The check reads row index 3, the same row the loop starts on, so the first data row
		   // is the one whose second cell must be non-empty.
		   if(!this.checkDataCheckExcel(sheet, commonDao).isCheckPass()){
			   return null;
		   } 
		   
		  //从第四行开始读取数据
		  for(int i=3;i<rowNum;i++){
			
			// getRow returns null for a row with no cells; such rows are skipped.
			Row oneRow = sheet.getRow(i); //获取行 
			if(oneRow == null){
				continue;
			}
			// getCellValue returns "" for a missing cell, so trim never sees null and a row with
			// fewer than 26 cells still yields an object, with empty strings in the missing
			// fields.
			dataQuailtyCheck.setSegmentCode(this.getCellValue(oneRow.getCell(0)).trim());         //segment_code
			dataQuailtyCheck.setSegmentName(this.getCellValue(oneRow.getCell(1)).trim());         //segment_name
			dataQuailtyCheck.setFieldScope(this.getCellValue(oneRow.getCell(2)).trim());      		//Field scope
			dataQuailtyCheck.setFieldName(this.getCellValue(oneRow.getCell(3)).trim());          //filed_name
			dataQuailtyCheck.setFieldCnname(this.getCellValue(oneRow.getCell(4)).trim());    //filed_cnname
			dataQuailtyCheck.setFieldType(this.getCellValue(oneRow.getCell(5)).trim());          //filed_type
			dataQuailtyCheck.setFieldTip(this.getCellValue(oneRow.getCell(6)).trim());           //filed_tip
			dataQuailtyCheck.setFieldOptional(this.getCellValue(oneRow.getCell(7)).trim());  	 //filed_optional
			dataQuailtyCheck.setRuleScope(this.getCellValue(oneRow.getCell(8)).trim()); 			//Rule scope
			dataQuailtyCheck.setRuleId(this.getCellValue(oneRow.getCell(9)).trim()); 			   //rule_id
			dataQuailtyCheck.setRuleName(this.getCellValue(oneRow.getCell(10)).trim());              //rule_name
			dataQuailtyCheck.setAllowNull(this.getCellValue(oneRow.getCell(11)).trim());         	 //allow_null
			dataQuailtyCheck.setMustCheck(this.getCellValue(oneRow.getCell(12)).trim());             // must_check
			dataQuailtyCheck.setCheckType(this.getCellValue(oneRow.getCell(13)).trim());             // check_type
			dataQuailtyCheck.setDataList(this.getCellValue(oneRow.getCell(14)).trim());              // data_list
			dataQuailtyCheck.setCompareType(this.getCellValue(oneRow.getCell(15)).trim());		  // compare_type
			dataQuailtyCheck.setCompareValue(this.getCellValue(oneRow.getCell(16)).trim());          // compare_value
			dataQuailtyCheck.setRelation(this.getCellValue(oneRow.getCell(17)).trim()); 			   // relation
			dataQuailtyCheck.setOperationList(this.getCellValue(oneRow.getCell(18)).trim());         // operation_list
			dataQuailtyCheck.setOperationName(this.getCellValue(oneRow.getCell(19)).trim());         // operation_name
			dataQuailtyCheck.setReverseCheck(this.getCellValue(oneRow.getCell(20)).trim());			// reverse_check
			dataQuailtyCheck.setIsPrecondition(this.getCellValue(oneRow.getCell(21)).trim());        // is_precondition
			dataQuailtyCheck.setPreconditionIds(this.getCellValue(oneRow.getCell(22)).trim());       // precondition_ids
			dataQuailtyCheck.setErrorMsg(this.getCellValue(oneRow.getCell(23)).trim());              //error_msg
			dataQuailtyCheck.setErrorCode(this.getCellValue(oneRow.getCell(24)).trim());             // error_code
			dataQuailtyCheck.setRelseg(this.getCellValue(oneRow.getCell(25)).trim());              // relseg
			dataQuailtyCheckList.add(dataQuailtyCheck);
			//处理完以后重新new一下
			dataQuailtyCheck = new DataQuailtyCheck();
			
			// The query's rule_name comes from column 8 (Rule scope) and field_name from column 2
			// (Field scope), re-read from the cells rather than taken from the object just stored.
			String rule_name = this.getCellValue(oneRow.getCell(8)).trim();         //Rule scope
			String field_name = this.getCellValue(oneRow.getCell(2)).trim();         //Field scope
			HashMap<String,String> hashmap=new HashMap<String,String>();
			hashmap.put("rule_name", rule_name);
			hashmap.put("field_name", field_name);
			Element rule_element= commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.findDataCheckRuleInfoByName", hashmap);
			// Any child row in the result counts as a match. Values are added once per matching
			// row, so a value repeated across rows appears repeatedly in the list.
			List<Element> dataCheckRuleList = (List<Element>) rule_element.removeContent();
			if(dataCheckRuleList!= null && dataCheckRuleList.size()>0){
				dataQuailtyCheckRuleList.add(rule_name);
			}
			
			Element public_element= commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.findDataCheckPublicInfoByName", hashmap);
			List<Element> dataCheckPublicList_ = (List<Element>) public_element.removeContent();
			if(dataCheckPublicList_!= null && dataCheckPublicList_.size()>0){
				dataQuailtyCheckPublicList.add(field_name);
			}
		  }
		  
		  // Callers read the results back under these three keys.
		  baseMap.put("dataQuailtyCheckList", dataQuailtyCheckList);
		  baseMap.put("dataQuailtyCheckRuleList", dataQuailtyCheckRuleList);
		  baseMap.put("dataQuailtyCheckPublicList", dataQuailtyCheckPublicList);
		  return baseMap;
	}

	  public DataQualityCheckExcelErrorInfo checkDataCheckExcel(Sheet sheet, CommonDao commonDao){
		   Row oneRow =null;
		   String data_src=""; //所属模型字段
			  try{
				  // A new error object is made on each call. If reading the cell throws, for
				  // example because the fourth row is absent and getRow returned null, the catch
				  // prints the error and the object is returned as its constructor left it.
				  erroInfo = new DataQualityCheckExcelErrorInfo();	//初始化错误信息； 
				  oneRow = sheet.getRow(3);  //第一个sheet表的第四行
				  data_src = this.getCellValue(oneRow.getCell(1)).trim(); 
				// A cell holding only spaces trims to "" and fails the check; getCellValue never
				// returns null, so the null test does not change the outcome.
				if("".equals(data_src)|| data_src==null){
					  erroInfo.setCheckPass(false);
					  erroInfo.setErrorinfo("模型编码不能为空！");
					  
				  }else{
					  erroInfo.setCheckPass(true);
				  }
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		
		  return erroInfo;
	  }
	  
	  /**
	   * Turns any cell into text. Numeric cells formatted as dates give Date.toString(), other
	   * numbers are truncated toward zero (-2.5 gives "-2"), strings pass through, booleans give
	   * "true" or "false", and a null cell gives "".
	   */
	  public static String getCellValue(Cell cell){
		  String objValue="";
		        Object value = null;
		        if(cell!=null){
			        switch (cell.getCellType()) {
			        case Cell.CELL_TYPE_NUMERIC: // 数字
			            if (DateUtil.isCellDateFormatted(cell)) {
			                value = cell.getDateCellValue();
			            } else {     // 如果是纯数字，去掉小数部分
			            	// Any fraction is cut off, not rounded: 12.7 becomes "12". Very large
			            	// values are written out in full, for example 1.0E10 gives "10000000000".
			            	value = BigDecimal.valueOf(cell.getNumericCellValue()).setScale(0, RoundingMode.DOWN).toPlainString();
			            }
			            break;
			        case Cell.CELL_TYPE_STRING: // 字符串
			            value = cell.getStringCellValue();
			            break;
			        case Cell.CELL_TYPE_BOOLEAN: // Boolean
			            value = cell.getBooleanCellValue();
			            break;
			        // Formula, blank and error cells fall here and leave value null, so they also
			        // give "".
			        default:

			    }
		        }
		    	if(value != null){
		    		objValue = value.toString();
		    	}
		        return objValue;    	
	  }
}
