#!/usr/bin/env bash
# Installs (if missing), starts and prepares the local MariaDB for the payment library:
# databases payment and payment_test, user payment/payment, tables from payment.sql.
# Safe to run again.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mysqladmin ping >/dev/null 2>&1; then
	/etc/init.d/mariadb start >/dev/null
fi

# The services keep the pooled connections they take, so the pools grow with every call.
mysql -u root <<SQL
SET GLOBAL max_connections = 3000;
CREATE DATABASE IF NOT EXISTS payment DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS payment_test DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'payment'@'localhost' IDENTIFIED BY 'payment';
GRANT ALL PRIVILEGES ON payment.* TO 'payment'@'localhost';
GRANT ALL PRIVILEGES ON payment_test.* TO 'payment'@'localhost';
SQL
for db in payment payment_test; do
	mysql -u root "$db" < src/main/resources/payment.sql
done
