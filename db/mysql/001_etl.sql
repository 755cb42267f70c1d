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

-- J18 metadata

-- J19-J25 KPI definitions, data sources, input values

-- J26 KPI calculation
