#!/bin/sh
# Stand-in ETL package: lists the running placeholder processes as jps would ("pid name").
cd "$(dirname "$0")/../logs" || exit 1
for n in Monitor SchedulerMain; do
  if [ -f $n.pid ] && kill -0 "$(cat $n.pid)" 2>/dev/null; then echo "$(cat $n.pid) $n"; fi
done
echo "$$ Jps"
