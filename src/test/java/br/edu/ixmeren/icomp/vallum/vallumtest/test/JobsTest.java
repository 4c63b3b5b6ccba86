/*
 * Integration tests that point the database and Vallum hosts at localhost, run the VallumServer
 * stub as a child process for the whole class, and check what the Test, TestTPCH and
 * ConnectionFactory entry points print and log. Helpers run one parameterized statement, read back
 * the query numbers logged since a start time, and capture System.out around a job.
 */
package br.edu.ixmeren.icomp.vallum.vallumtest.test;

import static org.junit.Assert.*;

import br.edu.ixmeren.icomp.atmosphere.vallum.vallumtest.connection.ConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.AfterClass;
import org.junit.BeforeClass;

public class JobsTest {

	private static Process vallum;

	@BeforeClass
	public static void start() throws Exception {
		for (String setting : new String[] {"db.server", "db.test.server", "vallum.server"})
			System.setProperty(setting, "127.0.0.1");
		// The stub runs as a single source file on this classpath; its errors show in the test
		// output.
		vallum = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"stubs/VallumServer.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the stub's first output byte, printed only after it binds port 9000, so no
		// test connects early.
		vallum.getInputStream().read(); // its first line: listening
		// mainSendsEachLimitThroughVallum expects this name in a reply.
		sql("insert into servidor(name) values (?)", "alpha");
	}

	@AfterClass
	public static void stop() {
		vallum.destroy();
	}

	// Answers the first value that the sql selects.
	static String sql(String sql, Object... values) throws Exception {
		try (Connection conn = ConnectionFactory.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			// Statements that yield no result set, like inserts, answer null.
			if (!ps.execute())
				return null;
			ResultSet rs = ps.getResultSet();
			// An empty result makes the getString below throw.
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * Comma-joined query numbers in ascending order, such as 1,6; null when no row matches.
	 */
	static String logged(String name, long since) throws Exception {
		return sql("select group_concat(query order by query) from test_tpch.test where name = ? and start_time >= ?", name, since);
	}

	static String printed(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		job.run();
		System.setOut(out);
		return buffer.toString();
	}

	@org.junit.Test
	public void executeQueryLogsEachLimit() throws Exception {
		long since = System.currentTimeMillis();
		Test.executeQuery();
		assertEquals("20000,40000,60000,80000,100000", logged("NO VALLUM", since));
	}

	@org.junit.Test
	public void connectionErrorThrows() {
		System.setProperty("db.server", "127.0.0.2");
		String out = printed(() -> assertThrows(SQLException.class, ConnectionFactory::getConnection));
		System.setProperty("db.server", "127.0.0.1");
		assertTrue(out, out.contains("Error in Database Connection"));
	}

	@org.junit.Test
	public void mainSendsEachLimitThroughVallum() throws Exception {
		long since = System.currentTimeMillis();
		String out = printed(() -> Test.main(new String[0]));
		// (?s) lets .* cross lines, while [^\n]* keeps alpha on the Finish 20000 line.
		assertTrue(out, out.matches("(?s).*Finish 20000: \\[[^\n]*\"alpha\".*"));
		assertEquals("20000,40000,60000,80000,100000", logged("VALLUM | MONOLITHIC", since));
	}

	@org.junit.Test
	public void tpchMainComputesQ6Revenue() throws Exception {
		// Emptying the table first makes both queries see only the five rows below.
		sql("delete from tpch.lineitem");
		String insert = "insert into tpch.lineitem values (?, ?, ?, 0, 'A', 'F', ?)";
		sql(insert, 10, 1000, "0.06", "1994-01-01");
		sql(insert, 23, 2000, "0.05", "1994-12-31");
		sql(insert, 24, 3000, "0.06", "1994-06-01");
		sql(insert, 5, 500, "0.08", "1994-06-01");
		sql(insert, 5, 500, "0.06", "1995-01-01");
		long since = System.currentTimeMillis();
		String out = printed(() -> TestTPCH.main(new String[0]));
		// 1000 * 0.06 + 2000 * 0.05: the other rows miss Q6's quantity, discount or date range.
		assertTrue(out, out.contains("Finish 6: [{\"revenue\":160.0000}]"));
		// Every row ships before Q1's cutoff and shares the constant values 'A' and 'F', so Q1
		// returns one group counting 5.
		assertTrue(out, out.contains("\"count_order\":5"));
		assertEquals("1,6", logged("VALLUM | TPCH", since));
	}
}
