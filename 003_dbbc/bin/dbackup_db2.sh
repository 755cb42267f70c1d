#!/bin/bash
# DB2整库备份：dbackup_db2.sh <备份路径> <执行策略 FULL|INC> <执行频度>
# 数据库名取环境变量 DB2_DATABASE；INC 为增量备份（库需开启 TRACKMOD）
backupPath=$1
strategy=$2
if [ -z "$backupPath" ] || [ -z "$DB2_DATABASE" ]; then
  echo "usage: DB2_DATABASE=<db> dbackup_db2.sh <backupPath> <FULL|INC> <frequency>" >&2
  exit 1
fi
mkdir -p "$backupPath" || exit 1
inc=""
[ "$strategy" = "INC" ] && inc="incremental"
# 输出收在变量里（调用方只在失败时读取错误输出），失败时写到错误输出
out=$(db2 backup database "$DB2_DATABASE" online $inc to "$backupPath" compress include logs 2>&1) \
  || { echo "$out" | tail -20 >&2; exit 1; }
