/*
 * Reads and writes payment_invite_bonus_transaction rows through the inherited
 * JdbcCommonDaoSupport helpers. Lookups build select text by concatenation and return the first
 * row of getResultList, or null. The shorter overloads pass isLock=false, and isLock=true appends
 * "for update".
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentInviteBonusTransactionDAO;
import com.veldelin.payment.pojo.PaymentInviteBonusTransaction;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.util.List;

import org.apache.log4j.Logger;

public class PaymentInviteBonusTransactionDAOImpl extends JdbcCommonDaoSupport
		implements IPaymentInviteBonusTransactionDAO {
	
	private static Logger logger = Logger.getLogger("ableskypayment");
	
	public void deletePaymentInviteBonusTransaction(
			PaymentInviteBonusTransaction paymentInviteBonusTransaction,
			java.sql.Connection conn) {
		delete(paymentInviteBonusTransaction, conn);
	}

	public void saveOrUpdatePaymentInviteBonusTransaction(
			PaymentInviteBonusTransaction paymentInviteBonusTransaction,
			java.sql.Connection conn) {
		saveOrUpdate(paymentInviteBonusTransaction, conn);
	}

	public PaymentInviteBonusTransaction getPaymentInviteBonusTransaction(
			long id, java.sql.Connection conn) {
		return this.getPaymentInviteBonusTransaction(id, conn, false);
	}

	public PaymentInviteBonusTransaction getPaymentInviteBonusTransaction(
			long id, java.sql.Connection conn, boolean isLock) {
		// The id is a long, concatenated unquoted.
		String sql = "select * from payment_invite_bonus_transaction where id="+id;
		if(isLock)
		{
			sql = sql + " for update";
		}
		List<PaymentInviteBonusTransaction> list = this.getResultList(sql, "payment_invite_bonus_transaction", conn);
		if(list!=null && list.size()!=0)
			return list.get(0);
		else
			return null;
	}

	public PaymentInviteBonusTransaction getLatestPaymentInviteBonusTransactionByAccount(
			Long accountId, java.sql.Connection conn) {
		return this.getLatestPaymentInviteBonusTransactionByAccount(accountId, conn, false);
	}

	public PaymentInviteBonusTransaction getLatestPaymentInviteBonusTransactionByAccount(
			Long accountId, java.sql.Connection conn, boolean isLock) {
		// A null accountId omits the where clause, so the row with the highest id in the whole
		// table is returned. Otherwise, order by id desc with limit 1 picks the account's row with
		// the largest id.
		String sql = "select * from payment_invite_bonus_transaction";
		if(accountId!=null)
			sql = sql + " where ACCOUNT_ID="+accountId;
		sql = sql + " order by id desc limit 1";
		// Appended after the limit clause, as the SQL grammar requires.
		if(isLock)
			sql = sql + " for update";
		List<PaymentInviteBonusTransaction> list = this.getResultList(sql, "payment_invite_bonus_transaction", conn);
		if(list!=null && list.size()!=0)
			return list.get(0);
		else
			return null;
	}
	
}
