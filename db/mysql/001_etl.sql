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
