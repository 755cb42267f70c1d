#!/bin/sh
# Stand-in ETL package: stops the placeholder process of Monitor.
cd "$(dirname "$0")/../logs" || exit 1
[ -f Monitor.pid ] && kill $(cat Monitor.pid) && rm -f Monitor.pid
echo "$(date '+%F %T') Monitor stopped" >> agent.log
