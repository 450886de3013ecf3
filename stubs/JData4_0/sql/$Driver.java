package JData4_0.sql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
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
 * (jdbc:hsqldb:hsql://HOST/DSN). HSQLDB has no procedure return values, so a call written
 * {? = call NAME(...)} reaches it as {call NAME(?, ...)}: the return value is the procedure's
 * first OUT parameter and the parameter numbers stay as the caller wrote them.
 */
public class $Driver implements Driver
{
	private static final Pattern URL = Pattern.compile("jdbc:JDataConnect://([^/]*)/([^:]*):([^:]*):(.*)");

	private static final Pattern RETURN_CALL = Pattern.compile("\\{\\s*\\?\\s*=\\s*call\\s+([^\\s(]+)\\s*\\((.*)\\)\\s*\\}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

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
		Connection con = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:hsql://" + m.group(1) + "/" + m.group(2), props);
		return (Connection)Proxy.newProxyInstance($Driver.class.getClassLoader(), new Class[] {Connection.class}, (proxy, method, args) ->
		{
			if(method.getName().equals("prepareCall"))
			{
				args[0] = toProcedureCall((String)args[0]);
			}
			try
			{
				return method.invoke(con, args);
			}
			catch(InvocationTargetException e)
			{
				throw e.getCause();
			}
		});
	}

	/**
	 * {? = call NAME(A, B)} becomes {call NAME(?, A, B)}; any other statement is returned unchanged.
	 */
	static String toProcedureCall(String sql)
	{
		Matcher m = RETURN_CALL.matcher(sql.trim());
		if(!m.matches())
		{
			return sql;
		}
		String args = m.group(2).trim();
		return "{call " + m.group(1) + "(?" + (args.isEmpty() ? "" : ", " + args) + ")}";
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
