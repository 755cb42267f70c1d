-- removes the rows of kpi-solver.sql and everything KpiSolverAction wrote for them
DROP TABLE IF EXISTS j26_loan;
DELETE FROM mo_kpi_data_table WHERE data_src = 'J26S';
DELETE FROM mo_kpi_data_col WHERE data_src = 'J26S';
DELETE FROM mo_kpi_info WHERE kpi_code LIKE 'J26%';
DELETE FROM mo_kpi_base WHERE sys_id = 'J26';
DELETE FROM mo_kpi_derive WHERE sys_id = 'J26';
DELETE FROM ca_tmp_org_sub WHERE org_no LIKE 'J26%';
DELETE FROM ca_tmp_manager WHERE manager_no LIKE 'J26%';
DELETE FROM mo_kpi_sum_special WHERE org_no LIKE 'J26%';
DELETE FROM ca_tmp_exch WHERE data_date = '2015-03-31' AND area_no = '0001';
DELETE FROM sys_pub_para WHERE para_code = 'KPI_PALLRUN_FLAG';
DELETE FROM ca_tmp_kpi_info WHERE kpi_code LIKE 'J26%' AND flow_code IS NULL;
DELETE FROM ca_ctl_kpi_script WHERE kpi_code LIKE 'J26%';
DELETE FROM ca_tmp_kpi_org WHERE kpi_code LIKE 'J26%';
DELETE FROM ca_tmp_kpi_person WHERE kpi_code LIKE 'J26%';
DELETE FROM ca_tmp_kpi_person_detail WHERE kpi_code LIKE 'J26%';
DELETE FROM pi_org_kpi WHERE kpi_code LIKE 'J26%';
DELETE FROM pi_org_kpi_person WHERE kpi_code LIKE 'J26%';
DELETE FROM pi_org_kpi_person_detail WHERE kpi_code LIKE 'J26%';
DELETE FROM ca_ctl_log WHERE data_date = '2015-03-31' AND program_name IN ('SpKpiPreUtils', 'SpKpiPreLevel',
  'SpPiExecScriptUnits', 'SpPiCalculToHis');
