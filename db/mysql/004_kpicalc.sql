-- 004_kpicalc: KPI definitions (shared with 001_etl's KPI actors), the KPI temporary area, the task tables,
-- the KPI result tables and their wide (_w) tables, targets/benchmarks, org/user history and the sources the
-- KPI programs read.

-- KPI definitions ---------------------------------------------------------------------------------------
DROP TABLE IF EXISTS mo_kpi_info;
CREATE TABLE mo_kpi_info (
  sys_id VARCHAR(32),
  task_id VARCHAR(32),
  kpi_id BIGINT,
  area_no VARCHAR(32),
  kpi_code VARCHAR(64) NOT NULL,
  kpi_name VARCHAR(200),
  kpi_type VARCHAR(1),
  biz_line VARCHAR(32),
  kpi_category_id BIGINT,
  kpi_used VARCHAR(32),
  data_src VARCHAR(32),
  apply_type VARCHAR(1),
  kpi_level INT,
  period VARCHAR(1),
  sum_range VARCHAR(32),
  sum_org VARCHAR(32),
  sum_way VARCHAR(1),
  target_flag VARCHAR(1),
  negative VARCHAR(1),
  kpi_attribute VARCHAR(2),
  kpi_attribute_seq VARCHAR(32),
  private_flag VARCHAR(1),
  org_no VARCHAR(32),
  edit_time DATETIME,
  editor VARCHAR(64),
  operator VARCHAR(64),
  create_time DATETIME,
  status VARCHAR(1),
  del_flag VARCHAR(1),
  exch_type VARCHAR(1),
  is_by_postdate VARCHAR(1),
  period_calc_type VARCHAR(32),
  input_role VARCHAR(200),
  main_kpi_code VARCHAR(64),
  main_kpi_name VARCHAR(200),
  KEY idx_mo_kpi_info_code (kpi_code)
);

DROP TABLE IF EXISTS mo_kpi_base;
CREATE TABLE mo_kpi_base (
  sys_id VARCHAR(32),
  task_id VARCHAR(32),
  kpi_id BIGINT,
  rule_id BIGINT,
  enable_date DATE,
  disable_date DATE,
  rule_type VARCHAR(32),
  rule_view TEXT,
  rule_resolve TEXT,
  rule_condition_view TEXT,
  rule_condition TEXT,
  rule_condition_u TEXT,
  remark VARCHAR(500),
  currency_column VARCHAR(64),
  rule_sort_no INT DEFAULT 0
);

DROP TABLE IF EXISTS mo_kpi_derive;
CREATE TABLE mo_kpi_derive (
  sys_id VARCHAR(32),
  task_id VARCHAR(32),
  kpi_id BIGINT,
  rule_id BIGINT,
  enable_date DATE,
  disable_date DATE,
  rule_type VARCHAR(32),
  rule_view TEXT,
  rule_resolve TEXT,
  rule_detail_id BIGINT,
  remark VARCHAR(500),
  proc_name VARCHAR(200),
  rule_condition_view TEXT,
  rule_condition TEXT
);

DROP TABLE IF EXISTS mo_kpi_data_table;
CREATE TABLE mo_kpi_data_table (
  data_src VARCHAR(32) NOT NULL PRIMARY KEY,
  data_id BIGINT,
  src_name VARCHAR(200),
  mo_type VARCHAR(3),
  data_table_all_f VARCHAR(64),
  data_table_all_s VARCHAR(64),
  data_table_add_f VARCHAR(64),
  data_table_add_s VARCHAR(64),
  data_table_rec_f VARCHAR(64),
  data_table_rec_s VARCHAR(64),
  date_key VARCHAR(64),
  org_pa_key VARCHAR(64),
  org_biz_key VARCHAR(64),
  user_key VARCHAR(64),
  area_no_key VARCHAR(64),
  use_flag VARCHAR(1),
  remark VARCHAR(500)
);

DROP TABLE IF EXISTS mo_kpi_data_col;
CREATE TABLE mo_kpi_data_col (
  data_src VARCHAR(32) NOT NULL,
  data_column VARCHAR(64) NOT NULL,
  col_type VARCHAR(1),
  col_name_p VARCHAR(200),
  col_rule_p VARCHAR(1000),
  use_type VARCHAR(5),
  input_box_type VARCHAR(32),
  dict_type VARCHAR(64),
  currency_column VARCHAR(64),
  use_flag VARCHAR(1),
  sort_no INT DEFAULT 0,
  remark VARCHAR(500)
);

-- metadata flag of area-partitioned tables (area_flag 1/Y), system and configuration parameters ---------
DROP TABLE IF EXISTS mo_dad_table;
CREATE TABLE mo_dad_table (
  metadata_table VARCHAR(64),
  table_name VARCHAR(64),
  table_type VARCHAR(32),
  acct_type VARCHAR(32),
  acct_level VARCHAR(32),
  partition_flag VARCHAR(1),
  main_column VARCHAR(64),
  sub_column VARCHAR(64),
  partition_init VARCHAR(200),
  area_flag VARCHAR(1),
  table_tbs VARCHAR(64),
  idx_tbs VARCHAR(64),
  status VARCHAR(1),
  shortname VARCHAR(64),
  data_base VARCHAR(64),
  main_parti_type VARCHAR(32),
  sub_parti_type VARCHAR(32)
);

DROP TABLE IF EXISTS sys_pub_para;
CREATE TABLE sys_pub_para (
  para_code VARCHAR(64) NOT NULL PRIMARY KEY,
  para_name VARCHAR(200),
  para_value VARCHAR(2000)
);

DROP TABLE IF EXISTS cp_config_sys_para;
CREATE TABLE cp_config_sys_para (
  para_code VARCHAR(64) NOT NULL PRIMARY KEY,
  para_name VARCHAR(200),
  para_value DECIMAL(18,4)
);

-- organisation parameters maintained per org (inherited by sub-orgs in ca_tmp_para_org)
DROP TABLE IF EXISTS mo_par_info_org;
CREATE TABLE mo_par_info_org (
  para_code VARCHAR(64) NOT NULL,
  para_name VARCHAR(200),
  org_no VARCHAR(32) NOT NULL,
  area_no VARCHAR(32),
  para_val DECIMAL(24,6)
);

-- organisation and user history, framework parameters ---------------------------------------------------
DROP TABLE IF EXISTS pcmc_dept_h;
CREATE TABLE pcmc_dept_h (
  deptid BIGINT NOT NULL,
  deptcode VARCHAR(32) NOT NULL,
  deptname VARCHAR(200),
  corpcode VARCHAR(32),
  areano VARCHAR(32),
  pdeptid BIGINT,
  orgtype VARCHAR(32),
  orgseq VARCHAR(200),
  start_date DATE,
  end_date DATE
);

DROP TABLE IF EXISTS pcmc_user_h;
CREATE TABLE pcmc_user_h (
  usercode VARCHAR(32) NOT NULL,
  username VARCHAR(200),
  deptid BIGINT,
  start_date DATE,
  end_date DATE
);

DROP TABLE IF EXISTS pcmc_knp_para;
CREATE TABLE pcmc_knp_para (
  subscd VARCHAR(32),
  paratp VARCHAR(64),
  corpcode VARCHAR(32),
  paracd VARCHAR(64),
  parana VARCHAR(200),
  parach VARCHAR(200)
);

-- sources: manual input values, exchange rates ------------------------------------------------------------
DROP TABLE IF EXISTS pi_org_input;
CREATE TABLE pi_org_input (
  input_id BIGINT,
  obj_no VARCHAR(32),
  kpi_code VARCHAR(64),
  kpi_id BIGINT,
  kpi_value DECIMAL(24,6),
  pa_type VARCHAR(2),
  org_no VARCHAR(32),
  area_no VARCHAR(32),
  start_date DATE,
  end_date DATE,
  create_time DATETIME,
  operator VARCHAR(64),
  status VARCHAR(1),
  all_flag VARCHAR(1)
);

DROP TABLE IF EXISTS pi_biz_exch;
CREATE TABLE pi_biz_exch (
  data_date DATE NOT NULL,
  area_no VARCHAR(32),
  currency VARCHAR(3) NOT NULL,
  exch_currency VARCHAR(3) NOT NULL,
  mid_rate DECIMAL(24,8),
  mid_rate_unit DECIMAL(24,8),
  exch_rate DECIMAL(24,8),
  exch_rate_unit DECIMAL(24,8)
);

-- targets (MBO) and benchmarks (BNM) ------------------------------------------------------------------------
DROP TABLE IF EXISTS ap_mbo_org_value;
CREATE TABLE ap_mbo_org_value (
  org_no VARCHAR(32),
  area_no VARCHAR(32),
  kpi_code VARCHAR(64),
  currency VARCHAR(3),
  exch_type VARCHAR(1),
  mbo_value DECIMAL(24,6),
  data_year INT,
  start_date DATE,
  end_date DATE
);

DROP TABLE IF EXISTS ap_mbo_person_value;
CREATE TABLE ap_mbo_person_value (
  manager_no VARCHAR(32),
  area_no VARCHAR(32),
  kpi_code VARCHAR(64),
  currency VARCHAR(3),
  exch_type VARCHAR(1),
  mbo_value DECIMAL(24,6),
  data_year INT,
  start_date DATE,
  end_date DATE
);

DROP TABLE IF EXISTS ap_bnm_org_value;
CREATE TABLE ap_bnm_org_value (
  org_no VARCHAR(32),
  area_no VARCHAR(32),
  kpi_code VARCHAR(64),
  currency VARCHAR(3),
  exch_type VARCHAR(1),
  bnm_value DECIMAL(24,6),
  edit_value DECIMAL(24,6),
  bnm_year VARCHAR(4)
);

DROP TABLE IF EXISTS ap_bnm_person_value;
CREATE TABLE ap_bnm_person_value (
  manager_no VARCHAR(32),
  area_no VARCHAR(32),
  kpi_code VARCHAR(64),
  currency VARCHAR(3),
  exch_type VARCHAR(1),
  bnm_value DECIMAL(24,6),
  edit_value DECIMAL(24,6),
  bnm_year VARCHAR(4)
);

-- KPI temporary area (per flow) ------------------------------------------------------------------------------
DROP TABLE IF EXISTS ca_tmp_kpi_info;
CREATE TABLE ca_tmp_kpi_info (
  sys_id VARCHAR(32),
  task_id VARCHAR(32),
  kpi_code VARCHAR(64),
  area_no VARCHAR(200),
  kpi_name VARCHAR(200),
  kpi_type VARCHAR(1),
  data_src VARCHAR(32),
  src_data_table VARCHAR(64),
  apply_type VARCHAR(1),
  kpi_level INT,
  negative VARCHAR(1),
  kpi_attribute VARCHAR(2),
  org_no VARCHAR(32),
  rule_type VARCHAR(32),
  rule_view TEXT,
  rule_resolve TEXT,
  rule_condition_view TEXT,
  rule_condition TEXT,
  period VARCHAR(1),
  sum_range VARCHAR(32),
  sum_org VARCHAR(32),
  sum_way VARCHAR(1),
  exch_flag VARCHAR(1),
  exch_type VARCHAR(1),
  currency_column VARCHAR(64),
  proc_name VARCHAR(200),
  period_calc_type VARCHAR(32),
  date_key VARCHAR(64),
  org_pa_key VARCHAR(64),
  user_key VARCHAR(64),
  org_biz_key VARCHAR(64),
  area_no_key VARCHAR(64),
  main_kpi_code VARCHAR(64),
  rule_sort_no INT,
  flow_code VARCHAR(64)
);

-- each department with each of its ancestors (itself included): p_* is the department it sums into
DROP TABLE IF EXISTS ca_tmp_dept;
CREATE TABLE ca_tmp_dept (
  deptcode VARCHAR(32),
  areano VARCHAR(32),
  corpcode VARCHAR(32),
  p_deptcode VARCHAR(32),
  p_areano VARCHAR(32),
  p_corpcode VARCHAR(32),
  subsys VARCHAR(32),
  disable VARCHAR(1),
  sumtype VARCHAR(1),
  flow_code VARCHAR(64)
);

DROP TABLE IF EXISTS ca_tmp_manager;
CREATE TABLE ca_tmp_manager (
  manager_no VARCHAR(32),
  org_no VARCHAR(32),
  area_no VARCHAR(32),
  virtual_flag VARCHAR(1),
  flow_code VARCHAR(64)
);

DROP TABLE IF EXISTS ca_tmp_exch;
CREATE TABLE ca_tmp_exch (
  data_date DATE,
  area_no VARCHAR(32),
  currency VARCHAR(3),
  safe_rate_cny DECIMAL(24,8),
  cash_b_rate_cny DECIMAL(24,8),
  cash_s_rate_cny DECIMAL(24,8),
  exch_b_rate_cny DECIMAL(24,8),
  exch_s_rate_cny DECIMAL(24,8),
  mid_rate_cny DECIMAL(24,8),
  mid_rate_cny_unit DECIMAL(24,8),
  custom_rate_cny DECIMAL(24,8),
  custom_rate_cny_unit DECIMAL(24,8),
  safe_rate_usd DECIMAL(24,8),
  cash_b_rate_usd DECIMAL(24,8),
  cash_s_rate_usd DECIMAL(24,8),
  exch_b_rate_usd DECIMAL(24,8),
  exch_s_rate_usd DECIMAL(24,8),
  mid_rate_usd DECIMAL(24,8),
  mid_rate_usd_unit DECIMAL(24,8),
  custom_rate_usd DECIMAL(24,8),
  exch_type VARCHAR(1), exch_currency VARCHAR(3), exch_rate DECIMAL(24,8), exch_unit DECIMAL(24,8),
  custom_rate_usd_unit DECIMAL(24,8)
);

-- data_date as a yyyyMMdd string
DROP TABLE IF EXISTS ca_tmp_para_org;
CREATE TABLE ca_tmp_para_org (
  org_no VARCHAR(32),
  area_no VARCHAR(32),
  para_code VARCHAR(64),
  para_value DECIMAL(24,6),
  data_date VARCHAR(8),
  flow_code VARCHAR(64)
);

-- KPI tasks and their dependencies, executed scripts -------------------------------------------------------
DROP TABLE IF EXISTS ca_ctl_kpi_task;
CREATE TABLE ca_ctl_kpi_task (
  task_id BIGINT,
  task_code VARCHAR(300) NOT NULL,
  task_name VARCHAR(300),
  batch_no VARCHAR(64),
  corp_code VARCHAR(200),
  status VARCHAR(1),
  system_code VARCHAR(64),
  flow_code VARCHAR(64),
  task_group VARCHAR(64),
  task_para VARCHAR(1000),
  data_date DATE
);

DROP TABLE IF EXISTS ca_ctl_kpi_task_depend;
CREATE TABLE ca_ctl_kpi_task_depend (
  task_code VARCHAR(300) NOT NULL,
  depend_obj VARCHAR(300) NOT NULL,
  system_code VARCHAR(64),
  flow_code VARCHAR(64)
);

DROP TABLE IF EXISTS ca_ctl_kpi_script;
CREATE TABLE ca_ctl_kpi_script (
  data_date DATE,
  area_no VARCHAR(200),
  pa_type VARCHAR(2),
  script_type VARCHAR(2),
  kpi_code VARCHAR(64),
  seq_num INT,
  exec_script LONGTEXT,
  exec_info VARCHAR(1000),
  start_time DATETIME,
  finish_time DATETIME,
  status VARCHAR(1),
  kpi_level INT
);

-- KPI results ------------------------------------------------------------------------------------------------
DROP TABLE IF EXISTS pi_org_kpi;
CREATE TABLE pi_org_kpi (
  data_date DATE NOT NULL,
  org_no VARCHAR(32),
  kpi_code VARCHAR(64) NOT NULL,
  area_no VARCHAR(32),
  exch_type VARCHAR(1),
  mbo_value DECIMAL(24,6),
  kpi_value DECIMAL(24,6),
  kpi_value_us DECIMAL(24,6),
  KEY idx_pi_org_kpi (data_date, kpi_code)
);

DROP TABLE IF EXISTS pi_org_kpi_person_detail;
CREATE TABLE pi_org_kpi_person_detail (
  data_date DATE NOT NULL,
  manager_no VARCHAR(32),
  org_no VARCHAR(32),
  kpi_code VARCHAR(64) NOT NULL,
  area_no VARCHAR(32),
  exch_type VARCHAR(1),
  virtual_flag VARCHAR(1),
  kpi_value DECIMAL(24,6),
  kpi_value_us DECIMAL(24,6),
  KEY idx_pi_org_kpi_person_detail (data_date, kpi_code)
);

DROP TABLE IF EXISTS pi_org_kpi_person;
CREATE TABLE pi_org_kpi_person (
  data_date DATE NOT NULL,
  manager_no VARCHAR(32),
  manager_org VARCHAR(32),
  kpi_code VARCHAR(64) NOT NULL,
  area_no VARCHAR(32),
  exch_type VARCHAR(1),
  virtual_flag VARCHAR(1),
  mbo_value DECIMAL(24,6),
  kpi_value DECIMAL(24,6),
  kpi_value_us DECIMAL(24,6),
  KEY idx_pi_org_kpi_person (data_date, kpi_code)
);

-- wide tables: the value, opening values (month/quarter/half-year/year end), last year's month/quarter end
-- and the expand KPIs 01-18, each in CNY and USD
DROP TABLE IF EXISTS pi_org_kpi_w;
CREATE TABLE pi_org_kpi_w (
  data_date DATE NOT NULL,
  org_no VARCHAR(32),
  kpi_code VARCHAR(64) NOT NULL,
  area_no VARCHAR(32),
  exch_type VARCHAR(1),
  mbo_value DECIMAL(24,6),
  kpi_value DECIMAL(24,6), kpi_value_us DECIMAL(24,6),
  kpi_value_bgn_m DECIMAL(24,6), kpi_value_bgn_m_us DECIMAL(24,6),
  kpi_value_bgn_q DECIMAL(24,6), kpi_value_bgn_q_us DECIMAL(24,6),
  kpi_value_bgn_hy DECIMAL(24,6), kpi_value_bgn_hy_us DECIMAL(24,6),
  kpi_value_bgn_y DECIMAL(24,6), kpi_value_bgn_y_us DECIMAL(24,6),
  kpi_value_last_ym DECIMAL(24,6), kpi_value_last_ym_us DECIMAL(24,6),
  kpi_value_last_yq DECIMAL(24,6), kpi_value_last_yq_us DECIMAL(24,6),
  kpi_value01 DECIMAL(24,6), kpi_value01_us DECIMAL(24,6), kpi_value02 DECIMAL(24,6), kpi_value02_us DECIMAL(24,6),
  kpi_value03 DECIMAL(24,6), kpi_value03_us DECIMAL(24,6), kpi_value04 DECIMAL(24,6), kpi_value04_us DECIMAL(24,6),
  kpi_value05 DECIMAL(24,6), kpi_value05_us DECIMAL(24,6), kpi_value06 DECIMAL(24,6), kpi_value06_us DECIMAL(24,6),
  kpi_value07 DECIMAL(24,6), kpi_value07_us DECIMAL(24,6), kpi_value08 DECIMAL(24,6), kpi_value08_us DECIMAL(24,6),
  kpi_value09 DECIMAL(24,6), kpi_value09_us DECIMAL(24,6), kpi_value10 DECIMAL(24,6), kpi_value10_us DECIMAL(24,6),
  kpi_value11 DECIMAL(24,6), kpi_value11_us DECIMAL(24,6), kpi_value12 DECIMAL(24,6), kpi_value12_us DECIMAL(24,6),
  kpi_value13 DECIMAL(24,6), kpi_value13_us DECIMAL(24,6), kpi_value14 DECIMAL(24,6), kpi_value14_us DECIMAL(24,6),
  kpi_value15 DECIMAL(24,6), kpi_value15_us DECIMAL(24,6), kpi_value16 DECIMAL(24,6), kpi_value16_us DECIMAL(24,6),
  kpi_value17 DECIMAL(24,6), kpi_value17_us DECIMAL(24,6), kpi_value18 DECIMAL(24,6), kpi_value18_us DECIMAL(24,6),
  rank_org_type INT, rank_org_type_area INT, rank_org_type_org INT,
  finish_flag VARCHAR(1),
  edit_value DECIMAL(24,6), editor VARCHAR(64), edit_time DATETIME, remark VARCHAR(500),
  KEY idx_pi_org_kpi_w (data_date, kpi_code)
);

DROP TABLE IF EXISTS pi_org_kpi_person_detail_w;
CREATE TABLE pi_org_kpi_person_detail_w (
  data_date DATE NOT NULL,
  manager_no VARCHAR(32),
  org_no VARCHAR(32),
  kpi_code VARCHAR(64) NOT NULL,
  area_no VARCHAR(32),
  exch_type VARCHAR(1),
  virtual_flag VARCHAR(1),
  mbo_value DECIMAL(24,6),
  kpi_value DECIMAL(24,6), kpi_value_us DECIMAL(24,6),
  kpi_value_bgn_m DECIMAL(24,6), kpi_value_bgn_m_us DECIMAL(24,6),
  kpi_value_bgn_q DECIMAL(24,6), kpi_value_bgn_q_us DECIMAL(24,6),
  kpi_value_bgn_hy DECIMAL(24,6), kpi_value_bgn_hy_us DECIMAL(24,6),
  kpi_value_bgn_y DECIMAL(24,6), kpi_value_bgn_y_us DECIMAL(24,6),
  kpi_value_last_ym DECIMAL(24,6), kpi_value_last_ym_us DECIMAL(24,6),
  kpi_value_last_yq DECIMAL(24,6), kpi_value_last_yq_us DECIMAL(24,6),
  kpi_value01 DECIMAL(24,6), kpi_value01_us DECIMAL(24,6), kpi_value02 DECIMAL(24,6), kpi_value02_us DECIMAL(24,6),
  kpi_value03 DECIMAL(24,6), kpi_value03_us DECIMAL(24,6), kpi_value04 DECIMAL(24,6), kpi_value04_us DECIMAL(24,6),
  kpi_value05 DECIMAL(24,6), kpi_value05_us DECIMAL(24,6), kpi_value06 DECIMAL(24,6), kpi_value06_us DECIMAL(24,6),
  kpi_value07 DECIMAL(24,6), kpi_value07_us DECIMAL(24,6), kpi_value08 DECIMAL(24,6), kpi_value08_us DECIMAL(24,6),
  kpi_value09 DECIMAL(24,6), kpi_value09_us DECIMAL(24,6), kpi_value10 DECIMAL(24,6), kpi_value10_us DECIMAL(24,6),
  kpi_value11 DECIMAL(24,6), kpi_value11_us DECIMAL(24,6), kpi_value12 DECIMAL(24,6), kpi_value12_us DECIMAL(24,6),
  kpi_value13 DECIMAL(24,6), kpi_value13_us DECIMAL(24,6), kpi_value14 DECIMAL(24,6), kpi_value14_us DECIMAL(24,6),
  kpi_value15 DECIMAL(24,6), kpi_value15_us DECIMAL(24,6), kpi_value16 DECIMAL(24,6), kpi_value16_us DECIMAL(24,6),
  kpi_value17 DECIMAL(24,6), kpi_value17_us DECIMAL(24,6), kpi_value18 DECIMAL(24,6), kpi_value18_us DECIMAL(24,6),
  rank_all INT, rank_post INT, rank_area INT, rank_post_area INT, rank_org INT, rank_post_org INT,
  edit_value DECIMAL(24,6), editor VARCHAR(64), edit_time DATETIME, remark VARCHAR(500), post_code VARCHAR(64),
  KEY idx_pi_org_kpi_person_detail_w (data_date, kpi_code)
);

DROP TABLE IF EXISTS pi_org_kpi_person_w;
CREATE TABLE pi_org_kpi_person_w (
  data_date DATE NOT NULL,
  manager_no VARCHAR(32),
  manager_org VARCHAR(32),
  kpi_code VARCHAR(64) NOT NULL,
  area_no VARCHAR(32),
  exch_type VARCHAR(1),
  virtual_flag VARCHAR(1),
  mbo_value DECIMAL(24,6),
  kpi_value DECIMAL(24,6), kpi_value_us DECIMAL(24,6),
  kpi_value_bgn_m DECIMAL(24,6), kpi_value_bgn_m_us DECIMAL(24,6),
  kpi_value_bgn_q DECIMAL(24,6), kpi_value_bgn_q_us DECIMAL(24,6),
  kpi_value_bgn_hy DECIMAL(24,6), kpi_value_bgn_hy_us DECIMAL(24,6),
  kpi_value_bgn_y DECIMAL(24,6), kpi_value_bgn_y_us DECIMAL(24,6),
  kpi_value_last_ym DECIMAL(24,6), kpi_value_last_ym_us DECIMAL(24,6),
  kpi_value_last_yq DECIMAL(24,6), kpi_value_last_yq_us DECIMAL(24,6),
  kpi_value01 DECIMAL(24,6), kpi_value01_us DECIMAL(24,6), kpi_value02 DECIMAL(24,6), kpi_value02_us DECIMAL(24,6),
  kpi_value03 DECIMAL(24,6), kpi_value03_us DECIMAL(24,6), kpi_value04 DECIMAL(24,6), kpi_value04_us DECIMAL(24,6),
  kpi_value05 DECIMAL(24,6), kpi_value05_us DECIMAL(24,6), kpi_value06 DECIMAL(24,6), kpi_value06_us DECIMAL(24,6),
  kpi_value07 DECIMAL(24,6), kpi_value07_us DECIMAL(24,6), kpi_value08 DECIMAL(24,6), kpi_value08_us DECIMAL(24,6),
  kpi_value09 DECIMAL(24,6), kpi_value09_us DECIMAL(24,6), kpi_value10 DECIMAL(24,6), kpi_value10_us DECIMAL(24,6),
  kpi_value11 DECIMAL(24,6), kpi_value11_us DECIMAL(24,6), kpi_value12 DECIMAL(24,6), kpi_value12_us DECIMAL(24,6),
  kpi_value13 DECIMAL(24,6), kpi_value13_us DECIMAL(24,6), kpi_value14 DECIMAL(24,6), kpi_value14_us DECIMAL(24,6),
  kpi_value15 DECIMAL(24,6), kpi_value15_us DECIMAL(24,6), kpi_value16 DECIMAL(24,6), kpi_value16_us DECIMAL(24,6),
  kpi_value17 DECIMAL(24,6), kpi_value17_us DECIMAL(24,6), kpi_value18 DECIMAL(24,6), kpi_value18_us DECIMAL(24,6),
  rank_all INT, rank_post INT, rank_area INT, rank_post_area INT, rank_org INT, rank_post_org INT,
  edit_value DECIMAL(24,6), editor VARCHAR(64), edit_time DATETIME, remark VARCHAR(500), post_code VARCHAR(64),
  KEY idx_pi_org_kpi_person_w (data_date, kpi_code)
);
