#!/bin/bash
# DB2表备份：tbackup_db2.sh <批次号> <备份路径> <表名> <导出SQL>
# 数据库名取环境变量 DB2_DATABASE；导出文件为 <备份路径>/<表名>.del，由 tar.sh 打包
batchNo=$1
backupPath=$2
tableName=$3
sql=$4
if [ -z "$backupPath" ] || [ -z "$tableName" ] || [ -z "$sql" ] || [ -z "$DB2_DATABASE" ]; then
  echo "usage: DB2_DATABASE=<db> tbackup_db2.sh <batchNo> <backupPath> <table> <select>" >&2
  exit 1
fi
mkdir -p "$backupPath" || exit 1
out=$(db2 connect to "$DB2_DATABASE" 2>&1) || { echo "$out" >&2; exit 1; }
out=$(db2 "EXPORT TO $backupPath/$tableName.del OF DEL $sql" 2>&1)
rc=$?
db2 connect reset >/dev/null
# 返回码 1、2 为警告
[ $rc -le 2 ] || { echo "$out" | tail -20 >&2; exit $rc; }
