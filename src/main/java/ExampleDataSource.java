import com.NetDirect.Jdbc.JDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * The same table round trip as the driver examples, but connections come from a DataSource
 * configured in code instead of a URL.
 */
public class ExampleDataSource
{
	/**
	  * The name of the table we use in this example
	  */
	private final String TABLE_NAME   = "TEST_TABLE";

	public static void main(String[] args)
	{
		ExampleDataSource example = new ExampleDataSource();
		example.run();		
	}

	private void run()
	{
		try
		{
			DataSource ds = makeDataSource();
			// Each step opens and closes its own connection, so showTable reads whatever
			// populateTable left in the table.
			populateTable(ds);		// populate a table with data
			showTable(ds);			// display table data
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	* Create a DataSource
	*/
	private DataSource makeDataSource()
	{
		JDataSource ds = new JDataSource();
		ds.setServerName("localhost");
		ds.setDatabase("MyDSN");
		ds.setUser("username");
		ds.setPassword("password");
		ds.setConnectionType(1);

		return(ds);
	}

	/**
	  * populate table with rows from the DSN database
	  *
	  *
	*/
	private void populateTable(DataSource ds) throws SQLException
	{
		Connection con = ds.getConnection();

		log("Creating table ..");
		Statement st   = con.createStatement();
		// Test if table exists already - we simply drop it and recreate
		try
		{
			// A failure here, for example because the table does not exist yet, is ignored.
			st.executeUpdate("DROP TABLE " + TABLE_NAME);
		}
		catch(SQLException ignore)
		{
		}

		st.executeUpdate("CREATE TABLE " + TABLE_NAME + " (" + "COL1 INTEGER, COL2 VARCHAR(10)" + ")");

		log("Populating table rows ..");

		for(int i = 0; i < 10; i++)
		{
			st.executeUpdate("INSERT INTO TEST_TABLE (" + "COL1, COL2" + ") VALUES (" + i + ", " + "'VALUE" + i + "')");
		}
		con.close();
	}

	private void showTable(DataSource ds) throws SQLException
	{
		Connection con = ds.getConnection();
		Statement st = con.createStatement();

    	ResultSet rs = st.executeQuery ("SELECT * FROM " + TABLE_NAME);
		ResultSetMetaData md = rs.getMetaData();
		int numCols = md.getColumnCount();
		int rowNo = 0;
		String rowData;
		while(rs.next()) 
		{
			rowData = "";
			for(int i = 0; i < numCols; i++)
			{
				// JDBC columns are numbered from 1; a SQL NULL appears as "null".
				rowData += rs.getString(i+1) + "   ";
			}
			System.out.println("ROW Data:" + rowData );
			rowNo++;
		}
		con.close();
		// Ten when populateTable ran first.
		log("Displayed " + rowNo + " rows");
	}

	/**
	* Display low-level Log messages
	*/
	void log(String msg)
	{
		System.out.println(msg);
	}
}
