/*
 * Serves the screens that manage agent server records: filtered paged listing, Excel export,
 * single add, template download, batch import from an uploaded workbook, lookup by code, update,
 * delete and connectivity checks. Most handlers read fields from the inherited request, build a
 * parameter map and pass it with commonDao to the one shared DAO. Results go back in response
 * fields, with retCode "200" for success and "300" for failure. Import runs upload id, then
 * workbook, then getExcelValue with getCellValue for each cell, then a duplicate check and an
 * insert per row. Connectivity checks go through TaskFlowRemoteService and use the mapping IP when
 * one is set.
 */
package com.valbetor.etl.task;

import com.valbetor.etl.task.dao.TaskAgentServerDao;
import com.valbetor.etl.task.entity.CaBatTaskAgentServer;
import com.valbetor.etl.task.service.TaskFlowRemoteService;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

public class TaskAgentserverActor extends Actor {

	/**
	 * One DAO instance serves every handler of this actor; it holds no connection of its own and
	 * receives commonDao on each call.
	 */
	private TaskAgentServerDao taskAgentServerDao = new TaskAgentServerDao();

	/**
	 * 查询服务器信息
	 * 
	 * @throws JDOMException
	 * 
	 */
	public void queryTaskAgentServerList() throws JDOMException {
		try {

			// The page number is set only when one is sent; a non-numeric value throws
			// NumberFormatException, which the outer catch turns into the "查询失败" response.
			String pageNoStr = req.getReqDataStr("pageNum"); // 取输入参数
			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr)); // 设置当前页的页码
			}

			// 查询条件
			String code = req.getReqDataStr("code"); // 服务器编号
			String agentStatus = req.getReqDataStr("status"); // 状态
			String date = req.getReqDataStr("date"); // 创建日期
			// 设置查询条件
			HashMap<String, Object> para = new HashMap<String, Object>();
			// The trimmed code is used only for the emptiness test; the untrimmed value is wrapped
			// in % for a substring match, so "01" becomes "%01%".
			if (code != null && !"".equals(code.trim())) {
				para.put("code", "%" + code + "%");
			}
			if (agentStatus != null && !"".equals(agentStatus.trim())) {
				para.put("agentStatus", agentStatus);
			}
			// One date becomes a whole-day range: D is parsed as D 00:00:00 for startDate and D
			// 23:59:59 for endDate. A malformed date throws and ends in the failure response.
			if (date != null && !"".equals(date)) {
				para.put("startDate", new Timestamp(DatetimeUtil.changeToDate(
						date, "yyyy-MM-dd").getTime()));
				para.put("endDate", new Timestamp(DatetimeUtil.changeToDate(
						date + " 23:59:59", "yyyy-MM-dd HH:mm:ss").getTime()));
			}

			// The DAO returns a wrapper element; removeContent detaches its children so JDOM lets
			// them be attached to the response, which rejects content that still has a parent.
			Element reStr = taskAgentServerDao.queryTaskAgentServerList(
					commonDao, req, para);
			// 将查询结果返回
			req.addRspData(reStr.removeContent());
		} catch (Exception e) {
			// Every exception in the query gets the same failure fields, with retCode 300 and
			// empty navigation values.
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

	/**
	 * 下载导出Excel
	 */
	public void taskAgent_export() {
		// The filters are built exactly as in queryTaskAgentServerList, but no page number is read
		// and the DAO export query takes no request.
		try {
			// 查询条件
			String code = req.getReqDataStr("code"); // 服务器编号
			String agentStatus = req.getReqDataStr("status"); // 状态
			String date = req.getReqDataStr("date"); // 创建日期
			// 设置查询条件
			HashMap<String, Object> para = new HashMap<String, Object>();
			if (code != null && !"".equals(code.trim())) {
				para.put("code", "%" + code + "%");
			}
			if (agentStatus != null && !"".equals(agentStatus.trim())) {
				para.put("agentStatus", agentStatus);
			}
			if (date != null && !"".equals(date)) {
				para.put("startDate", new Timestamp(DatetimeUtil.changeToDate(
						date, "yyyy-MM-dd").getTime()));
				para.put("endDate", new Timestamp(DatetimeUtil.changeToDate(
						date + " 23:59:59", "yyyy-MM-dd HH:mm:ss").getTime()));
			}
			Element objs = taskAgentServerDao.queryTaskAgentServerListExport(
					commonDao, para);

			// The one result element is wrapped in a single inner list inside a single outer list,
			// the nested shape exportExcel accepts.
			List<List<Element>> list = new ArrayList<List<Element>>();
			list.add(new ArrayList<Element>());
			list.get(0).add(objs);

			String filePath = ExcelUtil.exportExcel(list, null,
					"agentServerExport", "agentServerExport");
			// The user sees this download name, whatever file name exportExcel produced on disk.
			String fileName = "服务器配置.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			try {
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {

				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 新增服务器
	 * 
	 * @throws BimisException
	 */
	public void addTaskAgentServer() throws JDOMException, BimisException {
		// The response defaults to success and is changed only when the code is already taken.
		try {
			String retCode = "200";
			String retMessage = "新增成功";

			// 服务器编号
			String agentCode = req.getReqDataStr("agentCode");
			// 服务器名称
			String agentName = req.getReqDataStr("agentName");
			// 服务器ip
			String agentIp = req.getReqDataStr("agentIp");
			// 映射IP
			String mappingIp = req.getReqDataStr("mappingIp");
			// 服务器端口
			String agentPort = req.getReqDataStr("agentPort");
			// 并发数
			String concurrencyCount = req.getReqDataStr("concurrencyCount");
			// 状态
			String agentStatus = req.getReqDataStr("agentStatus");
			// 备注
			String agentDescription = req.getReqDataStr("agentDescription");

			// 参数Map
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("agentCode", agentCode);
			paramMap.put("agentName", agentName);
			paramMap.put("agentIp", agentIp);
			paramMap.put("mappingIp", mappingIp);
			paramMap.put("agentPort", agentPort);
			paramMap.put("concurrencyCount", concurrencyCount);
			paramMap.put("agentStatus", agentStatus);
			paramMap.put("agentDescription", agentDescription);

			// The creation time is the server clock when the request is handled, not a value from
			// the client.
			paramMap.put("createDate", new Date());

			// 验证服务器编号是否存在
			boolean isExist = taskAgentServerDao.verifyAgentCodeExist(
					commonDao, agentCode);

			// 判断是否可新增服务器
			if (isExist) {
				// A duplicate code skips the insert and reports 300 with a prompt to change the
				// code.
				retCode = "300";
				retMessage = "服务器编号已存在，请修改！";
			} else
				taskAgentServerDao.addTaskAgentServer(commonDao, paramMap);
			// These fields are written for both outcomes, so closeCurrent is sent even when the
			// add was refused as a duplicate.
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			// Any exception from the steps above, including the existence check, is answered with
			// the same message about IP and port already existing.
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "服务器Ip和端口已经存在,新增失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {

				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 下载模板
	 */
	public void downTaskAgentTemplate() {
		try {
			// The template is a fixed file inside the directory that ExcelUtil reports, served
			// under a different download name.
			String filePath = ExcelUtil.getExcelPath() + File.separator
					+ "agentServerTemplate.xls";
			String fileName = "服务器模板模板.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量导入
	 */
	public void taskAgent_import() {
		try {
			// 获取导入Excel的路径
			Element ele = req.getReqData();
			// Only the first "filename" child is used; if none is present, get(0) throws and the
			// generic "导入失败。" response is sent.
			Element filename = (Element) ele.getChildren("filename").get(0);

			// 取得上传文件的ID
			String fileid = filename.getAttributeValue("fileid");

			// The fileid attribute must parse as a long; anything else fails the import before any
			// row is read.
			BimisFile file = BimisFile.getInfo(
					JrafSession.getCurrentRootSession(),
					Long.parseLong(fileid));
			InputStream is = file.getFileDataAsStream();

			String fileStr = file.getFileExt();
			// The extension is compared case-sensitively, so "XLS" or "XLSX" is refused here and
			// the method returns before opening a workbook.
			if (!(fileStr.equals("xls") || fileStr.equals("xlsx"))) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
				return;
			}
			Workbook wbs = null;
			// The old binary format goes to HSSFWorkbook and the XML format goes to XSSFWorkbook.
			if (fileStr.equals("xls")) {
				wbs = new HSSFWorkbook(is);
			} else if (fileStr.equals("xlsx")) {
				wbs = new XSSFWorkbook(is);
			}
			// Only the first sheet is read; other sheets are ignored.
			Sheet sheet = wbs.getSheetAt(0); 
			// Every row is parsed before any insert, so a bad cell in any row fails the import
			// with nothing written.
			List<TaskAgentServer> list = getExcelValue(sheet);

			int succ = 0;
			// total counts parsed rows, and rows skipped as duplicates count as not imported.
			int total = list.size();
			for (TaskAgentServer object : list) {
				// 参数Map
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("agentCode", object.getAgentCode());
				paramMap.put("agentName", object.getAgentName());
				paramMap.put("agentIp", object.getAgentIp());
				paramMap.put("mappingIp", object.getMappingIp());
				paramMap.put("agentPort", object.getAgentPort());
				paramMap.put("concurrencyCount", object.getConcurrencyCount());
				paramMap.put("agentStatus", object.getAgentStatus());
				paramMap.put("agentDescription", object.getAgentDescription());
				paramMap.put("createDate", new Date());

				// 验证服务器编号是否存在
				boolean isExist = taskAgentServerDao.verifyAgentCodeExist(
						commonDao, object.getAgentCode());
				// A row whose code already exists is skipped silently; it lowers succ but does not
				// stop the loop.
				if (isExist)
					continue;

				taskAgentServerDao.addTaskAgentServer(commonDao, paramMap);
				succ++;
			}

			// For example, 5 parsed rows with 2 duplicates give "3条数据导入成功,2条数据未导入成功" and retCode
			// 300; retCode is 200 only when every row was inserted.
			req.addRspData(new Element("retMessage").setText(succ
					+ "条数据导入成功," + (total - succ) + "条数据未导入成功"));
			req.addRspData(new Element("retCode").setText(succ == total ? "200"
					: "300"));
			req.addRspData(new Element("callbackType").setText("closeCurrent"));

		} catch (com.valbetor.jraf.BimisException re) {
			try {
				req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType")
						.setText("closeCurrent"));
			} catch (JDOMException e) {

				e.printStackTrace();
			}
			return;
		} catch (Exception e) {
			try {
				req.addRspData(new Element("retMessage").setText("导入失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType")
						.setText("closeCurrent"));
			} catch (JDOMException e1) {

				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 判断必输项是否为空
	 * 
	 * @param object
	 *            AgentServer表对应对象
	 * @return 是否为空(空--true,非空--false)
	 */
	private boolean isRequiredFieldNull(TaskAgentServer object) {
		if (object.getAgentCode() == null)
			return true;
		if (object.getAgentName() == null)
			return true;
		if (object.getAgentIp() == null)
			return true;
		String testAgentPort = object.getAgentPort() + "";
		if (testAgentPort == null)
			return true;
		String testConcurrencyCount = object.getConcurrencyCount() + "";
		if (testConcurrencyCount == null)
			return true;
		if (object.getAgentStatus() == null)
			return true;

		return false;
	}

	/**
	 * 读取Excel数据，并组合成相应表的对象
	 * 
	 * @param sheet
	 *            Sheet
	 * @return 表对应对象的list
	 * @throws ParseException
	 *             日期格式转化异常
	 */
	private List<TaskAgentServer> getExcelValue(Sheet sheet)
			throws ParseException {

		List<TaskAgentServer> list = new ArrayList<TaskAgentServer>();
		// Row 0 is taken as the header. getLastRowNum is the zero-based index of the last row, so
		// the bound is inclusive, and rows that were never written come back null and are skipped.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			Row row = sheet.getRow(i);
			if (null != row) {

				// Columns 0 to 7 hold code, name, IP, mapping IP, port, concurrency, status and
				// remark. Numeric cells come back as text such as "8080.0", so the part before the
				// first "." is kept: 8080.0 becomes 8080. A blank or non-numeric port or
				// concurrency cell makes parseInt throw and ends the import. A text code with a
				// dot keeps only what comes before the first dot.
				TaskAgentServer object = new TaskAgentServer();
				// 服务器编号
				String agentCode = StringUtils.substringBefore(getCellValue(row.getCell(0)), ".");

				// 服务器名称
				String agentName = getCellValue(row.getCell(1));
				// 服务器ip
				String agentIp = getCellValue(row.getCell(2));
				// 映射IP
				String mappingIp = getCellValue(row.getCell(3));
				// 服务器端口
				int agentPort = Integer.parseInt(StringUtils.substringBefore(getCellValue(row
						.getCell(4)), "."));
				// 并发数
				int concurrencyCount = Integer.parseInt(StringUtils.substringBefore(getCellValue(
						row.getCell(5)), "."));
				// 状态
				String agentStatus = StringUtils.substringBefore(getCellValue(row.getCell(6)), ".");
				// 备注
				String agentDescription = getCellValue(row.getCell(7));

				object.setAgentCode(agentCode);
				object.setAgentName(agentName);
				object.setAgentIp(agentIp);
				object.setMappingIp(mappingIp);
				object.setAgentStatus(agentStatus);
				object.setAgentPort(agentPort);
				object.setConcurrencyCount(concurrencyCount);
				object.setAgentDescription(agentDescription);
				list.add(object);
			}
		}
		return list;
	}

	/**
	 * 得到cell中值
	 * 
	 * @param cell
	 *            Cell
	 * @return cell中值
	 */
	public static String getCellValue(Cell cell) {
		// A null cell, or a cell of any type not handled below (formula, blank, error), yields ""
		// rather than null.
		String objValue = "";
		Object value = null;
		if (cell != null) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				// Numeric cells with a date format return a Date, rendered through Date.toString.
				// Other numbers return a Double, so whole numbers keep a ".0" suffix.
				if (DateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue();
				} else {
					value = cell.getNumericCellValue();
				}
				break;
			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = cell.getBooleanCellValue();
				break;
			default:
			}
		}

		if (value != null) {
			// Surrounding whitespace is trimmed for every type, so a cell holding only spaces also
			// gives "".
			objValue = value.toString().trim();
		}
		return objValue;
	}

	/**
	 * 根据code查询服务器信息
	 */
	public void queryTaskAgentServerByCode() {
		try {
			
			String agentCode = req.getReqDataStr("agentCode");
			
			// The matching record's children are moved into the response by removeContent; any
			// exception, including one from a missing record, produces the failure fields.
			Element ele = taskAgentServerDao.queryTaskAgentServerByCode(
					commonDao, agentCode);
			
			// 将查询结果返回
			req.addRspData(ele.removeContent());
			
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

	/**
	 * 修改服务器配置
	 */
	public void updateTaskAgentServer() {
		try {
			// All fields, port and concurrency included, go to the DAO as request strings without
			// parsing. createDate is not set, so an update leaves the creation time alone.
			String agentCode = req.getReqDataStr("agentCode");
			String agentName = req.getReqDataStr("agentName");
			String agentIp = req.getReqDataStr("agentIp");
			String mappingIp = req.getReqDataStr("mappingIp");
			String agentPort = req.getReqDataStr("agentPort");
			String concurrencyCount = req.getReqDataStr("concurrencyCount");
			String agentStatus = req.getReqDataStr("agentStatus");
			String agentDescription = req.getReqDataStr("agentDescription");

			// 参数Map
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("agentCode", agentCode);
			paramMap.put("agentName", agentName);
			paramMap.put("agentIp", agentIp);
			paramMap.put("mappingIp", mappingIp);
			paramMap.put("agentPort", agentPort);
			paramMap.put("concurrencyCount", concurrencyCount);
			paramMap.put("agentStatus", agentStatus);
			paramMap.put("agentDescription", agentDescription);
			taskAgentServerDao.updateTaskAgentServer(commonDao, paramMap);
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

	/**
	 * 根据 code 删除服务器信息
	 */
	public void deleteTaskAgentServer() {
		try {
			// Codes are deleted one at a time. If one deletion throws, earlier ones have already
			// been issued, yet the response still reports failure.
			List<String> agentCodes = req.getReqDataTexts("agentCode");
			for (String agentCode : agentCodes) {
				taskAgentServerDao.deleteTaskAgentServer(commonDao, agentCode);
			}
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功");
			// On success the navTabId names the list tab, so the client can refresh the list.
			req.addRspData("navTabId", "agentServerList");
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
	 * 测试服务器连通性，多个服务器
	 */
	public void testConnectServerList() throws JDOMException {
		// This method has no catch, so a JDOMException or any runtime error from the DAO or remote
		// service propagates to the caller.
		List<?> agentCodeList = req.getReqDataTexts("agentCode");
		List<CaBatTaskAgentServer> serverList = new ArrayList<CaBatTaskAgentServer>();
		StringBuffer resultInfo = new StringBuffer();
		TaskFlowRemoteService remoteService = new TaskFlowRemoteService(
				commonDao);
		boolean succ = true;
		for (int i = 0; i < agentCodeList.size(); i++) {
			String code = (String) agentCodeList.get(i);
			CaBatTaskAgentServer agentServer = taskAgentServerDao
					.queryAgentServerByCode(commonDao, code);
			// Codes with no matching record are dropped without mention in the result message.
			if (agentServer != null)
				serverList.add(agentServer);
		}
		for (CaBatTaskAgentServer server : serverList) {
			String agentIp = server.getAgentIp();
			String mappingIp = server.getMappingIp();
			// A non-empty mapping IP replaces the agent IP for the check, though the message below
			// still shows agentIp.
			if (!StringUtil.isNullOrEmpty(mappingIp)) {
				agentIp = mappingIp;
			}
			int status = remoteService.serverConnectTest(agentIp,
					server.getAgentPort());
			// Only status 0 counts as connected; any other value marks the whole batch as failed.
			if (status == 0) {
				resultInfo.append("服务器：" + server.getAgentName() + "("
						+ server.getAgentIp() + ":" + server.getAgentPort()
						+ ")连接成功.");
			} else {
				resultInfo.append("服务器：" + server.getAgentName() + "("
						+ server.getAgentIp() + ":" + server.getAgentPort()
						+ ")连接失败.");
				succ = false;
			}
		}

		// With no codes, or none found, succ stays true and the reply is 200 with an empty
		// message.
		req.addRspData("retCode", succ ? "200" : "300");
		req.addRspData("retMessage", resultInfo.toString());
	}

	/**
	 * 测试服务器连通性
	 */
	public void testConnectServer() throws JDOMException {
		String agentIp = req.getReqDataStr("agentIp"); // 服务器Ip
		String mappingIp = req.getReqDataStr("mappingIp"); // 服务器映射Ip
		String agentPort = req.getReqDataStr("agentPort"); // 服务器端口
		// As in the batch test, a non-empty mapping IP is tried instead of the agent IP.
		if (!StringUtil.isNullOrEmpty(mappingIp)) {
			agentIp = mappingIp;
		}
		// The raw status number is returned under "code", with no retCode or message. A missing or
		// non-numeric port makes Integer.valueOf throw, and that exception leaves the method.
		req.addRspData(
				"code",
				""
						+ new TaskFlowRemoteService(commonDao).serverConnectTest(
								agentIp, Integer.valueOf(agentPort)));
	}
}
