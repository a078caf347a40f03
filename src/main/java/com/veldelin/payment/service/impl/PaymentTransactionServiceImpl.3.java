package com.veldelin.payment.service.impl;
import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.dao.IPaymentDepositTransactionDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 交易流水服务层支持类
 */
public class PaymentTransactionServiceImpl implements IPaymentTransactionService {
	private static Logger logger = Logger.getLogger("ableskypayment");
	
	//工行手续费相关常量
	public static final BigDecimal ICBC_HANDLINGCHARGE_GATE = BigDecimalUtil.newBigDecimal("50");	//交易金额少于此值时收手续费
	public static final BigDecimal ICBC_HANDLINGCHARGE = BigDecimalUtil.newBigDecimal("0.5");		//每笔交易收取的手续费
	
	private IPaymentAccountDAO paymentAccountDao;
	private IPaymentTransactionDAO paymentTransactionDao;
	private IPaymentDepositTransactionDAO paymentDepositTransactionDao;
	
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
			if(tid==null){
				// A new deposit is saved before its invoice id is computed. The second save below
				// is what stores the invoice id.
				paymentDepositTransactionDao.saveOrUpdatePaymentDepositTransaction(paymentDepositTransaction, coreTransaction.getConnection());
				
				String invoiceId = getInvoiceID(paymentDepositTransaction);
				paymentDepositTransaction.setInvoiceid(invoiceId);
			}
			paymentDepositTransactionDao.saveOrUpdatePaymentDepositTransaction(paymentDepositTransaction, coreTransaction.getConnection());
			
			// On success the message and the invoice id both hold the invoice id.
			serviceResult.setMessage(paymentDepositTransaction.getInvoiceid());
			serviceResult.setInvoiceId(paymentDepositTransaction.getInvoiceid());
			serviceResult.setResult(true);
			
			coreTransaction.commit();
		
		}catch(Exception e){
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
		ServiceResult serviceResult = new ServiceResult();
		
		if(paymentDepositTransaction==null){
			serviceResult.setMessage("paymentDepositTransaction is null!");
			serviceResult.setResult(false);
			logger.info("savePaymentDepositTransactionAndPaymentaccount :paymentDepositTransaction is null!");
			return serviceResult;
		}
		
		Long tid = paymentDepositTransaction.getId();
		// With a transaction from the caller, this method never starts, commits or ends it. On
		// failure it rolls the caller's transaction back and throws TransactionException. A local
		// transaction returns a failed result instead.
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
			if(tid==null){
				paymentDepositTransactionDao.saveOrUpdatePaymentDepositTransaction(paymentDepositTransaction, coreTransaction.getConnection());
				
				String invoiceId = getInvoiceID(paymentDepositTransaction);
				paymentDepositTransaction.setInvoiceid(invoiceId);
			}
			
			//工行充值金额低于门槛时从余额中扣除手续费
			BigDecimal addAmount = paymentDepositTransaction.getPaymentamount();
			// Types "03" and "03R" deposits below 50 take a charge of 0.5 from the account
			// balance, not from the deposit. A deposit of exactly 50 is not charged. For example,
			// a "03" deposit of 30 lowers the balance by 0.5. The caller must already have added
			// the deposit to the balance. A null payment type throws here and goes to the catch
			// block.
			if((paymentDepositTransaction.getPayment_type().equals("03") || paymentDepositTransaction.getPayment_type().equals("03R"))
					&& BigDecimalUtil.compareTo(addAmount ,ICBC_HANDLINGCHARGE_GATE)==-1){
				paymentAccount.setBalance(BigDecimalUtil.subtract(paymentAccount.getBalance(), ICBC_HANDLINGCHARGE));
			}
			
			paymentDepositTransactionDao.updatePaymentDepositTransaction(paymentDepositTransaction, coreTransaction.getConnection());
			paymentAccountDao.updatePaymentAccount(paymentAccount, coreTransaction.getConnection());
			// History rows are written only when an account is given.
			if(paymentAccount != null){
				// Each payment type maps to a history action: "08" to "07", "10" to "0101", and
				// any other type to "01".
				if(paymentDepositTransaction.getPayment_type().equals("08")){
					generatePaymentHistory(paymentDepositTransaction,"07",paymentAccount,coreTransaction.getConnection(),coreTransaction.isLock());
				} else if (paymentDepositTransaction.getPayment_type().equalsIgnoreCase("10")){
					generatePaymentHistory(paymentDepositTransaction,"0101",paymentAccount,coreTransaction.getConnection(),coreTransaction.isLock());
				} else {
					generatePaymentHistory(paymentDepositTransaction,"01",paymentAccount,coreTransaction.getConnection(),coreTransaction.isLock());
				}
			}
			
			serviceResult.setMessage("Save deposit transaction operation successfully!");
			serviceResult.setResult(true);
			
			if(isLocalTransaction)
			{
				coreTransaction.commit();
			}
		}catch(Exception e){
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
			
			// This check uses the caller's copy of the account, before any transaction. The inner
			// deduction checks again against the balance reloaded at the line that fetches the
			// account.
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
			addFundsPaymentAccount.setBalance(BigDecimalUtil.add(addFundsPaymentAccount.getBalance(),paymentDepositTransaction.getPaymentamount()));
			
			paymentDepositTransaction.setPayment_status("Completed");
			paymentDepositTransaction.setPayment_date(new Date());
			// The returned result is not checked. Because a transaction is passed, a failure
			// arrives as TransactionException and rolls back this method's transaction in the
			// catch block.
			savePaymentDepositTransactionAndPaymentaccount(paymentDepositTransaction, addFundsPaymentAccount, coreTransaction);
			
			String invoiceId = serviceResult.getInvoiceId();
			logger.info("Add Fund through paymentcard by "+addFundsPaymentAccount.getAccountHolder()+", invoiceId="+invoiceId);
			
			if(BigDecimalUtil.compareTo(handlingCharge, "0")==1) {
				// For example, prepaid card 42 gives the action type "paymentCard_money_42".
				String actionType = "paymentCard_money_"+prepaidCardId;
				ServiceResult sr = deductedHandlingChargeByPaymentCard(orgPaymentAccount, handlingCharge, handlingChargeRate, actionType, coreTransaction);
				// On a failed deduction, such as an insufficient reloaded balance, this returns
				// the deduction's result and the commit below is not reached.
				if(!sr.getResult()) {
					return sr;
				}
			}
			
			serviceResult.setMessage("paymentCardHandlingChargeForAddFunds operation successfully!");
			serviceResult.setResult(true);
			// The id returned is the deposit record's id, not the charge transaction's.
			serviceResult.setTransactionId(paymentDepositTransaction.getId());
			
			coreTransaction.commit();
		
		}catch(Exception e){
			coreTransaction.rollback();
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
	
	public ServiceResult deductedHandlingChargeByPaymentCard(PaymentAccount fromPaymentAccount, BigDecimal handlingCharge,
			Float handlingChargeRate, String actionType)throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		
		CoreTransaction coreTransaction = null;
		
		try{
			
			// This overload always opens its own transaction and reloads the account. It passes
			// that transaction on, so the inner method leaves the commit to this one.
			coreTransaction = new CoreTransaction(true);
			coreTransaction.start();
			
			//获取原充值卡账户
			fromPaymentAccount = paymentAccountDao.getPaymentAccount(fromPaymentAccount.getId(), coreTransaction.getConnection(),coreTransaction.isLock());
		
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
			// Failures are always rethrown after the rollback, never returned as a plain result.
			throw new TransactionException(e,serviceResult);
		} finally {
			if(coreTransaction != null) {
				coreTransaction.end();
			}
		}
		
		return serviceResult;
	}
	
	public ServiceResult deductedHandlingChargeByPaymentCard(PaymentAccount fromPaymentAccount, BigDecimal handlingCharge,
			Float handlingChargeRate, String actionType, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		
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
			if(isLocalTransaction)
			{
				coreTransaction = new CoreTransaction(true);
				coreTransaction.start();
				
				//获取原充值卡账户
				fromPaymentAccount = paymentAccountDao.getPaymentAccount(fromPaymentAccount.getId(), coreTransaction.getConnection(),coreTransaction.isLock());
			}
			
			// Values from before the deduction are kept so the history row can record them.
			BigDecimal balanceBefore = fromPaymentAccount.getBalance();		//获取原充值卡账户以前的余额
			BigDecimal lockMoneyBefore = fromPaymentAccount.getLockMoney();		//获取原充值卡账户以前的锁定金额
			
			// A balance equal to the charge passes and is left at zero. For example, a balance of
			// 10 with a charge of 0.5 becomes 9.5.
			if(BigDecimalUtil.compareTo(balanceBefore , handlingCharge)==-1){
				//如果余额小于手续费
				serviceResult.setMessage("Payment.balance.insufficiency");
				serviceResult.setResult(false);
				return serviceResult;
			} else {
				// A zero or negative charge returns a result of true and writes no records.
				if(BigDecimalUtil.compareTo(handlingCharge, "0")<=0) {
					serviceResult.setMessage("paymentCardHandlingChargeForAddFunds operation unsuccessfully!");
					serviceResult.setResult(true);
					return serviceResult;
				}
			}
			
			fromPaymentAccount.setBalance(BigDecimalUtil.subtract(balanceBefore, handlingCharge));
			
			
			paymentAccountDao.saveOrUpdatePaymentAccount(fromPaymentAccount, coreTransaction.getConnection());
			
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
			// The charge transaction is saved before the money account update and the history
			// entry. The id returned below is read after this save.
			paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());
			updateUserMoneyStaticAccount(paymentTransaction,fromPaymentAccount,"buy",coreTransaction.getConnection(),coreTransaction.isLock());
			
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
	
	public ServiceResult getPaymentDepositTransactionByInvoiceId(String invoiceId) throws TransactionException{
		return getPaymentDepositTransactionByInvoiceId(invoiceId, null);
	}
	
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
			// A caller's transaction supplies both the connection and the lock flag. Without one,
			// the common connection is used with no lock.
			if(coreTransaction != null) {
				conn = coreTransaction.getConnection();
				isLock = coreTransaction.isLock();
			} else {
				conn = CommonDatabaseConnectionManager.getConnection();
			}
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
		
		Map<String, Object>  rmap = new HashMap<String, Object>();
		// The DAO map must hold "list" and "totalCount". A missing "totalCount" makes the unboxing
		// below throw NullPointerException. An empty list gives an empty array with a result of
		// true.
		rmap = paymentDepositTransactionDao.getASPaymentDepositTransactionByUserAccountId(start,limit,accountId,CommonDatabaseConnectionManager.getConnection());
		
		List<PaymentDepositTransaction> pdtList =	(List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction((PaymentDepositTransaction[])pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		
		return serviceResult;
	}
	public ServiceResult getASPaymentDepositTransactionByAccountId(int start,
			int limit, Long accountId, Date startDate, Date endDate) {
		ServiceResult serviceResult = new ServiceResult();
		
		Map<String, Object>  rmap = new HashMap<String, Object>();
		// The same map keys are expected as in the undated overload.
		rmap = paymentDepositTransactionDao.getASPaymentDepositTransactionByUserAccountId(start,limit,startDate,endDate,accountId,CommonDatabaseConnectionManager.getConnection());
		
		List<PaymentDepositTransaction> pdtList =	(List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction((PaymentDepositTransaction[])pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		
		return serviceResult;
	}
	public ServiceResult getAdPaymentDepositTransactionByAccountIdAndCurrency(int start, int limit, Long accountId) {
		ServiceResult serviceResult = new ServiceResult();
		
		Map<String, Object>  rmap = new HashMap<String, Object>();
		// The same map keys are expected as in the undated overload.
		rmap = paymentDepositTransactionDao.getAdPaymentDepositTransactionByUserAccountId(start,limit,accountId,CommonDatabaseConnectionManager.getConnection());
		
		List<PaymentDepositTransaction> pdtList =	(List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction((PaymentDepositTransaction[])pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		
		return serviceResult;
	}	
	public ServiceResult getPaymentDepositTransactionByAccountIdAndCurrency(int start, int limit, Long accountId,String currency) {
		ServiceResult serviceResult = new ServiceResult();
		
		Map<String, Object>  rmap = new HashMap<String, Object>();
		// The same map keys are expected as in the undated overload.
		rmap = paymentDepositTransactionDao.getPaymentDepositTransactionByUserAccountIdAndCurrency(start,limit,accountId,currency,CommonDatabaseConnectionManager.getConnection());
		
		List<PaymentDepositTransaction> pdtList =	(List<PaymentDepositTransaction>)rmap.get("list");
		int totalSize = (Integer)rmap.get("totalCount");
		serviceResult.setResult(true);
		serviceResult.setTotal(String.valueOf(totalSize));
		serviceResult.setPaymentDepositTransaction((PaymentDepositTransaction[])pdtList.toArray(new PaymentDepositTransaction[pdtList.size()]));
		
		return serviceResult;
	}
	
	/**
	 * 根据accountId查看充值流水
	 */
	public ServiceResult getPaymentDepositTransactionByAccountId(int start,int limit,Long accountId) {
		return getPaymentDepositTransactionByAccountId(start, limit, accountId, null);
	}
}
