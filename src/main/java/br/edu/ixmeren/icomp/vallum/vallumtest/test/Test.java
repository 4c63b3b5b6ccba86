/*
 * Times how long it takes to fetch 20000, 40000, and so on up to 100000 rows from the servidor
 * table. It can query the table directly over JDBC, or send a JSON-serialized Message to a remote
 * server over a socket and read a JSON reply back. Each run's start and end timestamps, row limit
 * and label are written to the test table through a second connection. main runs only the socket
 * path.
 */
package br.edu.ixmeren.icomp.vallum.vallumtest.test;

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
import java.sql.ResultSet;
import java.sql.SQLException;

public class Test {

	public static void main(String[] args) {
		try {
			executeVallum();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Each limit query runs on one connection, and only executeQuery is timed, not reading the
	 * rows; the printout is whole seconds because dividing by 1000 drops the remainder, so 1999 ms
	 * prints 1.
	 */
	public static void executeQuery() throws SQLException {
		try (Connection conn = ConnectionFactory.getConnection()) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			for (int i = 20000; i <= 100000; i+=20000) {
				Long startTime = System.currentTimeMillis();
				ps = conn.prepareStatement("select * from servidor limit " + i + ";");
				rs = ps.executeQuery();
				Long finalTime = System.currentTimeMillis();
				System.out.println("Query " + i + ": " + ((finalTime - startTime)/1000));
				ps.close();
			
				// A new test-database connection for each iteration stores the raw millisecond
				// timestamps, keeping the precision the printout loses.
				try (Connection connTest = ConnectionFactory.getConnectionTest()) {
					ps = connTest.prepareStatement("insert into test(start_time, final_time,query,name) values (?,?,?,?);");
					ps.setLong(1, startTime);
					ps.setLong(2, finalTime);
					ps.setInt(3, i);
					ps.setString(4, "NO VALLUM");
					ps.executeUpdate();
				}
			}
			conn.close();
			ps.close();
			rs.close();
		}
	}
	
	/**
	 * Each iteration opens its own socket, writes the JSON with writeUTF, flushes so the buffered
	 * bytes actually go out, then blocks until one serialized object comes back.
	 */
	public static void executeVallum() throws Exception{
		PreparedStatement ps = null;
		for (int i = 20000; i <= 100000; i+=20000) {
			Long startTime = System.currentTimeMillis();
			Message message = new Message();
			message.setUser("testuser");
			message.setPassword("<password>");
			message.setSql("select * from servidor limit " + i + ";");
			message.setDatabase("atmosphere");
			message.setServerMode("MN");
			
			Gson gson = new Gson();
			
			String messageJSON = gson.toJson(message);
		    
			String host = System.getProperty("vallum.server", "203.0.113.10");
			Socket socket = null;
			ObjectOutputStream output = null;
			ObjectInputStream input = null;
			System.out.println("Starting query " + i + "...");
			try {
				socket = new Socket(host, 9000);
				output = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				input = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
				// The filter accepts only String objects and defers checks that have no class
				// (serialClass null), so a reply of any other class fails in readObject before it
				// is built.
				input.setObjectInputFilter(info -> info.serialClass() == null || info.serialClass() == String.class
						? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED);
			
				//Sending request JSON
				output.writeUTF(messageJSON);
				output.flush();
			
				//Receiving results JSON
				messageJSON = (String) input.readObject();
			
				// The timestamp is taken as soon as the reply arrives, so JSON parsing and the
				// insert fall outside the measured span.
				Long finalTime = System.currentTimeMillis();
			
				message = gson.fromJson(messageJSON, Message.class);
			
				try (Connection connTest = ConnectionFactory.getConnectionTest()) {
					ps = connTest.prepareStatement("insert into test(start_time, final_time,query,name) values (?,?,?,?);");
					ps.setLong(1, startTime);
					ps.setLong(2, finalTime);
					ps.setInt(3, i);
					ps.setString(4, "VALLUM | MONOLITHIC");
					ps.executeUpdate();
				}
			
				System.out.println("Finish " + i + ": " + message.getText());
				System.out.println("------------------------------------");
			
			} finally {
				if (socket != null)
					socket.close();
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			}
		}
	}
}
