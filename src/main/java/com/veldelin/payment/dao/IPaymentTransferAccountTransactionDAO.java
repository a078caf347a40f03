/*
 * Declares data access for PaymentTransferAccountTransaction records: save-or-update, delete,
 * update, and a read by transaction id with and without an updateAware flag. Each call runs on a
 * java.sql.Connection the caller supplies.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentTransferAccountTransaction;

import java.sql.Connection;

public interface IPaymentTransferAccountTransactionDAO {

	
	/**
	 * saveOrUpdate and update are separate members. The interface itself does not say how their
	 * behaviour differs.
	 */
	public void saveOrUpdatePaymentTransferAccountTransaction(PaymentTransferAccountTransaction paymentTransferAccountTransaction, Connection connection);
	public void deletePaymentTransferAccountTransaction(PaymentTransferAccountTransaction paymentTransferAccountTransaction, Connection connection);
	public void updatePaymentTransferAccountTransaction(PaymentTransferAccountTransaction paymentTransferAccountTransaction, Connection connection);
	public PaymentTransferAccountTransaction getPaymentTransferAccountTransactionById(long transactionId, Connection connection);
	public PaymentTransferAccountTransaction getPaymentTransferAccountTransactionById(long transactionId, Connection connection, boolean updateAware);
}
