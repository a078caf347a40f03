package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.ILockedPaymentMoneyDAO;
import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.dao.IPaymentAdvertiserPayoutTransactionDAO;
import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentAdvertiserPayoutTransaction;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Payment operations that move money between accounts and read per-transaction totals. Methods
 * taking a CoreTransaction join the caller's transaction when one is given, and otherwise open,
 * commit and end their own.
 */
public class PaymentTransactionServiceImpl implements IPaymentTransactionService {

	private static Logger logger = Logger.getLogger("ableskypayment");

	private IPaymentAccountDAO paymentAccountDao;

	private IPaymentTransactionDAO paymentTransactionDao;

	private IPaymentAdvertiserPayoutTransactionDAO paymentAdvertiserPayoutTransactionDao;

	private IPaymentHistoryDAO paymentHistoryDao;

	private ILockedPaymentMoneyDAO lockedPaymentMoneyDao;

	@Override
	public ServiceResult savePaymentAdvertiserPayoutTransaction(BigDecimal amount, String currency, Long fromAccountId, Long adAdvertiserDailyStatisticId,
			CoreTransaction coreTransaction) throws TransactionException {
		// Inputs are checked before any transaction is opened. A missing argument returns a failed
		// result without touching the database or a caller's transaction.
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

			// A null coreTransaction means this call owns the transaction and opens, commits and
			// ends it. When the caller passes one, all reads and writes join it and committing is
			// left to the caller.
			if (isLocalTransaction) {
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
			}

			// The account is read inside the transaction, with its lock setting, before any check.
			// The currency check, balance check and balance update below all use this one read.
			PaymentAccount fromAccount = this.paymentAccountDao.getPaymentAccount(fromAccountId, coreTransaction.getConnection(), coreTransaction
					.isLock());

			// This early return and the ones below come before any write. For a local transaction
			// the finally block then ends it with nothing committed.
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

			// Rejects only when the balance is below the amount (-1). A balance equal to the
			// amount passes and is taken to zero.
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
			// New payout records are stored with TRANSACTION_DISABLED, while the account balance
			// below is still reduced in the same transaction.
			paymentAdvertiserPayoutTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
			paymentAdvertiserPayoutTransaction.setAdAdvertiserDailyStatisticId(adAdvertiserDailyStatisticId);		
			
			
			this.paymentAdvertiserPayoutTransactionDao.saveOrUpdatePaymentAdvertiserPayoutTransaction(paymentAdvertiserPayoutTransaction, coreTransaction
					.getConnection());

			// 更新account
			
			fromAccount.setBalance(BigDecimalUtil.subtract(fromAccount.getBalance(), paymentAdvertiserPayoutTransaction.getAmount()));
			
			this.paymentAccountDao.updatePaymentAccount(fromAccount, coreTransaction.getConnection());

			// 生成paymentHistory_advertiser_payout
			generatePaymentHistory(paymentAdvertiserPayoutTransaction, "14", fromAccount, coreTransaction.getConnection());

			serviceResult.setTransactionId(paymentAdvertiserPayoutTransaction.getId());
			serviceResult.setMessage("Save advertiser payout transaction operation successfully!");
			serviceResult.setResult(true);

			if (isLocalTransaction) {
				coreTransaction.commit();
			}

		} catch (Exception e) {
			// Rollback runs for local and caller-supplied transactions alike. Only the
			// caller-supplied case rethrows as TransactionException, so a local failure is
			// reported solely through the returned result.
			coreTransaction.rollback();
			serviceResult.setMessage("Save advertiser payout transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save advertiser payout transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();
			if (!isLocalTransaction) {
				throw new TransactionException(e, serviceResult);
			}
		} finally {
			// Only a transaction opened here is ended here. A caller-supplied one stays open for
			// the caller to commit and end.
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}

		return serviceResult;
	}

	/**
	 * A transfer is allowed when the currencies are equal or one currency name ends with the
	 * other.
	 */
	private boolean isCanTransferAccount(String fromCurrency, String toCurrency) {
		if (fromCurrency.equals(toCurrency)) {// 先处理平台内转账
			return true;
		}

		// Unequal currencies still match when one name ends with the other. For example,
		// "AD_PAYMENT_RMB" and "RMB" pass, but "RMB" and "USD" do not.
		if (fromCurrency.endsWith(toCurrency) || toCurrency.endsWith(fromCurrency)) {
			return true;
		}

		return false;
	}

	@Override
	public ServiceResult savePaymentTransferAccountTransaction(BigDecimal amount, Long fromAccountId, Long toAccountId, String paymentSource)
			throws TransactionException {

		return this.savePaymentTransferAccountTransaction(amount, fromAccountId, toAccountId, paymentSource, null);
	}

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

			// Both accounts are loaded before either is checked. A missing source or target ends
			// in a failed result with nothing written.
			PaymentAccount fromAccount = this.paymentAccountDao.getPaymentAccount(fromAccountId, coreTransaction.getConnection(), coreTransaction.isLock());

			PaymentAccount toAccount = this.paymentAccountDao.getPaymentAccount(toAccountId, coreTransaction.getConnection(), coreTransaction.isLock());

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
			
			// Same balance rule as the payout: an equal balance passes.
			if (BigDecimalUtil.compareTo(fromAccount.getBalance(), amount) == -1) {
				logger.info("amount=" + amount + ",fromAccount.getBalance()=" + fromAccount.getBalance() + ", fromaccountId=" + fromAccount.getId());
				serviceResult.setMessage("Advertiser payout transaction failed: have no enouth moeny to continue, please charge for this payment account!");
				serviceResult.setResult(false);
				logger.info("Advertiser payout transaction failed: have no enouth moeny to continue, please charge for this payment account! ");
				return serviceResult;
			}

			PaymentTransaction paymentTransaction = new PaymentTransaction();
			paymentTransaction.setAmount(amount);
			paymentTransaction.setFromaccount(fromAccountId);
			paymentTransaction.setToaccount(toAccountId);
			paymentTransaction.setActiontime(new Date());
			paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
			paymentTransaction.setActiontype("transferAccount");
			paymentTransaction.setPaymentSource(paymentSource);

			// Transfers carry no fee or refund: buyer and seller actual amounts both equal the
			// full amount, refund starts at 0.00, and finish time is set at creation.
			paymentTransaction.setBuyerActualAmount(amount);
			paymentTransaction.setSellerActualAmount(amount);
			paymentTransaction.setFinishTime(new Date());
			paymentTransaction.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
			this.paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());

			// 更新account
			fromAccount.setBalance(BigDecimalUtil.subtract(fromAccount.getBalance(), amount));
			toAccount.setBalance(BigDecimalUtil.add(toAccount.getBalance(), amount));
			// Both balances are written before the reconciliation update below, which runs for at
			// most one side. With an AD_INCOME source it gets the target account as "sell".
			// Otherwise, with an AD_PAYMENT target, it gets the source account as "buy".
			this.paymentAccountDao.updatePaymentAccount(fromAccount, coreTransaction.getConnection());
			this.paymentAccountDao.updatePaymentAccount(toAccount, coreTransaction.getConnection());
			
			//设置广告主对账相关,广告主账户时才有
			if ("AD_INCOME_RMB".equals(fromAccount.getCurrency()) || "AD_INCOME_USD".equals(fromAccount.getCurrency())) {
				//兑换广告主账户 简单的使用sell兼容处理，其实此中的数据是从AD_INCOME_RMB,转换到其它
				updateUserMoneyStaticAccount(paymentTransaction, toAccount, "sell", coreTransaction.getConnection(),
						coreTransaction.isLock());
			}else if ("AD_PAYMENT_RMB".equals(toAccount.getCurrency()) || "AD_PAYMENT_USD".equals(toAccount.getCurrency())) {
				//兑换广告主账户 简单的使用buy兼容处理，其实此中的数据是从其它币种,转换到 PaymentAccount:AD_PAYMENT_RMB
				updateUserMoneyStaticAccount(paymentTransaction, fromAccount, "buy", coreTransaction.getConnection(),
						coreTransaction.isLock());
			}
			
			// 生成paymentHistory
			generatePaymentHistory(paymentTransaction, fromAccount, toAccount, coreTransaction.getConnection());

			// Reached only after every write above has run, so the result is never true after an
			// earlier return.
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
		return this.hasEnoughLockMoneyForPayment(transactionId, amount, null);
	}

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

			// The nested call gets this method's non-null transaction, so it leaves commit and end
			// to this method.
			BigDecimal lockAmount = this.getLockAmountForATransaction(transactionId, coreTransaction);
			// Enough when the locked total is at least the amount, e.g. 30.00 locked covers 30.00
			// but not 30.01. With a local transaction any failure returns false instead of
			// throwing.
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
				ServiceResult serviceResult = new ServiceResult();
				throw new TransactionException(e, serviceResult);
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

			// Paid amount is the handling charge plus the seller's balance gain, summed over this
			// transaction's sell histories, with null fields counted as zero. Example: charge
			// 1.00, balance_before 10.00 and balance 18.00 give 1.00 + 8.00 = 9.00.
			BigDecimal handlingcharge = BigDecimalUtil.newBigDecimal("0");
			BigDecimal sellerEarnMoney = BigDecimalUtil.newBigDecimal("0");
			PaymentTransaction paymentTransaction = this.paymentTransactionDao.getPaymentTransaction(Long.valueOf(transactionId), coreTransaction
					.getConnection(), coreTransaction.isLock());
			// An unknown transaction id yields 0, not an error.
			if (paymentTransaction != null) {
				List<PaymentHistory> paymentHistoryList = this.paymentHistoryDao.getAllPaymentHistoryByTransactionidAndActionType(transactionId,
						getActionType(paymentTransaction.getActiontype(), "sell"), coreTransaction.getConnection(), coreTransaction.isLock());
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
				ServiceResult serviceResult = new ServiceResult();
				throw new TransactionException(e, serviceResult);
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
					logger.info("getLockAmountForATransaction : not found relevant locked money! transactionId=" + transactionId);
				} else {
					BigDecimal lockedAmount = BigDecimalUtil.newBigDecimal("0");

					Iterator<LockedPaymentMoney> iter = lplist.iterator();
					while (iter.hasNext()) {
						LockedPaymentMoney lockedPaymentMoney = iter.next();
						if (lockedPaymentMoney == null) {
							continue;
						}
						// Only entries with enabled == 1 count, and null entries are skipped.
						// Example: enabled balances 5.00 and 3.00 plus a disabled 2.00 give 8.00.
						// With no entries the result stays 0.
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
				ServiceResult serviceResult = new ServiceResult();
				throw new TransactionException(e, serviceResult);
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
		// Runs outside any CoreTransaction and reads through the common connection without a lock
		// flag. Buyer paid amount is balance_before minus balance over the buy histories, e.g.
		// 50.00 before and 30.00 after give 20.00. An unknown id gives 0.
		BigDecimal buyerActualAmount = BigDecimalUtil.newBigDecimal("0");
		PaymentTransaction paymentTransaction = this.paymentTransactionDao.getPaymentTransaction(Long.valueOf(transactionId), CommonDatabaseConnectionManager.getConnection());
		if (paymentTransaction != null) {
			List<PaymentHistory> paymentHistoryList = this.paymentHistoryDao.getAllPaymentHistoryByTransactionidAndActionType(
					transactionId, getActionType(paymentTransaction.getActiontype(), "buy"), CommonDatabaseConnectionManager.getConnection());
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
		// Balance minus balance_before over the sell histories, without handling charges. Example:
		// 10.00 before and 18.00 after give 8.00. An unknown id gives 0.
		BigDecimal sellerEarnMoney = BigDecimalUtil.newBigDecimal("0");
		PaymentTransaction paymentTransaction = this.paymentTransactionDao.getPaymentTransaction(Long.valueOf(transactionId),CommonDatabaseConnectionManager.getConnection());
		if (paymentTransaction != null) {
			List<PaymentHistory> paymentHistoryList =this.paymentHistoryDao.getAllPaymentHistoryByTransactionidAndActionType(transactionId,
					getActionType(paymentTransaction.getActiontype(), "sell"), CommonDatabaseConnectionManager.getConnection());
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
		Map<String, Object> rmap = new HashMap<String, Object>();
		// The DAO map must hold "list" and "totalCount". The total is returned as a string and the
		// page as an array.
		rmap = this.paymentHistoryDao.getTransferPaymentHistoryByUserAccount(accountId, start, limit, CommonDatabaseConnectionManager.getConnection());
		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>) rmap.get("list");
		int totalSize = ((Integer) rmap.get("totalCount")).intValue();
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentHistory((PaymentHistory[])paymentHistoryList.toArray(new PaymentHistory[paymentHistoryList.size()]));
		return serviceResult;
	}


}
