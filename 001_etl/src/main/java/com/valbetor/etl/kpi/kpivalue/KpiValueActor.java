/*
 * Runs the request actions for manually entered KPI values: paged querying, export, single and
 * batch delete, edit, add, template download, and import from Excel or zipped Excel files. Every
 * action reads its inputs from the inherited req, calls named SQL statements through commonDao
 * using the ns prefix, and writes retCode, retMessage or flag fields back into the response.
 * importKpiValue sends xls/xlsx uploads to importExcelData and zip uploads to readZip, which
 * extracts each entry and calls importExcelData once per entry. importExcelData relies on
 * getCellValue, checkDate, getKpicode and checkTime, and addKpiValue also calls checkTime.
 * Database writes run between beginTransaction and commitTransaction, and the catch blocks roll
 * back.
 */
package com.valbetor.etl.kpi.kpivalue;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.etl.kpicalc.entity.PcmcDept;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.funcpub.privilege.provider.DepartmentPrivilegeServiceProvider;
import com.valbetor.funcpub.util.DeptUserAreaUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 类名称：KpiValueActor 类描述：手工指标录入
 */
public class KpiValueActor extends Actor {
	/**
	 * Days allowed per month, indexed by month number, so index 0 is never read. February allows
	 * 29 here, and checkDate rejects 29 February in non-leap years with a separate test.
	 */
	private static final int[] maxDay = { 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public KpiValueActor() {

	};

	/**
	 * Sets the inherited commonDao so the actions can run against a DAO supplied by the caller.
	 */
	public KpiValueActor(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * Namespace prefix joined to each statement id, e.g. ns + "addKpiValue". getAllCount is the
	 * one place that uses an unprefixed id.
	 */
	private String ns = "com.valbetor.etl.mybatis.public.kpiValue.";

	private void commonDaoRollBack() {
		commonDao.rollBack();
	}

	/**
	 * 校验日期合法性的方法
	 * 
	 * @param checkedDateStr
	 * @return
	 */
	public boolean checkDate(String checkedDateStr) {
		// Dashes are removed first, so "2024-02-29" is checked as "20240229". After that only
		// lengths 8 (date) and 14 (date plus HHmmss) are accepted. Fields are cut by position and
		// parsed with Integer.parseInt, so a non-digit character throws NumberFormatException
		// instead of returning false.
		checkedDateStr = checkedDateStr.replaceAll("\\-", "");
		if (null == checkedDateStr || checkedDateStr.equals("")
				|| (checkedDateStr.length() != 8 && checkedDateStr.length() != 14)) {
			return false;
		}
		int year = Integer.parseInt(checkedDateStr.substring(0, 4).trim()); // 对输入的日期进行分割得到 年
		if (year < 1900) {
			return false;
		}

		int month = Integer.parseInt(checkedDateStr.substring(4, 6).trim()); // 对输入的日期进行分割得到
																				// 月
		if (month < 1 || month > 12) {
			return false;
		}

		int day = Integer.parseInt(checkedDateStr.substring(6, 8).trim()); // 对输入的日期进行分割得到 日
		// A day of zero, or a day above the month's maxDay entry, fails. For example, 31 in month
		// 4 fails because maxDay[4] is 30.
		if (day > maxDay[month] || day == 0) {
			return false;

		}

		// The condition reduces to "year not divisible by 4, or divisible by 100 but not by 400".
		// For 1900 both halves are true, so 29 February is rejected. For 2000 the second half is
		// false, so it is accepted. For 2024 the first half is false, so it is accepted.
		if (day == 29 && month == 2 && (year % 4 != 0 || year % 100 == 0) && (year % 4 != 0 || year % 400 != 0)) {
			return false;
		}

		// Time fields are checked only for the 14-character form. Because parseInt cannot yield a
		// negative from two digits, the lower bounds are never hit here.
		if (checkedDateStr.length() == 14) {
			int hour = Integer.parseInt(checkedDateStr.substring(8, 10));
			if (hour > 23 || hour < 0) {
				return false;
			}

			int miniute = Integer.parseInt(checkedDateStr.substring(10, 12));
			if (miniute > 59 || miniute < 0) {
				return false;
			}

			int second = Integer.parseInt(checkedDateStr.substring(12, 14));
			if (second > 59 || second < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 从excel中导入手工指标
	 */
	public void importKpiValue() {
		// The file is loaded by the numeric fileid attribute of the kpiValue_excel child element
		// in the request. Any exception from parsing or import rolls back commonDao and reports
		// "导入失败".
		try {
			req.getReqDataStr("kpiflag");
			String fileid = this.req.getReqData().getChild("kpiValue_excel").getAttributeValue("fileid");
			BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
			InputStream is = file.getFileDataAsStream();

			String fileStr = file.getFileExt();
			// Only the extension stored with the uploaded file is checked, not the content. Any
			// other extension returns retCode 300 before a workbook is opened.
			if (!(fileStr.equals("xls") || fileStr.equals("xlsx") || fileStr.equals("zip"))) { // 只支持xls、xlsx和zip文件
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "请选择格式为.xls或者.xlsx或者.zip的文件导入!");
				return;
			}

			 
			Workbook wbs = null; // 读取excel文件
			if (fileStr.equals("xls")) {
				wbs = new HSSFWorkbook(is); // 读取97-2003版excel文件(.xls)
				importExcelData(wbs);
			} else if (fileStr.equals("xlsx")) {
				wbs = new XSSFWorkbook(is); // 读取2007版excel文件(.xlsx)
				importExcelData(wbs);
			}
			else if(fileStr.equals("zip")){
				// A fresh stream is requested from the file for the zip path. The stream opened
				// earlier is used only by the Excel branches.
				readZip(commonDao,file.getFileDataAsStream());
			}

		} catch (Exception e) {
			commonDao.rollBack();
			e.printStackTrace();
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "导入失败!");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * 读取上传的excel文件的第一个sheet，将其转为二维列表返回。
	 * 
	 * @param tableFile
	 *            BIMIS文件
	 */
	public List<List<Object>> readExcel(BimisFile tableFile) throws Exception {
		// Returns the first sheet as rows of cell values. A workbook is built only for "xls" or
		// "xlsx", so any other extension leaves workbook null, and getSheetAt then throws.
		InputStream is = tableFile.getFileDataAsStream();
		String fileStr = tableFile.getFileExt();

		Workbook workbook = null;
		if (fileStr.equals("xls")) {
			workbook = new HSSFWorkbook(is); // 读取97-2003版excel文件(.xls)
		} else if (fileStr.equals("xlsx")) {
			workbook = new XSSFWorkbook(is); // 读取2007版excel文件(.xlsx)
		}
		List<List<Object>> list = new ArrayList<List<Object>>();
		Sheet sheet = workbook.getSheetAt(0);

		Object value = null;// 变量类型

			Row row = null;// 行

			Cell cell = null;// 列
			for (int i = sheet.getFirstRowNum(); i < sheet.getPhysicalNumberOfRows(); i++) {// 行轮循环
				row = sheet.getRow(i);
				if (row != null) {
					List<Object> linked = new ArrayList<Object>();
					// getLastCellNum is one past the last used column, so j covers every column
					// index up to it.
					for (int j = 0; j < row.getLastCellNum(); j++) {// 列轮循环
						cell = row.getCell(j);
						// A missing cell is created as a string cell, so the column still gets an
						// entry and later columns keep their positions in the row list.
						if (cell == null) {
							cell = row.createCell(j);
							cell.setCellType(Cell.CELL_TYPE_STRING);
						}

						// The formatters are created again for every cell. Only df, nf and sdf1
						// are used in the switch below.
						DecimalFormat df = new DecimalFormat("0");// 格式化 number String
																	// 字符
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 日期格式化
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");// 日期格式化
						DecimalFormat nf = new DecimalFormat("0.00");// 格式化数字
						switch (cell.getCellType()) {
						case Cell.CELL_TYPE_STRING:
							value = cell.getStringCellValue();
							break;
						case Cell.CELL_TYPE_BOOLEAN:
							value = cell.getBooleanCellValue();
							break;
						case Cell.CELL_TYPE_NUMERIC:
							// A text format "@" gives the number with no decimals. A format string
							// equal to "Generl" gives two decimals. A date format gives
							// yyyy-MM-dd.
							if ("@".equals(cell.getCellStyle().getDataFormatString())) {
								value = df.format(cell.getNumericCellValue());
							} else if ("Generl".equals(cell.getCellStyle().getDataFormatString())) {
								value = nf.format(cell.getNumericCellValue());
							} else if (DateUtil.isCellDateFormatted(cell)) {
								value = sdf1.format(cell.getDateCellValue());
							} else {
								// The number is rounded to a long and compared with the cell's
								// text. 3.0 rounds to 3 and "3.0" equals 3.0, so a Long 3 is
								// stored. 3.25 rounds to 3, and 3.0 differs from 3.25, so the
								// Double 3.25 is stored.
								String str = cell.toString();
								long longVal = Math.round(cell.getNumericCellValue());
								if (Double.parseDouble(longVal + ".0") == Double.parseDouble(str)) {
									value = longVal;
								} else {
									value = Double.parseDouble(str);
								}
							}
							break;
						case Cell.CELL_TYPE_BLANK:
							value = "";
							break;
						default:
							value = cell.toString();
						}

						if (value.equals("")) {
							value = "";
						}
						// value was set by every switch branch above, so each column adds one
						// entry to the row list.
						if (null != value) {
							linked.add(value);
						}
					}
					list.add(linked);
				}
			}
		
		return list;
	}


	/**
	 * Builds the query filters from the request, adds role and department scope for the current
	 * user, and returns one page of the matching KPI values. paType defaults to "10" (by
	 * department). "20" queries with department ids instead of codes. Any other value adds nothing
	 * to the response.
	 */
	@SuppressWarnings("unchecked")
	/**
	 * 手工指标查询
	 */
	 public void queryKpiValuePage() {
        try {
            List<String> roleList = new ArrayList<String>();
            String kpiCode = this.req.getReqDataStr("kpiCode");
            String paType = this.req.getReqDataStr("paType");
            String startDate1 = this.req.getReqDataStr("startDate1");
            String startDate2 = this.req.getReqDataStr("startDate2");
            String endDate1 = this.req.getReqDataStr("endDate1");
            String endDate2 = this.req.getReqDataStr("endDate2");
            
            // pageNum is optional. When present it must parse as an integer, or the whole query
            // ends in the catch block.
            String pageNo = this.req.getReqDataStr("pageNum");
            if(pageNo != null && !"".equals(pageNo)){
            	this.req.setReqPageNo(Integer.parseInt(pageNo));
            }
            
            if (StringUtil.isNullOrEmpty(paType)) {
                paType = "10";
            }
            String switchrole = "0";
            // The switchrole system parameter stays "0" unless it is configured with a non-empty
            // value.
            Map paraMap = ParameterService.getParaDataObj("switchrole");
            if (paraMap != null && !paraMap.isEmpty()) {
                SysParam para = (SysParam) paraMap.get("switchrole");
                if (para != null && !StringUtil.isNullOrEmpty(para.getParaValue())) {
                    switchrole = para.getParaValue();
                }
            }

            List<Long> roleLists = UserAuthenticator.currentAuthenticator().getUser().getRoleList();
            long i = 1L;
            // With switchrole "1" and no role id 1 among the user's roles, only the default role
            // is used for filtering. Otherwise every role the user holds is used. Each id is
            // wrapped in dots, so role 5 becomes ".5.".
            if ("1".equals(switchrole) && !roleLists.contains(i)) {
                String roleId = UserAuthenticator.currentAuthenticator().getUser().getDefaultrole();
                roleList.add("."+roleId+".");
            } else {
                for(Long roleId : roleLists){
                    roleList.add("."+roleId+".");
                };
            }
            
            HashMap<String, Object> param = new HashMap<String, Object>();
            // The role filter is left out only when ".1." is in the list, which lets a role-1 user
            // see rows regardless of role.
            if (!roleList.contains(".1.")) { // 非管理员按角色过滤
                param.put("roleList", roleList);
            }

            param.put("kpiCode", kpiCode);
            param.put("paType", paType);
            // Each date bound is converted with the yyyy-MM-dd pattern and may be empty in the
            // request.
            param.put("startDate1", DatetimeUtil.changeToDate(startDate1, "yyyy-MM-dd"));
            param.put("startDate2", DatetimeUtil.changeToDate(startDate2, "yyyy-MM-dd"));
            param.put("endDate1", DatetimeUtil.changeToDate(endDate1, "yyyy-MM-dd"));
            param.put("endDate2", DatetimeUtil.changeToDate(endDate2, "yyyy-MM-dd"));
            param.put("userId", UserAuthenticator.currentAuthenticator().getUser().getUserID());
            Element kpivalue = null;

            String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode(); // 法人code
            if (paType.equals("10")) {
                OrgService org = new OrgService();
                String userCode = UserAuthenticator.currentAuthenticator().getUserCode(); // 得到用户code
                PcmcDept deptInfo = org.getDeptCodeByUserId(UserAuthenticator.currentAuthenticator().getUserID());
                String currentDeptCode = ""; // 当前登录用户所属部门
                if (deptInfo != null) {
                    currentDeptCode = deptInfo.getDeptcode();
                }

                DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider(); // 得到当前机构授权过来的粒度权限
                List<String> deptCodes = provider.queryGrantedPrivilegeData(); // 得到所有权限粒度的机构
                // The user's own department is always added to the granted list, so the scope is
                // never empty. When the user has no department, an empty code is added instead.
                if (!deptCodes.contains(currentDeptCode)) {
                    deptCodes.add(currentDeptCode);
                }
				
				// splitSqlInStr returns chunks of at most 800 codes. Each chunk is then split at
				// commas, and one character is trimmed from both ends of every piece, e.g.
				// "'A01','A02'" becomes ["A01","A02"]. Each resulting array is one group in
				// orgNos.
				deptCodes  = OrgService.splitSqlInStr(deptCodes,800,true,true);
                String  deptCodePass = "";
				List<String []> deptCodeCol = new ArrayList<String []>();
				int count=0;
				if(deptCodes!=null){
					for(String plus:deptCodes){
						String[] deptCodePass2 = plus.split(",");
						deptCodePass2 = plus.split(",");
						String[] deptCodePass3 = new String[deptCodePass2.length];
						for (int j =0;j<deptCodePass2.length;j++) {
							//去除code前后的单引号
							deptCodePass3[j] = deptCodePass2[j].substring(1,deptCodePass2[j].length()-1);
						}
						deptCodeCol.add(deptCodePass3);
						count++;
					}
				}
                
                for (int j =0;j<deptCodeCol.size();j++) {
                	// Prints each group's array reference to standard output. The group contents
                	// are not printed.
                	System.out.println(deptCodeCol.get(j).toString());
                	
				}
                
				param.put("orgNos", deptCodeCol);
                param.put("corpCode", corpCode);
                // The statement id ends in "listPage", and the page info from req is passed with
                // it. The removed child elements of the result become the response rows.
                kpivalue = this.commonDao.queryByNamedSqlWithPage(ns + "queryInputKpiValueForOrglistPage", this.req.getReqPageInfo(), param);
                this.req.addRspData(kpivalue.removeContent());
            } else if (paType.equals("20")) {
                OrgService org = new OrgService();
                String userCode = UserAuthenticator.currentAuthenticator().getUserCode(); // 得到用户code
                PcmcDept deptInfo = org.getDeptCodeByUserId(UserAuthenticator.currentAuthenticator().getUserID());
                String currentDeptCode = ""; // 当前登录用户所属部门
                if (deptInfo != null) {
                    currentDeptCode = deptInfo.getDeptcode();
                }

                DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider(); // 得到当前机构授权过来的粒度权限
                List<String> deptCodes = provider.queryGrantedPrivilegeData(); // 得到所有权限粒度的机构
                if (!deptCodes.contains(currentDeptCode)) {
                    deptCodes.add(currentDeptCode);
                }
                
                 deptCodes  = OrgService.splitSqlInStr(deptCodes,800,true,true);
                // The "20" branch builds the same chunked code list but converts it to department
                // ids via getDeptIdsByCodes and filters with orgIds.
                List<Integer> deptids = org.getDeptIdsByCodes(deptCodes);
                param.put("orgIds", deptids);
                param.put("corpCode", corpCode);
                
                kpivalue = this.commonDao.queryByNamedSqlWithPage(ns + "queryInputKpiValueForManagerlistPage", this.req.getReqPageInfo(), param);
                this.req.addRspData(kpivalue.removeContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 手工指标导出
	 */
	public void kpiValue_export() {
		// Runs the export statement with an empty parameter map, so every row it selects goes into
		// a single sheet. ExcelUtil writes the sheet to a file that is returned under the fixed
		// download name. On failure only errMsg "error" is set.
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
            Element element1 = this.commonDao.queryByNamedSql(
                    ns + "queryInputKpiValueForManagerlistPage2",
                    param);
            
            List<List<Element>> list = new ArrayList<List<Element>>();
            list.add(new ArrayList<Element>());
            list.get(0).add(element1); // 默认只有一个sheet
		
			String filePath = ExcelUtil.exportExcel(list,null,"kpiValueExport","kpiValueExport");
			String fileName = "手工指标维护.xls";
			this.req.addRspFilePathName(filePath, fileName);

		} catch (Exception e) {
			try {
				this.req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();

		}
	}

	/**
	 * Runs a count statement by its plain id, without the ns prefix. Unboxing the Integer result
	 * throws if the statement returns null.
	 */
	@SuppressWarnings("unchecked")
	private int getAllCount(Map<String, String> map) {
		Integer count = (Integer) commonDao.getSqlSession().selectOne("queryKpiValuelistPageCount", map);
		return count;
	}

	/**
	 * 删除手工指标录入数据
	 */
	@SuppressWarnings("unchecked")
	public void deleteKpiValues() {
		// Deletes one record by INPUT_ID inside a transaction. A result of zero or more counts as
		// success, so deleting a missing id still reports "删除成功". An empty id skips the database
		// and reports failure. flag and returnMsg are always written, even after an exception.
		String returnMsg = "";
		String flag = "true";
		try {

			String INPUT_ID = this.req.getReqDataStr("INPUT_ID");
			HashMap<String, String> deleteMap = new HashMap<String, String>();
			this.commonDao.beginTransaction();
			if (null != INPUT_ID && !"".equals(INPUT_ID)) {
				deleteMap.put("INPUT_ID", INPUT_ID);
				int result = this.commonDao.deleteByNamedSql(ns + "kpi_excelvalue_deleteById", deleteMap);

				if (result >= 0) {
					deleteMap.clear();
					result = 0;
					returnMsg = "删除成功";
				} else {
					this.commonDaoRollBack();
					returnMsg = "删除失败";
					flag = "false";
				}
				this.commonDao.commitTransaction();

			} else {
				returnMsg = "删除失败，主指标编号不能为空";
				flag = "false";
			}
		} catch (Exception e) {
			e.printStackTrace();

			this.commonDaoRollBack();
			returnMsg = "删除失败";
			flag = "false";
		}

		try {
			this.req.addRspData("returnMsg", returnMsg);
			this.req.addRspData("flag", flag);
		} catch (JDOMException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 批量删除手工指标数据
	 */
	@SuppressWarnings("unchecked")
	public void deleteBatchKpiValues() {
		// Deletes each id in a comma-separated list, reusing one parameter map. An empty input
		// returns before the transaction and writes no response fields.
		String returnMsg = "";
		String flag = "true";
		try {

			String taskCodes = this.req.getReqDataStr("inputIds"); // 要删除的任务
			if (StringUtil.isObjNullOrEmpty(taskCodes)) {
				return;
			}
			String[] codes = taskCodes.split(",");

			if (null == codes || codes.length == 0) {
				return;
			}
			HashMap<String, String> deleteMap = new HashMap<String, String>();
			this.commonDao.beginTransaction();
			for (String code : codes) {
				deleteMap.put("INPUT_ID", code);
				int result = this.commonDao.deleteByNamedSql(ns + "kpi_excelvalue_deleteById", deleteMap);

				// A negative count from any single delete rolls back and sets flag to "false". The
				// loop still continues through the remaining ids.
				if (result >= 0) {
					deleteMap.clear();
					result = 0;
					returnMsg = "删除成功";
				} else {
					this.commonDaoRollBack();
					returnMsg = "删除失败";
					flag = "false";
				}
			}

			// The commit happens only when no delete reported a negative count. flag is only ever
			// assigned the literals "true" and "false".
			if (flag == "true") {
				this.commonDao.commitTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

			this.commonDaoRollBack();
			returnMsg = "删除失败";
			flag = "false";
		}

		try {
			this.req.addRspData("returnMsg", returnMsg);
			this.req.addRspData("flag", flag);
		} catch (JDOMException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查看指标录入详情
	 */

	public void getKpiValuePara() {
		// Reads one record by the request's inputid with the queryInputKpiValuelistPage statement
		// and returns its rows. Errors are only printed.
		try {
			String INPUT_ID = this.req.getReqDataStr("inputid");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("inputid", INPUT_ID);
			Element kpivalue = commonDao.queryByNamedSql(this.ns + "queryInputKpiValuelistPage", hashMap);
			this.req.addRspData(kpivalue.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询符合条件的考核指标
	 */
	@SuppressWarnings("unchecked")
	public void queryKpiCodeName() {
		// Lists the KPIs for the user's area as two parallel comma-joined strings. For example,
		// rows K1/Alpha and K2/Beta give nodeId "K1,K2" and nodeName "Alpha,Beta".
		try {

			HashMap<String, Object> param = new HashMap<String, Object>();
			String nodeId = "";
			String nodeName = "";
			HashMap<String, Object> queryMap = new HashMap<String, Object>();
			String AREA_NO = UserAuthenticator.currentAuthenticator().getUser().getAreano();
			queryMap.put("areaNo", AREA_NO);
			List<Object> kpiCodeList = this.commonDao.queryByNamedSqlForList(this.ns + "query_kpicode_check", queryMap);

			for (int i = 0; i < kpiCodeList.size(); i++) {

				// param points at the row map returned by the query, so clear() empties that row
				// map after its values are read.
				param = (HashMap<String, Object>) kpiCodeList.get(i);
				nodeId += param.get("kpiCode").toString() + ",";
				nodeName += param.get("kpiName").toString() + ",";
				param.clear();
			}
			// Removes the trailing comma from both strings. With no rows, both stay empty.
			if (!"".equals(nodeId) && null != nodeId) {
				nodeId = nodeId.substring(0, nodeId.length() - 1);
				nodeName = nodeName.substring(0, nodeName.length() - 1);
			}

			this.req.addRspData("nodeId", nodeId);
			this.req.addRspData("nodeName", nodeName);

		} catch (Exception e) {
			this.catchException(e);
		}
	}

	/**
	 * 查询符合条件的机构号名称 和客户经理名称
	 */
	@SuppressWarnings("unchecked")
	public void queryObjNoName() {
		// With kpiValueTypeId "10", the departments visible to the user are listed from
		// resccd/rescna. Any other value lists users from userCode/userName. Both queries take the
		// user id string as their only parameter. A missing kpiValueTypeId throws before any query
		// and is passed to catchException.
		try {
			String kpiValueTypeId = this.req.getReqDataStr("kpiValueTypeId");
			String userID = String.valueOf(this.req.getUserID());
			HashMap<String, Object> param = new HashMap<String, Object>();
			String nodeId = "";
			String nodeName = "";
			List<Object> objList = new ArrayList<Object>();
			if (kpiValueTypeId.equals("10")) {
				objList = this.commonDao.queryByNamedSqlForList(this.ns + "query_org_check", userID);
				for (int i = 0; i < objList.size(); i++) {

					param = (HashMap<String, Object>) objList.get(i);
					nodeId += param.get("resccd").toString() + ",";
					nodeName += param.get("rescna").toString() + ",";
					param.clear();
				}
			} else {
				objList = this.commonDao.queryByNamedSqlForList(this.ns + "query_user_check", userID);
				for (int i = 0; i < objList.size(); i++) {

					param = (HashMap<String, Object>) objList.get(i);
					nodeId += param.get("userCode").toString() + ",";
					nodeName += param.get("userName").toString() + ",";
					param.clear();
				}
			}
			if (!"".equals(nodeId) && null != nodeId) {
				nodeId = nodeId.substring(0, nodeId.length() - 1);
				nodeName = nodeName.substring(0, nodeName.length() - 1);
			}

			this.req.addRspData("nodeId", nodeId);
			this.req.addRspData("nodeName", nodeName);

		} catch (Exception e) {
			this.catchException(e);
		}

	}

	/**
	 * 查询所属地区名称
	 */
	@SuppressWarnings("unchecked")
	public void queryAreaCodeName() {
		// Lists the areas linked to the user id as parallel comma-joined area_no and area_name
		// strings. The trailing comma is trimmed the same way as in queryKpiCodeName.
		try {
			String userID = String.valueOf(this.req.getUserID());
			HashMap<String, Object> param = new HashMap<String, Object>();
			HashMap<String, Object> queryMap = new HashMap<String, Object>();

			String nodeId = "";
			String nodeName = "";
			queryMap.put("userId", userID);
			List<Object> areaList = this.commonDao.queryByNamedSqlForList(this.ns + "query_Areacode_check", queryMap);
			for (int i = 0; i < areaList.size(); i++) {
				param = (HashMap<String, Object>) areaList.get(i);
				nodeId = nodeId + param.get("area_no").toString() + ",";
				nodeName += param.get("area_name").toString() + ",";
				param.clear();
			}
			if (!"".equals(nodeId) && null != nodeId) {
				nodeId = nodeId.substring(0, nodeId.length() - 1);
				nodeName = nodeName.substring(0, nodeName.length() - 1);
			}

			this.req.addRspData("nodeId", nodeId);
			this.req.addRspData("nodeName", nodeName);

		} catch (Exception e) {
			this.catchException(e);
		}
	}

	/**
	 * Sets one new value on every record in the comma-separated inputid list with a single
	 * updateKpiValue statement. It also stamps the current time, the operator code, and the
	 * operator's department code, which is found in two steps: user code to deptid, then deptid to
	 * deptcode.
	 */
	public void updateKpiValue() {
		try {
			String inputid = this.req.getReqDataStr("inputid");
			String kpivalue = this.req.getReqDataStr("kpivalue");
			DatetimeUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
			String operator = this.req.getUserCD();

			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("usercode", operator);
			String deptid = DeptUserAreaUtil.getUserInfo("deptid", param);

			param.clear();
			param.put("deptid", deptid);
			String orgno = DeptUserAreaUtil.getDeptInfo("deptcode", param);

			List<String> list = new ArrayList<String>();
			// An empty or missing inputid leaves the list empty, so the statement receives an
			// empty id list.
			if (inputid != null && inputid != "") {
				String[] inputids = inputid.split(",");
				for (int i = 0; i < inputids.length; i++) {
					list.add(inputids[i]);
				}
			}

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("inputid", list);
			hashMap.put("kpivalue", kpivalue);
			hashMap.put("createtime", new Date());
			hashMap.put("operator", operator);
			hashMap.put("orgno", orgno);
			this.commonDao.updateByNamedSql(ns + "updateKpiValue", hashMap);

			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", " 修改成功");
			this.req.addRspData("callbackType", "closeCurrent");
			this.req.addRspData("navTabId", "");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				this.req.addRspData("retCode", "300");
				// The failure message sent back is the exception's toString, not a fixed text.
				this.req.addRspData("retMessage", e.toString());
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 增加指标录入
	 */
	public void initAddKpiValue() {
		// Copies the request's kpivalue.kpiValueTypeId into request data under kpiflag, the same
		// key that importKpiValue and importExcelData read.
		try{
			String kpiValueType = req.getReqDataStr("kpivalue.kpiValueTypeId");
			this.req.addReqData("kpiflag", kpiValueType);
		}
		catch(Exception e){
			this.catchException(e);
		}
	}

	/**
	 * Adds one KPI value. objno is the department code for patype "10" or the user code for "20",
	 * and stays empty for anything else. The date order is checked first, then overlap through
	 * checkTime, then the row is written. orgno is the operator's department id, and areano is
	 * filled from the user's corp code.
	 */
	@SuppressWarnings("unchecked")
	public void addKpiValue() {
		try {
			String kpicode = this.req.getReqDataStr("kpicode");
			String kpivalue = this.req.getReqDataStr("kpivalue");
			String patype = this.req.getReqDataStr("patype");
			String deptcode = this.req.getReqDataStr("deptcode");
			String usercode = this.req.getReqDataStr("usercode");
			String startdate = this.req.getReqDataStr("startdate");
			String enddate = this.req.getReqDataStr("enddate");

			Date createtime = DatetimeUtil.getCurrentDate();
			String operator = this.req.getUserCD();

			String orgno = String.valueOf(UserAuthenticator.currentAuthenticator().getUser().getDeptid());
			String objno = "";
			String areano = "";
			HashMap<String, Object> param = new HashMap<String, Object>();
			if (patype.equals("10")) {
				objno = deptcode;
				param.clear();
				param.put("deptcode", deptcode);
			} else if (patype.equals("20")) {
				objno = usercode;
				param.clear();
				param.put("usercode", usercode);
				String deptid2 = DeptUserAreaUtil.getUserInfo("deptid", param);
				param.clear();
				param.put("deptid", deptid2);
			}

			// 判断生效日期是否大于失效日期
			Date sdate = ConcurrenceDateTools.parse(startdate, "yyyy-MM-dd");
			Date edate = ConcurrenceDateTools.parse(enddate, "yyyy-MM-dd");

			// Equal start and end dates pass this check. Only an end date before the start date is
			// rejected.
			if (sdate.after(edate)) {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "失效日期不能再生效日期之前!!");
				return;
			}
			boolean result = checkTime(kpicode, objno, patype, startdate, enddate);
			if (!result) {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "生效日期、失效日期不能交叉!");
				return;
			} else {
				// The new record id comes from the pi_org_input sequence and is allocated only
				// after every check has passed.
				String inputid = String.valueOf(DBOprProxy.getNextSequenceNumber("pi_org_input")); // 自定义inputid

				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("inputid", inputid);
				hashMap.put("objno", objno);
				hashMap.put("kpicode", kpicode);
				hashMap.put("kpivalue", kpivalue);
				hashMap.put("createtime", createtime);
				hashMap.put("operator", operator);
				hashMap.put("orgno", orgno);
				hashMap.put("startdate", sdate);
				hashMap.put("enddate", edate);
				hashMap.put("areano", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
				hashMap.put("patype", patype);
				hashMap.put("status", "1");
				commonDao.beginTransaction();
				// delKpiValue runs before addKpiValue on the same map inside one transaction. Any
				// exception rolls both back in the catch block.
				this.commonDao.updateByNamedSql(ns + "delKpiValue", hashMap);
				this.commonDao.insertByNamedSql(ns + "addKpiValue", hashMap);
				commonDao.commitTransaction();

				this.req.addRspData("retCode", "200");
				this.req.addRspData("retMessage", " 添加成功");
				this.req.addRspData("callbackType", "closeCurrent");
				this.req.addRspData("navTabId", "");

			}

		} catch (Exception e) {
			e.printStackTrace();
			this.commonDaoRollBack();
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", e.toString());
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * 根据指标编号和人员\机构号判断是否已经存在
	 */
	public void selectKpiValue() {

		// Checks for existing values for one department or user and KPI pair by running
		// checkKpiValue, and returns the matching rows to the caller.
		Element elements = null;

		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			String org_no = this.req.getReqDataStr("org_no");
			String kpi_no = this.req.getReqDataStr("kpi_no");
			params.put("org_no", org_no);
			params.put("kpi_no", kpi_no);
			elements = this.commonDao.queryByNamedSql(ns + "checkKpiValue", params);
			this.req.addRspData(elements.removeContent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a KPI code by exact name within the current user's area and takes the first row's
	 * kpicode. No match or a BimisException gives "", and callers treat "" as "not found".
	 */
	private String getKpicode(String kpiname) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("kpiname", kpiname);
		hashMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getAreano());
		String result = "";
		try {
			List<Element> list = commonDao.queryByNamedSql(this.ns + "getKpicodeByKpiname", hashMap)
					.removeContent();
			if (list != null && list.size() > 0) {
				
				result = (String) list.get(0).getChildTextTrim("kpicode");
			}
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return result;
	}
	
/**
 * 下载机构、人员手工指标导入模板
 */
public void exportExcelTemplte(){
	// Sends one of three fixed templates from ExcelUtil's Excel path. With flag "org", kpiflag
	// "20" picks the people template and any other kpiflag picks the department template. flag
	// "user" picks the etl_KpiImportOrgNew template. Any other flag sends an empty path and name.
	try{
	String downloadUrl = "";
	String filename = "";
	String flag = this.req.getReqDataStr("flag");
	String kpiflag = this.req.getReqDataStr("kpiflag");
	if("org".equals(flag)){
		if(kpiflag.equals("20")){
			downloadUrl = ExcelUtil.getExcelPath() + File.separator + "etl_KpiImportPeople.xls";
			// These two replaces turn both "/" and "\" into the platform separator, so a mixed
			// path like "a/b\c" ends with File.separator throughout.
			downloadUrl = downloadUrl.replace("/", "\\");
			downloadUrl = downloadUrl.replace("\\", File.separator);
			// The download name is a fixed display name plus the extension taken from the last dot
			// in the path, here ".xls".
			filename = "手工指标人员导入模板" + downloadUrl.substring(downloadUrl.lastIndexOf("."));
		}
		else{
			downloadUrl = ExcelUtil.getExcelPath() + File.separator + "etl_KpiImportOrg.xls";
			downloadUrl = downloadUrl.replace("/", "\\");
			downloadUrl = downloadUrl.replace("\\", File.separator);
			filename = "手工指标机构导入模板" + downloadUrl.substring(downloadUrl.lastIndexOf("."));	
		}
		
	}else if("user".equals(flag)){
		downloadUrl = ExcelUtil.getExcelPath() + File.separator + "etl_KpiImportOrgNew.xls";
		downloadUrl = downloadUrl.replace("/", "\\");
		downloadUrl = downloadUrl.replace("\\", File.separator);
		filename = "手工指标机构导入模板B" + downloadUrl.substring(downloadUrl.lastIndexOf("."));
	}
	
	this.req.addRspFilePathName(downloadUrl, filename);
	
}catch(Exception e){
	e.printStackTrace();
}
}	


	/**
	 * Converts a cell to trimmed text for the import. A null cell and a formula cell both give "",
	 * and a boolean gives "true" or "false".
	 */
	private String getCellValue(Cell cell) {
		String value = "";
		if (cell != null) {
			int cellType = cell.getCellType();
			switch (cellType) {

			case Cell.CELL_TYPE_BLANK:
				value = "";
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			case Cell.CELL_TYPE_FORMULA:
				value = "";
				break;
			case Cell.CELL_TYPE_NUMERIC:
				double b = cell.getNumericCellValue();
				// Numbers are cut to two decimals toward zero, not rounded: 3.14159 becomes "3.14"
				// and 2.999 becomes "2.99". toPlainString stops exponent form, so 100.0 becomes
				// "100" and not "1E+2". A value that truncates to zero, such as -0.004, becomes
				// "0".
				BigDecimal c = BigDecimal.valueOf(b).setScale(2, RoundingMode.DOWN);
				value = c.signum() == 0 ? "0" : c.stripTrailingZeros().toPlainString();
				break;
			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			default:
				value = cell.getStringCellValue();
				break;
			}

		}
		// Only one trailing ".0" is removed, so "10.0" becomes "10". Numeric values already have
		// their trailing zeros stripped above.
		if (value.endsWith(".0")) {
			value = value.substring(0, value.lastIndexOf(".0"));
		}
		return value.trim();
	}

	/**
	 * 校验生效日期、失效日期是否有交集
	 * 
	 * @param kpicode
	 *            考核指标编号
	 * @param objno
	 *            机构号或客户经理号
	 * @param patype
	 *            10机构、20人员
	 * @param sdate
	 *            生效日期
	 * @param edate
	 *            失效日期
	 * @return
	 */
	private boolean checkTime(String kpicode, String objno, String patype, String sdate, String edate) {
		// Returns true when the new range does not overlap any stored range for the same KPI,
		// object and type. Overlap is inclusive of both ends, so an existing range covering days 1
		// to 10 blocks a new range of days 10 to 20. A query or parse exception also returns
		// false, which callers report as a date conflict.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("kpicode", kpicode);
		hashMap.put("objno", objno);
		hashMap.put("patype", patype);

		try {
			Date sDate = StringUtil.asDate(sdate, "yyyy-MM-dd");
			Date eDate = StringUtil.asDate(edate, "yyyy-MM-dd");

			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> list = commonDao.queryByNamedSqlForList(this.ns + "checkTime", hashMap);
			if (null != list && list.size() > 0) {
				for (HashMap<String, Object> hashmap : list) {
					Date startDate = StringUtil.asDate(hashmap.get("startdate"), "yyyy-MM-dd");
					Date endDate = StringUtil.asDate(hashmap.get("enddate"), "yyyy-MM-dd");
					// A range identical to a stored one is rejected first. The four-way test below
					// rejects the rest, where either range has an endpoint inside the other.
					if (sDate.getTime() == startDate.getTime() && eDate.getTime() == endDate.getTime()) {
						return false;
					}
					if ((sDate.compareTo(startDate) >= 0 && sDate.compareTo(endDate) <= 0)
							|| (eDate.compareTo(startDate) >= 0 && eDate.compareTo(endDate) <= 0)
							|| (startDate.compareTo(sDate) >= 0 && startDate.compareTo(eDate) <= 0)
							|| (endDate.compareTo(sDate) >= 0 && endDate.compareTo(eDate) <= 0)) {
						return false;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

/**
 * 读取zip文件中的excel
 * @param in zip文件输入流
 * @throws Exception 
 */
	private void readZip(CommonDao commonDao2, InputStream in) throws Exception {
		// The upload is first copied to a fixed data/test.zip under the home path. Because the
		// same file name is used each time, concurrent zip imports write to the same file.
		File file = new File(FileUtil.getHomePath() + File.separator + "data" + File.separator + "test.zip");
		BufferedOutputStream bos = null;

		FileOutputStream out = new FileOutputStream(file);
		byte[] buff = new byte[1024];
		int b = 0;
		while ((b = in.read(buff)) > 0) {
			out.write(buff, 0, b);
		}
		out.flush();
		out.close();
		ZipFile zipfile = new ZipFile(file); // 实例化zip文件
		Enumeration<ZipEntry> em = zipfile.getEntries();

		String tempPath = BimisConf.getTempPath().trim();
		// tempDir is the folder that tempPath names. Appending "x" and taking the parent means
		// "/tmp/bimis/" and "/tmp/bimis" both give "/tmp/bimis".
		File tempDir = new File(tempPath + "x").getAbsoluteFile().getParentFile();
		int buffer = 1024;
		int count = 0;
		byte data[] = new byte[buffer];

		while (em.hasMoreElements()) {
			ZipEntry zipEntry = em.nextElement();
			String tempFileName = zipEntry.getName();
			File tempFile = new File(tempPath + tempFileName);
			// An entry whose canonical path resolves outside tempDir, such as "../a.xls", closes
			// the zip and throws IOException. No further entries are extracted.
			if (!isInsideFolder(tempDir, tempFile)) {
				zipfile.close();
				throw new IOException("zip entry outside of target folder: " + tempFileName);
			}
			if (zipEntry.isDirectory()) {
				continue;
			}
			// Nested entry paths get their parent folders created before the entry is written out.
			tempFile.getParentFile().mkdirs();
			in = new BufferedInputStream(zipfile.getInputStream(zipEntry));
			bos = new BufferedOutputStream(new FileOutputStream(tempFile), buffer);
			while ((count = in.read(data, 0, buffer)) != -1) {
				bos.write(data, 0, count);
			}
			bos.flush();
			bos.close();
			bos = null;

			InputStream fileIn = new FileInputStream(tempFile);

			Workbook wbs = null; // 读取excel文件
			// Only entries ending in .xls or .xlsx get a workbook. For any other file wbs stays
			// null, so importExcelData fails inside its own catch and reports "导入失败" for that
			// entry.
			if (tempFileName.endsWith(".xls")) {
				wbs = new HSSFWorkbook(fileIn); // 读取97-2003版excel文件(.xls)
			} else if (tempFileName.endsWith(".xlsx")) {
				wbs = new XSSFWorkbook(fileIn); // 读取2007版excel文件(.xlsx)
			}
			// Each entry is imported separately, with its own validation and its own transaction.
			// Earlier entries stay committed if a later one fails.
			importExcelData(wbs);
			
			fileIn.close();
			// Runs after each imported entry, removing the zip copy and the extracted file. The
			// zip stays readable through the open ZipFile.
			file.delete();
			tempFile.delete();
			}
		zipfile.close();
	}

	/**
	 * Adding a trailing separator stops prefix matches on sibling folders. With folder "/tmp/a",
	 * the target "/tmp/ab/x" fails because "/tmp/a/" is not its prefix.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return target.getCanonicalPath().startsWith(folderPath);
	}
	/**
	 * Imports the first sheet. Row 0 holds the start date in cell 1 and the end date in cell 3,
	 * and row 1 is the header. If header cell 2 contains "指标名称", each data row is object code,
	 * object name, KPI name and value. Otherwise header cells from column 2 on name the KPIs, and
	 * each row holds one object's values. All checks finish before the transaction starts. Any
	 * exception rolls back and reports "导入失败".
	 */
	@SuppressWarnings("deprecation")
	private void importExcelData(Workbook wbs){
		try{
		String kpiflag = this.req.getReqDataStr("kpiflag");
		String startdate = "";
		String enddate = "";
		String patype = "";
			if (null != kpiflag && !kpiflag.equals("")) {
				// patype is first taken from kpiflag, but both layouts later overwrite it from
				// header cell 0.
				patype = kpiflag;
			}
			String[] kpicodeArray = null; // 存放考核指标的数组
			List<String[]> excel = new ArrayList<String[]>();// 存放excel内容的二维数组
			List<String> head = null; // 表头
			Sheet sheet = wbs.getSheetAt(0); // 取第一个sheet
			int headNums = 0;
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (r == 0) { // 首行为生效日期和失效日期
					startdate = getCellValue(row.getCell(1));
					enddate = getCellValue(row.getCell(3));
				} else if (r == 1) {
					// Header cells are read from the left and stop at the first empty one, so
					// headNums counts only the leading non-empty columns.
					int cellNums = row.getPhysicalNumberOfCells();
					head = new ArrayList<String>();
					String headValue = null;
					for (int i = 0; i < cellNums; i++) {
						headValue = getCellValue(row.getCell(i));
						if (StringUtil.isNullOrEmpty(headValue)) {
							break;
						}
						head.add(headValue);
					}
					headNums = head.size();
				} else {
					// Each data row is cut to headNums columns, so any values to the right of the
					// last header cell are ignored.
					String[] strArray = new String[headNums];
					for (int i = 0; i < headNums; i++) {
						// An empty cell is skipped, leaving its slot null. In the per-column
						// layout, a null slot later is either skipped at insert or fails the value
						// check.
						if (StringUtil.isNullOrEmpty(getCellValue(row.getCell(i)))) {
							continue;
						}
						strArray[i] = getCellValue(row.getCell(i));
					}
					// Reading stops at the first row that StringUtil.isNullOrEmpty reports as
					// empty, and later rows are not read.
					if (StringUtil.isNullOrEmpty(strArray)) {
						break;
					}
					excel.add(strArray);
				}

			}
			String excelName = head.get(2);
			if (excelName.indexOf("指标名称") >= 0) {
				if (headNums < 3) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "没有配置指标名称!!");
					return;
				}
				if (headNums < 4) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "没有配置指标值!!");
					return;
				}

				if (null == startdate || "".equals(startdate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "生效日期不能为空!");
					return;
				}

				if (!this.checkDate(startdate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "生效日期格式不正确，应为yyyy-MM-dd!");
					return;
				}

				if (null == enddate || "".equals(enddate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "失效日期不能为空!");
					return;
				}

				if (!this.checkDate(enddate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "失效日期格式不正确，应为yyyy-MM-dd!");
					return;
				}

				// The date strings have already passed checkDate here. checkDate also accepts a
				// 14-character date-time form, but this parse uses only yyyy-MM-dd.
				Date sdate = ConcurrenceDateTools.parse(startdate, "yyyy-MM-dd");
				Date edate = ConcurrenceDateTools.parse(enddate, "yyyy-MM-dd");

				if (sdate.after(edate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "失效日期不能再生效日期之前!!");
					return;
				}
				String objname = head.get(0);
				// Header cell 0 decides the object type: text containing "机构" gives "10", "人员"
				// gives "20", and anything else stops the import.
				if (objname.indexOf("机构") >= 0) {
					patype = "10";
				} else if (objname.indexOf("人员") >= 0) {
					patype = "20";
				} else {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "考核对象只能是机构或人员!");
					return;
				}

				// 判断excel中是否有相同的行（机构号和指标名称都相同）
				for (int i = 0; i < excel.size() - 1; i++) {
					for (int j = i + 1; j < excel.size(); j++) {
						// Two rows count as duplicates only when both the object code in column 0
						// and the KPI name in column 2 match. Rows with an empty code are never
						// compared as equal.
						if (null != excel.get(i)[0] && !"".equals(excel.get(i)[0]) && null != excel.get(j)[0]
								&& !"".equals(excel.get(j)[0]) && excel.get(i)[0].equals(excel.get(j)[0])
								&& null != excel.get(i)[2] && !"".equals(excel.get(i)[2])
								&& excel.get(i)[2].equals(excel.get(j)[2])) {
							this.req.addRspData("retCode", "300");
							this.req.addRspData("retMessage",
									"在Excel中存在同一机构同一考核指标的重复数据:" + excel.get(i)[2]);
							return;
						}
					}
				}
				// 判断指标名称是否存在
				int index = 2;
				// index starts at 2 and is incremented before use, so the first data row (sheet
				// row index 2) is reported as row 3, matching the row number the user sees in
				// Excel.
				for (String[] row : excel) {
					index++;
					String code = row[0];
					String name = row[1];

					String kpiName = row[2];
					// The KPI name is looked up for every row, including rows whose value is
					// empty, so an unknown name stops the import even when that row would not be
					// inserted.
					String Code = getKpicode(kpiName);
					if (null == Code || "".equals(Code)) {
						this.req.addRspData("retCode", "300");
						this.req.addRspData("retMessage", "找不到考核指标：" + kpiName);
						return;
					}

					// Every data row gets the full checks: object number, value format and date
					// overlap. Rows with an empty value are not inserted, so they skip the value
					// and date checks.
					if (index >= 3) { // 校验每一行数据
						if (null == code || "".equals(code)) {
							this.req.addRspData("retCode", "300");
							this.req.addRspData("retMessage", "第" + index + "行,机构号不能为空!");
							return;
						}

						HashMap<String, Object> param = new HashMap<String, Object>();
						if ("10".equals(patype)) {
							param.put("deptcode", code);
							param.put("deptname", name);
						}
						else if("20".equals(patype))
						{
							param.put("usercode", code);
							param.put("username", name);
						}
						
						// Accepts an optional minus sign, an integer without leading zeros (or 0),
						// and up to six decimals. "-12.5" and "0.123456" pass, while "012", "1."
						// and "1.1234567" fail. Numeric cells never reach six decimals because
						// getCellValue already keeps only two.
						String reg = "^[-]?(([1-9]+[0-9]*|0)(\\.[\\d]{1,6})?)";

						String value = row[3];
						if (null == value || "".equals(value)) {
							continue;
						}
						if (!value.matches(reg)) {
							this.req.addRspData("retCode", "300");
							this.req.addRspData("retMessage",
									"第" + index + "行," + value + "不是一个合理的数字,请输入一个最多精确到小数点后6位的数字!");
							return;
						}

						boolean result = checkTime(Code, code, patype, startdate, enddate);

						if (!result) {
							this.req.addRspData("retCode", "300");
							this.req.addRspData("retMessage", "第" + index + "行 ,在该日期段已存在指标值!");
							return;
						}
					}

				}

				DatetimeUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				String operator = this.req.getUserCD();
				// orgno is the importing user's department id and is the same on every inserted
				// row.
				String orgno = String.valueOf(UserAuthenticator.currentAuthenticator().getUser().getDeptid());
				// 读取excel内容
				this.commonDao.beginTransaction();

				int num = 2;
				for (String[] row : excel) {
					num++;
					String objno = row[0];

					String kpiName = row[2];

					String areano = "";
					if ("10".equals(patype)) {
						HashMap<String, Object> param = new HashMap<String, Object>();
						param.put("deptcode", objno);
						areano = DeptUserAreaUtil.getDeptInfo("areano", param);
					} else if ("20".equals(patype)) {
						// areano is looked up for each row: from the department record for "10",
						// or from the user's area for "20".
						areano = DeptUserAreaUtil.getUserArea(objno);
					}

					String kpicode = null;
					// The KPI code is looked up again at insert time. The validation pass above
					// has already shown it exists.
					String Code = getKpicode(kpiName);
					if (null != Code && !"".equals(Code)) {
						kpicode = Code;
					}

					String kpivalue = row[3];
					if (null == kpivalue || "".equals(kpivalue)) {
						continue;
					}
					// A sequence number is used only for rows that are inserted, because rows with
					// an empty value skip this step.
					String inputid = String.valueOf(DBOprProxy.getNextSequenceNumber("pi_org_input")); // 自定义inputid

					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("inputid", inputid);
					hashMap.put("objno", objno);
					hashMap.put("kpicode", kpicode);
					hashMap.put("kpivalue", kpivalue);
					hashMap.put("createtime", new Date());
					hashMap.put("operator", operator);
					hashMap.put("orgno", orgno);
					hashMap.put("startdate", DatetimeUtil.changeToDate(startdate, "yyyy-MM-dd"));
					hashMap.put("enddate", DatetimeUtil.changeToDate(enddate, "yyyy-MM-dd"));
					hashMap.put("areano", areano);
					hashMap.put("patype", patype);
					hashMap.put("status", "1");
					commonDao.insertByNamedSql(ns + "addKpiValue", hashMap);
				}
				// All rows are committed together. An exception on any insert falls to the catch
				// block, which rolls back the whole sheet.
				this.commonDao.commitTransaction();
				this.req.addRspData("retCode", "200");
				this.req.addRspData("retMessage", "导入成功!");
				this.req.addRspData("callbackType", "closeCurrent");
				this.req.addRspData("navTabId", "qualitativeKpiValManage");
			}

			else { // 名称是列的情况
				if (headNums < 3) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "没有配置指标!!");
					return;
				}

				// kpicodeArray[i] holds the code for column i + 2. With headNums 5, for example,
				// the array has three slots for columns 2, 3 and 4.
				kpicodeArray = new String[headNums - 2];

				if (null == startdate || "".equals(startdate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "生效日期不能为空!");
					return;
				}

				if (!this.checkDate(startdate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "生效日期格式不正确，应为yyyy-MM-dd!");
					return;
				}

				if (null == enddate || "".equals(enddate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "失效日期不能为空!");
					return;
				}

				if (!this.checkDate(enddate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "失效日期格式不正确，应为yyyy-MM-dd!");
					return;
				}

				Date sdate = ConcurrenceDateTools.parse(startdate, "yyyy-MM-dd");
				Date edate = ConcurrenceDateTools.parse(enddate, "yyyy-MM-dd");

				if (sdate.after(edate)) {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "失效日期不能再生效日期之前!!");
					return;
				}
				String objname = head.get(0);
				if (objname.indexOf("机构") >= 0) {
					patype = "10";
				} else if (objname.indexOf("人员") >= 0) {
					patype = "20";
				} else {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", "考核对象只能是机构或人员!");
					return;
				}

				// 判断excel中是否有相同考核对象
				for (int i = 0; i < excel.size() - 1; i++) {
					for (int j = i + 1; j < excel.size(); j++) {
						if (null != excel.get(i)[0] && !"".equals(excel.get(i)[0]) && null != excel.get(j)[0]
								&& !"".equals(excel.get(j)[0]) && excel.get(i)[0].equals(excel.get(j)[0])) {
							this.req.addRspData("retCode", "300");
							this.req.addRspData("retMessage", "在Excel中存在重复的考核对象:" + excel.get(i)[0]);
							return;
						}
					}
				}

				// 判断是否有重复的考核指标
				for (int i = 2; i < headNums - 1; i++) {
					for (int j = i + 1; j < headNums; j++) {
						if (!StringUtil.isNullOrEmpty(head.get(i)) && !StringUtil.isNullOrEmpty(head.get(j))
								&& head.get(i).equals(head.get(j))) {
							this.req.addRspData("retCode", "300");
							this.req.addRspData("retMessage", "在Excel中存在重复的考核指标:" + head.get(i));
							return;
						}
					}
				}
				// 判断指标名称是否存在
				for (int i = 2; i < headNums; i++) {
					String name = head.get(i);
					String code = getKpicode(name);
					if (null == code || "".equals(code)) {
						this.req.addRspData("retCode", "300");
						this.req.addRspData("retMessage", "找不到考核指标：" + name);
						return;
					} else {
						kpicodeArray[i - 2] = code;
					}
				}

				int index = 2;
				for (String[] row : excel) {
					index++;
					String code = row[0];
					String name = row[1];
					if (index >= 3) { // 校验每一行数据
						if (null == code || "".equals(code)) {
							this.req.addRspData("retCode", "300");
							this.req.addRspData("retMessage", "第" + index + "行,机构号不能为空!");
							return;
						}

						HashMap<String, Object> param = new HashMap<String, Object>();
						if ("10".equals(patype)) {
							param.put("deptcode", code);
							param.put("deptname", name);
						}
						else if("20".equals(patype))
						{
							param.put("usercode", code);
							param.put("username", name);
						}
						
						// The value check starts at column 2 and runs to the end of the row array.
						// An empty slot is not inserted, so it skips the value and date checks.
						for (int i = 2; i < row.length; i++) {// 考核指标值校验
							String reg = "^[-]?(([1-9]+[0-9]*|0)(\\.[\\d]{1,6})?)";
							String value = row[i];
							if (null == value || "".equals(value)) {
								continue;
							}
							if (!value.matches(reg)) {
								this.req.addRspData("retCode", "300");
								this.req.addRspData("retMessage",
										"第" + index + "行," + value + "不是一个合理的数字,请输入一个最多精确到小数点后6位的数字!");
								return;
							}
						}

						// The reported column is i + 3, the one-based sheet column, e.g. i = 0 is
						// KPI column 2 and is shown as column 3.
						for (int i = 0; i < kpicodeArray.length; i++) {// 日期段交叉校验
							if (StringUtil.isNullOrEmpty(row[i + 2])) {
								continue;
							}
							String kpicode = kpicodeArray[i];
							boolean result = checkTime(kpicode, code, patype, startdate, enddate);

							if (!result) {
								this.req.addRspData("retCode", "300");
								this.req.addRspData("retMessage", "第" + index + "行 第" + (i + 3) + "列,在该日期段已存在指标值!");
								return;
							}
						}

					}
				}

				DatetimeUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				String operator = this.req.getUserCD();
				String orgno = String.valueOf(UserAuthenticator.currentAuthenticator().getUser().getDeptid());
				// 读取excel内容
				this.commonDao.beginTransaction();

				// The outer loop runs over KPI columns and the inner loop over rows, so inserts
				// are grouped by KPI. The area lookup for a row repeats once for each KPI column.
				for (int i = 0; i < kpicodeArray.length; i++) { // 考核指标
					String kpicode = kpicodeArray[i];
					if (null == kpicode || "".equals(kpicode)) {
						continue;
					}

					for (String[] row : excel) { // 读取行
						String objno = row[0];

						String areano = "";
						if ("10".equals(patype)) {
							HashMap<String, Object> param = new HashMap<String, Object>();
							param.put("deptcode", objno);
							areano = DeptUserAreaUtil.getDeptInfo("areano", param);
						} else if ("20".equals(patype)) {
							areano = DeptUserAreaUtil.getUserArea(objno);
						}

						// row has headNums slots, so row[i + 2] is always within bounds for i
						// below kpicodeArray.length.
						String kpivalue = row[i + 2];
						if (null == kpivalue || "".equals(kpivalue)) {
							continue;
						}

						String inputid = String.valueOf(DBOprProxy.getNextSequenceNumber("pi_org_input")); // 自定义inputid

						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("inputid", inputid);
						hashMap.put("objno", objno);
						hashMap.put("kpicode", kpicode);
						hashMap.put("kpivalue", kpivalue);
						hashMap.put("createtime", new Date());
						hashMap.put("operator", operator);
						hashMap.put("orgno", orgno);
						hashMap.put("startdate", DatetimeUtil.changeToDate(startdate, "yyyy-MM-dd"));
						hashMap.put("enddate", DatetimeUtil.changeToDate(enddate, "yyyy-MM-dd"));
						hashMap.put("areano", areano);
						hashMap.put("patype", patype);
						hashMap.put("status", "1");
						commonDao.insertByNamedSql(ns + "addKpiValue", hashMap);
					}
				}
				// The whole sheet is committed at once. The navTabId and callbackType values are
				// passed back to the caller unchanged.
				this.commonDao.commitTransaction();
				this.req.addRspData("retCode", "200");
				this.req.addRspData("retMessage", "导入成功!");
				this.req.addRspData("callbackType", "closeCurrent");
				this.req.addRspData("navTabId", "qualitativeKpiValManage");
			}
		}
		
		catch(Exception e){
			e.printStackTrace();
			commonDao.rollBack();
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "导入失败!");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}
	
}
