import java.applet.Applet;
import java.awt.List;
import java.awt.TextField;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Applet that loads the driver, connects back to the host it was served from and lists the rows of
 * TEST_TABLE in a list box. Progress and errors go to a one-line text field and to standard
 * output.
 */
public class ExampleApplet extends Applet
{
	/**
	  * The JDBC connection
	  */
	private   Connection   con;

	/**
	  * The JData textbox used to display low-level logs
	  */
	private   TextField    txtLog;

	/**
	  * The JData listbox displaying table rows data
	  */
	private   List         lstDisplay;

	/**
	  * The JDBC Driver object
	  */
	private	  Driver          driver;

	/**
	  * The name of the table we use in this example
	  */
	private final String TABLE_NAME   = "TEST_TABLE";

	/**
	* Init called from Browser
	*/
	public void init()
	{
		// The controls must exist before any step logs; until then log() reaches standard output
		// only.
		buildUI();  // Create textbox, listbox and place them in the HTML panel
		// Each step logs its own failure and returns false, so init stops at the first failure and
		// later steps never see a null driver or connection.
		if(!loadJDBCDriver())
			return;
		if(!connectToDatabase())
			return;
		displayTable();
	}

	/**
	  * Load JDataConnect Driver
	  *
	  * @return true if driver loading succeeds, false otherwise.
	  */
	private boolean loadJDBCDriver()
	{
		try
		{
			driver         = (Driver)Class.forName("JData4_0.sql.$Driver").newInstance();
    	}
    	catch(Exception e)
   		{
			log("Cannot load the driver, reason:" + e.toString() + "Probably the JData4_0.jar is not in the web server root");
			return false;
    	}	
    	log("Loaded driver OK");
    	return true;
  	}
	
	/**
	  * Connect to database by - for example remote host host - connect with username - user and pwd - password
	  * using DSN 	"...:MyDSN:...". Replace these with the DSN,user and password for your 
	  * own client server database.
	  *
	  * @return true if connection succeeds, false otherwise.
	  */
	private boolean connectToDatabase()
	{
		// The database host is the host the applet's code was loaded from.
		String hostname = this.getCodeBase().getHost();
		String dbURL = "jdbc:JDataConnect://" + hostname + "/" + "MyDSN" + ":" + "username" + ":" + "password";
		try
		{
			con = driver.connect(dbURL, new Properties());
		}
		catch(SQLException e)
		{
			log("Cannot connect to " + dbURL + ", reason:" + e.toString());
			return false;
		}
		log("Connected OK to " + dbURL);
		return true;
	}

	/**
	  * Populate the table with rows
	  *
	  */
	private void populateTable() throws SQLException
	{
		log("Creating table ..");
		Statement st   = con.createStatement();
		try
		{
			// DROP fails when the table does not exist yet; any DROP error is ignored so that
			// CREATE starts from an empty table.
			st.executeUpdate("DROP TABLE " + TABLE_NAME);
		}
		catch(SQLException ignore)
		{
		}
		st.executeUpdate("CREATE TABLE " + TABLE_NAME + " (" + 
							"COL1 INTEGER, COL2 VARCHAR(10)" + ")");
		log("Populating table rows ..");
		// Ten rows: COL1 0 to 9 and COL2 'VALUE0' to 'VALUE9', six characters each, within
		// VARCHAR(10).
		for(int i = 0; i < 10; i++)
		{
			st.executeUpdate("INSERT INTO TEST_TABLE (" + "COL1, COL2" + ") VALUES (" + i + ", " + "'VALUE" + i + "')");
		}
	}

	/**
	  * Display the table rows in the JData listbox
	  *
	  */
	private void displayTable()
	{
		try
		{
			log("Displaying table rows ..");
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
					// JDBC columns are numbered from 1. A SQL NULL appears as "null" in the row
					// text.
					rowData += rs.getString(i+1) + "   ";
				}
				lstDisplay.add(rowData);
			}
		}
    	catch (SQLException sx)
    	{	
    		// Rows added before the error stay in the list.
    		log("SQL Error, reason:" + sx.toString());
    	}
  	}

  	public void destroy()
  	{
  		if(con != null)
  		{
  			try
  			{
  				con.close();
  				// Cleared only after a successful close; a failed close leaves con set.
  				con = null;
  			}
  			catch(SQLException e)
  			{
  				log("Failed to close connection:" + e.toString());
  			}
  		}
  	}

	/**
	* Construct the Applet panel
	*/
	private void buildUI()
	{
		// With no layout manager, the controls keep the sizes and positions set below.
		setLayout(null);

		// some X Y variables
		int x = 4;
		int y = 4;

		// calculate the control heights to fit to the panel height
		int width = bounds().width - x - 4;
		// For a 300-pixel-high panel the text field covers y 4 to 28 and the list covers y 32 to
		// 296, leaving 4 pixels on every side.
		int height = bounds().height - y - 8;

		// create the text box
		txtLog = new TextField();
		txtLog.resize(width, 24);
		txtLog.move(x, y);
		add(txtLog);
		// Skips the 24-pixel field plus a 4-pixel gap.
		y = y + 28;

		// add the list box as well
		lstDisplay = new List();
		lstDisplay.resize(width, height-24);
		lstDisplay.move(x, y);
		add(lstDisplay);
	}

	/**
	* Display low_level messages via a TextField.
	*/
	private void log(String msg)
	{
		// txtLog is null until buildUI runs. The field only shows the latest message.
		if(txtLog != null)
		{
			txtLog.setText(msg);
		}
		System.out.println(msg);
	}

  // Do nothing in the following
  public void start(){}
  public void stop() {}
}
