/*
 * Declares data access for PaymentAdvertiserPayoutTransaction records: save-or-update, delete,
 * update, a read by transaction id with and without an updateAware flag, and a read by advertiser
 * daily statistic id. Each call uses the java.sql.Connection supplied by the caller.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentAdvertiserPayoutTransaction;

import java.sql.Connection;

public interface IPaymentAdvertiserPayoutTransactionDAO {

	public void saveOrUpdatePaymentAdvertiserPayoutTransaction(PaymentAdvertiserPayoutTransaction transaction, Connection connection);
	
	public void deletePaymentAdvertiserPayoutTransaction(PaymentAdvertiserPayoutTransaction transaction, Connection connection);
	
	public void updatePaymentAdvertiserPayoutTransaction(PaymentAdvertiserPayoutTransaction transaction, Connection connection);
	
	public PaymentAdvertiserPayoutTransaction getPaymentAdvertiserPayoutTransactionById(long transactionId, Connection connection);
	
	public PaymentAdvertiserPayoutTransaction getPaymentAdvertiserPayoutTransactionById(long transactionId, Connection connection, boolean updateAware);
	
	/**
	 * Keyed on the advertiser daily statistic id instead of the transaction id; there is no
	 * updateAware overload for this lookup.
	 */
	public PaymentAdvertiserPayoutTransaction getPaymentAdvertiserPayoutTransactionByAdvertiserDailyStatisticId(long advertiserDailyStatisticId, Connection connection);
}
