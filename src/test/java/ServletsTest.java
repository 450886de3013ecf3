import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * The three database servlets, as web.xml and jetty-env.xml join them in Jetty, over HTTP.
 */
class ServletsTest
{
	private static String page(String path) throws Exception
	{
		String page = Harness.get(Harness.webapp().resolve(path));
		assertEquals(10, Harness.count(page, "VALUE"), page);
		assertTrue(page.contains("9   VALUE9   <br>"), page);
		assertTrue(page.contains("Rows:10<hr>"), page);
		return page;
	}

	@Test
	void exampleServletRendersTheRowsButNotTheCredentials() throws Exception
	{
		String page = page("ExampleServlet");
		assertFalse(page.contains("password"), page);
	}

	@Test
	void jndiServletRendersTheRowsAndClosesItsConnectionWhenTheQueryFails() throws Exception
	{
		page("ExampleServletJNDI");
		try(Connection con = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/MyDSN", "username", "password");
			Statement st = con.createStatement();
			PreparedStatement opened = con.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS WHERE SESSION_ID > ?"))
		{
			// Connections that other tests dropped may be closed at any time, so only the sessions
			// opened after this one are counted.
			ResultSet rs = st.executeQuery("SELECT MAX(SESSION_ID) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
			rs.next();
			opened.setLong(1, rs.getLong(1));
			st.execute("ALTER TABLE TEST_TABLE RENAME TO TEST_TABLE_AWAY");
			try
			{
				String page = Harness.get(Harness.webapp().resolve("ExampleServletJNDI"));
				assertTrue(page.contains("SQL Error"), page);
			}
			finally
			{
				st.execute("ALTER TABLE TEST_TABLE_AWAY RENAME TO TEST_TABLE");
			}
			rs = opened.executeQuery();
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	void poolingServletRendersTheRowsAndThePoolStatus() throws Exception
	{
		String page = page("ExampleServletWithPooling");
		assertTrue(page.contains("<b>Pool Status:</b><br>Connections in use:0, idle:1, min:0, max:8"), page);
	}
}
