/*
 * Declares data access for PaymentAdvertisementIncomeTransaction records: save-or-update, delete,
 * update, a read by transaction id with and without an updateAware flag, and a read by a daily ad
 * income id. All calls run on the java.sql.Connection the caller passes.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentAdvertisementIncomeTransaction;

import java.sql.Connection;

public interface IPaymentAdvertisementIncomeTransactionDAO {

	public void saveOrUpdatePaymentAdvertisementIncomeTransaction(PaymentAdvertisementIncomeTransaction transaction, Connection connection);
	
	public void deletePaymentAdvertisementIncomeTransaction(PaymentAdvertisementIncomeTransaction transaction, Connection connection);
	
	public void updatePaymentAdvertisementIncomeTransaction(PaymentAdvertisementIncomeTransaction transaction, Connection connection);
	
	public PaymentAdvertisementIncomeTransaction getPaymentAdvertisementIncomeTransactionById(long transactionId, Connection connection);
	
	public PaymentAdvertisementIncomeTransaction getPaymentAdvertisementIncomeTransactionById(long transactionId, Connection connection, boolean updateAware);
	
	/**
	 * Keyed on the account daily ad income id rather than on the transaction's own id, and offered
	 * only without the updateAware flag.
	 */
	public PaymentAdvertisementIncomeTransaction getPaymentAdvertisementIncomeTransactionByAdAccountDailyAdIncomeId(long accountDailyAdIncomeId, Connection connection);
}
