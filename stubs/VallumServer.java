// Stand-in for the Vallum server, which can't be had here: runs each request's sql on the local MariaDB
// database it names, as its user, and answers with the rows as JSON.
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

public class VallumServer {

	static Gson gson = new Gson();

	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(9000)) {
			System.out.println("Vallum stand-in listening on 9000");
			while (true) {
				try (Socket socket = server.accept()) {
					// The client waits for this stream header before it sends its request.
					ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
					output.flush();
					JsonObject request = gson.fromJson(new ObjectInputStream(socket.getInputStream()).readUTF(), JsonObject.class);
					JsonObject answer = new JsonObject();
					answer.addProperty("text", run(request));
					output.writeObject(answer.toString());
					output.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	static String run(JsonObject request) {
		String url = "jdbc:mariadb://127.0.0.1:3306/" + request.get("database").getAsString();
		try (Connection conn = DriverManager.getConnection(url, request.get("user").getAsString(), request.get("password").getAsString());
				ResultSet rs = conn.createStatement().executeQuery(request.get("sql").getAsString())) {
			JsonArray rows = new JsonArray();
			while (rs.next()) {
				JsonObject row = new JsonObject();
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
					row.add(rs.getMetaData().getColumnLabel(c), gson.toJsonTree(rs.getObject(c)));
				rows.add(row);
			}
			return rows.toString();
		} catch (Exception e) {
			return e.toString();
		}
	}
}
