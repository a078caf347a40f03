/*
 * Read-only queries over deposit transactions, each passed straight to
 * IPaymentDepositTransactionDAO. The three list queries read through
 * CommonDatabaseConnectionManager's connection. The two Info queries read through
 * CoreDatabaseConnectionManager's connection. No method opens a transaction or passes a lock flag.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.IPaymentDepositTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreDatabaseConnectionManager;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.service.IPaymentDepositTransactionService;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PaymentDepositTransactionServiceImpl implements
		IPaymentDepositTransactionService {

	private IPaymentDepositTransactionDAO paymentDepositTransactionDao;
	
	public void setPaymentDepositTransactionDao(
			IPaymentDepositTransactionDAO paymentDepositTransactionDao) {
		this.paymentDepositTransactionDao = paymentDepositTransactionDao;
	}

	@Override
	public List<PaymentDepositTransaction> getPaymentDepositTransactionByPaymentDateAndCurrencyAndSatus(
			Date paymentDate, String paymentCurrency,
			String paymentStatus, int offset, int limit) {
		// Filters by payment date, currency and status. Offset and limit page through the result
		// and are handed to the DAO unchanged.
		return paymentDepositTransactionDao.getPaymentDepositTransactionByPaymentDateAndCurrencyAndSatus(
				paymentDate, paymentCurrency, paymentStatus, offset, limit, CommonDatabaseConnectionManager.getConnection());
	}

	@Override
	public List<PaymentDepositTransaction> getPaymentDepositTransaction(
			Date startDate, Date endDate, String paymentCurrency, int start, int limit) {
		// Filters by a date range and currency. Start and limit are the paging window passed to
		// the DAO.
		return paymentDepositTransactionDao.getPaymentDepositTransaction(
				startDate, endDate, paymentCurrency, start, limit, CommonDatabaseConnectionManager.getConnection());
	}

	@Override
	public List<PaymentDepositTransaction> getPaymentCardDepositTransaction(
			Date startDate, Date endDate, int start, int limit) {
		// Takes no currency argument, only a date range and a paging window.
		return paymentDepositTransactionDao.getPaymentCardDepositTransaction(
				startDate, endDate, start, limit, CommonDatabaseConnectionManager.getConnection());
	}

	@Override
	public Map<String, Object> getPaymentDepositTransactionInfo(Date startDate, Date endDate, String paymentCurrency, int start, int limit) {
		// Returns the DAO's map as is, read from the core connection rather than the common one
		// used by the list queries.
		return paymentDepositTransactionDao.getPaymentDepositTransactionInfo(startDate, endDate, paymentCurrency, start, limit, CoreDatabaseConnectionManager.getConnection());
	}

	@Override
	public List getPaymentDepositTransactionInfoList(Date startDate, Date endDate, String paymentCurrency, int start, int limit) {
		// Same filters as the map form, but returns the DAO's raw list, also read from the core
		// connection.
		return paymentDepositTransactionDao.getPaymentDepositTransactionInfoList(startDate, endDate, paymentCurrency, start, limit, CoreDatabaseConnectionManager.getConnection());
	}
}
