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

-- J09-J11 flow dispatch, task runs, area flow queue

-- J12-J13 legacy task dispatch, task instances

-- J15-J17 data checks

-- J18 metadata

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
