/*
 * Reduces a user's locked money by deleting or shrinking LockedPaymentMoney rows through the DAO.
 * Each reduce method works with or without a caller transaction. If given null, it opens its own
 * CoreTransaction, commits it and ends it in finally. If given a transaction, it uses that
 * transaction's connection and leaves commit and end to the caller. reduceLockedMoney sums the
 * enabled balances first. It hands the exact-match case to reduceAllLockedMoney with the same
 * transaction, so that call never opens a second transaction.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.ILockedPaymentMoneyDAO;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.service.ILockedPaymentMoneyService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;

public class LockedPaymentMoneyServiceImpl implements ILockedPaymentMoneyService {

private static Logger logger = Logger.getLogger("ableskypayment");
	private ILockedPaymentMoneyDAO lockedPaymentMoneyDao;
	
	public void setLockedPaymentMoneyDao(ILockedPaymentMoneyDAO lockedPaymentMoneyDao) {
		this.lockedPaymentMoneyDao = lockedPaymentMoneyDao;
	}
	
	@Override
	public List<Object[]> getLockedMoneyPerDay() {
		return lockedPaymentMoneyDao.getLockedMoneyPerDay();
	}

	@Override
	public ServiceResult reduceLockedMoney(List<LockedPaymentMoney> lplist, BigDecimal reduceAmount, CoreTransaction coreTransaction) throws TransactionException {
		
		ServiceResult serviceResult = new ServiceResult();
		boolean isLocalTransaction = true;
		
		try{
			if(coreTransaction != null){
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}
			
			// The connection of this transaction, whether local or the caller's, is passed to
			// every DAO write below, so all deletes and updates share one commit or rollback.
			if(isLocalTransaction){
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			
			BigDecimal lockedAmount = BigDecimalUtil.newBigDecimal("0.00");
			
			for(LockedPaymentMoney lockedPaymentMoney : lplist){
				if(lockedPaymentMoney != null && lockedPaymentMoney.getEnabled().intValue() == 1){
					lockedAmount = BigDecimalUtil.add(lockedAmount, lockedPaymentMoney.getBalance());
				}
			}
			
			BigDecimal tempAmount = BigDecimalUtil.newBigDecimal(reduceAmount);
			
			// If the request is larger than the enabled total, the method returns a failure before
			// any row is touched. In the local case, finally still ends the transaction without a
			// commit.
			if(BigDecimalUtil.compareTo(lockedAmount, tempAmount) < 0){
				serviceResult.setMessage("ReduceLockedMoney failed! Lock money is not enough!");
				serviceResult.setResult(false);
				logger.error("ReduceLockedMoney failed! Lock money is not enough!");
				return serviceResult;
			}
			
			// The enabled total is larger than the request, so the method consumes rows in list
			// order until tempAmount is covered. For example, enabled balances 30 and 50 with a
			// request of 60: 30 is less than 60, so that row is deleted and tempAmount becomes 30.
			// Then 50 is greater than 30, so that row is saved with balance 20 and the loop stops.
			// Rows after the break are left unchanged.
			if(BigDecimalUtil.compareTo(lockedAmount, tempAmount) != 0){		//部分锁定金额
				for(LockedPaymentMoney lockedPaymentMoney : lplist){
					if(lockedPaymentMoney != null){
						if(lockedPaymentMoney.getEnabled().intValue() == 1){	//可用金额
							if(BigDecimalUtil.compareTo(lockedPaymentMoney.getBalance(), tempAmount) > 0){
								lockedPaymentMoney.setBalance(BigDecimalUtil.subtract(lockedPaymentMoney.getBalance(), tempAmount));
								lockedPaymentMoneyDao.saveOrUpdateLockedPaymentMoney(lockedPaymentMoney, coreTransaction.getConnection());	//可用金额大，减去要减少的部分
								break;
							} else if(BigDecimalUtil.compareTo(lockedPaymentMoney.getBalance(), tempAmount) == 0){
								lockedPaymentMoneyDao.deleteLockedPaymentMoney(lockedPaymentMoney, coreTransaction.getConnection());	//可用金额相等，全部扣除完
								break;
							} else {
								tempAmount = BigDecimalUtil.subtract(tempAmount, lockedPaymentMoney.getBalance()); 
								lockedPaymentMoneyDao.deleteLockedPaymentMoney(lockedPaymentMoney, coreTransaction.getConnection());	//可用金额小，扣除该笔金额
							}
						} else {
							// Rows that are not enabled are deleted whenever the loop reaches them
							// before the break. They do not count against tempAmount.
							lockedPaymentMoneyDao.deleteLockedPaymentMoney(lockedPaymentMoney, coreTransaction.getConnection());	//过期金额，直接扣除
						}
					}
				}
				serviceResult.setResult(true);
			} else {
				// The request equals the enabled total, so every row is removed. The passed
				// non-null transaction makes reduceAllLockedMoney work inside this one.
				serviceResult = reduceAllLockedMoney(lplist, coreTransaction);
			}
			
			if(isLocalTransaction){
				coreTransaction.commit();
			}
			
			return serviceResult;
		} catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("ReduceLockedMoney failed!");
			serviceResult.setResult(false);
			logger.error("ReduceLockedMoney failed!, message="+e.getMessage());
			e.printStackTrace();
			if(!isLocalTransaction){
				throw new TransactionException(e, serviceResult);
			}
			
			return serviceResult;
		} finally {
			if(isLocalTransaction && coreTransaction != null){
				coreTransaction.end();
			}
		}
	}

	@Override
	public ServiceResult reduceAllLockedMoney(List<LockedPaymentMoney> lplist, CoreTransaction coreTransaction) throws TransactionException {
		
		ServiceResult serviceResult = new ServiceResult();
		boolean isLocalTransaction = true;
		
		try{
			if(coreTransaction != null){
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}
			
			if(isLocalTransaction){
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			
			BigDecimal lockedAmount = BigDecimalUtil.newBigDecimal("0.00");
			
			for(LockedPaymentMoney lockedPaymentMoney : lplist){
				if(lockedPaymentMoney != null) {
					if(lockedPaymentMoney.getEnabled().intValue() == 1){	//可用金额
						lockedAmount = BigDecimalUtil.add(lockedAmount, lockedPaymentMoney.getBalance());
					}
					lockedPaymentMoneyDao.deleteLockedPaymentMoney(lockedPaymentMoney, coreTransaction.getConnection());	//可用金额相等，全部扣除完
				}
			}
			serviceResult.setLockedMoney(lockedAmount);
			serviceResult.setResult(true);
			
			if(isLocalTransaction){
				coreTransaction.commit();
			}
			
			return serviceResult;
		} catch (Exception e) {
			// Uses the same rollback and rethrow rules as reduceLockedMoney: it throws only when
			// the transaction belongs to the caller.
			coreTransaction.rollback();
			serviceResult.setMessage("ReduceLockedMoney failed!");
			serviceResult.setResult(false);
			logger.error("ReduceLockedMoney failed!, message="+e.getMessage());
			e.printStackTrace();
			if(!isLocalTransaction){
				throw new TransactionException(e, serviceResult);
			}
			
			return serviceResult;
		} finally {
			if(isLocalTransaction && coreTransaction != null){
				coreTransaction.end();
			}
		}
	}

}
