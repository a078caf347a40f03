/*
 * Looks up the advertisement income transaction tied to a given AdAccountDailyAdIncome id. It
 * delegates to the DAO with a connection taken from CommonDatabaseConnectionManager on each call.
 * It does no transaction handling and passes no lock flag.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.IPaymentAdvertisementIncomeTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.pojo.PaymentAdvertisementIncomeTransaction;
import com.veldelin.payment.service.IPaymentAdvertisementIncomeTransactionService;

public class PaymentAdvertisementIncomeTransactionServiceImpl implements
		IPaymentAdvertisementIncomeTransactionService {

	private IPaymentAdvertisementIncomeTransactionDAO paymentAdvertisementIncomeTransactionDao;
	
	public void setPaymentAdvertisementIncomeTransactionDao(
			IPaymentAdvertisementIncomeTransactionDAO paymentAdvertisementIncomeTransactionDao) {
		this.paymentAdvertisementIncomeTransactionDao = paymentAdvertisementIncomeTransactionDao;
	}

	@Override
	public PaymentAdvertisementIncomeTransaction getPaymentAdvertisementIncomeTransactionByAdAccountDailyAdIncomeId(
			long id) {
		// Returns whatever the DAO returns for the id. The DAO decides what an unmatched id
		// yields.
		return paymentAdvertisementIncomeTransactionDao.getPaymentAdvertisementIncomeTransactionByAdAccountDailyAdIncomeId(id,
				CommonDatabaseConnectionManager.getConnection());
	}

}
