/*
 * Opens JDBC connections to either a main database or a test database. Each method builds a URL
 * from a host, a fixed port and a fixed database name, then asks DriverManager for a connection
 * using fixed credentials.
 */
package br.edu.ixmeren.icomp.atmosphere.vallum.vallumtest.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionFactory {
    
	public static Connection getConnection() throws SQLException {
		// Setting the db.server system property overrides the default host; the port and the
		// database name cannot be changed this way.
		String server = System.getProperty("db.server", "203.0.113.85");
		String userBD = "root";
		String passwd = "DB_PASSWORD";
		String port = "3306";
		String url = null;
		String database = "atmosphere";
		
		url = new StringBuilder()
				.append("jdbc:mariadb://")
				.append(server)
				.append(":")
				.append(port)
				.append("/")
				.append(database)
				.toString();

		// A failed connection is printed to standard output and the same exception is rethrown, so
		// callers still have to handle it.
		try {
            return DriverManager.getConnection(url, userBD, passwd);
        } catch (SQLException e) {
			System.out.println("Error in Database Connection: " + e);
            throw e;
        }
    }
	
	public static Connection getConnectionTest() throws SQLException {
		// This reads its own db.test.server property, so the test host can be changed without
		// affecting the main one.
		String server = System.getProperty("db.test.server", "203.0.113.81");
		String userBD = "root";
		String passwd = "DB_PASSWORD";
		String port = "3306";
		String url = null;
		String database = "test_tpch";
		
		url = new StringBuilder()
				.append("jdbc:mariadb://")
				.append(server)
				.append(":")
				.append(port)
				.append("/")
				.append(database)
				.toString();

		try {
            return DriverManager.getConnection(url, userBD, passwd);
        } catch (SQLException e) {
			System.out.println("Error in Database Connection: " + e);
            throw e;
        }
    }
}
