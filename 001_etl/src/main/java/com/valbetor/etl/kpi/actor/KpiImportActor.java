/*
 * Imports KPI definitions from an uploaded spreadsheet, checks each row against dictionaries,
 * parameter tables and the database, and then either stores the KPIs or returns an encrypted link
 * to a workbook listing the errors. importKpiInfo drives the flow: it reads the sheet into
 * KpiExcelData rows, loads name-to-code lookups into the shared dataTmpMap field, and validates
 * every row, expanding it into named MoKpiExcel entries. It then assigns main and detailed KPI
 * codes and, in one transaction, deletes and re-inserts the info, base and derive records. The
 * queryService and dataTmpMap fields are set at the start of importKpiInfo, and the check and
 * rule-replacement methods read them, so they only work after that point.
 */
package com.valbetor.etl.kpi.actor;

import com.valbetor.etl.dataMapp.DataParamInit;
import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.dao.KpiModelDao;
import com.valbetor.etl.kpi.entity.MoKpiBase;
import com.valbetor.etl.kpi.entity.MoKpiDerive;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.kpi.pojo.KpiExcelData;
import com.valbetor.etl.kpi.pojo.MoKpiExcel;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.etl.util.EtlParameterUtil;
import com.valbetor.etl.util.EtlUtil;
import com.valbetor.etl.util.MoKpiUtil;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

public class KpiImportActor extends Actor {

	/**
	 * System id and task id written into every base and derive rule record this actor creates.
	 */
	public static final String KPIIMPORTACTOR_SYS_ID = "default";
	public static final String KPIIMPORTACTOR_TASK_ID = "1";

	/**
	 * Lookup maps keyed by names such as "bizLineMap" or "pParamMap"; each inner map goes from a
	 * display name to its code. Filled by getDataTmpMap in importKpiInfo and read by
	 * dealMoKpiInfo, replaceDeriveRuleCondition and the check*Param methods.
	 */
	Map<String, Map<String, String>> dataTmpMap = null;
	/**
	 * Shared query service; checkExcelRowData passes this field to the check methods, so it must
	 * be assigned before validation.
	 */
	KpiQueryService queryService = null;

	/**
	 * 导入excel文件,根据excel中的数据,组装excellist对象.
	 * 校验excellist对象中的数据有效性
	 * 数据有效时,根据excellist中的数据,组装moKpiBase、moKpiInfo、moKpiDerive对象
	 * 
	 * @throws JDOMException
	 */
	public void importKpiInfo() throws JDOMException {
		// Response codes used here: "200" when every row is valid and stored, "400" when
		// validation fails and an error workbook is returned, "300" when any exception escapes.
		String retCode = "200";
		String retMessage = "操作成功";
		try {
			// 读取Excel文件，组装excellist
			BimisFile bf = getExcelBimisFile();
			List<KpiExcelData> kpiExcelList = readKpiExcel(bf);

			// Both fields are assigned before checkTempIsCorrect runs, because validation reads
			// queryService and the parameter checks read dataTmpMap.
			queryService = new KpiQueryService(commonDao);
			// Built once per import, so every row is checked against the same snapshot of
			// dictionaries, departments and users.
			dataTmpMap = getDataTmpMap(queryService);

			// 获取所有指标
			Map<String, MoKpiInfo> allKpiInDb = queryService.queryAllKpiInfos();

			// 校验importExcel中的数据是否有效
			boolean checkExcelFlag = checkTempIsCorrect(kpiExcelList, allKpiInDb);

			// 如果有效,根据excellist对象数据组装moKpiBase,moKpiDerive
			if (checkExcelFlag) {

				// 将kpiExcelList转换为KpiName->MoKpiExcel的Map
				Map<String, MoKpiExcel> allKpiMapInExcel = convertExcelData(kpiExcelList);

				// 将excellist转换为moKpiBase、moKpiDerive
				readExcelToDb(kpiExcelList, allKpiMapInExcel, allKpiInDb);
				// 如果无效,返回错误信息
			} else {
				// No database writes happen on this path; the response carries an encrypted
				// download link to the per-row error list.
				exportKpiErrorExcelInfo(kpiExcelList);
				retCode = "400";
				retMessage = "操作失败";
			}

			// navTabId and callbackType tell the calling page which tab to refresh and that the
			// current dialog should close.
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "kpiInfoQuery");
			req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			// Any exception ends here, including one rethrown by readExcelToDb after its rollback;
			// the stack trace is printed and the error is reported through retCode "300" rather
			// than rethrown.
			retCode = "300";
			retMessage = "导入失败";
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "");
			e.printStackTrace();
		}

	}

	/**
	 * 导出校验excel的错误信息
	 * @param kpiExcelList
	 * @throws Exception
	 */
	private void exportKpiErrorExcelInfo(List<KpiExcelData> kpiExcelList) throws Exception {

		// Builds one Record element per spreadsheet row, in the same column layout as the import,
		// collects them under a single dynamicElement and hands that to ExcelUtil as one sheet of
		// the "etl_KpiImportErrorMsg" template.
		List<List<Element>> exportObjects = new ArrayList<List<Element>>();
		List<Element> t1 = new ArrayList<Element>();
		Element record = null;
		Element dynamicElement = new Element("dynamicElement");

		for (KpiExcelData kpiE : kpiExcelList) {
			record = new Element("Record");
			record.addContent(new Element("seqNo").setText(kpiE.getSeqNo()));
			record.addContent(new Element("bizLineName").setText(kpiE
					.getBizLineName()));
			record.addContent(new Element("kpiCategoryIdName").setText(kpiE
					.getKpiTypeName()));
			record.addContent(new Element("kpiUsedName").setText(kpiE
					.getKpiUsedName()));
			record.addContent(new Element("kpiName")
					.setText(kpiE.getKpiName()));

			// 业务模型
			if (kpiE.getKpiType().equals("B")) {
				record.addContent(new Element("dataSrcName").setText(kpiE
						.getDataSrcName()));
			} else if (kpiE.getKpiType().equals("C")) {
				record.addContent(new Element("dataSrcName").setText("派生指标"));
			} else if (kpiE.getKpiType().toString().equals("I")) {
				record.addContent(new Element("dataSrcName").setText("手工指标"));
			}

			// 指标适用对象

			if (kpiE.getApplyTypeOrg().equals("1")) {
				record.addContent(new Element("applyTypeOrg").setText("√"));
			} else {
				record.addContent(new Element("applyTypeOrg").setText(""));
			}

			if (kpiE.getApplyTypePer().equals("1")) {
				record.addContent(new Element("applyTypeManager").setText("√"));
			} else {
				record.addContent(new Element("applyTypeManager").setText(""));
			}

			// 考核和会计方式
			if (kpiE.getSumWayA().equals("1")) {
				record.addContent(new Element("sumWayA").setText("√"));
			} else {
				record.addContent(new Element("sumWayA").setText(""));
			}
			if (kpiE.getSumWayB().toString().equals("1")) {
				record.addContent(new Element("sumWayB").setText("√"));
			} else {
				record.addContent(new Element("sumWayB").setText(""));
			}

			// 折算方式【币种】
			record.addContent(new Element("exchTypeName").setText(kpiE
					.getCurrencyType()));

			record.addContent(new Element("isminuName")
					.setText(kpiE.getNegative()));

			// 规则解析
			record.addContent(new Element("ruleConditionAll").setText(kpiE.getRuleResolves()));

			// 统计规则配置

			record.addContent(new Element("ruleConditionView")
					.setText(kpiE.getRuleConditionName()));

			record.addContent(new Element("ruleConditionU")
					.setText(kpiE.getRuleConditionU()));

			record.addContent(new Element("remark")
					.setText(kpiE.getRemark()));

			// 错误详细说明
			record.addContent(new Element("errorMsg").setText(StringUtils.join(
					kpiE.getErrorMsgList(), ";")));
			dynamicElement.addContent(record);
		}
		t1.add(dynamicElement);

		exportObjects.add(t1);
		String excelfilename = ExcelUtil.exportExcel(exportObjects, null,
				"etl_KpiImportErrorMsg", "etl_KpiImportErrorMsg");

		// Separators are unified in two passes: every "/" becomes "\", then every "\" becomes
		// File.separator, so a path with either separator ends up with the platform separator.
		excelfilename = excelfilename.replace("/", "\\");
		excelfilename = excelfilename.replace("\\", File.separator);
		// The path is URL-encoded twice in UTF-8 before it is encrypted.
		String filepath = URLEncoder.encode(URLEncoder.encode(excelfilename,
				"utf-8"), "utf-8");
		// The download name is a fixed label plus the generated file's extension, e.g. a file
		// ending in ".xls" yields the label followed by ".xls".
		String filename = "指标信息错误信息合集"
				+ excelfilename.substring(excelfilename.lastIndexOf("."));

		// Path and name are both encrypted with DOWNLOAD_KEY, a constant of the KpiImportActor
		// class in the kpiQuery package, not of this class.
		String filepathcode = Crypto.encodeByKey(com.valbetor.etl.kpiQuery.KpiImportActor.DOWNLOAD_KEY, filepath);
		String filenamecode = Crypto.encodeByKey(com.valbetor.etl.kpiQuery.KpiImportActor.DOWNLOAD_KEY, filename);

		req.addRspData(new Element("filepathcode").setText(filepathcode));
		req.addRspData(new Element("filenamecode").setText(filenamecode));
		// successFlag "0" accompanies the error link in the response.
		req.addRspData(new Element("successFlag").setText("0"));

	}

	/**
	 * 获取Excel的BimisFile对象
	 * 
	 * @return
	 * @throws JDOMException
	 * @throws NumberFormatException
	 * @throws BimisException
	 */
	private BimisFile getExcelBimisFile() throws JDOMException,
			NumberFormatException, BimisException {
		// The upload is referenced by the "fileid" attribute of the import_excel child;
		// Long.parseLong throws NumberFormatException when that attribute is not numeric.
		Element ele = req.getReqData();

		Element nm = ele.getChild("import_excel");
		String tablefileid = nm.getAttributeValue("fileid");
		return BimisFile.getInfo(JrafSession.getCurrentRootSession(),
				Long.parseLong(tablefileid));
	}

	/**
	 * 将kpiExcelList的数据转换为KpiName->MoKpiExcel
	 * @param kpiExcelList
	 * @return
	 */
	private Map<String, MoKpiExcel> convertExcelData(
			List<KpiExcelData> kpiExcelList) {

		// A local service that shadows the field; both wrap the same commonDao.
		KpiQueryService queryService = new KpiQueryService(commonDao);
		String areaNo = req.getCorpcode();

		// Collects every expanded KPI name from all rows with its code filled in; readExcelToDb
		// later uses it to resolve derived rule references.
		Map<String, MoKpiExcel> allKpiMap = new HashMap<String, MoKpiExcel>();
		
		// 处理主指标码(KpiType->maxSortNo)
		Map<String, Integer> basicMainKpiMap = new HashMap<String, Integer>();
		// Main KPIs already stored, keyed by main KPI name; used both to reuse existing codes and
		// to find the highest sequence per type.
		Map<String, MoKpiInfo> allMainKpiMap = queryService
				.queryAllMainKpiMap();
		
		// 处理主指标码的maxSortNo
		dealMainKpiIndexMap(allMainKpiMap, areaNo, basicMainKpiMap);

		// Rows are processed in sheet order, so new main codes are handed out in that order within
		// each type.
		for (KpiExcelData excelData : kpiExcelList) {
			Map<String, MoKpiExcel> kpiAllNameMap = excelData.getKpiExcelMap();

			// 主指标码的序号从1开始
			// kpiCode: 主指标码(areaNo + kpiType + sortNo [5]) + sumWay +
			// sortNo [2] + kpiAttr

			Map<String, MoKpiDataCol> dataSrcColMap = null;

			// Only rows with a resolved model (set by checkCommon) get column metadata;
			// getSortNoStr reads it only for type B rows.
			if (null != excelData.getDataSrc()) {
				// 根据数据模型查询其列名及相关信息
				dataSrcColMap = queryService.getDataSrcColNameMap(excelData
						.getDataSrc());
			}

			// 附属指标名称->附属指标码
			Map<String, String> pkattrMap = getSysPubDictNameMap("pkattr");

			// 处理主指标码(sortNoStr);
			String mainKpiCode = "";
			// A main KPI name already in the database keeps its stored code, so re-importing it
			// replaces the old records that readExcelToDb deletes by that code.
			if (null != allMainKpiMap.get(excelData.getKpiName())) {
				// 如果数据库中已存在，直接使用主指标码
				mainKpiCode = allMainKpiMap.get(excelData.getKpiName()).getMainKpiCode();
			} else {
				// 如果数据库中不存在，则生成满足排列顺序的主指标码
				mainKpiCode = getMainKpiCode(basicMainKpiMap, excelData.getKpiType(), areaNo);
			}
			// The row keeps its main code so that readExcelToDb and readKpiInfo can delete and
			// insert by it.
			excelData.setMainKpiCode(mainKpiCode);

			// Every expanded name of the row shares the row's main code and differs by way, sort
			// number and attribute code.
			for (String kpiName : kpiAllNameMap.keySet()) {
				MoKpiExcel kpiE = kpiAllNameMap.get(kpiName);

				// 指标名称
				kpiE.setKpiName(kpiName);

				// 指标表分类
				kpiE.setKpiType(excelData.getKpiType());

				// 附属指标码
				String kpiAttr = pkattrMap.get(kpiE.getExpandItem());

				// An entry with no attribute, or one whose name is not in the "pkattr" dictionary,
				// gets the attribute code "00".
				kpiAttr = kpiAttr == null ? "00" : kpiAttr;

				kpiE.setKpiAttr(kpiAttr);

				// 处理指标码(sortNoStr) 
				String sortNoStr = getSortNoStr(                          
						(Map<String, MoKpiDataCol>) dataSrcColMap,        
						kpiE.getSumItem(), kpiE.getKpiType());            
				// Example: main code "01B00013", way "A", sort number "07", attribute "00" give
				// the KPI code "01B00013A0700".
				String kpiCode = getKpiCode(mainKpiCode, kpiE, sortNoStr);
				kpiE.setKpiCode(kpiCode);
			}

			// Entries from later rows overwrite earlier entries with the same expanded name.
			allKpiMap.putAll(kpiAllNameMap);
		}

		return allKpiMap;
	}

	/**
	 * 处理主指标码的Map（KpiType->maxSortNo）
	 * 
	 * @param allMainKpiMap	所有主指标信息
	 * @param areaNo	机构号
	 * @param basicMainKpiMap	KpiType->maxSortNo
	 */
	private void dealMainKpiIndexMap(Map<String, MoKpiInfo> allMainKpiMap, String areaNo, Map<String, Integer> basicMainKpiMap) {
		// 初始化sortNo
		int maxBNum = 0;
		int maxCNum = 0;
		int maxINum = 0;
		for (String mainKpiName : allMainKpiMap.keySet()) {
			MoKpiInfo mki = allMainKpiMap.get(mainKpiName);
			// Reads the five-digit sequence that follows the area number and the one-character
			// type; with area "01", the code "01B00012" yields substring "00012", i.e. 12. A
			// stored code shorter than that or with non-digits there throws.
			int mainKpiNum = Integer.parseInt(mki.getMainKpiCode().substring(areaNo.length() + 1, areaNo.length() + 6));
			// Keeps the highest sequence seen separately for B, C and I; codes of other types are
			// ignored.
			if (KpiType.BASIC.getValue().equals(mki.getKpiType())) {
				if (mainKpiNum > maxBNum) {
					maxBNum = mainKpiNum;
				}
			} else if (KpiType.CALCULATION.getValue().equals(mki.getKpiType())) {
				if (mainKpiNum > maxCNum) {
					maxCNum = mainKpiNum;
				}
			} else if (KpiType.INPUT.getValue().equals(mki.getKpiType())) {
				if (mainKpiNum > maxINum) {
					maxINum = mainKpiNum;
				}
			}

		}
		// All three types are always stored, with 0 when no main KPI of that type exists, so the
		// first new one gets sequence 1.
		basicMainKpiMap.put(KpiType.BASIC.getValue(), maxBNum);
		basicMainKpiMap.put(KpiType.CALCULATION.getValue(), maxCNum);
		basicMainKpiMap.put(KpiType.INPUT.getValue(), maxINum);
	}
	
	/**
	 * 获取主指标码
	 * 
	 * @param basicMainKpiMap	KpiType->maxSortNo
	 * @param kpiType	指标类型
	 * @param areaNo	机构号
	 * @return	主指标码
	 */
	private String getMainKpiCode(Map<String, Integer> basicMainKpiMap,
			String kpiType, String areaNo) {
		// Holds the highest sequence already used for the type; the null branch is only reached
		// for a type that is not B, C or I.
		Integer sortNo = basicMainKpiMap.get(kpiType);
		String mainKpiCode = "";
		if (null == sortNo) {
			sortNo = 0;
			mainKpiCode = areaNo + kpiType + "00001";
		} else {
			// getMainKpiCordSortNo adds one and pads, e.g. a stored maximum of 12 gives "00013".
			String sortNoStr = getMainKpiCordSortNo(sortNo);
			mainKpiCode = areaNo + kpiType + sortNoStr;
		}
		// The map is advanced so the next new main KPI of the same type in this import gets the
		// following number, e.g. "00014" after "00013".
		basicMainKpiMap.put(kpiType, sortNo + 1);
		return mainKpiCode;
	}
	
	/**
	 * 获取指标码（+2位）
	 * 
	 * @param dataSrcColMap	数据模型信息
	 * @param sumItem	基础指标统计项
	 * @param kpiType	指标类型
	 * @return	指标码
	 */
	private String getSortNoStr(Map<String, MoKpiDataCol> dataSrcColMap,
			String sumItem, String kpiType) {
		// Derived and manual KPIs always use "00" as their two-character sort number.
		String sortNoStr = "00";
		if (KpiType.BASIC.getValue().equals(kpiType)) {
			// The sort number comes from the model column named by the entry's statistic item; the
			// item must be a key of dataSrcColMap.
			int sortNo = dataSrcColMap.get(sumItem).getSortNo();
			// One-digit numbers are left-padded: 7 gives "07", 12 stays "12", and 100 or more
			// would give three characters.
			if (sortNo < 10) {
				sortNoStr = "0" + sortNo;
			} else {
				sortNoStr = sortNo + "";
			}
		}
		return sortNoStr;
	}

	/**
	 * 在一个事务中将excel数据写入数据库，先按主指标码删除原有的规则，再插入新数据
	 * 
	 * @param kpiExcelList
	 * @param allKpiMap
	 * @param allKpiInDb
	 * @throws Exception
	 */
	private void readExcelToDb(List<KpiExcelData> kpiExcelList,
			Map<String, MoKpiExcel> allKpiMap,
			Map<String, MoKpiInfo> allKpiInDb) throws Exception {
		// All deletes and inserts for the whole sheet share one transaction, so a failure on any
		// row leaves the database as it was.
		try {
			// 开启事务
			commonDao.beginTransaction();
			// For each row the base and derive rules are removed by main code before readKpiInfo
			// deletes the info records and inserts the new ones.
			for (KpiExcelData excelData : kpiExcelList) {
				// 根据主指标码，删除mo_kpi_base、mo_kpi_derive中的内容
				queryService.deleteMoKpiBase(excelData.getMainKpiCode());
				queryService.deleteMoKpiDerive(excelData.getMainKpiCode());
				// 将每一行信息转换成对象，插入数据库
				readKpiInfo(excelData, allKpiMap, allKpiInDb);
			}
			// 提交事务
			commonDao.commitTransaction();
		} catch (Exception e) {
			// Rolls back and rethrows so importKpiInfo reports the "300" failure.
			commonDao.rollBack();
			throw e;
		}
	}

	/**
	 * 获取临时数据Map
	 * 
	 * @param queryService
	 * @return
	 */
	private Map<String, Map<String, String>> getDataTmpMap(
			KpiQueryService queryService) {
		// Dictionary maps are inverted by getSysPubDictNameMap so that names typed in the sheet
		// map to codes.
		Map<String, String> bizLineMap = this.getSysPubDictNameMap("bizLine");
		Map<String, String> kpiUsedMap = this.getSysPubDictNameMap("kpiUsed");
		Map<String, String> pkattrMap = this.getSysPubDictNameMap("pkattr");
		Map<String, String> exchTypeMap = this
				.getSysPubDictNameMap("exchType");
		// Maps category names to category ids as strings; dealMoKpiInfo converts them with
		// Integer.valueOf.
		Map<String, String> kpiCategory = queryService.queryAllMoKpiTrees();
		Map<String, String> dataSrcMap = queryService.getDataSrcNameMap();
		// Organisation, date and day-count parameters come from getPcmcKnpParaNameMap with their
		// parameter types "orgSumWay", "sumDate" and "sumDayPara".
		Map<String, String> oParamMap = getPcmcKnpParaNameMap("orgSumWay");
		// Department and user maps are limited to the request's corporation code.
		Map<String, String> deptMap = getDeptNameMap(req.getCorpcode());
		Map<String, String> userMap = getUserNameMap(req.getCorpcode());
		Map<String, String> dParamMap = getPcmcKnpParaNameMap("sumDate");
		Map<String, String> tParamMap = getPcmcKnpParaNameMap("sumDayPara");
		Map<String, String> pParamMap = queryService.getPParamNameMap(req
				.getCorpcode());
		// A local map that shadows the field; importKpiInfo assigns the returned map to the field.
		Map<String, Map<String, String>> dataTmpMap = new HashMap<String, Map<String, String>>();
		dataTmpMap.put("bizLineMap", bizLineMap);
		dataTmpMap.put("kpiUsedMap", kpiUsedMap);
		dataTmpMap.put("pkattrMap", pkattrMap);
		dataTmpMap.put("exchTypeMap", exchTypeMap);
		dataTmpMap.put("kpiCategory", kpiCategory);
		dataTmpMap.put("dataSrcMap", dataSrcMap);
		dataTmpMap.put("oParamMap", oParamMap);
		dataTmpMap.put("deptMap", deptMap);
		dataTmpMap.put("userMap", userMap);
		dataTmpMap.put("dParamMap", dParamMap);
		dataTmpMap.put("tParamMap", tParamMap);
		dataTmpMap.put("pParamMap", pParamMap);
		return dataTmpMap;
	}

	/**
	 * 根据KpiExcelData中的信息，转换成MoKpiDerive对象
	 * 
	 * @param excelData
	 * @param moKpiInfo
	 * @param moKpiExcel
	 * @param allKpiMap
	 * @param allKpiInDb
	 * @return
	 */
	private MoKpiDerive readDeriveKpiRule(KpiExcelData excelData,
			MoKpiInfo moKpiInfo, MoKpiExcel moKpiExcel,
			Map<String, MoKpiExcel> allKpiMap,
			Map<String, MoKpiInfo> allKpiInDb) {
		// Builds one derive rule for an expanded derived KPI; the condition is the row's rule text
		// with names and parameters replaced by codes.
		MoKpiDerive kpiDerive = new MoKpiDerive();
		kpiDerive.setSysId(KPIIMPORTACTOR_SYS_ID);
		kpiDerive.setTaskId(KPIIMPORTACTOR_TASK_ID);
		kpiDerive.setKpiId(moKpiInfo.getKpiId());
		// Rule ids come from getRuleId, which adds one to the value the id query returns.
		kpiDerive.setRuleId(getRuleId());
		// Rules take effect from the first day of the current year and end at a fixed date parsed
		// in yyyy-MM-dd form.
		kpiDerive.setEnableDate(getYearStartDate());// 当前年份的第一天
		kpiDerive.setDisableDate(DatetimeUtil.changeToDate("2099-12-31",
				"yyyy-MM-dd"));
		// 规则类型设置,默认1：统计规则
		kpiDerive.setRuleType("1");
		// 派生指标，统计项与统计项名称都设置为空字符串
		kpiDerive.setRuleView("");
		kpiDerive.setRuleResolve("");
		kpiDerive.setRemark("");
		// 存储过程名设置为空字符串
		kpiDerive.setProcName("");
		kpiDerive.setRuleConditionView(excelData.getRuleConditionName());
		// Unresolved KPI names are appended to the row's error list while the rule is rewritten.
		kpiDerive.setRuleCondition(replaceDeriveRuleCondition(
				excelData.getRuleConditionName(), allKpiMap, allKpiInDb,
				excelData.getErrorMsgList()));
		return kpiDerive;
	}

	/**
	 * 这里 字典中的变量替换成code
	 * 
	 * @param ruleConditionName
	 * @param allKpiMap
	 * @param allKpiInDb
	 * @param errorMsgList
	 * @return
	 */
	private String replaceDeriveRuleCondition(String ruleConditionName,
			Map<String, MoKpiExcel> allKpiMap,
			Map<String, MoKpiInfo> allKpiInDb, List<String> errorMsgList) {
		// 机构参数
		Set<String> oParams = EtlUtil.regexMatchs("O\\$", "\\$",
				ruleConditionName);
		// 用户
		Set<String> uParams = EtlUtil.regexMatchs("U\\$", "\\$",
				ruleConditionName);
		// 日期
		Set<String> dParams = EtlUtil.regexMatchs("D\\$", "\\$",
				ruleConditionName);
		// 批次参数
		Set<String> pParams = EtlUtil.regexMatchs("P\\$", "\\$",
				ruleConditionName);
		// 天数参数
		Set<String> tParams = EtlUtil.regexMatchs("T\\$", "\\$",
				ruleConditionName);

		// The regexMatchs sets above hold the names found between "X$" and "$" markers; each
		// replace loop below rebuilds the marker around the name, e.g. "O$name$" becomes
		// "O$code$".
		Map<String, String> oParamMap = dataTmpMap.get("oParamMap");
		Map<String, String> deptMap = dataTmpMap.get("deptMap");
		Map<String, String> userMap = dataTmpMap.get("userMap");
		Map<String, String> dParamMap = dataTmpMap.get("dParamMap");
		Map<String, String> pParamMap = dataTmpMap.get("pParamMap");
		Map<String, String> tParamMap = dataTmpMap.get("tParamMap");

		// 机构参数去字典中取code，机构取code，用户指标只能是常量的类型，日期取字典中的code,批次从p表中取,天数从字典中取
		if (!EtlUtil.isSetNullOrEmpty(oParams)) {
			for (String oParam : oParams) {
				if (oParamMap.get(oParam) != null) {
					ruleConditionName = ruleConditionName.replaceAll("O\\$"
							+ oParam + "\\$", "O\\$" + oParamMap.get(oParam)
							+ "\\$");
				} else if (deptMap.get(oParam) != null) {
					ruleConditionName = ruleConditionName.replaceAll("O\\$"
							+ oParam + "\\$", "O\\$" + deptMap.get(oParam)
							+ "\\$");
				}
			}
		}
		// User, date, batch and day-count names are replaced by their map value unconditionally; a
		// name absent from its map is written as the text "null" by string concatenation.
		if (!EtlUtil.isSetNullOrEmpty(uParams)) {
			for (String uParam : uParams) {
				ruleConditionName = ruleConditionName.replaceAll(
						"U\\$" + uParam + "\\$", "U\\$"
								+ userMap.get(uParam) + "\\$");
			}
		}
		if (!EtlUtil.isSetNullOrEmpty(dParams)) {
			for (String dParam : dParams) {
				ruleConditionName = ruleConditionName.replaceAll(
						"D\\$" + dParam + "\\$", "D\\$"
								+ dParamMap.get(dParam) + "\\$");
			}
		}
		if (!EtlUtil.isSetNullOrEmpty(pParams)) {
			for (String pParam : pParams) {
				ruleConditionName = ruleConditionName.replaceAll(
						"P\\$" + pParam + "\\$", "P\\$"
								+ pParamMap.get(pParam) + "\\$");
			}
		}		
		if (!EtlUtil.isSetNullOrEmpty(tParams)) {
			for (String tParam : tParams) {
				ruleConditionName = ruleConditionName.replaceAll(
						"T\\$" + tParam + "\\$", "T\\$"
								+ tParamMap.get(tParam) + "\\$");
			}
		}

		// TODO 派生指标中价值计算、利润计算暂不考虑
		// 获取所有的派生指标中要用到的指标名称
		List<String> ruleKpiNames = EtlUtil.regexMatchsContainFix("\\[K",
				"\\]", ruleConditionName);
		
		// 从大到小排序，防止出现类似这种情况：[K指标2.考核-利息收入-贷款 - 计息贷款 - 罚息]
        // 错误地将[K指标2]替换成[K指标2]中的指标码了
 		Collections.sort(ruleKpiNames, new Comparator<String>() {
 			@Override
 			public int compare(String kpiName1, String kpiName2) {
 				if (kpiName1.length() >= kpiName2.length()) {
 					return -1;
 				} else {
 					return 1;
 				}
 			}
 		});

		// Each matched "[K...]" token is replaced in the whole rule text, longest token first, so
		// a name that contains a shorter name is converted before the shorter one can match inside
		// it.
		MoKpiExcel mke;
		MoKpiInfo mki;
		for (String ruleKpiName : ruleKpiNames) {
			// The brackets and K are stripped and anything after the first "." is dropped, e.g.
			// "[KIncome.avg]" looks up "Income".
			ruleKpiName = ruleKpiName.replaceAll("\\[K", "").replaceAll("\\]",
					"");
			if (ruleKpiName.contains(".")) {
				ruleKpiName = ruleKpiName
						.substring(0, ruleKpiName.indexOf("."));
			}
			// 根据指标名称(原始)到allKpiMap中获取,如果为空再去数据库中获取
			mke = allKpiMap.get(ruleKpiName);
			mki = allKpiInDb.get(ruleKpiName);
			if (null == mke && null == mki) {
				errorMsgList.add("派生指标的配置规则中的" + ruleKpiName
						+ "在模板中和数据库中都不存在！");
			}
			// Every occurrence of the name, used as a regular expression, is replaced by its code.
			if (null != mke) {
				ruleConditionName = ruleConditionName.replaceAll(
						mke.getKpiName(), mke.getKpiCode());
			} else if (null != mki) {
				ruleConditionName = ruleConditionName.replaceAll(
						mki.getKpiName(), mki.getKpiCode());
			}
		}
		// The bracket form is finally rewritten, e.g. "[KC1]+[KC2]" becomes "K(C1)+K(C2)".
		ruleConditionName = ruleConditionName.replaceAll("\\[K", "K\\(")
				.replaceAll("\\]", "\\)");
		return ruleConditionName;
	}

	/**
	 * 获取机构名称Map
	 * 
	 * @param corpcode
	 * @return
	 */
	private Map<String, String> getDeptNameMap(String corpcode) {
		// Department name to department code for the corporation; if two departments share a name,
		// the last one listed wins.
		KpiQueryService queryService = new KpiQueryService(commonDao);
		Map<String, String> deptMap = new HashMap<String, String>();
		List<Map<String, String>> deptList = queryService
				.queryAllPcmcDepts(corpcode);
		for (Map<String, String> dept : deptList) {
			deptMap.put(dept.get("deptName"), dept.get("deptCode"));
		}
		return deptMap;
	}

	/**
	 * 获取用户名称Map
	 * 
	 * @param corpcode
	 * @return
	 */
	private Map<String, String> getUserNameMap(String corpcode) {
		// Maps user name to user code for the corporation; the local variables carry department
		// names but hold users.
		KpiQueryService queryService = new KpiQueryService(commonDao);
		Map<String, String> deptMap = new HashMap<String, String>();
		List<Map<String, String>> deptList = queryService
				.queryAllPcmcUsers(corpcode);
		for (Map<String, String> dept : deptList) {
			deptMap.put(dept.get("userName"), dept.get("userCode"));
		}
		return deptMap;
	}

	/**
	 * 将每一行信息转换成对象插入数据库
	 * 
	 * @param excelData
	 * @param allKpiMap
	 * @param allKpiInDb
	 */
	private void readKpiInfo(KpiExcelData excelData,
			Map<String, MoKpiExcel> allKpiMap,
			Map<String, MoKpiInfo> allKpiInDb) {
		// Runs inside the transaction opened by readExcelToDb, after the row's base and derive
		// rules were deleted.
		String areaNo = req.getCorpcode();
		KpiQueryService queryService = new KpiQueryService(commonDao);
		// The row's expanded entries, with KPI codes already set by convertExcelData.
		Map<String, MoKpiExcel> allKpiNameMap = excelData.getKpiExcelMap();
		String kpiType = excelData.getKpiType();

		// 主指标码：机构号 + 指标类型 + 5位序号
		String mainKpiCode = excelData.getMainKpiCode();
		/* 以主指标码为基准，先删除mo_kpi_info表的内容,再重新插入内容 */
		queryService.deleteKpiInfoByMainKpiCode(mainKpiCode);

		for (String kpiName : allKpiNameMap.keySet()) {

			// mo_kpi_info赋值
			MoKpiInfo moKpiInfo = dealMoKpiInfo(queryService, excelData,
					mainKpiCode, areaNo, kpiName, allKpiNameMap, kpiType);

			// 插入kpi_info表
			queryService.insertMoKpiInfo(moKpiInfo);

			// 根据每个指标类型，组装mo_kpi_base表
			if (KpiType.BASIC.getValue().equals(kpiType)) {
				// The base rule is linked to the info record through the kpiId that dealMoKpiInfo
				// just assigned.
				MoKpiBase kpiBase = readBaseKpiRule(excelData, moKpiInfo,
						allKpiNameMap.get(kpiName));

				// 组装好的Mobase插入到moKpiBase表
				queryService.insertMoKpiBase(kpiBase);

			} else if (KpiType.CALCULATION.getValue().equals(kpiType)) {
				// 组装derive表
				MoKpiDerive derive = readDeriveKpiRule(excelData, moKpiInfo,
						allKpiNameMap.get(kpiName), allKpiMap, allKpiInDb);

				// 组装好的insert到derive表
				queryService.insertMoKpiDerive(derive);
			} else if (KpiType.INPUT.getValue().equals(kpiType)) {
				// 不作任何操作
			}
		}
	}

	/**
	 * 组装 mo_kpi_info表
	 * 
	 * @param queryService
	 * @param excelData
	 * @param mainKpiCode
	 * @param areaNo
	 * @param kpiName
	 * @param allKpiMap
	 * @param kpiType
	 * @return
	 */
	private MoKpiInfo dealMoKpiInfo(KpiQueryService queryService,
			KpiExcelData excelData, String mainKpiCode, String areaNo,
			String kpiName, Map<String, MoKpiExcel> allKpiMap, String kpiType) {
		
		/* 获取临时的指标结构所需要的字段数据Map */
		Map<String, String> bizLineMap = dataTmpMap.get("bizLineMap");
		// Names from the sheet are translated to codes with the dataTmpMap lookups; a name missing
		// from a map leaves the field null.
		Map<String, String> kpiUsedMap = dataTmpMap.get("kpiUsedMap");
		Map<String, String> exchTypeMap = dataTmpMap.get("exchTypeMap");
		Map<String, String> kpiCategory = dataTmpMap.get("kpiCategory");

		MoKpiInfo moKpiInfo = new MoKpiInfo();
		// getKpiId adds one to the value its query returns, so each info record gets the next id
		// after the previous insert.
		moKpiInfo.setKpiId(getKpiId());
		moKpiInfo.setAreaNo(areaNo);
		// Here allKpiMap is the row's own expanded map, whose entries carry the code built by
		// convertExcelData.
		moKpiInfo.setKpiCode(allKpiMap.get(kpiName).getKpiCode());
		moKpiInfo.setKpiName(kpiName);
		moKpiInfo.setKpiType(excelData.getKpiType());
		moKpiInfo.setBizLine(bizLineMap.get(excelData.getBizLineName()));// 业务条线，取字典中的code
		// Integer.valueOf needs the category to exist in the tree map; validation already reports
		// unknown categories before this point.
		moKpiInfo
				.setKpiCategoryId(Integer.valueOf(kpiCategory.get(excelData
						.getKpiTypeName())));// 指标分类，从指标树中取Id
		moKpiInfo.setKpiUsed(kpiUsedMap.get(excelData.getKpiUsedName()));
		moKpiInfo.setDataSrc(excelData.getDataSrc());
		moKpiInfo.setApplyType(excelData.getApplyType());
		moKpiInfo.setSumWay(allKpiMap.get(kpiName).getSumWay());
		// Only the literal "是" in the sheet stores "1"; any other text stores "0".
		moKpiInfo.setNegative(excelData.getNegative().equals("是") ? "1" : "0");
		moKpiInfo.setKpiAttribute(allKpiMap.get(kpiName).getKpiAttr());
		moKpiInfo.setPrivateFlag("1");
		// 机构号取当前登录用户的机构
		moKpiInfo.setOrgNo(UserAuthenticator.currentAuthenticator().getUser()
				.getDeptcode());
		moKpiInfo.setCreateTime(new Timestamp(System.currentTimeMillis()));
		// 操作员从req中取
		moKpiInfo.setOperator(req.getUserCD());
		moKpiInfo.setExchType(exchTypeMap.get(excelData.getCurrencyType()));
		// Every expanded record keeps the row's main code and main KPI name, which is what the
		// delete-and-reinsert steps key on.
		moKpiInfo.setMainKpiCode(mainKpiCode);
		moKpiInfo.setMainKpiName(excelData.getKpiName());

		return moKpiInfo;
	}

	/**
	 * 拼接指标码：主指标码 + 核算方式(sumWay) + 排序号(2) + 指标基本属性
	 * 
	 * @param mainKpiCode
	 * @param kpiE
	 * @param sortNo
	 * @return
	 */
	private String getKpiCode(String mainKpiCode, MoKpiExcel kpiE, String sortNo) {
		return mainKpiCode + kpiE.getSumWay() + sortNo + kpiE.getKpiAttr();
	}

	/**
	 * 读取mo_kpi_base表的规则，转换成Mo_Kpi_base对象
	 * 
	 * @param excelData
	 * @param moKpiInfo
	 * @param moKpiExcel
	 * @return
	 */
	private MoKpiBase readBaseKpiRule(KpiExcelData excelData,
			MoKpiInfo moKpiInfo, MoKpiExcel moKpiExcel) {
		// Looks up column metadata by logical name; the entry's statistic item must be a key,
		// because ruleResolve, currency column and sort number are all read from it.
		KpiQueryService queryService = new KpiQueryService(commonDao);
		List<String> dataSrcDataColumn = new ArrayList<String>();
		Map<String, MoKpiDataCol> dataSrcColMap = queryService
				.getDataSrcColNameMap(excelData.getDataSrc());
		dataSrcDataColumn = queryService.getSrcDataColumnMap(excelData
				.getDataSrc());

		MoKpiBase kpiBase = new MoKpiBase();
		kpiBase.setSysId(KPIIMPORTACTOR_SYS_ID);
		kpiBase.setTaskId(KPIIMPORTACTOR_TASK_ID);
		kpiBase.setKpiId(moKpiInfo.getKpiId());
		kpiBase.setRuleId(getRuleId());
		kpiBase.setEnableDate(getYearStartDate());// 当前年份的第一天
		kpiBase.setDisableDate(DatetimeUtil.changeToDate("2099-12-31",
				"yyyy-MM-dd"));
		// 规则类型设置,默认1：统计规则
		kpiBase.setRuleType("1");
		// The rule view keeps the logical item name while the resolve field stores its physical
		// column.
		kpiBase.setRuleView(moKpiExcel.getSumItem());
		kpiBase.setRuleResolve(dataSrcColMap.get(moKpiExcel.getSumItem())
				.getDataColumn());
		kpiBase.setRuleConditionView(excelData.getRuleConditionName());
		// The statistic rule gets logical column names replaced by "T<model>.<column>"; the custom
		// rule is prefixed column by column.
		kpiBase.setRuleCondition(replaceBasicRuleCondition(
				moKpiInfo.getDataSrc(), dataSrcColMap,
				excelData.getRuleConditionName()));

		kpiBase.setRuleConditionU(replaceBasicRuleConditionU(
				moKpiInfo.getDataSrc(), dataSrcDataColumn,
				excelData.getRuleConditionU()));

		kpiBase.setCurrencyColumn(dataSrcColMap.get(moKpiExcel.getSumItem())
				.getCurrencyColumn());
		kpiBase.setRuleSortNo(dataSrcColMap.get(moKpiExcel.getSumItem())
				.getSortNo());
		return kpiBase;
	}

	/**
	 * Removes the "T<model>." prefix and upper-cases the rule, then splits it into clauses on
	 * "AND", which after upper-casing also matches a lowercase "and".
	 */
	private String replaceBasicRuleConditionU(String dataSrc,
			List<String> dataSrcDataColumn, String ruleConditionU) {
		// 去掉[T数据模型.]前缀，并将所有英文转换成大写
		ruleConditionU = ruleConditionU.replaceAll("T" + dataSrc + ".", "")
				.toUpperCase();
		String[] ruleConditionUs = ruleConditionU.split("AND");

		/* 对自定义规则中的统计项名称进行排序（从大到小），防止出现部分未替换的情况 */
		Collections.sort(dataSrcDataColumn, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return (o2.length() - o1.length());
			}
		});
		for (int i = 0; i < ruleConditionUs.length; i++) {

			for (String colName : dataSrcDataColumn) {
				// Checked before every column: a clause that already starts with "T", for example
				// after a column at its start was prefixed, receives no further replacements.
				if (ruleConditionUs[i].indexOf("T") != 0) {
					// Example with model "D1": the clause " AMT > 0" becomes "TD1.AMT > 0".
					ruleConditionUs[i] = ruleConditionUs[i].trim().replaceAll(
							colName, "T" + dataSrc + "." + colName);
				}
			}
		}

		// Clauses are rejoined with " AND " between them.
		ruleConditionU = "";
		for (int i = 0; i < ruleConditionUs.length; i++) {
			if (i != ruleConditionUs.length - 1) {
				ruleConditionU = ruleConditionU + ruleConditionUs[i] + " AND ";
			} else {
				ruleConditionU = ruleConditionU + ruleConditionUs[i];
			}

		}
		return ruleConditionU;
	}

	/**
	 * Removes "T<model>." prefixes, then replaces each logical column name with
	 * "T<model>.<physical column>".
	 */
	private String replaceBasicRuleCondition(String dataSrc,
			Map<String, MoKpiDataCol> dataSrcColMap, String ruleConditionName) {
		// 将统计项规则中的[TDSNAME.]进行替换,仅保留物理字段
		ruleConditionName = ruleConditionName.replaceAll("T" + dataSrc + ".",
				"");

		// 得到所有字段的精简逻辑名称，并按照由大到小进行排序，防止替换之后，出现部分名称未替换的情况
		Set<String> dataSrcColSet = dataSrcColMap.keySet();
		List<String> dataSrcColList = new ArrayList<String>();
		for (String colName : dataSrcColSet) {
			dataSrcColList.add(colName);
		}

		// Longest logical names first, so a name contained in a longer one is not replaced inside
		// it.
		Collections.sort(dataSrcColList, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return (o2.length() - o1.length());
			}
		});

		MoKpiDataCol col;
		for (String colName : dataSrcColList) {
			col = dataSrcColMap.get(colName);
			// ruleReplaceAll masks regex metacharacters around the replacement.
			ruleConditionName = ruleReplaceAll(ruleConditionName, colName,
					"T" + dataSrc + "." + col.getDataColumn());
		}
		return ruleConditionName;
	}

	// 生成主指标码中的序号：sortNo + 1，小于10000时左补0至5位
	public static String getMainKpiCordSortNo(Integer sortNo) {
		// Adds one and left-pads to five digits below 10000: 12 gives "00013", 9999 gives "10000",
		// and numbers of six or more digits are not truncated.
		String str0 = "";
		sortNo = ++sortNo;
		if (sortNo < 10000) {
			for (int i = 0; i < 5 - sortNo.toString().length(); i++) {
				str0 = str0 + "0";
			}
		}
		str0 = str0 + sortNo;
		return str0;
	}

	/**
	 * 获取当前年份的第一天
	 * 
	 * @return
	 */
	private Date getYearStartDate() {
		// Moves to day one of the current year; the format-and-parse round trip removes the time
		// of day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, 1);
		String dateStr = DatetimeUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
		return DatetimeUtil.changeToDate(dateStr, "yyyy-MM-dd");
	}

	private Long getKpiId() {
		// Returns 1 when the query yields no value, otherwise that value plus one.
		Integer kpiId = (Integer) commonDao.getSqlSession().selectOne(
				"com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId");
		if (null == kpiId) {
			kpiId = 1;
		} else {
			kpiId = ++kpiId;
		}
		return kpiId.longValue();
	}

	private Integer getRuleId() {
		// Same scheme as getKpiId for rule ids, shared by base and derive rules.
		Integer ruleId = (Integer) commonDao.getSqlSession().selectOne(
				"com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId");
		if (null == ruleId) {
			ruleId = 1;
		} else {
			ruleId = ++ruleId;
		}
		return ruleId;
	}

	private Map<String, String> getPcmcKnpParaNameMap(String paratp) {
		KpiQueryService queryService = new KpiQueryService(commonDao);
		// Parameters are read for the request's corporation with the given type and the fixed
		// group "pams".
		Map<String, String> map = queryService.queryPcmcKnpParamMap(
				req.getCorpcode(), paratp, "pams");
		return map;
	}

	/**
	 * 
	 * @param dictType
	 *            全表扫描封装一个字典
	 * @return
	 */
	private Map<String, String> getSysPubDictNameMap(String dictType) {
		// Both branches invert a code-to-name map into name-to-code; a null name becomes the key
		// "null" and duplicate names keep the last code seen.
		KpiQueryService queryService = new KpiQueryService(commonDao);

		// 指标名称和code一一对应，所以反着取
		if (dictType.equals("bizLine")) {
			Map<String, String> map = queryService.queryBizLineInfo(dictType);
			Map<String, String> resultMap = new HashMap<String, String>();
			for (String key : map.keySet()) {
				resultMap.put(map.get(key) + "", key);
			}
			return resultMap;
		}

		else {
			Map<String, String> map = queryService.querySysPubDict(dictType);
			Map<String, String> resultMap = new HashMap<String, String>();
			for (String key : map.keySet()) {
				resultMap.put(map.get(key) + "", key);
			}
			return resultMap;
		}

	}

	private List<KpiExcelData> readKpiExcel(BimisFile bf) throws Exception {
		// The workbook class is chosen by file extension: HSSF for "xls", XSSF for "xlsx".
		InputStream is = bf.getFileDataAsStream();
		String fileStr = bf.getFileExt();
		Workbook wbs = null;
		if (fileStr.equals("xls")) {
			wbs = new HSSFWorkbook(is);
		} else if (fileStr.equals("xlsx")) {
			wbs = new XSSFWorkbook(is);
		}
		// Only the first sheet is read.
		Sheet firstSheet = wbs.getSheetAt(0);

		List<KpiExcelData> excelList = new ArrayList<KpiExcelData>();
		KpiExcelData kpiExecelData;
		Row row = null;
		String cellValue = null;
		// The first two rows are headers; blank rows and rows whose first cell is empty are
		// skipped.
		for (int i = 2; i <= firstSheet.getLastRowNum(); i++) {// 从第三行开始读取
			row = firstSheet.getRow(i);
			if (null != row) {
				kpiExecelData = new KpiExcelData();
				cellValue = MoKpiUtil.getCellValue(row.getCell(0));
				// 判断序号是否为空,如果为空,则跳过当前循环
				if (StringUtil.isNullOrEmpty(cellValue)) {
					continue;
				}
				// 序号
				BigDecimal bg = new BigDecimal(cellValue);
				kpiExecelData.setSeqNo(bg.intValue() + "");
				// 业务条线名称
				cellValue = MoKpiUtil.getCellValue(row.getCell(1));
				kpiExecelData.setBizLineName(cellValue);
				// 指标分类
				cellValue = MoKpiUtil.getCellValue(row.getCell(2));
				kpiExecelData.setKpiTypeName(cellValue);

				// 指标应用
				cellValue = MoKpiUtil.getCellValue(row.getCell(3));
				kpiExecelData.setKpiUsedName(cellValue);

				// 指标名称
				cellValue = MoKpiUtil.getCellValue(row.getCell(4));
				kpiExecelData.setKpiName(cellValue);

				// 业务模型
				cellValue = MoKpiUtil.getCellValue(row.getCell(5));
				kpiExecelData.setDataSrcName(cellValue);
				// 如果等于派生指标则指标类型为C,如果等于手工指标则为I，否则为B
				if ("派生指标".equals((kpiExecelData.getDataSrcName()))) {
					kpiExecelData.setKpiType(KpiType.CALCULATION.getValue());
				} else if ("手工指标".equals((kpiExecelData.getDataSrcName()))) {
					kpiExecelData.setKpiType(KpiType.INPUT.getValue());
				} else {
					kpiExecelData.setKpiType(KpiType.BASIC.getValue());
				}

				/** 指标适用对象开始 --机构,人员，均不选的情况，报错 **/
				// 机构
				cellValue = MoKpiUtil.getCellValue(row.getCell(6));
				// Columns six to nine store "1" only for the check mark "√" and "0" otherwise.
				kpiExecelData.setApplyTypeOrg("√".equals(cellValue) ? "1" : "0");
				// 人员
				cellValue = MoKpiUtil.getCellValue(row.getCell(7));
				kpiExecelData
						.setApplyTypePer("√".equals(cellValue) ? "1" : "0");
				/** 指标适用对象结束 **/

				// 考核方式
				cellValue = MoKpiUtil.getCellValue(row.getCell(8));
				kpiExecelData.setSumWayA("√".equals(cellValue) ? "1" : "0");
				// 会计方式
				cellValue = MoKpiUtil.getCellValue(row.getCell(9));
				kpiExecelData.setSumWayB("√".equals(cellValue) ? "1" : "0");

				// 折算方式
				cellValue = MoKpiUtil.getCellValue(row.getCell(10));
				kpiExecelData.setCurrencyType(cellValue);

				// 保留负数
				cellValue = MoKpiUtil.getCellValue(row.getCell(11));
				kpiExecelData.setNegative(cellValue);

				// 统计项
				cellValue = MoKpiUtil.getCellValue(row.getCell(12));
				kpiExecelData.setRuleResolves(cellValue);

				// 统计规则配置
				cellValue = MoKpiUtil.getCellValue(row.getCell(13));
				kpiExecelData.setRuleConditionName(cellValue);

				// 自定义规则配置
				cellValue = MoKpiUtil.getCellValue(row.getCell(14));
				kpiExecelData.setRuleConditionU(cellValue);
				
				// 说明
				cellValue = MoKpiUtil.getCellValue(row.getCell(15));
				kpiExecelData.setRemark(cellValue);

				excelList.add(kpiExecelData);
			}
		}

		return excelList;
	}

	public boolean checkTempIsCorrect(List<KpiExcelData> kpiExcelList,
			Map<String, MoKpiInfo> allKpiInDb) {
		// Collects the errors of all rows; the import proceeds only if it stays empty.
		List<String> errorMsgList = new ArrayList<String>();
		List<String> rowErrorMsgList;
		try {
			// 对mainKpiName进行去重处理，并对结果进行校验
			readMainKpiNameSet(kpiExcelList);

			// excel中所有的指标名称
			Set<String> allKpiNameSetInExcel = dealKpiNameAndKpiCode(kpiExcelList);
			for (KpiExcelData data : kpiExcelList) {
				// 根据该行的属性进行校验
				rowErrorMsgList = checkExcelRowData(data, allKpiNameSetInExcel,
						allKpiInDb);

				// The row's error list is replaced by the result of checkExcelRowData, and those
				// errors are added to the overall list.
				data.setErrorMsgList(rowErrorMsgList);
				errorMsgList.addAll(data.getErrorMsgList());

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return EtlUtil.isListNullOrEmpty(errorMsgList);
	}

	/**
	 * 将每一行解析成指标名称->MoKpiExcel的Map，并返回excel中所有的指标名称
	 * 
	 * @param kpiExcelList
	 * @return
	 */
	private Set<String> dealKpiNameAndKpiCode(List<KpiExcelData> kpiExcelList) {
		// Fills each row's expanded-name map and returns the union of all expanded names across
		// the sheet.
		Set<String> kpiNameSet = new HashSet<String>();

		// MainKpiName->KpiExcelMap的映射
		for (KpiExcelData excelData : kpiExcelList) {
			Map<String, MoKpiExcel> allKpiNameMap = null;

			if (KpiType.BASIC.getValue().equals(excelData.getKpiType())) {
				// 指标类型为基础指标时，录入MoKpiExcel
				allKpiNameMap = dealBaseKpiToMoKpiExcel(excelData);

			} else if (KpiType.CALCULATION.getValue()
					.equals(excelData.getKpiType())) {
				// 指标类型为派生指标时，录入MoKpiExcel
				allKpiNameMap = dealDeriveKpiToMoKpiExcel(excelData);

				// TODO 价值计算、利润计算

			} else if (KpiType.INPUT.getValue().equals(excelData.getKpiType())) {
				// 指标类型为手工指标时，录入MoKpiExcel
				allKpiNameMap = dealInputKpiToMoKpiExcel(excelData);
			}

			excelData.setKpiExcelMap(allKpiNameMap);

			kpiNameSet.addAll(allKpiNameMap.keySet());
		}

		return kpiNameSet;
	}

	/**
	 * 手工指标转换为MoKpiExcel
	 * 
	 * @param excelData
	 * @return
	 */
	private Map<String, MoKpiExcel> dealInputKpiToMoKpiExcel(
			KpiExcelData excelData) {
		// A manual KPI expands to a single entry under its own name, with no item or attribute and
		// way "A".
		Map<String, MoKpiExcel> expandMap = new LinkedHashMap<String, MoKpiExcel>();
		String mainKpiName = excelData.getKpiName();
		expandMap.put(mainKpiName, new MoKpiExcel(null, null, "A"));
		return expandMap;
	}

	/**
	 * 派生指标及其附属指标转换为MoKpiExcel
	 * 
	 * @param excelData
	 * @return
	 */
	private Map<String, MoKpiExcel> dealDeriveKpiToMoKpiExcel(
			KpiExcelData excelData) {
		// A derived KPI yields its main name plus one "<main>_<value>" entry per comma-separated
		// value, e.g. "Profit" with "avg,bal" gives "Profit", "Profit_avg" and "Profit_bal".
		Map<String, MoKpiExcel> expandMap = new LinkedHashMap<String, MoKpiExcel>();
		String mainKpiName = excelData.getKpiName();
		String kpiNameTmp = mainKpiName;
		expandMap.put(kpiNameTmp, new MoKpiExcel(null, null, "A"));
		if (!StringUtil.isNullOrEmpty(excelData.getRuleResolves())) {
			for (String ruleResolve : excelData.getRuleResolves().split(",")) {
				if (null != ruleResolve) {
					String kpiNameTmpExpand = kpiNameTmp + "_" + ruleResolve;
					expandMap.put(kpiNameTmpExpand, new MoKpiExcel(null,
							ruleResolve, "A"));
				}
			}
		}

		return expandMap;
	}

	/**
	 * 校验主指标名称是否重复，重复时在该行记录错误信息
	 * 
	 * @param kpiExcelList
	 */
	private void readMainKpiNameSet(List<KpiExcelData> kpiExcelList) {

		// The first row with a name is accepted; every later row with the same name gets the
		// duplicate error.
		Set<String> mainKpiNameSet = new HashSet<String>();
		for (KpiExcelData excelData : kpiExcelList) {

			if (mainKpiNameSet.contains(excelData.getKpiName())) {
				excelData.addErrorMsg("主指标名称重复");
			} else {
				mainKpiNameSet.add(excelData.getKpiName());
			}

		}
	}

	/**
	 * 校验每行excelData中的数据：公共属性，基础指标及派生指标的统计项和规则配置，手工指标不做处理
	 * 
	 * @param data
	 * @param allKpiNameSetInExcel
	 * @param allKpiInDb
	 */
	private List<String> checkExcelRowData(KpiExcelData data,
			Set<String> allKpiNameSetInExcel, Map<String, MoKpiInfo> allKpiInDb) {

		// checkCommon runs first because it sets dataSrc and applyType on the row, which
		// checkBasic and later steps read.
		List<String> errorMsgList = new ArrayList<String>();

		// 检验公共属性
		checkCommon(errorMsgList, data, queryService);

		// 校验基础指标
		if (KpiType.BASIC.getValue().equals(data.getKpiType())) {
			checkBasic(errorMsgList, data, queryService);
		}
		// 派生指标
		if (KpiType.CALCULATION.getValue().equals(data.getKpiType())) {
			checkDerive(errorMsgList, data, queryService, allKpiNameSetInExcel,
					allKpiInDb);
		}
		// 手工指标，不做处理

		return errorMsgList;
	}

	private void checkDerive(List<String> errorMsgList, KpiExcelData data,
			KpiQueryService kpiQueryService, Set<String> allKpiNameSetInExcel,
			Map<String, MoKpiInfo> allKpiInDb) {
		// For derived KPIs each comma-separated value must be an attribute in the "pkattr"
		// dictionary.
		String errorMsg = null;
		// ruleResolves不为空的情况，校验指标的存在
		if (!StringUtil.isNullOrEmpty(data.getRuleResolves())) {
			List<String> ruleResolveErrors = checkRuleResolvesWhenKpiTypeC(data
					.getRuleResolves());
			errorMsgList.addAll(ruleResolveErrors);
		}

		// An empty rule adds an error, but the rule parsing below still runs.
		if (StringUtil.isNullOrEmpty(data.getRuleConditionName())) {
			errorMsg = "派生指标统计规则不能为空！";
			errorMsgList.add(errorMsg);
		}
		// 校验统计规则中的指标及参数是否存在
		List<String> ruleConditionErrors = checkDeriveKpiRule(kpiQueryService,
				data.getRuleConditionName(), allKpiNameSetInExcel, allKpiInDb);
		errorMsgList.addAll(ruleConditionErrors);
	}

	private void checkBasic(List<String> errorMsgList, KpiExcelData data,
			KpiQueryService kpiQueryService) {
		// The model's existence gates the column and rule checks further down.
		String errorMsg = null;
		// 与指标统计相关的信息
		// dataSrc
		boolean dataSrcFlag = kpiQueryService.isDataSrcExists(data
				.getDataSrcName());
		if (!dataSrcFlag) {
			errorMsg = "该数据模型在系统中不存在！";
			errorMsgList.add(errorMsg);
		}
		// 折算方式
		if (StringUtil.isNullOrEmpty(data.getCurrencyType())) {
			errorMsg = "折算方式不能为空！";
			errorMsgList.add(errorMsg);
		}
		// 折算方式
		boolean currencyTypeFlag = kpiQueryService.isParamExistsInSysPubDict(
				"exchType", data.getCurrencyType());
		if (!currencyTypeFlag) {
			errorMsg = "该折算方式在系统中不存在！";
			errorMsgList.add(errorMsg);
		}

		// 考核和会计至少必选其一
		if (!("1".equals(data.getSumWayA()) || "1".equals(data.getSumWayB()))) {
			errorMsg = "该指标为基础指标时，考核和会计至少选择一个！";
			errorMsgList.add(errorMsg);
		}

		String ruleResolves = data.getRuleResolves();
		if (StringUtil.isNullOrEmpty(ruleResolves)) {
			errorMsg = "统计项不能为空！";
			errorMsgList.add(errorMsg);
		} else {
			// 正则匹配是否包含全角中文逗号或句号
			String reg = ".*(，|。).*";
			if (ruleResolves.matches(reg)) {
				errorMsg = "统计项不能包含中文特殊符号，或者。";
				errorMsgList.add(errorMsg);
			}
		}

		String dataSrc = data.getDataSrc();
		// dataSrc was set by checkCommon from the model name; the item and rule checks run only
		// when it resolved.
		if (dataSrcFlag && !StringUtil.isNullOrEmpty(dataSrc)) {
			List<String> ruleResolveErrors = checkRuleResolvesWhenKpiTypeB(
					ruleResolves, dataSrc);
			if (!EtlUtil.isListNullOrEmpty(ruleResolveErrors)) {
				errorMsgList.addAll(ruleResolveErrors);
			}
			// 统计规则配置，转换成可执行的条件后进行校验
			if (!StringUtil.isNullOrEmpty(data.getRuleConditionName())) {
				// The rule is converted to physical column form and stripped of the model prefix,
				// then tried against the model's tables.
				String ruleContidion = getRunnableRuleCondition(kpiQueryService,
						data.getRuleConditionName(), dataSrc, errorMsgList);

				// 去掉[T数据模型.]前缀
				ruleContidion = ruleContidion.replaceAll("T" + dataSrc + ".",
						"");
				boolean flag = checkRuleConditionWhenKpiTypeB(kpiQueryService,
						ruleContidion, dataSrc);
				if (!flag) {
					errorMsgList
							.add("校验统计规则执行失败（" + ruleContidion + "）");
				}
			}
			// 自定义规则配置
			if (!StringUtil.isNullOrEmpty(data.getRuleConditionU())) {
				// The custom rule is tried as written, minus the model prefix.
				String ruleContidion = data.getRuleConditionU();
				ruleContidion = ruleContidion.replaceAll("T" + dataSrc + ".",
						"");
				boolean flag = checkRuleConditionWhenKpiTypeB(kpiQueryService,
						ruleContidion, dataSrc);
				if (!flag) {
					errorMsgList
							.add("校验自定义规则执行失败（" + ruleContidion + "）");
				}
			}
		}
	}

	private void checkCommon(List<String> errorMsgList, KpiExcelData data,
			KpiQueryService kpiQueryService) {
		// Each attribute is checked for emptiness and then for existence, so one bad value can add
		// two messages.
		String errorMsg = null;
		// 指标名称
		String kpiName = data.getKpiName();
		if (StringUtil.isNullOrEmpty(kpiName)) {
			errorMsg = "指标名称不能为空！";
			errorMsgList.add(errorMsg);
		}
		// TODO 是否有其他的非法字符
		if (kpiName.matches("^.*[(:.$)].*$")) {
			errorMsg = "指标名称不能包含“ *:().$ ”等英文特殊字符!";
			errorMsgList.add(errorMsg);
		}
		// 业务条线
		if (StringUtil.isNullOrEmpty(data.getBizLineName())) {
			errorMsg = "业务条线不能为空！";
			errorMsgList.add(errorMsg);
		}
		boolean bizLineFlag = kpiQueryService.isParamExistsInPcmcKnpPara(
				"bizLine", data.getBizLineName());
		if (!bizLineFlag) {
			errorMsg = "该业务条线在系统中不存在！";
			errorMsgList.add(errorMsg);
		}
		// 指标分类
		if (StringUtil.isNullOrEmpty(data.getKpiType())) {
			errorMsg = "指标分类不能为空！";
			errorMsgList.add(errorMsg);
		}
		boolean kpiTypeFlag = kpiQueryService.isKpiTypeExists(data
				.getKpiTypeName());
		if (!kpiTypeFlag) {
			errorMsg = "该指标分类在系统中不存在！";
			errorMsgList.add(errorMsg);
		}
		// 指标应用
		if (StringUtil.isNullOrEmpty(data.getKpiUsedName())) {
			errorMsg = "指标应用不能为空！";
			errorMsgList.add(errorMsg);
		}
		boolean kpiUsedFlag = kpiQueryService.isParamExistsInSysPubDict(
				"kpiUsed", data.getKpiUsedName());
		if (!kpiUsedFlag) {
			errorMsg = "该指标应用在系统中不存在！";
			errorMsgList.add(errorMsg);
		}
		// dataSrcName
		if (StringUtil.isNullOrEmpty(data.getDataSrcName())) {
			errorMsg = "数据模型不能为空！";
			errorMsgList.add(errorMsg);
		}
		// 根据数据模型名称从数据库查询数据模型
		String dataSrc = kpiQueryService.queryDataSrcBySrcName(data
				.getDataSrcName());
		data.setDataSrc(dataSrc);
		
		// 指标使用者
		if ("1".equals(data.getApplyTypeOrg())
				&& "1".equals(data.getApplyTypePer())) {
			data.setApplyType("3");
		} else if (!"1".equals(data.getApplyTypeOrg())
				&& "1".equals(data.getApplyTypePer())) {
			data.setApplyType("2");
		} else if ("1".equals(data.getApplyTypeOrg())
				&& !"1".equals(data.getApplyTypePer())) {
			data.setApplyType("1");
		} else {
			errorMsg = "统计对象不能为空，机构和人员至少选择一个！";
			errorMsgList.add(errorMsg);
		}
		// 负数
		if (StringUtil.isNullOrEmpty(data.getNegative())) {
			errorMsg = "保留负数不能为空！";
			errorMsgList.add(errorMsg);
		}
		// The "keep negative" text must be a name in the "isminu" dictionary.
		boolean negativeFlag = kpiQueryService.isParamExistsInSysPubDict(
				"isminu", data.getNegative());
		if (!negativeFlag) {
			errorMsg = "该保留负数在系统中不存在！";
			errorMsgList.add(errorMsg);
		}
	}

	/**
	 * 根据mo_kpi_datacol，将出现的字段中文名进行替换，得到一个可执行的字符串
	 * 如：O$机构/机构/机构号$P$科目号:20120325$
	 * @param queryService 
	 * @param ruleConditionName
	 * @param dataSrc
	 * @param errorMsgList
	 * @return 
	 */
	private String getRunnableRuleCondition(KpiQueryService queryService,
			String ruleConditionName, String dataSrc, List<String> errorMsgList) {
		// Maps each column's display name to its metadata for the model.
		List<MoKpiDataCol> kpiDataCols = queryService
				.queryMoKpiDataCols(dataSrc);
		Map<String, MoKpiDataCol> moKpiDataColMap = new HashMap<String, MoKpiDataCol>();
		String colName = null;
		// 以字段中文名为key，列对象为值，转换为Map格式
		for (MoKpiDataCol mkdc : kpiDataCols) {
			moKpiDataColMap.put(mkdc.getColNameP(), mkdc);
		}

		// 将map集合的字段中文名进行排序
		Set<String> keys = moKpiDataColMap.keySet();
		// Longest display names are tried first.
		List<String> colNamePs = sortListCol(keys);

		ruleConditionName = ruleConditionName.replaceAll(
				"T" + dataSrc + ".", "");
		// The loop stops at the first name whose replacement changes the text, so at most one
		// column name is converted per call.
		for (String colNameP : colNamePs) {
			MoKpiDataCol col = moKpiDataColMap.get(colNameP);
			String temp = ruleConditionName;
			// 这里的正则表达式需要特殊处理一下
		    //如p的$,需要排除后面的:XXXXXXXX（这样在对应规则就不会转换错误） 
						
			if ("P".equals(col.getColType())) {
				ruleConditionName = ruleReplaceAll(ruleConditionName, col
						.getColNameP(), col.getColRuleP() == null ? col
						.getDataColumn() : col.getColRuleP());
			} else {
				ruleConditionName = ruleReplaceAll(ruleConditionName, col
						.getColNameP(), col.getDataColumn()
						+ "$");
			}
			
			if (!temp.equals(ruleConditionName)) {
				colName = colNameP;
				break;
			}
		}
		// The marker is then resolved: a SUM column adds an error and is changed back to its
		// display name, any other column just loses the "$".
		MoKpiDataCol kpiDataCol = moKpiDataColMap.get(colName);
		if (null != kpiDataCol) {
		String useType = kpiDataCol.getUseType();
		// TODO 统计列
		if (useType.equals("SUM")) {
			errorMsgList.add("统计规则中不能含有统计列，必须为口径列或综合列");

			ruleConditionName = ruleReplaceAll(ruleConditionName,
					kpiDataCol.getDataColumn() + "$", kpiDataCol.getColNameP());
		} else {
			ruleConditionName = ruleReplaceAll(ruleConditionName,
					kpiDataCol.getDataColumn() + "$", kpiDataCol.getDataColumn());
		}
		}

		// 日期的转换
		DataParamInit dpi = new DataParamInit(new Date());
		String ruleCondition = dpi.convertParameter(ruleConditionName);
		return ruleCondition;
	}

	// 按照字符串长度从大到小进行排序
	public List<String> sortListCol(Set<String> keys) {
		// Copies the keys and sorts them by length, longest first, so longer names are replaced
		// before names they contain.
		List<String> list = new ArrayList<String>();
		for (String key : keys) {
			list.add(key);
		}
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return (o2.length() - o1.length());
			}
		});
		return list;
	}

	private static String ruleReplaceAll(String ruleConditionName,
			String colNameP, String colRuleP) {
		// 将特殊符号（/、$、(、)）统一替换成其他符号（@、-、（、）），替换后再还原
		colRuleP = colRuleP.replaceAll("\\/", "@").replaceAll("\\$", "-")
				.replaceAll("\\(", "（").replaceAll("\\)", "）");
		ruleConditionName = ruleConditionName.replaceAll("\\/", "@").replaceAll(
				"\\$", "-").replaceAll("\\(", "（").replaceAll("\\)", "）");
		colNameP = colNameP.replaceAll("\\/", "@").replaceAll("\\$", "-")
				.replaceAll("\\(", "（").replaceAll("\\)", "）");

		// Text after the first ":" is dropped from the replacement, e.g. "CODE:X" becomes "CODE".
		if (colRuleP.contains(":")) {
			colRuleP = colRuleP.substring(0, colRuleP.indexOf(":"));
		}

		ruleConditionName = ruleConditionName.replaceAll(colNameP, colRuleP);
		// Unmasking converts every "@", "-" and full-width parenthesis in the result, including
		// any already in the original text.
		ruleConditionName = ruleConditionName.replaceAll("@", "\\/")
				.replaceAll("-", "\\$").replaceAll("（", "\\(").replaceAll("）",
						"\\)");

		return ruleConditionName;
	}

	/**
	 * 基础指标按统计项、附属指标及考核/会计方式展开为MoKpiExcel
	 * 
	 * @param data
	 * @return
	 */
	private Map<String, MoKpiExcel> dealBaseKpiToMoKpiExcel(KpiExcelData data) {
		// Example: main "Dep" with items "bal,bal.avg" and both ways set gives "Dep_bal",
		// "Dep_bal_avg", "Dep_bal_会计" and "Dep_bal_avg_会计"; empty items give an empty map.
		Map<String, MoKpiExcel> kpiAllNameMap = new LinkedHashMap<String, MoKpiExcel>();

		// 主指标名称
		String mainKpiName = data.getKpiName();
		// ruleResolves不为空的情况，解析ruleResolves,包括统计项itemName及附属指标expandItem
		if (!StringUtil.isNullOrEmpty(data.getRuleResolves())) {

			// 解析统计项及其附属指标
			List<MoKpiItem> kpiExcelList = readKpiSumItemsAndExpandItem(data
					.getRuleResolves());

			for (MoKpiItem kpiItem : kpiExcelList) {
				// 如果sumWayA=1选中，则需要考核方式的MoKpiExcel，item为上述item,expandItem==null,sumWay="A"
				if ("1".equals(data.getSumWayA())) {
					String kpiNameTmp = mainKpiName + "_" + kpiItem.getItem();
					kpiAllNameMap.put(kpiNameTmp, new MoKpiExcel(kpiItem
							.getItem(), null, "A"));

					if (!EtlUtil.isSetNullOrEmpty(kpiItem.getExpandSet())) {
						// 如果选中为empty,则不处理，否则，遍历一下expandSet，将每个转换成MoKpiExcel对象
						for (String expandItem : kpiItem.getExpandSet()) {
							String kpiNameTmpExpand = kpiNameTmp + "_"
									+ expandItem;
							kpiAllNameMap.put(kpiNameTmpExpand,
									new MoKpiExcel(kpiItem.getItem(),
											expandItem, "A"));
						}
					}
				}
				// 如果sumWayB=1选中，则需要会计方式的MoKpiExcel，item为上述item,expandItem==null,sumWay="B"
				if ("1".equals(data.getSumWayB())) {
					String kpiNameTmp = mainKpiName + "_" + kpiItem.getItem();
					kpiAllNameMap.put(kpiNameTmp + "_会计", new MoKpiExcel(kpiItem
							.getItem(), null, "B"));

					if (!EtlUtil.isSetNullOrEmpty(kpiItem.getExpandSet())) {
						// 如果选中为empty,则不处理，否则，遍历一下expandSet，将每个转换成MoKpiExcel对象
						for (String expandItem : kpiItem.getExpandSet()) {
							String kpiNameTmpExpand = kpiNameTmp + "_"
									+ expandItem;
							kpiAllNameMap.put(kpiNameTmpExpand + "_会计",
									new MoKpiExcel(kpiItem.getItem(),
											expandItem, "B"));
						}
					}
				}

			}
		}

		return kpiAllNameMap;
	}

	/**
	 * One statistic item with the set of attribute names attached to it through "item.attr"
	 * entries.
	 */
	class MoKpiItem {
		private String item;
		private Set<String> expandSet;

		public String getItem() {
			return item;
		}

		public void setItem(String item) {
			this.item = item;
		}

		public Set<String> getExpandSet() {
			return expandSet;
		}

		public void setExpandSet(Set<String> expandSet) {
			this.expandSet = expandSet;
		}

		public MoKpiItem(String item, Set<String> expandSet) {
			this.item = item;
			this.expandSet = expandSet;
		}

	}

	/**
	 * 基础指标统计项的处理
	 * 
	 * @param ruleResolves
	 * @return
	 */
	private List<MoKpiItem> readKpiSumItemsAndExpandItem(String ruleResolves) {
		// The LinkedHashMap keeps items in order of first appearance, so expanded names follow the
		// sheet's order.
		Map<String, MoKpiItem> kpiExcelMap = new LinkedHashMap<String, MoKpiItem>();
		// 对ruleResolve进行解析
		String[] sumItems = ruleResolves.split(",");
		// 转换成(key=统计项名称,value=MoItem)的Map
		String sumItemTmp = null;
		String expandItem = null;
		for (String sumItem : sumItems) {
			// For "item.attr" only the first two dot-separated parts are used; a further ".x" is
			// ignored.
			if (sumItem.contains(".")) {
				// 统计项.附属指标
				sumItemTmp = sumItem.split("\\.")[0];
				expandItem = sumItem.split("\\.")[1];
				// 如果Map中已经存在该统计项的MoKpiItem对象，则将expandItem加入其expandSet，否则新建后put
				if (null != kpiExcelMap.get(sumItemTmp)) {
					Set<String> expandSet = kpiExcelMap.get(sumItemTmp)
							.getExpandSet();
					expandSet.add(expandItem);
				} else {
					Set<String> expandSet = new HashSet<String>();
					expandSet.add(expandItem);
					kpiExcelMap.put(sumItemTmp, new MoKpiItem(sumItemTmp,
							expandSet));
				}
			} else {
				// A bare item after "item.attr" entries replaces that item's entry, discarding its
				// collected attributes.
				sumItemTmp = sumItem;
				Set<String> expandSet = new HashSet<String>();
				kpiExcelMap.put(sumItemTmp, new MoKpiItem(sumItemTmp, expandSet));
			}
		}
		List<MoKpiItem> list = new ArrayList<MoKpiItem>();
		for (String key : kpiExcelMap.keySet()) {
			list.add(kpiExcelMap.get(key));
		}
		return list;
	}

	/**
	 * 校验基础指标的统计项解析
	 * 
	 * 重点是校验统计项：统计项是在数据模型中存在，如果数据不存在，则报错
	 * 
	 * @param ruleResolves
	 * @param dataSrc
	 */
	public List<String> checkRuleResolvesWhenKpiTypeB(String ruleResolves,
			String dataSrc) {
		// Items must be logical column names of the model; attributes must be known pkattr
		// parameters.
		List<String> errorMsgList = new ArrayList<String>();
		String[] allRules = ruleResolves.split(",");
		List<String> baseRules = new ArrayList<String>();
		List<String> expandRules = new ArrayList<String>();
		// 先将所有规则区分成基础指标中的统计项和附属指标
		for (String rule : allRules) {
			if (rule.contains(".")) {
				// TODO 稍微约束一下，一个.必须符合[item.expandItem]的结构
				baseRules.add(rule.split("\\.")[0]);
				expandRules.add(rule.split("\\.")[1]);
			} else {
				baseRules.add(rule);
			}
		}

		KpiQueryService kpiQueryService = new KpiQueryService(commonDao);

		// 获取该数据模型下数据表的所有列的逻辑名称，用于校验基础规则是否合理
		Set<String> cols = kpiQueryService.queryDataSrcAllColNames(dataSrc);
		for (String baseRule : baseRules) {
			if (!cols.contains(baseRule)) {
				errorMsgList.add(baseRule + "在系统中不存在该统计项");
			}
		}

		// 校验附属指标(EtlParameterCode = pkattr)
		for (String expandRule : expandRules) {
			try {
				// Absence of an attribute is detected through the exception this lookup throws.
				EtlParameterUtil.getEtlParameterCode("pkattr", expandRule);
			} catch (Exception e) {
				errorMsgList.add("在系统中不存在该该附属指标项（" + expandRule + "）");
			}
		}
		return errorMsgList;
	}

	/**
	 * 校验派生指标的附属指标项是否在系统中存在
	 * 
	 * @param ruleResolves
	 * @return
	 */
	public List<String> checkRuleResolvesWhenKpiTypeC(String ruleResolves) {
		// Each comma-separated value as a whole must exist in the "pkattr" dictionary.
		List<String> errorMsgList = new ArrayList<String>();
		// 校验附属指标(pkattr)
		KpiQueryService kpiqueryService = new KpiQueryService(commonDao);
		String[] expandRules = ruleResolves.split(",");
		for (String expandRule : expandRules) {
			if (!kpiqueryService.isParamExistsInSysPubDict("pkattr",
					expandRule)) {
				errorMsgList.add(expandRule + "在系统中不存在该该附属指标项");
			}
		}
		return errorMsgList;
	}

	/**
	 * 校验基础指标的统计规则数据库可执行（考虑其中的统计项）
	 * 
	 * 重点是校验统计规则
	 * 
	 * @param queryService
	 * @param ruleCondition
	 * @param dataSrc
	 */
	public boolean checkRuleConditionWhenKpiTypeB(KpiQueryService queryService,
			String ruleCondition, String dataSrc) {
		// The model's table metadata names two tables; the condition is executed against each of
		// them.
		KpiModelDao modelDao = new KpiModelDao(commonDao);
		MoKpiDataTable table = modelDao.getTableName(dataSrc);
		String tablename1 = table.getDataTableAllF();
		String tablename2 = table.getDataTableAllS();
		// 只要其中任何一个表中，校验规则成功，就可以认为校验通过
		boolean flag1 = queryService.checkCondition(ruleCondition, tablename1);
		boolean flag2 = queryService.checkCondition(ruleCondition, tablename2);
		// The rule passes if either table accepts it.
		return flag1 || flag2;
	}

	/**
	 * 检验派生指标规则配置的正确性,以及指标是否在系统中存在
	 * 
	 * @param queryService
	 * @param ruleConditionName
	 * @param allKpiNameSetInExcel
	 * @param allKpiInDb
	 * @return
	 */
	public List<String> checkDeriveKpiRule(KpiQueryService queryService,
			String ruleConditionName, Set<String> allKpiNameSetInExcel,
			Map<String, MoKpiInfo> allKpiInDb) {
		// Marker pairing is checked first; if it fails no further checks run, so only that one
		// message is returned.
		List<String> errorMsgList = new ArrayList<String>();

		// 单独校验参数的正确性
		boolean paramFlag = checkParamType(ruleConditionName);
		if (!paramFlag) {
			errorMsgList.add("统计规则中:如果出现O、U、D、P、T后面的$必须配对，也就是 P$参数$的形式");
			return errorMsgList;
		}

		// 匹配规则[XXXX]中的XXXX
		List<String> rules = matchRules(ruleConditionName);
		// 对抽取的XXXX进行校验
		for (String kpi : rules) {
			// 如果不是以K开头的不合格
			if (!kpi.startsWith("K")) {
				errorMsgList.add("统计规则中:" + kpi + "不规范，必须以K开头");
			}
			// The name is the text after the first character up to the first ".", e.g.
			// "KIncome.avg" gives "Income".
			String kpiName = null;
			if (kpi.contains(".")) {
				kpiName = kpi.substring(1, kpi.indexOf("."));
			} else {
				kpiName = kpi.substring(1, kpi.length());
			}
			// 判断指标是否处在excel或者数据库中是否存在
			boolean kpiFlag = allKpiNameSetInExcel.contains(kpiName)
					|| allKpiInDb.keySet().contains(kpiName);
			if (!kpiFlag) {
				errorMsgList.add("统计规则中:" + kpi + "指标不存在");
			}

			// Parameters are searched inside each bracketed token, not in the rule text outside
			// brackets.
			Set<String> oParams = EtlUtil.regexMatchs("O\\$", "\\$", kpi);
			// 用户
			Set<String> uParams = EtlUtil.regexMatchs("U\\$", "\\$", kpi);
			// 日期
			Set<String> dParams = EtlUtil.regexMatchs("D\\$", "\\$", kpi);
			// 批次参数
			Set<String> pParams = EtlUtil.regexMatchs("P\\$", "\\$", kpi);
			// 天数参数
			Set<String> tParams = EtlUtil.regexMatchs("T\\$", "\\$", kpi);
			// 单独进行校验，根据每个参数中的每个$中的内容，去数据库中查找（部分参数待定）

			// 机构参数
			if (!EtlUtil.isSetNullOrEmpty(oParams)) {
				checkOParam(oParams, queryService, errorMsgList);
			}
			// 用户
			if (!EtlUtil.isSetNullOrEmpty(uParams)) {
				checkUParam(uParams, queryService, errorMsgList);
			}
			// 日期
			if (!EtlUtil.isSetNullOrEmpty(dParams)) {
				checkDParam(dParams, queryService, errorMsgList);
			}
			// 批次参数
			if (!EtlUtil.isSetNullOrEmpty(pParams)) {
				checkPParam(pParams, errorMsgList);
			}
			// 天数参数
			if (!EtlUtil.isSetNullOrEmpty(tParams)) {
				checkTParam(tParams, queryService, errorMsgList);
			}

		}

		return errorMsgList;
	}

	private void checkPParam(Set<String> pParams, List<String> errorMsgList) {
		// Batch names must exist in the batch parameter map loaded for the corporation.
		Map<String, String> pParamMap = dataTmpMap.get("pParamMap");
		for (String pParam : pParams) {
			if (null == pParamMap.get(pParam)) {
				errorMsgList.add("天数参数" + pParam + "不存在");
			}
		}
	}

	private void checkTParam(Set<String> tParams, KpiQueryService queryService,
			List<String> errorMsgList) {
		// Day-count names must exist in the "sumDayPara" parameters.
		Map<String, String> tParamMap = dataTmpMap.get("tParamMap");
		for (String tParam : tParams) {
			if (null == tParamMap.get(tParam)) {
				errorMsgList.add("天数参数" + tParam + "不存在");
			}
		}
	}

	private void checkDParam(Set<String> dParams, KpiQueryService queryService,
			List<String> errorMsgList) {
		// Date names must exist in the "sumDate" parameters.
		Map<String, String> dParamMap = dataTmpMap.get("dParamMap");
		for (String dParam : dParams) {
			if (null == dParamMap.get(dParam)) {
				errorMsgList.add("日期参数" + dParam + "不存在");
			}
		}
	}

	private void checkUParam(Set<String> uParams, KpiQueryService queryService,
			List<String> errorMsgList) {
		// User names must match a user of the corporation.
		Map<String, String> userMap = dataTmpMap.get("userMap");
		for (String uParam : uParams) {
			if (null == userMap.get(uParam)) {
				errorMsgList.add("用户" + uParam + "不存在");
			}
		}
	}

	private void checkOParam(Set<String> oParams, KpiQueryService queryService,
			List<String> errorMsgList) {
		Map<String, String> oParamMap = dataTmpMap.get("oParamMap");
		Map<String, String> deptMap = dataTmpMap.get("deptMap");
		for (String oParam : oParams) {
			// An organisation name is accepted when it is an organisation parameter or a
			// department name.
			if (null == oParamMap.get(oParam) && null == deptMap.get(oParam)) {
				errorMsgList.add("机构参数" + oParam + "不存在");
			}
		}

	}

	private List<String> matchRules(String matchStr) {
		// The lazy non-whitespace group matches each bracket pair separately, e.g. "[Ka]+[Kb]"
		// yields "Ka" and "Kb"; a bracket containing a space is not matched.
		String regEx = "\\[([\\S]+?)\\]";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(matchStr);
		List<String> rules = new ArrayList<String>();
		while (mat.find()) {
			rules.add(mat.group().replace("[", "").replace("]", ""));
		}
		return rules;
	}

	private boolean checkParamType(String ruleConditionName) {
		int countO = StringUtil.countString(ruleConditionName, "O$");
		int countU = StringUtil.countString(ruleConditionName, "U$");
		int countD = StringUtil.countString(ruleConditionName, "D$");
		int countP = StringUtil.countString(ruleConditionName, "P$");
		int countT = StringUtil.countString(ruleConditionName, "T$");
		int count$ = StringUtil.countString(ruleConditionName, "$");
		// Each opening marker needs one closing "$", so the total "$" count must be twice the
		// marker count, e.g. "P$x$" has one P$ and two "$" and passes, while "P$x" fails.
		int countAll = (countO + countU + countD + countP + countT) * 2;
		return count$ == countAll;
	}
}
