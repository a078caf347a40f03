package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.ILockedPaymentMoneyDAO;
import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.dao.IPaymentRequestDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentRequest;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.ILockedPaymentMoneyService;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class PaymentTransactionServiceImpl implements IPaymentTransactionService {

	private static Logger logger = Logger.getLogger("ableskypayment");

	private IPaymentAccountDAO paymentAccountDao;
	private IPaymentTransactionDAO paymentTransactionDao;
	private ILockedPaymentMoneyDAO lockedPaymentMoneyDao;
	private IPaymentRequestDAO paymentRequestDao;

	private ILockedPaymentMoneyService lockedPaymentMoneyService;

	/**
	 * Sums the enabled locked records of a transaction. A missing, disabled or refunded
	 * transaction, or a missing buyer account, is reported as failure; no locked records gives a
	 * successful zero.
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
				// Null entries and records whose enabled flag is not 1 are skipped. For example,
				// 10.00 and 5.00 enabled plus 7.00 not enabled give 15.00.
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

	public ServiceResult confirmPaymentTransaction(long transactionId) throws TransactionException {
		// A null transaction makes the method open, commit and end its own.
		return this.confirmPaymentTransaction(transactionId, null);
	}

	public ServiceResult confirmPaymentTransaction(long transactionId, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		// A caller-supplied transaction is joined, never committed or ended here. Failures are
		// then rethrown as TransactionException so the owner decides, while a local transaction
		// just returns a failed result.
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
				List<LockedPaymentMoney> lplist = this.lockedPaymentMoneyDao.getLockedPaymentMoneyByTransaction(transactionId,
						coreTransaction.getConnection(), coreTransaction.isLock());
				if (lplist == null || lplist.size() == 0) {
					serviceResult.setMessage("Not found relevant locked payment money for this transaction!");
					serviceResult.setResult(false);
					logger.info("confirmPaymentTransaction, Not found relevant locked payment money for this transaction! transactionId=" + transactionId);
					return serviceResult;
				}
				PaymentAccount toPA = paymentAccountDao.getPaymentAccount(paymentTransaction.getToaccount(), coreTransaction.getConnection(),
						coreTransaction.isLock());
				PaymentAccount fromPA = paymentAccountDao.getPaymentAccount(paymentTransaction.getFromaccount(), coreTransaction.getConnection(),
						coreTransaction.isLock());
				// This is read before any update, so both branches decide on the refund as stored
				// when the transaction was loaded.
				boolean hasRefund = BigDecimalUtil.compareTo(paymentTransaction.getRefund(), "0.00") > 0;
				// With no seller account, the whole locked sum leaves the buyer's lock, no
				// handling charge is taken and the seller gets nothing. Only the refund part, if
				// any, goes back to the buyer's balance.
				if (toPA == null) { // 购买贩卖平台上没有销售方；
					serviceResult = this.lockedPaymentMoneyService.reduceAllLockedMoney(lplist, coreTransaction);
					lockedAmount = serviceResult.getLockedMoney();
					// A disabled transaction counts as finished; getLockedMoney treats it as not
					// found afterwards.
					paymentTransaction.setEnabled(paymentTransaction.TRANSACTION_DISABLED);
					paymentTransaction.setBuyerActualAmount(lockedAmount);
					paymentTransaction.setAmount(lockedAmount);
					paymentTransaction.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
					paymentTransaction.setSellerActualAmount(BigDecimalUtil.newBigDecimal("0")); // 不扣除手续费，销售方无所得（贩卖平台没有销售方）
					paymentTransaction.setFinishTime(new Date());
					paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
					if (fromPA != null) {
						fromPA.setLockMoney(BigDecimalUtil.subtract(fromPA.getLockMoney(), lockedAmount));
						paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
						updateBuyPaymentHistory(paymentTransaction, fromPA, this.getActionType(paymentTransaction.getActiontype(),
								"buy"), PaymentHistory.STATUS_COMPLETED, coreTransaction.getConnection(), coreTransaction.isLock());
						// 对退款金额进行退款
						if (hasRefund) {
							BigDecimal balance_before_buyer = fromPA.getBalance();
							BigDecimal lock_money_before_buyer = fromPA.getLockMoney();
							// The before-values come from the copy just saved. The account is then
							// read again so the refund is added to the stored row, not to the
							// stale object.
							fromPA = paymentAccountDao.getPaymentAccount(fromPA.getId(), coreTransaction.getConnection(), coreTransaction.isLock());
							fromPA.setBalance(BigDecimalUtil.add(fromPA.getBalance(), paymentTransaction.getRefund()));
							paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
							this.generateRefundPaymentHistory(paymentTransaction, "15", fromPA, balance_before_buyer,
									lock_money_before_buyer, PaymentHistory.STATUS_COMPLETED, paymentTransaction.getRefund(), coreTransaction.getConnection(),
									coreTransaction.isLock());
						}
						updateUserMoneyStaticAccount(paymentTransaction, fromPA, "buy", coreTransaction.getConnection(),
								coreTransaction.isLock());
					}
				} else {
					// Captured before the credit below, because the sell history at the end needs
					// the seller's balance and lock as they were before confirmation.
					BigDecimal balance_before_seller = toPA.getBalance();
					BigDecimal lock_money_before_seller = toPA.getLockMoney();
					serviceResult = this.lockedPaymentMoneyService.reduceAllLockedMoney(lplist, coreTransaction);
					lockedAmount = serviceResult.getLockedMoney();
					// Seller net = locked total - handling charge - refund. For example, 100.00
					// locked with a 3.00 charge and a 10.00 refund credits 87.00 to the seller's
					// balance.
					BigDecimal setSellerActualAmount = BigDecimalUtil.subtract(BigDecimalUtil.subtract(lockedAmount, paymentTransaction.getHandlingcharge()),
							paymentTransaction.getRefund()); // 对方实际得到的使用余额 = 锁定的金额 - 手续费 - 退款
					BigDecimal setBalance = BigDecimalUtil.add(setSellerActualAmount, toPA.getBalance());
					toPA.setBalance(setBalance);
					paymentAccountDao.updatePaymentAccount(toPA, coreTransaction.getConnection());
					paymentTransaction.setEnabled(paymentTransaction.TRANSACTION_DISABLED);
					// Amount and buyer actual amount both take the summed locked money, not the
					// stored amount, so they match what was really released.
					paymentTransaction.setAmount(lockedAmount); // total transaction amount will be kept in this.
					paymentTransaction.setSellerActualAmount(setSellerActualAmount);
					paymentTransaction.setBuyerActualAmount(lockedAmount);
					paymentTransaction.setFinishTime(new Date());
					paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
					if (fromPA != null) {
						// The buyer's lock drops by exactly what reduceAllLockedMoney reported, so
						// the account's lock total stays in step with its locked-money records.
						fromPA.setLockMoney(BigDecimalUtil.subtract(fromPA.getLockMoney(), lockedAmount));
						paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
						updateBuyPaymentHistory(paymentTransaction, fromPA, this.getActionType(paymentTransaction.getActiontype(),
								"buy"), PaymentHistory.STATUS_COMPLETED, coreTransaction.getConnection(), coreTransaction.isLock());
						updateUserMoneyStaticAccount(paymentTransaction, fromPA, "buy", coreTransaction.getConnection(),
								coreTransaction.isLock());
						// 对退款金额进行退款
						if (hasRefund) {
							BigDecimal balance_before_buyer = fromPA.getBalance();
							BigDecimal lock_money_before_buyer = fromPA.getLockMoney();
							// Same re-read as in the no-seller branch: the history keeps the
							// pre-refund balance and lock, and the refund is added to the freshly
							// read row.
							fromPA = paymentAccountDao.getPaymentAccount(fromPA.getId(), coreTransaction.getConnection(), coreTransaction.isLock());
							fromPA.setBalance(BigDecimalUtil.add(fromPA.getBalance(), paymentTransaction.getRefund()));
							paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
							this.generateRefundPaymentHistory(paymentTransaction, "15", fromPA, balance_before_buyer,
									lock_money_before_buyer, PaymentHistory.STATUS_COMPLETED, paymentTransaction.getRefund(), coreTransaction.getConnection(),
									coreTransaction.isLock());
						}
					}
					generateSellPaymentHistory(paymentTransaction, this.getActionType(paymentTransaction.getActiontype(), "sell"), toPA,
							balance_before_seller, lock_money_before_seller, PaymentHistory.STATUS_COMPLETED, coreTransaction.getConnection(),
							coreTransaction.isLock());
					updateUserMoneyStaticAccount(paymentTransaction, toPA, "sell", coreTransaction.getConnection(),
							coreTransaction.isLock());
				}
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
			// Runs for both local and caller-owned transactions before the result is returned or
			// rethrown.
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
			// Only a transaction opened by this method is ended here; a caller's stays open for
			// its further work.
			if (isLocalTransaction && coreTransaction != null) {
				coreTransaction.end();
			}
		}
		return serviceResult;
	}

	public ServiceResult partPaymentTransaction(long transactionId, BigDecimal amount) throws TransactionException {
		// A null transaction makes the method open, commit and end its own.
		return this.partPaymentTransaction(transactionId, amount, null);
	}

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
			// Zero and negative amounts are rejected before anything is read or written.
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
			// Only records with enabled == 1 count toward what may be paid. For example, records
			// of 30.00 (enabled) and 20.00 (not enabled) allow at most 30.00, so a request for
			// 40.00 is refused.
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

			PaymentAccount toPA = paymentAccountDao.getPaymentAccount(paymentTransaction.getToaccount(), coreTransaction.getConnection(),
					coreTransaction.isLock());
			PaymentAccount fromPA = paymentAccountDao.getPaymentAccount(paymentTransaction.getFromaccount(), coreTransaction.getConnection(),
					coreTransaction.isLock());
			// Both accounts are dereferenced without a null check. A missing account throws and
			// ends in the catch block with a rollback.
			BigDecimal balance_before_seller = toPA.getBalance();
			BigDecimal lock_money_before_seller = toPA.getLockMoney();
			BigDecimal balance_before_buyer = fromPA.getBalance();
			BigDecimal lock_money_before_buyer = fromPA.getLockMoney();

			serviceResult = this.lockedPaymentMoneyService.reduceLockedMoney(lplist, amount, coreTransaction);

			// 计算手续费：
			BigDecimal handlingcharge = BigDecimalUtil.multiply(amount, paymentTransaction.getHandlingchargerate());
			BigDecimal sellerActualAmount = BigDecimalUtil.subtract(amount, handlingcharge);
			BigDecimal setBalance = BigDecimalUtil.add(sellerActualAmount, toPA.getBalance());
			toPA.setBalance(setBalance);
			paymentAccountDao.updatePaymentAccount(toPA, coreTransaction.getConnection());
			// The buyer's lock drops by the requested part only. The transaction is never disabled
			// here, so later part payments can draw on what is left.
			fromPA.setLockMoney(BigDecimalUtil.subtract(fromPA.getLockMoney(), amount));
			paymentAccountDao.saveOrUpdatePaymentAccount(fromPA, coreTransaction.getConnection());
			paymentTransaction.setFinishTime(new Date());
			paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
			// Two history rows are written, one per side, each with the balances captured before
			// any change above.
			generatePaymentHistoryForPartPayment(paymentTransaction, this.getActionType(paymentTransaction.getActiontype(), "sell"),
					toPA, balance_before_seller, lock_money_before_seller, PaymentHistory.STATUS_COMPLETED, amount, handlingcharge, coreTransaction
							.getConnection(), coreTransaction.isLock());
			generatePaymentHistoryForPartPayment(paymentTransaction, this.getActionType(paymentTransaction.getActiontype(), "buy"),
					fromPA, balance_before_buyer, lock_money_before_buyer, PaymentHistory.STATUS_COMPLETED, amount, handlingcharge, coreTransaction
							.getConnection(), coreTransaction.isLock());
			// The buy history is marked part-completed, not completed, because money may still
			// remain locked.
			updateBuyPaymentHistoryForPartPayment(paymentTransaction, this.getActionType(paymentTransaction.getActiontype(), "buy"),
					PaymentHistory.STATUS_PART_COMPLETED, coreTransaction.getConnection(), coreTransaction.isLock());

			// The buyer's statistics use the gross part amount; the seller's use the net after the
			// handling charge.
			updateUserMoneyStaticAccount(paymentTransaction, amount, fromPA, "buy", coreTransaction.getConnection(),
					coreTransaction.isLock());
			updateUserMoneyStaticAccount(paymentTransaction, sellerActualAmount, toPA, "sell", coreTransaction.getConnection(),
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

	public ServiceResult partPaymentTransaction(long transactionId, String paymentType, String paymentId, BigDecimal amount) throws TransactionException {
		// A null transaction makes the method open, commit and end its own.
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
			// An already finished request reports success without moving money again, so callers
			// retrying the same payment see no error.
			if ("done".equals(paymentRequest.getStatus())) {
				serviceResult.setMessage("Repeat payment! transactionId=" + transactionId + ", (paymentId=" + paymentRequest.getId() + " ,paymentType=" + paymentType
						+ ")");
				serviceResult.setResult(true);
				logger.info("Repeat payment! transactionId=" + transactionId + ", (paymentId=" + paymentRequest.getId() + " ,paymentType=" + paymentType + ")");
				return serviceResult;
			}
			// The shared transaction is passed on, so the inner call neither commits nor ends it.
			// Its failure comes back as TransactionException and lands in this method's catch.
			serviceResult = partPaymentTransaction(transactionId, amount, coreTransaction);
			if (!serviceResult.getResult()) {
				return serviceResult;
			}
			// The request turns "done" only after the part payment succeeded, in the same
			// transaction as the money movement.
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
}
