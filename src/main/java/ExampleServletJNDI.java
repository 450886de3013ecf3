import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * Servlet that takes its DataSource from the container's JNDI environment and borrows a connection
 * for each request instead of keeping one open.
 */
public class ExampleServletJNDI extends HttpServlet
{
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
	  * The DataSource object to be looked up from the servlet passed by the Servlet Container
	  */
	private DataSource ds = null;

	/**
	 * A failed lookup or connection is thrown as ServletException, so the container does not put
	 * the servlet into service.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		try
		{
			// Lookup the DataSource defined in the webapp using the javax.naming server
			Context jndiInitial = new InitialContext();
			// Entries under java:comp/env are the resources declared for the web application; the
			// DataSource must be declared as jdbc/JDataConnectSource.
			Context env = (Context)jndiInitial.lookup("java:comp/env");
			ds = (DataSource)env.lookup("jdbc/JDataConnectSource");      
			Connection con = ds.getConnection();
			// populateTable handles its own SQL errors, so init still succeeds when the table
			// cannot be rebuilt.
			populateTable(con);		 // Populate table rows so as the servlet can display them
			con.close();
		}
   		catch(NamingException ne)
   		{
			throw new ServletException(ne.toString());	// re-throw exception as ServletException
   		}
		catch(SQLException se)
		{
			throw new ServletException(se.toString());	// re-throw exception as ServletException
		}
	}

	/**
	  * Create a table if necessary and populate the table with rows
	  *
	*/
	private void populateTable(Connection con)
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

		String title = "JDataConnect ExampleServletJNDI";
		out.println("<html>");
		out.println("<head><title>" + title + "</title></head>");
		out.println("<body>");
		out.println("<hr>" +
						"<font size='5'>" + title + "</font>" +
						"<hr>");

		// Must match the name looked up in init.
		out.println("DataSource:" + "jdbc/JDataConnectSource<br>");

		out.println("<br>Table rows display:-<br>");
		int rows = 0;
		if(lastErr != null)
		{
			out.println(lastErr);
		}
		else
		{
			Connection con = null;
			try
			{
				// Each request borrows its own connection, so concurrent requests do not share
				// one.
				con = ds.getConnection();
	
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
			}
    		catch (SQLException sx)
    		{	
    			// Rows already written stay on the page above the error.
    			out.println("SQL Error, reason:" + sx.toString());
    		}
			finally
			{
				try
				{
					if(con != null)
					{
						con.close();	// dont forget to free the connection
					}
				}
				catch(SQLException ignore)
				{
				}
			}
		}
		out.println("Rows:" + rows +"<hr>");
		out.println("</body></html>");
	}
	
	public String getServletInfo()
	{
		return("ExampleServlet - JDataConnect");
	}

	/* Display low-level Log messages */
	private void logMsg(String msg)
	{
		// Sample logging to console
		System.out.println(msg);
	}
}
