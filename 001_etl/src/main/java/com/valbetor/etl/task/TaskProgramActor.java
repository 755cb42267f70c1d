/*
 * Handles requests for ETL task programs: it lists and looks up programs, adds, updates and
 * deletes them, imports them from Excel and exports them to Excel, and serves a blank template.
 * Most handlers read fields from req, build a parameter map for TaskProgramDao, and answer with
 * retCode ("200" success, "300" failure), retMessage, navTabId, callbackType and forwardUrl. Both
 * query handlers add an agentNames child to each returned Record, looking up every comma-separated
 * agent code one at a time. Import runs programImport, then getExcelValue (which uses
 * getCellValue), then isRequiredFieldNull, then insertTask for each row, and re-checks each
 * program code after inserting it to count successes.
 */
package com.valbetor.etl.task;

import com.valbetor.etl.task.dao.TaskAgentServerDao;
import com.valbetor.etl.task.dao.TaskProgramDao;
import com.valbetor.etl.task.entity.CaBatTaskProgram;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;

import java.io.File;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * req and commonDao are not declared here, so they come from Actor; every public handler reads its
 * input from req and writes its output back to req.
 */
public class TaskProgramActor extends Actor {
	
	/**
	 * One DAO instance is shared by all handlers of this actor; getAgentServerNameByCode creates
	 * its own agent-server DAO instead.
	 */
	private TaskProgramDao taskProgramDao = new TaskProgramDao();

	public void downloadProgramExcelTemplate() {
		try {
			String downloadUrl = ExcelUtil.getExcelPath() + File.separator + "TaskExcuateProgramManager.xls";
			// The two replacements together turn every slash of either kind into the platform
			// separator, e.g. "a/b\c" becomes "a\b\c" and then "a/b/c" on a system whose separator
			// is "/".
			downloadUrl = downloadUrl.replace("/", "\\");
			downloadUrl = downloadUrl.replace("\\", File.separator);
			String filename = "任务执行管理模板.xls";

			// The first argument is the server-side path that is read; the second is the file name
			// offered to the user.
			req.addRspFilePathName(downloadUrl, filename);
		} catch (Exception e) {
			try {
				// On failure only errMsg is set, with none of the retCode fields the other
				// handlers use.
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void queryProgramList() throws JDOMException {
		try {
			String pageNoStr = req.getReqDataStr("pageNum");
			// pageNum is optional; a non-numeric value makes parseInt throw, which the outer catch
			// turns into the "查询失败" response.
			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}

			String code = req.getReqDataStr("look.code");
			String type = req.getReqDataStr("look.type");
			String date = req.getReqDataStr("look.date");
			HashMap<String, Object> para = new HashMap<String, Object>();
			// The emptiness test trims the code but the untrimmed value is stored; wrapping it in
			// % gives a substring LIKE match, e.g. "AB" becomes "%AB%".
			if (code != null && !"".equals(code.trim())) {
				para.put("code", "%" + code + "%");
			}
			if (type != null && !"".equals(type.trim())) {
				para.put("programType", type);
			}
			// A single date becomes a whole-day range: startDate is that date at 00:00:00 and
			// endDate the same date at 23:59:59, both as Timestamps.
			if (date != null && !"".equals(date.trim())) {
				para.put("startDate", new Timestamp(DatetimeUtil.changeToDate(date, "yyyy-MM-dd").getTime()));
				para.put("endDate",
						new Timestamp(DatetimeUtil.changeToDate(date + " 23:59:59", "yyyy-MM-dd HH:mm:ss").getTime()));
			}
			Element eleResult = taskProgramDao.queryProgramList(commonDao, req, para);
			List<Element> list = eleResult.getChildren("Record");
			for (Element e : list) {
				String agentNames = "";
				// JDOM's getChildText returns null when the child is absent, so a Record without
				// agentServers makes split throw and the whole query answers with the failure
				// response.
				String agentServers = e.getChildText("agentServers");
				String[] agentCodes = agentServers.split(",");
				for(int i=0;i<agentCodes.length;i++){
					// Each code costs one lookup; an unknown code yields an empty name, so codes
					// "a1,x,a3" with x unknown give "N1,,N3".
					String agentName = getAgentServerNameByCode(agentCodes[i]);
					agentNames += agentName+",";
				}
				// split always returns at least one element, so at least one comma was appended
				// and this test always holds here; for names N1 and N2 the text "N1,N2," is cut to
				// "N1,N2".
				if(agentNames.contains(",")){
					agentNames = agentNames.substring(0, agentNames.lastIndexOf(","));
				}
				e.addContent(new Element("agentNames").setText(agentNames));
			}
			// removeContent detaches the enriched records from eleResult and returns them, so they
			// are added to the response.
			req.addRspData(eleResult.removeContent());
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void addProgram() throws JDOMException, BimisException {
		try {
			// The response defaults to success and is changed only when the code already exists.
			String retCode = "200";
			String retMessage = "新增成功";

			String programCode = req.getReqDataStr("programCode");
			String programName = req.getReqDataStr("programName");
			String programType = req.getReqDataStr("programType");
			String programPath = req.getReqDataStr("programPath");
			String logPath = req.getReqDataStr("logPath");
			// 选中的agent
			String agentServers = req.getReqDataStr("agentServers");
			String useConcurrency = req.getReqDataStr("useConcurrency");
			String programStatus = req.getReqDataStr("programStatus");
			String programDescription = req.getReqDataStr("programDescription");

			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("programCode", programCode);
			paramMap.put("programName", programName);
			paramMap.put("programType", programType);
			paramMap.put("programPath", programPath);
			paramMap.put("logPath", logPath);
			paramMap.put("agentServers", agentServers);
			paramMap.put("useConcurrency", useConcurrency);
			paramMap.put("programStatus", programStatus);
			paramMap.put("programDescription", programDescription);
			// The creation date is stamped on the server, not taken from the request.
			paramMap.put("createDate", new Date());
			
			// Uniqueness is checked before inserting; a duplicate still gets callbackType
			// closeCurrent, only with retCode "300".
			boolean isExist = taskProgramDao.verifyProgramCodeExist(commonDao, programCode);
			if(isExist) {
				retCode = "300";
				retMessage = "程序编号已存在，请修改！";
			} else {
				taskProgramDao.addProgram(commonDao, paramMap);
			}
			
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", ""); // 页面TabId
			req.addRspData("callbackType", "closeCurrent"); // 关闭当前页面
			req.addRspData("forwardUrl", "");

		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "新增失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void queryProgramByCode() {
		try {
			String programCode = req.getReqDataStr("programCode");
			// The records are enriched with agentNames exactly as in queryProgramList.
			Element eleResult = taskProgramDao.queryProgramByCode(commonDao, programCode);
			
			List<Element> list = eleResult.getChildren("Record");
			for (Element e : list) {
				String agentNames = "";
				String agentServers = e.getChildText("agentServers");
				String[] agentCodes = agentServers.split(",");
				for(int i=0;i<agentCodes.length;i++){
					String agentName = getAgentServerNameByCode(agentCodes[i]);
					agentNames += agentName+",";
				}
				if(agentNames.contains(",")){
					agentNames = agentNames.substring(0, agentNames.lastIndexOf(","));
				}
				e.addContent(new Element("agentNames").setText(agentNames));
			}
			req.addRspData(eleResult.removeContent());
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void updateProgram() {
		try {
			String programCode = req.getReqDataStr("programCode");
			String programName = req.getReqDataStr("programName");
			String programType = req.getReqDataStr("programType");
			String programPath = req.getReqDataStr("programPath");
			String logPath = req.getReqDataStr("logPath");
			String agentServers = req.getReqDataStr("agentServers");
			String useConcurrency = req.getReqDataStr("useConcurrency");
			String programStatus = req.getReqDataStr("programStatus");
			String programDescription = req.getReqDataStr("programDescription");

			// Unlike addProgram, no createDate is sent and the code is not checked for existence
			// before the update.
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("programCode", programCode);
			paramMap.put("programName", programName);
			paramMap.put("programType", programType);
			paramMap.put("programPath", programPath);
			paramMap.put("logPath", logPath);
			paramMap.put("agentServers", agentServers);
			paramMap.put("useConcurrency", useConcurrency);
			paramMap.put("programStatus", programStatus);
			paramMap.put("programDescription", programDescription);

			taskProgramDao.updateProgram(commonDao, paramMap);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "更新成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "更新失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void deleteProgram() {
		try {
			// getReqDataTexts returns every programCode value in the request, so one call can
			// delete several programs; they are deleted in order and the first exception stops the
			// loop and sends the failure response.
			List<String> programCodes = req.getReqDataTexts("programCode");
			for (String programCode : programCodes) {
				taskProgramDao.deleteProgram(commonDao, programCode);
			}
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "删除失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 通过agent编号查询agent名字
	 * @param agentCode
	 * @return
	 */
	private String getAgentServerNameByCode(String agentCode){
		// The empty default is returned when no record matches and when the lookup throws, so a
		// missing agent shows up as an empty name rather than an error.
		String agentName = "";
		try{
			TaskAgentServerDao taskAgentServerDao = new TaskAgentServerDao();
			Element ele = taskAgentServerDao.queryTaskAgentServerByCode(commonDao, agentCode);
			List<Element> list = ele.getChildren("Record");
			if(list != null && list.size()>0){
				agentName = list.get(0).getChildText("agentName");
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return agentName;
	}
	
	
	public void programImport(){
		
			try {
				Element ele = req.getReqData();
				// The upload is referenced by the fileid attribute of the first filename child; if
				// that child or attribute is missing, the generic "导入失败。" response is sent.
				Element filename = (Element) ele.getChildren("filename").get(0);
				String fileid = filename.getAttributeValue("fileid");
				BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
				InputStream is = file.getFileDataAsStream();
				
				String fileStr = file.getFileExt();
				
				// The extension is compared exactly, so "XLS" or "Xlsx" is rejected; this early
				// return sets no callbackType.
				if(!fileStr.equals("xls") && !fileStr.equals("xlsx")){
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
					return;
				}
				
				Workbook wbs = null;
				
				// HSSFWorkbook reads the binary .xls format and XSSFWorkbook the .xlsx format; the
				// check above guarantees one of them is chosen.
				if(fileStr.equals("xls")){
					wbs = new HSSFWorkbook(is);
				}else if(fileStr.equals("xlsx")){
					wbs = new XSSFWorkbook(is);
				}
				
		        // Only the first sheet is read; any other sheets are ignored.
		        Sheet sheet = wbs.getSheetAt(0);
		        
		        List<CaBatTaskProgram> list = getExcelValue(sheet);//调用读取EXCEL文件的 类方法
		        
		        int succ = 0;
		        // total counts every parsed row, so rows skipped for missing fields or duplicate
		        // codes count as not imported.
		        int total = list.size();
		        
		        for(CaBatTaskProgram task : list){
		            //验证必输信息是否为空
		            if(isRequiredFieldNull(task)){
		            	continue;
		            }
		            //验证重复信息
		            boolean isExist = taskProgramDao.verifyProgramCodeExist(commonDao, task.getProgramCode());
		            if(isExist){
		                System.out.println("该任务编号已存在。");
		            }else{
		            	// insertTask catches and only prints its own exceptions, so the row is
		            	// counted only when its code is found after the insert.
		            	insertTask(task);
		            	if(taskProgramDao.verifyProgramCodeExist(commonDao, task.getProgramCode())){
		            		succ++;
		            	}
		            }
		        }
		        
		        // With 5 parsed rows and 3 inserted, the message reads "3条数据导入成功,2条数据未导入成功" and
		        // retCode is "300"; an empty sheet gives 0 of 0 and "200".
		        req.addRspData(new Element("retMessage").setText(succ + "条数据导入成功,"+(total-succ)+"条数据未导入成功"));
		        req.addRspData(new Element("retCode").setText(succ == total ? "200" : "300"));
		        req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (BimisException re) {
				try {
					// A BimisException's own message is shown to the user instead of the generic
					// import failure text.
					req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
					req.addRspData(new Element("retCode").setText("300"));
			        req.addRspData(new Element("callbackType").setText("closeCurrent"));
				} catch (JDOMException e) {
					e.printStackTrace();
				}
				return;
			} catch (Exception e) {
				try {
					req.addRspData(new Element("retMessage").setText("导入失败。"));
					req.addRspData(new Element("retCode").setText("300"));
			        req.addRspData(new Element("callbackType").setText("closeCurrent"));
				} catch (JDOMException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
	}
	
	/**
	 * Only null counts as missing: a blank or absent cell gives null, but a description may be
	 * absent, and a cell holding only spaces becomes "" after trimming and passes.
	 */
	private boolean isRequiredFieldNull(CaBatTaskProgram task){
        if(task.getProgramCode() == null)       return true;
        if(task.getProgramName() == null)       return true;
        if(task.getProgramType() == null)       return true;
        if(task.getAgentServers() == null)      return true;
        if(task.getProgramPath() == null)       return true;
        if(task.getUseConcurrency() == null)    return true;
        if(task.getProgramStatus() == null)     return true;
        return false;
    }
	
	/**
     * 将excel导入的一条数据新增为执行程序
     * @param task
     */
    private void insertTask(CaBatTaskProgram task) {
        try {
        	String programCode = task.getProgramCode();
        	String programName = task.getProgramName();
        	// Only the first three characters of the sheet's type text are kept and used as a LIKE
        	// prefix against the known program types. A type shorter than three characters throws
        	// here, and the exception is swallowed by this method's catch, so the row is not
        	// inserted and the caller does not count it as a success.
        	String programType = task.getProgramType().substring(0,3);
        	String agentServers = task.getAgentServers();
        	String programPath = task.getProgramPath();
        	String useConcurrency = task.getUseConcurrency();
        	String programStatus = task.getProgramStatus();
        	task.getCreateDate();
        	String programDescription = task.getProgramDescription();
        	Map<String, Object> paramMap = new HashMap<String, Object>();
        	//查询数据库中现有程序代码
            Map<String, String> paraType = new HashMap<String, String>();
            List<String> programTypeList = new ArrayList<String>();
        	
            // The three-character prefix becomes a LIKE pattern, e.g. type text "ABCxyz" gives
            // "ABC%", matched by the mapped statement takeProgramTypes.
            paraType.put("paraType", programType+"%");
        	programTypeList = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.taskProgram.takeProgramTypes", paraType);
           
            // If the query finds nothing, get(0) throws on the empty list and the catch below
            // drops the row; a null first entry keeps the three-character prefix as the type.
            if(programTypeList.get(0) == null)  {
                System.out.println("程序类型不存在。");
            } else {
            	// The first matching type from the database replaces the prefix taken from the
            	// sheet.
            	programType = programTypeList.get(0);
            }
        	
        	paramMap.put("programCode", programCode);
        	paramMap.put("programName", programName);
        	paramMap.put("programType", programType);
        	paramMap.put("agentServers", agentServers);
        	paramMap.put("programPath", programPath);
        	paramMap.put("useConcurrency",useConcurrency);
        	paramMap.put("programStatus", programStatus);
        	paramMap.put("createDate", new Date());
        	paramMap.put("programDescription", programDescription);
        	taskProgramDao.addProgram(commonDao, paramMap);
        }catch (Exception e) {
        	e.printStackTrace();
        }
    }
    /**
     * 读取excel文件，获取导入的数据集合
     * @param sheet
     * @return
     */
    public List<CaBatTaskProgram> getExcelValue(Sheet sheet) {
        List<CaBatTaskProgram> list = new ArrayList<CaBatTaskProgram>();
        
        // Row 0 is taken as the header; getLastRowNum is the zero-based index of the last row,
        // hence <=, and rows that were never written come back null and are skipped.
        for(int i=1;i<=sheet.getLastRowNum();i++){
        	Row row = sheet.getRow(i);
        	if(null != row){
        		CaBatTaskProgram task = new CaBatTaskProgram();
        		// The columns from A to H are: code, name, type, path, agent servers,
        		// use-concurrency, status and description.
        		String programCode = getCellValue(row.getCell(0));
        		String programName = getCellValue(row.getCell(1));
        		String programType = getCellValue(row.getCell(2));
        		String programPath = getCellValue(row.getCell(3));
        		String agentServersPass = getCellValue(row.getCell(4));
        		String agentServers = agentServersPass;
        		String useConcurrency = getCellValue(row.getCell(5));
        		String programStatus = getCellValue(row.getCell(6));
        		String programDescription = getCellValue(row.getCell(7));
        		task.setProgramCode(programCode);
        		task.setProgramName(programName);
        		task.setProgramType(programType);
        		task.setProgramPath(programPath);
        		task.setAgentServers(agentServers);
        		task.setUseConcurrency(useConcurrency);
        		task.setProgramStatus(programStatus);
        		// Each row is stamped with the time it was parsed.
        		task.setCreateDate(new Date());
        		task.setProgramDescription(programDescription);
        		list.add(task);
        	}
        }
        return list;
    }
    
    /**
     * Returns null for a missing or blank cell and otherwise the cell's text, trimmed.
     */
    public static String getCellValue(Cell cell) {
        String value = null;
        if (null == cell) {
            return null;
        }
        // This uses the int cell-type constants of the older POI API; the switch matches them one
        // by one.
        int cellType = cell.getCellType();
        switch (cellType) {
        case Cell.CELL_TYPE_NUMERIC: // 数字
            // The formatter returns the number as the cell's format displays it, so a whole number
            // 12 gives "12" instead of "12.0".
            HSSFDataFormatter dataFormatter = new HSSFDataFormatter();
            String cellFormatted = dataFormatter.formatCellValue(cell);
            value = cellFormatted;
            break;
        case Cell.CELL_TYPE_STRING: // 字符串
            value = cell.getStringCellValue();
            break;
        case Cell.CELL_TYPE_BOOLEAN: // Boolean
            value = cell.getBooleanCellValue() + "";
            break;
        case Cell.CELL_TYPE_FORMULA: // 公式
            // A formula cell yields its formula text, not its computed value.
            value = cell.getCellFormula();
            break;
        case Cell.CELL_TYPE_BLANK: // 空值
            break;
        default: // 故障
            value = cell.getRichStringCellValue().getString();
            break;
        }
        if(value != null){
            value = value.trim();
        }
        return value;
    }

    public void programExport() {
    	
    	
        try {
            // No filter map is passed; the single result element is handed on to the export.
            Element element1 = taskProgramDao.exportProgram(commonDao, null);
            List<List<Element>> list = new ArrayList<List<Element>>();
            // exportExcel takes a list of element lists, so the result is wrapped as the only
            // entry of a single inner list.
            list.add(new ArrayList<Element>());
            list.get(0).add(element1);
            // The third argument names the template to fill and the fourth names the output.
            String filePath = ExcelUtil.exportExcel(list, null, "CaBatProgramExport_template", "CaBatProgramExport");
            String fileName = "任务执行管理.xls";
            // Only the generated path and the download name are returned; on failure nothing is
            // written to the response and the stack trace is printed.
            req.addRspData("filePath", filePath);
            req.addRspData("fileName", fileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
    }
    
}
