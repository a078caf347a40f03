/*
 * Persists PaymentAdvertisementIncomeTransaction objects in the
 * paymentadvertisementincometransaction table through inherited save, update and delete helpers.
 * It reads them back either by row id or by AD_ACCOUNT_DAILY_AD_INCOME_ID. The id lookup has a
 * plain form and an isLock form that appends " for update", while the daily-income lookup has no
 * locking form. Both lookups run on the caller's connection and return the first matching row or
 * null.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentAdvertisementIncomeTransactionDAO;
import com.veldelin.payment.pojo.PaymentAdvertisementIncomeTransaction;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

public class PaymentAdvertisementIncomeTransactionDAOImpl extends
		JdbcCommonDaoSupport implements IPaymentAdvertisementIncomeTransactionDAO {

	private static Logger logger = Logger.getLogger("ableskypayment");
	
	public void deletePaymentAdvertisementIncomeTransaction(
			PaymentAdvertisementIncomeTransaction paymentAdvertisementIncomeTransaction,
			Connection conn) {
		this.delete(paymentAdvertisementIncomeTransaction, conn);

	}

	public void saveOrUpdatePaymentAdvertisementIncomeTransaction(
			PaymentAdvertisementIncomeTransaction paymentAdvertisementIncomeTransaction,
			Connection conn) {
		this.saveOrUpdate(paymentAdvertisementIncomeTransaction, conn);

	}

	public void updatePaymentAdvertisementIncomeTransaction(
			PaymentAdvertisementIncomeTransaction paymentAdvertisementIncomeTransaction,
			Connection conn) {
		this.update(paymentAdvertisementIncomeTransaction, conn);

	}

	public PaymentAdvertisementIncomeTransaction getPaymentAdvertisementIncomeTransactionById(
			long id, Connection conn) {
		// Plain read: delegates with isLock false, so no row lock is taken.
		return this.getPaymentAdvertisementIncomeTransactionById(id, conn, false);
	}
	public PaymentAdvertisementIncomeTransaction getPaymentAdvertisementIncomeTransactionById(
			long id, Connection conn, boolean isLock) {
		// E.g. id 9 with isLock true gives "select * from paymentadvertisementincometransaction
		// where id=9 for update".
		String sql = "select * from paymentadvertisementincometransaction where id="
				+ id;
		if (isLock) {
			sql = sql + " for update";
		}
		List<PaymentAdvertisementIncomeTransaction> list = this.getResultList(
				sql, "paymentadvertisementincometransaction", conn);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}
	
	public PaymentAdvertisementIncomeTransaction getPaymentAdvertisementIncomeTransactionByAdAccountDailyAdIncomeId(
			long adAccountDailyAdIncomeId, Connection conn) {
			// Never locks; if several rows share one daily income id, only the first returned by
			// the query is used.
			String sql = "select * from paymentadvertisementincometransaction where AD_ACCOUNT_DAILY_AD_INCOME_ID="
					+ adAccountDailyAdIncomeId;
			List<PaymentAdvertisementIncomeTransaction> list = this.getResultList(
					sql, "paymentadvertisementincometransaction", conn);
			if (list == null || list.size() == 0) {
				return null;
			} else {
				return list.get(0);
			}
	}

}
