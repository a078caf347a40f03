package com.veldelin.payment.service.impl;
import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.dao.IPaymentDepositTransactionDAO;
import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.IPaymentShareCommisionTransactionDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentShareCommisionTransaction;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;
import com.veldelin.payment.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PaymentTransactionServiceImpl implements IPaymentTransactionService{

	private static Logger logger = Logger.getLogger("ableskypayment");
	
	private IPaymentAccountDAO paymentAccountDao;
	
	private IPaymentTransactionDAO paymentTransactionDao;
	
	private IPaymentDepositTransactionDAO paymentDepositTransactionDao;
	
	private IPaymentShareCommisionTransactionDAO paymentShareCommisionTransactionDao;
	
	private IPaymentHistoryDAO paymentHistoryDao;
	
	/**
	 * Inside a caller's transaction, this uses that connection and its lock flag. Otherwise it
	 * uses a common connection without locking.
	 */
	public ServiceResult getPaymentDepositTransactionByAccountId(int start, int limit,Long accountId,CoreTransaction coreTransaction) {
		ServiceResult serviceResult = new ServiceResult();
		Map<String, Object> rmap = new HashMap<String, Object>();
		Connection conn = null;
		boolean isLock;
		if(coreTransaction != null) {
			conn = coreTransaction.getConnection();
			isLock = coreTransaction.isLock();
		} else {
			conn = CommonDatabaseConnectionManager.getConnection();
			isLock = false;
		}
		// The DAO map must hold "list" and "totalCount". The count is unboxed to int directly.
		rmap = paymentDepositTransactionDao.getPaymentDepositTransactionByUserAccountId(start, limit, accountId, conn, isLock);
		List<PaymentDepositTransaction> pdtList = (List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction((PaymentDepositTransaction[])pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		return serviceResult;
	}
	
	/**
	 * Any exception is logged and returned as a failed result; it is not rethrown from here.
	 */
	@Override
	public ServiceResult getPaymentDepositTransactions(int start,int limit)
			throws Exception {
		ServiceResult serviceResult = new ServiceResult();
		try{
			Map result = paymentDepositTransactionDao.getPaymentDepositTransaction(start, limit, CommonDatabaseConnectionManager.getConnection());
			List<PaymentDepositTransaction> retList =(List<PaymentDepositTransaction>) result.get("list");
			// A null or empty page is reported as a failure with a null array, and the total is
			// left unset.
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
		return savePaymentShareCommisionTransaction(paymentShareCommisionTransaction, null);
	}
	
	/**
	 * Joins the caller's transaction when one is given; otherwise it opens, commits and ends its
	 * own. Commit and end happen only for the local transaction.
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
			paymentShareCommisionTransactionDao.saveOrUpdatePaymentShareCommisionTransaction(paymentShareCommisionTransaction, coreTransaction.getConnection());
			PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(paymentShareCommisionTransaction.getTradeTransactionId(), coreTransaction.getConnection(),coreTransaction.isLock());
			//维护PaymentAccount.
			if(paymentTransaction==null){
				serviceResult.setMessage("paymentTransaction is null!");
				serviceResult.setResult(false);
				logger.info("savePaymentShareCommisionTransaction :paymentTransaction is null!");
				// Returns before reaching commit. With a local transaction, only the finally
				// block's end() follows.
				return serviceResult;
			}
			Long accountId = paymentShareCommisionTransaction.getAccountId();
			String currency = paymentTransaction.getSellercurrency();
			PaymentAccount paymentAccount = paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(accountId, currency, coreTransaction.getConnection(),coreTransaction.isLock());
			BigDecimal amount = paymentTransaction.getAmount();
			float handlingchargerate = paymentTransaction.getHandlingchargerate();
			float share_rate = paymentShareCommisionTransaction.getShareRate();
			// Commission = amount × handling charge rate × share rate. For example, 100 × 0.05 ×
			// 0.4 = 2.
			BigDecimal money = BigDecimalUtil.multiply(BigDecimalUtil.multiply(amount, handlingchargerate),share_rate);
			// The account is credited, and a "09" history row written, only when the commission is
			// greater than zero.
			if(BigDecimalUtil.compareTo(money, "0")==1){
				paymentAccount.setBalance(BigDecimalUtil.add(paymentAccount.getBalance(), money));
				paymentAccountDao.saveOrUpdatePaymentAccount(paymentAccount, coreTransaction.getConnection());
				//生成历史流水数据.
				generatePaymentHistory(paymentShareCommisionTransaction, "09", paymentAccount, coreTransaction.getConnection(),coreTransaction.isLock());
			}
			// The computed money is reported even when it is zero or negative and nothing was
			// credited.
			serviceResult.setLockedMoney(money);
			serviceResult.setMessage("Save share commision transaction operation successfully!");
			serviceResult.setResult(true);
			if(isLocalTransaction){
				coreTransaction.commit();
			}
		} catch (Exception e) {
			// Rollback runs on the caller's transaction too. Only in that case is the failure
			// rethrown, so the caller can stop its own work.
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
	 * Builds an invoice id from the two-digit year, zero-padded month and day, then the deposit id
	 * plus one padded or cut to 9 digits. For example, id 41 becomes 42, giving "000000042" after
	 * the date part; an id of 10 or more digits keeps only its last 9.
	 */
	private String getInvoiceID(PaymentDepositTransaction paymentDepositTransaction) {
		//sn = 年yy+两位月份+两位日+9位递增的号码 YYMMDD000000000
		Long MaxId = paymentDepositTransaction.getId() + 1;
		String ys = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		String ms = String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1);
		String ds = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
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
		// Payment type "05" shortens the id to the date plus the last 4 of those 9 digits, so
		// "000000042" contributes "0042".
		if (paymentDepositTransaction.getPayment_type().equals("05")) {
			invoiceId = StringUtil.right(ys,2) + ms + ds + StringUtil.right(idstr,4);
			// This uniqueness lookup runs on a fresh common connection, not on any transaction in
			// progress.
			PaymentDepositTransaction PDTransaction = paymentDepositTransactionDao.getPaymentDepositTransactionByInvoiceId(invoiceId, CommonDatabaseConnectionManager.getConnection());
			if (PDTransaction != null) {
				// If the short id is already taken, the 4 digits are replaced by a random number
				// from 1000 to 9999. The new value is not checked again.
				invoiceId = StringUtil.right(ys,2)+ ms + ds + String.valueOf((int) (Math.random() * 9000 + 1000));
			}
		}
		return invoiceId;
	}
	
	@Override
	public ServiceResult getPaymentTransactionNeedToBeChecked(int start,int limit,Date beginActiontime,Date endActiontime) {
		ServiceResult serviceResult = new ServiceResult();
		Map<String, Object> rmap = new HashMap<String, Object>();
		// Uses a common connection, and expects the same "list"/"totalCount" map as the deposit
		// queries.
		rmap = paymentTransactionDao.getPaymentTransactionNeedToBeChecked(start,limit,beginActiontime,endActiontime, CommonDatabaseConnectionManager.getConnection());
		List<PaymentTransaction> ptList = (List<PaymentTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentTransaction((PaymentTransaction[])ptList.toArray(new PaymentTransaction[ptList.size()]));
		return serviceResult;
	}
	
	/**
	 * A flow id is yyMMdd of the action time, then the action type left-padded to 6 digits, then
	 * the last 6 digits of the transaction id. For example, type "08" and transaction 1234567 give
	 * "000008234567" after the date.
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
			// An action type longer than 6 characters is replaced by zeros, not truncated.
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
		flowId.append(actionTimeStr);
		flowId.append(actionTypeStr);
		flowId.append(transactionIdStr);
		// A positive count is appended unpadded, so count 3 adds "3" and count 12 adds "12".
		// Callers pass 0 when there is one row per transaction and action type.
		if(phCount>0){
			flowId.append(phCount);
		}
		return flowId.toString();
	}
	
	/*
	 * 生成买方历史流水数据.
	 */
	private void generateBuyPaymentHistory(PaymentTransaction paymentTransaction, String actionType, PaymentAccount paymentAccount, BigDecimal orginalBalance, BigDecimal lockMoneyBefore, String status, Connection conn,boolean isLock) {
		// Reuses the row for this transaction and action type if one exists, so repeated calls
		// update it instead of adding a duplicate. The create time is set only on a new row.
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
		// Missing actual amounts are recorded as 0 rather than null.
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
		// For action "08" the handling charge is the full amount. Otherwise it is the
		// transaction's charge, or 0 when null.
		if(actionType.equals("08")){
			ph.setHandlingcharge(ph.getAmount());
		} else {
			ph.setHandlingcharge(paymentTransaction.getHandlingcharge() != null ? paymentTransaction.getHandlingcharge() : BigDecimalUtil.newBigDecimal("0"));
		}
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph, 0));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		// A finish time is stamped only for completed or refunded status.
		if(PaymentHistory.STATUS_COMPLETED.equals(status) || PaymentHistory.STATUS_REFUNDED.equals(status)){
			ph.setFinishTime(new Date());
		}
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
	/*
	 * 生成卖方历史流水数据.
	 */
	private void generateSellPaymentHistory(PaymentTransaction paymentTransaction, String actionType, PaymentAccount paymentAccount, BigDecimal orginalBalance, BigDecimal lockMoneyBefore, String status, Connection conn,boolean isLock) {
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentTransaction.getId().longValue(), actionType, conn,isLock);
		if(ph==null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(paymentTransaction.getActiontime());
		// The seller row records the amount net of refund and zeroes the refund. For example, 100
		// with 30 refunded records 70.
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
		if(actionType.equals("08")){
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
		// Part payments always add a new row. The existing count plus one becomes the flow id
		// suffix, so the third part for a transaction ends in "3".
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
		// Seller's share of this part = part amount − its handling charge. For example, 50 − 1.5 =
		// 48.5.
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
		// Requires an uncompleted row for this transaction and action type; the next line
		// dereferences the result without a null check.
		PaymentHistory ph = paymentHistoryDao.getUncompletedPaymentHistoryByTransactionidAndActionType(paymentTransaction.getId(), actionType, conn,isLock);
		ph.setStatus(status);
		ph.setFinishTime(new Date());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
}
