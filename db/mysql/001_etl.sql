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
DROP TABLE IF EXISTS ca_bat_task_flow;
CREATE TABLE ca_bat_task_flow (
  system_code       VARCHAR(50) NOT NULL,
  system_name       VARCHAR(200),
  dispatch_flow     VARCHAR(100) NOT NULL,
  dispatch_flowname VARCHAR(200),
  corp_code         VARCHAR(50),
  param             VARCHAR(1000),
  batch_date        DATE,
  batch_no          VARCHAR(50),
  status            VARCHAR(10),
  auto              VARCHAR(10),
  dispatch_time     VARCHAR(20),
  dispatch_freq     VARCHAR(10),
  dispatch_freq_day VARCHAR(100),
  begin_date        DATE,
  end_date          DATE,
  data_date_rule    VARCHAR(100),
  is_base           VARCHAR(10),
  PRIMARY KEY (system_code, dispatch_flow)
);

-- corporations a flow runs for (names from pcmc_dept, the corporations' top departments)
DROP TABLE IF EXISTS ca_bat_task_flow_corpcode;
CREATE TABLE ca_bat_task_flow_corpcode (
  system_code   VARCHAR(50) NOT NULL,
  dispatch_flow VARCHAR(100) NOT NULL,
  corp_code     VARCHAR(50) NOT NULL,
  PRIMARY KEY (system_code, dispatch_flow, corp_code)
);

-- tasks of the flows; task_type 1 task, 2 task group (tree editor)
DROP TABLE IF EXISTS ca_bat_task_t;
CREATE TABLE ca_bat_task_t (
  system_code  VARCHAR(50),
  flow_code    VARCHAR(100),
  task_code    VARCHAR(100) NOT NULL,
  task_name    VARCHAR(200),
  task_group   VARCHAR(100),
  task_type    VARCHAR(10),
  task_para    VARCHAR(2000),
  error_skip   VARCHAR(10),
  execute_no   INT,
  max_time     INT,
  program_code VARCHAR(50),
  task_freq    VARCHAR(10),
  exe_time     VARCHAR(20),
  KEY idx_ca_bat_task_t (task_code),
  KEY idx_ca_bat_task_t_flow (system_code, flow_code)
);

-- task groups (their tasks: ca_bat_task_group_rel in 005_mapping.sql)
DROP TABLE IF EXISTS ca_bat_group;
CREATE TABLE ca_bat_group (
  task_group      VARCHAR(100) NOT NULL,
  task_group_name VARCHAR(200),
  group_type      VARCHAR(10),
  table_en        VARCHAR(100),
  table_cn        VARCHAR(200),
  remark          VARCHAR(1000),
  system_code     VARCHAR(50),
  dispatch_flow   VARCHAR(100),
  PRIMARY KEY (task_group)
);

-- dependencies of a flow's tasks: task_type task or flow (sub-flow "system#flow"), Start/End nodes
DROP TABLE IF EXISTS ca_bat_task_depend;
CREATE TABLE ca_bat_task_depend (
  system_code VARCHAR(50),
  flow_code   VARCHAR(100),
  task_code   VARCHAR(200) NOT NULL,
  task_type   VARCHAR(20),
  depend_type VARCHAR(20),
  depend_obj  VARCHAR(200),
  KEY idx_ca_bat_task_depend (system_code, flow_code),
  KEY idx_ca_bat_task_depend_task (task_code)
);

-- flow parameters; share 1 = public to every flow
DROP TABLE IF EXISTS ca_bat_task_para;
CREATE TABLE ca_bat_task_para (
  system_code VARCHAR(50) NOT NULL,
  flow_code   VARCHAR(100) NOT NULL,
  para_code   VARCHAR(100) NOT NULL,
  para_name   VARCHAR(200),
  para_source VARCHAR(2000),
  para_value  VARCHAR(2000),
  share       VARCHAR(10),
  PRIMARY KEY (system_code, flow_code, para_code)
);

-- area parameter of a task
DROP TABLE IF EXISTS ca_bat_task_t_para;
CREATE TABLE ca_bat_task_t_para (
  task_code VARCHAR(100) NOT NULL,
  area_no   VARCHAR(50),
  PRIMARY KEY (task_code)
);

-- J09-J11 flow dispatch, task runs, area flow queue
-- flow executions (flow_id from sequence ca_bat_taskflow_execute); one per flow, data date and corporation
DROP TABLE IF EXISTS ca_bat_taskflow_execute;
CREATE TABLE ca_bat_taskflow_execute (
  flow_id        BIGINT NOT NULL PRIMARY KEY,
  system_code    VARCHAR(50),
  flow_code      VARCHAR(100),
  data_date      DATE,
  batch_no       VARCHAR(50),
  corp_code      VARCHAR(50),
  start_time     DATETIME,
  end_time       DATETIME,
  execute_status VARCHAR(10),
  dispatch_way   VARCHAR(10),
  data_date_rule VARCHAR(50),
  parent_flow_id BIGINT,
  UNIQUE KEY uk_ca_bat_taskflow_execute (system_code, flow_code, data_date, corp_code)
);

-- task init: the tasks of a flow execution waiting for, or run by, the scheduler (task_id from sequence ca_bat_task_i)
DROP TABLE IF EXISTS ca_bat_task_i;
CREATE TABLE ca_bat_task_i (
  task_id       BIGINT NOT NULL PRIMARY KEY,
  flow_id       BIGINT,
  system_code   VARCHAR(50),
  flow_code     VARCHAR(100),
  batch_no      VARCHAR(50),
  data_date     DATE,
  corp_code     VARCHAR(50),
  task_code     VARCHAR(240),
  task_name     VARCHAR(200),
  task_type     VARCHAR(10),
  execute_no    INT,
  error_skip    VARCHAR(10),
  status        VARCHAR(10),
  subtask_normo INT DEFAULT 0,
  subtask_error INT DEFAULT 0,
  KEY idx_ca_bat_task_i (batch_no, system_code, flow_code)
);

-- tasks being executed by an agent
DROP TABLE IF EXISTS ca_bat_task_execute;
CREATE TABLE ca_bat_task_execute (
  task_id        BIGINT,
  system_code    VARCHAR(50),
  flow_code      VARCHAR(100),
  task_code      VARCHAR(240),
  main_task_code VARCHAR(240),
  task_group     VARCHAR(100),
  batch_no       VARCHAR(50),
  data_date      DATE,
  corp_code      VARCHAR(50),
  exe_no         INT,
  execute_no     INT,
  host_ip        VARCHAR(100),
  host_port      INT,
  program_code   VARCHAR(50),
  exec_program   VARCHAR(500),
  program_type   VARCHAR(50),
  log_path       VARCHAR(500),
  task_para      VARCHAR(1000),
  error_skip     VARCHAR(10),
  status         VARCHAR(10),
  start_time     DATETIME,
  end_time       DATETIME,
  KEY idx_ca_bat_task_execute (batch_no, system_code, flow_code)
);

-- task execution history: one row per finished execution
DROP TABLE IF EXISTS ca_bat_task_his;
CREATE TABLE ca_bat_task_his (
  task_id      BIGINT,
  system_code  VARCHAR(50),
  flow_code    VARCHAR(100),
  task_code    VARCHAR(240),
  task_name    VARCHAR(200),
  task_para    VARCHAR(1000),
  batch_no     VARCHAR(50),
  data_date    DATE,
  corp_code    VARCHAR(50),
  status       VARCHAR(10),
  program_type VARCHAR(50),
  program_code VARCHAR(50),
  exec_program VARCHAR(500),
  host_ip      VARCHAR(100),
  host_port    INT,
  log_path     VARCHAR(500),
  exe_no       INT,
  execute_no   INT,
  start_time   DATETIME,
  end_time     DATETIME,
  KEY idx_ca_bat_task_his (batch_no, system_code, flow_code)
);

-- area flow queue: flows submitted for an area and data date (batch_date yyyyMMdd)
DROP TABLE IF EXISTS ca_bat_task_flow_queue;
CREATE TABLE ca_bat_task_flow_queue (
  system_code VARCHAR(50),
  flow_code   VARCHAR(100),
  batch_date  VARCHAR(8),
  area_no     VARCHAR(50),
  submit_time DATETIME,
  status      VARCHAR(10),
  batch_no    VARCHAR(50),
  KEY idx_ca_bat_task_flow_queue (system_code, flow_code, batch_date)
);

-- area dictionary
DROP TABLE IF EXISTS ca_bat_area;
CREATE TABLE ca_bat_area (
  area_no   VARCHAR(50) NOT NULL PRIMARY KEY,
  area_name VARCHAR(200)
);

-- J12-J13 legacy task dispatch, task instances
-- legacy ETL tasks (mapping tasks of the ETL workbook import); dependencies rebuilt from target/source tables
DROP TABLE IF EXISTS ca_bat_task;
CREATE TABLE ca_bat_task (
  task_code       VARCHAR(100) NOT NULL,
  short_name      VARCHAR(100),
  task_name       VARCHAR(200),
  area_no         VARCHAR(50),
  program_type    VARCHAR(50),
  task_program    VARCHAR(500),
  program_para    VARCHAR(1000),
  task_frequency  VARCHAR(20),
  rerun_flag      VARCHAR(10),
  src_count       INT,
  task_busi       VARCHAR(100),
  resc_flag       VARCHAR(10),
  tasc_prior      INT,
  task_desc       VARCHAR(500),
  task_stage      VARCHAR(50),
  area_flag       VARCHAR(10),
  program_area    VARCHAR(50),
  pro_mode        VARCHAR(20),
  target_table    VARCHAR(200),
  src_table       VARCHAR(2000),
  compul_depend   VARCHAR(1000),
  task_group      VARCHAR(100),
  server_host     VARCHAR(100),
  server_port     INT,
  server_log_path VARCHAR(500),
  server_conc_num INT,
  PRIMARY KEY (task_code)
);

-- tasks of a task group (read by the import's deletes by group)
DROP TABLE IF EXISTS ca_bat_task_group;
CREATE TABLE ca_bat_task_group (
  task_group VARCHAR(100) NOT NULL,
  task_code  VARCHAR(100) NOT NULL,
  PRIMARY KEY (task_group, task_code)
);

-- history of ca_bat_task_instance (005_mapping.sql)
DROP TABLE IF EXISTS ca_bat_task_instance_h;
CREATE TABLE ca_bat_task_instance_h (
  data_date      DATE,
  task_code      VARCHAR(100) NOT NULL,
  task_group     VARCHAR(100),
  task_name      VARCHAR(200),
  area_no        VARCHAR(50),
  program_type   VARCHAR(50),
  task_program   VARCHAR(500),
  program_para   VARCHAR(1000),
  rerun_flag     VARCHAR(10),
  src_count      INT,
  tasc_prior     INT,
  task_desc      VARCHAR(500),
  task_stage     VARCHAR(50),
  start_time     DATETIME,
  finish_time    DATETIME,
  status         VARCHAR(20),
  main_task_code VARCHAR(100),
  program_script LONGTEXT,
  program_count  INT,
  KEY idx_ca_bat_task_instance_h (task_code, data_date)
);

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

-- KPI tree (categories): mo_kpi_info.kpi_category_id is its node_id
DROP TABLE IF EXISTS mo_kpi_tree;
CREATE TABLE mo_kpi_tree (
  node_id BIGINT NOT NULL PRIMARY KEY,
  node_code VARCHAR(64),
  node_name VARCHAR(200),
  parent_id BIGINT
);

-- data dictionary (dict_type: the dictionary, dict_code/dict_name: its entries)
DROP TABLE IF EXISTS sys_pub_dict;
CREATE TABLE sys_pub_dict (
  dict_type VARCHAR(64) NOT NULL,
  dict_code VARCHAR(64) NOT NULL,
  dict_name VARCHAR(200),
  sort_no INT DEFAULT 0
);

-- J26 KPI calculation
-- solver work tables (KpiSolverAction.kpiCalcul): values of the run per org, per manager and per manager and org
DROP TABLE IF EXISTS ca_tmp_kpi_org;
CREATE TABLE ca_tmp_kpi_org (
  data_date    DATE,
  org_no       VARCHAR(32),
  kpi_code     VARCHAR(64),
  area_no      VARCHAR(32),
  exch_type    VARCHAR(1),
  kpi_value    DECIMAL(24,6),
  kpi_value_us DECIMAL(24,6),
  KEY idx_ca_tmp_kpi_org (data_date, area_no, kpi_code)
);

DROP TABLE IF EXISTS ca_tmp_kpi_person;
CREATE TABLE ca_tmp_kpi_person (
  data_date    DATE,
  manager_no   VARCHAR(32),
  kpi_code     VARCHAR(64),
  area_no      VARCHAR(32),
  exch_type    VARCHAR(1),
  kpi_value    DECIMAL(24,6),
  kpi_value_us DECIMAL(24,6),
  KEY idx_ca_tmp_kpi_person (data_date, area_no, kpi_code)
);

DROP TABLE IF EXISTS ca_tmp_kpi_person_detail;
CREATE TABLE ca_tmp_kpi_person_detail (
  data_date    DATE,
  manager_no   VARCHAR(32),
  org_no       VARCHAR(32),
  kpi_code     VARCHAR(64),
  area_no      VARCHAR(32),
  exch_type    VARCHAR(1),
  kpi_value    DECIMAL(24,6),
  kpi_value_us DECIMAL(24,6),
  KEY idx_ca_tmp_kpi_person_detail (data_date, area_no, kpi_code)
);

-- KPIs of a run that use history values (cleared per area and assessment type)
DROP TABLE IF EXISTS ca_tmp_kpi_dateh;
CREATE TABLE ca_tmp_kpi_dateh (
  data_date DATE,
  area_no   VARCHAR(32),
  pa_type   VARCHAR(2),
  kpi_code  VARCHAR(64)
);

-- each org with each org it sums into (itself included), per area of the parent
DROP TABLE IF EXISTS ca_tmp_org_sub;
CREATE TABLE ca_tmp_org_sub (
  org_no         VARCHAR(32),
  parent_org_no  VARCHAR(32),
  parent_area_no VARCHAR(32)
);

-- orgs summed by a special relation: pa_obj is an org (pa_obj_type 10, its sub-orgs' managers) or a manager (20)
DROP TABLE IF EXISTS mo_kpi_sum_special;
CREATE TABLE mo_kpi_sum_special (
  org_no      VARCHAR(32),
  pa_obj      VARCHAR(32),
  pa_obj_type VARCHAR(2)
);
