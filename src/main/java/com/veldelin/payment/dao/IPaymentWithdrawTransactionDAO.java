/*
 * Declares data access for PaymentWithdrawTransaction records: save-or-update, update, delete, a
 * read by boxed Long id, and a per-user listing. Each read is offered with and without an
 * updateAware flag, and all methods run on the caller's java.sql.Connection.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentWithdrawTransaction;

import java.sql.Connection;
import java.util.Map;

public interface IPaymentWithdrawTransactionDAO {

	public void saveOrUpdatePaymentWithdrawTransaction(PaymentWithdrawTransaction paymentWithdrawTransaction, Connection connection);
	
	public void updatePaymentWithdrawTransaction(PaymentWithdrawTransaction paymentWithdrawTransaction , Connection connection);
	
	public void deletePaymentWithdrawTransaction(PaymentWithdrawTransaction paymentWithdrawTransaction , Connection connection);
	
    public PaymentWithdrawTransaction getPaymentWithdrawTransactionById(Long id , Connection connection);

    public PaymentWithdrawTransaction getPaymentWithdrawTransactionById(Long id , Connection connection , boolean updateAware);
    
    /**
     * The per-user result is a raw Map rather than a List of records, so callers read it by keys
     * that the implementation defines.
     */
    public Map getPaymentWithdrawTransactionByUserAccountId(long userAccountId,Connection  connection);
    
    public Map getPaymentWithdrawTransactionByUserAccountId(long userAccountId,Connection  connection,boolean updateAware);
}
