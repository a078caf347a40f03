/*
 * A thin service over IPaymentAccountDAO. Each operation has a form without a transaction and a
 * form that takes a CoreTransaction. The plain forms write, and run the "FromCore" lookup, through
 * CoreDatabaseConnectionManager's connection; the other plain reads use
 * CommonDatabaseConnectionManager's connection. The transactional forms use the transaction's
 * connection, and their reads also forward its isLock flag. When given a null transaction they do
 * nothing and return null or 0.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.service.IPaymentAccountService;

import java.util.List;

public class PaymentAccountServiceImpl implements IPaymentAccountService {

	private IPaymentAccountDAO paymentAccountDao;
	
	public void setPaymentAccountDao(IPaymentAccountDAO paymentAccountDao) {
		this.paymentAccountDao = paymentAccountDao;
	}
	
	@Override
	public void deletePaymentAccount(PaymentAccount paymentAccount) {
		// Writes without a transaction go straight to the core connection.
		paymentAccountDao.deletePaymentAccount(paymentAccount, CoreDatabaseConnectionManager.getConnection());
	}
	
	@Override
	public void deletePaymentAccount(PaymentAccount paymentAccount, CoreTransaction coreTransaction) {
		// A null transaction makes the call a silent no-op: nothing is deleted and no error is
		// raised.
		if (coreTransaction == null) {
			return;
		}
		paymentAccountDao.deletePaymentAccount(paymentAccount, coreTransaction.getConnection());
	}

	@Override
	public List<PaymentAccount> getPaymentAccountByUserAccount(Long userAccountId) {
		// Reads without a transaction go through the common connection and pass no lock flag.
		return paymentAccountDao.getPaymentAccountByUserAccount(userAccountId, CommonDatabaseConnectionManager.getConnection());
	}
	
	@Override
	public List<PaymentAccount> getPaymentAccountByUserAccount(Long userAccountId, CoreTransaction coreTransaction) {
		if (coreTransaction == null) {
			return null;
		}
		// Forwards the transaction's isLock flag with its connection, so this read uses the same
		// session as the caller's later writes.
		return paymentAccountDao.getPaymentAccountByUserAccount(userAccountId, coreTransaction.getConnection(), coreTransaction.isLock());
	}

	@Override
	public void saveOrUpdatePaymentAccount(PaymentAccount paymentAccount) {
		paymentAccountDao.saveOrUpdatePaymentAccount(paymentAccount, CoreDatabaseConnectionManager.getConnection());
	}
	
	@Override
	public void saveOrUpdatePaymentAccount(PaymentAccount paymentAccount, CoreTransaction coreTransaction) {
		if (coreTransaction == null) {
			return;
		}
		paymentAccountDao.saveOrUpdatePaymentAccount(paymentAccount, coreTransaction.getConnection());
	}

	@Override
	public PaymentAccount getPaymentAccountById(long Id) {
		return paymentAccountDao.getPaymentAccount(Id, CommonDatabaseConnectionManager.getConnection());
	}
	
	@Override
	public PaymentAccount getPaymentAccountById(long Id, CoreTransaction coreTransaction) {
		if (coreTransaction == null) {
			return null;
		}
		return paymentAccountDao.getPaymentAccount(Id, coreTransaction.getConnection(), coreTransaction.isLock());
	}
	
	@Override
	public PaymentAccount getPaymentAccountFromCoreByUserAccountAndCurrency(long userAccountId, String currency) {
		// Unlike the plain lookup below, this one reads through the core connection rather than
		// the common one.
		return paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(userAccountId, currency, CoreDatabaseConnectionManager.getConnection());
	}

	@Override
	public PaymentAccount getPaymentAccountByUserAccountAndCurrency(long userAccountId, String currency) {
		return paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(userAccountId, currency, CommonDatabaseConnectionManager.getConnection());
	}
	
	@Override
	public PaymentAccount getPaymentAccountByUserAccountAndCurrency(long userAccountId, String currency, CoreTransaction coreTransaction) {
		if (coreTransaction == null) {
			return null;
		}
		return paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(userAccountId, currency, coreTransaction.getConnection(), coreTransaction.isLock());
	}
	
	@Override
	public Long getPaymentAccountId(Long userAccountId, String currency) {
		PaymentAccount paymentAccount = getPaymentAccountByUserAccountAndCurrency(userAccountId, currency);
		// Returns 0 when no account matches, so callers must treat 0 as "not found".
		return paymentAccount != null ? paymentAccount.getId() : 0;
	}
	
	@Override
	public Long getPaymentAccountId(Long userAccountId, String currency, CoreTransaction coreTransaction) {
		if (coreTransaction == null) {
			// A null transaction also yields 0, which callers cannot tell apart from a missing
			// account.
			return 0l;
		}
		PaymentAccount paymentAccount = getPaymentAccountByUserAccountAndCurrency(userAccountId, currency, coreTransaction);
		return paymentAccount != null ? paymentAccount.getId() : 0;
	}

}
