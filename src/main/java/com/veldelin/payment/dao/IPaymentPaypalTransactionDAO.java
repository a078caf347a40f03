/*
 * Declares data access for PaymentPaypalTransaction records: save-or-update, update, delete, and
 * reads by numeric id, by user account id, by invoice id and by transaction id. Every read has a
 * second overload that adds a boolean updateAware flag, and all methods use the
 * java.sql.Connection the caller passes in.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentPaypalTransaction;

import java.sql.Connection;
import java.util.Map;

public interface IPaymentPaypalTransactionDAO {

	public void saveOrUpdatePaymentPaypalTransaction(PaymentPaypalTransaction paymentPaypalTransaction, Connection connection);
	
	public void updatePaymentPaypalTransaction(PaymentPaypalTransaction paymentPaypalTransaction, Connection connection);
	
	public void deletePaymentPaypalTransaction(PaymentPaypalTransaction paymentPaypalTransaction, Connection connection);
	
	public PaymentPaypalTransaction getPaymentPaypalTransactionById(Long id, Connection connection);

	public PaymentPaypalTransaction getPaymentPaypalTransactionById(Long id, Connection connection, boolean updateAware);
	
	/**
	 * The per-user result comes back as a raw Map rather than a typed collection, and its keys are
	 * defined by the implementation.
	 */
	public Map getPaymentPaypalTransactionByUserAccountId(long userAccountId, Connection connection);
	
	public Map getPaymentPaypalTransactionByUserAccountId(long userAccountId, Connection connection, boolean updateAware);
	
	/**
	 * Here invoiceId and transactionId are String keys, separate from the numeric Long id accepted
	 * by getPaymentPaypalTransactionById.
	 */
	public PaymentPaypalTransaction getPaymentPaypalTransactionByInvoiceId(String invoiceId, Connection connection);
	
	public PaymentPaypalTransaction getPaymentPaypalTransactionByInvoiceId(String invoiceId, Connection connection, boolean updateAware);
	public PaymentPaypalTransaction getPaymentPaypalTransactionByTransactionId(String transactionId, Connection connection);
	
	public PaymentPaypalTransaction getPaymentPaypalTransactionByTransactionId(String transactionId, Connection connection, boolean updateAware);
}
