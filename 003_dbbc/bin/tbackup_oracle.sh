#!/bin/bash
# Oracle表备份：tbackup_oracle.sh <批次号> <备份路径> <表名> [WHERE条件]
# 连接串取环境变量 ORACLE_USERID（user/password@tns）；导出文件为 <备份路径>/<表名>.dmp，由 tar.sh 打包
batchNo=$1
backupPath=$2
tableName=$3
where=$4
if [ -z "$backupPath" ] || [ -z "$tableName" ] || [ -z "$ORACLE_USERID" ]; then
  echo "usage: ORACLE_USERID=<user/pwd@tns> tbackup_oracle.sh <batchNo> <backupPath> <table> [where]" >&2
  exit 1
fi
mkdir -p "$backupPath" || exit 1
args=(userid="$ORACLE_USERID" tables="$tableName" file="$backupPath/$tableName.dmp")
[ -n "$where" ] && args+=(query="\"$where\"")
out=$(exp "${args[@]}" 2>&1) || { echo "$out" | tail -20 >&2; exit 1; }
