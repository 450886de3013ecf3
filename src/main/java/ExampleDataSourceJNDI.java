import com.NetDirect.Jdbc.JDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Binds a DataSource into a file-system JNDI store, looks it up again by name and runs the table
 * round trip through it.
 */
public class ExampleDataSourceJNDI
{
	/**
	  * Variables used in the JNDI example
	  */
	private String sFileStore = "TestJNDIFileStore";
	/**
	 * The same name is used both for binding and for lookup.
	 */
	private String sDSName    = "MyDataSource";

	/**
	  * The name of the table we use in this example
	  */
	private final String TABLE_NAME   = "TEST_TABLE";

	/**
	* Context used in JNDI
	*/
	private Context ctx;

	public static void main(String[] args)
	{
		ExampleDataSourceJNDI example = new ExampleDataSourceJNDI();
		example.run();		
	}

	private void run()
	{
		try
		{
			// Order matters: initJNDI sets ctx and the JNDI system properties that the next two
			// steps rely on.
			initJNDI();					// intialise JNDI
			registerDataSource();		// register a new Datasource with the given DS name
			DataSource ds = getJNDIDataSource();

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
	  *
	*/
	private DataSource makeDynamicDataSource()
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
	  * Create a new DataSource and register it with the given store
	  *
	*/
	private void registerDataSource() throws SQLException
	{
		DataSource ds;

		try
		{
			ds = makeDynamicDataSource();
			// rebind replaces any existing entry under this name, so repeated runs do not fail.
			// Any error, including a null ctx after initJNDI failed, becomes SQLException.
			ctx.rebind(sDSName, ds);
		}
		catch(Exception e)
		{
			throw new SQLException(e.toString());
		}
	}


	/**
	  * Create a JNDI context, get the registerd DataSource and return it
	  *
	*/
	private DataSource getJNDIDataSource() throws SQLException
	{
		try
		{
			// lookup the naming service for the given context 
			Context ctx = new InitialContext(System.getProperties());
			// get the data source bound to the given datasource name
			DataSource ds = (DataSource)ctx.lookup(sDSName);

			return(ds);
		}
		catch (javax.naming.NamingException nx)
		{
			throw new SQLException(nx.toString());
		}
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
				rowData += rs.getString(i+1) + "   ";
			}
			System.out.println("ROW Data:" + rowData );
			rowNo++;
		}
		con.close();
		log("Displayed " + rowNo + " rows");
	}

	private void initJNDI()
	{
		// create the JNDI store used for registering DataSources on
		File f = new File(sFileStore);
			
		// The store path is relative to the working directory.
		if(f.exists() == false)
		{
			f.mkdir();
		}

		// configure the FS context factory in the system properties
		Hashtable env = System.getProperties();
       	env.put(Context.INITIAL_CONTEXT_FACTORY, 
            		"com.sun.jndi.fscontext.RefFSContextFactory");


		// Gives "file:TestJNDIFileStore/".
		String fstore = "file:" + sFileStore + "/";
		env.put(Context.PROVIDER_URL, fstore);

		try
		{
			ctx = new InitialContext(env);
		}
		catch (NamingException e)
		{
			// On failure ctx stays null, and the error shows up later in registerDataSource.
			e.printStackTrace();
		}
	}

	/**
	* Display low-level Log messages
	*/
	void log(String msg)
	{
		System.out.println(msg);
	}
}
