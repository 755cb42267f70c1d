-- 001_etl (web actors): tables of the named SQL in com/valbetor/etl/mybatis/public/*.xml.

-- J02 ETL agent servers (read by J03 for the agent names)
DROP TABLE IF EXISTS ca_bat_task_agent_server;
CREATE TABLE ca_bat_task_agent_server (
  agent_code        VARCHAR(50) NOT NULL,
  agent_name        VARCHAR(200),
  agent_ip          VARCHAR(100),
  mapping_ip        VARCHAR(100),
  agent_port        INT,
  concurrency_count INT,
  use_count         INT,
  agent_status      VARCHAR(10),
  create_date       DATETIME,
  agent_description VARCHAR(1000),
  agent_tag         VARCHAR(200),
  ssh_port          INT,
  ssh_user          VARCHAR(100),
  ssh_pwd           VARCHAR(200),
  etl_path          VARCHAR(500),
  down_path         VARCHAR(500),
  KEY idx_ca_bat_task_agent_server (agent_code)
);

-- J03 task programs
DROP TABLE IF EXISTS ca_bat_task_program;
CREATE TABLE ca_bat_task_program (
  program_code        VARCHAR(50) NOT NULL,
  program_name        VARCHAR(200),
  program_type        VARCHAR(50),
  agent_servers       VARCHAR(1000),
  program_path        VARCHAR(500),
  log_path            VARCHAR(500),
  use_concurrency     VARCHAR(10),
  program_status      VARCHAR(10),
  create_date         DATETIME,
  program_description VARCHAR(1000),
  KEY idx_ca_bat_task_program (program_code)
);

-- J04-J08 dispatch flows, tasks, task groups, dependencies, flow parameters

-- J09-J11 flow dispatch, task runs, area flow queue

-- J12-J13 legacy task dispatch, task instances

-- J15-J17 data checks

-- J15 balance checks between a left and a right table (ids from sequence ca_chk_balance_conf)
DROP TABLE IF EXISTS ca_chk_balance_conf;
CREATE TABLE ca_chk_balance_conf (
  chk_conf_id    VARCHAR(32) NOT NULL PRIMARY KEY,
  chk_conf_name  VARCHAR(200),
  left_table     VARCHAR(64),
  left_dim       VARCHAR(500),
  left_sql       VARCHAR(4000),
  right_table    VARCHAR(64),
  right_dim      VARCHAR(500),
  right_sql      VARCHAR(4000),
  chk_way        VARCHAR(32),
  chk_miss_value VARCHAR(100),
  status         VARCHAR(10)
);

-- J16 quality checks: a table's (segment's) options, its public field checks, its rule checks
DROP TABLE IF EXISTS ca_chk_quality_segment_conf;
CREATE TABLE ca_chk_quality_segment_conf (
  segment_code          VARCHAR(64),
  segment_name          VARCHAR(64),
  segment_cnname        VARCHAR(200),
  segment_fieldseprator VARCHAR(10),
  segment_optional      VARCHAR(10),
  segment_unique        VARCHAR(10),
  acct_type             VARCHAR(32),
  acct_level            VARCHAR(64)
);

DROP TABLE IF EXISTS ca_chk_quality_public_conf;
CREATE TABLE ca_chk_quality_public_conf (
  segment_name    VARCHAR(64),
  field_scope     VARCHAR(64),
  field_name      VARCHAR(64),
  field_cnname    VARCHAR(200),
  field_type      VARCHAR(32),
  field_type_parm VARCHAR(500),
  field_tip       VARCHAR(500),
  field_optional  VARCHAR(10)
);

-- rule ids from sequence ca_chk_quality_rule_conf, or as imported
DROP TABLE IF EXISTS ca_chk_quality_rule_conf;
CREATE TABLE ca_chk_quality_rule_conf (
  rule_id          VARCHAR(32),
  rule_name        VARCHAR(200),
  rule_scope       VARCHAR(64),
  segment_name     VARCHAR(64),
  check_field_name VARCHAR(64),
  check_type       VARCHAR(32),
  allow_null       VARCHAR(10),
  data_list        VARCHAR(2000),
  regex            VARCHAR(1000),
  compare_type     VARCHAR(32),
  compare_value    VARCHAR(500),
  relation         VARCHAR(500),
  operation_list   VARCHAR(1000),
  operation_name   VARCHAR(200),
  reverse_check    VARCHAR(10),
  is_precondition  VARCHAR(10),
  precondition_ids VARCHAR(500),
  error_msg        VARCHAR(1000),
  error_code       VARCHAR(32),
  relseg           VARCHAR(64)
);

-- J17 check results, written by the check program outside this tree (read only here)
DROP TABLE IF EXISTS ca_chk_result;
CREATE TABLE ca_chk_result (
  data_date     DATE,
  chk_conf_id   VARCHAR(32),
  chk_conf_name VARCHAR(200),
  chk_plan_name VARCHAR(200),
  chk_busline   VARCHAR(64),
  left_value    VARCHAR(100),
  right_value   VARCHAR(100),
  diff_value    VARCHAR(100),
  chk_result    VARCHAR(10),
  chk_msg       VARCHAR(2000),
  chk_time      DATETIME
);

-- upload records of the report module, deleted when the quality check import refuses a file
DROP TABLE IF EXISTS rpt_upfile_record;
CREATE TABLE rpt_upfile_record (
  fileid    BIGINT NOT NULL PRIMARY KEY,
  file_name VARCHAR(500)
);

-- J18 metadata
-- mo_dad_table is defined in 004_kpicalc.sql
DROP TABLE IF EXISTS mo_dad_norm_column;
CREATE TABLE mo_dad_norm_column (
  metadata_table VARCHAR(64) NOT NULL,
  column_seq     INT NOT NULL,
  column_name    VARCHAR(200),
  column_code    VARCHAR(64),
  data_type      VARCHAR(64),
  table_key      VARCHAR(10),
  mandatory      VARCHAR(10),
  user_flag      VARCHAR(10),
  PRIMARY KEY (metadata_table, column_seq)
);

DROP TABLE IF EXISTS mo_dad_acct_column;
CREATE TABLE mo_dad_acct_column (
  acct_type          VARCHAR(32) NOT NULL,
  column_seq         INT NOT NULL,
  column_name        VARCHAR(200),
  column_code        VARCHAR(64),
  data_type          VARCHAR(64),
  mandatory          VARCHAR(10),
  in_tab_column      VARCHAR(10),
  in_tab_key         VARCHAR(10),
  asn_biz_tab_column VARCHAR(10),
  asn_biz_tab_key    VARCHAR(10),
  biz_b_tab_column   VARCHAR(10),
  biz_b_tab_key      VARCHAR(10),
  biz_p_tab_column   VARCHAR(10),
  biz_p_tab_key      VARCHAR(10),
  org_tab_column     VARCHAR(10),
  org_tab_key        VARCHAR(10),
  prd_tab_column     VARCHAR(10),
  prd_tab_key        VARCHAR(10),
  user_flag          VARCHAR(10),
  PRIMARY KEY (acct_type, column_seq)
);

DROP TABLE IF EXISTS mo_dad_index;
CREATE TABLE mo_dad_index (
  metadata_table VARCHAR(64) NOT NULL,
  index_name     VARCHAR(64) NOT NULL,
  index_column   VARCHAR(500),
  index_unique   VARCHAR(10),
  index_cluster  VARCHAR(10),
  PRIMARY KEY (metadata_table, index_name)
);

DROP TABLE IF EXISTS mo_dad_domains;
CREATE TABLE mo_dad_domains (
  domain_seq  VARCHAR(32) NOT NULL PRIMARY KEY,
  shortname   VARCHAR(64),
  domain_name VARCHAR(200),
  domain_code VARCHAR(64),
  data_type   VARCHAR(64)
);

DROP TABLE IF EXISTS mo_dad_datatype;
CREATE TABLE mo_dad_datatype (
  general_dt VARCHAR(64) NOT NULL PRIMARY KEY,
  db2_dt     VARCHAR(64),
  oracle_dt  VARCHAR(64),
  mysql_dt   VARCHAR(64)
);

DROP TABLE IF EXISTS sys_pub_diffsql;
CREATE TABLE sys_pub_diffsql (
  functype INT NOT NULL,
  dbtype   VARCHAR(20) NOT NULL,
  exesql   VARCHAR(2000)
);

-- J19-J25 KPI definitions, data sources, input values

-- J26 KPI calculation
