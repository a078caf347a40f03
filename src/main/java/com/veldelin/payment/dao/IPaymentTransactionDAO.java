/*
 * Declares data access for PaymentTransaction records: save-or-update, delete, a paged listing of
 * transactions to be checked within a date range, a general paged listing, and a read by id. Each
 * read has an overload that adds a boolean updateAware flag. Listings return Map<String, Object>,
 * and all methods use the caller's java.sql.Connection.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentTransaction;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

public interface IPaymentTransactionDAO {
	public void saveOrUpdatePaymentTransaction(PaymentTransaction paymentTransaction, Connection connection);	
	public void deletePaymentTransaction(PaymentTransaction paymentTransaction, Connection connection);

	/**
	 * Pairs paging with a beginDate and endDate range, with pageNum and pageSize coming first.
	 */
	public Map<String, Object> getPaymentTransactionNeedToBeChecked(int pageNum, int pageSize, Date beginDate,Date endDate ,Connection connection);
	public Map<String, Object> getPaymentTransactionNeedToBeChecked(int pageNum, int pageSize, Date beginDate,Date endDate ,Connection connection, boolean updateAware);
	
	public Map<String, Object> getPaymentTransactionList(int pageNum, int pageSize ,Connection connection);
	public Map<String, Object> getPaymentTransactionList(int pageNum, int pageSize ,Connection connection, boolean updateAware);
	
	public PaymentTransaction getPaymentTransaction(Long id,Connection connection);
	public PaymentTransaction getPaymentTransaction(Long id,Connection connection, boolean updateAware);
}
