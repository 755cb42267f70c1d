#!/bin/sh
# Stand-in ETL package: stops the placeholder process of SchedulerMain.
cd "$(dirname "$0")/../logs" || exit 1
[ -f SchedulerMain.pid ] && kill $(cat SchedulerMain.pid) && rm -f SchedulerMain.pid
echo "$(date '+%F %T') SchedulerMain stopped" >> agent.log
