package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.ILockedPaymentMoneyDAO;
import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentAdvertisementIncomeTransaction;
import com.veldelin.payment.pojo.PaymentAdvertiserPayoutTransaction;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for payment transactions and payment history. Lookups take their connection from
 * CommonDatabaseConnectionManager, while the history writers save on whatever connection the
 * caller passes in.
 */
public class PaymentTransactionServiceImpl implements
		IPaymentTransactionService {

	private IPaymentTransactionDAO paymentTransactionDao;
	private IPaymentHistoryDAO paymentHistoryDao;
	private ILockedPaymentMoneyDAO lockedPaymentMoneyDao;

	/**
	 * Writes one completed history row for an advertiser payout, with the account on the paying
	 * (from) side. The account must already show the balance after the payout, because the
	 * before-balance is worked back from it.
	 */
	private void generatePaymentHistory(
			PaymentAdvertiserPayoutTransaction paymentAdvertiserPayoutTransaction,
			String actionType, PaymentAccount paymentAccount, Connection conn) {

		PaymentHistory ph;

		ph = new PaymentHistory();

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
		// Adds the payout back on to get the before-balance. For example, balance 70 and amount 30
		// give a before-balance of 100. Passing an account that has not yet been debited would
		// record 130.
		ph.setBalance_before(BigDecimalUtil.add(paymentAccount.getBalance(),
				paymentAdvertiserPayoutTransaction.getAmount()));
		ph.setLockMoneyBefore(paymentAccount.getLockMoney());
		ph.setBalance(paymentAccount.getBalance());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentAdvertiserPayoutTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_ADVERTISER_PAYOUT);
		ph.setActiontype(actionType);
		// The flow id is assigned last, after every other field of the row is set.
		ph.setFlowid(generateFlowId(ph, 0));
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);

	}

	/**
	 * Writes one completed history row for advertisement income, with the account on the receiving
	 * (to) side. The account must already include the credited amount.
	 */
	private void generatePaymentHistory(
			PaymentAdvertisementIncomeTransaction paymentAdvertisementIncomeTransaction,
			String actionType, PaymentAccount paymentAccount, Connection conn) {

		PaymentHistory ph;

		ph = new PaymentHistory();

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
		// Takes the income off to get the before-balance. For example, balance 130 and amount 30
		// give 100.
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

	/**
	 * Writes one completed history row for a transfer credited to toAccount. The row uses the
	 * fixed action type "16" and carries the transaction's buyer and seller currencies and payment
	 * source. As with income, toAccount must already include the amount.
	 */
	private void generateASTransferBalancePaymentHistory(
			PaymentTransaction paymentTransaction, PaymentAccount toAccount,
			Connection conn) {

		PaymentHistory ph;
		ph = new PaymentHistory();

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
		// The paying side is recorded as 0, not left null.
		ph.setFromaccount(Long.valueOf(0));
		ph.setBuyercurrency(paymentTransaction.getBuyercurrency());
		ph.setSellercurrency(paymentTransaction.getSellercurrency());
		ph.setCurrency(toAccount.getCurrency());
		ph.setBalance(toAccount.getBalance());
		// For example, balance 250 and amount 50 give a before-balance of 200.
		ph.setBalance_before(BigDecimalUtil.subtract(toAccount.getBalance(),
				paymentTransaction.getAmount()));
		ph.setLockMoneyBefore(toAccount.getLockMoney());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setActiontype("16");
		ph.setFlowid(generateFlowId(ph, 0));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}

	/**
	 * 根据交易描述和买卖方向得到支付历史的操作类型代码；无法识别的描述按小写原样返回。
	 */
	private String getActionType(String actionStr, String actionType) {
		// Both arguments are compared without regard to case, and each key may appear anywhere in
		// the description. The first rule that matches wins, so moving a rule changes the result
		// for a description that holds two keys. Any direction other than "buy" gets the second
		// code. A null description, or a null direction on a two-way rule, throws.
		String actiontype = actionStr.toLowerCase();
		if (actiontype.indexOf(
				"courseDownloadTrade_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "053";
			} else {
				return "063";
			}
		}
		if (actiontype.indexOf(
				"superiorCourse_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "055";
			} else {
				return "065";
			}
		}
		// This key does not contain "coursedownloadtrade_", because "groupon" follows "trade", so
		// the earlier rule never catches it.
		if (actiontype
				.indexOf("courseDownloadTradeGroupon_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "05301";
			} else {
				return "06301";
			}
		}
		if (actiontype.indexOf(
				"liveSessionSnapshot_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "051";
			} else {
				return "061";
			}
		}
		if (actiontype
				.indexOf("projectSnapshot_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "054";
			} else {
				return "064";
			}
		}
		if (actiontype
				.indexOf("mostwantedRequestAccess_"
						.toLowerCase()) > -1) {

			if (actionType.equalsIgnoreCase("buy")) {
				return "052";
			} else {
				return "062";
			}
		}
		// This rule and the next one give the same pair of codes.
		if (actiontype
				.indexOf("addFundsToDescendant"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "04";
			} else {
				return "03";
			}
		}
		if (actiontype
				.indexOf("transferFundsToOrg"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "04";
			} else {
				return "03";
			}
		}
		if (actiontype
				.indexOf("liveServiceTrade_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "056";
			} else {
				return "066";
			}
		}
		if (actiontype
				.indexOf("examPaperTrade_"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "057";
			} else {
				return "067";
			}
		}
		// From here on the rules ignore the direction.
		if (actiontype
				.indexOf("liveServiceAuthorization_"
						.toLowerCase()) > -1) {
			return "17";
		}
		if (actiontype.indexOf(
				"cashWithdraw"
						.toLowerCase()) > -1) {
			return "02";
		}
		if (actiontype
				.indexOf("orgAuthorization"
						.toLowerCase()) > -1) {
			return "08";
		}
		if (actiontype.indexOf(
				"annul_improve"
						.toLowerCase()) > -1
				|| actiontype
						.indexOf("annul_change"
								.toLowerCase()) > -1
				|| actiontype
						.indexOf("annul_renew"
								.toLowerCase()) > -1) {
			return "18";
		}
		if (actiontype
				.indexOf("inviteBonus"
						.toLowerCase()) > -1) {
			return "091";
		}
		if (actiontype
				.indexOf("asClickAuthorization"
						.toLowerCase()) > -1) {
			return "11";
		}
		// This is an exact match, not a substring match. It returns the same text the fallback
		// would, but it stops the search before the later rules.
		if (actiontype.equalsIgnoreCase("10")) {
			return "10";
		}
		if (actiontype.indexOf(
				"paymentCard_money_"
						.toLowerCase()) > -1) {
			return "1201";
		}
		if (actiontype.indexOf(
				"paymentCard_course_"
						.toLowerCase()) > -1) {
			return "1202";
		}
		if (actiontype
				.indexOf("paymentCard_missedcourse_"
						.toLowerCase()) > -1) {
			return "1203";
		}
		if (actiontype
				.indexOf("paymentCard_audition_"
						.toLowerCase()) > -1) {
			return "19";
		}
		if (actiontype
				.indexOf("buyCourseAgency"
						.toLowerCase()) > -1) {
			if (actionType.equalsIgnoreCase("buy")) {
				return "068";
			} else {
				return "069";
			}
		}
		// No rule matched. The caller gets the lowercased description back, not the text as
		// passed.
		return actiontype;
	}

	/**
	 * 根据用户id得到被冻结资金
	 */
	private BigDecimal getLockedPaymentMoneyAccountByAccountHolder(
			long accountHolderId) {
		// Starts at zero, so a null or empty list gives 0.
		BigDecimal retvalue = BigDecimalUtil.newBigDecimal("0");

		List<LockedPaymentMoney> lplist = new ArrayList<LockedPaymentMoney>();

		// 获得该用户所有的冻结资金记录
		lplist = lockedPaymentMoneyDao.getLockedPaymentMoneyByAccountHolder(
				accountHolderId, CommonDatabaseConnectionManager.getConnection());

		// 累加所有启用状态的冻结金额
		if (lplist != null && lplist.size() != 0) {
			for (LockedPaymentMoney lockedPaymentMoney : lplist) {
				// Null entries and records whose enabled flag is not 1 are skipped. getEnabled()
				// must not be null on any entry that is not null.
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

		// ServiceResult carries transactions as an array, so the single match goes into a
		// one-element array.
		PaymentTransaction[] pta = new PaymentTransaction[1];
		PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(
				transactionId, CommonDatabaseConnectionManager.getConnection());
		// When nothing is found, the result is false with a message, and no transaction array is
		// set.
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
	 * Returns one page of an account's history. The DAO map must hold a non-null list under "list"
	 * and an Integer under "totalCount". A missing list throws on size(), and a missing count
	 * throws on unboxing. The count is passed on as a string.
	 */
	@Override
	public ServiceResult getPaymentHistoryByUserAccount(long accountId,
			int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getPaymentHistoryByUserAccount(accountId,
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
	 * Same map contract as getPaymentHistoryByUserAccount, read through the AS history query.
	 */
	@Override
	public ServiceResult getASPaymentHistoryByUserAccount(long accountId,
			int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getASPaymentHistoryByUserAccount(accountId,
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
	 * Same map contract, read through the individual income query.
	 */
	@Override
	public ServiceResult getIndividualIncomeByUserAccount(long accountId,
			int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getIndividualIncomeByUserAccount(accountId,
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
	 * Same map contract, read through the individual consume query without a date range.
	 */
	@Override
	public ServiceResult getIndividualConsumeByUserAccount(long accountId,
			int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getIndividualConsumeByUserAccount(accountId,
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
	 * Same as the overload above, with startDate and endDate passed through to the DAO unchanged.
	 */
	@Override
	public ServiceResult getIndividualConsumeByUserAccount(long accountId,
			int start, int limit, Date startDate, Date endDate) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getIndividualConsumeByUserAccount(accountId,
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
	 * The type and the date range are passed to the DAO as given. The same "list" and "totalCount"
	 * contract applies.
	 */
	@Override
	public ServiceResult getOrganizationIncomeByUserAccount(long accountId,
			int start, int limit, String type, Date startDate, Date endDate) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getOrganizationIncomeByUserAccount(accountId,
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
	 * Consume counterpart of getOrganizationIncomeByUserAccount, with the same parameters and map
	 * contract.
	 */
	@Override
	public ServiceResult getOrganizationConsumeByUserAccount(long accountId,
			int start, int limit, String type, Date startDate, Date endDate) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getOrganizationConsumeByUserAccount(accountId,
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
	 * Note the parameter order: the dates come before start and limit, unlike most methods here.
	 */
	@Override
	public ServiceResult getAdPaymentHistoryBetweenBeginDateAndEndDateByUserAccount(
			long accountId, Date beginDate, Date endDate, int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao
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
	 * Filters by holder and currency. accountHolderID is a boxed Long and is handed to the DAO as
	 * is.
	 */
	@Override
	public ServiceResult getPaymentHistoryByUserAccountAndCurrency(
			Long accountHolderID, String currency, int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getPaymentHistoryByUserAccountAndCurrency(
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
	 * Holder, currency and date range are forwarded together. The same map contract applies.
	 */
	@Override
	public ServiceResult getPaymentHistoryBetweenBeginDateAndEndDateByUserAccountAndCurrency(
			Long accountHolderID, String currency, Date beginDate,
			Date endDate, int start, int limit) {
		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao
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
	 * Every filter is forwarded unchanged, and any of the boxed or reference filters may be null
	 * as far as this method is concerned. The same map contract applies.
	 */
	@Override
	public ServiceResult getPaymentHistory(String flowid, String actiontype,
			Long account, Long fromaccount, Long toaccount, Date startTime,
			Date endTime, int start, int limit) {

		ServiceResult serviceResult = new ServiceResult();

		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getPaymentHistory(flowid, actiontype, account,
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

}
