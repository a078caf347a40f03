/*
 * Declares data access for PaymentShareCommisionTransaction records: save-or-update, delete, a
 * read by id with and without an updateAware flag, and two reads keyed on inviter user ids. All
 * methods take the caller's java.sql.Connection.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentShareCommisionTransaction;

import java.sql.Connection;
import java.util.List;

public interface IPaymentShareCommisionTransactionDAO {
	public void saveOrUpdatePaymentShareCommisionTransaction(PaymentShareCommisionTransaction transaction,Connection conn);	
	public void deletePaymentShareCommisionTransaction(PaymentShareCommisionTransaction transaction,Connection conn);	
	public PaymentShareCommisionTransaction getPaymentShareCommisionTransaction(long id,Connection conn);
	public PaymentShareCommisionTransaction getPaymentShareCommisionTransaction(long id,Connection conn,boolean updateAware);
	
	/**
	 * Accepts a whole List<Long> of user ids in one call and returns a List, unlike the single-id
	 * read below.
	 */
	public List<PaymentShareCommisionTransaction> getLastPaymentShareCommisionTransactionByInviterId(List<Long> userIds,Connection conn);
	public List<PaymentShareCommisionTransaction> getPaymentShareCommisionTransactionByInviterId(Long userId,Connection conn);
}
