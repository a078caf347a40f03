/*
 * Maps PaymentAccount objects to the paymentaccount table, passing writes to inherited save,
 * update and delete helpers and building select statements for lookups by row id, by ACCOUNTID,
 * and by ACCOUNTID plus currency. Each lookup has an isLock overload that appends " for update",
 * and an empty result comes back as null. All work runs on the Connection the caller passes in.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

public class PaymentAccountDAOImpl extends JdbcCommonDaoSupport implements
		IPaymentAccountDAO {

	private static Logger logger = Logger.getLogger("ableskypayment");
	
	public void saveOrUpdatePaymentAccount(PaymentAccount paymentAccount,
			Connection conn) {
		this.saveOrUpdate(paymentAccount, conn);

	}

	public void updatePaymentAccount(PaymentAccount paymentAccount,
			Connection conn) {
		this.update(paymentAccount, conn);

	}

	public void deletePaymentAccount(PaymentAccount paymentAccount,
			Connection conn) {
		this.delete(paymentAccount, conn);

	}

	public PaymentAccount getPaymentAccount(Long id, Connection conn) {
		return this.getPaymentAccount(id, conn, false);
	}
	public PaymentAccount getPaymentAccount(Long id, Connection conn, boolean isLock) {
		// id is a boxed Long, so a null id is concatenated as the text null, giving "where
		// id=null", which matches no row and so returns null.
		String sql = "select * from paymentaccount where id=" + id;
		if (isLock) {
			sql = sql + " for update";
		}
		List<PaymentAccount> list = this.getResultList(sql,
				"paymentaccount", conn);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}

	public List<PaymentAccount> getPaymentAccountByUserAccount(long accountId,
			Connection conn) {
		return this.getPaymentAccountByUserAccount(accountId, conn,false);
	}
	public List<PaymentAccount> getPaymentAccountByUserAccount(long accountId,
			Connection conn, boolean isLock) {
		// Several rows can share one ACCOUNTID, so the whole list is returned, or null if it is
		// empty.
		String sql = "select * from paymentaccount where ACCOUNTID=" + accountId;
		if (isLock) {
			sql = sql + " for update";
		}
		List<PaymentAccount> list = this.getResultList(sql,
				"paymentaccount", conn);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list;
		}
	
	}

	public PaymentAccount getPaymentAccountByUserAccountAndCurrency(
			Long accountHolderID, String currency, Connection conn) {
		return this.getPaymentAccountByUserAccountAndCurrency(accountHolderID, currency, conn,false);
	}
	public PaymentAccount getPaymentAccountByUserAccountAndCurrency(
			Long accountHolderID, String currency, Connection conn, boolean isLock) {
		// 转义币种中的反斜杠和单引号，防止 SQL 注入
		String safeCurrency = currency == null ? null
				: currency.replace("\\", "\\\\").replace("'", "''");
		// E.g. holder 7 with currency O'B builds "where ACCOUNTID=7 and CURRENCY='O''B' limit 1";
		// a null currency becomes the quoted text 'null'.
		StringBuilder sql = new StringBuilder();
		sql.append("select * from paymentaccount where ACCOUNTID=")
			.append(accountHolderID).append(" and CURRENCY='")
			.append(safeCurrency).append("'").append(" limit 1");
		// Appended after "limit 1" because MySQL expects LIMIT before FOR UPDATE.
		if (isLock) {
			sql.append(" for update");
		}
		List<PaymentAccount> list = this.getResultList(sql.toString(), "paymentaccount", conn);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}


	

}
