#!/bin/sh
# Stand-in ETL package: starts a placeholder process that jps.sh reports as SchedulerMain.
cd "$(dirname "$0")/../logs" || exit 1
nohup sleep 3600 >/dev/null 2>&1 &
echo $! > SchedulerMain.pid
echo "$(date '+%F %T') SchedulerMain started, pid $(cat SchedulerMain.pid)" >> agent.log
