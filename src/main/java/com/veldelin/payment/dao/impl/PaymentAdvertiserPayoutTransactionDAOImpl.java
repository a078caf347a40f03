/*
 * Persists PaymentAdvertiserPayoutTransaction objects in the paymentadvertiserpayouttransaction
 * table through inherited save, update and delete helpers. It reads them back by row id or by
 * AD_ADVERTISER_DAILY_STATISTIC_ID. Only the id lookup offers an isLock overload that appends "
 * for update". Each lookup runs on the caller's connection and returns the first matching row, or
 * null when nothing matches.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentAdvertiserPayoutTransactionDAO;
import com.veldelin.payment.pojo.PaymentAdvertiserPayoutTransaction;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

public class PaymentAdvertiserPayoutTransactionDAOImpl extends
		JdbcCommonDaoSupport implements IPaymentAdvertiserPayoutTransactionDAO {

	private static Logger logger = Logger.getLogger("ableskypayment");
	
	public void deletePaymentAdvertiserPayoutTransaction(
			PaymentAdvertiserPayoutTransaction paymentAdvertiserPayoutTransaction,
			Connection conn) {
		this.delete(paymentAdvertiserPayoutTransaction, conn);

	}

	public void saveOrUpdatePaymentAdvertiserPayoutTransaction(
			PaymentAdvertiserPayoutTransaction paymentAdvertiserPayoutTransaction,
			Connection conn) {
		this.saveOrUpdate(paymentAdvertiserPayoutTransaction, conn);

	}

	public void updatePaymentAdvertiserPayoutTransaction(
			PaymentAdvertiserPayoutTransaction paymentAdvertiserPayoutTransaction,
			Connection conn) {
		this.update(paymentAdvertiserPayoutTransaction, conn);

	}


	public PaymentAdvertiserPayoutTransaction getPaymentAdvertiserPayoutTransactionById(
			long id, Connection conn) {
		// Plain read: delegates with isLock false, so no row lock is taken.
		return this.getPaymentAdvertiserPayoutTransactionById(id, conn, false);
	}
	public PaymentAdvertiserPayoutTransaction getPaymentAdvertiserPayoutTransactionById(
			long id, Connection conn, boolean isLock) {
		// E.g. id 12 with isLock true gives "select * from paymentadvertiserpayouttransaction
		// where id=12 for update".
		String sql = "select * from paymentadvertiserpayouttransaction where id="
				+ id;
		if (isLock) {
			sql = sql + " for update";
		}
		List<PaymentAdvertiserPayoutTransaction> list = this.getResultList(
				sql, "paymentadvertiserpayouttransaction", conn);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}
	
	public PaymentAdvertiserPayoutTransaction getPaymentAdvertiserPayoutTransactionByAdvertiserDailyStatisticId(
			long advertiserDailyStatisticId, Connection conn) {
			// Takes no lock; if several rows share one daily statistic id, only the first returned
			// by the query is used.
			String sql = "select * from paymentadvertiserpayouttransaction where AD_ADVERTISER_DAILY_STATISTIC_ID="
					+ advertiserDailyStatisticId;
			List<PaymentAdvertiserPayoutTransaction> list = this.getResultList(
					sql, "paymentadvertiserpayouttransaction", conn);
			if (list == null || list.size() == 0) {
				return null;
			} else {
				return list.get(0);
			}
	}

}
