/*
 * Declares data access for PaymentAccount records: save-or-update, a separate update, delete, and
 * reads by account id, by user account id, and by user account plus currency. Every method works
 * on a caller-supplied java.sql.Connection, and each read has a second overload that takes a
 * boolean updateAware flag.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentAccount;

import java.sql.Connection;
import java.util.List;

public interface IPaymentAccountDAO {
	public void saveOrUpdatePaymentAccount(PaymentAccount paymentAccount, Connection connection);
	public void updatePaymentAccount(PaymentAccount paymentAccount ,Connection connection);
	public void deletePaymentAccount(PaymentAccount paymentAccount, Connection connection);
	public PaymentAccount getPaymentAccount(Long paymentAccountId, Connection connection);
	public PaymentAccount getPaymentAccount(Long paymentAccountId, Connection connection, boolean updateAware);	
	
	public List<PaymentAccount> getPaymentAccountByUserAccount(long userAccountId, Connection connection);
	public List<PaymentAccount> getPaymentAccountByUserAccount(long userAccountId, Connection connection, boolean updateAware);
	
	/**
	 * Returns a single PaymentAccount for the user account and currency pair, whereas the
	 * user-account-only reads above return a List.
	 */
	public PaymentAccount getPaymentAccountByUserAccountAndCurrency(Long userAccountId, String currency, Connection connection);
	public PaymentAccount getPaymentAccountByUserAccountAndCurrency(Long userAccountId, String currency, Connection connection, boolean updateAware);
}
