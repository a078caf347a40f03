/*
 * Declares lookup, deletion and save-or-update of PaymentAccount records, keyed by user account,
 * by id, or by user account with a currency code. Most operations come in pairs, the second taking
 * a caller-supplied CoreTransaction.
 */
package com.veldelin.payment.service;

import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.pojo.PaymentAccount;

import java.util.List;

public interface IPaymentAccountService {

	List<PaymentAccount> getPaymentAccountByUserAccount(Long userAccount);

	List<PaymentAccount> getPaymentAccountByUserAccount(Long userAccount, CoreTransaction transaction);

	PaymentAccount getPaymentAccountById(long id);

	PaymentAccount getPaymentAccountById(long id, CoreTransaction transaction);

	void deletePaymentAccount(PaymentAccount paymentAccount);

	void deletePaymentAccount(PaymentAccount paymentAccount, CoreTransaction transaction);

	void saveOrUpdatePaymentAccount(PaymentAccount paymentAccount);

	void saveOrUpdatePaymentAccount(PaymentAccount paymentAccount, CoreTransaction transaction);

	PaymentAccount getPaymentAccountFromCoreByUserAccountAndCurrency(long userAccount, String currency);

	PaymentAccount getPaymentAccountByUserAccountAndCurrency(long userAccount, String currency);

	PaymentAccount getPaymentAccountByUserAccountAndCurrency(long userAccount, String currency, CoreTransaction transaction);

	/**
	 * Takes a boxed Long, while getPaymentAccountByUserAccountAndCurrency takes a primitive long;
	 * passing a null Long to the latter throws NullPointerException on unboxing before the method
	 * runs.
	 */
	Long getPaymentAccountId(Long userAccount, String currency);

	Long getPaymentAccountId(Long userAccount, String currency, CoreTransaction transaction);
}
