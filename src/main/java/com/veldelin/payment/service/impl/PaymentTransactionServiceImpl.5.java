package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentInviteBonusTransaction;
import com.veldelin.payment.pojo.PaymentShareCommisionTransaction;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;

/**
 * Builds and saves PaymentHistory records for trades, refunds, deposits, commission shares, invite
 * bonuses and transfers. Every DAO call gets the caller's Connection, and the isLock flag goes
 * through unchanged to the DAO reads. Most methods compute the "before" balances from the
 * account's current balance, so the caller must update the account before calling.
 */
public class PaymentTransactionServiceImpl implements IPaymentTransactionService {

	/**
	 * Deposits of the "03" or "03R" payment types below this amount are charged
	 * ICBC_HANDLINGCHARGE.
	 */
	public static final BigDecimal ICBC_HANDLINGCHARGE_GATE = BigDecimalUtil.newBigDecimal("50");
	public static final BigDecimal ICBC_HANDLINGCHARGE = BigDecimalUtil.newBigDecimal("0.5");
	
	private IPaymentTransactionDAO paymentTransactionDao;
	private IPaymentHistoryDAO paymentHistoryDao;
	
	/**
	 * Always inserts a new record and never reuses one, so each call adds one refund row. The
	 * amount is positive, while the handling charge and seller amount are zero.
	 */
	private void generateRefundPaymentHistory(PaymentTransaction paymentTransaction,String actionType,PaymentAccount paymentAccount,BigDecimal orginalBalance,BigDecimal lockMoneyBefore,String status,BigDecimal amount,Connection conn,boolean isLock){
		//获取该条退款操作在该交易下退款的次数。
		int phCount = paymentHistoryDao.getPaymentHistoryCountByTransactionidAndActionType(paymentTransaction.getId(),actionType,conn,isLock)+1;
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
		// A missing rate is stored as 0.
		ph.setHandlingchargerate(paymentTransaction.getHandlingchargerate() != null?paymentTransaction.getHandlingchargerate().floatValue():0);
		ph.setHandlingcharge(BigDecimalUtil.newBigDecimal("0.00"));
		ph.setSellerActualAmount(BigDecimalUtil.newBigDecimal("0.00"));//卖家的金额
		ph.setActiontype(actionType);
		// This runs after the fields above are set. Payment source is set on the next line, so it
		// is not yet on the record passed in.
		ph.setFlowid(generateFlowId(ph,phCount));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		// Other statuses leave the finish time unset.
		if(PaymentHistory.STATUS_COMPLETED.equals(status) || PaymentHistory.STATUS_REFUNDED.equals(status))
			ph.setFinishTime(new Date());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}
	
	/**
	 * Reuses the pending buy record if the lookup finds one. Otherwise it builds a new one, with
	 * balance_before equal to the current balance. The fields from the seller amount onward are
	 * refreshed on every call.
	 */
	private void updateBuyPaymentHistory(PaymentTransaction paymentTransaction, PaymentAccount paymentAccount,
			String actionType, String status, Connection conn, boolean isLock) {
		//查找未完成的购买操作流水。
		PaymentHistory paymentHistory  = paymentHistoryDao.getUncompletedPaymentHistoryByTransactionidAndActionType(paymentTransaction.getId(), actionType,conn,isLock);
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
			// A missing buyer amount is stored as 0.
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
			// The flow id is made only when the record is created, with sequence 0. A reused
			// record keeps its flow id.
			paymentHistory.setFlowid(generateFlowId(paymentHistory,0));
			paymentHistory.setPaymentSource(paymentTransaction.getPaymentSource());
		}
		BigDecimal sellerActualAmount = paymentTransaction.getSellerActualAmount() == null?BigDecimalUtil.newBigDecimal("0"):paymentTransaction.getSellerActualAmount();
		paymentHistory.setSellerActualAmount(sellerActualAmount);
		paymentHistory.setHandlingchargerate(paymentTransaction.getHandlingchargerate() != null?paymentTransaction.getHandlingchargerate().floatValue():0);
		// actionType must not be null here. For "08" the whole amount is booked as handling
		// charge.
		if(actionType.equals("08")){
			paymentHistory.setHandlingcharge(paymentHistory.getAmount());
		}
		else{
			paymentHistory.setHandlingcharge(paymentTransaction.getHandlingcharge() == null?BigDecimalUtil.newBigDecimal("0"):paymentTransaction.getHandlingcharge());
		}
		// Each save in a completed or refunded status sets the finish time again.
		if(PaymentHistory.STATUS_COMPLETED.equals(status) || PaymentHistory.STATUS_REFUNDED.equals(status))
			paymentHistory.setFinishTime(new Date());
		paymentHistory.setStatus(status);
		// Copied as is, with no zero default, unlike the amounts above.
		paymentHistory.setRefund(paymentTransaction.getRefund());//填写退款总额
		paymentHistoryDao.saveOrUpdatePaymentHistory(paymentHistory,conn);
	}

	/**
	 * Keeps one record per transaction under the fixed type "10" and updates it on later calls.
	 * Its flow id is generated again each time.
	 */
	private void generatePaymentHistoryForRepayHandlingcharge(PaymentTransaction paymentTransaction,PaymentAccount paymentAccount,BigDecimal orginalBalance,BigDecimal lockMoneyBefore,BigDecimal repayHandlingcharge,Connection conn,boolean isLock) {
		String actionType = "10";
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
		// No receiving account is recorded.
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
	 * Updates the record for this transaction and action type if one exists, otherwise creates it.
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
		// Only amounts strictly below the gate pay the fee, and the fee is taken from what is
		// credited. A deposit of 30 records 0.5 as handling charge and 29.5 as seller actual
		// amount. A deposit of exactly 50 pays nothing. A null payment type throws here.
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
		// For "Withdraw" the money has already left the account, so the amount is added back:
		// balance 70 after withdrawing 30 gives 100 before. Other statuses subtract it and also
		// set the account as toaccount. A null status throws.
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
	 * The lookup uses the actionType passed in. The stored type is then taken from toType, and an
	 * unknown toType keeps the passed value.
	 */
	private void generatePaymentHistory(PaymentShareCommisionTransaction paymentShareCommisionTransaction, String actionType, PaymentAccount paymentAccount, Connection conn, boolean isLock) {
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentShareCommisionTransaction.getId(), actionType,conn,isLock);
		if(ph == null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(new Date());
		PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(paymentShareCommisionTransaction.getTradeTransactionId(), conn, isLock);
		String currency = paymentTransaction.getSellercurrency();
		BigDecimal amount = paymentTransaction.getAmount();
		// Unboxed without a null check, so the trade must carry a rate. Elsewhere a null rate is
		// stored as 0.
		float handlingchargerate = paymentTransaction.getHandlingchargerate();
		float share_rate = paymentShareCommisionTransaction.getShareRate();
		//分成金额 = 交易金额 × 手续费率 × 分成比例
		BigDecimal money = BigDecimalUtil.multiply(BigDecimalUtil.multiply(amount,handlingchargerate),share_rate);
		if(paymentShareCommisionTransaction.getToType().equalsIgnoreCase("inviter")){
			actionType = "091";
		}else if(paymentShareCommisionTransaction.getToType().equalsIgnoreCase("agency")){
			actionType = "092";
		}else if(paymentShareCommisionTransaction.getToType().equalsIgnoreCase("customer_service")){
			actionType = "093";
		}else if(paymentShareCommisionTransaction.getToType().equalsIgnoreCase("sales")){
			actionType = "094";
		}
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
		// Assumes the commission has already been credited, so the balance before is the current
		// balance minus the share.
		ph.setBalance_before(BigDecimalUtil.subtract(paymentAccount.getBalance(), money));//余额(前)
		ph.setLockMoneyBefore(paymentAccount.getLockMoney());//冻结金额（前）
		ph.setToaccount(paymentAccount.getId());
		// Money comes from the trade's receiving account.
		ph.setFromaccount(paymentTransaction.getToaccount());
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);//操作成功
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentShareCommisionTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_SHARE_COMMISION);
		ph.setActiontype(actionType);
		ph.setFlowid(generateFlowId(ph,0));
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);
	}

	/**
	 * Payment source comes from the caller, since there is no trade record to copy it from.
	 */
	private void generatePaymentHistory(PaymentInviteBonusTransaction paymentInviteBonusTransaction, String actionType, PaymentAccount paymentAccount,String paymentSource, Connection conn, boolean isLock) {
		PaymentHistory ph = paymentHistoryDao.getPaymentHistoryByTransactionidAndActionType(paymentInviteBonusTransaction.getId(), actionType,conn,isLock);
		if(ph == null){
			ph = new PaymentHistory();
			ph.setCreateTime(new Date());
		}
		ph.setActiontime(new Date());
		ph.setAmount(paymentInviteBonusTransaction.getBonus());
		ph.setCoupon(BigDecimalUtil.newBigDecimal("0"));
		ph.setBuyercurrency(paymentInviteBonusTransaction.getCurrency());
		// Only the amount carries the bonus. Both actual amounts stay zero.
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
		// Assumes the bonus is already in the balance: 105 after a bonus of 5 gives 100 before.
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
	 * Always inserts two new records, one for the payer and one for the payee, with no lookup.
	 * Calling it twice gives four rows. No fees are recorded.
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
		// The payer has already been debited: 70 after a transfer of 30 gives 100 before.
		ph.setBalance_before(BigDecimalUtil.add(fromAccount.getBalance(), paymentTransaction.getAmount()));//余额(前)
		ph.setLockMoneyBefore(fromAccount.getLockMoney());//冻结金额（前）
		ph.setStatus(PaymentHistory.STATUS_COMPLETED);//操作成功
		ph.setFinishTime(new Date());
		ph.setTransactionid(paymentTransaction.getId());
		ph.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph.setActiontype("04");//转账支出
		ph.setFlowid(generateFlowId(ph,0));
		ph.setPaymentSource(paymentTransaction.getPaymentSource());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph, conn);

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
		// The payee has already been credited, so the amount is subtracted to get the balance
		// before.
		ph2.setBalance_before(BigDecimalUtil.subtract(toAccount.getBalance(), paymentTransaction.getAmount()));//余额(前)
		ph2.setLockMoneyBefore(toAccount.getLockMoney());//冻结金额（前）
		ph2.setStatus(PaymentHistory.STATUS_COMPLETED);//操作成功
		ph2.setFinishTime(new Date());
		ph2.setTransactionid(paymentTransaction.getId());
		ph2.setTransactiontype(PaymentHistory.TRANSACTIONTYPE_TRANSACTION);
		ph2.setActiontype("03");//转账收入
		ph2.setFlowid(generateFlowId(ph2,0));
		ph2.setPaymentSource(paymentTransaction.getPaymentSource());
		paymentHistoryDao.saveOrUpdatePaymentHistory(ph2, conn);
	}

}
