#!/bin/bash
# 压缩备份文件：tar.sh <批次号> <备份路径> <压缩文件名>
# 将备份路径下本批次导出的表文件打成一个压缩包 <备份路径>/<压缩文件名>
batchNo=$1
backupPath=$2
zipFile=$3
if [ -z "$batchNo" ] || [ -z "$backupPath" ] || [ -z "$zipFile" ]; then
  echo "usage: tar.sh <batchNo> <backupPath> <zipFile>" >&2
  exit 1
fi
cd "$backupPath" || exit 1
files=$(ls -A | grep -v '\.tar\.gz$')
if [ -z "$files" ]; then
  echo "no backup files in $backupPath for batch $batchNo" >&2
  exit 1
fi
tar -czf "$zipFile" $files
