-- 005_mapping: mapping definitions, generated scripts, task groups and the run log.
-- The definition tables are also maintained by 001_etl (dataMapp / taskDispatch).

DROP TABLE IF EXISTS ca_etl_dtd;
CREATE TABLE ca_etl_dtd (
  task_code          VARCHAR(100) NOT NULL,
  task_code_simp     VARCHAR(100),
  etl_type           VARCHAR(20),
  target_table       VARCHAR(100),
  target_condition   VARCHAR(1000),
  date_column        VARCHAR(100),
  merge_condition    VARCHAR(1000),
  accu_type          VARCHAR(10),
  is_delete          VARCHAR(10),
  delete_script      TEXT,
  retain_days        INT,
  create_refer_table VARCHAR(100),
  is_distinct        VARCHAR(10),
  remark             VARCHAR(500),
  task_name          VARCHAR(200),
  task_stage         VARCHAR(50),
  PRIMARY KEY (task_code)
);

DROP TABLE IF EXISTS ca_etl_dtd_src;
CREATE TABLE ca_etl_dtd_src (
  task_code      VARCHAR(100) NOT NULL,
  task_name      VARCHAR(200),
  src_obj        VARCHAR(200) NOT NULL,
  src_obj_reca   VARCHAR(200),
  src_seq        INT,
  src_type       VARCHAR(20),
  view_script    BLOB,
  filter         TEXT,
  join_type      VARCHAR(50),
  join_condition TEXT,
  pro_type       VARCHAR(20),
  pro_factor     VARCHAR(20),
  limit_type     VARCHAR(20),
  limit_num      VARCHAR(20),
  PRIMARY KEY (task_code, src_obj)
);

DROP TABLE IF EXISTS ca_etl_dtd_column_map;
CREATE TABLE ca_etl_dtd_column_map (
  task_code        VARCHAR(100) NOT NULL,
  target_column    VARCHAR(100) NOT NULL,
  target_column_cn VARCHAR(200),
  src_obj          VARCHAR(200),
  src_column_d     VARCHAR(200),
  src_column_d_cn  VARCHAR(200),
  src_column_m     VARCHAR(200),
  src_column_m_cn  VARCHAR(200),
  rule             TEXT,
  para01           VARCHAR(200),
  para02           VARCHAR(200),
  para03           VARCHAR(200),
  para04           VARCHAR(200),
  type01           VARCHAR(50),
  str_depend       VARCHAR(1000),
  is_useful        VARCHAR(10),
  remark           VARCHAR(500),
  sort_no          INT,
  PRIMARY KEY (task_code, target_column)
);

DROP TABLE IF EXISTS ca_etl_dtd_rsrc;
CREATE TABLE ca_etl_dtd_rsrc (
  task_code      VARCHAR(100) NOT NULL,
  table_name     VARCHAR(200) NOT NULL,
  join_type      VARCHAR(20),
  join_condition TEXT,
  sort_no        INT,
  KEY idx_ca_etl_dtd_rsrc (task_code, sort_no)
);

DROP TABLE IF EXISTS ca_etl_dtd_script;
CREATE TABLE ca_etl_dtd_script (
  task_code  VARCHAR(100) NOT NULL,
  sql_seq    INT NOT NULL,
  corp_code  VARCHAR(50) NOT NULL,
  sql_script LONGTEXT,
  PRIMARY KEY (task_code, corp_code, sql_seq)
);

-- code/value pairs of the SCASE rules (rule "SCASE:<rule_code>")
DROP TABLE IF EXISTS ca_etl_scase;
CREATE TABLE ca_etl_scase (
  rule_code VARCHAR(100) NOT NULL,
  code      VARCHAR(100) NOT NULL,
  value     VARCHAR(200),
  sort_no   INT,
  PRIMARY KEY (rule_code, code)
);

-- tasks of a task group, run in sort_no order
DROP TABLE IF EXISTS ca_bat_task_group_rel;
CREATE TABLE ca_bat_task_group_rel (
  task_group VARCHAR(100) NOT NULL,
  task_code  VARCHAR(100) NOT NULL,
  sort_no    INT,
  PRIMARY KEY (task_group, task_code)
);

-- task run instances (001_etl dispatch) and the statements a mapping run executed (sql_seq)
DROP TABLE IF EXISTS ca_bat_task_instance;
CREATE TABLE ca_bat_task_instance (
  data_date       DATE,
  task_code       VARCHAR(100) NOT NULL,
  task_group      VARCHAR(100),
  task_name       VARCHAR(200),
  area_no         VARCHAR(50),
  program_type    VARCHAR(50),
  task_program    VARCHAR(500),
  program_para    VARCHAR(1000),
  rerun_flag      VARCHAR(10),
  src_count       INT,
  tasc_prior      INT,
  task_desc       VARCHAR(500),
  task_stage      VARCHAR(50),
  start_time      DATETIME,
  finish_time     DATETIME,
  status          VARCHAR(20),
  main_task_code  VARCHAR(100),
  program_script  LONGTEXT,
  program_count   INT,
  server_host     VARCHAR(100),
  server_port     INT,
  server_log_path VARCHAR(500),
  server_conc_num INT,
  sql_seq         INT,
  KEY idx_ca_bat_task_instance (task_code, data_date)
);
