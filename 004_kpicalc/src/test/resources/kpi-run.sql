-- KPI set and source rows of one date (2026-12-01, area 0001, flow KPITEST) for the KPI programs' run test
DROP TABLE IF EXISTS kpi_test_loan;
CREATE TABLE kpi_test_loan (data_date DATE, org_no VARCHAR(32), manager_no VARCHAR(32), manager_org VARCHAR(32),
  area_no VARCHAR(32), currency VARCHAR(3), balance DECIMAL(18,2), amount DECIMAL(18,2));
INSERT INTO kpi_test_loan VALUES
  ('2026-12-01', 'KT002', 'KTU1', 'KT002', '0001', 'CNY', 100, 10),
  ('2026-12-01', 'KT002', 'KTU1', 'KT002', '0001', 'USD', 50, 5),
  ('2026-12-01', 'KT003', 'KTU2', 'KT003', '0001', 'CNY', 30, 3),
  ('2026-11-30', 'KT002', 'KTU1', 'KT002', '0001', 'CNY', 999, 99);
-- a table partitioned by date, named to the KPI programs in kpiExecuteParam
CREATE TABLE kpi_test_part (data_date DATE, kpi_value DECIMAL(18,2))
  PARTITION BY LIST (TO_DAYS(data_date)) (PARTITION P20261130 VALUES IN (TO_DAYS('2026-11-30')));
INSERT INTO pcmc_dept_h (deptid, deptcode, deptname, corpcode, areano, pdeptid, orgtype, orgseq, start_date, end_date) VALUES
  (9901, 'KT001', 'Head office', '0001', '0001', NULL, '1', '1', '2000-01-01', '9999-12-31'),
  (9902, 'KT002', 'Branch 2', '0001', '0001', 9901, '2', '1.2', '2000-01-01', '9999-12-31'),
  (9903, 'KT003', 'Branch 3', '0001', '0001', 9901, '2', '1.3', '2000-01-01', '9999-12-31');
INSERT INTO pcmc_user_h (usercode, username, deptid, start_date, end_date) VALUES
  ('KTU1', 'Manager 1', 9902, '2000-01-01', '9999-12-31'),
  ('KTU2', 'Manager 2', 9903, '2000-01-01', '9999-12-31');
INSERT INTO mo_kpi_data_table (data_src, src_name, mo_type, data_table_all_f, use_flag) VALUES
  ('KTLN', 'Loans', 'ALL', 'kpi_test_loan', '1');
INSERT INTO mo_kpi_info (sys_id, task_id, kpi_id, area_no, kpi_code, kpi_name, kpi_type, data_src, apply_type, kpi_level,
  period, sum_way, kpi_attribute, private_flag, del_flag, main_kpi_code) VALUES
  ('KS', 'KT', 99001, '0001', 'KTA', 'Balance', 'B', 'KTLN', '3', 1, 'D', 'A', '00', '1', '0', 'KTA'),
  ('KS', 'KT', 99002, '0001', 'KTB', 'Amount', 'B', 'KTLN', '3', 1, 'D', 'A', '00', '1', '0', 'KTB'),
  ('KS', 'KT', 99003, '0001', 'KTC', 'Balance and amount', 'C', NULL, '3', 2, 'D', 'A', '00', '1', '0', 'KTC'),
  ('KS', 'KT', 99004, '0001', 'KTI', 'Input', 'I', NULL, '3', 1, 'D', 'A', '00', '1', '0', 'KTI'),
  ('KS', 'KT', 99005, '0001', 'KTD', '1000 less amount', 'C', NULL, '3', 2, 'D', 'A', '00', '1', '0', 'KTD'),
  ('KS', 'KT', 99006, '0001', 'KTE', '100 by amount', 'C', NULL, '3', 2, 'D', 'A', '00', '1', '0', 'KTE'),
  ('KS', 'KT', 99007, '0001', 'KTF', 'Head office balance', 'C', NULL, '1', 2, 'D', 'A', '00', '1', '0', 'KTF'),
  ('KS', 'KT', 99008, '0001', 'KTG', 'Month to date', 'C', NULL, '3', 2, 'M', 'A', '00', '1', '0', 'KTG'),
  ('KS', 'KT', 99009, '0001', 'KTH', 'Over ten', 'C', NULL, '1', 2, 'D', 'A', '00', '1', '0', 'KTH');
INSERT INTO mo_kpi_base (sys_id, task_id, kpi_id, rule_id, rule_resolve, rule_sort_no) VALUES
  ('KS', 'KT', 99001, 1, 'BALANCE', 0),
  ('KS', 'KT', 99002, 2, 'AMOUNT', 0);
INSERT INTO mo_kpi_derive (sys_id, task_id, kpi_id, rule_id, rule_condition) VALUES
  ('KS', 'KT', 99003, 3, 'K(KTA)+K(KTB)'), ('KS', 'KT', 99005, 5, '1000-K(KTB)'), ('KS', 'KT', 99006, 6, '100/K(KTB)'),
  ('KS', 'KT', 99007, 7, 'K(KTA.OBANK)'), ('KS', 'KT', 99008, 8, 'K(KTB)'),
  ('KS', 'KT', 99009, 9, 'case when K(KTB.D$data_date$) > 10 then 1 else 0 end');
-- org type 1 is the head office
INSERT INTO pcmc_knp_para (subscd, paratp, corpcode, paracd, parana, parach) VALUES ('pcmc', 'orgtype', '0001', '1', 'KT', '总行');
INSERT INTO pi_org_input (obj_no, kpi_code, kpi_value, pa_type, area_no, start_date, end_date) VALUES
  ('KT002', 'KTI', 7, '10', '0001', '2026-01-01', '2026-12-31'),
  ('KTU1', 'KTI', 9, '20', '0001', '2026-01-01', '2026-12-31');
-- KTA converted at the middle rate (exchange type 2): USD 100 = CNY 700
UPDATE mo_kpi_info SET exch_type = '2' WHERE kpi_code = 'KTA';
INSERT INTO pi_biz_exch (data_date, area_no, currency, exch_currency, mid_rate, mid_rate_unit) VALUES
  ('2026-12-01', '0001', 'CNY', 'CNY', 1, 1), ('2026-12-01', '0001', 'CNY', 'USD', 0.14, 1),
  ('2026-12-01', '0001', 'USD', 'CNY', 700, 100), ('2026-12-01', '0001', 'USD', 'USD', 1, 1);
INSERT INTO ap_mbo_org_value (org_no, area_no, kpi_code, mbo_value, data_year, start_date, end_date) VALUES
  ('KT002', '0001', 'KTA', 1000, 2026, '2026-01-01', '2026-12-31');
-- KTA of manager KTU1 at the end of the previous month (opening value of the wide table)
INSERT INTO pi_org_kpi_person (data_date, manager_no, manager_org, kpi_code, area_no, kpi_value, kpi_value_us) VALUES
  ('2026-11-30', 'KTU1', 'KT002', 'KTA', '0001', 120, 120);
