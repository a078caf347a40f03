package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.ITradeMoneyStatisticDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.pojo.TradeMoneyStatistic;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rewrites stored payment history records and keeps per-holder running totals of spending and
 * earnings, split by currency and by product type.
 */
public class PaymentTransactionServiceImpl implements IPaymentTransactionService{
	
	private IPaymentAccountDAO paymentAccountDao;
	private IPaymentHistoryDAO paymentHistoryDao;
	private ITradeMoneyStatisticDAO tradeMoneyStatisticDao;
	
	/**
	 * Reworks every payment history record in place and saves each one. An empty list writes
	 * nothing and still reports success.
	 */
	@Override
	public ServiceResult updateAllPaymentHistory(){
		ServiceResult serviceResult = new ServiceResult();
		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap = paymentHistoryDao.getAllPaymentHistory(CommonDatabaseConnectionManager.getConnection());
		// The DAO returns its rows in a map under the key "list".
		List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>)rmap.get("list");
		for (PaymentHistory ph : paymentHistoryList) {
			ph.setFlowid(generateFlowId(ph, 0));
			// Every record must have an action type, or these equals calls throw.
			if(ph.getActiontype().equals("01")){
				// For type "01" both ends of the flow are the holder's own account for that
				// currency, so a matching account must exist.
				PaymentAccount pa = paymentAccountDao.getPaymentAccountByUserAccountAndCurrency(ph.getAccount(), ph.getCurrency(), CommonDatabaseConnectionManager.getConnection());
				ph.setFromaccount(pa.getId());
				ph.setToaccount(pa.getId());
			}
			// For these four types the fee is always zeroed below. Where a fee was recorded and
			// the balance was left unchanged, the balance is first lowered by the buyer's payment.
			if(ph.getActiontype().equals("053") || ph.getActiontype().equals("05301")
					|| ph.getActiontype().equals("051") || ph.getActiontype().equals("052")){
				// 当卖家手续费不为零，同时原交易记录余额和交易前余额相同的时候，修改交易记录余额，并将手续费置为零
				if(BigDecimalUtil.compareTo(ph.getHandlingcharge(), "0")==1 && ph.getBalance()==ph.getBalance_before()){
					// For example, balance_before 100 and buyer actual amount 30 give a balance of
					// 70.
					ph.setBalance(BigDecimalUtil.subtract(ph.getBalance_before(), ph.getBuyerActualAmount()));
				}
				ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0")); //将手续费值为零
			}
			// For type "08" the whole amount is recorded as the handling charge.
			if(ph.getActiontype().equals("08")){
				ph.setHandlingcharge(ph.getAmount());
			}
			// Each record is saved as soon as it is reworked, so an exception partway through
			// leaves earlier records already saved.
			paymentHistoryDao.saveOrUpdatePaymentHistory(ph, CommonDatabaseConnectionManager.getConnection());
		}
		serviceResult.setResult(true);
		return serviceResult;
	}
	
	/**
	 * Adds one transaction to the running totals of the account's holder. The row is keyed by the
	 * holder id, so all of that holder's accounts share one row. The isLock flag goes to the read,
	 * and the write uses the same connection, so the caller's transaction covers both.
	 */
	private void updateUserMoneyStaticAccount(PaymentTransaction paymentTransaction
			, PaymentAccount pa, String tradeType, Connection conn, boolean isLock){
		TradeMoneyStatistic tradeMoneyStatistic = tradeMoneyStatisticDao.getTradeMoneyStatisticById(pa.getAccountHolder().longValue(), conn, isLock);
		// The first trade for a holder starts a new row with the listed totals set to zero.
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

			// The id is the holder id, so the lookup above finds this row next time.
			tradeMoneyStatistic.setId(pa.getAccountHolder());
		}
		// Only "buy" counts as spending. Any other trade type is counted as earnings.
		if(tradeType.equals("buy")){
			// Currency is matched without regard to case and only RMB and USD are counted. Any
			// other currency changes no total, but the row is still saved.
			if(pa.getCurrency().equalsIgnoreCase("RMB")){
				// Spending is counted net of refunds. For example, a buyer actual amount of 50
				// with a refund of 10 adds 40.
				tradeMoneyStatistic.setConsumRmb(BigDecimalUtil.add(
					BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getConsumRmb()));
			}
			if(pa.getCurrency().equalsIgnoreCase("USD")){
				tradeMoneyStatistic.setConsumUsd(BigDecimalUtil.add(
						BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getConsumUsd()));
			}
			// Action types are matched as substrings without regard to case. A matching type adds
			// to its category total on top of the overall total above. A type containing more than
			// one marker adds to each matching category.
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveSessionSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setLiveSessionConsumRmb(BigDecimalUtil.add(
							BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getLiveSessionConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setLiveSessionConsumUsd(BigDecimalUtil.add(
							BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getLiveSessionConsumUsd()));
				}
			}
			
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("projectSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setProjectConsumRmb(BigDecimalUtil.add(
							BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund()), tradeMoneyStatistic.getProjectConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setProjectConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund())
							, tradeMoneyStatistic.getProjectConsumUsd()));
				}
			}

			if(paymentTransaction.getActiontype().toLowerCase().indexOf("courseDownloadTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setCourseConsumRmb(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund())
							, tradeMoneyStatistic.getCourseConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setCourseConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(),paymentTransaction.getRefund())
							, tradeMoneyStatistic.getCourseConsumUsd()));
				}
			}
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("superiorCourse_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setSuperiorCourseConsumRmb(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getSuperiorCourseConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setSuperiorCourseConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getSuperiorCourseConsumUsd()));
				}
			}
			//大直播购买
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveServiceTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setLiveServiceConsumRmb(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getLiveServiceConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setLiveServiceConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getLiveServiceConsumUsd()));
				}
			}

			//测验购买
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("examPaperTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setExamPaperConsumRmb(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getExamPaperConsumRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setExamPaperConsumUsd(BigDecimalUtil.add(BigDecimalUtil.subtract(paymentTransaction.getBuyerActualAmount(), paymentTransaction.getRefund())
							, tradeMoneyStatistic.getExamPaperConsumUsd()));
				}
			}
		}else{
			// Earnings use the seller's actual amount, and refunds are not subtracted here.
			if(pa.getCurrency().equalsIgnoreCase("RMB")){
				tradeMoneyStatistic.setEarningRmb(BigDecimalUtil.add(
					paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getEarningRmb()));
			}
			if(pa.getCurrency().equalsIgnoreCase("USD")){
				tradeMoneyStatistic.setEarningUsd(BigDecimalUtil.add(
						paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getEarningUsd()));
			}
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveSessionSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setLiveSessionEarningRmb(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getLiveSessionEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setLiveSessionEarningUsd(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getLiveSessionEarningUsd()));
				}
			}
			
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("projectSnapshot_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setProjectEarningRmb(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getProjectEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setProjectEarningUsd(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getProjectEarningUsd()));
				}
			}

			if(paymentTransaction.getActiontype().toLowerCase().indexOf("courseDownloadTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setCourseEarningRmb(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getCourseEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setCourseEarningUsd(BigDecimalUtil.add(
							paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getCourseEarningUsd()));
				}
			}

			if(paymentTransaction.getActiontype().toLowerCase().indexOf("superiorCourse_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setSuperiorCourseEarningRmb(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getSuperiorCourseEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setSuperiorCourseEarningUsd(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getSuperiorCourseEarningUsd()));
				}
			}
			//大直播卖出
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("liveServiceTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setLiveServiceEarningRmb(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getLiveServiceEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setLiveServiceEarningUsd(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getLiveServiceEarningUsd()));
				}
			}

			//测验卖出
			if(paymentTransaction.getActiontype().toLowerCase().indexOf("examPaperTrade_".toLowerCase())>-1){
				if(pa.getCurrency().equalsIgnoreCase("RMB")){
					tradeMoneyStatistic.setExamPaperEarningRmb(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getExamPaperEarningRmb()));
				}
				if(pa.getCurrency().equalsIgnoreCase("USD")){
					tradeMoneyStatistic.setExamPaperEarningUsd(BigDecimalUtil.add(paymentTransaction.getSellerActualAmount(), tradeMoneyStatistic.getExamPaperEarningUsd()));
				}
			}
		}
		// The row is always written back, even when no total changed.
		tradeMoneyStatisticDao.saveOrUpdateTradeMoneyStatistic(tradeMoneyStatistic, conn);
	}
}
