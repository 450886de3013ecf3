import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that opens a single connection at init, recreates TEST_TABLE and renders its rows as
 * HTML on every GET. All requests share that connection.
 */
public class ExampleServlet extends HttpServlet
{
	/**
	  * The JDBC connection
	  */
	private Connection    con;

	/**
	  * The JDBC Driver object
	  */
	private Driver          driver;

	/**
	  * The last error string
	  */
	private	String          lastErr;

	/**
	  * The name of the table we use in this example
	  */
	private final String TABLE_NAME   = "TEST_TABLE";

	/**
	 * Failures are stored in lastErr rather than thrown, so the servlet still starts and every GET
	 * shows the message instead of rows.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		// Load JDBC driver objects
		try
		{
			driver         = (Driver)Class.forName("JData4_0.sql.$Driver").newInstance();
   		}
   		catch(Exception ce)
   		{
			lastErr = "Cannot load the driver, reason:" + ce.toString() + "Probably JData4_0.jar is not in the servlet engine classpath";
			return;
   		}	

		// connect to the server (DSN MyDSN ) as example. Replace these with the DSN,user and password for your 
		// own client server database.
		String dbURL = "jdbc:JDataConnect://localhost/MyDSN:username:password";
		logMsg("Starting connection to " + dbURL);
		try
		{
			con = driver.connect(dbURL, new Properties());
		}
		catch(SQLException e)
		{
			lastErr = "Cannot connect to " + dbURL + ", reason:" + e.toString();
			// con stays null; doGet checks lastErr first, so it never uses the connection.
			return;
		}
		// Errors here are only printed and lastErr stays null, so each GET still runs the query
		// and reports any SQL error.
		populateTable();	// Populate table rows so as the servlet can display them
	}

	/**
	  * Create a table if necessary and populate the table with rows
	  *
	*/
	private void populateTable()
	{
		logMsg("Creating table ..");
		try
		{
			Statement st   = con.createStatement();

			// Test if table exists already - we simply drop it and recreate
			try
			{
				st.executeUpdate("DROP TABLE " + TABLE_NAME);
			}
			catch(SQLException ignore)
			{
			}

			st.executeUpdate("CREATE TABLE " + TABLE_NAME + " (" + "COL1 INTEGER, COL2 VARCHAR(10)" + ")");

			logMsg("Populating table rows ..");

			for(int i = 0; i < 10; i++)
			{
				st.executeUpdate("INSERT INTO TEST_TABLE (" + "COL1, COL2" + ") VALUES (" + i + ", " + "'VALUE" + i + "')");
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		res.setContentType("text/html");

		PrintWriter out = res.getWriter();

		String title = "JDataConnect ExampleServlet";
		out.println("<html>");
		out.println("<head><title>" + title + "</title></head>");
		out.println("<body>");
		out.println("<hr>" +
						"<font size='5'>" + title + "</font>" +
						"<hr>");

		out.println("DriverClass:" + "JData4_0.sql.$Driver<br>");
		// A fixed copy of the URL used in init, less the user name and password that end it; the
		// two must be kept equal for this line to be accurate.
		out.println("Driver URL:" + "jdbc:JDataConnect://localhost/MyDSN" + "<br>");

		out.println("<br>Table rows display:-<br>");
		// Stays 0 when init failed or the query fails before the first row.
		int rows = 0;
		if(lastErr != null)
		{
			out.println(lastErr);
		}
		else
		{
			try
			{
				Statement st = con.createStatement();
	
    			ResultSet rs = st.executeQuery ("SELECT * FROM " + TABLE_NAME);
				ResultSetMetaData md = rs.getMetaData();
				int numCols = md.getColumnCount();
				String rowData;
				while(rs.next()) 
				{
					rowData = "";
					for(int i = 0; i < numCols; i++)
					{
						rowData += rs.getString(i+1) + "   ";
					}
					out.println(rowData + "<br>");
					rows++;
				}
				st.close();	// closes the result set too; the shared connection stays open
			}
    		catch (SQLException sx)
    		{	
    			// Rows already written stay on the page above the error.
    			out.println("SQL Error, reason:" + sx.toString());
    		}
		}
		out.println("Rows:" + rows +"<hr>");
		out.println("</body></html>");
	}
	
	public String getServletInfo()
	{
		return("ExampleServlet - JDataConnect");
	}

	/**
	 * con is null when init failed before connecting, so nothing is closed in that case.
	 */
	public void destroy()
	{
		// close the connection as we no longer need it
		if(con != null)
		{
			try
			{
				con.close();
			}
			catch(SQLException e)
			{
				logMsg("Failed to close connection:" + e.toString());
			}
		}
			
	}

	/* Display low-level Log messages */
	private void logMsg(String msg)
	{
		// Sample logging to console
		System.out.println(msg);
	}
}
