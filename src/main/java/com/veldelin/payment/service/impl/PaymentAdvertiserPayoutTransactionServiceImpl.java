/*
 * Looks up the advertiser payout transaction tied to a given AdvertiserDailyStatistic id. It
 * delegates to the DAO with a connection from CommonDatabaseConnectionManager. It opens no
 * transaction of its own.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.IPaymentAdvertiserPayoutTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.pojo.PaymentAdvertiserPayoutTransaction;
import com.veldelin.payment.service.IPaymentAdvertiserPayoutTransactionService;

public class PaymentAdvertiserPayoutTransactionServiceImpl implements
		IPaymentAdvertiserPayoutTransactionService {

	private IPaymentAdvertiserPayoutTransactionDAO paymentAdvertiserPayoutTransactionDao;
	
	public void setPaymentAdvertiserPayoutTransactionDao(
			IPaymentAdvertiserPayoutTransactionDAO paymentAdvertiserPayoutTransactionDao) {
		this.paymentAdvertiserPayoutTransactionDao = paymentAdvertiserPayoutTransactionDao;
	}

	@Override
	public PaymentAdvertiserPayoutTransaction getPaymentAdvertiserPayoutTransactionByAdvertiserDailyStatisticId(
			long id) {
		// A fresh call to getConnection is made per lookup, and the result comes straight from the
		// DAO.
		return paymentAdvertiserPayoutTransactionDao.getPaymentAdvertiserPayoutTransactionByAdvertiserDailyStatisticId(id,
				CommonDatabaseConnectionManager.getConnection());
	}

}
