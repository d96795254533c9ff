#!/usr/bin/env bash
# Starts Debian's MariaDB (package mariadb-server) on 127.0.0.1:3306 when it is not running yet,
# waits for it, then loads the satscada schema (001_ws/src/main/sql/satscada.sql). No systemd is
# needed: mariadbd-safe is started directly. Run as root; safe to run again.
set -e
cd "$(dirname "$0")/.."
DATADIR=/var/lib/mysql

if ! mariadb-admin --protocol=socket -u root ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	if [ ! -d "$DATADIR/mysql" ]; then
		mariadb-install-db --user=mysql --datadir="$DATADIR" >/dev/null
	fi
	nohup mariadbd-safe --user=mysql --datadir="$DATADIR" --bind-address=127.0.0.1 --port=3306 \
		>/dev/null 2>&1 &
	for i in $(seq 1 60); do
		mariadb-admin --protocol=socket -u root ping >/dev/null 2>&1 && break
		sleep 0.5
	done
fi
mariadb-admin --protocol=socket -u root ping >/dev/null
mariadb --protocol=socket -u root < 001_ws/src/main/sql/satscada.sql
echo "MariaDB running on 127.0.0.1:3306, database satscada loaded"
