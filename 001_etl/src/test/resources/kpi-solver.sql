-- KPI set, organisations, managers and source rows of the solver's date and area (2015-03-31, 0001) for KpiSolverAction
DROP TABLE IF EXISTS j26_loan;
CREATE TABLE j26_loan (data_date DATE, area_no VARCHAR(32), org_no VARCHAR(32), manager_no VARCHAR(32),
  manager_org VARCHAR(32), currency VARCHAR(3), balance DECIMAL(18,2), amount DECIMAL(18,2));
INSERT INTO j26_loan VALUES
  ('2015-03-31', '0001', 'J26O2', 'J26M1', 'J26O2', 'CNY', 100, 10),
  ('2015-03-31', '0001', 'J26O2', 'J26M1', 'J26O2', 'USD', 50, 5),
  ('2015-03-31', '0001', 'J26O3', 'J26M2', 'J26O3', 'CNY', 30, 3),
  ('2015-03-30', '0001', 'J26O2', 'J26M1', 'J26O2', 'CNY', 999, 99);
INSERT INTO mo_kpi_data_table (data_src, src_name, data_table_all_f, use_flag) VALUES ('J26S', 'J26 loans', 'j26_loan', '1');
INSERT INTO mo_kpi_data_col (data_src, data_column, use_flag, sort_no) VALUES
  ('J26S', 'DATA_DATE', '1', 1), ('J26S', 'AREA_NO', '1', 2), ('J26S', 'BALANCE', '1', 3), ('J26S', 'AMOUNT', '1', 4);
INSERT INTO mo_kpi_info (sys_id, task_id, kpi_id, area_no, kpi_code, kpi_name, kpi_type, data_src, apply_type, period,
  sum_range, sum_way, exch_type, negative, kpi_attribute, private_flag, del_flag, main_kpi_code) VALUES
  ('J26', 'J26', 92601, '0001', 'J26A', 'Balance', 'B', 'J26S', '3', 'D', '0', '1', '0', '1', '00', '1', '0', 'J26A'),
  ('J26', 'J26', 92602, '0001', 'J26B', 'Amount', 'B', 'J26S', '3', 'D', '0', '1', '0', '1', '00', '1', '0', 'J26B'),
  ('J26', 'J26', 92603, '0001', 'J26C', 'Balance and amount', 'C', NULL, '3', 'D', '0', '1', '0', '1', '00', '1', '0', 'J26C'),
  ('J26', 'J26', 92604, '0001', 'J26D', 'Sum less amount', 'C', NULL, '1', 'D', '0', '1', '0', '1', '00', '1', '0', 'J26D'),
  ('J26', 'J26', 92605, '0001', 'J26H', 'Balance in CNY', 'B', 'J26S', '3', 'D', '0', '1', '2', '1', '00', '1', '0', 'J26H'),
  ('J26', 'J26', 92606, '0001', 'J26I', 'Balance in CNY and balance', 'C', NULL, '3', 'D', '0', '1', '0', '1', '00', '1', '0', 'J26I'),
  ('J26', 'J26', 92607, '0001', 'J26E', 'Balance of the month', 'B', 'J26S', '3', 'M', '0', '1', '0', '1', '00', '1', '0', 'J26E');
INSERT INTO mo_kpi_base (sys_id, task_id, kpi_id, rule_id, enable_date, disable_date, rule_resolve, rule_condition, rule_sort_no) VALUES
  ('J26', 'J26', 92601, 92601, '2015-01-01', NULL, '$BALANCE$', '$BALANCE$ > 0', 0),
  ('J26', 'J26', 92602, 92602, '2015-01-01', NULL, '$AMOUNT$', '$AMOUNT$ > 0', 0),
  ('J26', 'J26', 92605, 92605, '2015-01-01', NULL, '$BALANCE$', '$BALANCE$ > 0', 0),
  ('J26', 'J26', 92607, 92607, '2015-01-01', NULL, '$BALANCE$', '$BALANCE$ > 0', 0),
  ('J26', 'J26', 92602, 92612, '2014-01-01', '2014-12-31', '$BALANCE$', '$BALANCE$ > 0', 0);
INSERT INTO mo_kpi_derive (sys_id, task_id, kpi_id, rule_id, enable_date, rule_condition) VALUES
  ('J26', 'J26', 92603, 92603, '2015-01-01', 'K(J26A)+K(J26B)'), ('J26', 'J26', 92604, 92604, '2015-01-01', 'K(J26C)-K(J26B)'),
  ('J26', 'J26', 92606, 92606, '2015-01-01', 'K(J26H)+K(J26A)');
-- exchange type 2: USD 100 = CNY 700 = USD 100, CNY 100 = USD 14
INSERT INTO ca_tmp_exch (data_date, area_no, currency, exch_type, exch_currency, exch_rate, exch_unit) VALUES
  ('2015-03-31', '0001', 'CNY', '2', 'CNY', 1, 1), ('2015-03-31', '0001', 'CNY', '2', 'USD', 14, 100),
  ('2015-03-31', '0001', 'USD', '2', 'CNY', 700, 100), ('2015-03-31', '0001', 'USD', '2', 'USD', 1, 1);
-- J26E (period M) of the day before: added to the day's value for the month
INSERT INTO pi_org_kpi (data_date, org_no, kpi_code, area_no, exch_type, kpi_value, kpi_value_us) VALUES
  ('2015-03-30', 'J26O1', 'J26E', '0001', '0', 100, 100), ('2015-03-30', 'J26O2', 'J26E', '0001', '0', 60, 60);
INSERT INTO ca_tmp_org_sub (org_no, parent_org_no, parent_area_no) VALUES
  ('J26O1', 'J26O1', '0001'), ('J26O2', 'J26O2', '0001'), ('J26O3', 'J26O3', '0001'),
  ('J26O2', 'J26O1', '0001'), ('J26O3', 'J26O1', '0001');
INSERT INTO ca_tmp_manager (manager_no, org_no, area_no, virtual_flag) VALUES
  ('J26M1', 'J26O2', '0001', '0'), ('J26M2', 'J26O3', '0001', '0');
INSERT INTO sys_pub_para (para_code, para_name, para_value) VALUES ('KPI_PALLRUN_FLAG', 'KPI solver threads', '1');
