/*
 * Fills org-level KPI parameter rows for one data date, area and flow code. It clears old rows,
 * runs a first insert, then repeats a follow-up insert until a round adds nothing. More than 30
 * rounds counts as failure. getParamValue is a private lookup that walks up the parent chain until
 * a value is found.
 */
package com.valbetor.etl.kpicalc.pretreat.job;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.entity.PcmcDept;

import java.math.BigDecimal;
import java.util.Date;

import org.slf4j.LoggerFactory;

/**
 * 指标机构参数信息作预处理
 * 数据加载涉及表如下：
 * 指标机构参数表	CA_TMP_PARA_ORG
 */
public class KpiParamPretreat extends AbstractKpiPretreatCallable {

	public KpiParamPretreat(ETLContext context, KpiParameter parameter) {
		super(context, parameter);
		logger = LoggerFactory.getLogger(KpiParamPretreat.class);
	}

	@Override
	public void handle() throws Exception {
		try {
			Date dataDate = parameter.getDataDate();
			// The inserts take the date as a yyyyMMdd string, while the delete takes the Date
			// itself.
			String dataDateStr = DatetimeUtils.formatDate(dataDate, "yyyyMMdd");
			String pareaNo = parameter.getAreaNo();
			String flowCode = parameter.getFlowCode();
			
			preDao.deleteCaTmpParaOrg(dataDate, pareaNo, flowCode);
			
			int insert = preDao.insertParamFirst(dataDateStr, pareaNo, flowCode);
			// A first insert of zero rows means there is nothing to expand, so the loop is skipped
			// and only logged.
			if (insert > 0) {
				int count = 0;
				// count rises before each call, so at most 31 calls are made, and any exit with
				// count above 30 throws at the check below.
				while (count <= 30) {
					count++;
					int insertForeach = preDao.insertParamForeach(dataDateStr, pareaNo, flowCode);
					if (insertForeach == 0) {
						logger.info("成功按机构预处理指标参数信息。");
						break;
					}
				}
				
				if (count > 30) {
					throw new Exception("机构参数信息处理异常");
				}
			} else {
				logger.info("没有机构参数信息。当前日期为:" + dataDateStr);
			}
		} catch (Exception e) {
			logger.error("按机构预处理指标参数信息失败。", e);
			throw e;
		} 
	}

	/**
	 * 取指定机构、指定指标、指定日期的参数值，如果该指标当前机构无配置，则递归查询父机构的数据，一直到无上级机构为止。
	 */
	private BigDecimal getParamValue(String corpcode, String deptcode, String paraCode, Date dataDate) {
		// If there is no value at this dept, the parent is fetched and the lookup recurses with
		// the parent's deptcode. It returns null once a dept has no parent.
		BigDecimal paraValue = preDao.queryParaValue(corpcode, deptcode, paraCode, dataDate);
		if (null == paraValue) {
			PcmcDept pdept = preDao.queryPPcmcDept(corpcode, deptcode, dataDate);
			if (null == pdept) {
				return null;
			}
			
			paraValue = getParamValue(corpcode, pdept.getDeptcode(), paraCode, dataDate);
		}
		
		return paraValue;
	}
}
