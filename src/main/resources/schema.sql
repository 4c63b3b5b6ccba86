-- The databases and accounts the programs use
CREATE DATABASE IF NOT EXISTS atmosphere;
CREATE TABLE IF NOT EXISTS atmosphere.servidor (id INT PRIMARY KEY AUTO_INCREMENT, name VARCHAR(100));
CREATE DATABASE IF NOT EXISTS test_tpch;
CREATE TABLE IF NOT EXISTS test_tpch.test (id INT PRIMARY KEY AUTO_INCREMENT, start_time BIGINT, final_time BIGINT, query INT, name VARCHAR(50));
CREATE DATABASE IF NOT EXISTS tpch;
CREATE TABLE IF NOT EXISTS tpch.lineitem (l_quantity DECIMAL(15,2), l_extendedprice DECIMAL(15,2), l_discount DECIMAL(15,2), l_tax DECIMAL(15,2), l_returnflag CHAR(1), l_linestatus CHAR(1), l_shipdate DATE);
ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('DB_PASSWORD');
CREATE USER IF NOT EXISTS testuser@localhost IDENTIFIED BY '<password>';
GRANT SELECT ON atmosphere.* TO testuser@localhost;
GRANT SELECT ON tpch.* TO testuser@localhost;
