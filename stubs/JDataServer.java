import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.hsqldb.server.Server;

/**
 * Stand-in for the host-side server. It serves the DSN MyDSN as an in-memory HSQLDB database on
 * port 9001, set up as SA from stubs/MyDSN.sql (one statement a line), and listens on port 1150
 * for the gateway's frames. The real server's protocol is not to be had, so that listener is a
 * plain stand-in: for each connection it reads one frame (a 4-byte big-endian length that counts
 * itself, then the body) and answers with a message count of 1 and the same frame.
 */
public class JDataServer
{
	public static void main(String[] args) throws Exception
	{
		Server server = new Server();
		server.setLogWriter(null);
		server.setDatabaseName(0, "MyDSN");
		server.setDatabasePath(0, "mem:MyDSN");
		server.setPort(9001);
		server.start();

		Properties sa = new Properties();
		sa.setProperty("user", "SA");
		sa.setProperty("password", "");
		try(Connection con = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:hsql://localhost:9001/MyDSN", sa);
			Statement st = con.createStatement())
		{
			for(String line : Files.readAllLines(Paths.get("stubs", "MyDSN.sql")))
			{
				if(!line.isBlank() && !line.startsWith("--"))
				{
					st.execute(line);
				}
			}
		}
		System.out.println("MyDSN served on port 9001");

		ServerSocket frames = new ServerSocket(1150);
		new Thread(() -> echoFrames(frames), "JDataServer frames").start();
		System.out.println("Frames answered on port 1150");
	}

	private static void echoFrames(ServerSocket frames)
	{
		while(true)
		{
			try(Socket s = frames.accept())
			{
				DataInputStream in = new DataInputStream(s.getInputStream());
				int length = in.readInt();
				byte[] body = new byte[length - 4];
				in.readFully(body);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(1);
				out.writeInt(length);
				out.write(body);
				out.flush();
			}
			catch(Exception e)
			{
				System.out.println("Frame not answered: " + e);
			}
		}
	}
}
