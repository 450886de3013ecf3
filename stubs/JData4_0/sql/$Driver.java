package JData4_0.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the JDBC driver that the examples load by name. It takes the URL form that the
 * examples build, with //HOST/DSN:USER:PASSWORD, and hands on to the HSQLDB server on HOST
 * (jdbc:hsqldb:hsql://HOST/DSN).
 */
public class $Driver implements Driver
{
	private static final Pattern URL = Pattern.compile("jdbc:JDataConnect://([^/]*)/([^:]*):([^:]*):(.*)");

	public Connection connect(String url, Properties info) throws SQLException
	{
		Matcher m = URL.matcher(url);
		if(!m.matches())
		{
			return null;
		}
		Properties props = new Properties();
		props.setProperty("user", m.group(3));
		props.setProperty("password", m.group(4));
		return new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:hsql://" + m.group(1) + "/" + m.group(2), props);
	}

	public boolean acceptsURL(String url)
	{
		return URL.matcher(url).matches();
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 4;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
