/*
 * Computes base KPI values for organisations and for managers and stores them, as an
 * AbstractKpiExecute subclass. dealOrg builds a query from the KPI definition. Under the CRS
 * system type it wraps that query in one INSERT...SELECT that rolls rows up to parent departments.
 * Otherwise it loads rows into a map keyed by org code, then fills defaults, may sum children into
 * parents, adds previous-day data, joins MBO targets, and inserts the map and its script. dealPer
 * runs a similar map pipeline for managers and then syncs totals; both paths share the DataDao
 * built on commonDao's connection.
 */
package com.valbetor.etl.kpicalc.execute.impl;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiDataVo;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.SystemType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.dao.DataDao;
import com.valbetor.etl.kpicalc.entity.ApMboOrgValue;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.entity.CaTmpManager;
import com.valbetor.etl.kpicalc.entity.PcmcDept;
import com.valbetor.etl.kpicalc.entity.VPPcmcDept;
import com.valbetor.etl.kpicalc.execute.AbstractKpiExecute;
import com.valbetor.etl.kpicalc.execute.analyze.BaseQueryAnalyze;
import com.valbetor.etl.kpicalc.execute.script.DecorateScript;
import com.valbetor.etl.kpicalc.util.ExecuteUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @类功能说明：基础指标录入方式执行类
 */
public class BaseKpiExexute extends AbstractKpiExecute {
	private final Logger log = LoggerFactory.getLogger(BaseKpiExexute.class);
	/**
	 * Placeholders ${1} to ${7} are filled by position in replacePlaceHolder: target table, data
	 * date, KPI code, area, exchange type, inner query and subsystem. The inner query must expose
	 * orgNo, kpiValue and kpiValueUS columns. Its rows join ca_tmp_dept on deptcode and are summed
	 * per P_DEPTCODE, with nulls counted as zero.
	 */
	private static final String CRS_BASE_KPI_INSERT_SQL = "INSERT INTO ${1} ( ORG_NO,DATA_DATE,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) "
			+ " SELECT vp.P_DEPTCODE deptcode,"
			+ "date'${2}' as dataDate,"
			+ "'${3}' AS kpiCode,"
			+ "'${4}' as areaNo,"
			+ "'${5}' as exchType, "
			+ " sum(coalesce(kdata.kpiValue,0)) kpivalue,sum(coalesce(kdata.kpiValueUS,0)) "
			+ " FROM ca_tmp_dept vp inner join (${6}) kdata on vp.deptcode = kdata.orgNo  where vp.subsys='${7}' group by vp.P_DEPTCODE ";

	/**
	 * Runs the computing queries of dealOrg and dealPer; commonDao handles reference data and
	 * inserts.
	 */
	private DataDao dataDao;

	public BaseKpiExexute(
			KpiExecuteParameter kpiExecuteParameter, CommonDao commonDao) {
		super(kpiExecuteParameter,  commonDao);
		this.dataDao = new DataDao(commonDao.getConn());
	}

	/**
	 * @see com.valbetor.etl.kpicalc.execute.AbstractKpiExecute#dealOrg(CaTmpKpiInfo)
	 */
	@Override
	public void dealOrg(CaTmpKpiInfo kpi) {
		String querySql = BaseQueryAnalyze.analyzeOrgQuerySql(kpi, parameter);
		// The CRS branch does all its work in SQL and skips the defaults, parent summing,
		// previous-day data, MBO join and script insert done below.
		if (parameter.getSysType().equals(SystemType.CRS)) {
			this.dealCrs(querySql, kpi);
		} else {
			// 1.1 查询计算机构指标
			Map<String, KpiDataVo> kpiDataMap = dataDao.queryOrgKpiData(
					querySql, parameter);
			log.info("查询记录数：" + kpiDataMap.size());
			// deptList gives the orgs that receive defaults and, in sumParentKpiData, the exact
			// key set of the summed map.
			List<PcmcDept> deptList = commonDao.queryPcmcDept(parameter);

			// 1.2 赋默认值
			ExecuteUtil
					.setOrgDefaultValue(kpi, parameter, kpiDataMap, deptList);

			// 1.3 汇总上级机构数据
			if (isSumParentKpiValue(kpi.getDataSrc())) {
				log.info("开始汇总上级机构数据");
				// The summed map replaces the loaded one, so keys outside deptList take no part in
				// the later steps.
				kpiDataMap = sumParentKpiData(kpi, deptList, kpiDataMap);
			}

			// 1.4 叠加上一天的数据
			ExecuteUtil.addPreDayData(parameter, commonDao, kpi, kpiDataMap,
					"10");

			// 1.5 叠加MBO
			log.info("关联目标值");
			List<ApMboOrgValue> mboDataList = commonDao.queryOrgKpiMboValue(
					kpi, parameter);
			ExecuteUtil.joinOrgMboValue(kpiDataMap, mboDataList);

			// 1.6 插入机构指标数据
			commonDao.insertOrgKpi(parameter, kpiDataMap);
			// 1.7 插入计算脚本
			commonDao.insertScript(kpi, parameter, "10", querySql);

		}

	}

	/**
	 * 方法功能说明：金融市场
	 */
	private void dealCrs(String querySql, CaTmpKpiInfo kpi) {
		// Array order must match ${1} to ${7}; a null exchange type becomes an empty string, so
		// the SQL literal reads ''.
		String insertQuerySql = replacePlaceHolder(CRS_BASE_KPI_INSERT_SQL,
				new String[] { "pi_org_kpi", parameter.getDataDateStrLong(),
						kpi.getKpiCode(), kpi.getAreaNo(),
						kpi.getExchType() == null ? "" : kpi.getExchType(),
						querySql, kpi.getSysId() });
		log.info("[ " + kpi.getKpiCode() + " ]" + "-" + "[sql] : "
				+ insertQuerySql);
		commonDao.insertPerKpiData(insertQuerySql);
	}

	/**
	 * Returns true unless the comma-separated parameter notSumDataSrcSeq holds dataSrc exactly; a
	 * blank parameter means summing is on. Example: "A,B" with dataSrc "B" gives false, but "A, B"
	 * gives true because the tokens are not trimmed.
	 */
	private boolean isSumParentKpiValue(String dataSrc) {
		boolean sumFlag = true;
		String notSumDataSrcStr = commonDao.querySysPubPara("notSumDataSrcSeq");
		if (!StringUtils.isBlank(notSumDataSrcStr)) {
			String[] notSumDataSrcDeqs = notSumDataSrcStr.split(",");
			for (String notDataSrc : notSumDataSrcDeqs) {
				if (notDataSrc.equals(dataSrc)) {
					sumFlag = false;
					break;
				}
			}
		}
		return sumFlag;
	}

	/**
	 * @see com.valbetor.etl.kpicalc.execute.AbstractKpiExecute#dealPer(CaTmpKpiInfo)
	 */
	@Override
	public void dealPer(CaTmpKpiInfo kpi) {

		String querySql = BaseQueryAnalyze.analyzePerQuerySql(kpi, parameter);

		// Only the decorated text is stored as the script; the undecorated querySql computes the
		// data.
		String querySqlScript = DecorateScript.finalQuerySqlPerTotal(querySql,
				parameter);

		// 2.1 计算指标
		Map<String, KpiDataVo> kpiDataMap = dataDao.queryPerKpiData(querySql,
				parameter);

		// 2.2 赋默认值
		List<CaTmpManager> userList = commonDao.queryManager(parameter);
		// Managers in userList receive default values through ExecuteUtil before previous-day data
		// is added.
		ExecuteUtil.setUserDefaultValue(kpi, parameter, kpiDataMap, userList);

		// 2.3 增加上一天的数据
		ExecuteUtil.addPreDayData(parameter, commonDao, kpi, kpiDataMap, "20");

		// 2.4 保存指标明细
		commonDao.insertPerDetail(parameter, kpiDataMap);

		ExecuteUtil.syncPerTotalData(commonDao, parameter, kpi);
		// 2.5 保存计算脚本
		commonDao.insertScript(kpi, parameter, "20", querySqlScript);

	}

	/**
	 * @方法功能说明：汇总上层机构指标数据
	 * @return：Map<String,KpiDataVo>
	 */
	private Map<String, KpiDataVo> sumParentKpiData(CaTmpKpiInfo kpi,
			List<PcmcDept> deptList, Map<String, KpiDataVo> kpiDataMap) {
		log.info("汇总上层机构指标数据");
		// 2.1 查询所有的P_DEP
		List<VPPcmcDept> pdeptList = commonDao.queryVPPcmcDept(parameter);

		log.info("查询父机构信息：" + pdeptList.size());
		// Child rows are grouped by parent code, so each department can look up its own children.
		Map<String, List<VPPcmcDept>> pSubDeptMap = convertPDeptToMap(pdeptList);

		Map<String, KpiDataVo> newKpiDataMap = new HashMap<String, KpiDataVo>();

		KpiDataVo oldKpiData;

		for (PcmcDept dept : deptList) {

			String curPDeptCode = dept.getDeptcode();
			KpiDataVo kpiData = new KpiDataVo();
			// oldKpiData is read without a null check, so kpiDataMap must already hold every code
			// in deptList; this is why defaults are set before summing.
			oldKpiData = kpiDataMap.get(curPDeptCode);
			kpiData.setAreaNo(oldKpiData.getAreaNo());
			kpiData.setDataDate(parameter.getDataDate());
			kpiData.setOrgNo(oldKpiData.getOrgNo());
			kpiData.setKpiCode(oldKpiData.getKpiCode());
			kpiData.setAreaNo(oldKpiData.getAreaNo());
			kpiData.setExchType(oldKpiData.getExchType());
			BigDecimal kpiValue = null;
			BigDecimal kpiValueUS = null;
			// A department with no child rows gets a new value object whose values are not copied
			// from the old entry.
			List<VPPcmcDept> pSubDeptList = pSubDeptMap.get(curPDeptCode);
			if (pSubDeptList != null) {
				String op = null;

				for (VPPcmcDept subDeptCode : pSubDeptList) {
					KpiDataVo subDeptKpiData = kpiDataMap.get(subDeptCode.getDeptCode());
					// Each child row carries its own sum type. The parent's own row is forced to
					// "+", a blank type is added, and any other operator goes to calcKpi. Example:
					// parent P with rows P ("-"), C1 (blank), C2 ("-") adds P, adds C1, then
					// applies "-" with C2. Children missing from kpiDataMap are skipped.
					op = subDeptCode.getSumType();

					if (subDeptCode.getDeptCode().equals(curPDeptCode)) {
						op = "+";
					}
					if (subDeptKpiData != null) {
						if (StringUtils.isBlank(op)) {
							kpiValue = ExecuteUtil.add(kpiValue,
									subDeptKpiData.getKpiValue());
							kpiValueUS = ExecuteUtil.add(kpiValueUS,
									subDeptKpiData.getKpiValueUS());
						} else {
							kpiValue = ExecuteUtil.calcKpi(kpiValue,
									subDeptKpiData.getKpiValue(), op);
							kpiValueUS = ExecuteUtil.calcKpi(kpiValueUS,
									subDeptKpiData.getKpiValueUS(), op);
						}
					}
				}

				kpiData.setKpiValue(kpiValue);
				kpiData.setKpiValueUS(kpiValueUS);
			}
			// The result holds exactly the codes of deptList, each with a new value object.
			newKpiDataMap.put(curPDeptCode, kpiData);
		}
		return newKpiDataMap;

	}

	/**
	 * @方法功能说明：查询历史父机构数据，计算并保存
	 */
	@SuppressWarnings("unused")
	private void calcPOrgKpiData(CaTmpKpiInfo kpi,
			Map<String, KpiDataVo> kpiDataMap, Map<String, List<String>> pSubDeptMap) {
		KpiDataVo kpiData;
		// rangeSql lists the distinct parents for the parameter's area and flow code. hisQuery
		// reads stored org values for this KPI and date. mboValue reads targets whose date range
		// covers the data date in that year.
		String rangeSql = " SELECT DISTINCT P_DEPTCODE, P_AREANO FROM ca_tmp_dept WHERE AREANO='"
				+ parameter.getAreaNo()
				+ "' and flow_code='"
				+ parameter.getFlowCode() + "'";

		String hisQuery = " select org_no,kpi_value,kpi_value_us from pi_org_kpi "
				+ " where kpi_code='"
				+ parameter.getKpiCode()
				+ "' and data_date = DATE'"
				+ parameter.getDataDateStrLong() + "' ";

		String mboValue = " SELECT ORG_NO , MBO_VALUE FROM AP_MBO_ORG_VALUE "
				+ " WHERE kpi_code='" + parameter.getKpiCode()
				+ "' and START_DATE <= DATE'" + parameter.getDataDateStrLong()
				+ "' AND "
				+ " END_DATE >= DATE '"
				+ parameter.getDataDateStrLong() + "' AND DATA_YEAR="
				+ parameter.getYearStr();

		// The left joins keep every parent even when it has no stored value or target.
		String querySql = " SELECT a.P_DEPTCODE as orgNo,a.P_AREANO as areaNo,c.MBO_VALUE as mboValue,b.kpi_value as kpiValue,b.kpi_value_us as kpiValueUS  "
				+ " FROM ("
				+ rangeSql
				+ ") A LEFT JOIN ("
				+ hisQuery
				+ ") b  on a.P_DEPTCODE = b.org_No"
				+ "   left join ( "
				+ mboValue
				+ ")c on a.P_DEPTCODE = c.ORG_NO ";

		log.info("查询历史数据语句：" + querySql);
		String exchType = null;
		if (!StringUtils.isBlank(kpi.getExchType())) {
			exchType = kpi.getExchType();
		}
		Map<String, KpiDataVo> oldKpiDataMap = commonDao.queryKpiData(
				querySql, "10");
		// Only parents absent from kpiDataMap are handled. Each starts from its stored value, then
		// for every child the old child value is subtracted and the new one added. Example: stored
		// parent 100, child old 30 and new 45, gives 115.
		Iterator<String> iterator = oldKpiDataMap.keySet().iterator();
		while (iterator.hasNext()) {
			String orgNo = iterator.next();
			kpiData = kpiDataMap.get(orgNo);
			if (kpiData == null) {
				log.info("当前处理父机构：" + orgNo);
				kpiData = oldKpiDataMap.get(orgNo);
				kpiData.setKpiCode(parameter.getKpiCode());
				kpiData.setExchType(exchType);
				BigDecimal kpiValue = kpiData.getKpiValue();
				BigDecimal kpiValueUS = kpiData.getKpiValueUS();
				kpiData.setDataDate(parameter.getDataDate());
				List<String> subDeptList;
				subDeptList = pSubDeptMap.get(orgNo);

				if (subDeptList != null) {// 子机构生成了指标

					for (String subDept : subDeptList) {// 例如下层叠加的时候，减去历史数据，加上更新的数据
						KpiDataVo oldSubKpiData = oldKpiDataMap.get(subDept);
						KpiDataVo newSubKpiData = kpiDataMap.get(subDept);
						// oldKpiDataMap and kpiDataMap are both read without null checks, so every
						// listed child must have a stored and a new entry.
						log.info("子机构：" + subDept + ","+ oldSubKpiData.getKpiValue());
						kpiValue = ExecuteUtil.subtract(kpiValue,
								oldSubKpiData.getKpiValue());
						kpiValueUS = ExecuteUtil.subtract(kpiValueUS,
								oldSubKpiData.getKpiValueUS());
						kpiValue = ExecuteUtil.add(kpiValue,
								newSubKpiData.getKpiValue());
						kpiValueUS = ExecuteUtil.add(kpiValueUS,
								newSubKpiData.getKpiValueUS());

					}
					kpiData.setKpiValue(kpiValue);
					kpiData.setKpiValueUS(kpiValueUS);

				}
				// The caller's map is changed in place; nothing is returned.
				kpiDataMap.put(orgNo, kpiData);
			}
		}
	}

	/**
	 * @方法功能说明：把list转为map
	 * @return：Map<String,List<VPPcmcDept>>
	 */
	private Map<String, List<VPPcmcDept>> convertPDeptToMap(
			List<VPPcmcDept> pdeptList) {
		Map<String, List<VPPcmcDept>> pdeptMap = new HashMap<String, List<VPPcmcDept>>();
		// List order is kept within each parent, so sumParentKpiData meets the children in query
		// order.
		for (VPPcmcDept pdept : pdeptList) {
			String pdeptCode = pdept.getpDeptCode();
			List<VPPcmcDept> subDpetList = pdeptMap.get(pdeptCode);
			if (subDpetList == null) {
				subDpetList = new ArrayList<VPPcmcDept>();
				pdeptMap.put(pdeptCode, subDpetList);
			}
			subDpetList.add(pdept);
		}
		return pdeptMap;
	}

	/*
	 * 字符串正则模板替换 ${1} 代表args的第一组数据 以此类推
	 */
	private String replacePlaceHolder(String expr, String[] args) {
		String result = "";
		int len = args.length;
		// For i from 1 to args.length, every ${i} is replaced with args[i-1], and null becomes "".
		// The closing brace in the pattern keeps ${1} from matching inside ${10}. Placeholders
		// beyond the array length stay in the text.
		for (int i = 1; i <= len; i++) {
			int num = i - 1;
			String replaceMent = args[num];
			if (args[num] == null) {
				replaceMent = "";
			}
			expr = expr.replaceAll("\\$\\{" + i + "\\}", replaceMent);
		}
		result = expr;
		return result;
	}

}
