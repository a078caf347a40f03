/*
 * Declares operations on locked money records. One returns a per-day listing as untyped Object
 * rows. The other two reduce a list of LockedPaymentMoney, either by a given amount or entirely,
 * within a caller-supplied CoreTransaction, and may throw TransactionException.
 */
package com.veldelin.payment.service;

import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.service.impl.ServiceResult;

import java.math.BigDecimal;
import java.util.List;

/**
 * <p>Title :金额锁定服务</p>
 */
public interface ILockedPaymentMoneyService
{

  List<Object[]> getLockedMoneyPerDay();

  ServiceResult reduceLockedMoney(List<LockedPaymentMoney> lockedPaymentMoneyList, BigDecimal amount, CoreTransaction transaction)
          throws TransactionException;

  ServiceResult reduceAllLockedMoney(List<LockedPaymentMoney> lockedPaymentMoneyList, CoreTransaction transaction) throws TransactionException;
  
}
