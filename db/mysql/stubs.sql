-- Tables of the framework stand-in (stubs): named sequences of DBOprProxy.getNextSequenceNumber.
DROP TABLE IF EXISTS jraf_sequence;
CREATE TABLE jraf_sequence (
  seq_name VARCHAR(100) NOT NULL PRIMARY KEY,
  next_val BIGINT NOT NULL
);
