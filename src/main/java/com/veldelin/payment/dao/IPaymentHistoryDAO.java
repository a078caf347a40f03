/*
 * Declares data access for PaymentHistory records: write operations, lookups by history id or by
 * transaction id and action type, and many listings. The listings filter by user account,
 * currency, date range, counter account or category. All methods run on a java.sql.Connection
 * passed by the caller, including the one whose parameter is named paymentSession. Many reads have
 * an overload that adds a boolean updateAware flag, and listings come back as a raw Map or a
 * Map<String, Object> whose keys are set by implementations.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentHistory;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IPaymentHistoryDAO {
	public void saveOrUpdatePaymentHistory(PaymentHistory paymentHistory , Connection connection);
	public void updatePaymentHistory(PaymentHistory paymentHistory , Connection connection);
	public void deletePaymentHistory(PaymentHistory paymentHistory , Connection connection);
	public PaymentHistory getPaymentHistory(long paymentHistoryId , Connection connection);
	public PaymentHistory getPaymentHistory(long paymentHistoryId , Connection connection, boolean updateAware);

	
	/**
	 * Returns one PaymentHistory for the transaction id and action type pair. The All variant
	 * below returns every match as a List, and the count variant returns only how many there are.
	 */
	public PaymentHistory getPaymentHistoryByTransactionidAndActionType(long transactionId , String actionType , Connection connection);
	public PaymentHistory getPaymentHistoryByTransactionidAndActionType(long transactionId , String actionType , Connection connection, boolean updateAware);
	/**
	 * Exists only in the form that takes updateAware, unlike the neighbouring lookups on the same
	 * pair.
	 */
	public PaymentHistory getUncompletedPaymentHistoryByTransactionidAndActionType(long transactionId , String actionType , Connection connection, boolean updateAware);
	public List<PaymentHistory> getAllPaymentHistoryByTransactionidAndActionType(long transactionId , String actionType , Connection connection);
	public List<PaymentHistory> getAllPaymentHistoryByTransactionidAndActionType(long transactionId , String actionType , Connection connection, boolean updateAware);
	
	/**
	 * Unpaged per-user listing; the two overloads just below add pageNum and pageSize.
	 */
	public Map getPaymentHistoryByUserAccount(long userAccountId , Connection connection);
	public Map getPaymentHistoryByUserAccount(long userAccountId , Connection connection, boolean updateAware);
	public Map getPaymentHistoryByUserAccount(long userAccountId , int pageNum, int pageSize , Connection connection);
	public Map getPaymentHistoryByUserAccount(long userAccountId , int pageNum, int pageSize , Connection connection, boolean updateAware);
	
	public Map getAllPaymentHistory(int pageNum, int pageSize ,Connection connection);
	public Map getAllPaymentHistory(int pageNum, int pageSize ,Connection connection, boolean updateAware);
	/**
	 * Unpaged counterpart of the two paged getAllPaymentHistory overloads above.
	 */
	public Map getAllPaymentHistory(Connection connection);
	public Map getAllPaymentHistory(Connection connection, boolean updateAware);
	
	/**
	 * Single-record lookup by user account and currency. The Map-returning overloads of the same
	 * name further down add pageNum and pageSize.
	 */
	public PaymentHistory getPaymentHistoryByUserAccountAndCurrency(Long userAccountId, String currency, Connection connection);
	public PaymentHistory getPaymentHistoryByUserAccountAndCurrency(Long userAccountId, String currency, Connection connection, boolean updateAware);
	
	/**
	 * Combines the user account and currency filter with a beginDate and endDate pair and paging;
	 * there is no updateAware overload.
	 */
	public Map getPaymentHistoryBetweenBeginDateAndEndDateByUserAccountAndCurrency(Long userAccountId, String currency,
			Date beginDate, Date endDate, int pageNum, int pageSize ,Connection connection);
	
    public Map getPaymentHistoryByUserAccountAndCurrency(Long userAccountId, String currency, int pageNum ,int pageSize, Connection connection);
	public Map getPaymentHistoryByUserAccountAndCurrency(Long userAccountId, String currency, int pageNum ,int pageSize, Connection connection, boolean updateAware);
	
	/**
	 * The broadest filter set in this interface: currency, type, counter account id, beginIncome
	 * and beginOutlay as boxed Longs, a date pair and paging. The Connection parameter is named
	 * paymentSession.
	 */
	public Map<String, Object> getPaymentHistory(String currency,String type,Long counterAccountId ,Long beginIncome, Long beginOutlay, Date beginDate,Date endDate,int pageNo,int pageSize,Connection paymentSession);
	public Map<String, Object> getPaymentHistory(String currency,String type,Long counterAccountId ,Long beginIncome, Long beginOutlay, Date beginDate,Date endDate,int pageNo,int pageSize,Connection paymentSession, boolean updateAware);
	
	/**
	 * None of the listings from here through
	 * getAdPaymentHistoryBetweenBeginDateAndEndDateByUserAccount take an updateAware flag. The
	 * organization ones also take a currency and a date pair. Of the individual ones, only the
	 * second consume overload takes dates.
	 */
	public Map getASPaymentHistoryByUserAccount(long userAccountId , int pageNum, int pageSize , Connection connection);
	public Map getIndividualIncomeByUserAccount(long userAccountId , int pageNum, int pageSize , Connection connection);
	public Map getIndividualConsumeByUserAccount(long userAccountId , int pageNum, int pageSize , Connection connection);
	public Map getIndividualConsumeByUserAccount(long userAccountId, int pageNum, int pageSize, Date beginDate, Date endDate,
			Connection connection);
	public Map getOrganizationIncomeByUserAccount(long userAccountId , int pageNum, int pageSize, String currency, Date beginDate, Date endDate, Connection connection);
	public Map getOrganizationConsumeByUserAccount(long userAccountId , int pageNum, int pageSize, String currency, Date beginDate, Date endDate, Connection connection);
	public Map getAdPaymentHistoryBetweenBeginDateAndEndDateByUserAccount(Long userAccountId, Date beginDate, Date endDate, int pageNum, int pageSize ,Connection connection);
	
	/**
	 * Returns a plain int count for the same transaction id and action type pair as the lookups
	 * above, and exists only with the updateAware flag.
	 */
	public int getPaymentHistoryCountByTransactionidAndActionType(long transactionId, String actionType, Connection connection, boolean updateAware);
	/**
	 * Paged per-user listing; the next overload adds beginDate and endDate.
	 */
	public Map getTransferPaymentHistoryByUserAccount(long userAccountId , int pageNum, int pageSize , Connection connection);
	public Map getTransferPaymentHistoryByUserAccount(long userAccountId , int pageNum, int pageSize , Date beginDate, Date endDate, Connection connection);
}
