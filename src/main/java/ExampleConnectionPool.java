import com.NetDirect.Jdbc.JPoolingDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Borrows pairs of connections from a pool thirty times and checks that every round reads the same
 * number of rows. TEST_TABLE must already exist.
 */
public class ExampleConnectionPool
{
	/**
	  * The name of the table we use in this example
	  */
	private final String TABLE_NAME   = "TEST_TABLE";

  /**
	  * The application's main entry point.
	  *
	  * @param args - unused
	  */
	public static void main(String[] args)
	{
		ExampleConnectionPool example = new ExampleConnectionPool();
		example.runExample();
	}
	
	/**
	  * Run the JDBC examples
	  */
	void runExample()
	{
		try
		{
			JPoolingDataSource dataSource = makePoolingDataSource();
			
			useConnectionPool(dataSource);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	* Create a pooling DataSource
	*/
	private JPoolingDataSource makePoolingDataSource()
	{
		JPoolingDataSource ds = new JPoolingDataSource();
		// set the real DataSource to be JDataSource
		ds.setServerName("localhost");
		ds.setDatabase("MyDSN");
		ds.setUser("username");
		ds.setPassword("password");
		ds.setConnectionType(1);
		// set these only for JPoolingDataSource
		ds.setMinPoolSize(2);
		ds.setMaxPoolSize(10);
		ds.setMaxIdleTime(60);
		ds.setManagementCycleTime(2);

		return(ds);
	}

	/**
	  * Test if the poolingDS recycles and reuses pooled connections
	  *
	  */
	private void useConnectionPool(DataSource poolingDS) throws SQLException
	{
		int rows = -1;
		// Each round holds two connections at once and closes both, handing them back to the pool
		// for the next round.
		for(int i = 0; i < 30; i++)
		{
			Connection con1 = poolingDS.getConnection();
			Connection con2 = poolingDS.getConnection();
			Statement st = con1.createStatement();
    		ResultSet rs = st.executeQuery ("SELECT * FROM " + TABLE_NAME);
			int rc = 0;
			while(rs.next()) 
			{
				// The value is read and then discarded.
				rs.getString(1);
				rc++;
			}
			// The first round fixes the expected row count; any later mismatch aborts with
			// SQLException.
			if(rows < 0)
			{
				rows = rc;
			}
			else if(rc != rows)
			{
				throw new SQLException("Wrong row count, got:" + rc + " expected:" + rows);
			}
			con1.close();
			con2.close();
		}
		// The cast holds because runExample passes the JPoolingDataSource it built.
		System.out.println(((JPoolingDataSource)poolingDS).getStatus());
	}

	/**
	* Display low-level Log messages
	*/
	void log(String msg)
	{
		System.out.println(msg);
	}
}
