/*
 * Moves money between payment accounts and records each movement as ledger rows. A purchase runs
 * as beginPaymentTransaction (creates the transaction row), then lockMoney (shifts converted money
 * from balance into lock money), then confirmPaymentTransaction or partPaymentTransaction
 * (releases locks to the seller) or unLockMoney (returns them to the buyer). Deposits,
 * commissions, bonuses, advertising income and payouts, transfers and balance grants credit or
 * debit accounts directly. Many writers join a caller's CoreTransaction and rethrow failures as
 * TransactionException, or else start, commit and end their own. Private helpers build
 * PaymentHistory rows, flow ids, history action types and per-holder trade totals.
 */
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
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentAdvertisementIncomeTransaction;
import com.veldelin.payment.pojo.PaymentAdvertiserPayoutTransaction;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentInviteBonusTransaction;
import com.veldelin.payment.pojo.PaymentRequest;
import com.veldelin.payment.pojo.PaymentShareCommisionTransaction;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.pojo.TradeMoneyStatistic;
import com.veldelin.payment.service.ILockedPaymentMoneyService;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;
import com.veldelin.payment.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Keeps no per-call state. The fields are collaborators set once through the setters below, and
 * the methods dereference them without null checks, so each must be injected before its first use.
 * Connections come either from a CoreTransaction (passed in or created here) or, for the unlocked
 * reads, from CommonDatabaseConnectionManager.
 */
public class PaymentTransactionServiceImpl implements IPaymentTransactionService{

	private static Logger logger = Logger.getLogger("ableskypayment");
	
	/**
	 * Direction flag for getActionType and updateUserMoneyStaticAccount. Both compare only against
	 * CONSUME_BUY: getActionType ignores case, while the statistics need an exact match. Any other
	 * value, CONSUME_SELL included, selects the selling or earning side.
	 */
	public static final String CONSUME_BUY = "buy";
	public static final String CONSUME_SELL = "sell";
	
	/**
	 * Matched against an account's currency, ignoring case, when trade totals are updated. An
	 * account whose currency is neither of these, such as one named AD_INCOME_RMB, still has its
	 * statistics row saved, but no total in it changes, because "AD_INCOME_RMB" does not equal
	 * "RMB".
	 */
	public static final String CURRENCY_USD = "USD";
	public static final String CURRENCY_RMB = "RMB";
	public static final Float SUBTRACT_AMOUNT_LEAST = 0.0001f;
	public static final String PRECISION = ".0000";
	//工行手续费相关常量
	public static final BigDecimal ICBC_HANDLINGCHARGE_GATE = BigDecimalUtil.newBigDecimal("50");	//交易金额少于此值时收手续费
	public static final BigDecimal ICBC_HANDLINGCHARGE = BigDecimalUtil.newBigDecimal("0.5");		//每笔交易收取的手续费
	
	/**
	 * Data access objects injected by the setters below. Each read and write in this class goes
	 * through one of them, passing the connection and, for locking reads, the lock flag of the
	 * active CoreTransaction.
	 */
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
	
	/**
	 * Used only to release lock entries: reduceAllLockedMoney for refunds and full confirmation,
	 * reduceLockedMoney for part payments. The unconverted locked total it reports in its
	 * ServiceResult is what this class converts with the exchange rate and moves between balance
	 * and lock money.
	 */
	private ILockedPaymentMoneyService lockedPaymentMoneyService;
	
	/**
	 * Setter injection; like the setters after it, this only assigns the field, with no
	 * validation.
	 */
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
		// Passes no outer transaction, so the overload below opens, commits and ends its own. An
		// unexpected error then comes back as a false result rather than a thrown
		// TransactionException.
		return beginPaymentTransaction(actiontype, fromaccountId, toaccountId, amount, handlingCharge, coupon, exchangerate, handlingchargerate, repayhandlingchargerate, paymentSource, null);
	}

	/**
	 * Creates the transaction row that a purchase is tracked by, after checking that the buyer's
	 * balance covers amount times exchange rate. For example, amount 100 at rate 6.5 needs a
	 * balance of at least 650. No money moves here: the balance is only read, and lockMoney later
	 * moves the funds. The new row's id comes back as the result's transaction id, which
	 * lockMoney, unLockMoney and the confirm methods take as input.
	 */
	@Override
	public ServiceResult beginPaymentTransaction(String actiontype, long fromaccountId, long toaccountId, BigDecimal amount, 
			BigDecimal handlingCharge, BigDecimal coupon, float exchangerate, float handlingchargerate,
			float repayhandlingchargerate, String paymentSource, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		// Checked before any transaction is opened, so returning here leaves nothing to end.
		if(actiontype == null){
			serviceResult.setMessage("Parameter actiontype is required!");
			serviceResult.setResult(false);
			logger.info("Parameter actiontype is required! ");
			return serviceResult;
		}
		
		// A zero rate is read as 1, meaning the amount is taken as is. The 1.0 is also what gets
		// stored on the row, and lockMoney, unLockMoney and confirmPaymentTransaction later
		// multiply by that stored rate.
		if(exchangerate == 0)
			exchangerate = 1.0f;
		
		// Local-or-joined pattern repeated across this class. With a caller's CoreTransaction, the
		// work joins it, leaves commit and end to the caller and rethrows failures as
		// TransactionException. With null, a transaction is created and started here, committed on
		// success and ended in finally.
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
			// The amount in the buyer's terms, used only for the balance test; the row still
			// stores the unconverted amount.
			BigDecimal exchangeResult = BigDecimalUtil.multiply(amount, exchangerate);
			PaymentAccount buyeraccount = paymentAccountDao.getPaymentAccount(fromaccountId, coreTransaction.getConnection(), coreTransaction.isLock());
			if(buyeraccount == null){
				serviceResult.setMessage("Not found buyer account!");
				serviceResult.setResult(false);
				logger.info("Not found buyer account! fromaccountId=" + fromaccountId);
				return serviceResult;
			}
			// compareTo returning -1 means strictly less, so a balance equal to the converted
			// amount passes. Early returns like this one skip commit, but the finally block still
			// ends a local transaction, and nothing has been written yet.
			if(BigDecimalUtil.compareTo(buyeraccount.getBalance(), exchangeResult) == -1){
				logger.info("amount=" + amount + ", exchangeResult=" + exchangeResult +
						", buyeraccount.getBalance()=" + buyeraccount.getBalance() + ", fromaccountId=" + fromaccountId);
				serviceResult.setMessage("beginPaymentTransaction failed: have no enouth moeny to continue, please charge for this payment account!");
				serviceResult.setResult(false);
				logger.info("beginPaymentTransaction :" + serviceResult.getMessage() + " ");
				return serviceResult;
			}
			// A missing seller is allowed. The seller currency then copies the buyer's and the
			// seller actual amount stays unset. confirmPaymentTransaction later takes its path for
			// a missing seller account, which credits no balance.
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
			// Starts as the unconverted amount. lockMoney replaces it with the converted total of
			// all enabled locks, and confirmation replaces it with the released total times the
			// rate.
			paymentTransaction.setBuyerActualAmount(amount);
			paymentTransaction.setHandlingcharge(handlingCharge);
			if(selleraccount != null){
				paymentTransaction.setSellercurrency(selleraccount.getCurrency());
				// Seller's expected share before any lock exists, e.g. 100 minus a handling charge
				// of 5 gives 95. confirmPaymentTransaction recomputes it from the money actually
				// locked and any refund.
				paymentTransaction.setSellerActualAmount(BigDecimalUtil.subtract(amount, handlingCharge));
			}else{
				paymentTransaction.setSellercurrency(buyeraccount.getCurrency());
			}		
			paymentTransaction.setActiontime(new Date());
			paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_ENABLED);
			paymentTransaction.setPaymentSource(paymentSource);
			// The refund starts at 0.00. confirmPaymentTransaction tests refund > 0.00 to decide
			// whether to return money to the buyer, and generateSellPaymentHistory subtracts it
			// from the amount. unLockMoney and updateRefundOfPaymentTransaction overwrite it.
			paymentTransaction.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
			paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
			// The id is read back from the object after the save; it is the handle callers pass to
			// the later steps.
			serviceResult.setTransactionId(paymentTransaction.getId());
			serviceResult.setMessage("Beginning a payment transaction operation successfully!");
			serviceResult.setResult(true);
			
			// Committed only when local; a joined transaction stays open so the caller can add
			// more work or roll everything back.
			if(isLocalTransaction)
				coreTransaction.commit();
		}catch (Exception e) {
			// Rollback runs for both kinds of transaction. A joined caller also gets the failure
			// rethrown with this result attached, so its own sequence stops. A local caller only
			// sees the false result.
			coreTransaction.rollback();
			serviceResult.setMessage("Beginning a payment transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Beginning a payment transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();	
			if(!isLocalTransaction)
				throw new TransactionException(e, serviceResult);
			return serviceResult;
		}finally {
			// Ends only a transaction created here; a passed-in one is ended by its owner.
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
		// Joins no outer transaction, so the lock is committed or rolled back on its own.
		return lockMoney(transactionId, amount, null);
	}
	
	/**
	 * Moves money into escrow for a transaction. The amount is converted with the rate stored on
	 * the transaction, taken from the buyer's balance and added to the buyer's lock money, and a
	 * LockedPaymentMoney entry records both values. Several locks on one transaction accumulate:
	 * the transaction's amount and buyer actual amount become running totals, and the result's
	 * locked money is the converted total. Failure results carry a locked money of 0, except -1
	 * for a short balance.
	 */
	@Override
	public ServiceResult lockMoney(long transactionId, BigDecimal amount, CoreTransaction coreTransaction) throws TransactionException {
		
		ServiceResult serviceResult = new ServiceResult();
		
		BigDecimal lockedAmount = BigDecimalUtil.newBigDecimal("0");//本次锁定之前，该交易已经锁定的金额
		BigDecimal lockedMoney = BigDecimalUtil.newBigDecimal("0");//本次锁定之前，该交易已经锁定的换算后金额
		Float exchangeRate = 1.0f;
		BigDecimal exchangeResult = BigDecimalUtil.newBigDecimal("0");
		// Read once on entry and stored as the client-side lock date. The server-side date is
		// taken later, just before the save, so the two can differ slightly.
		Date clientDate = new Date();
		
		// Only a negative amount is refused; zero passes every check and writes a lock entry of 0.
		// This test runs before any transaction exists, so nothing needs ending.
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
			// TRANSACTION_DISABLED is the state confirmPaymentTransaction leaves, and
			// TRANSACTION_REFUNDED the state a full unLockMoney leaves, so both refuse further
			// locks. A transaction marked part refunded can still be locked again.
			if(paymentTransaction == null || paymentTransaction.getEnabled() == PaymentTransaction.TRANSACTION_DISABLED || paymentTransaction.getEnabled() == PaymentTransaction.TRANSACTION_REFUNDED){
				serviceResult.setMessage("Lock failed: Not found relevant transaction record!");
				serviceResult.setResult(false);
				serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("0"));
				logger.info("lockMoney :error: Lock failed: Not found relevant transaction record! " + "transactionId=" + transactionId);
				return serviceResult;
			}

			// Uses the rate fixed on the transaction by beginPaymentTransaction, so every lock on
			// one transaction converts alike; e.g. amount 20 at rate 6.5 gives 130.
			exchangeRate = paymentTransaction.getExchangerate();
			exchangeResult = BigDecimalUtil.multiply(amount, exchangeRate);

			PaymentAccount paymentAccount = paymentAccountDao.getPaymentAccount(paymentTransaction.getFromaccount(), coreTransaction.getConnection(), coreTransaction.isLock());
			if(paymentAccount != null){
				// A balance equal to the converted amount is enough. The balance here already
				// excludes money locked earlier, since each earlier lock took its share out of it.
				if(BigDecimalUtil.compareTo(paymentAccount.getBalance(), exchangeResult) >= 0){
					// Totals of earlier enabled entries (enabled == 1) only; null and disabled
					// entries are skipped. For example, one earlier lock of 100, converted to 650,
					// gives 100 and 650 here.
					List<LockedPaymentMoney> lplist = lockedPaymentMoneyDao.getLockedPaymentMoneyByTransaction(transactionId, coreTransaction.getConnection(), coreTransaction.isLock());
					if(lplist!=null && lplist.size()>0){
						for (LockedPaymentMoney lockedPaymentMoney : lplist) {
							if(lockedPaymentMoney!=null && lockedPaymentMoney.getEnabled() == 1){
								lockedAmount = BigDecimalUtil.add(lockedAmount,lockedPaymentMoney.getBalance());//本次锁定前该交易已经锁定的金额
								lockedMoney = BigDecimalUtil.add(lockedMoney, lockedPaymentMoney.getExchangedBalance());//本次锁定前该次交易已经锁定的换算后金额
							}		
						}
					}
					
					// The entry keeps the unconverted amount under the buyer account's currency
					// and the converted amount under the seller currency. The unconverted value is
					// what the lookups in this class sum.
					LockedPaymentMoney lockedPaymentMoney = new LockedPaymentMoney();
					lockedPaymentMoney.setAccountHolderId(paymentTransaction.getFromaccount());
					lockedPaymentMoney.setBalance(amount);
					lockedPaymentMoney.setCurrency(paymentAccount.getCurrency());
					lockedPaymentMoney.setExchangedBalance(exchangeResult);//按汇率换算后的金额，锁定到该交易里
					lockedPaymentMoney.setExchangedCurrency(paymentTransaction.getSellercurrency());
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
					// The captured before-values feed the buy history row. The converted amount
					// then leaves the balance and joins lock money, so their sum is unchanged: a
					// balance of 1000 with 0 locked becomes 870 and 130 for a converted 130.
					paymentAccount.setBalance(setBalance);//锁定后账户余额减少锁定金额
					paymentAccount.setLockMoney(BigDecimalUtil.add(paymentAccount.getLockMoney(), exchangeResult));
					// Entry and account are saved in the same transaction, so a failure in either
					// rolls both back.
					lockedPaymentMoneyDao.saveOrUpdateLockedPaymentMoney(lockedPaymentMoney, coreTransaction.getConnection());
					paymentAccountDao.saveOrUpdatePaymentAccount(paymentAccount, coreTransaction.getConnection());

					//锁定金额发生变化，则更新交易记录的金额paymentTransaction的amount。
					paymentTransaction.setAmount(BigDecimalUtil.compareTo(lockedAmount, "0") == 0? lockedPaymentMoney.getBalance() : BigDecimalUtil.add(lockedAmount, amount));
					
					// This equals the exchanged total of earlier enabled locks plus this one, e.g.
					// 650 + 130 = 780. The same total is returned as the locked money below.
					paymentTransaction.setBuyerActualAmount(BigDecimalUtil.add(lockedMoney, exchangeResult));
					
					// Persists the running totals set above. With no earlier enabled lock, the
					// amount is this lock's own; otherwise an earlier 100 plus this 20 gives 120.
					paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
					
					//生成购买的流水记录
					generateBuyPaymentHistory(paymentTransaction, getActionType(paymentTransaction.getActiontype(), CONSUME_BUY), paymentAccount, orginalBalance, lockMoneyBefore, PaymentHistory.STATUS_LOCKED, coreTransaction.getConnection(), coreTransaction.isLock());
					
					// The buy history row written above is looked up by transaction id and action
					// type and reused, so repeated locks refresh one row with status locked rather
					// than adding rows. The result carries the converted running total and the new
					// balance.
					serviceResult.setLockedMoney(BigDecimalUtil.add(lockedMoney, exchangeResult));
					serviceResult.setAccountBalance(paymentAccount.getBalance());
					serviceResult.setMessage("Lock moeny operation successfull!");
					serviceResult.setResult(true);
					serviceResult.setTransactionId(transactionId);
				}else{
					// -1 marks a short balance, apart from the 0 used by other failures. Nothing
					// has been written in this branch, and a local transaction is still committed
					// and ended.
					serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("-1"));
					serviceResult.setMessage("Lock failed: have no enouth moeny to continue, please charge for this payment account!");
					serviceResult.setResult(false);
					logger.info("lockMoney :error: Lock failed: have no enouth moeny to continue, please charge for this payment account! "
							+ "transactionId=" + transactionId);
				}
			}else{
				// Buyer account missing; the method still falls through to the commit below with
				// nothing written.
				serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("0"));
				serviceResult.setMessage("Lock failed: not found relevant payment account!");
				serviceResult.setResult(false);
				logger.info("lockMoney :error: Lock failed: not found relevant payment account! " +
						"transactionId=" + transactionId);
			}
			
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
		ServiceResult serviceResult = new ServiceResult();
		CoreTransaction coreTransaction = null;
		try {
			coreTransaction = new CoreTransaction(true);
			coreTransaction.start();
			PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(transactionId, coreTransaction.getConnection(), coreTransaction.isLock());
			// Same refusal rule as lockMoney: confirmed and fully refunded transactions are left
			// alone.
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
			// No entries at all means nothing was locked. Returning here skips commit, and the
			// finally block ends the transaction.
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
			// Values before the refund, kept for the refund history row's before-balance and
			// before-lock fields.
			BigDecimal lock_money_before_buyer = paymentAccount.getLockMoney();
			
			// The service's result replaces the local one. Its locked money is the unconverted
			// total it released; the message and result flag are overwritten further down on
			// success.
			serviceResult = lockedPaymentMoneyService.reduceAllLockedMoney(lplist, coreTransaction);
			BigDecimal lockAmount = serviceResult.getLockedMoney();
			// Converted with the transaction's stored rate: 120 released at 6.5 gives 780 to
			// return to the balance.
			BigDecimal exchangedLockAmount = BigDecimalUtil.multiply(lockAmount, paymentTransaction.getExchangerate());
			
			//退款到账户余额
			paymentAccount.setBalance(BigDecimalUtil.add(balance_before_buyer, exchangedLockAmount));
			// The released total x the transaction's rate leaves lock money, mirroring lockMoney,
			// so balance plus lock money stays the same.
			paymentAccount.setLockMoney(BigDecimalUtil.subtract(paymentAccount.getLockMoney(), exchangedLockAmount));
			
			paymentAccountDao.updatePaymentAccount(paymentAccount, coreTransaction.getConnection());
			//更新交易记录中的状态为"已退款"
			
			boolean isPartRefund = BigDecimalUtil.compareTo(paymentTransaction.getAmount(),lockAmount) > 0;
			
			// Part refund when the stored amount exceeds what was released, e.g. stored 120 with
			// 20 released. Releasing the full 120 makes it a full refund, which lockMoney and
			// unLockMoney then refuse.
			if(isPartRefund){//交易部分退款
				paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_PART_REFUNDED);
			}else{//整个交易退款
				paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_REFUNDED);
			}
			// The refund is set to this release, not added to an earlier refund value.
			paymentTransaction.setRefund(lockAmount);
			
			// The seller share shrinks by the unconverted release when one was recorded, e.g. 95
			// less 20 gives 75. A transaction begun without a seller account may have none.
			if(paymentTransaction.getSellerActualAmount() != null)
				paymentTransaction.setSellerActualAmount(BigDecimalUtil.subtract(paymentTransaction.getSellerActualAmount(), lockAmount));
			
			// The refund time doubles as the finish time.
			paymentTransaction.setFinishTime(new Date());//交易结束的时间，为退款的时间。
			paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
			serviceResult.setMessage("Unlock payment moeny successfully!");
			serviceResult.setResult(true);
			
			//更新购买的流水记录
			
			if(isPartRefund)
				updateBuyPaymentHistory(paymentTransaction, paymentAccount, getActionType(paymentTransaction.getActiontype(), CONSUME_BUY), PaymentHistory.STATUS_PART_REFUNDED, coreTransaction.getConnection(), coreTransaction.isLock());
			else
				updateBuyPaymentHistory(paymentTransaction, paymentAccount, getActionType(paymentTransaction.getActiontype(), CONSUME_BUY), PaymentHistory.STATUS_REFUNDED, coreTransaction.getConnection(), coreTransaction.isLock());
			
			//生成退款的流水记录
			generateRefundPaymentHistory(paymentTransaction, PaymentHistory.ACTIONTYPE_REFUNDED, paymentAccount, balance_before_buyer,lock_money_before_buyer, PaymentHistory.STATUS_COMPLETED,  lockAmount, coreTransaction.getConnection(), coreTransaction.isLock());
			// One commit covers the account, the transaction, the closed buy row and the new
			// refund row. The refund row's flow id carries its count among refund rows for the
			// transaction.
			coreTransaction.commit();
		}catch (Exception e) {
			// Errors are logged and returned as a false result; this method does not rethrow.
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

	/**
	 * Reads without a CoreTransaction, on the shared connection and without the lock flag. It sums
	 * the unconverted balances of enabled entries, so a transaction with locks of 100 and 20
	 * reports 120 even though the buyer's lock money rose by their converted values. No entries is
	 * a success with 0. A missing, confirmed or fully refunded transaction, or a missing buyer
	 * account, is a failure.
	 */
	public ServiceResult getLockedMoney(long transactionId) {
		ServiceResult serviceResult = new ServiceResult();
		BigDecimal lockedMoney = BigDecimalUtil.newBigDecimal("0");
		try {
			PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(transactionId, CommonDatabaseConnectionManager.getConnection());
			if (paymentTransaction == null || paymentTransaction.getEnabled() == PaymentTransaction.TRANSACTION_DISABLED
					|| paymentTransaction.getEnabled() == PaymentTransaction.TRANSACTION_REFUNDED) {
				serviceResult.setMessage("Get locked moeny failed: Not found tranasction record!");
				serviceResult.setResult(false);
				return serviceResult;
			}
			// The buyer account is only checked for existence; its values are not read.
			PaymentAccount paymentAccount = paymentAccountDao.getPaymentAccount(paymentTransaction.getFromaccount(),
					CommonDatabaseConnectionManager.getConnection());
			if (paymentAccount == null) {
				serviceResult.setMessage("Get locked moeny failed: Not found relevant buyer's payment account!");
				serviceResult.setResult(false);
				return serviceResult;
			}
			List<LockedPaymentMoney> lplist = this.lockedPaymentMoneyDao.getLockedPaymentMoneyByTransaction(transactionId, CommonDatabaseConnectionManager.getConnection());
			if (lplist == null || lplist.size() == 0) {
				serviceResult.setLockedMoney(BigDecimalUtil.newBigDecimal("0"));
				serviceResult.setMessage("Get locked moeny operation successful!");
				serviceResult.setResult(true);
				return serviceResult;
			}
			for (LockedPaymentMoney lockedPaymentMoney : lplist) {
				if (lockedPaymentMoney != null && lockedPaymentMoney.getEnabled() == 1) {
					lockedMoney = BigDecimalUtil.add(lockedMoney, lockedPaymentMoney.getBalance());
				}
			}
			serviceResult.setLockedMoney(lockedMoney);
			serviceResult.setMessage("Get locked moeny operation successful!");
			serviceResult.setResult(true);
		} catch (Exception e) {
			serviceResult.setMessage("Get locked moeny operation failed!");
			serviceResult.setResult(false);
			logger.error("Get locked moeny operation failed!" + e.toString());
			e.printStackTrace();
		}
		return serviceResult;
	}

	/**
	 * Local form: confirmation commits on its own, and errors come back as a false result.
	 */
	public ServiceResult confirmPaymentTransaction(long transactionId) throws TransactionException {
		return this.confirmPaymentTransaction(transactionId, null);
	}

	/**
	 * Settles a transaction by releasing all its locks. With a seller account, the seller's
	 * balance is credited with locked minus handling charge minus refund; without one, the money
	 * simply leaves the buyer's lock money. Either way the transaction becomes
	 * TRANSACTION_DISABLED, amount and buyer actual amount are reset to what was released, and any
	 * recorded refund returns to the buyer's balance. History rows and trade totals are written
	 * for each side.
	 */
	public ServiceResult confirmPaymentTransaction(long transactionId, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		boolean isLocalTransaction = true;
		try {
			if (coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}
			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			BigDecimal lockedAmount = BigDecimalUtil.newBigDecimal("0");
			PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(transactionId, coreTransaction.getConnection(),
					coreTransaction.isLock());
			if (paymentTransaction != null) {
				// Lock entries are fetched before the accounts; with none, the method stops before
				// touching any balance.
				List<LockedPaymentMoney> lplist = this.lockedPaymentMoneyDao.getLockedPaymentMoneyByTransaction(transactionId,
						coreTransaction.getConnection(), coreTransaction.isLock());
				if (lplist == null || lplist.size() == 0) {
					serviceResult.setMessage("Not found relevant locked payment money for this transaction!");
					serviceResult.setResult(false);
					logger.info("confirmPaymentTransaction, Not found relevant locked payment money for this transaction! transactionId=" + transactionId);
					return serviceResult;
				}
				// The seller account decides the branch below. The buyer account may also be
				// missing, in which case buyer-side lock money, history and totals are skipped.
				PaymentAccount toPA = paymentAccountDao.getPaymentAccount(paymentTransaction.getToaccount(), coreTransaction.getConnection(),
						coreTransaction.isLock());
				PaymentAccount fromPA = paymentAccountDao.getPaymentAccount(paymentTransaction.getFromaccount(), coreTransaction.getConnection(),
						coreTransaction.isLock());
				// Refund recorded earlier by unLockMoney or updateRefundOfPaymentTransaction; only
				// a value above 0.00 triggers the return to the buyer below.
				boolean hasRefund = BigDecimalUtil.compareTo(paymentTransaction.getRefund(), "0.00") > 0;
				if (toPA == null) { // 购买贩卖平台上没有销售方；
					// Releases all enabled locks; their unconverted total replaces the local
					// result.
					serviceResult = this.lockedPaymentMoneyService.reduceAllLockedMoney(lplist, coreTransaction);
					lockedAmount = serviceResult.getLockedMoney();
					// Converted total, e.g. 120 at rate 6.5 gives 780. It is taken off the buyer's
					// lock money and stored as the buyer actual amount.
					BigDecimal exchangedLockedAmount = BigDecimalUtil.multiply(lockedAmount, paymentTransaction.getExchangerate());
					// TRANSACTION_DISABLED marks the transaction settled, so lockMoney and
					// unLockMoney refuse it afterwards.
					paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
					paymentTransaction.setBuyerActualAmount(exchangedLockedAmount);
					paymentTransaction.setAmount(lockedAmount);
					paymentTransaction.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
					paymentTransaction.setSellerActualAmount(BigDecimalUtil.newBigDecimal("0")); // 不扣除手续费，销售方无所得（贩卖平台没有销售方）
					paymentTransaction.setFinishTime(new Date());
					paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
					if (fromPA != null) {
						// Only lock money drops; the balance is untouched, so the buyer's total
						// falls by the converted amount.
						fromPA.setLockMoney(BigDecimalUtil.subtract(fromPA.getLockMoney(), exchangedLockedAmount));
						paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
						// Closes the uncompleted buy row written by lockMoney as completed, or
						// builds one if none is found.
						updateBuyPaymentHistory(paymentTransaction, fromPA, this.getActionType(paymentTransaction.getActiontype(),
								CONSUME_BUY), PaymentHistory.STATUS_COMPLETED, coreTransaction.getConnection(), coreTransaction.isLock());
						// 对退款金额进行退款
						if (hasRefund) {
							// Before-values are taken from the in-memory account, which already
							// has the lower lock money. The account is then reread, so the credit
							// is added to the stored balance.
							BigDecimal balance_before_buyer = fromPA.getBalance();
							BigDecimal lock_money_before_buyer = fromPA.getLockMoney();
							fromPA = paymentAccountDao.getPaymentAccount(fromPA.getId(), coreTransaction.getConnection(), coreTransaction.isLock());
							// Returns the refund at the stored rate, e.g. a refund of 20 at 6.5
							// adds 130 to the balance.
							fromPA.setBalance(BigDecimalUtil.add(fromPA.getBalance(), BigDecimalUtil.multiply(paymentTransaction.getRefund(), paymentTransaction.getExchangerate())));
							paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
							// The refund row's amount is the unconverted refund; its flow id ends
							// with its count among refund rows.
							this.generateRefundPaymentHistory(paymentTransaction, PaymentHistory.ACTIONTYPE_REFUNDED, fromPA, balance_before_buyer,
									lock_money_before_buyer, PaymentHistory.STATUS_COMPLETED, paymentTransaction.getRefund(), coreTransaction.getConnection(),
									coreTransaction.isLock());
						}
						// Adds buyer actual amount minus refund to the buyer's consumption totals,
						// by currency and by purchase category.
						updateUserMoneyStaticAccount(paymentTransaction, fromPA, CONSUME_BUY, coreTransaction.getConnection(),
								coreTransaction.isLock());
					}
				} else {
					// The seller's before-values are taken before any credit, so the sell history
					// row shows the change.
					BigDecimal balance_before_seller = toPA.getBalance();
					BigDecimal lock_money_before_seller = toPA.getLockMoney();
					serviceResult = this.lockedPaymentMoneyService.reduceAllLockedMoney(lplist, coreTransaction);
					lockedAmount = serviceResult.getLockedMoney();
					BigDecimal exchangedLockedAmount = BigDecimalUtil.multiply(lockedAmount, paymentTransaction.getExchangerate());
					// With 120 released, a handling charge of 6 and a refund of 20, the seller
					// receives 94. The figures are unconverted, like the transaction amount.
					BigDecimal setSellerActualAmount = BigDecimalUtil.subtract(BigDecimalUtil.subtract(lockedAmount, paymentTransaction.getHandlingcharge()),
							paymentTransaction.getRefund()); // 对方实际得到的使用余额 = 锁定的金额 - 手续费 - 退款
					BigDecimal setBalance = BigDecimalUtil.add(setSellerActualAmount, toPA.getBalance());
					// Credit to the seller, saved through updatePaymentAccount.
					toPA.setBalance(setBalance);
					paymentAccountDao.updatePaymentAccount(toPA, coreTransaction.getConnection());
					// Settled state; later locks and refunds on this transaction are refused.
					paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
					// Amount takes the summed locked money, not the stored amount, and buyer actual
					// amount that sum x the rate, so they match what was really released.
					paymentTransaction.setAmount(lockedAmount); // total transaction amount will be kept in this.
					paymentTransaction.setSellerActualAmount(setSellerActualAmount);
					paymentTransaction.setBuyerActualAmount(exchangedLockedAmount);
					paymentTransaction.setFinishTime(new Date());
					paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
					if (fromPA != null) {
						// The buyer's lock drops by what reduceAllLockedMoney reported x the rate,
						// the exchanged sum that lockMoney moved into it.
						fromPA.setLockMoney(BigDecimalUtil.subtract(fromPA.getLockMoney(), exchangedLockedAmount));
						paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
						// Closes the buy row as completed, then updates the buyer's consumption
						// totals before any refund is returned, using buyer actual amount minus
						// refund.
						updateBuyPaymentHistory(paymentTransaction, fromPA, this.getActionType(paymentTransaction.getActiontype(),
								CONSUME_BUY), PaymentHistory.STATUS_COMPLETED, coreTransaction.getConnection(), coreTransaction.isLock());
						updateUserMoneyStaticAccount(paymentTransaction, fromPA, CONSUME_BUY, coreTransaction.getConnection(),
								coreTransaction.isLock());
						// 对退款金额进行退款
						if (hasRefund) {
							// Same refund return as in the branch without a seller: before-values
							// from memory, then a reread, then the refund times the rate is added.
							BigDecimal balance_before_buyer = fromPA.getBalance();
							BigDecimal lock_money_before_buyer = fromPA.getLockMoney();
							fromPA = paymentAccountDao.getPaymentAccount(fromPA.getId(), coreTransaction.getConnection(), coreTransaction.isLock());
							fromPA.setBalance(BigDecimalUtil.add(fromPA.getBalance(), BigDecimalUtil.multiply(paymentTransaction.getRefund(), paymentTransaction.getExchangerate())));
							paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
							this.generateRefundPaymentHistory(paymentTransaction, PaymentHistory.ACTIONTYPE_REFUNDED, fromPA, balance_before_buyer,
									lock_money_before_buyer, PaymentHistory.STATUS_COMPLETED, paymentTransaction.getRefund(), coreTransaction.getConnection(),
									coreTransaction.isLock());
						}
					}
					// The sell row's amount is the transaction amount less refund, with the
					// seller's before-values captured above and the credited balance after.
					generateSellPaymentHistory(paymentTransaction, this.getActionType(paymentTransaction.getActiontype(), CONSUME_SELL), toPA,
							balance_before_seller, lock_money_before_seller, PaymentHistory.STATUS_COMPLETED, coreTransaction.getConnection(),
							coreTransaction.isLock());
					// Seller earnings totals grow by the seller actual amount computed above.
					updateUserMoneyStaticAccount(paymentTransaction, toPA, CONSUME_SELL, coreTransaction.getConnection(),
							coreTransaction.isLock());
				}
				// The result object is the one returned by reduceAllLockedMoney, so besides this
				// message it carries the released unconverted total as its locked money.
				serviceResult.setMessage("Confirmation transaction operation successfull!");
				serviceResult.setResult(true);
			} else {
				serviceResult.setMessage("Not found tranasction record! ");
				serviceResult.setResult(false);
				logger.info("confirmPaymentTransaction : Not found tranasction record! transactionId=" + transactionId);
			}
			if (isLocalTransaction) {
				coreTransaction.commit();
			}
		} catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("Confirmation transaction failed!");
			serviceResult.setResult(false);
			logger.error("confirmPaymentTransaction :  Confirmation transaction failed! transactionId=" + transactionId + ", message=" + e.getMessage());
			e.printStackTrace();
			if (!isLocalTransaction) {
				throw new TransactionException(e, serviceResult);
			} else {
				return serviceResult;
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}
		return serviceResult;
	}

	/**
	 * Local form of the part payment.
	 */
	public ServiceResult partPaymentTransaction(long transactionId, BigDecimal amount) throws TransactionException {
		return this.partPaymentTransaction(transactionId, amount, null);
	}

	/**
	 * Pays part of the locked money to the seller without closing the transaction. The amount must
	 * be positive and no more than the sum of enabled unconverted locks. The service releases that
	 * much; the seller is credited amount minus amount times the handling-charge rate, and the
	 * buyer's lock money drops by amount times the exchange rate. New history rows are added for
	 * both sides, the buy row is marked part completed, and both parties' trade totals grow.
	 */
	public ServiceResult partPaymentTransaction(long transactionId, BigDecimal amount, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		boolean isLocalTransaction = true;
		try {
			if (coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}
			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			// Tested after the transaction has started; returning here skips commit, and finally
			// ends a local transaction.
			if (BigDecimalUtil.compareTo(amount, "0") <= 0) {
				serviceResult.setMessage("Confirm payment money is not positive!");
				serviceResult.setResult(false);
				logger.info("confirmPaymentTransaction, Confirm payment money is not positive! transactionId=" + transactionId);
				return serviceResult;
			}
			PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(transactionId, coreTransaction.getConnection(),
					coreTransaction.isLock());
			if (paymentTransaction == null) {
				serviceResult.setMessage("Not found tranasction record! ");
				serviceResult.setResult(false);
				logger.info("partPaymentTransaction : Not found tranasction record! transactionId=" + transactionId);
				return serviceResult;
			}
			List<LockedPaymentMoney> lplist = this.lockedPaymentMoneyDao.getLockedPaymentMoneyByTransaction(transactionId, coreTransaction.getConnection(),
					coreTransaction.isLock());
			if (lplist == null || lplist.size() == 0) {
				serviceResult.setMessage("Not found relevant locked payment money for this transaction!");
				serviceResult.setResult(false);
				logger.info("partPaymentTransaction, Not found relevant locked payment money for this transaction! transactionId=" + transactionId);
				return serviceResult;
			}
			BigDecimal lockedAmount = BigDecimalUtil.newBigDecimal("0");
			// Sum of enabled unconverted locks; with 120 locked, a request of 50 proceeds and one
			// of 130 is refused.
			for (LockedPaymentMoney lockedPaymentMoney : lplist) {
				if (lockedPaymentMoney != null && lockedPaymentMoney.getEnabled() == 1) {
					lockedAmount = BigDecimalUtil.add(lockedAmount, lockedPaymentMoney.getBalance());
				}
			}
			if (BigDecimalUtil.compareTo(lockedAmount, amount) < 0) {
				serviceResult.setMessage("Have no enouth moeny to continue, please check the tranasction! ");
				serviceResult.setResult(false);
				logger.info("partPaymentTransaction : Have no enouth moeny to continue, please check the tranasction! transactionId=" + transactionId);
				return serviceResult;
			}

			// Both accounts are used without a null test, so a part payment needs a seller and a
			// buyer account; a missing one throws inside the try, and everything rolls back.
			PaymentAccount toPA = paymentAccountDao.getPaymentAccount(paymentTransaction.getToaccount(), coreTransaction.getConnection(),
					coreTransaction.isLock());
			PaymentAccount fromPA = paymentAccountDao.getPaymentAccount(paymentTransaction.getFromaccount(), coreTransaction.getConnection(),
					coreTransaction.isLock());
			BigDecimal balance_before_seller = toPA.getBalance();
			BigDecimal lock_money_before_seller = toPA.getLockMoney();
			BigDecimal balance_before_buyer = fromPA.getBalance();
			BigDecimal lock_money_before_buyer = fromPA.getLockMoney();

			// Releases exactly the requested amount across the entries. Its result replaces the
			// local one, and the flag and message are set again on success.
			serviceResult = this.lockedPaymentMoneyService.reduceLockedMoney(lplist, amount, coreTransaction);

			// 计算手续费：
			BigDecimal handlingcharge = BigDecimalUtil.multiply(amount, paymentTransaction.getHandlingchargerate());
			// The handling charge is amount times the stored rate: 50 at 0.05 gives 2.5, so the
			// seller's balance gains 47.5.
			BigDecimal sellerActualAmount = BigDecimalUtil.subtract(amount, handlingcharge);
			BigDecimal setBalance = BigDecimalUtil.add(sellerActualAmount, toPA.getBalance());
			toPA.setBalance(setBalance);
			paymentAccountDao.updatePaymentAccount(toPA, coreTransaction.getConnection());
			// The buyer's lock drops by the requested part x the rate only. The transaction is never
			// disabled here, so later part payments can draw on what is left.
			fromPA.setLockMoney(BigDecimalUtil.subtract(fromPA.getLockMoney(), BigDecimalUtil.multiply(amount, paymentTransaction.getExchangerate())));
			// Saves the lower lock money. The balance is not changed, because lockMoney already
			// took the money out of it.
			paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
			// The finish time marks the latest part payment; the enabled state is not changed.
			paymentTransaction.setFinishTime(new Date());
			paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
			// One new row per side, numbered by how many rows of that action type the transaction
			// already has, so each part gets its own flow id suffix. Both rows carry the same
			// amount and handling charge.
			generatePaymentHistoryForPartPayment(paymentTransaction, this.getActionType(paymentTransaction.getActiontype(), CONSUME_SELL),
					toPA, balance_before_seller, lock_money_before_seller, PaymentHistory.STATUS_COMPLETED, amount, handlingcharge, coreTransaction
							.getConnection(), coreTransaction.isLock());
			generatePaymentHistoryForPartPayment(paymentTransaction, this.getActionType(paymentTransaction.getActiontype(), CONSUME_BUY),
					fromPA, balance_before_buyer, lock_money_before_buyer, PaymentHistory.STATUS_COMPLETED, amount, handlingcharge, coreTransaction
							.getConnection(), coreTransaction.isLock());
			// Closes the uncompleted buy row from lockMoney as part completed. The helper uses
			// that row without a null test, so it must exist; otherwise the call throws and the
			// part payment rolls back.
			updateBuyPaymentHistoryForPartPayment(paymentTransaction, this.getActionType(paymentTransaction.getActiontype(), CONSUME_BUY),
					PaymentHistory.STATUS_PART_COMPLETED, coreTransaction.getConnection(), coreTransaction.isLock());

			// Buyer totals grow by the unconverted part amount and seller totals by the net
			// amount, each added per part rather than recomputed.
			updateUserMoneyStaticAccount(paymentTransaction, amount, fromPA, CONSUME_BUY, coreTransaction.getConnection(),
					coreTransaction.isLock());
			updateUserMoneyStaticAccount(paymentTransaction, sellerActualAmount, toPA, CONSUME_SELL, coreTransaction.getConnection(),
					coreTransaction.isLock());

			serviceResult.setMessage("Confirmation transaction operation successfull!");
			serviceResult.setResult(true);
			if (isLocalTransaction) {
				coreTransaction.commit();
			}
		} catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("PartPaymentTransaction transaction failed!");
			serviceResult.setResult(false);
			logger.error("PartPaymentTransaction :  PartPaymentTransaction transaction failed! transactionId=" + transactionId + ", message=" + e.getMessage());
			e.printStackTrace();
			if (!isLocalTransaction) {
				throw new TransactionException(e, serviceResult);
			} else {
				return serviceResult;
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}
		return serviceResult;
	}

	/**
	 * Local form; the duplicate check and the payment commit or roll back together.
	 */
	public ServiceResult partPaymentTransaction(long transactionId, String paymentType, String paymentId, BigDecimal amount) throws TransactionException {
		return this.partPaymentTransaction(transactionId, paymentType, paymentId, amount, null);
	}

	public ServiceResult partPaymentTransaction(long transactionId, String paymentType, String paymentId, BigDecimal amount, CoreTransaction coreTransaction)
			throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		boolean isLocalTransaction = true;
		try {
			if (coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}
			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			PaymentRequest paymentRequest = this.paymentRequestDao.getPaymentRequestByPaymentIdAndPaymentType(paymentId, paymentType,
					coreTransaction.getConnection(), coreTransaction.isLock());
			if (paymentRequest == null) {
				paymentRequest = new PaymentRequest();
				paymentRequest.setDateCreate(new Date());
				paymentRequest.setPaymentId(paymentId);
				paymentRequest.setPaymentType(paymentType);
				paymentRequest.setStatus("todo");
				paymentRequestDao.saveOrUpdatePaymentRequest(paymentRequest, coreTransaction.getConnection());
			}
			// A repeated request reports success, so a retry of a paid request is treated as done.
			// The message carries the request row's id.
			if ("done".equals(paymentRequest.getStatus())) {
				serviceResult.setMessage("Repeat payment! transactionId=" + transactionId + ", (paymentId=" + paymentRequest.getId() + " ,paymentType=" + paymentType
						+ ")");
				serviceResult.setResult(true);
				logger.info("Repeat payment! transactionId=" + transactionId + ", (paymentId=" + paymentRequest.getId() + " ,paymentType=" + paymentType + ")");
				return serviceResult;
			}
			serviceResult = partPaymentTransaction(transactionId, amount, coreTransaction);
			if (!serviceResult.getResult()) {
				return serviceResult;
			}
			// Marked done only after the payment succeeded, in the same commit.
			paymentRequest.setDateFinish(new Date());
			paymentRequest.setStatus("done");
			paymentRequestDao.saveOrUpdatePaymentRequest(paymentRequest, coreTransaction.getConnection());
			serviceResult.setMessage("Confirmation transaction operation successfull!");
			serviceResult.setResult(true);
			if (isLocalTransaction) {
				coreTransaction.commit();
			}
		} catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("PartPaymentTransaction transaction failed!");
			serviceResult.setResult(false);
			logger.error("PartPaymentTransaction :  PartPaymentTransaction transaction failed! transactionId=" + transactionId + ", message=" + e.getMessage());
			e.printStackTrace();
			if (!isLocalTransaction) {
				throw new TransactionException(e, serviceResult);
			} else {
				return serviceResult;
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}
		return serviceResult;
	}

	/**
	 * Saves a deposit row in its own transaction and returns its invoice id both as the message
	 * and as the invoice id. A row without an id is saved twice: first to get the id the invoice
	 * number is built from, then again with the invoice id set. No account balance changes here.
	 */
	public ServiceResult savePaymentDepositTransaction(PaymentDepositTransaction paymentDepositTransaction)throws Exception{
		ServiceResult serviceResult = new ServiceResult();
		
		if(paymentDepositTransaction==null){
			serviceResult.setMessage("paymentDepositTransaction is null!");
			serviceResult.setResult(false);
			logger.info("savePaymentDepositTransaction :paymentDepositTransaction is null!");
			return serviceResult;
		}
		
		Long tid = paymentDepositTransaction.getId();
		CoreTransaction coreTransaction = null;
		try{
			coreTransaction = new CoreTransaction(true);
			coreTransaction.start();
			// Only new rows get an invoice id; an existing row is saved once with whatever invoice
			// id it already holds.
			if(tid==null){
				paymentDepositTransactionDao.saveOrUpdatePaymentDepositTransaction(paymentDepositTransaction, coreTransaction.getConnection());
				
				String invoiceId = getInvoiceID(paymentDepositTransaction);
				paymentDepositTransaction.setInvoiceid(invoiceId);
			}
			paymentDepositTransactionDao.saveOrUpdatePaymentDepositTransaction(paymentDepositTransaction, coreTransaction.getConnection());
			
			serviceResult.setMessage(paymentDepositTransaction.getInvoiceid());
			serviceResult.setInvoiceId(paymentDepositTransaction.getInvoiceid());
			serviceResult.setResult(true);
			
			coreTransaction.commit();
		
		}catch(Exception e){
			// Rolls back both saves; the result is false, and nothing is thrown.
			coreTransaction.rollback();
			serviceResult.setMessage("Save payment deposit transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("savePaymentDepositTransaction : Save payment deposit transaction operation unsuccessfully! transactionId="+tid+",message="+e.getMessage());
			e.printStackTrace();
			return serviceResult;
		} finally {
			if(coreTransaction != null) {
				coreTransaction.end();
			}
		}
		
		return serviceResult;
	}
	
	/**
	 * Local form; the deposit and the account change commit together.
	 */
	public ServiceResult savePaymentDepositTransactionAndPaymentaccount(PaymentDepositTransaction paymentDepositTransaction, PaymentAccount paymentAccount) throws TransactionException{
		return savePaymentDepositTransactionAndPaymentaccount(paymentDepositTransaction, paymentAccount, null);
	}
	
	/**
	 * 保存充值记录与修改充值帐号余额
	 * @param paymentDepositTransaction 充值相关明细信息
	 * @param paymentAccount 充值帐号
	 * @param coreTransaction 事务
	 */
	public ServiceResult savePaymentDepositTransactionAndPaymentaccount(PaymentDepositTransaction paymentDepositTransaction, PaymentAccount paymentAccount, CoreTransaction coreTransaction) throws TransactionException{
		// The account passed in must already hold the deposit in its balance, as
		// addFundsByPaymentCard arranges. This method only takes off the small-deposit charge,
		// saves the deposit and the account, and writes a history row. For any payment status
		// other than Withdraw, that row works the before-balance back as balance minus the
		// deposit. A new deposit row gets its invoice id as in savePaymentDepositTransaction.
		ServiceResult serviceResult = new ServiceResult();
		
		if(paymentDepositTransaction==null){
			serviceResult.setMessage("paymentDepositTransaction is null!");
			serviceResult.setResult(false);
			logger.info("savePaymentDepositTransactionAndPaymentaccount :paymentDepositTransaction is null!");
			return serviceResult;
		}
		
		Long tid = paymentDepositTransaction.getId();
		boolean isLocalTransaction = true;
		try{
			if(coreTransaction !=null){
				isLocalTransaction = false;
			}else{
				isLocalTransaction = true;
			}
			if(isLocalTransaction)
			{
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			// Same two-step save as savePaymentDepositTransaction, so that getInvoiceID can read
			// the new id.
			if(tid==null){
				paymentDepositTransactionDao.saveOrUpdatePaymentDepositTransaction(paymentDepositTransaction, coreTransaction.getConnection());
				
				String invoiceId = getInvoiceID(paymentDepositTransaction);
				paymentDepositTransaction.setInvoiceid(invoiceId);
			}
			
			//工行充值金额低于门槛时从余额中扣除手续费
			BigDecimal addAmount = paymentDepositTransaction.getPaymentamount();
			// For payment type "03" or "03R" below the gate, the fixed charge comes off the
			// balance, so a 30 deposit leaves the account 29.5 up. The history helper applies the
			// same test to record the charge.
			if((paymentDepositTransaction.getPayment_type().equals("03") || paymentDepositTransaction.getPayment_type().equals("03R"))
					&& BigDecimalUtil.compareTo(addAmount ,ICBC_HANDLINGCHARGE_GATE)==-1){
				paymentAccount.setBalance(BigDecimalUtil.subtract(paymentAccount.getBalance(), ICBC_HANDLINGCHARGE));
			}
			
			// The deposit is saved through updatePaymentDepositTransaction even on the new-row
			// path, after the first save gave it an id.
			paymentDepositTransactionDao.updatePaymentDepositTransaction(paymentDepositTransaction, coreTransaction.getConnection());
			paymentAccountDao.updatePaymentAccount(paymentAccount, coreTransaction.getConnection());
			// History action type by payment type: "10", which addFundsByPaymentCard sets, gets
			// the payment-card add-funds type; "08" gets the order-withdraw type; any other type
			// gets plain add funds.
			if(paymentAccount != null){
				if(paymentDepositTransaction.getPayment_type().equals("08")){
					generatePaymentHistory(paymentDepositTransaction,PaymentHistory.ACTIONTYPE_ORDERWITHDRAW,paymentAccount,coreTransaction.getConnection(),coreTransaction.isLock());
				} else if (paymentDepositTransaction.getPayment_type().equalsIgnoreCase("10")){
					generatePaymentHistory(paymentDepositTransaction,PaymentHistory.ACTIONTYPE_ADDFUNDS_BY_PAYMENTCARD,paymentAccount,coreTransaction.getConnection(),coreTransaction.isLock());
				} else {
					generatePaymentHistory(paymentDepositTransaction,PaymentHistory.ACTIONTYPE_ADDFUNDS,paymentAccount,coreTransaction.getConnection(),coreTransaction.isLock());
				}
			}
			
			serviceResult.setMessage("Save deposit transaction operation successfully!");
			serviceResult.setResult(true);
			
			if(isLocalTransaction)
			{
				coreTransaction.commit();
			}
		}catch(Exception e){
			// Failures roll back the deposit and the balance together; a joined caller gets the
			// error rethrown.
			coreTransaction.rollback();
			serviceResult.setMessage("Save deposit transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("savePaymentDepositTransactionAndPaymentaccount :Save deposit transaction operation unsuccessfully! transactionId="+tid+",message="+e.getMessage());
			e.printStackTrace();
			if(!isLocalTransaction){
				throw new TransactionException(e,serviceResult);
			}
			return serviceResult;
		} finally {
			if(isLocalTransaction) {
				if(coreTransaction != null) {
					coreTransaction.end();
				}
			}
		}
		
		return serviceResult;
	}
	
	/**
	 * Funds a target account from a card account in two transactions. First a pending deposit row
	 * is saved and committed through savePaymentDepositTransaction. A second transaction then
	 * reloads both accounts, credits the target with the amount, completes the deposit and, for a
	 * positive handling charge, charges it to the card account as a transaction of its own. The
	 * result's transaction id is the deposit row's id.
	 */
	public ServiceResult addFundsByPaymentCard(PaymentAccount addFundsPaymentAccount, PaymentAccount orgPaymentAccount, BigDecimal amount,BigDecimal handlingCharge, Float handlingChargeRate, Long prepaidCardId) {
		ServiceResult serviceResult = new ServiceResult();
		
		if(addFundsPaymentAccount == null){
			serviceResult.setMessage("addFundsPaymentAccount is null!");
			serviceResult.setResult(false);
			logger.info("addFundsByPaymentCard :addFundsPaymentAccount is null!");
			return serviceResult;
		}
		
		if(orgPaymentAccount == null){
			serviceResult.setMessage("orgPaymentAccount is null!");
			serviceResult.setResult(false);
			logger.info("addFundsByPaymentCard :orgPaymentAccount is null!");
			return serviceResult;
		}
		
		CoreTransaction coreTransaction = null;
		
		try{
			BigDecimal balanceBefore = orgPaymentAccount.getBalance();
			
			// Checked against the object the caller passed, before any reload; the charge method
			// checks again against the reloaded account. The test is strict less-than, so a
			// balance equal to the charge passes.
			if(BigDecimalUtil.compareTo(balanceBefore , handlingCharge)==-1){
				//如果余额小于手续费
				serviceResult.setMessage("Payment.balance.insufficiency");
				serviceResult.setResult(false);
				return serviceResult;
			}
			
			PaymentDepositTransaction paymentDepositTransaction = new PaymentDepositTransaction();
			paymentDepositTransaction.setPayment_status("Pending");
			paymentDepositTransaction.setAccountId(addFundsPaymentAccount.getAccountHolder());
			paymentDepositTransaction.setPaymentcurrency(addFundsPaymentAccount.getCurrency());
			paymentDepositTransaction.setPaymentamount(amount);
			paymentDepositTransaction.setCreationdate(Calendar.getInstance().getTime());
			paymentDepositTransaction.setPayment_type("10");
			//生成充值记录流水,state 为 pending
			serviceResult = savePaymentDepositTransaction(paymentDepositTransaction);
			if(!serviceResult.getResult()) {
				serviceResult.setMessage("addFundsByPaymentCard: Can't generate a transaction record!");
				serviceResult.setResult(false);
				logger.info("addFundsByPaymentCard: Can't generate a transaction record!");
				return serviceResult;
			}
			
			coreTransaction = new CoreTransaction(true);
			coreTransaction.start();
			
			//获取原充值卡账户
			orgPaymentAccount = paymentAccountDao.getPaymentAccount(orgPaymentAccount.getId(), coreTransaction.getConnection(),coreTransaction.isLock());
			
			//将钱打入目标账户中
			addFundsPaymentAccount = paymentAccountDao.getPaymentAccount(addFundsPaymentAccount.getId(), coreTransaction.getConnection(),coreTransaction.isLock());
			// Credits the reloaded target; savePaymentDepositTransactionAndPaymentaccount expects
			// the balance to hold the deposit already.
			addFundsPaymentAccount.setBalance(BigDecimalUtil.add(addFundsPaymentAccount.getBalance(),paymentDepositTransaction.getPaymentamount()));
			
			paymentDepositTransaction.setPayment_status("Completed");
			paymentDepositTransaction.setPayment_date(new Date());
			// Joined call: a failure inside is rethrown and lands in the catch below, rolling back
			// this second transaction.
			savePaymentDepositTransactionAndPaymentaccount(paymentDepositTransaction, addFundsPaymentAccount, coreTransaction);
			
			// The invoice id comes from the first step's result; the second call's result is
			// discarded.
			String invoiceId = serviceResult.getInvoiceId();
			logger.info("Add Fund through paymentcard by "+addFundsPaymentAccount.getAccountHolder()+", invoiceId="+invoiceId);
			
			// A charge of zero or less skips this step. The paymentCard_money_ prefix maps in
			// getActionType to the payment-card money handling-charge history type, while the
			// stored transaction action type also carries the card id.
			if(BigDecimalUtil.compareTo(handlingCharge, "0")==1) {
				String actionType = "paymentCard_money_"+prepaidCardId;
				ServiceResult sr = deductedHandlingChargeByPaymentCard(orgPaymentAccount, handlingCharge, handlingChargeRate, actionType, coreTransaction);
				// A failed charge is returned before the commit below, and the finally block ends
				// the transaction, so the credit is not committed either.
				if(!sr.getResult()) {
					return sr;
				}
			}
			
			serviceResult.setMessage("paymentCardHandlingChargeForAddFunds operation successfully!");
			serviceResult.setResult(true);
			// Identifies the deposit row, not the charge transaction.
			serviceResult.setTransactionId(paymentDepositTransaction.getId());
			
			coreTransaction.commit();
		
		}catch(Exception e){
			if(coreTransaction != null) {
				coreTransaction.rollback();
			}
			serviceResult.setMessage("paymentCardHandlingChargeForAddFunds operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("paymentCardHandlingChargeForAddFunds operation unsuccessfully!" + e.toString());
			e.printStackTrace();
			return serviceResult;
		} finally {
			if(coreTransaction != null) {
				coreTransaction.end();
			}
		}
		
		return serviceResult;
	}
	
	/**
	 * Local wrapper that reloads the account inside a new transaction and delegates. Failures are
	 * rolled back and then rethrown as TransactionException rather than returned.
	 */
	public ServiceResult deductedHandlingChargeByPaymentCard(PaymentAccount fromPaymentAccount, BigDecimal handlingCharge,
			Float handlingChargeRate, String actionType)throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		
		CoreTransaction coreTransaction = null;
		
		try{
			
			coreTransaction = new CoreTransaction(true);
			coreTransaction.start();
			
			//获取原充值卡账户
			fromPaymentAccount = paymentAccountDao.getPaymentAccount(fromPaymentAccount.getId(), coreTransaction.getConnection(),coreTransaction.isLock());
		
			// The inner call sees a non-null transaction, so it neither reloads nor commits; this
			// method commits.
			serviceResult = deductedHandlingChargeByPaymentCard(fromPaymentAccount, handlingCharge, handlingChargeRate, actionType, coreTransaction);
			
			coreTransaction.commit();
		
		}catch(Exception e){
			if(coreTransaction != null) {
				coreTransaction.rollback();
			}
			serviceResult.setMessage("paymentCardHandlingChargeForAddFunds operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("paymentCardHandlingChargeForAddFunds operation unsuccessfully!" + e.toString());
			e.printStackTrace();
			throw new TransactionException(e,serviceResult);
		} finally {
			if(coreTransaction != null) {
				coreTransaction.end();
			}
		}
		
		return serviceResult;
	}
	
	/**
	 * Takes handlingCharge from an account's balance and records it as a settled transaction to
	 * account 0 at rate 1, with a history row and consumption totals. A charge of zero or less
	 * returns a true result without writing anything. A balance below the charge returns a false
	 * result whose message is the key Payment.balance.insufficiency.
	 */
	public ServiceResult deductedHandlingChargeByPaymentCard(PaymentAccount fromPaymentAccount, BigDecimal handlingCharge,
			Float handlingChargeRate, String actionType, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		
		// Checked before any transaction exists, so these returns need no cleanup.
		if(fromPaymentAccount == null){
			serviceResult.setMessage("orgPaymentAccount is null!");
			serviceResult.setResult(false);
			logger.info("addFundsByPaymentCard :orgPaymentAccount is null!");
			return serviceResult;
		}
		
		if(actionType == null){
			serviceResult.setMessage("actionType is null!");
			serviceResult.setResult(false);
			logger.info("addFundsByPaymentCard :actionType is null!");
			return serviceResult;
		}
		
		boolean isLocalTransaction = true;
		
		try{
			if(coreTransaction !=null){
				isLocalTransaction = false;
			}else{
				isLocalTransaction = true;
			}
			// A local transaction reloads the account from the passed id. A joined one uses the
			// caller's copy, which addFundsByPaymentCard has just reloaded.
			if(isLocalTransaction)
			{
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
				
				//获取原充值卡账户
				fromPaymentAccount = paymentAccountDao.getPaymentAccount(fromPaymentAccount.getId(), coreTransaction.getConnection(),coreTransaction.isLock());
			}
			
			BigDecimal balanceBefore = fromPaymentAccount.getBalance();		//获取原充值卡账户以前的余额
			BigDecimal lockMoneyBefore = fromPaymentAccount.getLockMoney();		//获取原充值卡账户以前的锁定金额
			
			// The balance test comes first, so with a negative balance even a zero charge reports
			// insufficiency.
			if(BigDecimalUtil.compareTo(balanceBefore , handlingCharge)==-1){
				//如果余额小于手续费
				serviceResult.setMessage("Payment.balance.insufficiency");
				serviceResult.setResult(false);
				return serviceResult;
			} else {
				if(BigDecimalUtil.compareTo(handlingCharge, "0")<=0) {
					serviceResult.setMessage("paymentCardHandlingChargeForAddFunds operation unsuccessfully!");
					serviceResult.setResult(true);
					return serviceResult;
				}
			}
			
			// Only the balance changes; lock money is untouched.
			fromPaymentAccount.setBalance(BigDecimalUtil.subtract(balanceBefore, handlingCharge));
			
			
			paymentAccountDao.saveOrUpdatePaymentAccount(fromPaymentAccount, coreTransaction.getConnection());
			
			// The charge row: to account 0, rate 1, buyer and seller actual both equal to the
			// charge, refund 0.00 and TRANSACTION_DISABLED. It is therefore settled at once, and
			// later locks or refunds on it are refused.
			PaymentTransaction paymentTransaction = new PaymentTransaction();
			paymentTransaction.setActiontype(actionType);
			paymentTransaction.setFromaccount(fromPaymentAccount.getId());
			paymentTransaction.setToaccount(0L);
			paymentTransaction.setAmount(handlingCharge);
			paymentTransaction.setCoupon(BigDecimalUtil.newBigDecimal("0"));
			paymentTransaction.setExchangerate(1f);
			paymentTransaction.setHandlingchargerate(handlingChargeRate);
			paymentTransaction.setRepayhandlingchargerate(handlingChargeRate);
			paymentTransaction.setBuyercurrency(fromPaymentAccount.getCurrency());
			paymentTransaction.setBuyerActualAmount(handlingCharge);
			paymentTransaction.setSellercurrency(fromPaymentAccount.getCurrency());
			paymentTransaction.setSellerActualAmount(handlingCharge);
			paymentTransaction.setActiontime(new Date());
			paymentTransaction.setFinishTime(new Date());
			paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
			paymentTransaction.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
			paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
			// Adds the charge to the holder's consumption totals; with refund 0.00, the buyer
			// actual amount counts in full.
			updateUserMoneyStaticAccount(paymentTransaction,fromPaymentAccount,CONSUME_BUY,coreTransaction.getConnection(),coreTransaction.isLock());
			
			// Written with the sell-row helper, which stores amount less refund (here the charge
			// itself) with the balance before and after. getActionType receives no direction here;
			// it reads one only in branches that split buy from sell, and a paymentCard_money_
			// type reaches a branch that does not.
			generateSellPaymentHistory(paymentTransaction, getActionType(paymentTransaction.getActiontype(),null), fromPaymentAccount, balanceBefore,lockMoneyBefore,PaymentHistory.STATUS_COMPLETED, coreTransaction.getConnection(), coreTransaction.isLock());
			
			serviceResult.setMessage("paymentCardHandlingChargeForAddFunds operation successfully!");
			serviceResult.setResult(true);
			serviceResult.setTransactionId(paymentTransaction.getId());
			if(isLocalTransaction)
			{
				coreTransaction.commit();
			}
		
		}catch(Exception e){
			coreTransaction.rollback();
			serviceResult.setMessage("paymentCardHandlingChargeForAddFunds operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("paymentCardHandlingChargeForAddFunds operation unsuccessfully!" + e.toString());
			e.printStackTrace();

			if(!isLocalTransaction) {
				throw new TransactionException(e,serviceResult);
			}
			return serviceResult;
		} finally {
			if(isLocalTransaction) {
				if(coreTransaction != null) {
					coreTransaction.end();
				}
			}
		}
		
		return serviceResult;
	}
	
	/**
	 * Unlocked lookup on the shared connection.
	 */
	public ServiceResult getPaymentDepositTransactionByInvoiceId(String invoiceId) throws TransactionException{
		return getPaymentDepositTransactionByInvoiceId(invoiceId, null);
	}
	
	/**
	 * Looks up one deposit by invoice id. With a CoreTransaction it reads through that connection
	 * and lock flag; without one it reads the shared connection unlocked. A found row comes back
	 * in a one-element array and a missing one as a false result; errors are rethrown in both
	 * modes.
	 */
	public ServiceResult getPaymentDepositTransactionByInvoiceId(String invoiceId, CoreTransaction coreTransaction) throws TransactionException{
		ServiceResult serviceResult = new ServiceResult();
		if(invoiceId==null){
			serviceResult.setMessage("Parameter invoiceId is required!");
			serviceResult.setResult(false);
			return serviceResult;
		}
		try{
			PaymentDepositTransaction ppt[] = new PaymentDepositTransaction[1];
			Connection conn = null;
			boolean isLock = false;
			if(coreTransaction != null) {
				conn = coreTransaction.getConnection();
				isLock = coreTransaction.isLock();
			} else {
				conn = CommonDatabaseConnectionManager.getConnection();
			}
			// The lock flag stays false when no transaction is given.
			PaymentDepositTransaction paymentDepositTransaction = paymentDepositTransactionDao.getPaymentDepositTransactionByInvoiceId(invoiceId, conn, isLock);
			if(paymentDepositTransaction!=null){
				ppt[0] = paymentDepositTransaction;
				serviceResult.setMessage("Get payment deposit transaction operation successfully!");
				serviceResult.setResult(true);
				serviceResult.setPaymentDepositTransaction(ppt);
			}else{
				serviceResult.setMessage("Can't find deposit transaction record!");
				serviceResult.setResult(false);
			}
		}catch(Exception e){
			serviceResult.setMessage("Get payment deposit transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Get payment deposit transaction operation unsuccessfully!"+e.toString());
			e.printStackTrace();
			throw new TransactionException(e,serviceResult);
		}
		return serviceResult;
	}
	
	/***
	 * 管理后台查询帐户充值流水（分页）
	 */
	public ServiceResult getASPaymentDepositTransactionByAccountId(int start, int limit, Long accountId) {
		ServiceResult serviceResult = new ServiceResult();
		
		// The DAO result is a map holding the page under "list" and the full match count under
		// "totalCount". This method and the similar paged queries below return both, the count as
		// a string. There is no try block, so DAO errors reach the caller.
		Map<String, Object> rmap = paymentDepositTransactionDao.getASPaymentDepositTransactionByUserAccountId(start,limit,accountId,CommonDatabaseConnectionManager.getConnection());
		
		List<PaymentDepositTransaction> pdtList =	(List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction(pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		
		return serviceResult;
	}
	public ServiceResult getASPaymentDepositTransactionByAccountId(int start,
			int limit, Long accountId, Date startDate, Date endDate) {
		ServiceResult serviceResult = new ServiceResult();
		
		// Same paging contract with a date range added; the dates are handed to the DAO unchanged.
		Map<String, Object> rmap = paymentDepositTransactionDao.getASPaymentDepositTransactionByUserAccountId(start,limit,startDate,endDate,accountId,CommonDatabaseConnectionManager.getConnection());
		
		List<PaymentDepositTransaction> pdtList =	(List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction(pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		
		return serviceResult;
	}
	public ServiceResult getAdPaymentDepositTransactionByAccountIdAndCurrency(int start, int limit, Long accountId) {
		ServiceResult serviceResult = new ServiceResult();
		
		// Same map contract over the DAO's ad deposit query for one account.
		Map<String, Object> rmap = paymentDepositTransactionDao.getAdPaymentDepositTransactionByUserAccountId(start,limit,accountId,CommonDatabaseConnectionManager.getConnection());
		
		List<PaymentDepositTransaction> pdtList =	(List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction(pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		
		return serviceResult;
	}	
	public ServiceResult getPaymentDepositTransactionByAccountIdAndCurrency(int start, int limit, Long accountId,String currency) {
		ServiceResult serviceResult = new ServiceResult();
		
		// Filters by account and currency; an empty page still yields a true result and an empty
		// array.
		Map<String, Object> rmap = paymentDepositTransactionDao.getPaymentDepositTransactionByUserAccountIdAndCurrency(start,limit,accountId,currency,CommonDatabaseConnectionManager.getConnection());
		
		List<PaymentDepositTransaction> pdtList =	(List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction(pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		
		return serviceResult;
	}
	
	/**
	 * 根据accountId查看充值流水
	 */
	public ServiceResult getPaymentDepositTransactionByAccountId(int start,int limit,Long accountId) {
		// Reads on the shared connection without locking.
		return getPaymentDepositTransactionByAccountId(start, limit, accountId, null);
	}

	/**
	 * With a CoreTransaction, the page is read through its connection and lock flag, so it sees
	 * that transaction's uncommitted writes. Without one, the shared connection is used unlocked.
	 */
	public ServiceResult getPaymentDepositTransactionByAccountId(int start, int limit,Long accountId,CoreTransaction coreTransaction) {
		ServiceResult serviceResult = new ServiceResult();
		Connection conn = null;
		boolean isLock;
		if(coreTransaction != null) {
			conn = coreTransaction.getConnection();
			isLock = coreTransaction.isLock();
		} else {
			conn = CommonDatabaseConnectionManager.getConnection();
			isLock = false;
		}
		Map<String, Object> rmap = paymentDepositTransactionDao.getPaymentDepositTransactionByUserAccountId(start, limit, accountId, conn, isLock);
		List<PaymentDepositTransaction> pdtList = (List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction(pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		return serviceResult;
	}
	
	/**
	 * Unlike the other deposit pages, an empty list is a false result with a null array, and
	 * errors are logged and returned rather than thrown.
	 */
	@Override
	public ServiceResult getPaymentDepositTransactions(int start,int limit)
			throws Exception {
		ServiceResult serviceResult = new ServiceResult();
		try{
			Map result = paymentDepositTransactionDao.getPaymentDepositTransaction(start, limit, CommonDatabaseConnectionManager.getConnection());
			List<PaymentDepositTransaction> retList =(List<PaymentDepositTransaction>) result.get("list");
			if (retList == null || retList.size() == 0) {
				serviceResult.setMessage("Not found any valid payment deposit transactions!");
				serviceResult.setResult(false);
				serviceResult.setPaymentDepositTransaction(null);
			} else {
				PaymentDepositTransaction[] pd = retList.toArray(new PaymentDepositTransaction[retList.size()]);
				serviceResult.setMessage("Get payment deposit transaction operation successful!");
				serviceResult.setResult(true);
				serviceResult.setTotal(String.valueOf(result.get("totalCount")));
				serviceResult.setPaymentDepositTransaction(pd);
			}
		}catch (Exception e) {
			serviceResult.setMessage("Get payment deposit transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Get payment deposit transaction operation unsuccessfully!"+e.toString());
			e.printStackTrace();
		}
		return serviceResult;
	}
	
	@Override
	public ServiceResult savePaymentShareCommisionTransaction(PaymentShareCommisionTransaction paymentShareCommisionTransaction) throws TransactionException{
		// Local form; the commission row, credit and history commit together.
		return savePaymentShareCommisionTransaction(paymentShareCommisionTransaction, null);
	}
	
	/**
	 * Pays a commission on an existing trade. The commission is the trade amount times its
	 * handling-charge rate times the share rate, e.g. 200 × 0.1 × 0.3 = 6. Only a positive
	 * commission credits the recipient's account and writes a history row; a zero one still
	 * succeeds. The result's locked money carries the commission.
	 */
	public ServiceResult savePaymentShareCommisionTransaction(PaymentShareCommisionTransaction paymentShareCommisionTransaction,CoreTransaction coreTransaction) throws TransactionException{
		ServiceResult serviceResult = new ServiceResult();
		boolean isLocalTransaction = true;
		try{
			if(coreTransaction!=null){
				isLocalTransaction = false;
			}else{
				isLocalTransaction = true;
			}
			if(isLocalTransaction){
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			paymentShareCommisionTransaction.setActiontime(new Date());
			// The commission row is saved before the trade is read, so it exists in this
			// transaction even when the trade turns out to be missing and the method returns
			// false.
			paymentShareCommisionTransactionDao.saveOrUpdatePaymentShareCommisionTransaction(paymentShareCommisionTransaction, coreTransaction.getConnection());
			PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(paymentShareCommisionTransaction.getTradeTransactionId(), coreTransaction.getConnection(),coreTransaction.isLock());
			//维护PaymentAccount.
			if(paymentTransaction==null){
				serviceResult.setMessage("paymentTransaction is null!");
				serviceResult.setResult(false);
				logger.info("savePaymentShareCommisionTransaction :paymentTransaction is null!");
				return serviceResult;
			}
			Long accountId = paymentShareCommisionTransaction.getAccountId();
			String currency = paymentTransaction.getSellercurrency();
			// Chosen by holder id and the trade's seller currency, so the commission is paid in
			// the currency the trade was settled in.
			PaymentAccount paymentAccount = paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(accountId, currency, coreTransaction.getConnection(),coreTransaction.isLock());
			BigDecimal amount = paymentTransaction.getAmount();
			// A null handling-charge rate counts as 0, which makes the commission 0 and skips the
			// credit.
			float handlingchargerate = paymentTransaction.getHandlingchargerate() != null ? paymentTransaction.getHandlingchargerate() : 0;
			float share_rate = paymentShareCommisionTransaction.getShareRate();
			BigDecimal money = BigDecimalUtil.multiply(BigDecimalUtil.multiply(amount, handlingchargerate),share_rate);
			// Only a commission above 0 moves money or writes history.
			if(BigDecimalUtil.compareTo(money, "0")==1){
				paymentAccount.setBalance(BigDecimalUtil.add(paymentAccount.getBalance(), money));
				paymentAccountDao.saveOrUpdatePaymentAccount(paymentAccount, coreTransaction.getConnection());
				//生成历史流水数据.
				generatePaymentHistory(paymentShareCommisionTransaction, PaymentHistory.ACTIONTYPE_SHARE_COMMISION, paymentAccount, coreTransaction.getConnection(),coreTransaction.isLock());
			}
			// The commission, 0 included, is reported through the result's locked-money field.
			serviceResult.setLockedMoney(money);
			serviceResult.setMessage("Save share commision transaction operation successfully!");
			serviceResult.setResult(true);
			if(isLocalTransaction){
				coreTransaction.commit();
			}
		} catch (Exception e) {
			// No return here: the false result falls through to the end, and a joined caller gets
			// the error rethrown instead.
			coreTransaction.rollback();
			serviceResult.setMessage("Save share commision transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("savePaymentShareCommisionTransaction :Save share commision transaction operation unsuccessfully! message="+e.getMessage());
			e.printStackTrace();
			if (!isLocalTransaction) {
				throw new TransactionException(e, serviceResult);
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}
		return serviceResult;
	}

	/**
	 * Builds an invoice number from the current date and the row id plus one: two-digit year,
	 * month and day, then that number padded to nine digits or cut to its last nine. For id 41 the
	 * tail is 000000042. Payment type "05" keeps only the last four digits, 0042. If that invoice
	 * id is already taken, a random number from 1000 to 9999 replaces them.
	 */
	private String getInvoiceID(PaymentDepositTransaction paymentDepositTransaction) {
		//sn = 年yy+两位月份+两位日+9位递增的号码 YYMMDD000000000
		Long MaxId = paymentDepositTransaction.getId() + 1;
		String ys = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		String ms = String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1);
		String ds = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
		// Month and day get a leading zero, so the date part is always six digits.
		if (ms.length() == 1)
			ms = "0" + ms;
		if (ds.length() == 1)
			ds = "0" + ds;
		String maxId_Str = String.valueOf(MaxId);
		int idLen = maxId_Str.length();
		String idstr = "";
		if (idLen >= 9) {
			idstr = StringUtil.right(maxId_Str, 9);
		} else {
			idstr = StringUtil.repeat("0", (9 - idLen)) + maxId_Str;
		}
		String invoiceId = StringUtil.right(ys,2) + ms + ds + idstr;
		if (paymentDepositTransaction.getPayment_type().equals("05")) {
			invoiceId = StringUtil.right(ys,2) + ms + ds + StringUtil.right(idstr,4);
			// Read on the shared connection, outside the caller's transaction.
			PaymentDepositTransaction PDTransaction = paymentDepositTransactionDao.getPaymentDepositTransactionByInvoiceId(invoiceId, CommonDatabaseConnectionManager.getConnection());
			if (PDTransaction != null) {
				invoiceId = StringUtil.right(ys,2)+ ms + ds + String.valueOf((int) (Math.random() * 9000 + 1000));
			}
		}
		return invoiceId;
	}
	
	/**
	 * Paged list of transactions the DAO selects for checking within an action-time range. It uses
	 * the same list and totalCount map as the other pages, with no error handling.
	 */
	@Override
	public ServiceResult getPaymentTransactionNeedToBeChecked(int start,int limit,Date beginActiontime,Date endActiontime) {
		ServiceResult serviceResult = new ServiceResult();
		Map<String, Object> rmap = paymentTransactionDao.getPaymentTransactionNeedToBeChecked(start,limit,beginActiontime,endActiontime, CommonDatabaseConnectionManager.getConnection());
		List<PaymentTransaction> ptList = (List<PaymentTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentTransaction(ptList.toArray(new PaymentTransaction[ptList.size()]));
		return serviceResult;
	}
	
	/**
	 * A flow id is six date digits from the action time, then the action type padded with zeros to
	 * six characters (or 000000 when longer), then the transaction id cut or padded to six digits,
	 * plus phCount when above 0. For an action type of 12, transaction 1234567 and count 2, the
	 * tail is 0000122345672.
	 */
	private String generateFlowId(PaymentHistory ph, int phCount){
		String actionTimeStr = null;
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyMMdd"); 
		actionTimeStr = formatter.format(ph.getActiontime());
		
		String actionTypeStr = null;
		String actionType = ph.getActiontype();
		if(actionType.length() <= 6){
			actionTypeStr = StringUtil.repeat("0", 6 - actionType.length()) + actionType;
		} else {
			actionTypeStr = "000000";
		}
		
		String transactionIdStr = null;
		String transactionId = ph.getTransactionid().toString();
		if(transactionId.length() >= 6){
			transactionIdStr = StringUtil.right(transactionId, 6);
		} else {
			transactionIdStr = StringUtil.repeat("0", 6 - transactionId.length()) + transactionId;
		}
		
		StringBuffer flowId = new StringBuffer();
		// Segments are joined without separators. The suffix, when present, is the decimal count
		// with no padding, so counts 1 and 12 give ids of different lengths.
		flowId.append(actionTimeStr);
		flowId.append(actionTypeStr);
		flowId.append(transactionIdStr);
		if(phCount>0){
			flowId.append(phCount);
		}
		return flowId.toString();
	}
	
	/*
	 * 生成买方历史流水数据.
	 */
	private void generateBuyPaymentHistory(PaymentTransaction paymentTransaction, String actionType, PaymentAccount paymentAccount, BigDecimal orginalBalance, BigDecimal lockMoneyBefore, String status, Connection conn,boolean isLock) {
		// Looks up the history row for this transaction and action type and updates it if found,
		// so repeated locks keep one buy row. Fields are copied from the transaction and the
		// account, which must already hold the after-lock balance; before-balance and before-lock
		// come from the caller.
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentTransaction.getId().longValue(), actionType, conn,isLock);
		if(ph==null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(paymentTransaction.getActiontime());
		ph.setAmount(paymentTransaction.getAmount());
		ph.setRefund(paymentTransaction.getRefund());
		ph.setCoupon(paymentTransaction.getCoupon());
		ph.setBuyercurrency(paymentTransaction.getBuyercurrency());
		ph.setEnabled(1);
		ph.setExchangefee(paymentTransaction.getExchangefee());
		ph.setExchangerate(paymentTransaction.getExchangerate());
		ph.setFromaccount(paymentTransaction.getFromaccount());
		// Null seller and buyer actual amounts are stored as 0, as can happen for a transaction
		// begun without a seller account.
		BigDecimal sellerActualAmount = paymentTransaction.getSellerActualAmount() != null ? paymentTransaction.getSellerActualAmount() : BigDecimalUtil.newBigDecimal("0");
		ph.setSellerActualAmount(sellerActualAmount);
		BigDecimal buyerActualAmount = paymentTransaction.getBuyerActualAmount() != null ? paymentTransaction.getBuyerActualAmount() : BigDecimalUtil.newBigDecimal("0");
		ph.setBuyerActualAmount(buyerActualAmount);
		ph.setSellercurrency(paymentTransaction.getSellercurrency());
		ph.setStatus(status);
		ph.setToaccount(paymentTransaction.getToaccount());
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setCurrency(paymentTransaction.getBuyercurrency());
		ph.setBalance(paymentAccount.getBalance());
		ph.setBalance_before(orginalBalance);
		ph.setLockMoneyBefore(lockMoneyBefore);
		ph.setHandlingchargerate(paymentTransaction.getHandlingchargerate() != null ? paymentTransaction.getHandlingchargerate() : 0);
		// For the org-authorization action type, the whole amount is recorded as handling charge;
		// otherwise the transaction's charge is used, or 0 when unset.
		if(actionType.equals(PaymentHistory.ACTIONTYPE_ORGAUTHORIZATION)){
			ph.setHandlingcharge(ph.getAmount());
		} else {
			ph.setHandlingcharge(paymentTransaction.getHandlingcharge() != null ? paymentTransaction.getHandlingcharge() : BigDecimalUtil.newBigDecimal("0"));
		}
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph, 0));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		// Only completed or refunded rows get a finish time; a locked row has none until it is
		// closed.
		if(PaymentHistory.STATUS_COMPLETED.equals(status) || PaymentHistory.STATUS_REFUNDED.equals(status)){
			ph.setFinishTime(new Date());
		}
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
	/*
	 * 生成卖方历史流水数据.
	 */
	private void generateSellPaymentHistory(PaymentTransaction paymentTransaction, String actionType, PaymentAccount paymentAccount, BigDecimal orginalBalance, BigDecimal lockMoneyBefore, String status, Connection conn,boolean isLock) {
		// Same reuse-or-create rule as the buy row, keyed on the sell action type. The amount is
		// net of refund (120 with 20 refunded is stored as 100), and the row's own refund is 0.00,
		// while the buyer's rows carry the refund.
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentTransaction.getId().longValue(), actionType, conn,isLock);
		if(ph==null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(paymentTransaction.getActiontime());
		ph.setAmount(BigDecimalUtil.subtract(paymentTransaction.getAmount(), paymentTransaction.getRefund()));
		ph.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
		ph.setCoupon(paymentTransaction.getCoupon());
		ph.setBuyercurrency(paymentTransaction.getBuyercurrency());
		ph.setEnabled(1);
		ph.setExchangefee(paymentTransaction.getExchangefee());
		ph.setExchangerate(paymentTransaction.getExchangerate());
		ph.setFromaccount(paymentTransaction.getFromaccount());
		BigDecimal sellerActualAmount = paymentTransaction.getSellerActualAmount() != null ? paymentTransaction.getSellerActualAmount() : BigDecimalUtil.newBigDecimal("0");
		ph.setSellerActualAmount(sellerActualAmount);
		BigDecimal buyerActualAmount = paymentTransaction.getBuyerActualAmount() != null ? paymentTransaction.getBuyerActualAmount() : BigDecimalUtil.newBigDecimal("0");
		ph.setBuyerActualAmount(buyerActualAmount);
		ph.setSellercurrency(paymentTransaction.getSellercurrency());
		ph.setStatus(status);
		ph.setToaccount(paymentTransaction.getToaccount());
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setCurrency(paymentTransaction.getBuyercurrency());
		ph.setBalance(paymentAccount.getBalance());
		ph.setBalance_before(orginalBalance);
		ph.setLockMoneyBefore(lockMoneyBefore);
		ph.setHandlingchargerate(paymentTransaction.getHandlingchargerate() != null ? paymentTransaction.getHandlingchargerate() : 0);
		if(actionType.equals(PaymentHistory.ACTIONTYPE_ORGAUTHORIZATION)){
			ph.setHandlingcharge(ph.getAmount());
		} else {
			ph.setHandlingcharge(paymentTransaction.getHandlingcharge() != null ? paymentTransaction.getHandlingcharge() : BigDecimalUtil.newBigDecimal("0"));
		}
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph, 0));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		if(PaymentHistory.STATUS_COMPLETED.equals(status) || PaymentHistory.STATUS_REFUNDED.equals(status)){
			ph.setFinishTime(new Date());
		}
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
	/*
	 * 生成部分支付的流水数据.
	 */
	private void generatePaymentHistoryForPartPayment(PaymentTransaction paymentTransaction, String actionType, PaymentAccount paymentAccount, 
			BigDecimal orginalBalance, BigDecimal lockMoneyBefore, String status, BigDecimal amount, BigDecimal handlingcharge, Connection conn,boolean isLock) {
		// Always creates a new row. The count of existing rows with this transaction and action
		// type, plus one, goes into the flow id, so with two earlier part rows the new one ends in
		// 3.
		int phCount = paymentHistoryDao.getPaymentHistoryCountByTransactionidAndActionType(paymentTransaction.getId(), actionType, conn,isLock) + 1;
		PaymentHistory ph = new PaymentHistory();
		ph.setCreateTime(new Date());
		ph.setActiontime(paymentTransaction.getActiontime());
		ph.setAmount(amount);
		ph.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph.setBuyercurrency(paymentTransaction.getBuyercurrency());
		ph.setEnabled(1);
		ph.setExchangefee(paymentTransaction.getExchangefee());
		ph.setExchangerate(paymentTransaction.getExchangerate());
		ph.setFromaccount(paymentTransaction.getFromaccount());
		ph.setBuyerActualAmount(amount);
		ph.setSellercurrency(paymentTransaction.getSellercurrency());
		ph.setStatus(status);
		ph.setToaccount(paymentTransaction.getToaccount());
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setCurrency(paymentTransaction.getBuyercurrency());
		ph.setBalance(paymentAccount.getBalance());
		ph.setBalance_before(orginalBalance);
		ph.setLockMoneyBefore(lockMoneyBefore);
		ph.setHandlingchargerate(paymentTransaction.getHandlingchargerate() != null ? paymentTransaction.getHandlingchargerate() : 0);
		ph.setHandlingcharge(handlingcharge);
		// The seller actual amount is the part less its handling charge, e.g. 50 less 2.5 is 47.5,
		// on both the buyer row and the seller row.
		BigDecimal sellerActualAmount = BigDecimalUtil.subtract(amount, ph.getHandlingcharge());
		ph.setSellerActualAmount(sellerActualAmount);
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph, phCount));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		if(PaymentHistory.STATUS_COMPLETED.equals(status) || PaymentHistory.STATUS_REFUNDED.equals(status)){
			ph.setFinishTime(new Date());
		}
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
	/*
	 * 更新部分支付的流水数据.
	 */
	private void updateBuyPaymentHistoryForPartPayment(PaymentTransaction paymentTransaction, String actionType, String status, Connection conn,boolean isLock) {
		// Finds the buy row not yet completed and sets its status and finish time. It uses the row
		// directly, so a missing row throws and rolls back the caller's transaction.
		PaymentHistory ph = paymentHistoryDao.getUncompletedPaymentHistoryByTransactionidAndActionType(paymentTransaction.getId(), actionType, conn,isLock);
		ph.setStatus(status);
		ph.setFinishTime(new Date());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}

	private void generateRefundPaymentHistory(PaymentTransaction paymentTransaction,String actionType,PaymentAccount paymentAccount,BigDecimal orginalBalance,BigDecimal lockMoneyBefore,String status,BigDecimal amount,Connection conn,boolean isLock){
		//获取该条退款操作在该交易下退款的次数。
		int phCount = paymentHistoryDao.getPaymentHistoryCountByTransactionidAndActionType(paymentTransaction.getId(),actionType,conn,isLock)+1;
		// Always a new row, numbered by its count among earlier rows of this action type for the
		// transaction, so successive refunds get distinct flow ids. Amount and buyer actual amount
		// are the unconverted refund; handling charge and seller amount are 0.00.
		PaymentHistory ph = new PaymentHistory();
		ph.setCreateTime(new Date());
		ph.setActiontime(paymentTransaction.getActiontime());
		ph.setAmount(amount);//申请退款的金额（正数）
		ph.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0.00"));//优惠券
		ph.setBuyercurrency(paymentTransaction.getBuyercurrency());
		ph.setEnabled(1);
		ph.setExchangefee(paymentTransaction.getExchangefee());
		ph.setExchangerate(paymentTransaction.getExchangerate());
		ph.setFromaccount(paymentTransaction.getFromaccount());
		ph.setBuyerActualAmount(amount);//买家的金额（正数）
		ph.setSellercurrency(paymentTransaction.getSellercurrency());
		ph.setStatus(status);
		ph.setToaccount(paymentTransaction.getToaccount());
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setCurrency(paymentTransaction.getBuyercurrency());
		ph.setBalance(paymentAccount.getBalance());//余额（后）
		ph.setBalance_before(orginalBalance);//余额（前）
		ph.setLockMoneyBefore(lockMoneyBefore);//冻结金额（前）
		ph.setHandlingchargerate(paymentTransaction.getHandlingchargerate() != null?paymentTransaction.getHandlingchargerate().floatValue():0);
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0.00"));
		ph.setSellerActualAmount(BigDecimalUtil.newBigDecimal("0.00"));//卖家的金额
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph,phCount));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		if(PaymentHistory.STATUS_COMPLETED.equals(status) || PaymentHistory.STATUS_REFUNDED.equals(status))
			ph.setFinishTime(new Date());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
	private void updateBuyPaymentHistory(PaymentTransaction paymentTransaction, PaymentAccount paymentAccount,
			String actionType, String status, Connection conn, boolean isLock) {
		//查找未完成的购买操作流水。
		PaymentHistory paymentHistory  = paymentHistoryDao.getUncompletedPaymentHistoryByTransactionidAndActionType(paymentTransaction.getId(), actionType,conn,isLock);
		// With no uncompleted buy row, a new one is built from the transaction. Because there is
		// no earlier snapshot, its before-balance equals its current balance and its before-lock
		// is the current lock money.
		if(paymentHistory == null){
			paymentHistory = new PaymentHistory();
			paymentHistory.setCreateTime(new Date());
			paymentHistory.setActiontime(paymentTransaction.getActiontime());
			paymentHistory.setAmount(paymentTransaction.getAmount());
			paymentHistory.setBuyercurrency(paymentTransaction.getBuyercurrency());
			paymentHistory.setEnabled(1);
			paymentHistory.setExchangefee(paymentTransaction.getExchangefee());
			paymentHistory.setExchangerate(paymentTransaction.getExchangerate());
			paymentHistory.setFromaccount(paymentTransaction.getFromaccount());
			BigDecimal buyerActualAmount = paymentTransaction.getBuyerActualAmount()==null?BigDecimalUtil.newBigDecimal("0"):paymentTransaction.getBuyerActualAmount();
			paymentHistory.setBuyerActualAmount(buyerActualAmount);
			paymentHistory.setSellercurrency(paymentTransaction.getSellercurrency());
			paymentHistory.setToaccount(paymentTransaction.getToaccount());
			paymentHistory.setTransactionid(paymentTransaction.getId());
			paymentHistory.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
			paymentHistory.setAccount(paymentAccount.getAccountHolder());
			paymentHistory.setCurrency(paymentTransaction.getBuyercurrency());
			paymentHistory.setBalance(paymentAccount.getBalance());
			paymentHistory.setBalance_before(paymentAccount.getBalance());
			paymentHistory.setLockMoneyBefore(paymentAccount.getLockMoney());
			paymentHistory.setActiontype(actionType);
			paymentHistory.setFlowid(generateFlowId(paymentHistory,0));
			paymentHistory.setPaymentSource(paymentTransaction.getPaymentSource());
		}
		// These fields are refreshed on found and new rows alike, so a closed row shows the
		// settled seller amount, the charge and the total refund.
		BigDecimal sellerActualAmount = paymentTransaction.getSellerActualAmount() == null?BigDecimalUtil.newBigDecimal("0"):paymentTransaction.getSellerActualAmount();
		paymentHistory.setSellerActualAmount(sellerActualAmount);
		paymentHistory.setHandlingchargerate(paymentTransaction.getHandlingchargerate() != null?paymentTransaction.getHandlingchargerate().floatValue():0);
		if(actionType.equals(PaymentHistory.ACTIONTYPE_ORGAUTHORIZATION)){
			paymentHistory.setHandlingcharge(paymentHistory.getAmount());
		}
		else{
			paymentHistory.setHandlingcharge(paymentTransaction.getHandlingcharge() == null?BigDecimalUtil.newBigDecimal("0"):paymentTransaction.getHandlingcharge());
		}
		if(PaymentHistory.STATUS_COMPLETED.equals(status) || PaymentHistory.STATUS_REFUNDED.equals(status))
			paymentHistory.setFinishTime(new Date());
		paymentHistory.setStatus(status);
		paymentHistory.setRefund(paymentTransaction.getRefund());//填写退款总额
		paymentHistoryDao.saveOrUpdatePaymentHistory(paymentHistory,conn);
	}

	/**
	 * Builds or refreshes a completed row for a handling-charge repayment. The amount is both the
	 * buyer and the seller actual amount, charge and rate are 0, and the counterpart account is 0.
	 * It is keyed like the buy rows, so a second call for one transaction overwrites the first.
	 */
	private void generatePaymentHistoryForRepayHandlingcharge(PaymentTransaction paymentTransaction,PaymentAccount paymentAccount,BigDecimal orginalBalance,BigDecimal lockMoneyBefore,BigDecimal repayHandlingcharge,Connection conn,boolean isLock) {
		String actionType = PaymentHistory.ACTIONTYPE_REPAYHANDLINGCHARGE;
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentTransaction.getId(), actionType,conn,isLock);
		if(ph == null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(paymentTransaction.getActiontime());
		ph.setAmount(repayHandlingcharge);
		ph.setBuyercurrency(paymentTransaction.getBuyercurrency());
		ph.setEnabled(1);
		ph.setExchangefee(paymentTransaction.getExchangefee());//汇率手续费
		ph.setExchangerate(paymentTransaction.getExchangerate());//汇率
		ph.setFromaccount(paymentAccount.getId());
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingchargerate(0f);
		ph.setSellerActualAmount(repayHandlingcharge);
		ph.setBuyerActualAmount(repayHandlingcharge);
		ph.setSellercurrency(paymentTransaction.getSellercurrency());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);
		ph.setFinishTime(new Date());
		ph.setToaccount(Long.valueOf(0));
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setCurrency(paymentTransaction.getBuyercurrency());//账号的币种
		ph.setBalance(paymentAccount.getBalance());//余额（后）
		ph.setBalance_before(orginalBalance);//余额（前）
		ph.setLockMoneyBefore(lockMoneyBefore);//冻结金额（前）
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph,0));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}

	
	/**
	 * Deposit history, looked up by deposit id and action type and reused if found. The
	 * before-balance is worked back from the saved balance: the amount is added for payment status
	 * Withdraw and subtracted otherwise, so a balance of 160 after a deposit of 60 gives 100
	 * before. Only the non-withdraw case sets the receiving account.
	 */
	private void generatePaymentHistory(PaymentDepositTransaction paymentDepositTransaction, String actionType, PaymentAccount paymentAccount, Connection conn, boolean isLock) {
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentDepositTransaction.getId(), actionType,conn,isLock);
		if(ph == null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(new Date());
		ph.setAmount(paymentDepositTransaction.getPaymentamount());
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		BigDecimal addAmount = paymentDepositTransaction.getPaymentamount();
		// Same gate as the balance deduction: the row records the fixed charge, and its seller
		// actual amount is the deposit less the charge, e.g. 30 becomes 29.5.
		if ((paymentDepositTransaction.getPayment_type().equals("03") || paymentDepositTransaction.getPayment_type().equals("03R")) 
				&& BigDecimalUtil.compareTo(addAmount, ICBC_HANDLINGCHARGE_GATE) == -1) {
			ph.setHandlingcharge(ICBC_HANDLINGCHARGE);//充值时相应的手续费，当为工行卡充值、并且充值金额<50时，收取0.5元
			addAmount = BigDecimalUtil.subtract(addAmount, ICBC_HANDLINGCHARGE);
		} else {
			ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));//充值时相应的手续费，全额到账，为0
		}
		ph.setHandlingchargerate(0f);
		ph.setBuyercurrency(paymentDepositTransaction.getPaymentcurrency());
		ph.setBuyerActualAmount(BigDecimalUtil.newBigDecimal("0"));
		ph.setSellerActualAmount(addAmount);//充值时应该到账的金额(后)
		ph.setEnabled(1);
		ph.setExchangefee(BigDecimalUtil.newBigDecimal("0"));//汇率手续费
		ph.setExchangerate(0f);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setFromaccount(paymentAccount.getId());
		ph.setCurrency(paymentAccount.getCurrency());//币种
		ph.setBalance(paymentAccount.getBalance());//余额（后）
		if(paymentDepositTransaction.getPayment_status().equals("Withdraw")){
			ph.setBalance_before(BigDecimalUtil.add(paymentAccount.getBalance(), paymentDepositTransaction.getPaymentamount()));//余额(前)
			ph.setLockMoneyBefore(paymentAccount.getLockMoney());//冻结金额（前）
		} else {
			ph.setBalance_before(BigDecimalUtil.subtract(paymentAccount.getBalance(), paymentDepositTransaction.getPaymentamount()));//余额(前)
			ph.setLockMoneyBefore(paymentAccount.getLockMoney());//冻结金额（前）
			ph.setToaccount(paymentAccount.getId());
		}
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);//操作成功
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentDepositTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_DEPOSIT);
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph,0));
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
	/**
	 * The type is taken from toType, and an unknown toType keeps the passed value. The lookup and
	 * the stored row both use that type.
	 */
	private void generatePaymentHistory(PaymentShareCommisionTransaction paymentShareCommisionTransaction, String actionType, PaymentAccount paymentAccount, Connection conn, boolean isLock) {
		if(paymentShareCommisionTransaction.getToType().equalsIgnoreCase("inviter")){
			actionType = PaymentHistory.ACTIONTYPE_SHARE_COMMISION_INVITE;
		}else if(paymentShareCommisionTransaction.getToType().equalsIgnoreCase("agency")){
			actionType = PaymentHistory.ACTIONTYPE_SHARE_COMMISION_AGENCY;
		}else if(paymentShareCommisionTransaction.getToType().equalsIgnoreCase("customer_service")){
			actionType = PaymentHistory.ACTIONTYPE_SHARE_COMMISION_CUSTOMERSERVICE;
		}else if(paymentShareCommisionTransaction.getToType().equalsIgnoreCase("sales")){
			actionType = PaymentHistory.ACTIONTYPE_SHARE_COMMISION_SALES;
		}
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentShareCommisionTransaction.getId(), actionType,conn,isLock);
		if(ph == null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(new Date());
		// The trade is reread to recompute the commission exactly as
		// savePaymentShareCommisionTransaction did. That caller has already credited the account,
		// so the before-balance is the balance less the commission.
		PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(paymentShareCommisionTransaction.getTradeTransactionId(), conn, isLock);
		String currency = paymentTransaction.getSellercurrency();
		BigDecimal amount = paymentTransaction.getAmount();
		// A null rate counts as 0, as in the other history rows.
		float handlingchargerate = paymentTransaction.getHandlingchargerate() != null ? paymentTransaction.getHandlingchargerate() : 0;
		float share_rate = paymentShareCommisionTransaction.getShareRate();
		//分成金额 = 交易金额 × 手续费率 × 分成比例
		BigDecimal money = BigDecimalUtil.multiply(BigDecimalUtil.multiply(amount,handlingchargerate),share_rate);
		ph.setAmount(money);
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph.setBuyercurrency(currency);
		ph.setSellercurrency(currency);
		ph.setBuyerActualAmount(money);
		ph.setSellerActualAmount(money);
		ph.setEnabled(1);
		ph.setExchangefee(BigDecimalUtil.newBigDecimal("0"));//汇率手续费
		ph.setExchangerate(0f);
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));//手续费为0
		ph.setHandlingchargerate(0f);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setCurrency(paymentAccount.getCurrency());//币种
		ph.setBalance(paymentAccount.getBalance());//余额（后）
		ph.setBalance_before(BigDecimalUtil.subtract(paymentAccount.getBalance(), money));//余额(前)
		ph.setLockMoneyBefore(paymentAccount.getLockMoney());//冻结金额（前）
		ph.setToaccount(paymentAccount.getId());
		// The row runs from the trade's seller account to the recipient's account.
		ph.setFromaccount(paymentTransaction.getToaccount());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);//操作成功
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentShareCommisionTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_SHARE_COMMISION);
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph,0));
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}

	private void generatePaymentHistory(PaymentInviteBonusTransaction paymentInviteBonusTransaction, String actionType, PaymentAccount paymentAccount,String paymentSource, Connection conn, boolean isLock) {
		// Invite-bonus history, reused by bonus id and action type. The caller has already
		// credited the bonus, so the before-balance is the balance less the bonus: 110 after a
		// bonus of 10 gives 100. Buyer and seller actual amounts are stored as 0.
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentInviteBonusTransaction.getId(), actionType,conn,isLock);
		if(ph == null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(new Date());
		ph.setAmount(paymentInviteBonusTransaction.getBonus());
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph.setBuyercurrency(paymentInviteBonusTransaction.getCurrency());
		ph.setBuyerActualAmount(BigDecimalUtil.newBigDecimal("0"));
		ph.setSellerActualAmount(BigDecimalUtil.newBigDecimal("0"));
		ph.setEnabled(1);
		ph.setExchangefee(BigDecimalUtil.newBigDecimal("0"));//汇率手续费
		ph.setExchangerate(0f);
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));//手续费为0
		ph.setHandlingchargerate(0f);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setFromaccount(paymentAccount.getId());
		ph.setCurrency(paymentAccount.getCurrency());//币种
		ph.setBalance(paymentAccount.getBalance());//余额（后）
		ph.setBalance_before(BigDecimalUtil.subtract(paymentAccount.getBalance(), paymentInviteBonusTransaction.getBonus()));//余额(前)
		ph.setLockMoneyBefore(paymentAccount.getLockMoney());//冻结金额（前）
		ph.setToaccount(paymentAccount.getId());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);//操作成功
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentInviteBonusTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_INVITE_BONUS);
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph,0));
		ph.setPaymentSource(paymentSource);
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
	/**
	 * Writes two new rows for a transfer, both after the balances were changed: an outgoing one
	 * for the sender and an incoming one for the receiver. Before-balances are worked back: the
	 * sender's is its balance plus the amount and the receiver's its balance less the amount, so
	 * sending 50 from 200 records 200 before and 150 after.
	 */
	private void generatePaymentHistory(PaymentTransaction paymentTransaction, PaymentAccount fromAccount, PaymentAccount toAccount, Connection conn) {
		PaymentHistory ph = new PaymentHistory();
		ph.setCreateTime(new Date());
		ph.setActiontime(new Date());
		ph.setAmount(paymentTransaction.getAmount());
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingchargerate(0f);
		ph.setEnabled(1);
		ph.setExchangefee(BigDecimalUtil.newBigDecimal("0"));//汇率手续费
		ph.setExchangerate(0f);
		ph.setAccount(fromAccount.getAccountHolder());
		ph.setToaccount(toAccount.getId());
		ph.setFromaccount(fromAccount.getId());
		ph.setBuyercurrency(fromAccount.getCurrency());//币种
		ph.setSellercurrency(toAccount.getCurrency());//币种
		ph.setCurrency(fromAccount.getCurrency());//账号的币种
		ph.setBalance(fromAccount.getBalance());//余额（后）
		ph.setBalance_before(BigDecimalUtil.add(fromAccount.getBalance(), paymentTransaction.getAmount()));//余额(前)
		ph.setLockMoneyBefore(fromAccount.getLockMoney());//冻结金额（前）
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);//操作成功
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setActiontype(PaymentHistory.ACTIONTYPE_CASHTRANSFEROUT);//转账支出
		ph.setFlowid(generateFlowId(ph,0));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);

		// The incoming row is written for the receiving holder, with the same transaction id and
		// amount as the outgoing row.
		PaymentHistory ph2 = new PaymentHistory();
		ph2.setCreateTime(new Date());
		ph2.setActiontime(new Date());
		ph2.setAmount(paymentTransaction.getAmount());
		ph2.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph2.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
		ph2.setHandlingchargerate(0f);
		ph2.setEnabled(1);
		ph2.setExchangefee(BigDecimalUtil.newBigDecimal("0"));//汇率手续费
		ph2.setExchangerate(0f);
		ph2.setAccount(toAccount.getAccountHolder());
		ph2.setToaccount(toAccount.getId());
		ph2.setFromaccount(fromAccount.getId());
		ph2.setBuyercurrency(fromAccount.getCurrency());//币种
		ph2.setSellercurrency(toAccount.getCurrency());//币种
		ph2.setCurrency(toAccount.getCurrency());//账号的币种
		ph2.setBalance(toAccount.getBalance());//余额（后）
		ph2.setBalance_before(BigDecimalUtil.subtract(toAccount.getBalance(), paymentTransaction.getAmount()));//余额(前)
		ph2.setLockMoneyBefore(toAccount.getLockMoney());//冻结金额（前）
		ph2.setStatus(PaymentHistory.STATUS_COMPLETED);//操作成功
		ph2.setFinishTime(new Date());
		ph2.setTransactionid(paymentTransaction.getId());
		ph2.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph2.setActiontype(PaymentHistory.ACTIONTYPE_CASHTRANSFERIN);//转账收入
		ph2.setFlowid(generateFlowId(ph2,0));
		ph2.setPaymentSource(paymentTransaction.getPaymentSource());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph2, conn);
	}

	private void generatePaymentHistory(
			PaymentAdvertiserPayoutTransaction paymentAdvertiserPayoutTransaction,
			String actionType, PaymentAccount paymentAccount, Connection conn) {

		// Payout history, always a new row. The before-balance is worked back as the debited
		// balance plus the payout, so 70 after paying 30 records 100 before.
		PaymentHistory ph = new PaymentHistory();

		ph.setCreateTime(new Date());
		ph.setActiontime(new Date());
		ph.setAmount(paymentAdvertiserPayoutTransaction.getAmount());
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingchargerate(0f);
		ph.setEnabled(1);
		ph.setExchangefee(BigDecimalUtil.newBigDecimal("0"));
		ph.setExchangerate(0f);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setFromaccount(paymentAccount.getId());
		ph.setCurrency(paymentAccount.getCurrency());
		ph.setBalance(paymentAccount.getBalance());
		ph.setBalance_before(BigDecimalUtil.add(paymentAccount.getBalance(),
				paymentAdvertiserPayoutTransaction.getAmount()));
		ph.setLockMoneyBefore(paymentAccount.getLockMoney());
		ph.setBalance(paymentAccount.getBalance());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentAdvertiserPayoutTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_ADVERTISER_PAYOUT);
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph, 0));
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);

	}

	private void generatePaymentHistory(
			PaymentAdvertisementIncomeTransaction paymentAdvertisementIncomeTransaction,
			String actionType, PaymentAccount paymentAccount, Connection conn) {

		// Income history as a new row. The before-balance is the credited balance less the income,
		// so 130 after 30 records 100; only the receiving account is set.
		PaymentHistory ph = new PaymentHistory();

		ph.setCreateTime(new Date());
		ph.setActiontime(new Date());
		ph.setAmount(paymentAdvertisementIncomeTransaction.getAmount());
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingchargerate(0f);
		ph.setEnabled(1);
		ph.setExchangefee(BigDecimalUtil.newBigDecimal("0"));
		ph.setExchangerate(0f);
		ph.setAccount(paymentAccount.getAccountHolder());
		ph.setToaccount(paymentAccount.getId());
		ph.setCurrency(paymentAccount.getCurrency());
		ph.setBalance(paymentAccount.getBalance());
		ph.setBalance_before(BigDecimalUtil.subtract(paymentAccount.getBalance(),
				paymentAdvertisementIncomeTransaction.getAmount()));
		ph.setLockMoneyBefore(paymentAccount.getLockMoney());
		ph.setBalance(paymentAccount.getBalance());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentAdvertisementIncomeTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_ADVERTISEMENT_INCOME);
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph, 0));
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);

	}

	private void generateASTransferBalancePaymentHistory(
			PaymentTransaction paymentTransaction, PaymentAccount toAccount,
			Connection conn) {

		// Balance-grant history from account 0; the before-balance is the credited balance less
		// the amount.
		PaymentHistory ph = new PaymentHistory();

		ph.setCreateTime(new Date());
		ph.setActiontime(new Date());
		ph.setAmount(paymentTransaction.getAmount());
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
		ph.setHandlingchargerate(0f);
		ph.setEnabled(1);
		ph.setExchangefee(BigDecimalUtil.newBigDecimal("0"));
		ph.setExchangerate(0f);
		ph.setAccount(toAccount.getAccountHolder());
		ph.setToaccount(toAccount.getId());
		ph.setFromaccount(Long.valueOf(0));
		ph.setBuyercurrency(paymentTransaction.getBuyercurrency());
		ph.setSellercurrency(paymentTransaction.getSellercurrency());
		ph.setCurrency(toAccount.getCurrency());
		ph.setBalance(toAccount.getBalance());
		ph.setBalance_before(BigDecimalUtil.subtract(toAccount.getBalance(),
				paymentTransaction.getAmount()));
		ph.setLockMoneyBefore(toAccount.getLockMoney());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setActiontype(PaymentHistory.ACTIONTYPE_AS_TRANSFER_BALANCE);
		ph.setFlowid(generateFlowId(ph, 0));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}

	/**
	 * 根据交易描述和买卖方向得到支付历史的操作类型代码；无法识别的描述按小写原样返回。
	 */
	private String getActionType(String actionStr, String actionType) {
		// Matches lower-cased substrings in a fixed order and returns at the first hit, so an
		// action string containing two known prefixes takes the earlier one. The direction
		// argument is read only by branches that split buy from sell; the other branches ignore
		// it, which is why a null direction works for them.
		String actiontype = actionStr.toLowerCase();
		if (actiontype.indexOf(
				"courseDownloadTrade_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_TRADE_BUY_COURSE;
			} else {
				return PaymentHistory.ACTIONTYPE_TRADE_SELL_COURSE;
			}
		}
		if (actiontype.indexOf(
				"superiorCourse_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_TRADE_BUY_SUPERIOR_COURSE;
			} else {
				return PaymentHistory.ACTIONTYPE_TRADE_SELL_SUPERIOR_COURSE;
			}
		}
		if (actiontype
				.indexOf("courseDownloadTradeGroupon_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_TRADE_BUY_COURSE_GROUPON;
			} else {
				return PaymentHistory.ACTIONTYPE_TRADE_SELL_COURSE_GROUPON;
			}
		}
		if (actiontype.indexOf(
				"liveSessionSnapshot_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_TRADE_BUY_LIVESESSION;
			} else {
				return PaymentHistory.ACTIONTYPE_TRADE_SELL_LIVESESSION;
			}
		}
		if (actiontype
				.indexOf("projectSnapshot_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_TRADE_BUY_PROJECT;
			} else {
				return PaymentHistory.ACTIONTYPE_TRADE_SELL_PROJECT;
			}
		}
		if (actiontype
				.indexOf("mostwantedRequestAccess_"
						.toLowerCase()) > -1) {

			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_TRADE_BUY_MOSTWANTED;
			} else {
				return PaymentHistory.ACTIONTYPE_TRADE_SELL_MOSTWANTED;
			}
		}
		// Transfers to descendants and to organisations share the cash transfer types: out for the
		// buying side, in for the other.
		if (actiontype
				.indexOf("addFundsToDescendant"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_CASHTRANSFEROUT;
			} else {
				return PaymentHistory.ACTIONTYPE_CASHTRANSFERIN;
			}
		}
		if (actiontype
				.indexOf("transferFundsToOrg"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_CASHTRANSFEROUT;
			} else {
				return PaymentHistory.ACTIONTYPE_CASHTRANSFERIN;
			}
		}
		if (actiontype
				.indexOf("liveServiceTrade_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_TRADE_BUY_LIVE_SERVICE;
			} else {
				return PaymentHistory.ACTIONTYPE_TRADE_SELL_LIVE_SERVICE;
			}
		}
		if (actiontype
				.indexOf("examPaperTrade_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_TRADE_BUY_EXAM_PAPER;
			} else {
				return PaymentHistory.ACTIONTYPE_TRADE_SELL_EXAM_PAPER;
			}
		}
		if (actiontype
				.indexOf("liveServiceAuthorization_"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_LIVE_SERVICE_AUTHORIZATION;
		}
		if (actiontype.indexOf(
				"cashWithdraw"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_CASHWITHDRAW;
		}
		// The history helpers and updateBuyPaymentHistory test for this result, to record the full
		// amount as handling charge.
		if (actiontype
				.indexOf("orgAuthorization"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_ORGAUTHORIZATION;
		}
		// Any of the three annul_ forms maps to one annual type.
		if (actiontype.indexOf(
				"annul_improve"
						.toLowerCase()) > -1
				|| actiontype
						.indexOf("annul_change"
								.toLowerCase()) > -1
				|| actiontype
						.indexOf("annul_renew"
								.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_ORGANNUAL;
		}
		if (actiontype
				.indexOf("inviteBonus"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_SHARE_COMMISION_INVITE;
		}
		if (actiontype
				.indexOf("asClickAuthorization"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_ASCLICK_AUTHORIZATION;
		}
		// Unlike the other tests, this one needs the whole string to match, not a substring.
		if (actiontype.equalsIgnoreCase(PaymentHistory.ACTIONTYPE_REPAYHANDLINGCHARGE)) {
			return PaymentHistory.ACTIONTYPE_REPAYHANDLINGCHARGE;
		}
		// These prefixes carry ids after the underscore, as in the paymentCard_money_ type built
		// by addFundsByPaymentCard.
		if (actiontype.indexOf(
				"paymentCard_money_"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_PAYMENTCARD_MONEY_HANDLINGCHARGE;
		}
		if (actiontype.indexOf(
				"paymentCard_course_"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_PAYMENTCARD_COURSE_HANDLINGCHARGE;
		}
		if (actiontype
				.indexOf("paymentCard_missedcourse_"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_PAYMENTCARD_MISSEDCOURSE_HANDLINGCHARGE;
		}
		if (actiontype
				.indexOf("paymentCard_audition_"
						.toLowerCase()) > -1) {
			return PaymentHistory.ACTIONTYPE_PAYMENTCARD_AUDITION;
		}
		if (actiontype
				.indexOf("buyCourseAgency"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase(CONSUME_BUY)) {
				return PaymentHistory.ACTIONTYPE_COURSE_AGENCY_PAYOUT;
			} else {
				return PaymentHistory.ACTIONTYPE_COURSE_AGENCY_INCOME;
			}
		}
		// Unknown strings come back lower-cased, so the history action type is then the raw action
		// string; generateFlowId turns types longer than six characters into 000000.
		return actiontype;
	}

	/**
	 * 根据用户id得到被冻结资金
	 */
	private BigDecimal getLockedPaymentMoneyAccountByAccountHolder(
			long accountHolderId) {
		// Sums the unconverted balances of each enabled entry the holder has across all
		// transactions, on the shared connection; no entries gives 0.
		BigDecimal retvalue = BigDecimalUtil.newBigDecimal("0");

		// 获得该用户所有的冻结资金记录
		List<LockedPaymentMoney> lplist = lockedPaymentMoneyDao.getLockedPaymentMoneyByAccountHolder(
				accountHolderId, CommonDatabaseConnectionManager.getConnection());

		// 累加所有启用状态的冻结金额
		if (lplist != null && lplist.size() != 0) {
			for (LockedPaymentMoney lockedPaymentMoney : lplist) {
				if (lockedPaymentMoney != null
						&& lockedPaymentMoney.getEnabled().intValue() == 1) {
					retvalue = BigDecimalUtil
							.add(retvalue, lockedPaymentMoney.getBalance());
				}
			}

			return retvalue;
		} else {
			return retvalue;
		}
	}

	@Override
	public ServiceResult getPaymentTransactionById(long transactionId) {
		ServiceResult serviceResult = new ServiceResult();

		PaymentTransaction[] pta = new PaymentTransaction[1];
		// Single unlocked read on the shared connection. The found row comes back in a one-element
		// array and a missing one as a false result.
		PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(
				transactionId, CommonDatabaseConnectionManager.getConnection());
		if (paymentTransaction == null) {
			serviceResult.setResult(false);
			serviceResult.setMessage("Not found the transaction.");
			return serviceResult;
		}

		pta[0] = paymentTransaction;
		serviceResult.setResult(true);
		serviceResult.setPaymentTransaction(pta);

		return serviceResult;
	}

	/**
	 * Paged history for one account on the shared connection. Order and filtering are left to the
	 * DAO, and the list and totalCount entries become an array and a text total.
	 */
	@Override
	public ServiceResult getPaymentHistoryByUserAccount(long accountId,
			int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getPaymentHistoryByUserAccount(accountId,
				start, limit, CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Same contract over the DAO's AS history query for one account.
	 */
	@Override
	public ServiceResult getASPaymentHistoryByUserAccount(long accountId,
			int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getASPaymentHistoryByUserAccount(accountId,
				start, limit, CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Income page for one account, read unlocked.
	 */
	@Override
	public ServiceResult getIndividualIncomeByUserAccount(long accountId,
			int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getIndividualIncomeByUserAccount(accountId,
				start, limit, CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Consumption page for one account; the five-argument form below adds a date range.
	 */
	@Override
	public ServiceResult getIndividualConsumeByUserAccount(long accountId,
			int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getIndividualConsumeByUserAccount(accountId,
				start, limit, CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Date-bounded consumption page; the dates go straight to the DAO.
	 */
	@Override
	public ServiceResult getIndividualConsumeByUserAccount(long accountId,
			int start, int limit, Date startDate, Date endDate) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getIndividualConsumeByUserAccount(accountId,
				start, limit, startDate, endDate,
				CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Organisation income page filtered by type and dates; all filters pass through unchanged.
	 */
	@Override
	public ServiceResult getOrganizationIncomeByUserAccount(long accountId,
			int start, int limit, String type, Date startDate, Date endDate) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getOrganizationIncomeByUserAccount(accountId,
				start, limit, type, startDate, endDate,
				CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Organisation consumption counterpart, with the same filters.
	 */
	@Override
	public ServiceResult getOrganizationConsumeByUserAccount(long accountId,
			int start, int limit, String type, Date startDate, Date endDate) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getOrganizationConsumeByUserAccount(accountId,
				start, limit, type, startDate, endDate,
				CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Advertising history for one account between two dates, paged.
	 */
	@Override
	public ServiceResult getAdPaymentHistoryBetweenBeginDateAndEndDateByUserAccount(
			long accountId, Date beginDate, Date endDate, int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao
				.getAdPaymentHistoryBetweenBeginDateAndEndDateByUserAccount(
						accountId, beginDate, endDate, start, limit,
						CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * History for a holder in one currency.
	 */
	@Override
	public ServiceResult getPaymentHistoryByUserAccountAndCurrency(
			Long accountHolderID, String currency, int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getPaymentHistoryByUserAccountAndCurrency(
				accountHolderID, currency, start, limit,
				CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Holder, currency and date range together.
	 */
	@Override
	public ServiceResult getPaymentHistoryBetweenBeginDateAndEndDateByUserAccountAndCurrency(
			Long accountHolderID, String currency, Date beginDate,
			Date endDate, int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao
				.getPaymentHistoryBetweenBeginDateAndEndDateByUserAccountAndCurrency(
						accountHolderID, currency, beginDate, endDate, start,
						limit, CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));

		return serviceResult;
	}

	/**
	 * Admin search: every filter goes to the DAO unchanged, and the DAO decides how null filters
	 * are treated.
	 */
	@Override
	public ServiceResult getPaymentHistory(String flowid, String actiontype,
			Long account, Long fromaccount, Long toaccount, Date startTime,
			Date endTime, int start, int limit) {

		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = paymentHistoryDao.getPaymentHistory(flowid, actiontype, account,
				fromaccount, toaccount, startTime, endTime, start, limit,
				CommonDatabaseConnectionManager.getConnection());

		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap
				.get("list");
		int totalSize = (Integer) rmap.get("totalCount");

		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult
				.setPaymentHistory(paymentHistoryList
						.toArray(new PaymentHistory[paymentHistoryList.size()]));
		return serviceResult;
	}

	/**
	 * Maintenance pass over each row the DAO's getAllPaymentHistory returns, on the shared
	 * connection and without a CoreTransaction, so each save stands alone. It regenerates flow ids
	 * with count 0, fills both account ids of add-funds rows, adjusts trade buy rows, and sets
	 * org-authorization charges to the full amount.
	 */
	@Override
	public ServiceResult updateAllPaymentHistory(){
		ServiceResult serviceResult = new ServiceResult();
		Map<String, Object> rmap = paymentHistoryDao.getAllPaymentHistory(CommonDatabaseConnectionManager.getConnection());
		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>)rmap.get("list");
		for (PaymentHistory ph : paymentHistoryList) {
			// Rebuilt from each row's own action time, type and transaction id.
			ph.setFlowid(generateFlowId(ph, 0));
			if(ph.getActiontype().equals(PaymentHistory.ACTIONTYPE_ADDFUNDS)){
				// The add-funds account is found by holder and currency, and both from and to
				// point at it.
				PaymentAccount pa = paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(ph.getAccount(), ph.getCurrency(), CommonDatabaseConnectionManager.getConnection());
				ph.setFromaccount(pa.getId());
				ph.setToaccount(pa.getId());
			}
			if(ph.getActiontype().equals(PaymentHistory.ACTIONTYPE_TRADE_BUY_COURSE) || ph.getActiontype().equals(PaymentHistory.ACTIONTYPE_TRADE_BUY_COURSE_GROUPON)
					|| ph.getActiontype().equals(PaymentHistory.ACTIONTYPE_TRADE_BUY_LIVESESSION) || ph.getActiontype().equals(PaymentHistory.ACTIONTYPE_TRADE_BUY_MOSTWANTED)){
				// 当卖家手续费不为零，同时原交易记录余额和交易前余额相同的时候，修改交易记录余额，并将手续费置为零
				if(BigDecimalUtil.compareTo(ph.getHandlingcharge(), "0")==1 && BigDecimalUtil.compareTo(ph.getBalance(), ph.getBalance_before())==0){
					ph.setBalance(BigDecimalUtil.subtract(ph.getBalance_before(), ph.getBuyerActualAmount()));
				}
				ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0")); //将手续费值为零
			}
			if(ph.getActiontype().equals(PaymentHistory.ACTIONTYPE_ORGAUTHORIZATION)){
				ph.setHandlingcharge(ph.getAmount());
			}
			paymentHistoryDao.saveOrUpdatePaymentHistory(ph, CommonDatabaseConnectionManager.getConnection());
		}
		serviceResult.setResult(true);
		return serviceResult;
	}
	
	/**
	 * Adds one transaction to the account holder's trade totals, keyed by holder id and created
	 * with zero totals on first use. For a buy it adds buyer actual amount minus refund to the
	 * overall total in the account's currency and to the matching category; otherwise it adds the
	 * seller actual amount. Categories come from substrings of the transaction's action type, so a
	 * type can fall into none, and then only the overall total moves.
	 */
	private void updateUserMoneyStaticAccount(PaymentTransaction paymentTransaction
			, PaymentAccount pa, String tradeType, Connection conn, boolean isLock){
		TradeMoneyStatistic tradeMoneyStatistic = tradeMoneyStatisticDao.getTradeMoneyStatisticById(pa.getAccountHolder().longValue(), conn, isLock);
		if(tradeMoneyStatistic == null){
			tradeMoneyStatistic = new TradeMoneyStatistic();
			tradeMoneyStatistic.setConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setProjectConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setProjectConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setProjectEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setProjectEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveSessionConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveSessionConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveSessionEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveSessionEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setCourseConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setCourseConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setCourseEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setCourseEarningUsd(BigDecimalUtil.newBigDecimal("0"));

			//大直播卖出和购入
			tradeMoneyStatistic.setLiveServiceConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveServiceConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveServiceEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveServiceEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			//测验卖出和购入
			tradeMoneyStatistic.setExamPaperConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setExamPaperConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setExamPaperEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setExamPaperEarningUsd(BigDecimalUtil.newBigDecimal("0"));

			tradeMoneyStatistic.setId(pa.getAccountHolder());
		}
		// Exact match on buy; anything else, CONSUME_SELL included, counts as earning.
		if(tradeType.equals(CONSUME_BUY)){
			if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
				tradeMoneyStatistic.setConsumRmb(BigDecimalUtil.add(
					BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getConsumRmb()));
			}
			if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
				tradeMoneyStatistic.setConsumUsd(BigDecimalUtil.add(
						BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getConsumUsd()));
			}
			// Category tests use lower-cased substrings as getActionType does, and each is
			// independent, so a type containing two prefixes counts in both categories.
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveSessionSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setLiveSessionConsumRmb(BigDecimalUtil.add(
							BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getLiveSessionConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setLiveSessionConsumUsd(BigDecimalUtil.add(
							BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getLiveSessionConsumUsd()));
				}
			}
			
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("projectSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setProjectConsumRmb(BigDecimalUtil.add(
							BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getProjectConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setProjectConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund())
							, tradeMoneyStatistic.getProjectConsumUsd()));
				}
			}

			if(paymentTransaction.getActiontype().toLowerCase().indexOf("courseDownloadTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setCourseConsumRmb(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund())
							, tradeMoneyStatistic.getCourseConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setCourseConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund())
							, tradeMoneyStatistic.getCourseConsumUsd()));
				}
			}
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("superiorCourse_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setSuperiorCourseConsumRmb(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getSuperiorCourseConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setSuperiorCourseConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getSuperiorCourseConsumUsd()));
				}
			}
			//大直播购买
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveServiceTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setLiveServiceConsumRmb(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getLiveServiceConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setLiveServiceConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getLiveServiceConsumUsd()));
				}
			}

			//测验购买
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("examPaperTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setExamPaperConsumRmb(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getExamPaperConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setExamPaperConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getExamPaperConsumUsd()));
				}
			}
		}else{
			// Earnings add the seller actual amount as stored; on the confirm path that value
			// already excludes handling charge and refund.
			if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
				tradeMoneyStatistic.setEarningRmb(BigDecimalUtil.add(
					paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getEarningRmb()));
			}
			if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
				tradeMoneyStatistic.setEarningUsd(BigDecimalUtil.add(
						paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getEarningUsd()));
			}
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveSessionSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setLiveSessionEarningRmb(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getLiveSessionEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setLiveSessionEarningUsd(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getLiveSessionEarningUsd()));
				}
			}
			
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("projectSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setProjectEarningRmb(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getProjectEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setProjectEarningUsd(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getProjectEarningUsd()));
				}
			}

			if(paymentTransaction.getActiontype().toLowerCase().indexOf("courseDownloadTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setCourseEarningRmb(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getCourseEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setCourseEarningUsd(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getCourseEarningUsd()));
				}
			}

			if(paymentTransaction.getActiontype().toLowerCase().indexOf("superiorCourse_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setSuperiorCourseEarningRmb(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getSuperiorCourseEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setSuperiorCourseEarningUsd(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getSuperiorCourseEarningUsd()));
				}
			}
			//大直播卖出
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveServiceTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setLiveServiceEarningRmb(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getLiveServiceEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setLiveServiceEarningUsd(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getLiveServiceEarningUsd()));
				}
			}

			//测验卖出
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("examPaperTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setExamPaperEarningRmb(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getExamPaperEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setExamPaperEarningUsd(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getExamPaperEarningUsd()));
				}
			}
		}
		tradeMoneyStatisticDao.saveOrUpdateTradeMoneyStatistic(tradeMoneyStatistic, conn);
	}

	/**
	 * Adds the amount to the account holder's trade money statistics,
	 * as consumption for "buy" and as earning otherwise.
	 */
	private void updateUserMoneyStaticAccount(PaymentTransaction paymentTransaction, BigDecimal amount, PaymentAccount pa, String tradeType, Connection conn, boolean isLock) {
		// Called per part by partPaymentTransaction with the part amount or the seller's net
		// share, so totals grow with each part instead of being set from the transaction's fields.
		TradeMoneyStatistic tradeMoneyStatistic = this.tradeMoneyStatisticDao.getTradeMoneyStatisticById(pa.getAccountHolder(), conn, isLock);
		if(tradeMoneyStatistic == null ){
			tradeMoneyStatistic = new TradeMoneyStatistic();
			
			tradeMoneyStatistic.setConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			
			tradeMoneyStatistic.setProjectConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setProjectConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setProjectEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setProjectEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			
			tradeMoneyStatistic.setLiveSessionConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveSessionConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveSessionEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveSessionEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			
			tradeMoneyStatistic.setCourseConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setCourseConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setCourseEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setCourseEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			
			tradeMoneyStatistic.setLiveServiceConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveServiceConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveServiceEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setLiveServiceEarningUsd(BigDecimalUtil.newBigDecimal("0"));
			
			tradeMoneyStatistic.setExamPaperConsumRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setExamPaperConsumUsd(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setExamPaperEarningRmb(BigDecimalUtil.newBigDecimal("0"));
			tradeMoneyStatistic.setExamPaperEarningUsd(BigDecimalUtil.newBigDecimal("0"));		
			
			tradeMoneyStatistic.setId(pa.getAccountHolder());
		}
		// Same exact-match direction rule and category prefixes as the other overload.
		if(tradeType.equals(CONSUME_BUY)){
			//Consumer
			if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
				tradeMoneyStatistic.setConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getConsumRmb()));
			}
			if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
				tradeMoneyStatistic.setConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getConsumUsd()));
			}
			//LiveSession
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveSessionSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setLiveSessionConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveSessionConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setLiveSessionConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveSessionConsumUsd()));
				}
			}
			//project
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("projectSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setProjectConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getProjectConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setProjectConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getProjectConsumUsd()));
				}
			}
			//course download
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("courseDownloadTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setCourseConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getCourseConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setCourseConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getCourseConsumUsd()));
				}
			}
			//live service
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveServiceTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setLiveServiceConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveServiceConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setLiveServiceConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveServiceConsumUsd()));
				}
			}
			//exam
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("examPaperTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setExamPaperConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getExamPaperConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setExamPaperConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getExamPaperConsumUsd()));
				}
			}
		}else{
			//Earning
			if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
				tradeMoneyStatistic.setEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getEarningRmb()));
			}
			if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
				tradeMoneyStatistic.setEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getEarningUsd()));
			}
			//LiveSession
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveSessionSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setLiveSessionEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveSessionEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setLiveSessionEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveSessionEarningUsd()));
				}
			}
			//project
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("projectSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setProjectEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getProjectEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setProjectEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getProjectEarningUsd()));
				}
			}
			//course download
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("courseDownloadTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setCourseEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getCourseEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setCourseEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getCourseEarningUsd()));
				}
			}
			//Live service
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveServiceTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setLiveServiceEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveServiceEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setLiveServiceEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveServiceEarningUsd()));
				}
			}
			//exam
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("examPaperTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_RMB)){
					tradeMoneyStatistic.setExamPaperEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getExamPaperEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase(CURRENCY_USD)){
					tradeMoneyStatistic.setExamPaperEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getExamPaperEarningUsd()));
				}
			}
		}
		this.tradeMoneyStatisticDao.saveOrUpdateTradeMoneyStatistic(tradeMoneyStatistic, conn);
	}

	
	@Override
	public ServiceResult savePaymentInviteBonusTransaction(PaymentInviteBonusTransaction paymentInviteBonusTransaction, String paymentSource) throws TransactionException {
		// Local form of the bonus payment.
		return savePaymentInviteBonusTransaction(paymentInviteBonusTransaction, paymentSource, null);
	}
	
	/**
	 * Pays an invite bonus of amount times bonus rate, e.g. 500 at 0.02 gives 10. The bonus row is
	 * stamped and saved, the holder's account in the bonus currency is credited, and a history row
	 * is written. The account is looked up by holder and currency and used directly, so a missing
	 * one throws and rolls back.
	 */
	@Override
	public ServiceResult savePaymentInviteBonusTransaction(PaymentInviteBonusTransaction paymentInviteBonusTransaction, String paymentSource, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new  ServiceResult();
		boolean isLocalTransaction = true;
		try{
			if(coreTransaction != null){
				isLocalTransaction = false;
			}else{
				isLocalTransaction = true;
			}
			if(isLocalTransaction){
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			// The bonus is stored on the row before the save, so the history helper reads it back
			// from the same object.
			BigDecimal bonus = BigDecimalUtil.multiply(paymentInviteBonusTransaction.getAmount(), paymentInviteBonusTransaction.getBonusRate());
			paymentInviteBonusTransaction.setBonus(bonus);
			paymentInviteBonusTransaction.setExcuteTime(new Date());
			paymentInviteBonusTransactionDao.saveOrUpdatePaymentInviteBonusTransaction(paymentInviteBonusTransaction, coreTransaction.getConnection());
			
			Long accountId = paymentInviteBonusTransaction.getAccountId();
			String currency =  paymentInviteBonusTransaction.getCurrency();
			PaymentAccount paymentAccount = paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(accountId, currency, coreTransaction.getConnection(), coreTransaction.isLock());
			// The credit happens before the history row, which derives its before-balance by
			// subtracting the bonus again.
			paymentAccount.setBalance(BigDecimalUtil.add(paymentAccount.getBalance(), paymentInviteBonusTransaction.getBonus()));
			paymentAccountDao.saveOrUpdatePaymentAccount(paymentAccount, coreTransaction.getConnection());
			
			/*生成支付明细*/
			generatePaymentHistory(paymentInviteBonusTransaction, PaymentHistory.ACTIONTYPE_SHARE_COMMISION_INVITE, paymentAccount, paymentSource, coreTransaction.getConnection(), coreTransaction.isLock());
			
			serviceResult.setMessage("Save invite bonus transaction operation successfully!");
			serviceResult.setResult(true);
			if(isLocalTransaction){
				coreTransaction.commit();
			}
		}catch(Exception e){
			// No return in this catch: a local caller gets the false result from the end of the
			// method.
			coreTransaction.rollback();
			serviceResult.setMessage("Save invite bonus transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save invite bonus transaction operation unsuccessfully!"+ e.toString());
			e.printStackTrace();
			if(!isLocalTransaction){
				throw new TransactionException(e, serviceResult);
			}
		}finally{
			if(isLocalTransaction && coreTransaction != null){
				coreTransaction.end();
			}
		}
		return serviceResult;
	}
	
	/**
	 * Latest bonus row for a holder, in a one-element array. When the DAO finds none, the array
	 * holds null and the result is still true.
	 */
	@Override
	public ServiceResult getLatestPaymentInviteBonusTransactionByAccountId(Long accountId) {
		ServiceResult serviceResult = new  ServiceResult();
		try{
			PaymentInviteBonusTransaction[] ppt = new PaymentInviteBonusTransaction[1];		
			PaymentInviteBonusTransaction paymentInviteBonusTransaction = paymentInviteBonusTransactionDao.getLatestPaymentInviteBonusTransactionByAccount(accountId, CommonDatabaseConnectionManager.getConnection());
			ppt[0] = paymentInviteBonusTransaction;
			serviceResult.setMessage("Get invite bonus transaction operation successfully!");
			serviceResult.setResult(true);
			serviceResult.setPaymentInviteBonusTransaction(ppt);
		}catch(Exception e){		
			serviceResult.setMessage("Save invite bonus transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save invite bonus transaction operation unsuccessfully!"+ e.toString());
			e.printStackTrace();
		}
		return serviceResult;
	}

	@Override
	public ServiceResult savePaymentAdvertisementIncomeTransaction(BigDecimal amount, String currency, Long toAccountId, Long adAccountDailyAdIncomeId) throws TransactionException {
		// Local form of the ad income payment.
		return savePaymentAdvertisementIncomeTransaction(amount, currency, toAccountId, adAccountDailyAdIncomeId, null);
	}

	/**
	 * Credits advertising income to one account. All four inputs must be non-null, the account
	 * must exist, and its currency must equal the given one exactly. An income row is then saved
	 * as TRANSACTION_DISABLED, the balance grows by the amount, and a history row is written. The
	 * result's transaction id is the income row's id.
	 */
	@Override
	public ServiceResult savePaymentAdvertisementIncomeTransaction(BigDecimal amount, String currency, Long toAccountId, Long adAccountDailyAdIncomeId, CoreTransaction coreTransaction)
			throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		
		/*验证是否传入所需参数*/
		if(amount == null) {
			serviceResult.setMessage("Amount is required!");
			serviceResult.setResult(false);
			logger.info("Amount is required! ");
			return serviceResult;
		}
		if(currency == null) {
			serviceResult.setMessage("Currency is required!");
			serviceResult.setResult(false);
			logger.info("Currency is required! ");
			return serviceResult;
		}
		if(toAccountId == null) {
			serviceResult.setMessage("ToAccountId is required!");
			serviceResult.setResult(false);
			logger.info("ToAccount is required! ");
			return serviceResult;
		}
		if(adAccountDailyAdIncomeId == null) {
			serviceResult.setMessage("AdAccountDailyAdIncomeId is required!");
			serviceResult.setResult(false);
			logger.info("AdAccountDailyAdIncomeId is required! ");
			return serviceResult;
		}
		
		boolean isLocalTransaction = true;
		try {
			if(coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}
			if(isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}
			
			// A missing account returns before anything is written.
			PaymentAccount toAccount = this.paymentAccountDao.getPaymentAccount(toAccountId, coreTransaction.getConnection(), coreTransaction.isLock());
			if(toAccount == null) {
				serviceResult.setMessage("Not found AD_INCOME_RMB account!");
				serviceResult.setResult(false);
				logger.info("Not found AD_INCOME_RMB account! toAccountId=" + toAccountId);
				return serviceResult;
			}
			/*判断货币是否相同*/
			if(!currency.equals(toAccount.getCurrency())) {
				serviceResult.setMessage("Not support the transaction with different currency!");
				serviceResult.setResult(false);
				logger.info("Not support the transaction with different currency! transactionCurrency=" + currency + ",toAccountCurrency=" + toAccount.getCurrency());
				return serviceResult;
			}

			/*添加广告事务记录*/
			PaymentAdvertisementIncomeTransaction paymentAdvertisementIncomeTransaction = new PaymentAdvertisementIncomeTransaction();
			paymentAdvertisementIncomeTransaction.setAmount(amount);
			paymentAdvertisementIncomeTransaction.setCurrency(currency);
			paymentAdvertisementIncomeTransaction.setToAccount(toAccountId);
			paymentAdvertisementIncomeTransaction.setActionTime(new Date());
			// Stored in the settled state used elsewhere in this class, as the income is credited
			// at once.
			paymentAdvertisementIncomeTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
			paymentAdvertisementIncomeTransaction.setAdAccountDailyAdIncomeId(adAccountDailyAdIncomeId);
			this.paymentAdvertisementIncomeTransactionDao.saveOrUpdatePaymentAdvertisementIncomeTransaction(paymentAdvertisementIncomeTransaction, coreTransaction.getConnection());
			/*修改广告账户余额*/
			toAccount.setBalance(BigDecimalUtil.add(toAccount.getBalance(),paymentAdvertisementIncomeTransaction.getAmount()));
			this.paymentAccountDao.updatePaymentAccount(toAccount, coreTransaction.getConnection());
			
			/*生成广告分成支付明细*/
			generatePaymentHistory(paymentAdvertisementIncomeTransaction, PaymentHistory.ACTIONTYPE_ADVERTISEMENT_INCOME, toAccount, coreTransaction.getConnection());
			serviceResult.setTransactionId(paymentAdvertisementIncomeTransaction.getId());
			serviceResult.setMessage("Save advertisement income transaction operation successfully!");
			serviceResult.setResult(true);
			if(isLocalTransaction) {
				coreTransaction.commit();
			}
		} catch(Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("Save advertisement income transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save advertisement income transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();
			if(!isLocalTransaction) {
				throw new TransactionException(e, serviceResult);
			}
		} finally {
			if(isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}
		
		return serviceResult;
	}

	@Override
	public ServiceResult savePaymentAdvertiserPayoutTransaction(BigDecimal amount, String currency, Long fromAccountId, Long adAdvertiserDailyStatisticId) throws TransactionException {
		return savePaymentAdvertiserPayoutTransaction(amount, currency, fromAccountId, adAdvertiserDailyStatisticId, null);
	}

	/**
	 * Debits an advertiser payout from one account after checking the inputs, the exact currency
	 * and the balance. The payout row is saved as settled, the balance drops by the amount, and a
	 * history row records the change. The result carries the payout row's id.
	 */
	@Override
	public ServiceResult savePaymentAdvertiserPayoutTransaction(BigDecimal amount, String currency, Long fromAccountId, Long adAdvertiserDailyStatisticId,
			CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		// 数据完整性检查
		if (amount == null) {
			serviceResult.setMessage("Amount is required!");
			serviceResult.setResult(false);
			logger.info("Amount is required! ");
			return serviceResult;
		}
		if (currency == null) {
			serviceResult.setMessage("Currency is required!");
			serviceResult.setResult(false);
			logger.info("Currency is required! ");
			return serviceResult;
		}
		if (fromAccountId == null) {
			serviceResult.setMessage("FromAccountId is required!");
			serviceResult.setResult(false);
			logger.info("FromAccount is required! ");
			return serviceResult;
		}
		if (adAdvertiserDailyStatisticId == null) {
			serviceResult.setMessage("AdAdvertiserDailyStatisticId is required!");
			serviceResult.setResult(false);
			logger.info("AdAdvertiserDailyStatisticId is required! ");
			return serviceResult;
		}


		boolean isLocalTransaction = true;
		try {
			
			if (coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}

			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}

			PaymentAccount fromAccount = this.paymentAccountDao.getPaymentAccount(fromAccountId, coreTransaction.getConnection(), coreTransaction
					.isLock());

			if (fromAccount == null) {
				serviceResult.setMessage("Not found AD_PAYMENT_RMB account!");
				serviceResult.setResult(false);
				logger.info("Not found AD_PAYMENT_RMB account! fromAccountId=" + fromAccountId);
				return serviceResult;
			}

			if (!currency.equals(fromAccount.getCurrency())) {
				serviceResult.setMessage("Not support the transaction with different currency!");
				serviceResult.setResult(false);
				logger.info("Not support the transaction with different currency! transactionCurrency=" + currency + ",fromAccountCurrency="
						+ fromAccount .getCurrency());
				return serviceResult;
			}

			// Strictly less fails; an equal balance passes and ends at zero.
			if (BigDecimalUtil.compareTo(fromAccount.getBalance(), amount) == -1) {
				logger.info("amount=" + amount + ",fromAccount.getBalance()=" + fromAccount.getBalance() + ", fromaccountId=" + fromAccount.getId());
				serviceResult.setMessage("Advertiser payout transaction failed: have no enouth moeny to continue, please charge for this payment account!");
				serviceResult.setResult(false);
				logger.info("Advertiser payout transaction failed: have no enouth moeny to continue, please charge for this payment account! ");
				return serviceResult;
			}

			PaymentAdvertiserPayoutTransaction paymentAdvertiserPayoutTransaction = new PaymentAdvertiserPayoutTransaction();
			paymentAdvertiserPayoutTransaction.setAmount(amount);
			paymentAdvertiserPayoutTransaction.setCurrency(currency);
			paymentAdvertiserPayoutTransaction.setFromAccount(fromAccountId);
			paymentAdvertiserPayoutTransaction.setActionTime(new Date());
			paymentAdvertiserPayoutTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
			paymentAdvertiserPayoutTransaction.setAdAdvertiserDailyStatisticId(adAdvertiserDailyStatisticId);		
			
			
			// The row is saved before the balance changes; the history row later takes its
			// transaction id from it.
			this.paymentAdvertiserPayoutTransactionDao.saveOrUpdatePaymentAdvertiserPayoutTransaction(paymentAdvertiserPayoutTransaction, coreTransaction
					.getConnection());

			// 更新account
			
			fromAccount.setBalance(BigDecimalUtil.subtract(fromAccount.getBalance(), paymentAdvertiserPayoutTransaction.getAmount()));
			
			// The debit is saved before the history row, which derives its before-balance by
			// adding the payout back.
			this.paymentAccountDao.updatePaymentAccount(fromAccount, coreTransaction.getConnection());

			// 生成paymentHistory_advertiser_payout
			generatePaymentHistory(paymentAdvertiserPayoutTransaction, PaymentHistory.ACTIONTYPE_ADVERTISER_PAYOUT, fromAccount, coreTransaction.getConnection());

			serviceResult.setTransactionId(paymentAdvertiserPayoutTransaction.getId());
			serviceResult.setMessage("Save advertiser payout transaction operation successfully!");
			serviceResult.setResult(true);

			if (isLocalTransaction) {
				coreTransaction.commit();
			}

		} catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("Save advertiser payout transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save advertiser payout transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();
			if (!isLocalTransaction) {
				throw new TransactionException(e, serviceResult);
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}

		return serviceResult;
	}

	/**
	 * Allows a transfer when the currencies are equal or one ends with the other, so RMB and
	 * AD_INCOME_RMB pass while RMB and USD do not. Both currencies must be non-null.
	 */
	private boolean isCanTransferAccount(String fromCurrency, String toCurrency) {
		if (fromCurrency.equals(toCurrency)) {// 先处理平台内转账
			return true;
		}

		if (fromCurrency.endsWith(toCurrency) || toCurrency.endsWith(fromCurrency)) {
			return true;
		}

		return false;
	}

	@Override
	public ServiceResult savePaymentTransferAccountTransaction(BigDecimal amount, Long fromAccountId, Long toAccountId, String paymentSource)
			throws TransactionException {

		// Local form of the transfer.
		return this.savePaymentTransferAccountTransaction(amount, fromAccountId, toAccountId, paymentSource, null);
	}

	/**
	 * Moves an amount between two accounts in one transaction. Both accounts must exist, their
	 * currencies must pass isCanTransferAccount, and the sender's balance must cover the amount. A
	 * settled transfer transaction is saved, the sender is debited and the receiver credited,
	 * advertising accounts update trade totals, and two history rows are written.
	 */
	@Override
	public ServiceResult savePaymentTransferAccountTransaction(BigDecimal amount, Long fromAccountId, Long toAccountId, String paymentSource,
			CoreTransaction coreTransaction) throws TransactionException {

		ServiceResult serviceResult = new ServiceResult();

		boolean isLocalTransaction = true;
		try {
			

			if (coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}

			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}

			PaymentAccount fromAccount = this.paymentAccountDao.getPaymentAccount(fromAccountId, coreTransaction.getConnection(), coreTransaction.isLock());

			// A transfer to the same account works on one copy, so the debit and the credit cancel.
			PaymentAccount toAccount = toAccountId != null && toAccountId.equals(fromAccountId) ? fromAccount
					: this.paymentAccountDao.getPaymentAccount(toAccountId, coreTransaction.getConnection(), coreTransaction.isLock());

			if (fromAccount == null) {
				serviceResult.setMessage("Not found fromAccount!");
				serviceResult.setResult(false);
				logger.info("Not found fromAccount! fromAccountId=" + fromAccountId);
				return serviceResult;
			}

			if (toAccount == null) {
				serviceResult.setMessage("Not found toAccount!");
				serviceResult.setResult(false);
				logger.info("Not found toAccount! toAccount=" + toAccountId);
				return serviceResult;
			}

			if (!isCanTransferAccount(fromAccount.getCurrency(), toAccount.getCurrency())) {
				serviceResult.setMessage("Not support the transaction with error currency!");
				serviceResult.setResult(false);
				logger.info("Not support the transaction with error currency! fromAccountCurrency=" + fromAccount.getCurrency() + ",toAccountCurrency="
						+ toAccount.getCurrency());
				return serviceResult;
			}
			
			// A balance equal to the amount passes; the message text is shared with the payout
			// method.
			if (BigDecimalUtil.compareTo(fromAccount.getBalance(), amount) == -1) {
				logger.info("amount=" + amount + ",fromAccount.getBalance()=" + fromAccount.getBalance() + ", fromaccountId=" + fromAccount.getId());
				serviceResult.setMessage("Advertiser payout transaction failed: have no enouth moeny to continue, please charge for this payment account!");
				serviceResult.setResult(false);
				logger.info("Advertiser payout transaction failed: have no enouth moeny to continue, please charge for this payment account! ");
				return serviceResult;
			}

			// The transfer row uses the same amount for buyer and seller actual amounts and a
			// refund of 0.00, and is stored as settled.
			PaymentTransaction paymentTransaction = new PaymentTransaction();
			paymentTransaction.setAmount(amount);
			paymentTransaction.setFromaccount(fromAccountId);
			paymentTransaction.setToaccount(toAccountId);
			paymentTransaction.setActiontime(new Date());
			paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
			paymentTransaction.setActiontype("transferAccount");
			paymentTransaction.setPaymentSource(paymentSource);

			paymentTransaction.setBuyerActualAmount(amount);
			paymentTransaction.setSellerActualAmount(amount);
			paymentTransaction.setFinishTime(new Date());
			paymentTransaction.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
			this.paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());

			// 更新account
			fromAccount.setBalance(BigDecimalUtil.subtract(fromAccount.getBalance(), amount));
			toAccount.setBalance(BigDecimalUtil.add(toAccount.getBalance(), amount));
			this.paymentAccountDao.updatePaymentAccount(fromAccount, coreTransaction.getConnection());
			// Afterwards the trade totals are updated. A source in an AD_INCOME currency adds the
			// seller actual amount to the receiver's earnings; otherwise a target in an AD_PAYMENT
			// currency adds buyer actual minus refund to the sender's consumption. Other transfers
			// leave the totals alone.
			this.paymentAccountDao.updatePaymentAccount(toAccount, coreTransaction.getConnection());
			
			//设置广告主对账相关,广告主账户时才有
			if ("AD_INCOME_RMB".equals(fromAccount.getCurrency()) || "AD_INCOME_USD".equals(fromAccount.getCurrency())) {
				//兑换广告主账户 简单的使用sell兼容处理，其实此中的数据是从AD_INCOME_RMB,转换到其它
				updateUserMoneyStaticAccount(paymentTransaction, toAccount, CONSUME_SELL, coreTransaction.getConnection(),
						coreTransaction.isLock());
			}else if ("AD_PAYMENT_RMB".equals(toAccount.getCurrency()) || "AD_PAYMENT_USD".equals(toAccount.getCurrency())) {
				//兑换广告主账户 简单的使用buy兼容处理，其实此中的数据是从其它币种,转换到 PaymentAccount:AD_PAYMENT_RMB
				updateUserMoneyStaticAccount(paymentTransaction, fromAccount, CONSUME_BUY, coreTransaction.getConnection(),
						coreTransaction.isLock());
			}
			
			// 生成paymentHistory
			generatePaymentHistory(paymentTransaction, fromAccount, toAccount, coreTransaction.getConnection());

			// The result identifies the transfer transaction row.
			serviceResult.setTransactionId(paymentTransaction.getId());
			serviceResult.setMessage("Save transfer account transaction operation successfully!");
			serviceResult.setResult(true);

			if (isLocalTransaction) {
				coreTransaction.commit();
			}

		} catch (Exception e) {
			coreTransaction.rollback();
			serviceResult.setMessage("Save transfer account transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save transfer account transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();
			if (!isLocalTransaction) {
				throw new TransactionException(e, serviceResult);
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}

		return serviceResult;
	}

	@Override
	public boolean hasEnoughLockMoneyForPayment(long transactionId, BigDecimal amount) throws TransactionException {
		// Local form of the lock check.
		return this.hasEnoughLockMoneyForPayment(transactionId, amount, null);
	}

	/**
	 * True when the enabled unconverted locks of the transaction sum to at least the amount: 120
	 * locked covers 120 but not 120.01. A missing transaction or no locks counts as 0 locked. A
	 * local failure yields false; a joined one is rethrown.
	 */
	@Override
	public boolean hasEnoughLockMoneyForPayment(long transactionId, BigDecimal amount, CoreTransaction coreTransaction) throws TransactionException {
		boolean result = false;

		boolean isLocalTransaction = true;
		try {
			
			if (coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}

			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}

			// Reuses this class's lock sum inside the same transaction.
			BigDecimal lockAmount = this.getLockAmountForATransaction(transactionId, coreTransaction);
			if (BigDecimalUtil.compareTo(lockAmount, amount) >= 0) {
				result = true;
			} else {
				result = false;
			}

			if (isLocalTransaction) {
				coreTransaction.commit();
			}

		} catch (Exception e) {
			coreTransaction.rollback();
			logger.error("hasEnoughLockMoneyForPayment :  hasEnoughLockMoneyForPayment failed! transactionId=" + transactionId + ", message="
					+ e.getMessage());
			e.printStackTrace();
			result = false;
			if (!isLocalTransaction) {
				throw new TransactionException(e, new ServiceResult());
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}

		return result;
	}

	@Override
	public BigDecimal getHadPaidAmountForATransaction(long transactionId) throws TransactionException {
		return this.getHadPaidAmountForATransaction(transactionId, null);
	}

	/**
	 * Sums, over each sell history row returned, the recorded handling charge plus the seller's
	 * balance change. A part row with charge 2.5 whose balance went from 100 to 147.5 contributes
	 * 50, the gross part paid. Nulls count as 0, and a missing transaction gives 0; a local
	 * failure also returns 0 after rollback.
	 */
	@Override
	public BigDecimal getHadPaidAmountForATransaction(long transactionId, CoreTransaction coreTransaction) throws TransactionException {
		// 已经支付给了卖家的钱
		BigDecimal hadPaidAmount = BigDecimalUtil.newBigDecimal("0");

		boolean isLocalTransaction = true;
		try {
			
			if (coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}

			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}

			BigDecimal handlingcharge = BigDecimalUtil.newBigDecimal("0");
			BigDecimal sellerEarnMoney = BigDecimalUtil.newBigDecimal("0");
			PaymentTransaction paymentTransaction = this.paymentTransactionDao.getPaymentTransaction(Long.valueOf(transactionId), coreTransaction
					.getConnection(), coreTransaction.isLock());
			if (paymentTransaction != null) {
				// Rows are matched by the sell action type getActionType derives from the
				// transaction, so a trade type it does not know uses the lower-cased raw string as
				// key.
				List<PaymentHistory> paymentHistoryList = this.paymentHistoryDao.getAllPaymentHistoryByTransactionidAndActionType(transactionId,
						getActionType(paymentTransaction.getActiontype(), CONSUME_SELL), coreTransaction.getConnection(), coreTransaction.isLock());
				if (paymentHistoryList != null) {
					// 每项paymentHistory,求手续费和剩余金额的和
					for (PaymentHistory paymentHistory : paymentHistoryList) {
						handlingcharge = BigDecimalUtil.add(handlingcharge, (paymentHistory.getHandlingcharge() != null ? paymentHistory.getHandlingcharge()
								: BigDecimalUtil.newBigDecimal("0")));
						sellerEarnMoney = BigDecimalUtil.add(sellerEarnMoney, BigDecimalUtil.subtract(
								(paymentHistory.getBalance() != null ? paymentHistory.getBalance() : BigDecimalUtil.newBigDecimal("0")),
								(paymentHistory.getBalance_before() != null ? paymentHistory.getBalance_before() : BigDecimalUtil.newBigDecimal("0"))));
					}
				}
				hadPaidAmount = BigDecimalUtil.add(handlingcharge, sellerEarnMoney);
			}

			if (isLocalTransaction) {
				coreTransaction.commit();
			}

		} catch (Exception e) {
			coreTransaction.rollback();
			e.printStackTrace();
			logger.error(e.toString());
			if (!isLocalTransaction) {
				throw new TransactionException(e, new ServiceResult());
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}
		return hadPaidAmount;
	}

	@Override
	public BigDecimal getLockAmountForATransaction(long transactionId) throws TransactionException {

		return this.getLockAmountForATransaction(transactionId, null);
	}

	/**
	 * Sum of unconverted balances of enabled lock entries, read through the given or a local
	 * transaction. A missing transaction and one without entries both give 0, with an info log.
	 */
	@Override
	public BigDecimal getLockAmountForATransaction(long transactionId, CoreTransaction coreTransaction) throws TransactionException {

		BigDecimal result = BigDecimalUtil.newBigDecimal("0");

		boolean isLocalTransaction = true;
		try {
			
			if (coreTransaction != null) {
				isLocalTransaction = false;
			} else {
				isLocalTransaction = true;
			}

			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}

			// 获取交易记录
			PaymentTransaction paymentTransaction = this.paymentTransactionDao.getPaymentTransaction(Long.valueOf(transactionId), coreTransaction
					.getConnection(), coreTransaction.isLock());

			if (paymentTransaction != null) {

				List<LockedPaymentMoney> lplist = this.lockedPaymentMoneyDao.getLockedPaymentMoneyByTransaction(transactionId, coreTransaction
						.getConnection(), coreTransaction.isLock());

				if (lplist == null || lplist.size() == 0) {
					// No entries is logged, not treated as an error; the result stays 0.
					logger.info("getLockAmountForATransaction : not found relevant locked money! transactionId=" + transactionId);
				} else {
					BigDecimal lockedAmount = BigDecimalUtil.newBigDecimal("0");

					Iterator<LockedPaymentMoney> iter = lplist.iterator();
					while (iter.hasNext()) {
						LockedPaymentMoney lockedPaymentMoney = iter.next();
						if (lockedPaymentMoney == null) {
							continue;
						}
						// Entries not enabled are skipped.
						if (lockedPaymentMoney.getEnabled().intValue() == 1) {
							lockedAmount = BigDecimalUtil.add(lockedAmount, lockedPaymentMoney.getBalance());
						}
					}

					result = lockedAmount;

				}

			} else {
				logger.info("getLockAmountForATransaction : Not found tranasction record! transactionId=" + transactionId);
			}

			if (isLocalTransaction) {
				coreTransaction.commit();
			}

		} catch (Exception e) {
			coreTransaction.rollback();
			logger.error("getLockAmountForATransaction: fail! " + e.getMessage());
			e.printStackTrace();

			if (!isLocalTransaction) {
				throw new TransactionException(e, new ServiceResult());
			}
		} finally {
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}

		return result;
	}

	/**
	 * 获取 买家的实付金额
	 */
	@Override
	public BigDecimal getBuyerActualAmountForATransaction(long transactionId) {
		// Sums, over each buy history row, the drop in balance from before to after, on the shared
		// connection. One lock that moved the balance from 1000 to 870 contributes 130, a
		// converted value.
		BigDecimal buyerActualAmount = BigDecimalUtil.newBigDecimal("0");
		PaymentTransaction paymentTransaction = this.paymentTransactionDao.getPaymentTransaction(Long.valueOf(transactionId), CommonDatabaseConnectionManager.getConnection());
		if (paymentTransaction != null) {
			List<PaymentHistory> paymentHistoryList = this.paymentHistoryDao.getAllPaymentHistoryByTransactionidAndActionType(
					transactionId, getActionType(paymentTransaction.getActiontype(), CONSUME_BUY), CommonDatabaseConnectionManager.getConnection());
			if (paymentHistoryList != null) {
				for (PaymentHistory paymentHistory : paymentHistoryList) {
					buyerActualAmount = BigDecimalUtil.add(buyerActualAmount, BigDecimalUtil.subtract((paymentHistory.getBalance_before() != null ? paymentHistory.getBalance_before() : BigDecimalUtil.newBigDecimal("0")),
							(paymentHistory.getBalance() != null ? paymentHistory.getBalance() : BigDecimalUtil.newBigDecimal("0"))));
				}
			}
		}
		return buyerActualAmount;
	}

	/**
	 *  获取 卖家的得到的钱（不含手续费）
	 */
	@Override
	public BigDecimal getSellerActualAmountForATransaction(long transactionId) {
		// Mirror of the buyer sum for the sell rows: the rise in balance per row, which excludes
		// the handling charge because the seller was credited the net amount.
		BigDecimal sellerEarnMoney = BigDecimalUtil.newBigDecimal("0");
		PaymentTransaction paymentTransaction = this.paymentTransactionDao.getPaymentTransaction(Long.valueOf(transactionId),CommonDatabaseConnectionManager.getConnection());
		if (paymentTransaction != null) {
			List<PaymentHistory> paymentHistoryList =this.paymentHistoryDao.getAllPaymentHistoryByTransactionidAndActionType(transactionId,
					getActionType(paymentTransaction.getActiontype(), CONSUME_SELL), CommonDatabaseConnectionManager.getConnection());
			if (paymentHistoryList != null) {
				for (PaymentHistory paymentHistory : paymentHistoryList) {
					sellerEarnMoney = BigDecimalUtil.add(sellerEarnMoney, BigDecimalUtil.subtract((paymentHistory.getBalance() != null ? paymentHistory.getBalance() : BigDecimalUtil.newBigDecimal("0")),
							(paymentHistory.getBalance_before() != null ? paymentHistory.getBalance_before() : BigDecimalUtil.newBigDecimal("0"))));
				}
			}
		}
		return sellerEarnMoney;
	}

	@Override
	public ServiceResult getTransferPaymentHistoryByUserAccount(long accountId, int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();
		// Transfer-history page; the count is unboxed with intValue and returned as text.
		Map<String, Object> rmap = this.paymentHistoryDao.getTransferPaymentHistoryByUserAccount(accountId, start, limit, CommonDatabaseConnectionManager.getConnection());
		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap.get("list");
		int totalSize = ((Integer) rmap.get("totalCount")).intValue();
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentHistory(paymentHistoryList.toArray(new PaymentHistory[paymentHistoryList.size()]));
		return serviceResult;
	}

    @Override
    public ServiceResult getTransferPaymentHistoryByUserAccount(long accountId,int start,int limit, Date startDate, Date endDate) {
        
        ServiceResult serviceResult = new ServiceResult();
        // Date-bounded form of the transfer page, with the same map contract.
        Map<String,Object> rmap = paymentHistoryDao.getTransferPaymentHistoryByUserAccount(accountId,start,limit, startDate, endDate, CommonDatabaseConnectionManager.getConnection());
        
        List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>)rmap.get("list");
        int totalSize = (int)rmap.get("totalCount");      
        serviceResult.setResult(true);
        serviceResult.setTotal(String.valueOf(totalSize));
        serviceResult.setPaymentHistory(paymentHistoryList.toArray(new PaymentHistory[paymentHistoryList.size()]));
        return serviceResult;
    }

    @Override
	public ServiceResult saveASTransferBalanceTransaction(BigDecimal amount, Long toAccountId, String paymentSource) throws TransactionException {
		// Local form of the balance grant.
		return saveASTransferBalanceTransaction(amount, toAccountId, paymentSource, null);
	}
    
    /**
     * Credits an account from account 0, with no balance test on any source. A settled transaction
     * row is saved with the account's currency on both sides and buyer actual 0. The balance then
     * grows by the amount, AD_INCOME accounts also gain earnings totals, and a history row is
     * written.
     */
    @Override
	public ServiceResult saveASTransferBalanceTransaction(BigDecimal amount, Long toAccountId, String paymentSource, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		boolean isLocalTransaction = true;
		try{
		    if(coreTransaction!=null)
		        isLocalTransaction = false;
		    else
		        isLocalTransaction = true;
		    
		    if(isLocalTransaction)
		    {
	    		coreTransaction = new CoreTransaction(true);
	    		coreTransaction.start();
		    }
		    
		    // Only the receiving account is loaded; the source is recorded as account 0.
		    PaymentAccount toAccount = paymentAccountDao.getPaymentAccount(toAccountId, coreTransaction.getConnection(), coreTransaction.isLock());
			if(toAccount == null){
				serviceResult.setMessage("Not found toAccount!");
				serviceResult.setResult(false);
				logger.info("Not found toAccount! toAccountId=" + toAccountId);
				return serviceResult;
			}
			
			//生成一份新的交易记录
			PaymentTransaction paymentTransaction = new PaymentTransaction();
								paymentTransaction.setAmount(amount);
								paymentTransaction.setFromaccount(0l);
								paymentTransaction.setToaccount(toAccountId);
								paymentTransaction.setActiontime(new java.util.Date());
								paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);//默认不可用
								paymentTransaction.setActiontype("asTransferBalance");
								
								paymentTransaction.setPaymentSource(paymentSource);
								paymentTransaction.setBuyerActualAmount(BigDecimalUtil.newBigDecimal("0"));
                                paymentTransaction.setSellerActualAmount(amount);
								paymentTransaction.setBuyercurrency(toAccount.getCurrency());
								paymentTransaction.setSellercurrency(toAccount.getCurrency());
								paymentTransaction.setHandlingchargerate(0.0f);
								paymentTransaction.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
								paymentTransaction.setFinishTime(new java.util.Date());
								paymentTransaction.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
								paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());// 生成一份新的交易记录
	           
								// 向给予余额的账户投入余额
			    toAccount.setBalance(BigDecimalUtil.add(toAccount.getBalance(),amount));
				// Saves the credit inside the same transaction as the row above.
				paymentAccountDao.updatePaymentAccount(toAccount,coreTransaction.getConnection());
				
				//处理独立收入账户
				if("AD_INCOME_RMB".equals(toAccount.getCurrency()) || "AD_INCOME_USD".equals(toAccount.getCurrency())){
				    // Only advertising-income accounts count the grant as earnings; for other
				    // accounts the totals are left alone.
				    updateUserMoneyStaticAccount(paymentTransaction, toAccount, CONSUME_SELL, coreTransaction.getConnection(),coreTransaction.isLock());
				}
				generateASTransferBalancePaymentHistory(paymentTransaction, toAccount, coreTransaction.getConnection());
										
				serviceResult.setTransactionId(paymentTransaction.getId());
				serviceResult.setMessage("Save AS transfer balance transaction operation successfully!");
				serviceResult.setResult(true);
				
				if(isLocalTransaction)
				    coreTransaction.commit();
		}catch(Exception e){
	        coreTransaction.rollback();
			serviceResult.setMessage("Save AS transfer balance transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save AS transfer balance transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();
			
			if(!isLocalTransaction)
			    throw new TransactionException(e, serviceResult);
			else
			    return serviceResult;
		}finally{
		    if(isLocalTransaction && coreTransaction!= null)
		        coreTransaction.end();
		}
		return serviceResult;
	}
    
    
    /**
     * Overwrites a transaction's refund and handling charge in its own transaction; no balance,
     * lock or history changes. The transaction is created and started before the try, and the
     * result fields are set after the commit.
     */
    @Override
	public ServiceResult updateRefundOfPaymentTransaction(Long transactionId, BigDecimal refund, BigDecimal handlingcharge) {
		ServiceResult serviceResult = new ServiceResult();
		CoreTransaction coreTransaction = new CoreTransaction(true);
    	coreTransaction.start();
		try{
		    PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(transactionId, coreTransaction.getConnection(), coreTransaction.isLock());
            if(paymentTransaction==null){
                serviceResult.setTransactionId(transactionId);
                serviceResult.setResult(false);
                serviceResult.setMessage("Not found the transaction.");
                return serviceResult;
            }
            // Replaces both values. confirmPaymentTransaction later reads the refund to return
            // money and the charge to cut the seller's share.
            paymentTransaction.setRefund(refund);
            paymentTransaction.setHandlingcharge(handlingcharge);
            paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());// 保存修改记录
            coreTransaction.commit();
            
            serviceResult.setTransactionId(paymentTransaction.getId());
            serviceResult.setMessage("Update transaction operation successfully!");
            serviceResult.setResult(true);
		}catch(Exception e){
	        // Errors return a false result carrying the requested id; nothing is thrown.
	        coreTransaction.rollback();
			serviceResult.setTransactionId(transactionId);
			serviceResult.setMessage("Update transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save AS transfer balance transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();
			return serviceResult;
		}finally{
		    if(coreTransaction!= null)
		        coreTransaction.end();
		}
		return serviceResult;
	}
    
    
    @Override
    public List<PaymentShareCommisionTransaction> getLastPaymentShareCommisionTransactionByInviterId(List<Long> inviterIdList) {
        // Direct DAO call on the shared connection, with no ServiceResult wrapping and no error
        // handling.
        return paymentShareCommisionTransactionDao.getLastPaymentShareCommisionTransactionByInviterId(inviterIdList, CommonDatabaseConnectionManager.getConnection());
    }
    
    @Override
    public List<PaymentShareCommisionTransaction> getPaymentShareCommisionTransactionByInviterId(Long inviterId) {
        // Same direct DAO read for a single inviter.
        return paymentShareCommisionTransactionDao.getPaymentShareCommisionTransactionByInviterId(inviterId, CommonDatabaseConnectionManager.getConnection());
    }

}
