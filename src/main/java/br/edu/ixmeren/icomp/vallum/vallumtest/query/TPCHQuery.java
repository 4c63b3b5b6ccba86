/*
 * Runs each TPC-H query in turn through the Vallum server over a socket and records its timing in
 * a test database. For each query it builds a request Message, sends it as one JSON string, blocks
 * for one String reply, parses that back into a Message and logs start and end times under the
 * query number. Every query opens its own socket and its own database connection.
 */
package br.edu.ixmeren.icomp.vallum.vallumtest.query;

import br.edu.ixmeren.icomp.atmosphere.protocol.Message;
import br.edu.ixmeren.icomp.atmosphere.vallum.vallumtest.connection.ConnectionFactory;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class TPCHQuery {

	// TPC-H Q1 (DELTA 90) and Q6 (DATE 1994-01-01, DISCOUNT 0.06, QUANTITY 24), by query number.
	private static final String[][] QUERIES = {
		{"1", "select l_returnflag, l_linestatus, sum(l_quantity) as sum_qty, sum(l_extendedprice) as sum_base_price, "
			+ "sum(l_extendedprice*(1-l_discount)) as sum_disc_price, sum(l_extendedprice*(1-l_discount)*(1+l_tax)) as sum_charge, "
			+ "avg(l_quantity) as avg_qty, avg(l_extendedprice) as avg_price, avg(l_discount) as avg_disc, count(*) as count_order "
			+ "from lineitem where l_shipdate <= date '1998-12-01'-interval 90 day "
			+ "group by l_returnflag, l_linestatus order by l_returnflag, l_linestatus;"},
		{"6", "select sum(l_extendedprice*l_discount) as revenue from lineitem where l_shipdate >= date '1994-01-01' "
			+ "and l_shipdate < date '1994-01-01'+interval 1 year and l_discount between 0.06-0.01 and 0.06+0.01 and l_quantity < 24;"}};

	public static void executeVallum() throws Exception {
		Gson gson = new Gson();
		for (String[] query : QUERIES) {
			// Taken before the socket opens, so the measured span includes connecting.
			Long startTime = System.currentTimeMillis();
			Message message = new Message();
			message.setUser("testuser");
			message.setPassword("<password>");
			message.setSql(query[1]);
			message.setDatabase("tpch");
			message.setServerMode("MN");
			System.out.println("Starting query " + query[0] + "...");
			// Host comes from the vallum.server property when set; the port is fixed at 9000.
			try (Socket socket = new Socket(System.getProperty("vallum.server", "203.0.113.10"), 9000)) {
				ObjectOutputStream output = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				// Building this stream reads the server's stream header and blocks until it
				// arrives; the header written above stays buffered until the flush below.
				ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
				// Only String objects pass; any other class is rejected, so readObject throws
				// instead of creating it.
				input.setObjectInputFilter(info -> info.serialClass() == null || info.serialClass() == String.class
						? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED);
				// writeUTF caps the encoded JSON at 65535 bytes and throws on longer requests.
				output.writeUTF(gson.toJson(message));
				output.flush();
				String answer = (String) input.readObject();
				// Parsing and logging come after this, so they fall outside the measured span.
				Long finalTime = System.currentTimeMillis();
				message = gson.fromJson(answer, Message.class);

				// A failure here propagates out of the method and skips the queries left.
				try (Connection connTest = ConnectionFactory.getConnectionTest();
						PreparedStatement ps = connTest.prepareStatement("insert into test(start_time, final_time,query,name) values (?,?,?,?);")) {
					ps.setLong(1, startTime);
					ps.setLong(2, finalTime);
					ps.setInt(3, Integer.parseInt(query[0]));
					ps.setString(4, "VALLUM | TPCH");
					ps.executeUpdate();
				}
			}
			System.out.println("Finish " + query[0] + ": " + message.getText());
			System.out.println("------------------------------------");
		}
	}
}
