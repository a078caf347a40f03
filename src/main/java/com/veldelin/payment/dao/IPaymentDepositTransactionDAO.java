/*
 * Declares data access for PaymentDepositTransaction records: write operations, single-record
 * lookups, the highest stored id, and many paged or date-ranged listings. Single records can be
 * found by numeric id, invoice id or transaction id string, and listings filter by user account,
 * currency, order type or action type. Every method takes the caller's java.sql.Connection.
 * Listings come back as a raw Map, a Map<String, Object> or a List of records, and the keys inside
 * those maps are set by implementations, not here.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentDepositTransaction;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IPaymentDepositTransactionDAO {

	public PaymentDepositTransaction getPaymentDepositTransactionById(Long id, Connection connection);
	
	public void saveOrUpdatePaymentDepositTransaction(PaymentDepositTransaction paymentDepositTransaction, Connection connection);
	
	public void updatePaymentDepositTransaction(PaymentDepositTransaction paymentDepositTransaction, Connection connection);
	
	public void deletePaymentDepositTransaction(PaymentDepositTransaction paymentDepositTransaction, Connection connection);
	
	/**
	 * This unpaged per-user listing is returned as a raw Map. The paged overloads further down
	 * take pageNo and pageSize before the user account id.
	 */
	public Map getPaymentDepositTransactionByUserAccountId(long userAccountId, Connection connection);
	
	public Map getPaymentDepositTransactionByUserAccountId(long userAccountId, Connection connection, boolean updateAware);
	
	/**
	 * invoiceId and transactionId are String keys, separate from the numeric Long id taken by
	 * getPaymentDepositTransactionById.
	 */
	public PaymentDepositTransaction getPaymentDepositTransactionByInvoiceId(String invoiceId, Connection connection);
	
	public PaymentDepositTransaction getPaymentDepositTransactionByInvoiceId(String invoiceId, Connection connection, boolean updateAware);
	public PaymentDepositTransaction getPaymentDepositTransactionByTransactionId(String transactionId, Connection connection);
	
	public PaymentDepositTransaction getPaymentDepositTransactionByTransactionId(String transactionId, Connection connection, boolean updateAware);

	public Long getMaxPaymentDepositTransactionID(Connection connection);
	
	/**
	 * A paged listing with no filter. As in the other paged queries here, pageNo and pageSize come
	 * first.
	 */
	public Map<String, Object> getPaymentDepositTransaction(int pageNo,int pageSize,Connection conn);
	public Map<String, Object> getPaymentDepositTransaction(int pageNo,int pageSize,Connection conn, boolean updateAware);
	public Map getPaymentDepositTransactionByUserAccountIdAndCurrency(int pageNo,int pageSize,Long userAccountId,String currency,Connection connection);
	
	public Map getPaymentDepositTransactionByUserAccountId(int pageNo,int pageSize,Long userAccountId ,Connection connection );
	public Map getPaymentDepositTransactionByUserAccountId(int pageNo, int pageSize, Long userAccountId, Connection connection, boolean updateAware);

	public Map getASPaymentDepositTransactionByUserAccountId(int pageNo,int pageSize,Long userAccountId ,Connection connection );
	/**
	 * Same as the overload above, with beginDate and endDate parameters added ahead of the user
	 * account id.
	 */
	public Map getASPaymentDepositTransactionByUserAccountId(int pageNo,int pageSize, Date beginDate, Date endDate, Long userAccountId, Connection connection);
	
	public Map getAdPaymentDepositTransactionByUserAccountId(int pageNo, int pageSize, Long userAccountId, Connection connection);

	/**
	 * The filters it receives are a paymentDate plus orderType and transactionType strings,
	 * followed by pageNo and pageSize. It returns the records as a List rather than a Map.
	 */
	public List<PaymentDepositTransaction> getPaymentDepositTransactionByPaymentDateAndCurrencyAndSatus(
			Date paymentDate, String orderType, String transactionType ,int pageNo ,int pageSize,Connection connection);
	
	public List<PaymentDepositTransaction> getPaymentDepositTransaction(Date beginDate, Date endDate, String actionType, int pageNo ,int pageSize, Connection connection);
	
	public List<PaymentDepositTransaction> getPaymentCardDepositTransaction(Date beginDate, Date endDate, int pageNo ,int pageSize, Connection connection);
	
	/**
	 * Takes the same arguments as getPaymentDepositTransactionInfoList below, but returns a
	 * Map<String, Object> instead of a raw List.
	 */
	public Map<String, Object> getPaymentDepositTransactionInfo(Date beginDate, Date endDate, String orderType, int pageNo ,int pageSize, Connection connection);
	
	public List getPaymentDepositTransactionInfoList(Date beginDate, Date endDate, String orderType, int pageNo ,int pageSize, Connection connection);
}
