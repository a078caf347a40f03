package com.veldelin.payment.service;

import com.veldelin.payment.pojo.PaymentDepositTransaction;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>Title :在线充值交易</p>
 */
public interface IPaymentDepositTransactionService {

	/**
	 * <p>Description :根据打款时间和币种和状态获取交易记录</p>
	 * <p>@param paymentDate</p>
	 * <p>@param currency</p>
	 * <p>@param status</p>
	 * <p>@param pageNo</p>
	 * <p>@param pageSize</p>
	 * <p>@return</p>
	 */
	public List<PaymentDepositTransaction> getPaymentDepositTransactionByPaymentDateAndCurrencyAndSatus(
			Date paymentDate, String currency, String status, int pageNo, int pageSize);

	/**
	 * Takes a date range and a currency, unlike the lookup above, which takes a single payment
	 * date and a status. The paging arguments are primitive int, so they always have a value.
	 */
	public List<PaymentDepositTransaction> getPaymentDepositTransaction(Date beginDate,
			Date endDate,String currency, int pageNo, int pageSize);
	
	/**
	 * <p>Description :查询充值汇总</p>
	 * <p>@param beginDate
	 * <p>@param endDate
	 * <p>@param currency
	 * <p>@param pageNo
	 * <p>@param pageSize
	 * <p>@return</p>
	 */
	public Map<String,Object> getPaymentDepositTransactionInfo(Date beginDate,Date endDate,String currency, int pageNo, int pageSize);
	
	/**
	 * <p>Description : 查询统计</p>
	 * <p>@param beginDate
	 * <p>@param endDate
	 * <p>@param currency
	 * <p>@param pageNo
	 * <p>@param pageSize
	 * <p>@return</p>
	 */
	public List getPaymentDepositTransactionInfoList(Date beginDate,Date endDate,String currency, int pageNo, int pageSize);

	/**
	 * <p>Description : 查询从前台发起的在线刷卡支付的交易记录</p>
	 * <p>@param beginDate
	 * <p>@param endDate
	 * <p>@param pageNo
	 * <p>@param pageSize
	 * <p>@return</p>
	 */
	public List<PaymentDepositTransaction> getPaymentCardDepositTransaction(
			Date beginDate, Date endDate, int pageNo, int pageSize);

}
