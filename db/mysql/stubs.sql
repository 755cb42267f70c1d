-- Tables of the framework stand-in (stubs): named sequences of DBOprProxy.getNextSequenceNumber.
DROP TABLE IF EXISTS jraf_sequence;
CREATE TABLE jraf_sequence (
  seq_name VARCHAR(100) NOT NULL PRIMARY KEY,
  next_val BIGINT NOT NULL
);

-- Organisation tables read by the pcmc/funcpub stand-ins (PcmcUserHome, PcmcSubsysHome,
-- DeptUserAreaUtil, OrgService, DepartmentPrivilegeServiceProvider).
DROP TABLE IF EXISTS pcmc_user;
CREATE TABLE pcmc_user (
  userid   BIGINT NOT NULL PRIMARY KEY,
  usercode VARCHAR(32) NOT NULL,
  username VARCHAR(200),
  corpcode VARCHAR(32),
  deptid   BIGINT
);

DROP TABLE IF EXISTS pcmc_dept;
CREATE TABLE pcmc_dept (
  deptid   BIGINT NOT NULL PRIMARY KEY,
  deptcode VARCHAR(32) NOT NULL,
  deptname VARCHAR(200),
  pdeptid  BIGINT,
  areano   VARCHAR(32),
  corpcode VARCHAR(32)
);

DROP TABLE IF EXISTS pcmc_subsys;
CREATE TABLE pcmc_subsys (
  id        BIGINT NOT NULL PRIMARY KEY,
  shortname VARCHAR(100)
);

-- Control log written by the PubSimpleUtil stand-in.
DROP TABLE IF EXISTS ca_ctl_log;
CREATE TABLE ca_ctl_log (
  data_date    DATETIME,
  log_time     DATETIME,
  program_name VARCHAR(200),
  log_level    VARCHAR(20),
  log_code     VARCHAR(50),
  log_detail   TEXT
);

-- Roles of the sign-in service (role ids as in jraf.user.roles), named by the KPI input forms.
DROP TABLE IF EXISTS pcmc_role;
CREATE TABLE pcmc_role (
  roleid   BIGINT NOT NULL PRIMARY KEY,
  rolename VARCHAR(200)
);
