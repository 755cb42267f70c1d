#!/bin/sh
# Stand-in ETL package: starts a placeholder process that jps.sh reports as Monitor.
cd "$(dirname "$0")/../logs" || exit 1
nohup sleep 3600 >/dev/null 2>&1 &
echo $! > Monitor.pid
echo "$(date '+%F %T') Monitor started, pid $(cat Monitor.pid)" >> agent.log
