/*
 * Stores and looks up LockedPaymentMoney rows in the paymentlockaccount table, handing writes and
 * row mapping to inherited JdbcCommonDaoSupport helpers on a Connection the caller supplies. Each
 * lookup has an overload taking isLock that appends " for update", which locks the selected rows
 * for the rest of the caller's transaction. Lookups return null rather than an empty list when
 * nothing matches. getLockedMoneyPerDay alone takes no connection and returns per-day,
 * per-currency totals.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.ILockedPaymentMoneyDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LockedPaymentMoneyDAOImpl extends JdbcCommonDaoSupport implements
		ILockedPaymentMoneyDAO {

	/**
	 * Only getLockedMoneyPerDay writes to this logger, when its query fails.
	 */
	private static Logger logger = Logger.getLogger("ableskypayment");
	
	public void deleteLockedPaymentMoney(LockedPaymentMoney lockedPaymentMoney,
			Connection conn) {
		this.delete(lockedPaymentMoney, conn);

	}

	public void saveOrUpdateLockedPaymentMoney(
			LockedPaymentMoney lockedPaymentMoney, Connection conn) {
		this.saveOrUpdate(lockedPaymentMoney, conn);

	}

	public LockedPaymentMoney getLockedPaymentMoneyById(long id,
			Connection conn) {
		return this.getLockedPaymentMoneyById(id, conn, false);
	}
	public LockedPaymentMoney getLockedPaymentMoneyById(long id,
			Connection conn, boolean isLock) {
		// The long id is concatenated straight into the statement; e.g. id 42 with isLock true
		// gives "select * from paymentlockaccount where id=42 for update". Only the first row is
		// returned, and null when none match.
		String sql = "select * from paymentlockaccount where id=" + id;
		if (isLock) {
			sql = sql + " for update";
		}
		List<LockedPaymentMoney> list = this.getResultList(sql,
				"paymentlockaccount", conn);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}

	public List<LockedPaymentMoney> getLockedPaymentMoneyByTransaction(
			long transactionId, Connection conn) {
		return this.getLockedPaymentMoneyByTransaction(transactionId, conn,false);
	}
	public List<LockedPaymentMoney> getLockedPaymentMoneyByTransaction(
			long transactionId, Connection conn, boolean isLock) {
		// Only ENABLED=1 rows are read, and finding none yields null, so callers must null-check
		// before iterating.
		String sql = "select * from paymentlockaccount where ENABLED=1 and TRANSACTIONID="+ transactionId;
		if (isLock) {
			sql = sql + " for update";
		}
		List<LockedPaymentMoney> list = this.getResultList(sql,
				"paymentlockaccount", conn);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list;
		}
	}

	public List<LockedPaymentMoney> getLockedPaymentMoneyByAccountHolder(
			long accountHolderId, Connection conn) {
		return this.getLockedPaymentMoneyByAccountHolder(accountHolderId, conn,false);
	}
	public List<LockedPaymentMoney> getLockedPaymentMoneyByAccountHolder(
			long accountHolderId, Connection conn, boolean isLock) {
		// Same filter as the transaction lookup but keyed on ACCOUNTID, so one holder can get
		// several enabled rows back.
		String sql = "select * from paymentlockaccount where ENABLED=1 and ACCOUNTID="+ accountHolderId;
		if (isLock) {
			sql = sql + " for update";
		}
		List<LockedPaymentMoney> list = this.getResultList(sql,"paymentlockaccount", conn);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * 按日期和币种汇总冻结的资金
	 */
	public List<Object[]> getLockedMoneyPerDay() {
		// Totals balance by calendar day of lockdateonserver and by currency; e.g. locks of 10 and
		// 5 in one currency on the same day become one row of 15.
		String sql ="select date_format(lockdateonserver,'%Y-%m-%d') as date,currency,sum(balance) as balance from paymentlockaccount group by date_format(lockdateonserver,'%Y-%m-%d'),currency";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		List<Object[]> result = new ArrayList<Object[]>();
		try {
			// Opens its own connection instead of taking the caller's, so it runs outside any
			// caller's transaction, and closes it when done.
			conn = CommonDatabaseConnectionManager.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// Each row becomes a three-slot array in query column order (day, currency, summed
				// balance), and callers read it by position.
				Object[] temp = new Object[3];
				temp[0] = rs.getDate(1);
				temp[1] = rs.getString(2);
				temp[2] = rs.getBigDecimal(3);
				result.add(temp);
			}
		} catch (SQLException e) {
			// As in the other DAOs, a failed query is thrown, not returned as a short list.
			logger.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeConnection(conn, stmt, rs);
		}
		// With no rows this is an empty list, unlike the lookups, which return null.
		return result;
	}
	

}
