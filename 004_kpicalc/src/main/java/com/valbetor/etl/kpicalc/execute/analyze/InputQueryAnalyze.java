/*
 * Builds the SQL text that reads an input KPI's values for one data date from the KPI's source
 * table. getOrgQuerySql reads organization rows (pa_type '10'), and getPerQuerySql reads manager
 * rows (pa_type '20'). Both produce the same aliases (dataDate, kpiCode, exchType, kpiValue,
 * kpiValueUS). Both take the date, the optional area filter and exchType from the
 * KpiExecuteParameter and CaTmpKpiInfo. The person query also joins ca_tmp_manager on the KPI's
 * flow code to attach each manager's orgNo.
 */
package com.valbetor.etl.kpicalc.execute.analyze;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

/**
 * @类功能说明：输入指标分析类
 */
public class InputQueryAnalyze {
	
	 /**
	  * @方法功能说明：计算机构指标
	  * @return：String
	  */
	public static String getOrgQuerySql(CaTmpKpiInfo kpi,KpiExecuteParameter kpiParameter){
		
		// A non-blank exchType is wrapped in quotes to become a SQL string literal. A null one
		// stays null, and StringBuilder writes the text null, so the column comes out as SQL NULL.
		String exchType=kpi.getExchType();
		if(com.valbetor.etl.common.util.StringUtils.isNotBlank(exchType)){
			exchType="'" + kpi.getExchType()+ "'";
		}
		// The date literal is built once and reused in the SELECT list and in both bounds of the
		// validity check, so every occurrence is identical.
		String dataDateStr=" DATE '"+kpiParameter.getDataDateStrLong() + "'";
		StringBuilder exeSql = new StringBuilder();
		exeSql.append(" SELECT ");
		exeSql.append(dataDateStr).append(" as dataDate,");
		exeSql.append(" obj_no as orgNo,");
		exeSql.append("'").append(kpi.getKpiCode()).append("' as kpiCode ,");
		exeSql.append(" area_no as areaNo ,");
		exeSql.append(exchType).append(" as exchType ,");
		exeSql.append("kpi_value as kpiValue,");
		// kpiValueUS is filled from the same kpi_value column as kpiValue; no conversion is
		// applied here.
		exeSql.append("kpi_value as kpiValueUS ");
		exeSql.append(" FROM ").append(kpi.getSrcDataTable());
		// A row counts when the data date falls between start_date and end_date inclusive.
		// coalesce turns a null end_date into the data date itself, so open-ended rows always pass
		// that bound.
		exeSql.append(" WHERE start_date<="+dataDateStr+" AND coalesce(end_date,"+dataDateStr+")>="+dataDateStr+"  ");
		exeSql.append(" AND pa_type='10'");
		
		// The area filter is appended only when the area flag is set; otherwise every area in the
		// source table is read.
		if (kpiParameter.getAreaFlag()) {
			exeSql.append(" AND area_no in ").append(
					StringUtils.getSQLIn(kpi.getAreaNo(), "'"));
		}
		exeSql.append(" AND kpi_code = '" + kpi.getKpiCode() + "'");
		
		return exeSql.toString();
		
	}
	
	/**
	 * Applies the same date window and area filter as the org query, but inside a subquery on
	 * pa_type '20' rows. Each obj_no is then matched to manager_no. The inner join drops KPI rows
	 * that have no manager under the KPI's flow code.
	 */
	public static String getPerQuerySql(CaTmpKpiInfo kpi,KpiExecuteParameter kpiParameter){
		String exchType=kpi.getExchType();
		if(!StringUtils.isBlank(exchType)){
			exchType="'" + kpi.getExchType()+ "'";
		}
		String dataDateStr=" DATE '"+kpiParameter.getDataDateStrLong() + "'";
		StringBuilder exeSql = new StringBuilder();
		exeSql.append("SELECT ").append(dataDateStr).append(" as dataDate, kpi.area_no AS areaNo, ");
		exeSql.append("kpi.obj_no AS managerNo, manager.org_no AS orgNo,");
		exeSql.append("'").append(kpi.getKpiCode()).append("' AS kpiCode, ");
		exeSql.append(exchType).append(" AS exchType, ");
		exeSql.append("kpi.kpi_value AS kpiValue, ");
		exeSql.append("kpi.kpi_value AS kpiValueUS ");
		exeSql.append("FROM (SELECT area_no, obj_no, kpi_value FROM ");
		exeSql.append(kpi.getSrcDataTable());
		exeSql.append(" WHERE ");
		exeSql.append(" kpi_code = '").append(kpi.getKpiCode()).append("'");
		exeSql.append(" AND start_date <= "+dataDateStr);
		exeSql.append(" AND coalesce(end_date,"+dataDateStr+") >= "+dataDateStr);
		if (kpiParameter.getAreaFlag()) {
			exeSql.append(" AND area_no in ").append(
					StringUtils.getSQLIn(kpi.getAreaNo(), "'"));
		}
		exeSql.append(" AND pa_type='20') kpi");
		exeSql.append(" INNER JOIN ca_tmp_manager manager ");
		exeSql.append(" ON kpi.obj_no = manager.manager_no ");
		exeSql.append(" and manager.flow_code='").append(kpi.getFlowCode()).append("'");
		return exeSql.toString();

	}
	
}
