/*
 * Declares data access for PaymentInviteBonusTransaction records: save-or-update, delete, a read
 * by id, and a read of the latest record for an account. Each read comes with and without an
 * updateAware flag, and all work runs on the caller's java.sql.Connection.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentInviteBonusTransaction;

import java.sql.Connection;

public interface IPaymentInviteBonusTransactionDAO {
	
	public void saveOrUpdatePaymentInviteBonusTransaction(PaymentInviteBonusTransaction transaction,Connection conn);
	
	public void deletePaymentInviteBonusTransaction(PaymentInviteBonusTransaction transaction,Connection conn);
		
	public PaymentInviteBonusTransaction getPaymentInviteBonusTransaction(long id,Connection conn);
	public PaymentInviteBonusTransaction getPaymentInviteBonusTransaction(long id,Connection conn,boolean updateAware);
	
	/**
	 * Returns a single record, not a list, for the given account. accountId is a boxed Long here,
	 * while the id lookup above takes a primitive long.
	 */
	public PaymentInviteBonusTransaction getLatestPaymentInviteBonusTransactionByAccount(Long accountId,Connection conn);
	public PaymentInviteBonusTransaction getLatestPaymentInviteBonusTransactionByAccount(Long accountId,Connection conn,boolean updateAware);
	
}
