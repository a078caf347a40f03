package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.ILockedPaymentMoneyDAO;
import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.dao.IPaymentAdvertisementIncomeTransactionDAO;
import com.veldelin.payment.dao.IPaymentAdvertiserPayoutTransactionDAO;
import com.veldelin.payment.dao.IPaymentDepositTransactionDAO;
import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.IPaymentInviteBonusTransactionDAO;
import com.veldelin.payment.dao.IPaymentRequestDAO;
import com.veldelin.payment.dao.IPaymentShareCommisionTransactionDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.dao.ITradeMoneyStatisticDAO;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.ILockedPaymentMoneyService;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Opens, locks and unlocks payment transactions. Each method with a CoreTransaction parameter
 * joins the caller's transaction when one is passed, and otherwise starts, commits and ends its
 * own.
 */
public class PaymentTransactionServiceImpl implements IPaymentTransactionService{

	private static Logger logger = Logger.getLogger("ableskypayment");
	
	public static final String CONSUME_BUY = "buy";
	public static final String CONSUME_SELL = "sell";
	
	public static final String CURRENCY_USD = "USD";
	public static final String CURRENCY_RMB = "RMB";
	public static final Float SUBTRACT_AMOUNT_LEAST = 0.0001f;
	public static final String PRECISION = ".0000";
	public static final BigDecimal ICBC_HANDLINGCHARGE_GATE = BigDecimalUtil.newBigDecimal("50");
	public static final BigDecimal ICBC_HANDLINGCHARGE = BigDecimalUtil.newBigDecimal("0.5");
	
	private IPaymentAccountDAO paymentAccountDao;
	private IPaymentTransactionDAO paymentTransactionDao;
	private IPaymentDepositTransactionDAO  paymentDepositTransactionDao;
	private IPaymentShareCommisionTransactionDAO paymentShareCommisionTransactionDao;
	private IPaymentAdvertisementIncomeTransactionDAO paymentAdvertisementIncomeTransactionDao;
	private IPaymentAdvertiserPayoutTransactionDAO paymentAdvertiserPayoutTransactionDao;
	private IPaymentInviteBonusTransactionDAO paymentInviteBonusTransactionDao;		
	private IPaymentHistoryDAO paymentHistoryDao;
	private ITradeMoneyStatisticDAO tradeMoneyStatisticDao;
	private ILockedPaymentMoneyDAO lockedPaymentMoneyDao;
	private IPaymentRequestDAO paymentRequestDao;
	
	private ILockedPaymentMoneyService lockedPaymentMoneyService;
	
	public void setPaymentAccountDao(IPaymentAccountDAO paymentAccountDao) {
		this.paymentAccountDao = paymentAccountDao;
	}	
	public void setPaymentTransactionDao(
			IPaymentTransactionDAO paymentTransactionDao) {
		this.paymentTransactionDao = paymentTransactionDao;
	}
	public void setPaymentDepositTransactionDao(
			IPaymentDepositTransactionDAO paymentDepositTransactionDao) {
		this.paymentDepositTransactionDao = paymentDepositTransactionDao;
	}
	public void setPaymentShareCommisionTransactionDao(
			IPaymentShareCommisionTransactionDAO paymentShareCommisionTransactionDao) {
		this.paymentShareCommisionTransactionDao = paymentShareCommisionTransactionDao;
	}
	
	public void setPaymentInviteBonusTransactionDao(
			IPaymentInviteBonusTransactionDAO paymentInviteBonusTransactionDao) {
		this.paymentInviteBonusTransactionDao = paymentInviteBonusTransactionDao;
	}
	
	public void setPaymentHistoryDao(IPaymentHistoryDAO paymentHistoryDao) {
		this.paymentHistoryDao = paymentHistoryDao;
	}	
	
	public void setTradeMoneyStatisticDao(
			ITradeMoneyStatisticDAO tradeMoneyStatisticDao) {
		this.tradeMoneyStatisticDao = tradeMoneyStatisticDao;
	}
		
	public void setPaymentAdvertisementIncomeTransactionDao(
			IPaymentAdvertisementIncomeTransactionDAO paymentAdvertisementIncomeTransactionDao) {
		this.paymentAdvertisementIncomeTransactionDao = paymentAdvertisementIncomeTransactionDao;
	}
	
	public void setPaymentAdvertiserPayoutTransactionDao(
			IPaymentAdvertiserPayoutTransactionDAO paymentAdvertiserPayoutTransactionDao) {
		this.paymentAdvertiserPayoutTransactionDao = paymentAdvertiserPayoutTransactionDao;
	}
	
	public void setLockedPaymentMoneyDao(ILockedPaymentMoneyDAO lockedPaymentMoneyDao) {
		this.lockedPaymentMoneyDao = lockedPaymentMoneyDao;
	}
	
	public void setLockedPaymentMoneyService(ILockedPaymentMoneyService lockedPaymentMoneyService) {
		this.lockedPaymentMoneyService = lockedPaymentMoneyService;
	}
	
	public void setPaymentRequestDao(IPaymentRequestDAO paymentRequestDao) {
		this.paymentRequestDao = paymentRequestDao;
	}
	
	/**
	 * 	客户端购买资源（包括交易的发生），需要调用本方法来获取到paymenttransaction的ID值。
	 */
	@Override
	public ServiceResult beginPaymentTransaction(String actiontype,
			long fromaccountId, long toaccountId, BigDecimal amount, BigDecimal handlingCharge,
			BigDecimal coupon, float exchangerate,float handlingchargerate,float repayhandlingchargerate, String paymentSource) throws TransactionException {
		return beginPaymentTransaction(actiontype, fromaccountId, toaccountId, amount, handlingCharge, coupon, exchangerate, handlingchargerate, repayhandlingchargerate, paymentSource, null);
	}

	@Override
	public ServiceResult beginPaymentTransaction(String actiontype, long fromaccountId, long toaccountId, BigDecimal amount, 
			BigDecimal handlingCharge, BigDecimal coupon, float exchangerate, float handlingchargerate,
			float repayhandlingchargerate, String paymentSource, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		if(actiontype == null){
			serviceResult.setMessage("Parameter actiontype is required!");
			serviceResult.setResult(false);
			logger.info("Parameter actiontype is required! ");
			return serviceResult;
		}
		
		// A zero rate is stored as 1.0. Without this the exchanged amount would be zero, so any
		// balance would pass the check below.
		if(exchangerate == 0)
			exchangerate = 1.0f;
		
		// A joined transaction is never committed or ended here; the caller owns it. On failure it
		// is still rolled back, and a TransactionException is thrown so the caller learns of it.
		boolean isLocalTransaction = true;
		try {
			if(coreTransaction != null){
				isLocalTransaction = false;
			}else{
				isLocalTransaction = true;
			}
			if(isLocalTransaction){
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			// This is the amount times the rate, e.g. 100 at 6.5 gives 650. That exchanged value
			// is what the buyer's balance must cover.
			BigDecimal exchangeResult = BigDecimalUtil.multiply(amount, exchangerate);
			PaymentAccount buyeraccount = paymentAccountDao.getPaymentAccount(fromaccountId, coreTransaction.getConnection(), coreTransaction.isLock());
			// An early return inside the try skips commit. Nothing has been written yet, and a
			// local transaction is still ended in the finally block.
			if(buyeraccount == null){
				serviceResult.setMessage("Not found buyer account!");
				serviceResult.setResult(false);
				logger.info("Not found buyer account! fromaccountId=" + fromaccountId);
				return serviceResult;
			}
			// Only a balance strictly below the exchanged amount fails, so an equal balance
			// passes. No money moves here; lockMoney moves it later.
			if(BigDecimalUtil.compareTo(buyeraccount.getBalance(), exchangeResult) == -1){
				logger.info("amount=" + amount + ", exchangeResult=" + exchangeResult +
						", buyeraccount.getBalance()=" + buyeraccount.getBalance() + ", fromaccountId=" + fromaccountId);
				serviceResult.setMessage("beginPaymentTransaction failed: have no enouth moeny to continue, please charge for this payment account!");
				serviceResult.setResult(false);
				logger.info("beginPaymentTransaction :" + serviceResult.getMessage() + " ");
				return serviceResult;
			}
			// The seller account may be missing. In that case the seller currency falls back to
			// the buyer's, and the seller actual amount stays unset, which unLockMoney checks for.
			PaymentAccount selleraccount = paymentAccountDao.getPaymentAccount(toaccountId, coreTransaction.getConnection(), coreTransaction.isLock());	

			PaymentTransaction paymentTransaction = new PaymentTransaction();
			paymentTransaction.setActiontype(actiontype);
			paymentTransaction.setFromaccount(fromaccountId);
			paymentTransaction.setToaccount(toaccountId);
			paymentTransaction.setAmount(amount);
			paymentTransaction.setCoupon(coupon);
			paymentTransaction.setExchangerate(exchangerate);
			paymentTransaction.setHandlingchargerate(handlingchargerate);
			paymentTransaction.setRepayhandlingchargerate(repayhandlingchargerate);
			paymentTransaction.setBuyercurrency(buyeraccount.getCurrency());
			paymentTransaction.setBuyerActualAmount(amount);
			paymentTransaction.setHandlingcharge(handlingCharge);
			if(selleraccount != null){
				paymentTransaction.setSellercurrency(selleraccount.getCurrency());
				// The seller gets the amount minus the handling charge, e.g. 100 - 0.5 = 99.5.
				paymentTransaction.setSellerActualAmount(BigDecimalUtil.subtract(amount, handlingCharge));
			}else{
				paymentTransaction.setSellercurrency(buyeraccount.getCurrency());
			}		
			paymentTransaction.setActiontime(new Date());
			paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_ENABLED);
			paymentTransaction.setPaymentSource(paymentSource);
			// The refund starts at zero, and unLockMoney later sets it to the released total.
			paymentTransaction.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
			paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
			// The id is read only after the save.
			serviceResult.setTransactionId(paymentTransaction.getId());
			serviceResult.setMessage("Beginning a payment transaction operation successfully!");
			serviceResult.setResult(true);
			
			if(isLocalTransaction)
				coreTransaction.commit();
		}catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("Beginning a payment transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Beginning a payment transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();	
			if(!isLocalTransaction)
				throw new TransactionException(e, serviceResult);
			return serviceResult;
		}finally {
			if(isLocalTransaction && coreTransaction != null)
				coreTransaction.end();	
		}	
		return serviceResult;
	}

	/**
	 * 	客户端在客户确认购买并支付后，需要调用本方法来锁住金额，相当于支付这个动作
	 */
	@Override
	public ServiceResult lockMoney(long transactionId, BigDecimal amount) throws TransactionException {
		// Runs in its own transaction.
		return lockMoney(transactionId, amount, null);
	}
	
	@Override
	public ServiceResult lockMoney(long transactionId, BigDecimal amount, CoreTransaction coreTransaction) throws TransactionException {
		
		ServiceResult serviceResult = new ServiceResult();
		
		BigDecimal lockedAmount = BigDecimalUtil.newBigDecimal("0");//本次锁定之前，该交易已经锁定的金额
		BigDecimal lockedMoney = BigDecimalUtil.newBigDecimal("0");//本次锁定之前，该交易已经锁定的换算后金额
		Float exchangeRate = 1.0f;
		BigDecimal exchangeResult = BigDecimalUtil.newBigDecimal("0");
		Date clientDate = new Date();
		
		// Only negative amounts are rejected; zero passes. This returns before any transaction is
		// opened, so there is nothing to roll back.
		if(BigDecimalUtil.compareTo(amount, 0) == -1){
			
			serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("0"));
			serviceResult.setMessage("error: Amount is invalid, it should be great than zero!");
			serviceResult.setResult(false);
			logger.info("lockMoney :error: Amount is invalid, it should be great than zero! " +
					"transactionId=" + transactionId);
			return serviceResult;
		}

		boolean isLocalTransaction = true;
		try {
			if(coreTransaction != null){
				isLocalTransaction = false;
			}else{
				isLocalTransaction = true;
			}
			if(isLocalTransaction){
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			
			
			PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(transactionId, coreTransaction.getConnection(), coreTransaction.isLock());
			// Disabled and fully refunded transactions cannot take more locks. Part-refunded ones
			// still can.
			if(paymentTransaction == null || paymentTransaction.getEnabled() == PaymentTransaction.TRANSACTION_DISABLED || paymentTransaction.getEnabled() == PaymentTransaction.TRANSACTION_REFUNDED){
				serviceResult.setMessage("Lock failed: Not found relevant transaction record!");
				serviceResult.setResult(false);
				serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("0"));
				logger.info("lockMoney :error: Lock failed: Not found relevant transaction record! " + "transactionId=" + transactionId);
				return serviceResult;
			}

			// The rate comes from the stored transaction, so every lock uses the rate fixed when
			// the transaction began.
			exchangeRate = paymentTransaction.getExchangerate();
			exchangeResult = BigDecimalUtil.multiply(amount, exchangeRate);

			PaymentAccount paymentAccount = paymentAccountDao.getPaymentAccount(paymentTransaction.getFromaccount(), coreTransaction.getConnection(), coreTransaction.isLock());
			if(paymentAccount != null){
				// An equal balance is enough to lock.
				if(BigDecimalUtil.compareTo(paymentAccount.getBalance(), exchangeResult) >= 0){
					// Only enabled locks (enabled == 1) already saved for this transaction are
					// summed. The new lock is saved later, so it is not counted twice.
					List<LockedPaymentMoney> lplist = lockedPaymentMoneyDao.getLockedPaymentMoneyByTransaction(transactionId, coreTransaction.getConnection(), coreTransaction.isLock());
					if(lplist!=null && lplist.size()>0){
						for (LockedPaymentMoney lockedPaymentMoney : lplist) {
							if(lockedPaymentMoney!=null && lockedPaymentMoney.getEnabled() == 1){
								lockedAmount = BigDecimalUtil.add(lockedAmount,lockedPaymentMoney.getBalance());//本次锁定前该交易已经锁定的金额
								lockedMoney = BigDecimalUtil.add(lockedMoney, lockedPaymentMoney.getExchangedBalance());//本次锁定前该次交易已经锁定的换算后金额
							}		
						}
					}
					
					LockedPaymentMoney lockedPaymentMoney = new LockedPaymentMoney();
					lockedPaymentMoney.setAccountHolderId(paymentTransaction.getFromaccount());
					lockedPaymentMoney.setBalance(amount);
					// The raw amount is kept in the buyer account's currency. The exchanged amount
					// is kept in the transaction's seller currency.
					lockedPaymentMoney.setCurrency(paymentAccount.getCurrency());
					lockedPaymentMoney.setExchangedBalance(exchangeResult);//按汇率换算后的金额，锁定到该交易里
					lockedPaymentMoney.setExchangedCurrency(paymentTransaction.getSellercurrency());
					// clientDate is always set at the top of the method, before the transaction
					// starts.
					if(clientDate != null)
						lockedPaymentMoney.setLockDateOnClient(clientDate);
					lockedPaymentMoney.setLockDateOnServer(new Date());
					lockedPaymentMoney.setEnabled(1);
					lockedPaymentMoney.setTransactionId(transactionId);
					//生成购买记录前需要用的账户的整体余额和锁定余额，故从该账户表中取出
					
					//锁定之前账户的实际余额
					BigDecimal orginalBalance = paymentAccount.getBalance();
					//锁定之前账户的锁定金额
					BigDecimal lockMoneyBefore = paymentAccount.getLockMoney();
					//锁定后的余额
					BigDecimal setBalance = BigDecimalUtil.subtract(paymentAccount.getBalance(), exchangeResult);
					// This moves the exchanged amount from balance to lock money, so their sum is
					// unchanged. E.g. balance 1000 and lock 0 become 350 and 650 after locking
					// 650.
					paymentAccount.setBalance(setBalance);//锁定后账户余额减少锁定金额
					paymentAccount.setLockMoney(BigDecimalUtil.add(paymentAccount.getLockMoney(), exchangeResult));
					// The lock row, the account and the transaction are all written through the
					// same connection. They commit or roll back together.
					lockedPaymentMoneyDao.saveOrUpdateLockedPaymentMoney(lockedPaymentMoney, coreTransaction.getConnection());
					paymentAccountDao.saveOrUpdatePaymentAccount(paymentAccount, coreTransaction.getConnection());

					//锁定金额发生变化，则更新交易记录的金额paymentTransaction的amount。
					paymentTransaction.setAmount(BigDecimalUtil.compareTo(lockedAmount, "0") == 0? lockedPaymentMoney.getExchangedBalance() : BigDecimalUtil.add(lockedAmount, amount));
					
					// This equals the exchanged total of earlier enabled locks plus this one, e.g.
					// 650 + 130 = 780. The same total is returned at 311.
					paymentTransaction.setBuyerActualAmount(BigDecimalUtil.add(lockedMoney, exchangeResult));
					
					paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
					
					//生成购买的流水记录
					generateBuyPaymentHistory(paymentTransaction, getActionType(paymentTransaction.getActiontype(), "buy"), paymentAccount, orginalBalance, lockMoneyBefore, PaymentHistory.STATUS_LOCKED, coreTransaction.getConnection(), coreTransaction.isLock());
					
					serviceResult.setLockedMoney(BigDecimalUtil.add(lockedMoney, exchangeResult));
					serviceResult.setAccountBalance(paymentAccount.getBalance());
					serviceResult.setMessage("Lock moeny operation successfull!");
					serviceResult.setResult(true);
					serviceResult.setTransactionId(transactionId);
				}else{
					// -1 marks an insufficient balance, so callers can tell it from the 0 used for
					// a missing record or a failure.
					serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("-1"));
					serviceResult.setMessage("Lock failed: have no enouth moeny to continue, please charge for this payment account!");
					serviceResult.setResult(false);
					logger.info("lockMoney :error: Lock failed: have no enouth moeny to continue, please charge for this payment account! "
							+ "transactionId=" + transactionId);
				}
			}else{
				serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("0"));
				serviceResult.setMessage("Lock failed: not found relevant payment account!");
				serviceResult.setResult(false);
				logger.info("lockMoney :error: Lock failed: not found relevant payment account! " +
						"transactionId=" + transactionId);
			}
			
			// A failed check is not an exception. A local transaction still commits, but nothing
			// was written on that path.
			if(isLocalTransaction)
				coreTransaction.commit();
		}catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("Lock moeny operation failed!");
			serviceResult.setResult(false);
			serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("0"));
			logger.error("lockMoney :error: Lock moeny operation failed! transactionId=" + transactionId + ", message = " + e.getMessage());
			e.printStackTrace();
			if(!isLocalTransaction)
				throw new TransactionException(e, serviceResult);
			return serviceResult;
		}finally {
			if(isLocalTransaction && coreTransaction != null)
				coreTransaction.end();		
		}	
		return serviceResult;
	}

	/**
	 * 	客户端在任何时候需要退款，都需要调用本方法，来解锁之前所有锁定的金额
	 * 	当调用这个方法的时候，相当于解锁整个交易中所有锁定的金额
	 */
	@Override
	public ServiceResult unLockMoney(long transactionId) throws Exception {
		// Always uses its own transaction and cannot join a caller's. On failure it returns a
		// false result instead of throwing.
		ServiceResult serviceResult = new ServiceResult();
		CoreTransaction coreTransaction = null;
		try {
			coreTransaction = new CoreTransaction(true);
			coreTransaction.start();
			PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(transactionId, coreTransaction.getConnection(), coreTransaction.isLock());
			// The same rule as lockMoney: disabled or fully refunded transactions cannot be
			// unlocked again.
			if(paymentTransaction == null || paymentTransaction.getEnabled() == PaymentTransaction.TRANSACTION_DISABLED
					|| paymentTransaction.getEnabled() == PaymentTransaction.TRANSACTION_REFUNDED){
				serviceResult.setMessage("Not found tranasction record!");
				serviceResult.setResult(false);
				logger.info("unLockMoney :Not found tranasction record! " +
						"transactionId=" + transactionId);
				return serviceResult;
			}
			PaymentAccount paymentAccount = paymentAccountDao.getPaymentAccount(paymentTransaction.getFromaccount(), coreTransaction.getConnection(), coreTransaction.isLock());
			if(paymentAccount == null){
				serviceResult.setMessage("Unlock failed: not found relevant buyer's payment account!");
				serviceResult.setResult(false);
				logger.info("unLockMoney :Unlock failed: not found relevant buyer's payment account! " +
						"transactionId=" + transactionId);
				return serviceResult;
			}
			List<LockedPaymentMoney> lplist = lockedPaymentMoneyDao.getLockedPaymentMoneyByTransaction(transactionId, coreTransaction.getConnection(), coreTransaction.isLock());
			// Without enabled or disabled lock rows there is nothing to release, so this fails
			// without touching the account.
			if(lplist == null || lplist.size() == 0){
				serviceResult.setMessage("Unlock failed: not found relevant locked money!");
				serviceResult.setResult(false);
				logger.info("unLockMoney :Unlock failed: not found relevant locked money! " +
						"transactionId=" + transactionId);
				return serviceResult;
			}
			//退还到余额
			//解锁前，用户账户总余额、锁定金额
			BigDecimal balance_before_buyer = paymentAccount.getBalance();
			BigDecimal lock_money_before_buyer = paymentAccount.getLockMoney();
			BigDecimal lockAmount = null;
			
			// serviceResult is replaced by the service's result. Its locked money is taken as the
			// total released and added back to the balance. The message and flag are overwritten
			// below.
			serviceResult = lockedPaymentMoneyService.reduceAllLockedMoney(lplist, coreTransaction);
			lockAmount = serviceResult.getLockedMoney();
			
			//退款到账户余额
			paymentAccount.setBalance(BigDecimalUtil.add(balance_before_buyer, lockAmount));
			// The released total leaves lock money, mirroring lockMoney, so balance plus lock
			// money stays the same.
			paymentAccount.setLockMoney(BigDecimalUtil.subtract(paymentAccount.getLockMoney(), lockAmount));
			
			paymentAccountDao.updatePaymentAccount(paymentAccount, coreTransaction.getConnection());
			//更新交易记录中的状态为"已退款"
			
			boolean isPartRefund = BigDecimalUtil.compareTo(paymentTransaction.getAmount(),lockAmount) > 0;
			
			if(isPartRefund){//交易部分退款
				paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_PART_REFUNDED);
			}else{//整个交易退款
				paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_REFUNDED);
			}
			paymentTransaction.setRefund(lockAmount);
			
			// The seller actual amount is null when no seller account existed at begin, and it is
			// then left as is.
			if(paymentTransaction.getSellerActualAmount() != null)
				paymentTransaction.setSellerActualAmount(BigDecimalUtil.subtract(paymentTransaction.getSellerActualAmount(), lockAmount));
			
			paymentTransaction.setFinishTime(new Date());//交易结束的时间，为退款的时间。
			paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
			serviceResult.setMessage("Unlock payment moeny successfully!");
			serviceResult.setResult(true);
			
			//更新购买的流水记录
			
			if(isPartRefund)
				updateBuyPaymentHistory(paymentTransaction, paymentAccount, getActionType(paymentTransaction.getActiontype(), "buy"), PaymentHistory.STATUS_PART_REFUNDED, coreTransaction.getConnection(), coreTransaction.isLock());
			else
				updateBuyPaymentHistory(paymentTransaction, paymentAccount, getActionType(paymentTransaction.getActiontype(), "buy"), PaymentHistory.STATUS_REFUNDED, coreTransaction.getConnection(), coreTransaction.isLock());
			
			//生成退款的流水记录
			generateRefundPaymentHistory(paymentTransaction, "15", paymentAccount, balance_before_buyer,lock_money_before_buyer, PaymentHistory.STATUS_COMPLETED,  lockAmount, coreTransaction.getConnection(), coreTransaction.isLock());
			// Commit comes last, so the account, the transaction and both history writes persist
			// together or not at all.
			coreTransaction.commit();
		}catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("Unlock payment moeny failed!");
			serviceResult.setResult(false);
			logger.error("unLockMoney :Unlock failed! transactionId=" + transactionId + ", message=" + e.getMessage());
			e.printStackTrace();
			return serviceResult;
		}finally {
			if(coreTransaction != null)
				coreTransaction.end();
		}
		return serviceResult;
	}

}
