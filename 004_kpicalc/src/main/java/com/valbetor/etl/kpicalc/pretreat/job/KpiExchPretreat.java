/*
 * Rebuilds the exchange-rate temp rows for the parameter's data date and area. It deletes the
 * existing rows and lists the currency and area pairs. For each pair it looks up mid and custom
 * rates, and their unit values, against CNY and USD, then inserts one CaTmpExch row. Any failure
 * is logged and rethrown unchanged.
 */
package com.valbetor.etl.kpicalc.pretreat.job;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.entity.CaTmpExch;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * 汇率信息预处理
 * 
 * 汇率表	CA_TMP_EXCH
 * 预处理：根据数据日期生成CA_TMP_EXCH信息 
 */
public class KpiExchPretreat extends AbstractKpiPretreatCallable {

	public KpiExchPretreat(ETLContext context, KpiParameter parameter) {
		super(context, parameter);
		logger = LoggerFactory.getLogger(KpiExchPretreat.class);
	}

	@Override
	public void handle() throws Exception {
		try {
			Date dataDate = parameter.getDataDate();
			String pareaNo = parameter.getAreaNo();
			
			// Deleting first lets a rerun for the same date and area replace rows instead of
			// adding a second set.
			preDao.deleteCaTmpExch(dataDate, pareaNo);
			// The partition check on pi_biz_exch is only passed through to the currency query as
			// areaFlag, which shapes how that query selects pairs.
			boolean areaFlag = preDao.checkAreaPartition("pi_biz_exch");
			List<Map<String, String>> currencyAreaList = preDao.queryCurrencyArea(dataDate, pareaNo, areaFlag);
			for (Map<String, String> currencyArea : currencyAreaList) {
				// These keys must match the column aliases returned by queryCurrencyArea; a
				// missing key yields null, and that null is written into the row.
				String currency = currencyArea.get("currency");
				String areaNo = currencyArea.get("areaNo");
				logger.debug("处理地区{}，币种{}", areaNo, currency);
				
				CaTmpExch tmpExch = new CaTmpExch();
				tmpExch.setDataDate(dataDate);
				tmpExch.setAreaNo(areaNo);
				tmpExch.setCurrency(currency);
				
				// Eight lookups per pair: mid and custom rate, each against CNY and USD, each with
				// a unit variant; every result is stored as returned, null included.
				BigDecimal midRateCny = preDao.queryMidRate(dataDate, areaNo, currency, "CNY");
				tmpExch.setMidRateCny(midRateCny);
				BigDecimal midRateUsd = preDao.queryMidRate(dataDate, areaNo, currency, "USD");
				tmpExch.setMidRateUsd(midRateUsd);
				BigDecimal customRateCny = preDao.queryExchRate(dataDate, areaNo, currency, "CNY");
				tmpExch.setCustomRateCny(customRateCny);
				BigDecimal customRateUsd = preDao.queryExchRate(dataDate, areaNo, currency, "USD");
				tmpExch.setCustomRateUsd(customRateUsd);
				
				BigDecimal midRateCnyUnit = preDao.queryMidRateUnit(dataDate, areaNo, currency, "CNY");
				tmpExch.setMidRateCnyUnit(midRateCnyUnit);
				BigDecimal midRateUsdUnit = preDao.queryMidRateUnit(dataDate, areaNo, currency, "USD");
				tmpExch.setMidRateUsdUnit(midRateUsdUnit);
				BigDecimal customRateCnyUnit = preDao.queryExchRateUnit(dataDate, areaNo, currency, "CNY");
				tmpExch.setCustomRateCnyUnit(customRateCnyUnit);
				BigDecimal customRateUsdUnit = preDao.queryExchRateUnit(dataDate, areaNo, currency, "USD");
				tmpExch.setCustomRateUsdUnit(customRateUsdUnit);
				
				preDao.insertCaTmpExch(tmpExch);
			}
			
			logger.info("汇率信息预处理成功。");
		} catch (Exception e) {
			logger.error("汇率信息预处理失败！", e);
			throw e;
		} 		
	}

}
