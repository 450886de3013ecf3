import com.NetDirect.Jdbc.JPoolingDataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a simple servlet with some code based on using a JDataConnect
 * pooling DataSource.
 */
public class ExampleServletWithPooling extends HttpServlet {
  private final String TABLE_NAME = "TEST_TABLE";

  private JPoolingDataSource poolingDataSource;
  /*
   * this initializes this DataSource.
   */

  public void init(ServletConfig config) throws ServletException {
    try {

      poolingDataSource = new JPoolingDataSource();

      // set the server name below
      poolingDataSource.setServerName("localhost");
      // set the database name below
      poolingDataSource.setDatabase("MyDSN");

      poolingDataSource.setUser("username");
      poolingDataSource.setPassword("password");
      // set other properties

      poolingDataSource.setConnectionType(1);

      // One pooled connection is used at startup to build the table, and closing it hands it back
      // to the pool.
      Connection conn = poolingDataSource.getConnection();

      populateTable(conn);

      conn.close();

    } catch (SQLException se) {
      // Turning the SQLException into a ServletException makes the servlet fail to initialise.
      throw new ServletException(se.toString());
    }

  } // end init

  private void populateTable(Connection conn) {

    logMsg("Creating table ..");
    try {
      java.sql.Statement stmt = conn.createStatement();
      try {
        // Dropping first lets a repeated init recreate the table; the drop fails harmlessly when
        // the table is absent.
        stmt.executeUpdate("DROP TABLE " + TABLE_NAME);
      } catch (SQLException e) {
        // Ignore table doesn't exist.
      }

      stmt.executeUpdate("CREATE TABLE " + TABLE_NAME + " (" + "COL1 "
          + "INTEGER" + ", COL2 " + "VARCHAR(10)" + ")");

      logMsg("Populating table rows ..");

      // Inserts ten rows, COL1 0 to 9 with COL2 'VALUE0' to 'VALUE9'.
      for (int i = 0; i < 10; i++) {
        stmt.executeUpdate("INSERT INTO " + TABLE_NAME + " (COL1, COL2) VALUES ("
            + i + ", '" + "VALUE" + i + "')");
      }

    } catch (SQLException e) {
      // A table error is only printed, so init still succeeds and doGet reports the SQL error
      // instead.
      e.printStackTrace();
    }

  }

  /* Display the table rows and the pool status */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    response.setContentType("text/html");
    java.io.PrintWriter out = response.getWriter();
    Connection conn = null;
    String title = "JDataConnect ExampleServlet " + "With Connection Pooling";

    out.println("<html>");
    out.println("<head><title>" + title + "</title></head>");
    out.println("<body>");
    out.println("<hr><font size='5'>" + title + "</font><hr>");

    out.println("DataSource:JPoolingDataSource<br>");

    out.println("<br>Table rows display:-<br>");
    /*
     * execute query
     */
    int testRows = 0;
    try {
      conn = poolingDataSource.getConnection();
      java.sql.Statement s = conn.createStatement();

      // Display rows in table
      ResultSet rs = s.executeQuery("SELECT * FROM " + TABLE_NAME);
      // JDBC column indexes start at 1, hence i + 1 below; the count comes from the metadata, so
      // every column is printed whatever the table holds.
      int colCount = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        String row = "";
        for (int i = 0; i < colCount; i++) {
          row = row + rs.getString(i + 1) + "   ";
        }
        out.println(row + "<br>");
        testRows++;
      }
    } catch (SQLException e) {
      out.println("SQL Error, reason:" + e.toString());
    } finally {
      try {
        // Servlet uses connections from connection pool and they
        // must be closed to return back into pool
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException se) {
      }
    }

    // Counts only rows printed before any SQL error.
    out.println("Rows:" + testRows + "<hr>");

    out.println("<b>Pool Status:</b><br>" + poolingDataSource.getStatus() + "<hr>");

    out.println("</body></html>");

  } // end doGet

  /* return a description of this servlet */
  public String getServletInfo() {
    return "ExampleServlet - JDataConnect";
  }

  private void logMsg(String s) {
    System.out.println(s);
  }

}
