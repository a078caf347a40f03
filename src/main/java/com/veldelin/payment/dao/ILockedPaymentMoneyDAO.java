/*
 * Declares the data-access contract for LockedPaymentMoney records: save-or-update, delete, and
 * reads by the record's own id, by payment transaction id and by account holder id. Each read
 * comes as a pair of overloads, the longer one adding a boolean updateAware flag, and all methods
 * but one run on a java.sql.Connection that the caller passes in.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.LockedPaymentMoney;

import java.sql.Connection;
import java.util.List;

public interface ILockedPaymentMoneyDAO {
	public void saveOrUpdateLockedPaymentMoney(LockedPaymentMoney lockedMoney, Connection connection);	
	public void deleteLockedPaymentMoney(LockedPaymentMoney lockedMoney, Connection connection);
	public LockedPaymentMoney getLockedPaymentMoneyById(long lockedPaymentMoneyId, Connection connection);
	public LockedPaymentMoney getLockedPaymentMoneyById(long lockedPaymentMoneyId, Connection connection, boolean updateAware);		
	public List<LockedPaymentMoney> getLockedPaymentMoneyByTransaction(long paymentTransactionId, Connection connection);
	public List<LockedPaymentMoney> getLockedPaymentMoneyByTransaction(long paymentTransactionId, Connection connection, boolean updateAware);
	public List<LockedPaymentMoney> getLockedPaymentMoneyByAccountHolder(long accountHolderId, Connection connection);
	public List<LockedPaymentMoney> getLockedPaymentMoneyByAccountHolder(long accountHolderId, Connection connection, boolean updateAware);
	/**
	 * This is the one member with no Connection parameter, so it cannot share the caller's
	 * connection or transaction. The column layout of each Object[] row is not fixed by this
	 * interface.
	 */
	public List<Object[]> getLockedMoneyPerDay();  	 // 获得每天的锁定金额
}
