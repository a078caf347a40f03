/*
 * Holds one core-database connection for a hand-managed transaction. Call start first: it fetches
 * the connection and turns off auto-commit. Then call commit or rollback, and finally end, which
 * discards anything still uncommitted, turns auto-commit back on and closes the connection. isLock
 * is set once in the constructor and only read back here.
 */
package com.veldelin.payment.database;

import com.veldelin.payment.util.Constants;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 核心库事务：start 取一个关闭自动提交的连接，commit/rollback 结束事务，end 丢弃未提交的修改并把连接还回连接池。
 * isLock 为 true 时 DAO 以 for update 读取。
 */
public class CoreTransaction {

	private static Logger logger = Logger.getLogger("ableskypayment");

	private boolean isLock;
	private Connection connection;

	public CoreTransaction(boolean isLock) {
		this.isLock = isLock;
	}

	/**
	 * Replaces any connection from an earlier start without closing it, so each start should be
	 * paired with its own end.
	 */
	public void start() {
		connection = CoreDatabaseConnectionManager.getConnection();
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			logger.error("start transaction error!" + Constants.ENTER_NEWLINE + e.toString());
			throw new RuntimeException(e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isLock() {
		return isLock;
	}

	/**
	 * Needs start to have run first, because connection is null until then. Unlike rollback and
	 * end, a failure here is rethrown as a RuntimeException so the caller can roll back.
	 */
	public void commit() {
		try {
			connection.commit();
		} catch (SQLException e) {
			logger.error("commit error!" + Constants.ENTER_NEWLINE + e.toString());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Does nothing before start and only logs its own failure, so it can run in a catch block
	 * without hiding the exception that led there.
	 */
	public void rollback() {
		try {
			if (connection != null)
				connection.rollback();
		} catch (SQLException e) {
			logger.error("rollback error!" + Constants.ENTER_NEWLINE + e.toString());
		}
	}

	/**
	 * Can run in a finally block after either commit or rollback. After a commit the rollback
	 * below has nothing left to discard.
	 */
	public void end() {
		try {
			if (connection != null) {
				// 未提交的修改不随恢复自动提交而提交
				connection.rollback();
				// Auto-commit is turned back on before close, so whoever next borrows this pooled
				// connection gets it in auto-commit mode.
				connection.setAutoCommit(true);
				connection.close();
			}
		} catch (SQLException e) {
			logger.error("end transaction error!" + Constants.ENTER_NEWLINE + e.toString());
		}
	}
}
