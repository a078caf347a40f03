/*
 * Builds one process-wide c3p0 connection pool from configuration on first use, and runs
 * hand-started JDBC experiments against it: row locking with SELECT ... FOR UPDATE, what happens
 * to uncommitted work, pool checkout behaviour, and reading back generated keys. getConnection is
 * the shared entry point. It builds the pool lazily, so init need not be called first, and every
 * test method draws its connection from it. main starts two overlapping generated-key inserts on
 * separate threads.
 */
package com.veldelin.payment.test;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.PooledDataSource;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class DBConnectionManager {
	private static Logger logger = Logger.getLogger("ableskypayment");
	
	/**
	 * Null until the first getConnection or an explicit init; getConnection treats null as "pool
	 * not yet built".
	 */
	private static ComboPooledDataSource cpds = null;
	
	public static void init(){
		String DRIVER_NAME = SystemConfig
				.getConfigInfomation("DRIVER_NAME");
		String DATABASE_URL = SystemConfig
				.getConfigInfomation("DATABASE_URL");
		String DATABASE_USER = SystemConfig
				.getConfigInfomation("DATABASE_USER");
		String DATABASE_PASSWORD = SystemConfig
				.getConfigInfomation("DATABASE_PASSWORD");
		// Fallback pool settings. A default is kept whenever the matching configuration value is
		// missing or not an integer: parseInt throws, the error is logged and the default stays.
		int  Min_PoolSize = 5;
		int  Max_PoolSize = 50;
		int  Acquire_Increment = 5;
		int  Initial_PoolSize = 10;
		int  Idle_Test_Period = 3000;
		String Validate = SystemConfig
				.getConfigInfomation("Validate");
		// An empty setting becomes "false". Boolean.parseBoolean yields true only for "true" in
		// any letter case, so any other text also turns checkout testing off.
		if(Validate.equals("")){
			Validate = "false";
		}
		// Each setting is parsed in its own try, so one bad value loses only its own setting. For
		// example, Max_PoolSize="abc" leaves 50 while Min_PoolSize="8" still applies.
		try{
			Min_PoolSize = Integer.parseInt(SystemConfig
				.getConfigInfomation("Min_PoolSize"));
		}catch(Exception ex){
			logger.error("db config error!\n"+ex.toString());
		}
		try{
			Acquire_Increment = Integer.parseInt(SystemConfig
				.getConfigInfomation("Acquire_Increment"));
		}catch(Exception ex){
			logger.error("db config error!\n"+ex.toString());
		}
		try{
			Max_PoolSize = Integer.parseInt(SystemConfig
				.getConfigInfomation("Max_PoolSize"));
		}catch(Exception ex){
			logger.error("db config error!\n"+ex.toString());
		}
		try{
			Initial_PoolSize = Integer.parseInt(SystemConfig
				.getConfigInfomation("Initial_PoolSize"));
		}catch(Exception ex){
			logger.error("db config error!\n"+ex.toString());
		}
		try{
			Idle_Test_Period = Integer.parseInt(SystemConfig
				.getConfigInfomation("Idle_Test_Period"));
		}catch(Exception ex){
			logger.error("db config error!\n"+ex.toString());
		}
		// A failure here, such as a driver class that cannot be loaded, is only logged. cpds is
		// already assigned by then, so getConnection will not call init again.
		try {
			cpds = new ComboPooledDataSource();
			cpds.setDriverClass(DRIVER_NAME);
			cpds.setJdbcUrl(DATABASE_URL);
			cpds.setUser(DATABASE_USER);
			cpds.setPassword(DATABASE_PASSWORD);
			cpds.setInitialPoolSize(Initial_PoolSize);
			cpds.setMinPoolSize(Min_PoolSize);
			cpds.setMaxPoolSize(Max_PoolSize);
			cpds.setAcquireIncrement(Acquire_Increment);
			// c3p0 reads this period in seconds, so the default of 3000 tests idle connections
			// every 50 minutes.
			cpds.setIdleConnectionTestPeriod(Idle_Test_Period);

			cpds.setTestConnectionOnCheckout(Boolean.parseBoolean(Validate));

		} catch (Exception ex) {
			logger.error("db config error!\n"+ex.toString());
		}
	}
	
	public static Connection getConnection() {
		Connection connection = null;
		try {
			// Building the pool under the class lock means two threads arriving together create
			// only one pool; the checkout itself happens outside the lock.
			synchronized (DBConnectionManager.class) {
				if(cpds==null){
					init();
				}
			}
			connection = cpds.getConnection();
		} catch (SQLException ex) {
			logger.error("get connection error!\n"+ex.toString());
		}
		return connection;
	}
	
	public static void release(){
		try{
			if(cpds != null){
				cpds.close();
			}
		}catch(Exception ex){
			logger.error("release ComboPooledDataSource error!\n"+ex.toString());
		}
	}
	
	/**
	 * Inserts tag row 2000 and then updates that same row within one transaction; like the other
	 * tests, it always returns false.
	 */
	public static boolean testXLock() throws InterruptedException{
		Connection conn = getConnection();
		try{
			conn.setAutoCommit(false);
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("insert into tag(id,tag,usedtimes,account_id) values(2000,'test',2,110)");
			stmt.close();
			stmt = conn.createStatement();
			stmt.executeUpdate("update tag set account_id=10 where id=2000");
			stmt.close();
			conn.commit();
			// Autocommit is restored only after a successful commit. If either statement fails,
			// the catch skips both steps.
			conn.setAutoCommit(true);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			// The pool rolls back what is left uncommitted when the connection comes back.
			JdbcCommonDaoSupport.closeConnection(conn, null, null);
		}
		return false;
	}
	
	public static boolean testXLock2() throws InterruptedException{
		// Two threads lock row 2 of tag and of tag2 in opposite order, each sleeping 10 seconds
		// between its two FOR UPDATE selects. If both rows exist, thread one holds tag while
		// thread two holds tag2, so each second select waits on the row the other holds until the
		// database ends one of the waits.
		new Thread(new Runnable() {
            public void run() {
            	Connection conn = getConnection();
        		try{
        			logger.info(Thread.currentThread().getName()+":start");
        			conn.setAutoCommit(false);
        			Statement stmt = conn.createStatement();
        			stmt.executeQuery("select * from tag where id=2 for update");
        			logger.info(Thread.currentThread().getName()+":tag select end. tag2 select start.");
        			try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        			Statement stmt2 = conn.createStatement();
        			stmt2.executeQuery("select * from tag2 where id=2 for update");
        			conn.commit();
        			conn.setAutoCommit(true);
        			logger.info(Thread.currentThread().getName()+":end");
        		}catch(SQLException e){
        			e.printStackTrace();
        		}finally{
        			JdbcCommonDaoSupport.closeConnection(conn, null, null);
        		}
            }
        }).start();
		
		new Thread(new Runnable() {
            public void run() {
            	Connection conn = getConnection();
        		try{
        			logger.info(Thread.currentThread().getName()+":start");
        			conn.setAutoCommit(false);
        			Statement stmt = conn.createStatement();
        			stmt.executeQuery("select * from tag2 where id=2 for update");
        			logger.info(Thread.currentThread().getName()+":tag2 select end. tag1 select start.");
        			try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        			Statement stmt2 = conn.createStatement();
        			stmt2.executeQuery("select * from tag where id=2 for update");
        			conn.commit();
        			conn.setAutoCommit(true);
        			logger.info(Thread.currentThread().getName()+":end");
        		}catch(SQLException e){
        			e.printStackTrace();
        		}finally{
        			JdbcCommonDaoSupport.closeConnection(conn, null, null);
        		}
            }
        }).start();
		
		// Returns without joining the threads, so the outcome shows only in the log.
		return false;
	}
	
	/**
	 * Locks tag row 2 with autocommit off and then throws. The catch only prints the trace, so
	 * there is no commit, rollback or close, and the transaction stays open on that connection.
	 */
	public static boolean testXLock3() throws InterruptedException{
		Connection conn = getConnection();
		try{
			logger.info(Thread.currentThread().getName()+":start");
			conn.setAutoCommit(false);
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("select * from tag where id=2 for update");
			logger.info(":tag select end. tag2 select start.");
			rs.close();
			stmt.close();
			throw new Exception();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * For example, id 5 runs update tag set tag='pp5' where id=5. The connection is closed with
	 * autocommit off and nothing committed, before the exception is thrown.
	 */
	public static boolean testRollBack(long id) throws InterruptedException{
		Connection conn = getConnection();
		try{
			logger.info(Thread.currentThread().getName()+":start");
			conn.setAutoCommit(false);
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("update tag set tag='pp"+id+"' where id="+id);
			logger.info(":tag select end. tag2 select start.");
			stmt.close();
			conn.close();
			throw new Exception();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Checks out 30 connections one second apart, each with autocommit off. The first ten (i = 0
	 * to 9) are never closed; the other twenty are closed and go back to the pool. conn2 then logs
	 * whether a reused connection still reports autocommit false. The status print shows 11 busy
	 * connections, counting conn2, when nothing else uses the pool.
	 */
	public static boolean testPoolConnection() throws InterruptedException{
		java.sql.Connection conn = null;
		for(int i=0;i<30;i++){
			conn = getConnection();
			try {
				conn.setAutoCommit(false);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(i>=10){
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			conn = null;
			Thread.sleep(1000);
		}
		java.sql.Connection conn2 = getConnection();
		try {
			logger.info(conn2.getAutoCommit());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		printCommonConnectionPoolStatus();
		return false;
	}
	
	public static void printCommonConnectionPoolStatus() {
		// Reads the live counters of whatever pool cpds holds. Any getter can throw SQLException,
		// which skips the remaining lines.
		PooledDataSource pds = cpds;
        try {
            System.out.println("Common---------------------------------------------------"+Thread.currentThread().getId());
            
				System.out.println("pds.getNumConnectionsDefaultUser()"
				        +pds.getNumConnectionsDefaultUser());
				System.out.println("pds.getNumBusyConnectionsDefaultUser()"
				        +pds.getNumBusyConnectionsDefaultUser());
				System.out.println("pds.getNumIdleConnectionsDefaultUser()"
				        +pds.getNumIdleConnectionsDefaultUser());
				System.out.println("pds.getNumConnectionsAllUsers()"
				        +pds.getNumConnectionsAllUsers());
				System.out.println("pds.getNumBusyConnectionsAllUsers()"
				        +pds.getNumBusyConnectionsAllUsers());
				System.out.println("pds.getNumIdleConnectionsAllUsers()"
				        +pds.getNumIdleConnectionsAllUsers());
				System.out.println("pds.getDataSourceName()"
				        +pds.getDataSourceName());
				System.out.println("pds.getLoginTimeout()"
				        +pds.getLoginTimeout());
				System.out.println("pds.getStatementCacheNumStatementsAllUsers()"
				        +pds.getStatementCacheNumStatementsAllUsers());
				System.out.println("pds.getStatementCacheNumStatementsDefaultUser()"
				        +pds.getStatementCacheNumStatementsDefaultUser());
				System.out.println("pds.getThreadPoolNumActiveThreads()"
				        +pds.getThreadPoolNumActiveThreads());
				System.out.println("pds.getThreadPoolNumIdleThreads()"
				        +pds.getThreadPoolNumIdleThreads());
				System.out.println("pds.getThreadPoolNumTasksPending()"
				        +pds.getThreadPoolNumTasksPending());
				System.out.println("pds.getThreadPoolSize()"
				        +pds.getThreadPoolSize());
				System.out.println("Common---------------------------------------------------"+Thread.currentThread().getId());
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Inserts a row, sleeps, then asks for LAST_INSERT_ID on the same connection. MySQL keeps that
	 * value per connection, so an insert on another connection during the sleep does not change
	 * the id read here.
	 */
	public static void test_LAST_INSERT_ID(final long sleepTime){
		Connection conn = getConnection();
		try{
			logger.info(Thread.currentThread().getName()+":start");
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("insert simple(description) values('helloworld')");
			
			logger.info(Thread.currentThread().getName()+" Thread.sleep() start:");
			Thread.sleep(sleepTime);
			logger.info(Thread.currentThread().getName()+" Thread.sleep() end:");
			
			ResultSet rs = stmt.executeQuery("select LAST_INSERT_ID()");
			if(rs.next()){
				logger.info("select LAST_INSERT_ID():"+rs.getLong(1));
			}
			rs.close();
			stmt.close();
			logger.info(Thread.currentThread().getName()+":end");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			JdbcCommonDaoSupport.closeConnection(conn, null, null);
		}
	}
	
	/**
	 * Same sequence, but the key is read through the JDBC generated-keys result set, which
	 * requires RETURN_GENERATED_KEYS on executeUpdate.
	 */
	public static void test_Statement_getGeneratedKeys(final long sleepTime){
		Connection conn = getConnection();
		try{
			logger.info(Thread.currentThread().getName()+":start");
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("insert simple(description) values('helloworld')",Statement.RETURN_GENERATED_KEYS);
			
			logger.info(Thread.currentThread().getName()+" Thread.sleep() start:");
			Thread.sleep(sleepTime);
			logger.info(Thread.currentThread().getName()+" Thread.sleep() end:");
			
			ResultSet rs = stmt.getGeneratedKeys();
			if(rs.next()){
				logger.info("select LAST_INSERT_ID():"+rs.getLong(1));
			}
			rs.close();
			stmt.close();
			logger.info(Thread.currentThread().getName()+":end");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			JdbcCommonDaoSupport.closeConnection(conn, null, null);
		}
	}
	
	/**
	 * The first thread sleeps 10 s after its insert. The second starts 1 s later and sleeps 1 s,
	 * so it reads its key at about second 2, while the first reads its own at about second 10,
	 * after the other insert.
	 */
	public static void main(String[] args) throws InterruptedException {
		new Thread(new Runnable() {
            public void run() {
                DBConnectionManager.test_Statement_getGeneratedKeys(10000);
            }
        }).start();
       Thread.sleep(1000);
       new Thread(new Runnable() {
           public void run() {
               DBConnectionManager.test_Statement_getGeneratedKeys(1000);
           }
       }).start();
	}
}
