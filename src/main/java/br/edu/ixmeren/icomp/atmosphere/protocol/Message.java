/*
 * Holds one request to the server and, once a reply is parsed into this type, its answer text;
 * text has no setter here, so only parsing fills it.
 */
package br.edu.ixmeren.icomp.atmosphere.protocol;

// Sent to Vallum as JSON: the field names are the wire format.
public class Message {

	private String user;
	private String password;
	private String sql;
	private String database;
	private String serverMode;
	private String text;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setServerMode(String serverMode) {
		this.serverMode = serverMode;
	}

	public String getText() {
		return text;
	}
}
