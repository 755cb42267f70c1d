#!/bin/bash
# Oracle整库备份（RMAN）：dbackup_oracle.sh <备份路径> <执行策略 FULL|INC> <执行频度>
# 以操作系统认证连接本机实例（ORACLE_SID）；INC 为1级增量备份
backupPath=$1
strategy=$2
if [ -z "$backupPath" ]; then
  echo "usage: dbackup_oracle.sh <backupPath> <FULL|INC> <frequency>" >&2
  exit 1
fi
mkdir -p "$backupPath" || exit 1
level=""
[ "$strategy" = "INC" ] && level="incremental level 1"
out=$(rman target / 2>&1 <<RMAN
run { backup $level database format '$backupPath/%U' plus archivelog format '$backupPath/arc_%U'; }
exit
RMAN
) || { echo "$out" | tail -20 >&2; exit 1; }
