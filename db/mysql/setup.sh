#!/bin/bash
# Installs (if missing) and starts MariaDB on localhost, creates the database etl and the user etl/etl,
# and loads every db/mysql/*.sql file. Safe to run again.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q mariadb-server mariadb-client
fi
CNF=/etc/mysql/mariadb.conf.d/99-etl.cnf
if [ ! -f "$CNF" ]; then
  mkdir -p "$(dirname "$CNF")"
  printf '[mysqld]\nlower_case_table_names=1\nbind-address=127.0.0.1\n' > "$CNF"
fi
# a server that the package's install started without the setting above is restarted with it
if mysqladmin ping >/dev/null 2>&1 && [ "$(mysql -uroot -N -e 'SELECT @@lower_case_table_names')" != "1" ]; then
  mysqladmin -uroot shutdown
  for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 || break; sleep 1; done
fi
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  if [ ! -d /var/lib/mysql/mysql ]; then
    mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
  fi
  (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS etl DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'etl'@'localhost' IDENTIFIED BY 'etl';
CREATE USER IF NOT EXISTS 'etl'@'127.0.0.1' IDENTIFIED BY 'etl';
GRANT ALL PRIVILEGES ON etl.* TO 'etl'@'localhost';
GRANT ALL PRIVILEGES ON etl.* TO 'etl'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
for f in *.sql; do
  [ -f "$f" ] && mysql -uroot etl < "$f"
done
echo "MariaDB ready: database etl on localhost"
