import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Console program that loads the driver, connects to localhost, recreates TEST_TABLE with ten rows
 * and prints its column names and rows.
 */
public class ExampleApplication
{
	/**
	  * The JDBC connection
	  */
	private 	Connection   con;

	/**
	  * The JDBC Driver object
	  */
	private Driver          driver;

	/**
	  * The name of the table we use in this example
	  */
	private final String TABLE_NAME          = "TEST_TABLE";


	public void run()
	{
		try
		{
			// Loading and connecting either return true or throw, so any failure ends the run
			// through the single catch below.
			if(!loadJDBCDriver())
				return;
			if(!connectToDatabase())
				return;
			populateTable();
			displayTable();
			// Reached only when every earlier step succeeded.
			con.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	  * Load JDataConnect Driver
	  *
	  * @return true if driver loading succeeds; throws otherwise.
	  */
	private boolean loadJDBCDriver()	throws SQLException
	{
		try
		{
			driver        = (Driver)Class.forName("JData4_0.sql.$Driver").newInstance();
    	}
    	catch(Exception e)
   		{
			log("Cannot load the driver, reason:" + e.toString() + "Probably the JData4_0.jar is not in the classpath");
			// Any load failure, such as a missing class, an instantiation error or a failed cast,
			// is rethrown as SQLException so that run() needs only one catch.
			throw new SQLException(e.toString());
    	}	
    	log("Loaded driver OK");
    	return true;
  	}

	/**
	  * Connect to database by - for example remote host host - connect with username - user and pwd - password
	  * using DSN 	"...:MyDSN:...". Replace these with the DSN,user and password for your 
	  * own client server database.
	  *
	  * @return true if connection succeeds; throws otherwise.
	  */
  	private boolean connectToDatabase() throws SQLException
  	{
		// the JDBC Url
		String dbURL = "jdbc:JDataConnect://localhost/MyDSN:username:password";	

		log("Starting connection to " + dbURL);
		try
		{
			con = driver.connect(dbURL, new Properties());
		}
		catch(SQLException e)
		{
			log("Cannot connect to database, reason:" + e.toString());
			// Logs the failure and rethrows the same exception unchanged.
			throw e;
		}
		log("Connected to database OK");
		return true;
	}

	/**
	  * Create a table if necessary and populate the table with rows
	  *
	  */
	private void populateTable() throws SQLException
	{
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
	}

	/**
	  * Display the table rows
	  *
	  */
	private void displayTable() throws SQLException
	{
		log("Displaying table rows ..");
		Statement st = con.createStatement();

    	ResultSet rs = st.executeQuery ("SELECT * FROM " + TABLE_NAME);
		ResultSetMetaData md = rs.getMetaData();
		int numCols = md.getColumnCount();
		for(int i = 0; i < numCols; i++)
		{
			// Labels use the 0-based loop index, while the metadata call is 1-based, so the first
			// column prints as "ColumnName 0 COL1".
			log("ColumnName " + i + " " + md.getColumnName(i+1));
		}
		int rowNo = 0;
		String rowData;
		while(rs.next()) 
		{
			rowData = "";
			for(int i = 0; i < numCols; i++)
			{
				rowData += rs.getString(i+1) + "   ";
			}
			log("RowData " + rowNo + ":" + rowData );
			rowNo++;
		}
		// Ten after populateTable ran; zero for an empty table.
		log("Total rows:" + rowNo);
	}

	/* Display low-level Log messages */
	private void log(String msg)
	{
		System.out.println("Log:" + msg);
	}

	/**
	  * The application's main entry point.
	  *
	  * @param args - unused
	  */
	public static void main(String[] args)
	{
		ExampleApplication app = new ExampleApplication();
		app.run();
	}
}
