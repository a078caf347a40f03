/*
 * Lazily builds one process-wide c3p0 connection pool for the common database from
 * commonDatabaseConfig.properties and hands out connections from it. On the first call,
 * getConnection runs init under the class lock, which reads each setting, keeps built-in defaults
 * for numeric values that cannot be read, and configures the pool. Later calls reuse the shared
 * static pool. Callers own each returned connection and must close it to return it to the pool.
 */
package com.veldelin.payment.database;

import com.veldelin.payment.util.Constants;
import com.veldelin.payment.util.FileUtil;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.PooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * <p>
 * 功能：数据库连接管理类，用于取得通用数据库连接
 * 使用：直接调用公用静态方法
 * 		Connection conn = CommonDatabaseConnectionManager.getConnection();
 * 		取得的连接需要显式地调用conn.close();
 *  </p>
 */

public class CommonDatabaseConnectionManager {

	private static Logger logger = Logger.getLogger("ableskypayment");
	private static final String COMMON_DATABASE_CONFIG = "commonDatabaseConfig.properties";

	/**
	 * Shared by every caller in the process; stays null until the first getConnection call and is
	 * assigned only inside init.
	 */
	private static ComboPooledDataSource cpds = null;
	/**
	 * Runs only from getConnection, while cpds is null and the class lock is held.
	 */
	private static void init(){
		// The properties file is reopened for every key; driver, URL, user and password get no
		// fallback and go to the pool as read.
		String driverName = FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "driverName", null);
		String databaseUrl = FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "databaseUrl", null);
		String databaseUser = FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "databaseUser", null);
		String databasePassword = FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "databasePassword", null);

		//初始化连接池大小，默认为30.
		int initialPoolSize = 30;
		//请求发出时，是否需要先验证连通性
		String validate = "";
		//连接池中保留的最小连接数,默认为30
		int minPoolSize = 30;
		//数据库连接池最大连接数，默认为3000
		int maxPoolSize = 3000;
		//增长数，默认为50
		int acquireIncrement = 50;
		//连接池中连接的缓存时间(多少秒)，默认为60
		int maxIdleTime = 60;
		//验证连接是否有效所用的测试表,默认为Test
		String automaticTestTable = "Test";
		//测试连接池的空闲连接的时间间隔，默认为60
		int idleTestPeriod = 60;
		//获取连接的超时时间(毫秒)，默认为5000,0为不超时
		int checkoutTimeout = 5000;
		//初始化最大的预编译池大小，默认为0，不缓存语句.
		int maxStatements = 0;

		// An empty value becomes "false", so testing on checkout stays off unless configured.
		validate = FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "validate", null);
		if(validate.equals("")){
			validate = "false";
		}
		try {
			// Each numeric key has its own try block, so one missing or malformed value such as
			// "3O" only logs an error and keeps that field's default while the other keys still
			// load.
			minPoolSize = Integer.parseInt(FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "minPoolSize", null));
		} catch (Exception e) {
			logger.error("db config error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		}
		try {
			acquireIncrement = Integer.parseInt(FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "acquireIncrement", null));
		} catch (Exception e) {
			logger.error("db config error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		}
		try {
			maxIdleTime = Integer.parseInt(FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "maxIdleTime", null));
		} catch (Exception e) {
			logger.error("db config error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		}
		automaticTestTable = FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "automaticTestTable", null);
		if(automaticTestTable.equals("")){
			automaticTestTable = "Test";
		}
		try {
			maxPoolSize = Integer.parseInt(FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "maxPoolSize", null));
		} catch (Exception e) {
			logger.error("db config error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		}
		try {
			initialPoolSize = Integer.parseInt(FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "initialPoolSize", null));
		} catch (Exception e) {
			logger.error("db config error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		}
		try {
			idleTestPeriod = Integer.parseInt(FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "idleTestPeriod", null));
		} catch (Exception e) {
			logger.error("db config error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		}
		try {
			maxStatements = Integer.parseInt(FileUtil.getConfigInfomation(FileUtil.getInputStream(COMMON_DATABASE_CONFIG), "maxStatements", null));
		} catch (Exception e) {
			logger.error("db config error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		}
		try {
			// The pool is stored in the shared field before any setter runs, and an exception from
			// a setter, such as a driver class that cannot be loaded, is logged here and not
			// rethrown.
			cpds= new ComboPooledDataSource();
			cpds.setDriverClass(driverName); //loads the jdbc driver  
			cpds.setJdbcUrl(databaseUrl);

			cpds.setUser(databaseUser);
			cpds.setPassword(databasePassword);
			cpds.setInitialPoolSize(initialPoolSize);
			cpds.setMinPoolSize(minPoolSize);
			cpds.setMaxPoolSize(maxPoolSize);
			cpds.setAcquireIncrement(acquireIncrement);
			cpds.setIdleConnectionTestPeriod(idleTestPeriod);
			// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
			// also leave checkout testing off.
			cpds.setTestConnectionOnCheckout(Boolean.parseBoolean(validate));
			cpds.setMaxIdleTime(maxIdleTime);
			cpds.setAutomaticTestTable(automaticTestTable);
			// Not read from the file: with all connections busy (up to 3000 by default), a caller
			// waits at most 5000 ms before the pool throws SQLException.
			cpds.setCheckoutTimeout(checkoutTimeout);
			cpds.setMaxStatements(maxStatements);
		} catch (Exception e) {
			logger.error("db config error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		} 

	}
	/**
	 * Returns a pooled connection, or null when the pool throws SQLException, for example after
	 * the checkout timeout, so callers must check for null.
	 */
	public static Connection getConnection(){
		Connection connection = null;

		try {
			// Only one thread builds the pool; the others wait for it here.
			synchronized (CommonDatabaseConnectionManager.class) {
				// The null check sits inside the lock so two threads arriving together cannot both
				// build a pool.
				if(cpds == null){
					init();
				}
			}
			connection = cpds.getConnection();
		} catch (SQLException e) {
			logger.error("get connection error!" + Constants.ENTER_NEWLINE + e.toString());
			e.printStackTrace();
		}
		return connection;
	}
	
	/**
	 * Prints connection, statement-cache and helper-thread counters between two separators tagged
	 * with the thread id. It reads cpds without the lock, so it must run after getConnection has
	 * created the pool. An SQLException from any counter skips the remaining lines.
	 */
	public static void printCommonConnectionPoolStatus(){
		PooledDataSource pds = cpds;
		try {
			System.out.println("Common---------------------------------------------------" + Thread.currentThread().getId());
			System.out.println("pds.getNumConnectionsDefaultUser()" + pds.getNumConnectionsDefaultUser());
			System.out.println("pds.getNumBusyConnectionsDefaultUser()" + pds.getNumBusyConnectionsDefaultUser());
			System.out.println("pds.getNumIdleConnectionsDefaultUser()" + pds.getNumIdleConnectionsDefaultUser());
			System.out.println("pds.getNumConnectionsAllUsers()" + pds.getNumConnectionsAllUsers());
			System.out.println("pds.getNumBusyConnectionsAllUsers()" + pds.getNumBusyConnectionsAllUsers());
			System.out.println("pds.getNumIdleConnectionsAllUsers()" + pds.getNumIdleConnectionsAllUsers());
			System.out.println("pds.getDataSourceName()" + pds.getDataSourceName());
			System.out.println("pds.getLoginTimeout()" + pds.getLoginTimeout());
			System.out.println("pds.getStatementCacheNumStatementsAllUsers()" + pds.getStatementCacheNumStatementsAllUsers());
			System.out.println("pds.getStatementCacheNumStatementsDefaultUser()" + pds.getStatementCacheNumStatementsDefaultUser());
			System.out.println("pds.getThreadPoolNumActiveThreads()" + pds.getThreadPoolNumActiveThreads());
			System.out.println("pds.getThreadPoolNumIdleThreads()" + pds.getThreadPoolNumIdleThreads());
			System.out.println("pds.getThreadPoolNumTasksPending()" + pds.getThreadPoolNumTasksPending());
			System.out.println("pds.getThreadPoolSize()" + pds.getThreadPoolSize());
			System.out.println("Common---------------------------------------------------" + Thread.currentThread().getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes one connection first because the status printout needs the pool to exist.
	 */
	public static void main(String[] args) {
		getConnection();
		printCommonConnectionPoolStatus();
	}
	
}
