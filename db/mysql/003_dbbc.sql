-- 003_dbbc: backup/clear/reorg schemes, their tables and their run logs
-- (also used by 001_etl scheme management)

DROP TABLE IF EXISTS ca_dat_scheme;
CREATE TABLE ca_dat_scheme (
  scheme_code     VARCHAR(64)   NOT NULL,
  scheme_name     VARCHAR(200),
  scheme_type     VARCHAR(1)    NOT NULL,
  scheme_strategy VARCHAR(10),
  exec_frequency  VARCHAR(10),
  exec_strategy   VARCHAR(10),
  exec_condition  VARCHAR(2000),
  backup_path     VARCHAR(500),
  custom_program  VARCHAR(500),
  include_schema  VARCHAR(10),
  begin_date      DATE,
  end_date        DATE,
  backup_first    VARCHAR(1),
  scheme_ref      VARCHAR(64),
  PRIMARY KEY (scheme_code, scheme_type)
);

DROP TABLE IF EXISTS ca_dat_scheme_table;
CREATE TABLE ca_dat_scheme_table (
  table_seq   BIGINT        NOT NULL AUTO_INCREMENT,
  scheme_code VARCHAR(64)   NOT NULL,
  scheme_type VARCHAR(1)    NOT NULL,
  table_name  VARCHAR(128)  NOT NULL,
  PRIMARY KEY (table_seq),
  KEY idx_ca_dat_scheme_table (scheme_code, scheme_type)
);

DROP TABLE IF EXISTS trn_ca_dat_scheme_log;
CREATE TABLE trn_ca_dat_scheme_log (
  scheme_logid VARCHAR(64)  NOT NULL,
  scheme_code  VARCHAR(64),
  scheme_type  VARCHAR(1),
  scheme_date  DATE,
  exec_user    VARCHAR(64),
  exec_time    DATETIME,
  exec_status  VARCHAR(1),
  PRIMARY KEY (scheme_logid)
);

DROP TABLE IF EXISTS trn_ca_dat_scheme_log_detail;
CREATE TABLE trn_ca_dat_scheme_log_detail (
  detail_seq   BIGINT       NOT NULL AUTO_INCREMENT,
  scheme_logid VARCHAR(64)  NOT NULL,
  log_detail   TEXT,
  table_name   VARCHAR(500),
  table_status VARCHAR(1),
  PRIMARY KEY (detail_seq),
  KEY idx_trn_ca_dat_scheme_log_detail (scheme_logid)
);
