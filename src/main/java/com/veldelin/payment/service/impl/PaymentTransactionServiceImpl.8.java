package com.veldelin.payment.service.impl;
import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.dao.IPaymentAdvertisementIncomeTransactionDAO;
import com.veldelin.payment.dao.IPaymentInviteBonusTransactionDAO;
import com.veldelin.payment.dao.ITradeMoneyStatisticDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentAdvertisementIncomeTransaction;
import com.veldelin.payment.pojo.PaymentInviteBonusTransaction;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.pojo.TradeMoneyStatistic;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;

import org.apache.log4j.Logger;

public class PaymentTransactionServiceImpl implements IPaymentTransactionService
{

	private static Logger logger         = Logger.getLogger("ableskypayment");
	
	private IPaymentAccountDAO paymentAccountDao;

	private IPaymentAdvertisementIncomeTransactionDAO paymentAdvertisementIncomeTransactionDao;
	
	private IPaymentInviteBonusTransactionDAO paymentInviteBonusTransactionDao;
	
	private ITradeMoneyStatisticDAO	tradeMoneyStatisticDao;
	
	/**
	 * Adds the amount to the account holder's trade money statistics,
	 * as consumption for "buy" and as earning otherwise.
	 */
	private void updateUserMoneyStaticAccount(PaymentTransaction paymentTransaction, BigDecimal amount, PaymentAccount pa, String tradeType, Connection conn, boolean isLock) {
		// The lookup uses the caller's connection and lock flag, so the read and the save below
		// join the caller's transaction.
		TradeMoneyStatistic tradeMoneyStatistic = this.tradeMoneyStatisticDao.getTradeMoneyStatisticById(pa.getAccountHolder(), conn, isLock);
		// A holder with no statistics row gets one with every counter at zero, so the additions
		// below never meet a null operand. Its id is the account holder, which keys the row the
		// save creates.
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
		// Only the exact, case-sensitive value "buy" counts as consumption; any other trade type
		// is added to the earning counters. A null trade type throws here.
		if(tradeType.equals("buy")){
			//Consumer
			if(pa.getCurrency().equalsIgnoreCase("RMB")){
				tradeMoneyStatistic.setConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getConsumRmb()));
			}
			if(pa.getCurrency().equalsIgnoreCase("USD")){
				tradeMoneyStatistic.setConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getConsumUsd()));
			}
			//LiveSession
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveSessionSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setLiveSessionConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveSessionConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setLiveSessionConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveSessionConsumUsd()));
				}
			}
			//project
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("projectSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setProjectConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getProjectConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setProjectConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getProjectConsumUsd()));
				}
			}
			//course download
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("courseDownloadTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setCourseConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getCourseConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setCourseConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getCourseConsumUsd()));
				}
			}
			//live service
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveServiceTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setLiveServiceConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveServiceConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setLiveServiceConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveServiceConsumUsd()));
				}
			}
			//exam
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("examPaperTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setExamPaperConsumRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getExamPaperConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setExamPaperConsumUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getExamPaperConsumUsd()));
				}
			}
		}else{
			//Earning
			if(pa.getCurrency().equalsIgnoreCase("RMB")){
				tradeMoneyStatistic.setEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getEarningRmb()));
			}
			if(pa.getCurrency().equalsIgnoreCase("USD")){
				tradeMoneyStatistic.setEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getEarningUsd()));
			}
			//LiveSession
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveSessionSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setLiveSessionEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveSessionEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setLiveSessionEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveSessionEarningUsd()));
				}
			}
			//project
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("projectSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setProjectEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getProjectEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setProjectEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getProjectEarningUsd()));
				}
			}
			//course download
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("courseDownloadTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setCourseEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getCourseEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setCourseEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getCourseEarningUsd()));
				}
			}
			//Live service
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveServiceTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setLiveServiceEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveServiceEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setLiveServiceEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getLiveServiceEarningUsd()));
				}
			}
			//exam
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("examPaperTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setExamPaperEarningRmb(BigDecimalUtil.add(amount, tradeMoneyStatistic.getExamPaperEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setExamPaperEarningUsd(BigDecimalUtil.add(amount, tradeMoneyStatistic.getExamPaperEarningUsd()));
				}
			}
		}
		// A single save covers both a new row and an update to an existing one, on the caller's
		// connection.
		this.tradeMoneyStatisticDao.saveOrUpdateTradeMoneyStatistic(tradeMoneyStatistic, conn);
	}

	
	/**
	 * Runs in a transaction of its own that commits on success; failures come back in the result
	 * rather than being thrown.
	 */
	@Override
	public ServiceResult savePaymentInviteBonusTransaction(PaymentInviteBonusTransaction paymentInviteBonusTransaction, String paymentSource) throws TransactionException {
		return savePaymentInviteBonusTransaction(paymentInviteBonusTransaction, paymentSource, null);
	}
	
	/**
	 * With a null coreTransaction this method opens, commits and ends its own transaction. With a
	 * caller's transaction, the caller must commit and end it, and a failure is rethrown as
	 * TransactionException instead of only being returned.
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
			// The bonus is amount times bonus rate. For example, 200 at a rate of 0.05 gives a
			// bonus of 10. The bonus is stored on the record before the balance is raised by that
			// same bonus.
			BigDecimal bonus = BigDecimalUtil.multiply(paymentInviteBonusTransaction.getAmount(), paymentInviteBonusTransaction.getBonusRate());
			paymentInviteBonusTransaction.setBonus(bonus);
			paymentInviteBonusTransaction.setExcuteTime(new Date());
			paymentInviteBonusTransactionDao.saveOrUpdatePaymentInviteBonusTransaction(paymentInviteBonusTransaction, coreTransaction.getConnection());
			
			Long accountId = paymentInviteBonusTransaction.getAccountId();
			String currency =  paymentInviteBonusTransaction.getCurrency();
			// The account is chosen by the pair of user account and currency. If no account is
			// found, the next line throws, and the catch rolls back the bonus record saved above.
			PaymentAccount paymentAccount = paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(accountId, currency, coreTransaction.getConnection(), coreTransaction.isLock());
			// The balance and the history entry below are written on the same connection as the
			// bonus record, so a later failure rolls back all three together.
			paymentAccount.setBalance(BigDecimalUtil.add(paymentAccount.getBalance(), paymentInviteBonusTransaction.getBonus()));
			paymentAccountDao.saveOrUpdatePaymentAccount(paymentAccount, coreTransaction.getConnection());
			
			/*生成支付明细*/
			generatePaymentHistory(paymentInviteBonusTransaction, "091", paymentAccount, paymentSource, coreTransaction.getConnection(), coreTransaction.isLock());
			
			serviceResult.setMessage("Save invite bonus transaction operation successfully!");
			serviceResult.setResult(true);
			if(isLocalTransaction){
				coreTransaction.commit();
			}
		}catch(Exception e){
			// Rollback runs whether the transaction is local or the caller's.
			coreTransaction.rollback();
			serviceResult.setMessage("Save invite bonus transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save invite bonus transaction operation unsuccessfully!"+ e.toString());
			e.printStackTrace();
			if(!isLocalTransaction){
				throw new TransactionException(e, serviceResult);
			}
		}finally{
			// Only a transaction opened here is ended here; a caller's transaction stays open for
			// the caller.
			if(isLocalTransaction && coreTransaction != null){
				coreTransaction.end();
			}
		}
		return serviceResult;
	}
	
	@Override
	public ServiceResult getLatestPaymentInviteBonusTransactionByAccountId(Long accountId) {
		ServiceResult serviceResult = new  ServiceResult();
		try{
			// The result always holds a one-element array, and that element is exactly what the
			// DAO returned. The lookup uses a connection from CommonDatabaseConnectionManager,
			// outside any CoreTransaction.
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

	/**
	 * Runs in a transaction of its own; see the overload below for the commit and error rules.
	 */
	@Override
	public ServiceResult savePaymentAdvertisementIncomeTransaction(BigDecimal amount, String currency, Long toAccountId, Long adAccountDailyAdIncomeId) throws TransactionException {
		return savePaymentAdvertisementIncomeTransaction(amount, currency, toAccountId, adAccountDailyAdIncomeId, null);
	}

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
			
			// Every required argument has been checked before any transaction is opened, so the
			// early returns above need no cleanup.
			PaymentAccount toAccount = this.paymentAccountDao.getPaymentAccount(toAccountId, coreTransaction.getConnection(), coreTransaction.isLock());
			// This return and the currency return below leave through the finally, which ends a
			// local transaction without committing. Nothing has been written yet at either point.
			// Inside a caller's transaction they return false without throwing, so the caller must
			// check the result.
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
			// The income record is stored with TRANSACTION_DISABLED.
			paymentAdvertisementIncomeTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);
			paymentAdvertisementIncomeTransaction.setAdAccountDailyAdIncomeId(adAccountDailyAdIncomeId);
			this.paymentAdvertisementIncomeTransactionDao.saveOrUpdatePaymentAdvertisementIncomeTransaction(paymentAdvertisementIncomeTransaction, coreTransaction.getConnection());
			/*修改广告账户余额*/
			toAccount.setBalance(BigDecimalUtil.add(toAccount.getBalance(),paymentAdvertisementIncomeTransaction.getAmount()));
			this.paymentAccountDao.updatePaymentAccount(toAccount, coreTransaction.getConnection());
			
			/*生成广告分成支付明细*/
			generatePaymentHistory(paymentAdvertisementIncomeTransaction, "13", toAccount, coreTransaction.getConnection());
			// The id is read only after the record is saved, so it carries whatever id the save
			// assigned.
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

	/**
	 * Passes a null transaction, so the overload opens and commits its own.
	 */
	@Override
	public ServiceResult savePaymentAdvertiserPayoutTransaction(BigDecimal amount, String currency, Long fromAccountId, Long adAdvertiserDailyStatisticId) throws TransactionException {
		return savePaymentAdvertiserPayoutTransaction(amount, currency, fromAccountId, adAdvertiserDailyStatisticId, null);
	}
	
}
