import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * Calls two stored procedures that must already exist and prints every result set, update count,
 * return value and output parameter they produce.
 */
public class ExampleCallableProcedure
{
	/**
	  * The JDBC Driver object
	  */
	private Driver          driver;

	/**
	  * The name of the SIMPLE_PROCEDURE to call (must preexist)
	  */
	private final String SIMPLE_PROCEDURE          = "SIMPLE_PROCEDURE";

	/**
	  * The name of the COMPLEX_PROCEDURE to call (must preexist)
	  */
	private final String COMPLEX_PROCEDURE          = "COMPLEX_PROCEDURE";

	public void run()
	{
		try
		{
			if(!loadJDBCDriver())
				return;
			// Both procedures share one connection, which is closed only after both have run.
			Connection con = connectToDatabase();
			executeSimpleProcedure(con);
			executeComplexProcedure(con);

			con.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	  * Execute a stored procedure that will return result set(s)
	  *
	  */
	private void executeSimpleProcedure(Connection con) throws SQLException
	{
			CallableStatement cstmt = con.prepareCall("{call " + SIMPLE_PROCEDURE + "(?)}");
			// Parameter 1 is the only input here; the value passed is 5.
			cstmt.setInt(1, 5);
			displayResultSet(cstmt.executeQuery(), "SimpleProcedure");
	}

	/**
	  * Execute a stored procedure with a return value, an output parameter and multiple results
	  *
	  */
	private void executeComplexProcedure(Connection con) throws SQLException
	{
		// Position 1 is the return value, 2 the input and 3 the output. Both out positions are
		// registered before execute.
		CallableStatement cstmt = con.prepareCall("{? = call " +  COMPLEX_PROCEDURE + "(?, ?)}");
		cstmt.registerOutParameter(1, Types.INTEGER);
		cstmt.setInt(2, 5);			// set input parameter value for position #2
		cstmt.registerOutParameter(3, Types.INTEGER);
		// True means the first result is a result set; false means an update count or no result at
		// all.
		boolean anyResults = cstmt.execute();// execute the callable statement
		int numResultSets = 0;

		// The result sequence ends only when there is no result set and getUpdateCount returns -1.
		// Counts of 0 or more are logged and the loop continues.
		while(true)
		{
			if(anyResults)
			{
				ResultSet rs = cstmt.getResultSet();
				numResultSets++;
				displayResultSet(rs, "ComplexProcedure, Resultset# " + numResultSets);
			}
			else
			{
				// See if there are update counts
				int updateCount = cstmt.getUpdateCount();
				log("update count generated:" + updateCount);
				if(updateCount == -1)
				{
					break;
				}
			}
			// Moving to the next result closes the current result set.
			anyResults = cstmt.getMoreResults();
		}
		// Out values are read only after every result has been processed, since they may not be
		// available before that.
		log("return value:" + cstmt.getInt(1));
		log("output value:" + cstmt.getInt(3));
	}

	/**
	  * Display a ResultSet object rows
	  *
	  */
	private void displayResultSet(ResultSet rs, String sInfo) throws SQLException
	{
		// Prints the column names, then each row with values separated by three spaces. The result
		// set is not closed here.
		ResultSetMetaData md = rs.getMetaData();
		int numCols = md.getColumnCount();
		// indicate we display now a particular ResultSet object
		log("------ Begin resultSet display (" + sInfo + ")------");

		for(int i = 0; i < numCols; i++)
		{
			log("ColumnName " + i + " " + md.getColumnName(i+1));
		}
		int rowNo = 0;
		String rowData;
		while(rs.next()) 
		{
			rowData = "";
			for(int i = 0; i < numCols; i++)
			{
					// JDBC columns are numbered from 1.
					rowData += rs.getString(i+1) + "   ";
			}
			log("RowData " + rowNo + ":" + rowData );
			rowNo++;
		}
		log("------ End resultSet display ------");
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
	  * @return the connection to the database.
	  */
  	private Connection connectToDatabase() throws SQLException
  	{
		// the JDBC Url
		String dbURL = "jdbc:JDataConnect://localhost/MyDSN:user:password";	

		log("Starting connection to " + dbURL);
		Connection con = null;
		try
		{
			con = driver.connect(dbURL, new Properties());
		}
		catch(SQLException e)
		{
			log("Cannot connect to database, reason:" + e.toString());
			throw e;
		}
		log("Connected to database OK");
		return con;
	}


	/* Display low-level Log messages */
	private void log(String msg)
	{
		System.out.println(msg);
	}

	/**
	  * The application's main entry point.
	  *
	  * @param args - unused
	  */
	public static void main(String[] args)
	{
		ExampleCallableProcedure app = new ExampleCallableProcedure();
		app.run();
	}
}
