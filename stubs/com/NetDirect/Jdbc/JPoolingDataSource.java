package com.NetDirect.Jdbc;

import JData4_0.sql.$Driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Stand-in for the driver's pooling DataSource: a commons-dbcp2 pool over $Driver, with the URL
 * built from the JDataSource settings. Closing a borrowed connection hands it back to the pool.
 */
public class JPoolingDataSource extends JDataSource
{
	private final BasicDataSource pool = new BasicDataSource();

	public void setMinPoolSize(int size)
	{
		pool.setMinIdle(size);
	}

	public void setMaxPoolSize(int size)
	{
		pool.setMaxTotal(size);
	}

	/**
	 * Seconds a connection may stay idle before the pool closes it.
	 */
	public void setMaxIdleTime(int seconds)
	{
		pool.setMinEvictableIdle(Duration.ofSeconds(seconds));
	}

	/**
	 * Seconds between the pool's management runs, which close idle connections and keep the
	 * minimum.
	 */
	public void setManagementCycleTime(int seconds)
	{
		pool.setDurationBetweenEvictionRuns(Duration.ofSeconds(seconds));
	}

	public synchronized Connection getConnection() throws SQLException
	{
		if(pool.getUrl() == null)
		{
			pool.setDriver(new $Driver());
			pool.setUrl(getURL());
		}
		return pool.getConnection();
	}

	public String getStatus()
	{
		return "Connections in use:" + pool.getNumActive() + ", idle:" + pool.getNumIdle() + ", min:" + pool.getMinIdle() + ", max:" + pool.getMaxTotal();
	}
}
