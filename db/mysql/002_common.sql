-- 002_common: ordered key table of EtlDBGeneratedKey (one row per key name)
DROP TABLE IF EXISTS ca_etl_idx;
CREATE TABLE ca_etl_idx (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  idx BIGINT NOT NULL
);
